package VelroDor;

public interface ResultReader {
  ColumnInfo[] getColumns() throws Exception;

  Object[] next() throws Exception;

  int getAffectedRows();

  void close() throws Exception;
}
