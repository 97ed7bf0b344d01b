/*
 * A JNDI-referenceable DataSource that holds only a connection URL and a log writer. Each
 * getConnection call creates a new EmailDriver and connects with the URL plus any supplied user
 * and password. getReference stores the class name and URL so that EmailDataSourceObjectFactory
 * can rebuild the data source.
 */
package cdata.jdbc.email;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class EmailDataSource
  implements Referenceable, DataSource
{
  /**
   * Named in every Reference so that JNDI lookups are routed to the matching factory.
   */
  private static final String factoryClassName = EmailDataSourceObjectFactory.class
    .getName();

  public static final String REF_NAME_CLASS = "class";
  public static final String REF_NAME_URL = "_url";
  public static final String PROPERTY_NAME_USER = "user";
  public static final String PROPERTY_NAME_PWD = "password";
  private String url;
  private PrintWriter logWriter;

  public EmailDataSource() { this(null); }

  public EmailDataSource(String url)
  {
    this.url = url;
  }

  public Connection getConnection()
    throws SQLException
  {
    return getConnection(null, null);
  }

  public Connection getConnection(String user, String password)
    throws SQLException
  {
    Properties properties = new Properties();
    // Only non-null credentials are put into the properties, so null means the URL alone supplies
    // them.
    if (password != null) {
      properties.setProperty(PROPERTY_NAME_PWD, password);
    }
    if (user != null) {
      properties.setProperty(PROPERTY_NAME_USER, user);
    }
    return new EmailDriver().connect(this.url, properties);
  }

  public void setRTK(String runtimeKey)
  {
    // Delegates to a static setter on the driver, so it affects all connections rather than just
    // this data source.
    EmailDriver.setRTK(runtimeKey);
  }

  public PrintWriter getLogWriter()
    throws SQLException
  {
    return this.logWriter;
  }

  public void setLogWriter(PrintWriter logWriter)
    throws SQLException
  {
    this.logWriter = logWriter;
  }

  /**
   * The login timeout is ignored, and getLoginTimeout always reports 0.
   */
  public void setLoginTimeout(int seconds)
    throws SQLException
  {
  }

  public int getLoginTimeout()
    throws SQLException
  {
    return 0;
  }

  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    return null;
  }

  public <T> T unwrap(Class<T> type)
    throws SQLException
  {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }

  public boolean isWrapperFor(Class<?> type)
    throws SQLException
  {
    return type.isInstance(this);
  }

  public Reference getReference()
  {
    Reference reference = new Reference(getClass().getName(), 
      factoryClassName, null);
    // These two entries are exactly the ones EmailDataSourceObjectFactory requires; a null URL is
    // stored as is and rejected there.
    reference.add(new StringRefAddr(REF_NAME_CLASS, getClass().getName()));
    reference.add(new StringRefAddr(REF_NAME_URL, this.url));
    return reference;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  /**
   * An alias of getUrl and setUrl over the same field, so either property name works.
   */
  public String getURL()
  {
    return this.url;
  }

  public void setURL(String url)
  {
    this.url = url;
  }
}
