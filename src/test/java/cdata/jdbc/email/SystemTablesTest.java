/*
 * Checks a JDBC driver's system tables, system procedures and DatabaseMetaData against the Inbox
 * table. Each test opens its own connection from the shared URL imported from StatementTest. Its
 * column helper, also imported, gives results that are compared with Lists of strings. Table facts
 * are checked twice, so the SQL system tables and the metadata calls must agree: 21 columns, with
 * Id as the only key.
 */
package cdata.jdbc.email;

import static cdata.jdbc.email.StatementTest.URL;
import static cdata.jdbc.email.StatementTest.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

class SystemTablesTest {
  @Test
  void tableColumnsAndIndexes() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      Statement s = c.createStatement();
      ResultSet rs = s.executeQuery("SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'Inbox'");
      int columns = 0;
      while (rs.next()) {
        columns++;
        // IsKey must be true exactly when the column name is Id, so every other column must report
        // false.
        assertEquals(rs.getString(1).equals("Id"), rs.getBoolean(2));
      }
      assertEquals(21, columns);
      assertEquals(List.of("Id"), column(s.executeQuery("SELECT ColumnName FROM sys_indexes WHERE TableName = 'Inbox' AND IsPrimary = true"), 1));
      // A query on sys_tablecolumns without a TableName filter must fail, and its message must
      // name the missing [TableName] input.
      assertTrue(assertThrows(SQLException.class, () -> s.executeQuery("SELECT ColumnName FROM sys_tablecolumns")).getMessage().contains("[TableName]"));
      assertTrue(assertThrows(SQLException.class, () -> s.executeUpdate("UPDATE sys_tables SET TableName = 'x'")).getMessage().contains("read-only"));
    }
  }

  @Test
  void queryStats() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      Statement s = c.createStatement();
      // Running two queries first makes sure sys_querystats holds a row whose Sql is SELECT 2.
      s.executeQuery("SELECT 1");
      s.executeQuery("SELECT 2");
      ResultSet all = s.executeQuery("SELECT Id, Sql, StartTime, IsRunning, AffectedRows FROM sys_querystats");
      String id = null;
      while (all.next()) {
        // Keeps the Id of the last row whose Sql is SELECT 2. If no row matches, id stays null,
        // the lookup searches for 'null' and the next assertion fails.
        id = all.getString(2).equals("SELECT 2") ? all.getString(1) : id;
      }
      ResultSet rs = s.executeQuery("SELECT Sql, AffectedRows, IsRunning FROM sys_querystats WHERE Id = '" + id + "'");
      assertTrue(rs.next());
      assertEquals("SELECT 2", rs.getString(1));
      // SELECT 2 returns one row, so AffectedRows is expected to be 1. The finished query must
      // also report IsRunning false.
      assertEquals(1, rs.getInt(2));
      assertFalse(rs.getBoolean(3));
      assertFalse(rs.next());
    }
  }

  @Test
  void procedures() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      Statement s = c.createStatement();
      s.execute("EXEC sys_clearmetadatacache");
      String refused = "license server refused";
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXEC sys_activatelicense ProductKey='k', FileLocation='f'")).getMessage().contains(refused));
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXEC sys_installtriallicense Name='n', Email='e', FileLocation='f'")).getMessage().contains(refused));
      // Leaving out Email must be reported as a missing [Email] parameter, not as a refusal.
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXEC sys_installtriallicense Name='n', FileLocation='f'")).getMessage().contains("[Email]"));
    }
  }

  @Test
  void databaseMetaData() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      DatabaseMetaData meta = c.getMetaData();
      // Column 3 of getProcedures is PROCEDURE_NAME, and sorting makes the check independent of
      // row order.
      assertEquals(List.of("GetPartIMAP", "GetPartPOP", "MoveEmails", "SendMailMessage", "SetFlags", "SetLabels"),
          column(meta.getProcedures(null, null, null), 3).stream().sorted().toList());
      ResultSet parameters = meta.getProcedureColumns(null, null, "SendMailMessage", null);
      List<String> kinds = new java.util.ArrayList<String>();
      while (parameters.next()) {
        // Joins the name and the parameter kind. For example, To with procedureColumnIn (1) gives
        // To1, and MessageId with procedureColumnResult (3) gives MessageId3.
        kinds.add(parameters.getString("COLUMN_NAME") + parameters.getInt("COLUMN_TYPE"));
      }
      assertTrue(kinds.contains("To" + DatabaseMetaData.procedureColumnIn) && kinds.contains("MessageId" + DatabaseMetaData.procedureColumnResult));
      assertEquals(21, column(meta.getColumns(null, null, "Inbox", null), 4).size());
      // Column 17 is ORDINAL_POSITION. Exactly two Inbox columns start with S, at positions 3 and
      // 9, returned in that order.
      assertEquals(List.of("3", "9"), column(meta.getColumns(null, null, "Inbox", "S%"), 17));
      assertEquals(List.of("Id"), column(meta.getPrimaryKeys(null, null, "Inbox"), 4));
      // The arguments ask for unique indexes only (unique true, approximate false). Column 9 is
      // COLUMN_NAME.
      assertEquals(List.of("Id"), column(meta.getIndexInfo(null, null, "Inbox", true, false), 9));
      assertEquals(List.of("TABLE"), column(meta.getTableTypes(), 1));
      // The catalog and the schema both carry the single name Email.
      assertEquals(List.of("Email"), column(meta.getCatalogs(), 1));
      assertEquals(List.of("Email"), column(meta.getSchemas(), 1));
      assertEquals("Corvex JDBC Driver for Email 2023", meta.getDatabaseProductName());
      assertEquals("23.0.8750", meta.getDatabaseProductVersion());
    }
  }
}
