/*
 * Pairs parsed SQL with a passthrough flag; QueryProcessor.prepare produces it, and describe,
 * execute and cancel take it.
 */
package VelroDor;

public class Query {
  private final ParsedSql parsedSql;
  private final boolean passthrough;

  public Query(ParsedSql parsedSql, boolean passthrough) {
    this.parsedSql = parsedSql;
    this.passthrough = passthrough;
  }

  public ParsedSql getParsedSql() {
    return parsedSql;
  }

  public boolean isPassthrough() {
    return passthrough;
  }
}
