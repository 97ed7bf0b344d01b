/*
 * Wraps one physical connection for a pool and hands out a single logical handle over it, while
 * keeping a list of connection event listeners. getConnection creates the handle on its first call
 * and returns the same one afterwards. close shuts the handle, then the physical connection, and
 * empties the listener list. After close, getConnection fires an error event and throws.
 */
package cdata.jdbc.email;

import VelroDor.PooledConnectionHandle;
import VelroDor.SqlExceptions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class EmailPooledConnection implements PooledConnection {
  /**
   * Guarded by its own lock in every method here, separately from the lock close takes on this
   * object.
   */
  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
  private Connection physicalConnection; // May be set to null by close()
  private Connection logicalConnection;

  EmailPooledConnection(Connection connection) throws SQLException {
    this.physicalConnection = connection;
    this.logicalConnection = null;
  }

  @Override
  public Connection getConnection() throws SQLException {
    // A closed entry reports a connection error to the listeners and to the caller.
    if (physicalConnection == null) {
      // Already closed.
      fireConnectionEvent(2, new Exception("Invalid physical connection."));
      // Because close empties the listener list, the error event above reaches only listeners
      // added after the close; the caller still gets this exception.
      throw SqlExceptions.create("Invalid physical connection.");
    }
    if (logicalConnection == null)
      logicalConnection = new PooledConnectionHandle(physicalConnection, this);
    return logicalConnection;
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  public void close() throws SQLException {
    synchronized (this) {
      // The logical handle is closed before the physical connection it wraps, and both fields are
      // nulled so a second close does nothing.
      if (null != logicalConnection) {
        logicalConnection.close();
        logicalConnection = null;
      }
      if (null != physicalConnection) {
        physicalConnection.close();
        physicalConnection = null;
      }
    }
    synchronized (listeners) {
      listeners.clear();
    }
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Statement event listeners are not supported; registering or removing one always throws
   * UnsupportedOperationException.
   */
  @Override
  public void addStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  // type 1 notifies listeners of a close, type 2 of an error
  public void fireConnectionEvent(int type, Exception ex) {
    synchronized (listeners) {
      // The loop runs while holding the list lock, so adding or removing a listener on another
      // thread waits until every listener has been notified; null entries are skipped.
      for (int i = 0; i < listeners.size(); i++) {
        ConnectionEventListener lis = listeners.elementAt(i);
        if (lis != null) {
          // Each listener gets its own event wrapping the exception through SqlExceptions;
          // type values other than 1 and 2 notify nobody.
          ConnectionEvent evt = new ConnectionEvent(this, SqlExceptions.create(ex));
          switch (type) {
          case 1:
            lis.connectionClosed(evt);
            break;
          case 2:
            lis.connectionErrorOccurred(evt);
            break;
          default:
            break;
          }
        }
      }
    }
  }
}
