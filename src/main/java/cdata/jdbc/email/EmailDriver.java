package cdata.jdbc.email;

import VelroDor.MailConnectionProperties;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

public class EmailDriver implements Driver {
  private static final String PREFIX = "jdbc:email:";
  private static String runtimeKey;

  static {
    try {
      DriverManager.registerDriver(new EmailDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public static void setRTK(String key) {
    runtimeKey = key;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (String pair : url.substring(PREFIX.length()).split(";")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        properties.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
      }
    }
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        properties.put(name, info.getProperty(name));
      }
    }
    if (runtimeKey != null) {
      properties.putIfAbsent("rtk", runtimeKey);
    }
    return new EmailConnection(new MailConnectionProperties(properties));
  }

  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 23;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
