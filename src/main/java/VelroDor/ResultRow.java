package VelroDor;

public class ResultRow implements Row {
  private final RowEntry entry;

  public ResultRow(RowEntry entry, boolean converted) {
    this.entry = entry;
  }

  public Object[] getValues() {
    return entry.getData().getValues();
  }
}
