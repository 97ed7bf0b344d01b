package VelroDor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

public class BaseCallableStatement extends PreparedStatementBase implements CallableStatement {
  public BaseCallableStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, 0);
  }

  public ParameterMetaData getParameterMetaData() throws SQLException { return connection.getFactory().createCallableParameterMetaData(new CallableParameters(getParameterCount())); }

  public void registerOutParameter(int a, int b) throws SQLException { throw no(); }
  public void registerOutParameter(int a, int b, int c) throws SQLException { throw no(); }
  public boolean wasNull() throws SQLException { throw no(); }
  public String getString(int a) throws SQLException { throw no(); }
  public boolean getBoolean(int a) throws SQLException { throw no(); }
  public byte getByte(int a) throws SQLException { throw no(); }
  public short getShort(int a) throws SQLException { throw no(); }
  public int getInt(int a) throws SQLException { throw no(); }
  public long getLong(int a) throws SQLException { throw no(); }
  public float getFloat(int a) throws SQLException { throw no(); }
  public double getDouble(int a) throws SQLException { throw no(); }
  public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw no(); }
  public byte[] getBytes(int a) throws SQLException { throw no(); }
  public Date getDate(int a) throws SQLException { throw no(); }
  public Time getTime(int a) throws SQLException { throw no(); }
  public Timestamp getTimestamp(int a) throws SQLException { throw no(); }
  public Object getObject(int a) throws SQLException { throw no(); }
  public BigDecimal getBigDecimal(int a) throws SQLException { throw no(); }
  public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw no(); }
  public Ref getRef(int a) throws SQLException { throw no(); }
  public Blob getBlob(int a) throws SQLException { throw no(); }
  public Clob getClob(int a) throws SQLException { throw no(); }
  public Array getArray(int a) throws SQLException { throw no(); }
  public Date getDate(int a, Calendar b) throws SQLException { throw no(); }
  public Time getTime(int a, Calendar b) throws SQLException { throw no(); }
  public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw no(); }
  public void registerOutParameter(int a, int b, String c) throws SQLException { throw no(); }
  public void registerOutParameter(String a, int b) throws SQLException { throw no(); }
  public void registerOutParameter(String a, int b, int c) throws SQLException { throw no(); }
  public void registerOutParameter(String a, int b, String c) throws SQLException { throw no(); }
  public URL getURL(int a) throws SQLException { throw no(); }
  public void setURL(String a, URL b) throws SQLException { throw no(); }
  public void setNull(String a, int b) throws SQLException { throw no(); }
  public void setBoolean(String a, boolean b) throws SQLException { throw no(); }
  public void setByte(String a, byte b) throws SQLException { throw no(); }
  public void setShort(String a, short b) throws SQLException { throw no(); }
  public void setInt(String a, int b) throws SQLException { throw no(); }
  public void setLong(String a, long b) throws SQLException { throw no(); }
  public void setFloat(String a, float b) throws SQLException { throw no(); }
  public void setDouble(String a, double b) throws SQLException { throw no(); }
  public void setBigDecimal(String a, BigDecimal b) throws SQLException { throw no(); }
  public void setString(String a, String b) throws SQLException { throw no(); }
  public void setBytes(String a, byte[] b) throws SQLException { throw no(); }
  public void setDate(String a, Date b) throws SQLException { throw no(); }
  public void setTime(String a, Time b) throws SQLException { throw no(); }
  public void setTimestamp(String a, Timestamp b) throws SQLException { throw no(); }
  public void setAsciiStream(String a, InputStream b, int c) throws SQLException { throw no(); }
  public void setBinaryStream(String a, InputStream b, int c) throws SQLException { throw no(); }
  public void setObject(String a, Object b, int c, int d) throws SQLException { throw no(); }
  public void setObject(String a, Object b, int c) throws SQLException { throw no(); }
  public void setObject(String a, Object b) throws SQLException { throw no(); }
  public void setCharacterStream(String a, Reader b, int c) throws SQLException { throw no(); }
  public void setDate(String a, Date b, Calendar c) throws SQLException { throw no(); }
  public void setTime(String a, Time b, Calendar c) throws SQLException { throw no(); }
  public void setTimestamp(String a, Timestamp b, Calendar c) throws SQLException { throw no(); }
  public void setNull(String a, int b, String c) throws SQLException { throw no(); }
  public String getString(String a) throws SQLException { throw no(); }
  public boolean getBoolean(String a) throws SQLException { throw no(); }
  public byte getByte(String a) throws SQLException { throw no(); }
  public short getShort(String a) throws SQLException { throw no(); }
  public int getInt(String a) throws SQLException { throw no(); }
  public long getLong(String a) throws SQLException { throw no(); }
  public float getFloat(String a) throws SQLException { throw no(); }
  public double getDouble(String a) throws SQLException { throw no(); }
  public byte[] getBytes(String a) throws SQLException { throw no(); }
  public Date getDate(String a) throws SQLException { throw no(); }
  public Time getTime(String a) throws SQLException { throw no(); }
  public Timestamp getTimestamp(String a) throws SQLException { throw no(); }
  public Object getObject(String a) throws SQLException { throw no(); }
  public BigDecimal getBigDecimal(String a) throws SQLException { throw no(); }
  public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw no(); }
  public Ref getRef(String a) throws SQLException { throw no(); }
  public Blob getBlob(String a) throws SQLException { throw no(); }
  public Clob getClob(String a) throws SQLException { throw no(); }
  public Array getArray(String a) throws SQLException { throw no(); }
  public Date getDate(String a, Calendar b) throws SQLException { throw no(); }
  public Time getTime(String a, Calendar b) throws SQLException { throw no(); }
  public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw no(); }
  public URL getURL(String a) throws SQLException { throw no(); }
  public RowId getRowId(int a) throws SQLException { throw no(); }
  public RowId getRowId(String a) throws SQLException { throw no(); }
  public void setRowId(String a, RowId b) throws SQLException { throw no(); }
  public void setNString(String a, String b) throws SQLException { throw no(); }
  public void setNCharacterStream(String a, Reader b, long c) throws SQLException { throw no(); }
  public void setNClob(String a, NClob b) throws SQLException { throw no(); }
  public void setClob(String a, Reader b, long c) throws SQLException { throw no(); }
  public void setBlob(String a, InputStream b, long c) throws SQLException { throw no(); }
  public void setNClob(String a, Reader b, long c) throws SQLException { throw no(); }
  public NClob getNClob(int a) throws SQLException { throw no(); }
  public NClob getNClob(String a) throws SQLException { throw no(); }
  public void setSQLXML(String a, SQLXML b) throws SQLException { throw no(); }
  public SQLXML getSQLXML(int a) throws SQLException { throw no(); }
  public SQLXML getSQLXML(String a) throws SQLException { throw no(); }
  public String getNString(int a) throws SQLException { throw no(); }
  public String getNString(String a) throws SQLException { throw no(); }
  public Reader getNCharacterStream(int a) throws SQLException { throw no(); }
  public Reader getNCharacterStream(String a) throws SQLException { throw no(); }
  public Reader getCharacterStream(int a) throws SQLException { throw no(); }
  public Reader getCharacterStream(String a) throws SQLException { throw no(); }
  public void setBlob(String a, Blob b) throws SQLException { throw no(); }
  public void setClob(String a, Clob b) throws SQLException { throw no(); }
  public void setAsciiStream(String a, InputStream b, long c) throws SQLException { throw no(); }
  public void setBinaryStream(String a, InputStream b, long c) throws SQLException { throw no(); }
  public void setCharacterStream(String a, Reader b, long c) throws SQLException { throw no(); }
  public void setAsciiStream(String a, InputStream b) throws SQLException { throw no(); }
  public void setBinaryStream(String a, InputStream b) throws SQLException { throw no(); }
  public void setCharacterStream(String a, Reader b) throws SQLException { throw no(); }
  public void setNCharacterStream(String a, Reader b) throws SQLException { throw no(); }
  public void setClob(String a, Reader b) throws SQLException { throw no(); }
  public void setBlob(String a, InputStream b) throws SQLException { throw no(); }
  public void setNClob(String a, Reader b) throws SQLException { throw no(); }
  public <T> T getObject(int a, Class<T> b) throws SQLException { throw no(); }
  public <T> T getObject(String a, Class<T> b) throws SQLException { throw no(); }
  private static SQLException no() { return new SQLFeatureNotSupportedException(); }
}
