package VelroDor;

import java.util.List;

public class RowData {
  private final ColumnSchema schema;
  private final List<Object> values;

  public RowData(boolean deleted, ColumnSchema schema, List<Object> values, Object key) {
    this.schema = schema;
    this.values = values;
  }

  public ColumnSchema getSchema() {
    return schema;
  }

  public Object[] getValues() {
    return values.toArray();
  }
}
