package VelroDor;

import java.io.Serializable;

public class ColumnSchema implements Serializable {
  private final ColumnInfo[] columns;

  public ColumnSchema(ColumnInfo[] columns) {
    this.columns = columns;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public int findColumn(String name, String alias) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getColumnName().equalsIgnoreCase(name) || columns[i].getLabel().equalsIgnoreCase(alias)) {
        return i;
      }
    }
    return -1;
  }
}
