package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class ColumnExpression extends NamedExpression {
  protected Expression expression;
  protected String alias;
  protected ColumnSource source;

  public ColumnExpression(String name, Expression expression, String alias) {
    this.name = name;
    this.expression = expression;
    this.alias = alias;
  }

  public Expression getExpression() {
    return expression;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public ColumnSource getSource() {
    return source;
  }

  public void setSource(ColumnSource source) {
    this.source = source;
  }

  public String getExpressionName() {
    return name != null ? name : expression.toString();
  }

  public String getLabel() {
    return alias != null ? alias : getExpressionName();
  }

  public List<Expression> getChildren() {
    List<Expression> children = new ArrayList<Expression>();
    if (expression != null) {
      children.add(expression);
    }
    return children;
  }

  public Object evaluate(QueryContext context) throws Exception {
    return expression.evaluate(context);
  }

  public String toString() {
    return getExpressionName();
  }
}
