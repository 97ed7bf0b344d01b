/*
 * Implements PreparedStatement by keeping the SQL text and a 1-based list of parameter values,
 * then passing both to the inherited run on each execute. The parameter count is parsed once at
 * construction and feeds only getParameterMetaData. Scalar setters store their value as given and
 * ignore any SQL type or scale argument. Stream, LOB, Ref, array, URL, RowId, national-character
 * and calendar setters, and addBatch, throw SQLFeatureNotSupportedException.
 */
package VelroDor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

public class PreparedStatementBase extends StatementBase implements PreparedStatement {
  private final String sql;
  private final int parameterCount;
  private final QueryParameters parameters = new QueryParameters();

  public PreparedStatementBase(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode, int rowIdLifetime) throws SQLException {
    super(connection, 4, resultSetType, resultSetConcurrency, statementMode);
    this.sql = sql;
    try {
      // Parsing happens here, so malformed SQL fails when the statement is prepared, converted to
      // SQLException by SqlExceptions.create.
      parameterCount = ParsedQuery.parse(sql).getParameterCount();
    } catch (Exception e) {
      throw SqlExceptions.create(e);
    }
  }

  protected int getParameterCount() { return parameterCount; }
  /**
   * Each call reruns the same SQL with the values currently set; this class does not clear them
   * between executions.
   */
  public boolean execute() throws SQLException { return run(sql, parameters); }

  public ResultSet executeQuery() throws SQLException {
    // A false result means no result set was produced, which executeQuery reports as an error
    // instead of returning null.
    if (!execute()) {
      throw new SQLException("The statement did not return a result set.");
    }
    return getResultSet();
  }

  public int executeUpdate() throws SQLException {
    execute();
    // Negative counts become 0, so -1 is returned as 0.
    return Math.max(getUpdateCount(), 0);
  }

  /**
   * Built from the parsed count alone, not from the values set.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException { return connection.getFactory().createPreparedParameterMetaData(new ParameterList(parameterCount), new ParameterContext()); }
  /**
   * Null until an execute has produced a result set; no metadata is derived from the SQL before
   * execution.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return getResultSet() == null ? null : getResultSet().getMetaData(); }
  public void clearParameters() { parameters.clear(); }
  /**
   * The SQL type is ignored and null is stored as the value.
   */
  public void setNull(int i, int type) { parameters.set(i, null); }
  public void setNull(int i, int type, String typeName) { parameters.set(i, null); }
  public void setString(int i, String x) { parameters.set(i, x); }
  public void setInt(int i, int x) { parameters.set(i, x); }
  public void setLong(int i, long x) { parameters.set(i, x); }
  public void setShort(int i, short x) { parameters.set(i, x); }
  public void setByte(int i, byte x) { parameters.set(i, x); }
  public void setDouble(int i, double x) { parameters.set(i, x); }
  public void setFloat(int i, float x) { parameters.set(i, x); }
  public void setBigDecimal(int i, BigDecimal x) { parameters.set(i, x); }
  public void setBoolean(int i, boolean x) { parameters.set(i, x); }
  public void setDate(int i, Date x) { parameters.set(i, x); }
  public void setTime(int i, Time x) { parameters.set(i, x); }
  public void setTimestamp(int i, Timestamp x) { parameters.set(i, x); }
  public void setBytes(int i, byte[] x) { parameters.set(i, x); }
  /**
   * Values are stored at their 1-based index, so setting index 3 first fills indexes 1 and 2 with
   * null.
   */
  public void setObject(int i, Object x) { parameters.set(i, x); }
  public void setObject(int i, Object x, int type) { parameters.set(i, x); }
  public void setObject(int i, Object x, int type, int scale) { parameters.set(i, x); }

  public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw no(); }
  public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw no(); }
  public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw no(); }
  public void addBatch() throws SQLException { throw no(); }
  public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw no(); }
  public void setRef(int a, Ref b) throws SQLException { throw no(); }
  public void setBlob(int a, Blob b) throws SQLException { throw no(); }
  public void setClob(int a, Clob b) throws SQLException { throw no(); }
  public void setArray(int a, Array b) throws SQLException { throw no(); }
  public void setDate(int a, Date b, Calendar c) throws SQLException { throw no(); }
  public void setTime(int a, Time b, Calendar c) throws SQLException { throw no(); }
  public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { throw no(); }
  public void setURL(int a, URL b) throws SQLException { throw no(); }
  public void setRowId(int a, RowId b) throws SQLException { throw no(); }
  public void setNString(int a, String b) throws SQLException { throw no(); }
  public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw no(); }
  public void setNClob(int a, NClob b) throws SQLException { throw no(); }
  public void setClob(int a, Reader b, long c) throws SQLException { throw no(); }
  public void setBlob(int a, InputStream b, long c) throws SQLException { throw no(); }
  public void setNClob(int a, Reader b, long c) throws SQLException { throw no(); }
  public void setSQLXML(int a, SQLXML b) throws SQLException { throw no(); }
  public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw no(); }
  public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw no(); }
  public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw no(); }
  public void setAsciiStream(int a, InputStream b) throws SQLException { throw no(); }
  public void setBinaryStream(int a, InputStream b) throws SQLException { throw no(); }
  public void setCharacterStream(int a, Reader b) throws SQLException { throw no(); }
  public void setNCharacterStream(int a, Reader b) throws SQLException { throw no(); }
  public void setClob(int a, Reader b) throws SQLException { throw no(); }
  public void setBlob(int a, InputStream b) throws SQLException { throw no(); }
  public void setNClob(int a, Reader b) throws SQLException { throw no(); }
  /**
   * Each unsupported method throws a new SQLFeatureNotSupportedException built here.
   */
  private static SQLException no() { return new SQLFeatureNotSupportedException(); }
}
