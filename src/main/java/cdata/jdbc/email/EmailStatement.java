/*
 * Plain statement for this driver; the constructor forwards its arguments to the base class,
 * adding the fixed value 2 as the second argument.
 */
package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.StatementBase;

import java.sql.SQLException;
import java.sql.Statement;

public class EmailStatement extends StatementBase implements Statement {
  public EmailStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode) throws SQLException {
    super(connection, 2, resultSetType, resultSetConcurrency, statementMode);
  }
}
