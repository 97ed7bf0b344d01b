package VelroDor;

public class WildcardColumn extends ColumnExpression {
  protected final TableReference table;

  public WildcardColumn(TableReference table) {
    super("*", null, null);
    this.table = table;
  }

  public Object evaluate(QueryContext context) throws Exception {
    throw ErrorFactory.create("Core", "A wildcard cannot be evaluated.");
  }
}
