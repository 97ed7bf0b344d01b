/*
 * Result set for stored procedure output, inheriting its behavior from the stored procedure base;
 * only this package can construct it.
 */
package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.ResultData;
import VelroDor.StoredProcedureResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EmailSPResultSet extends StoredProcedureResultSetBase implements ResultSet {
  EmailSPResultSet(ResultData rows, CoreConnection connection) throws SQLException {
    super(rows, connection);
  }
}
