/*
 * Column descriptions that QueryProcessor.describe reports for a query.
 */
package VelroDor;

public class QueryDescription {
  public final ColumnInfo[] columns;

  public QueryDescription(ColumnInfo[] columns) {
    this.columns = columns;
  }
}
