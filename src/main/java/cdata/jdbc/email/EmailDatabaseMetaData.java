/*
 * Reports fixed product name and version strings for this driver; every other metadata query is
 * answered by the inherited base class built on the given connection.
 */
package cdata.jdbc.email;

import VelroDor.CoreConnection;
import VelroDor.DatabaseMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class EmailDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {
  public EmailDatabaseMetaData(CoreConnection connection) {
    super(connection);
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    return "Corvex JDBC Driver for Email 2023";
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return "23.0.8750";
  }

  /**
   * The major and minor numbers, 23 and 0, match the first two fields of getDriverVersion; keep
   * them in step.
   */
  @Override
  public int getDriverMajorVersion() {
    return 23;
  }

  @Override
  public int getDriverMinorVersion() {
    return 0;
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return "23.0.8750.0";
  }
}
