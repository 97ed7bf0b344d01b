/*
 * Callable statement for this driver; it passes the SQL, owning connection, and result set type,
 * concurrency and holdability straight to BaseCallableStatement.
 */
package cdata.jdbc.email;

import VelroDor.BaseCallableStatement;
import VelroDor.CoreConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class EmailCallableStatement
  extends BaseCallableStatement
  implements CallableStatement
{
  public EmailCallableStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
