/*
 * Runs a SELECT on the connection whose statement is executing on the current thread and returns
 * the first column of each row joined by commas. Rows 7 and 9 give "7,9"; no rows give an empty
 * string.
 */
package VelroDor;

public class QueryRunner {
  private final CoreConnection connection;
  private final ProviderSettings settings;

  private QueryRunner(CoreConnection connection) {
    this.connection = connection;
    // Settings copied from the connection's settings at creation and passed with each run.
    this.settings = new ProviderSettings(connection.getSettings(), null, null);
  }

  public static QueryRunner create() throws Exception {
    CoreConnection connection = CoreConnection.current();
    if (connection == null) {
      throw ErrorFactory.create("Core", "No statement is executing on this thread.");
    }
    return new QueryRunner(connection);
  }

  public ProviderSettings getSettings() {
    return settings;
  }

  public String run(SelectStatement select) throws Exception {
    ResultData data = connection.run(new SqlStatement(select), null, settings);
    StringBuilder ids = new StringBuilder();
    for (Object[] row : data.getRows()) {
      ids.append(ids.length() > 0 ? "," : "").append(row[0]);
    }
    return ids.toString();
  }
}
