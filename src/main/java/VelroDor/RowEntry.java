package VelroDor;

public class RowEntry {
  private final RowData data;

  public RowEntry(String key, RowData data) {
    this.data = data;
  }

  public RowData getData() {
    return data;
  }
}
