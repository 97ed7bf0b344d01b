/*
 * Reports whether an expression tree contains no column reference and no wildcard column anywhere.
 */
package VelroDor;

public class ExpressionAnalyzer {
  public static boolean isTableIndependent(Expression expression) {
    return expression.find(ColumnReference.class).isEmpty() && expression.find(WildcardColumn.class).isEmpty();
  }
}
