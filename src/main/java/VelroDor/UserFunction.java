package VelroDor;

public interface UserFunction {
  String getName();

  Object evaluate(QueryContext context, Object[] arguments) throws Exception;
}
