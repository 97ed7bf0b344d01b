package VelroDor;

import java.io.Serializable;

public class ColumnSource implements Serializable {
  private final ColumnInfo column;

  public ColumnSource(ColumnInfo column) {
    this.column = column;
  }

  public ColumnInfo getColumn() {
    return column;
  }
}
