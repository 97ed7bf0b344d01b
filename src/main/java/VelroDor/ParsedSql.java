/*
 * Holds parsed SqlStatement objects and a parameter count; getStatement and setStatement act on
 * the first entry. The protected constructor leaves the list empty and the count zero for
 * subclasses to fill.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class ParsedSql {
  protected final List<SqlStatement> statements = new ArrayList<SqlStatement>();
  protected int parameterCount;

  protected ParsedSql() {
  }

  public ParsedSql(SqlStatement statement) {
    statements.add(statement);
  }

  public int getStatementCount() {
    return statements.size();
  }

  public SqlStatement getStatement() {
    return statements.get(0);
  }

  public void setStatement(SqlStatement statement) {
    statements.set(0, statement);
  }

  public int getParameterCount() {
    return parameterCount;
  }
}
