/*
 * Supplies the driver-specific class for each JDBC object kind: plain, prepared and callable
 * statements, result sets, database and result set metadata, and parameter metadata. Every method
 * passes its arguments unchanged to the matching constructor in this package. The shared core
 * decides when each method is called, and the created objects take their behavior from their base
 * classes.
 */
package cdata.jdbc.email;

import VelroDor.CallableParameters;
import VelroDor.ColumnInfo;
import VelroDor.CoreConnection;
import VelroDor.JDBCClassFactory;
import VelroDor.ParameterContext;
import VelroDor.ParameterInfo;
import VelroDor.ResultContext;
import VelroDor.ResultData;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class EmailJDBCClassFactory implements JDBCClassFactory {
  @Override
  public Statement createStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode) throws SQLException {
    return new EmailStatement(connection, resultSetType, resultSetConcurrency, statementMode);
  }

  /**
   * The row id lifetime is passed only to prepared statements; plain and callable statements are
   * created without it.
   */
  @Override
  public PreparedStatement createPreparedStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode, int rowIdLifetime) throws SQLException {
    return new EmailPreparedStatement(sql, connection, resultSetType, resultSetConcurrency, statementMode, rowIdLifetime);
  }

  @Override
  public ResultSet createResultSet(ResultData rows, CoreConnection connection) throws SQLException {
    return new EmailResultSet(rows, connection);
  }

  /**
   * Stored procedure results get their own result set class, built on the stored procedure base
   * rather than the plain result set base used by createResultSet.
   */
  @Override
  public ResultSet createSPResultSet(ResultData rows, CoreConnection connection) throws SQLException {
    return new EmailSPResultSet(rows, connection);
  }

  @Override
  public CallableStatement createCallableStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode) throws SQLException {
    return new EmailCallableStatement(sql, connection, resultSetType, resultSetConcurrency, statementMode);
  }

  @Override
  public DatabaseMetaData createDatabaseMetaData(CoreConnection connection) throws SQLException {
    return new EmailDatabaseMetaData(connection);
  }

  @Override
  public ResultSetMetaData createResultSetMetaData(CoreConnection connection, ColumnInfo[] columns, ResultContext context) throws SQLException {
    return new EmailResultSetMetaData(connection, columns, context);
  }

  /**
   * Prepared and callable statements use different parameter metadata classes: the prepared form
   * takes a parameter list and a context, the callable form a single parameters object.
   */
  @Override
  public ParameterMetaData createPreparedParameterMetaData(List<ParameterInfo> parameters, ParameterContext context)
      throws SQLException {
    return new EmailPreparedParameterMetaData(parameters, context);
  }

  @Override
  public ParameterMetaData createCallableParameterMetaData(CallableParameters parameters) throws SQLException {
    return new EmailCallableParameterMetaData(parameters);
  }
}
