/*
 * Binds each column reference inside a statement's select columns to the matching column of a
 * reader's result, and fails if any reference has no match.
 */
package VelroDor;

public class JoinRewriter {
  public static SqlStatement rewrite(SqlStatement statement, ResultReader reader) throws Exception {
    // Bindings are set on the clone's references, and that clone is returned.
    SqlStatement rewritten = (SqlStatement) statement.clone();
    ColumnInfo[] columns = reader.getColumns();
    for (ColumnReference reference : rewritten.getColumns().stream().flatMap(c -> c.find(ColumnReference.class).stream()).toList()) {
      int index = QueryContext.find(columns, reference);
      // One unresolved reference aborts the whole rewrite with a core error naming it.
      if (index < 0) {
        throw ErrorFactory.create("Core", "The column [{0}] does not exist.", reference);
      }
      reference.setSource(new ColumnSource(columns[index]));
    }
    return rewritten;
  }
}
