package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Prepared statement type for this driver; the SQL text and row id setting pass unchanged to
 * PreparedStatementBase.
 */
public class EmailPreparedStatement extends PreparedStatementBase implements PreparedStatement {
  public EmailPreparedStatement(String sql_, CoreConnection newConnection, int newResultSetType, int newResultSetConcurrency, int newStatementMode, int newRowIdSupport) throws SQLException {
    super(sql_, newConnection, newResultSetType, newResultSetConcurrency, newStatementMode, newRowIdSupport);
  }
}
