package VelroDor;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ConsoleRunner {
  private static final String PREFIX = "jdbc:email:";
  private Reader input;

  public void setInput(Reader input) {
    this.input = input;
  }

  public void run() throws Exception {
    BufferedReader in = new BufferedReader(input);
    String url = in.readLine();
    if (url == null) return;
    url = url.trim();
    if (!url.startsWith(PREFIX)) url = PREFIX + url;
    try (Connection conn = DriverManager.getConnection(url); Statement stmt = conn.createStatement()) {
      for (String sql; (sql = in.readLine()) != null; ) {
        if (sql.isBlank()) continue;
        try {
          if (stmt.execute(sql)) print(stmt.getResultSet());
          else System.out.println(stmt.getUpdateCount() + " row(s) affected");
        } catch (Exception e) {
          System.out.println("Error: " + e.getMessage());
        }
      }
    }
  }

  private static void print(ResultSet rs) throws SQLException {
    try (rs) {
      ResultSetMetaData md = rs.getMetaData();
      String[] row = new String[md.getColumnCount()];
      for (int i = 0; i < row.length; i++) row[i] = md.getColumnLabel(i + 1);
      System.out.println(String.join("\t", row));
      while (rs.next()) {
        for (int i = 0; i < row.length; i++) row[i] = String.valueOf(rs.getObject(i + 1));
        System.out.println(String.join("\t", row));
      }
    }
  }
}
