package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.StatementBase;

import java.sql.SQLException;
import java.sql.Statement;

public class EmailStatement extends StatementBase implements Statement {
  public EmailStatement(CoreConnection newConnection, int newResultSetType, int newResultSetConcurrency, int newStatementMode) throws SQLException {
    // The base receives a fixed 2 ahead of the caller's own settings.
    super(newConnection, 2, newResultSetType, newResultSetConcurrency, newStatementMode);
  }
}
