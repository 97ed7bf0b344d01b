package VelroDor;

public class TableAliasResolver {
  private final TableResolver resolver;

  public TableAliasResolver(TableResolver resolver, SqlStatement statement) {
    this.resolver = resolver;
  }

  public boolean resolveTableAliases(SqlStatement statement) throws Exception {
    boolean changed = false;
    for (ColumnReference reference : StatementExpressions.find(statement, ColumnReference.class)) {
      if (reference.getTable() != null) {
        TableReference table = resolver.resolve(reference.getTable().getLabel());
        if (table == null) {
          throw ErrorFactory.create("Core", "The table [{0}] is not part of the query.", reference.getTable().getLabel());
        }
        if (!table.getLabel().equals(reference.getTable().getLabel())) {
          reference.setTable(new TableReference(table.getLabel()));
          changed = true;
        }
      }
    }
    return changed;
  }
}
