/*
 * Creates the JDBC objects a connection hands out. These cover plain, prepared and callable
 * statements, result sets over row data, and metadata for the database, result columns and
 * parameters.
 */
package VelroDor;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface JDBCClassFactory extends ClassFactory {
  Statement createStatement(CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode) throws SQLException;

  PreparedStatement createPreparedStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode, int rowIdLifetime) throws SQLException;

  ResultSet createResultSet(ResultData rows, CoreConnection connection) throws SQLException;

  ResultSet createSPResultSet(ResultData rows, CoreConnection connection) throws SQLException;

  CallableStatement createCallableStatement(String sql, CoreConnection connection, int resultSetType, int resultSetConcurrency, int statementMode) throws SQLException;

  DatabaseMetaData createDatabaseMetaData(CoreConnection connection) throws SQLException;

  ResultSetMetaData createResultSetMetaData(CoreConnection connection, ColumnInfo[] columns, ResultContext context) throws SQLException;

  /**
   * Prepared statements describe parameters from a parameter list, while callable statements use
   * their own parameter set.
   */
  ParameterMetaData createPreparedParameterMetaData(List<ParameterInfo> params, ParameterContext context) throws SQLException;

  ParameterMetaData createCallableParameterMetaData(CallableParameters parameters) throws SQLException;
}
