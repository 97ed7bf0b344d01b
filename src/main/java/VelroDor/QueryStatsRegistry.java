package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class QueryStatsRegistry {
  private static final List<QueryStats> stats = new ArrayList<QueryStats>();

  public static synchronized QueryStats start(String connectionId, String sql) {
    QueryStats entry = new QueryStats(connectionId, sql);
    stats.add(entry);
    return entry;
  }

  public static synchronized QueryStats[] getStats(String connectionId, String queryId) {
    List<QueryStats> found = new ArrayList<QueryStats>();
    for (QueryStats entry : stats) {
      if ((connectionId == null || connectionId.equals(entry.connectionId)) && (queryId == null || queryId.equals(entry.id))) {
        found.add(entry);
      }
    }
    return found.toArray(new QueryStats[0]);
  }

  public static synchronized void remove(String connectionId) {
    stats.removeIf(entry -> entry.connectionId.equals(connectionId));
  }
}
