/*
 * Exposes recorded query statistics as a read-only system table named sys_querystats. getRows
 * takes the Id and ConnectionId criteria from the query and asks QueryStatsRegistry for matching
 * QueryStats. Each match becomes one row. initialize defines five columns in a fixed order and
 * buildRow fills values in that same order, so the two must be changed together.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class QueryStatsTable
  extends SystemTable
{
  public QueryStatsTable()
  {
    super("sys_querystats");
  }
  
  @Override
  public void initialize()
    throws Exception
  {
    // The pattern of i++ followed by i - 1 makes each column's ordinal equal its array slot, from
    // Id at 0 to AffectedRows at 4.
    int i = 0;
    this.columnCount = 5;
    // There are no input columns, so the column array holds exactly the five result columns.
    this.inputColumns = new InputColumn[0];
    this.columns = new ColumnInfo[this.columnCount + this.inputColumns.length];
    this.columns[(i++)] = createStringColumn(i - 1, "Id", 255);
    this.columns[(i++)] = createStringColumn(i - 1, "Sql", 255);
    this.columns[(i++)] = createDateTimeColumn(i - 1, "StartTime");
    this.columns[(i++)] = createBooleanColumn(i - 1, "IsRunning");
    this.columns[(i++)] = createIntColumn(i - 1, "AffectedRows");
    // super.initialize is called only after the columns array is filled.
    super.initialize();
  }
  
  @Override
  public List<Row> getRows(QueryProcessor processor, SelectStatement query, QueryParameters parameters)
    throws Exception
  {
    // Both criteria are read as strings from the query, and either may be absent.
    String queryId = getCriteriaValue(query, "Id", parameters);
    return getQueryStats(getCriteriaValue(query, "ConnectionId", parameters), queryId);
  }
  
  private List<Row> getQueryStats(String connectionId, String queryId)
    throws ProviderException
  {
    ArrayList rows = new ArrayList();
    QueryStats[] statsList = QueryStatsRegistry.getStats(connectionId, queryId);
    for (QueryStats stats : statsList) {
      rows.add(buildRow(stats));
    }
    return rows;
  }
  
  private Row buildRow(QueryStats stats)
    throws ProviderException
  {
    Vector values = new Vector(this.columns.length);
    // setSize pads the vector with nulls so that the indexed set calls below do not go out of
    // range.
    values.setSize(this.columns.length);
    int i = 0;
    values.set(i++, stats.id);
    values.set(i++, stats.sql);
    // A null start time stays null; otherwise it is rendered as year-month-day with a 24-hour
    // time.
    values.set(i++, stats.startTime == null ? null : stats.startTime.format("yyyy-MM-dd HH:mm:ss"));
    // The boolean and the count are stored as text; for example, 3 affected rows becomes "3".
    values.set(i++, stats.running ? "true" : "false");
    values.set(i++, stats.affectedRows + "");
    return new ResultRow(new RowEntry("", new RowData(false, this.rowSchema, values, null)), true);
  }
}
