package VelroDor;

import java.util.List;

public class RowData {
  private final List<Object> values;

  public RowData(boolean deleted, ColumnSchema schema, List<Object> values, Object key) {
    this.values = values;
  }

  public Object[] getValues() {
    return values.toArray();
  }
}
