/*
 * Exercises the driver's SQL engine on queries that need no mailbox: expressions without a table,
 * system tables, subqueries, joins, functions, prepared parameters and QueryPassthrough. No mail
 * server is started for these tests. Connections come from DriverManager with a fixed URL or from
 * a CoreConnection built through EmailJDBCClassFactory. Results are compared as lists of strings
 * collected by column.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelroDor.CoreConnection;
import VelroDor.MailConnectionProperties;
import VelroDor.QueryContext;
import VelroDor.UserFunction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class StatementTest {
  static final String URL = "jdbc:email:Protocol=POP;Server=localhost;Port=3110;User=u;Password=p";
  /**
   * Appended after a select list to query the Inbox rows of the column metadata table; tests may
   * add further AND conditions.
   */
  static final String COLUMNS = "FROM sys_tablecolumns WHERE TableName = 'Inbox'";

  /**
   * Collects one column by its 1-based index as strings, consuming the result set.
   */
  static List<String> column(ResultSet rs, int index) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(index));
    }
    return values;
  }

  static List<String> query(String sql) throws SQLException {
    try (Connection c = DriverManager.getConnection(URL)) {
      return column(c.createStatement().executeQuery(sql), 1);
    }
  }

  @Test
  void selectWithoutTable() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      assertTrue(c instanceof EmailConnection);
      // Without FROM the expressions are evaluated once, giving a single row whose labels come
      // from the AS names.
      ResultSet rs = c.createStatement().executeQuery("SELECT 1 + 2 AS n, UTC_DATE() AS d");
      assertEquals("n", rs.getMetaData().getColumnLabel(1));
      assertEquals("d", rs.getMetaData().getColumnLabel(2));
      assertTrue(rs.next());
      assertEquals(3, rs.getInt(1));
      // UTC_DATE gives the current UTC date in ISO form.
      assertEquals(LocalDate.now(ZoneOffset.UTC).toString(), rs.getString(2));
      assertTrue(!rs.next());
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT x"));
      assertTrue(e.getMessage().contains("table name is not specified"));
      // Preparing or calling directly on this connection throws a RuntimeException, not an
      // SQLException.
      assertThrows(RuntimeException.class, () -> c.prepareStatement("SELECT 1"));
      assertThrows(RuntimeException.class, () -> c.prepareCall("EXEC sys_clearmetadatacache"));
      // Per JDBC convention the driver returns null for a URL that is not its own, so
      // DriverManager can try other drivers.
      assertEquals(null, new EmailDriver().connect("jdbc:other:x", null));
    }
  }

  @Test
  void whereOrderAndLimit() throws Exception {
    assertEquals(List.of("PartSizes", "PartIds"), query("SELECT ColumnName " + COLUMNS
        + " AND (ColumnName LIKE 'P%' OR ColumnName IN ('Id', 'Date')) AND NOT IsReadOnly = false AND Description IS NOT NULL ORDER BY ColumnName DESC LIMIT 2"));
    // TOP limits the rows and ORDER BY can use the alias.
    assertEquals(List.of("AttachmentData", "Attachments"), query("SELECT TOP 2 ColumnName AS c " + COLUMNS + " ORDER BY c"));
    assertEquals(List.of("Subject", "Size"), query("SELECT c FROM (SELECT ColumnName AS c " + COLUMNS + ") t WHERE c LIKE 'S%'"));
    assertEquals(List.of("Id"), query("SELECT a.ColumnName FROM sys_tablecolumns a JOIN sys_indexes b ON a.ColumnName = b.ColumnName"
        + " WHERE a.TableName = 'Inbox' AND b.TableName = 'Inbox'"));
    // Comparisons with NULL are unknown, so neither c = 1 nor NOT c = 1 keeps the row; only IS
    // NULL does.
    assertEquals(List.of(), query("SELECT c FROM (SELECT NULL AS c) t WHERE c = 1 OR NOT c = 1"));
    assertEquals(Arrays.asList((String) null), query("SELECT c FROM (SELECT NULL AS c) t WHERE c IS NULL"));
    // 7 / 2 is integer division giving 3, + with a string concatenates, -3 * 2 is -6, and 7.0 / 2
    // keeps the fraction, giving 3.5.
    assertEquals(List.of("3|ab|-6|3.5"), query("SELECT 7 / 2 + '|' + ('a' + 'b') + '|' + -3 * 2 + '|' + 7.0 / 2"));
    assertTrue(assertThrows(SQLException.class, () -> query("SELECT 'abc")).getMessage().contains("Unterminated"));
    assertTrue(assertThrows(SQLException.class, () -> query("SELECT 1 FROM")).getMessage().contains("Expected a name"));
    try (Connection c = DriverManager.getConnection(URL)) {
      ResultSet rs = c.createStatement().executeQuery("SELECT ColumnName, ColumnName " + COLUMNS);
      // Selecting the same column twice yields distinct labels.
      assertTrue(!rs.getMetaData().getColumnLabel(1).equals(rs.getMetaData().getColumnLabel(2)));
    }
  }

  @Test
  void functions() throws Exception {
    // The registration is static, so TWICE stays available to every later query in this JVM.
    EmailConnection.registerFunction(new UserFunction() {
      public String getName() {
        return "TWICE";
      }

      public Object evaluate(QueryContext context, Object[] arguments) {
        return ((Number) arguments[0]).intValue() * 2;
      }
    });
    // Both 'Id' and 'To' are 2 bytes long, so each row gives 4.
    assertEquals(List.of("4", "4"), query("SELECT TWICE(OCTET_LENGTH(ColumnName)) " + COLUMNS + " AND ColumnName IN ('Id', 'To')"));
    // 'é' takes 2 bytes in UTF-8 and 1234 becomes the 4-byte string "1234", giving 6.
    assertEquals(List.of("6"), query("SELECT OCTET_LENGTH('é') + OCTET_LENGTH(1234)"));
    assertTrue(assertThrows(SQLException.class, () -> query("SELECT NOSUCH(1)")).getMessage().contains("NOSUCH"));
    // Unknown functions and wrong argument counts fail with the function name in the message.
    assertTrue(assertThrows(SQLException.class, () -> query("SELECT OCTET_LENGTH(1, 2)")).getMessage().contains("OCTET_LENGTH"));
  }

  @Test
  void preparedStatementBehindLicenceCheck() throws Exception {
    // An empty property map is enough because these queries do not contact a server.
    CoreConnection core = new CoreConnection(new MailConnectionProperties(Map.of()), new EmailJDBCClassFactory(), null);
    PreparedStatement ps = new EmailJDBCClassFactory().createPreparedStatement("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = ? AND ColumnName LIKE ?",
        core, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 0, 0);
    assertEquals(2, ps.getParameterMetaData().getParameterCount());
    ps.setString(1, "Inbox");
    ps.setString(2, "Part%");
    // The LIKE pattern keeps the four Part columns in the table's order.
    assertEquals(List.of("PartIds", "PartFilenames", "PartContentTypes", "PartSizes"), column(ps.executeQuery(), 1));
    ps = new EmailJDBCClassFactory().createPreparedStatement("SELECT ? AS A, ? + 1 AS B", core, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 0, 0);
    ps.setString(1, "x");
    ps.setInt(2, 41);
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    // A string parameter stays a string and the integer parameter adds as a number: 41 + 1 gives
    // 42.
    assertEquals("x42", rs.getString(1) + rs.getInt(2));
    core.close();
    core = new CoreConnection(new MailConnectionProperties(Map.of("QueryPassthrough", "true")), new EmailJDBCClassFactory(), null);
    ps = new EmailJDBCClassFactory().createPreparedStatement("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = ?", core, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, 0, 0);
    ps.setString(1, "Inbox");
    // With QueryPassthrough the statement returns 21 rows for the same table filter.
    assertEquals(21, column(ps.executeQuery(), 1).size());
    core.close();
  }

  @Test
  void queryPassthrough() throws Exception {
    try (Connection c = DriverManager.getConnection(URL + ";QueryPassthrough=true")) {
      Statement s = c.createStatement();
      // With passthrough the select list is not applied locally, so the result has five columns
      // instead of the one requested.
      assertEquals(5, s.executeQuery("SELECT ColumnName " + COLUMNS).getMetaData().getColumnCount());
    }
  }
}
