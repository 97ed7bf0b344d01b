package VelroDor;

import java.sql.Types;
import java.util.List;

public abstract class SystemTable {
  protected final String name;
  protected int columnCount;
  protected InputColumn[] inputColumns;
  protected ColumnInfo[] columns;
  protected ColumnSchema rowSchema;

  protected SystemTable(String name) {
    this.name = name;
  }

  public void initialize() throws Exception {
    rowSchema = new ColumnSchema(columns);
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public abstract List<Row> getRows(QueryProcessor processor, SelectStatement query, QueryParameters parameters) throws Exception;

  protected String getCriteriaValue(SelectStatement query, String column, QueryParameters parameters) {
    return MetadataHelper.getCriteriaValue(query.getCriteria(), column);
  }

  private ColumnInfo createColumn(int ordinal, String column, int dataType) {
    ColumnInfo info = new ColumnInfo(name, column, dataType);
    info.setReadOnly(true);
    return info;
  }

  protected ColumnInfo createStringColumn(int ordinal, String column, int size) {
    ColumnInfo info = createColumn(ordinal, column, Types.VARCHAR);
    info.setColumnSize(size);
    return info;
  }

  protected ColumnInfo createDateTimeColumn(int ordinal, String column) {
    return createColumn(ordinal, column, Types.TIMESTAMP);
  }

  protected ColumnInfo createBooleanColumn(int ordinal, String column) {
    return createColumn(ordinal, column, Types.BOOLEAN);
  }

  protected ColumnInfo createIntColumn(int ordinal, String column) {
    return createColumn(ordinal, column, Types.INTEGER);
  }
}
