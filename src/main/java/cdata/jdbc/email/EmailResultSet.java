/*
 * Result set for ordinary query results; the package-private constructor hands the rows and
 * connection to the base class.
 */
package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.ResultData;
import VelroDor.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EmailResultSet extends ResultSetBase implements ResultSet {
  EmailResultSet(ResultData rows, CoreConnection connection) throws SQLException {
    super(rows, connection);
  }
}
