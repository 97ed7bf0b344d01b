/*
 * Wraps a pooled JDBC connection: every Connection call goes unchanged to the physical connection,
 * except close, which notifies the owner instead of closing anything. The physical connection
 * outlives each handle, so settings changed through one handle stay on the physical connection for
 * the next caller. These settings include auto-commit, read-only, catalog, isolation and client
 * info.
 */
package VelroDor;

import cdata.jdbc.email.EmailPooledConnection;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class PooledConnectionHandle implements Connection {
  /**
   * Connection that every call is delegated to; closing this handle leaves it open so it can be
   * reused.
   */
  private final Connection physical;
  /**
   * Pool entry that is told when this handle is closed.
   */
  private final EmailPooledConnection owner;

  public PooledConnectionHandle(Connection physical, EmailPooledConnection owner) {
    this.physical = physical;
    this.owner = owner;
  }

  /**
   * Sends event code 1 with a null second argument to the owner and returns. The physical
   * connection stays open, so isClosed on this handle keeps reporting that connection's state
   * after close. Each further call sends another event.
   */
  public void close() { owner.fireConnectionEvent(1, null); }

  /**
   * Statements are created on the physical connection, so they run against it directly and this
   * handle does not track them.
   */
  public Statement createStatement() throws SQLException { return physical.createStatement(); }
  public PreparedStatement prepareStatement(String a) throws SQLException { return physical.prepareStatement(a); }
  public CallableStatement prepareCall(String a) throws SQLException { return physical.prepareCall(a); }
  public String nativeSQL(String a) throws SQLException { return physical.nativeSQL(a); }
  public void setAutoCommit(boolean a) throws SQLException { physical.setAutoCommit(a); }
  public boolean getAutoCommit() throws SQLException { return physical.getAutoCommit(); }
  /**
   * Transaction control goes straight to the physical connection; close does not commit or roll
   * back, so uncommitted work stays pending on that connection.
   */
  public void commit() throws SQLException { physical.commit(); }
  public void rollback() throws SQLException { physical.rollback(); }
  public boolean isClosed() throws SQLException { return physical.isClosed(); }
  public DatabaseMetaData getMetaData() throws SQLException { return physical.getMetaData(); }
  public void setReadOnly(boolean a) throws SQLException { physical.setReadOnly(a); }
  public boolean isReadOnly() throws SQLException { return physical.isReadOnly(); }
  public void setCatalog(String a) throws SQLException { physical.setCatalog(a); }
  public String getCatalog() throws SQLException { return physical.getCatalog(); }
  public void setTransactionIsolation(int a) throws SQLException { physical.setTransactionIsolation(a); }
  public int getTransactionIsolation() throws SQLException { return physical.getTransactionIsolation(); }
  public SQLWarning getWarnings() throws SQLException { return physical.getWarnings(); }
  public void clearWarnings() throws SQLException { physical.clearWarnings(); }
  public Statement createStatement(int a, int b) throws SQLException { return physical.createStatement(a, b); }
  public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return physical.prepareStatement(a, b, c); }
  public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return physical.prepareCall(a, b, c); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { return physical.getTypeMap(); }
  public void setTypeMap(Map<String, Class<?>> a) throws SQLException { physical.setTypeMap(a); }
  public void setHoldability(int a) throws SQLException { physical.setHoldability(a); }
  public int getHoldability() throws SQLException { return physical.getHoldability(); }
  public Savepoint setSavepoint() throws SQLException { return physical.setSavepoint(); }
  public Savepoint setSavepoint(String a) throws SQLException { return physical.setSavepoint(a); }
  public void rollback(Savepoint a) throws SQLException { physical.rollback(a); }
  public void releaseSavepoint(Savepoint a) throws SQLException { physical.releaseSavepoint(a); }
  public Statement createStatement(int a, int b, int c) throws SQLException { return physical.createStatement(a, b, c); }
  public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { return physical.prepareStatement(a, b, c, d); }
  public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { return physical.prepareCall(a, b, c, d); }
  public PreparedStatement prepareStatement(String a, int b) throws SQLException { return physical.prepareStatement(a, b); }
  public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return physical.prepareStatement(a, b); }
  public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return physical.prepareStatement(a, b); }
  public Clob createClob() throws SQLException { return physical.createClob(); }
  public Blob createBlob() throws SQLException { return physical.createBlob(); }
  public NClob createNClob() throws SQLException { return physical.createNClob(); }
  public SQLXML createSQLXML() throws SQLException { return physical.createSQLXML(); }
  public boolean isValid(int a) throws SQLException { return physical.isValid(a); }
  public void setClientInfo(String a, String b) throws SQLClientInfoException { physical.setClientInfo(a, b); }
  public void setClientInfo(Properties a) throws SQLClientInfoException { physical.setClientInfo(a); }
  public String getClientInfo(String a) throws SQLException { return physical.getClientInfo(a); }
  public Properties getClientInfo() throws SQLException { return physical.getClientInfo(); }
  public Array createArrayOf(String a, Object[] b) throws SQLException { return physical.createArrayOf(a, b); }
  public Struct createStruct(String a, Object[] b) throws SQLException { return physical.createStruct(a, b); }
  public void setSchema(String a) throws SQLException { physical.setSchema(a); }
  public String getSchema() throws SQLException { return physical.getSchema(); }
  /**
   * Aborts the physical connection itself, not just this handle.
   */
  public void abort(Executor a) throws SQLException { physical.abort(a); }
  public void setNetworkTimeout(Executor a, int b) throws SQLException { physical.setNetworkTimeout(a, b); }
  public int getNetworkTimeout() throws SQLException { return physical.getNetworkTimeout(); }
  /**
   * Unwrapping is answered by the physical connection, so requested types are checked against it
   * rather than against this wrapper's own class.
   */
  public <T> T unwrap(Class<T> a) throws SQLException { return physical.unwrap(a); }
  public boolean isWrapperFor(Class<?> a) throws SQLException { return physical.isWrapperFor(a); }
}
