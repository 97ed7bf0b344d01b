package VelroDor;

import java.util.UUID;

public class QueryStats {
  public final String id = UUID.randomUUID().toString();
  public final String connectionId;
  public final String sql;
  public final DateValue startTime = new DateValue(System.currentTimeMillis());
  public volatile boolean running = true;
  public volatile int affectedRows;

  public QueryStats(String connectionId, String sql) {
    this.connectionId = connectionId;
    this.sql = sql;
  }
}
