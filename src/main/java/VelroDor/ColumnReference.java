package VelroDor;

public class ColumnReference extends ColumnExpression {
  protected TableReference table;

  public ColumnReference(String name) {
    this(null, name, null);
  }

  public ColumnReference(String name, String alias) {
    this(null, name, alias);
  }

  public ColumnReference(TableReference table, String name, String alias) {
    super(name, null, alias);
    this.table = table;
  }

  public TableReference getTable() {
    return table;
  }

  public void setTable(TableReference table) {
    this.table = table;
  }

  public Object evaluate(QueryContext context) throws Exception {
    return context.getValue(this);
  }

  public String toString() {
    return table == null ? name : table.getLabel() + "." + name;
  }
}
