package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class ResultData implements ResultReader {
  private final ColumnInfo[] columns;
  private final List<Object[]> rows;
  private final int affectedRows;
  private boolean procedure;
  private int position;

  public ResultData(ColumnInfo[] columns, List<Object[]> rows, int affectedRows) {
    this.columns = columns;
    this.rows = rows;
    this.affectedRows = affectedRows;
  }

  public static ResultData read(ResultReader reader, int rowLimit) throws Exception {
    if (reader instanceof ResultData) {
      return (ResultData) reader;
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      for (Object[] row = reader.next(); row != null && (rowLimit < 0 || rows.size() < rowLimit); row = reader.next()) {
        rows.add(row);
      }
      return new ResultData(reader.getColumns(), rows, reader.getAffectedRows());
    } finally {
      reader.close();
    }
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  public Object[] next() {
    return position < rows.size() ? rows.get(position++) : null;
  }

  public int getAffectedRows() {
    return affectedRows;
  }

  public boolean isProcedure() {
    return procedure;
  }

  public void setProcedure(boolean procedure) {
    this.procedure = procedure;
  }

  public void close() {
  }
}
