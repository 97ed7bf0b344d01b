package VelroDor;

public interface RewriteRule {
  Expression rewrite(NamedExpression value) throws Exception;

  boolean matches(NamedExpression value);
}
