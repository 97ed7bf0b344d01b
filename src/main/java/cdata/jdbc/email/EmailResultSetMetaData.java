/*
 * Column metadata for result sets, built package-private from the connection, column descriptions
 * and result context, with all behavior inherited from the base class.
 */
package cdata.jdbc.email;

import VelroDor.ColumnInfo;
import VelroDor.CoreConnection;
import VelroDor.ResultContext;
import VelroDor.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class EmailResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
  EmailResultSetMetaData(CoreConnection connection, ColumnInfo[] columns, ResultContext context) throws SQLException {
    super(connection, columns, context);
  }
}
