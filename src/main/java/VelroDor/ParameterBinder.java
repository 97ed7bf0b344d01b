package VelroDor;

public class ParameterBinder {
  public static void bind(SqlStatement statement, QueryParameters parameters, ConnectionSettings context) throws Exception {
    if (parameters == null) {
      return;
    }
    for (Literal literal : StatementExpressions.find(statement, Literal.class)) {
      if (literal.getType() == LiteralType.PARAMETER) {
        if (literal.getIndex() > parameters.size()) {
          throw ErrorFactory.create("Core", "No value was given for parameter {0}.", literal.getIndex());
        }
        literal.setValue(parameters.get(literal.getIndex()));
      }
    }
  }
}
