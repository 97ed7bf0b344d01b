/*
 * Prepared statement for this driver; the constructor passes the SQL text, connection, result set
 * type, concurrency, statement mode and row id lifetime straight to the base class.
 */
package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class EmailPreparedStatement extends PreparedStatementBase implements PreparedStatement {
  public EmailPreparedStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode, int rowIdLifetime) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, statementMode, rowIdLifetime);
  }
}
