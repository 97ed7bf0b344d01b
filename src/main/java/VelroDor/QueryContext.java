/*
 * Holds the current row and its column descriptions so column references can be resolved to
 * values. Both arrays start empty, so lookups before setRow find nothing.
 */
package VelroDor;

public class QueryContext {
  protected ColumnInfo[] columns = new ColumnInfo[0];
  protected Object[] row = new Object[0];
  protected boolean strict = true;

  public void setRow(ColumnInfo[] columns, Object[] row) {
    this.columns = columns;
    this.row = row;
  }

  public Object getValue(ColumnReference reference) throws Exception {
    int index = find(columns, reference);
    // A miss raises an error while strict is set; otherwise it yields null.
    if (index < 0 && strict) {
      throw ErrorFactory.create("Core", "The column [{0}] does not exist.", reference);
    }
    return index < 0 ? null : row[index];
  }

  public int findLabel(String label) {
    // Case-insensitive label search that returns the first match or -1.
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getLabel().equalsIgnoreCase(label)) {
        return i;
      }
    }
    return -1;
  }

  public static int find(ColumnInfo[] columns, ColumnReference reference) {
    // A reference bound to a source column must match that column's table, name and alias. An
    // unbound reference matches by column name or label, narrowed by table label when it names a
    // table. The first match wins, so duplicates resolve to the lowest index.
    ColumnInfo source = reference.getSource() == null ? null : reference.getSource().getColumn();
    for (int i = 0; i < columns.length; i++) {
      ColumnInfo column = columns[i];
      boolean matches = source != null
          ? Utils.equalsIgnoreCase(column.getTableName(), source.getTableName()) && column.getColumnName().equalsIgnoreCase(source.getColumnName()) && Utils.equalsIgnoreCase(column.getAlias(), source.getAlias())
          : (column.getColumnName().equalsIgnoreCase(reference.getName()) || column.getLabel().equalsIgnoreCase(reference.getName()))
            && (reference.getTable() == null || reference.getTable().getLabel().equalsIgnoreCase(column.getTableName()));
      if (matches) {
        return i;
      }
    }
    return -1;
  }
}
