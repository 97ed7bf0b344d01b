/*
 * A pooled-connection data source that gets a physical connection through the inherited
 * EmailDataSource and wraps it in EmailPooledConnection.
 */
package cdata.jdbc.email;

import VelroDor.SqlExceptions;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class EmailConnectionPoolDataSource extends EmailDataSource
  implements ConnectionPoolDataSource
{
  public EmailConnectionPoolDataSource()
  {
  }

  public EmailConnectionPoolDataSource(String url)
  {
    super(url);
  }

  public PooledConnection getPooledConnection()
    throws SQLException
  {
    // Null user and password mean that no credential properties are added to the connection
    // request.
    return getPooledConnection(null, null);
  }

  public PooledConnection getPooledConnection(String user, String password)
    throws SQLException
  {
    Connection connection = getConnection(user, password);
    // The driver's connect returns null, for example when the URL is not one it accepts, and that
    // case is turned into an SQLException.
    if (connection == null) {
      throw SqlExceptions.create("Invalid physical connection.");
    }
    return new EmailPooledConnection(connection);
  }
}
