/*
 * Represents a nested SQL statement used as a table source, labelled by the given alias.
 */
package VelroDor;

public class DerivedTableSource extends TableReference {
  private final SqlStatement query;

  public DerivedTableSource(SqlStatement query, String alias) {
    super(alias);
    this.query = query;
    this.alias = alias;
  }

  public SqlStatement getQuery() {
    return query;
  }
}
