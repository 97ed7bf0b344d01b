package VelroDor;

public class RowEntry {
  private final String key;
  private final RowData data;

  public RowEntry(String key, RowData data) {
    this.key = key;
    this.data = data;
  }

  public RowData getData() {
    return data;
  }
}
