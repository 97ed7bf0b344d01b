package VelroDor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class OperatorExpression extends Expression {
  private static final ValueConverter converter = new ValueConverter();
  private final String operator;
  private final List<Expression> operands;

  public OperatorExpression(String operator, Expression... operands) {
    this.operator = operator;
    this.operands = new ArrayList<Expression>(Arrays.asList(operands));
  }

  public OperatorExpression(String operator, List<Expression> operands) {
    this.operator = operator;
    this.operands = operands;
  }

  public String getOperator() {
    return operator;
  }

  public List<Expression> getChildren() {
    return new ArrayList<Expression>(operands);
  }

  public Object evaluate(QueryContext context) throws Exception {
    Object left = operands.get(0).evaluate(context);
    switch (operator) {
    case "AND":
    case "OR":
      boolean and = operator.equals("AND");
      Boolean a = converter.asBoolean(left);
      if (a != null && a != and) {
        return a;
      }
      Boolean b = converter.asBoolean(operands.get(1).evaluate(context));
      if (b != null && b != and) {
        return b;
      }
      return a == null || b == null ? null : and;
    case "NOT":
      Boolean value = converter.asBoolean(left);
      return value == null ? null : !value;
    case "IS NULL":
      return left == null;
    case "IS NOT NULL":
      return left != null;
    case "NEG":
      return left == null ? null : number(converter.asNumber(left).negate(), left, left);
    }
    if (left == null) {
      return null;
    }
    if (operator.endsWith("IN")) {
      for (Expression item : operands.subList(1, operands.size())) {
        Object other = item.evaluate(context);
        if (other != null && converter.compare(left, other) == 0) {
          return operator.equals("IN");
        }
      }
      return operator.equals("NOT IN");
    }
    Object right = operands.get(1).evaluate(context);
    if (right == null) {
      return null;
    }
    if (operator.endsWith("LIKE")) {
      String regex = ("\\Q" + right + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
      boolean matches = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(left.toString()).matches();
      return matches == operator.equals("LIKE");
    }
    switch (operator) {
    case "=":
      return converter.compare(left, right) == 0;
    case "<>":
    case "!=":
      return converter.compare(left, right) != 0;
    case "<":
      return converter.compare(left, right) < 0;
    case ">":
      return converter.compare(left, right) > 0;
    case "<=":
      return converter.compare(left, right) <= 0;
    case ">=":
      return converter.compare(left, right) >= 0;
    }
    if (operator.equals("+") && !(converter.isNumeric(left) && converter.isNumeric(right))) {
      return left.toString() + right;
    }
    BigDecimal x = converter.asNumber(left);
    BigDecimal y = converter.asNumber(right);
    switch (operator) {
    case "+":
      return number(x.add(y), left, right);
    case "-":
      return number(x.subtract(y), left, right);
    case "*":
      return number(x.multiply(y), left, right);
    case "%":
      return number(x.remainder(y), left, right);
    default:
      return integral(left) && integral(right) ? (Object) x.divideToIntegralValue(y).longValue() : (Object) x.divide(y, java.math.MathContext.DECIMAL64).doubleValue();
    }
  }

  private static boolean integral(Object value) {
    return value instanceof Long || value instanceof Integer || value instanceof Short || (value instanceof String && converter.isNumeric(value) && !value.toString().contains("."));
  }

  private static Object number(BigDecimal value, Object left, Object right) {
    return integral(left) && integral(right) ? (Object) value.longValue() : (Object) value.doubleValue();
  }

  public String toString() {
    if (operands.size() == 1) {
      return operator.startsWith("IS") ? operands.get(0) + " " + operator : (operator.equals("NEG") ? "-" : operator + " ") + operands.get(0);
    }
    if (operator.endsWith("IN")) {
      return operands.get(0) + " " + operator + " (" + operands.subList(1, operands.size()).toString().replaceAll("^\\[|\\]$", "") + ")";
    }
    return operands.get(0) + " " + operator + " " + operands.get(1);
  }
}
