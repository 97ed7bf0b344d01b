package cdata.jdbc.email;

import static cdata.jdbc.email.StatementTest.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelroDor.BlobLinkBuilder;
import VelroDor.ProviderException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceTest {
  static final String URL = "jdbc:email:Protocol=POP;Server=localhost;Port=3110";

  @Test
  void dataSourceAndJndi() throws Exception {
    try (Connection c = new EmailDataSource(URL).getConnection("bob", "pw")) {
      assertEquals("bob", c.getMetaData().getUserName());
      assertEquals(List.of("1"), column(c.createStatement().executeQuery("SELECT 1"), 1));
    }
    EmailDataSourceObjectFactory factory = new EmailDataSourceObjectFactory();
    assertEquals(URL, ((EmailDataSource) factory.getObjectInstance(new EmailDataSource(URL).getReference(), null, null, null)).getUrl());
    assertTrue(factory.getObjectInstance(new EmailConnectionPoolDataSource(URL).getReference(), null, null, null) instanceof EmailConnectionPoolDataSource);
    Reference noUrl = new Reference("x");
    noUrl.add(new StringRefAddr("class", EmailDataSource.class.getName()));
    assertEquals("Invalid url connection string of DataSource Reference.", assertThrows(Exception.class, () -> factory.getObjectInstance(noUrl, null, null, null)).getMessage());
    assertEquals("Invalid class name of the DataSource Reference.", assertThrows(Exception.class, () -> factory.getObjectInstance(new Reference("x"), null, null, null)).getMessage());
  }

  @Test
  void pooledConnection() throws Exception {
    List<String> events = new ArrayList<String>();
    ConnectionEventListener listener = new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) {
        events.add("closed");
      }

      public void connectionErrorOccurred(ConnectionEvent event) {
        events.add("error");
      }
    };
    PooledConnection pooled = new EmailConnectionPoolDataSource(URL).getPooledConnection();
    pooled.addConnectionEventListener(listener);
    Connection handle = pooled.getConnection();
    assertEquals(List.of("1"), column(handle.createStatement().executeQuery("SELECT 1"), 1));
    handle.close();
    assertEquals(List.of("closed"), events);
    assertSame(handle, pooled.getConnection());
    assertEquals(List.of("1"), column(handle.createStatement().executeQuery("SELECT 1"), 1));
    pooled.close();
    events.clear();
    assertTrue(handle.isClosed());
    pooled.addConnectionEventListener(listener);
    assertThrows(SQLException.class, pooled::getConnection);
    assertEquals(List.of("error"), events);
  }

  @Test
  void schemaDefinition() throws Exception {
    String script = "<rsb:script><rsb:info title='Keys'><attr name='ColumnName'/></rsb:info><rsb:set attr='TableName' value='Inbox'/>"
        + "<rsb:push op='emailadoSysTableColumns'/></rsb:script>";
    EmailConnection c = (EmailConnection) DriverManager.getConnection(URL);
    c.setSchemaDefinition((ISchemaDefinition) name -> name.equals("Keys") ? script : null);
    assertEquals(List.of("Subject", "Size"), column(c.createStatement().executeQuery("SELECT ColumnName FROM Keys WHERE ColumnName LIKE 'S%'"), 1));
    c.setSchemaDefinition(new Object() {
      public String getScript(String name) {
        return name.equals("Keys") ? script.replace("'S%'", "") : null;
      }
    });
    assertEquals(21, column(c.createStatement().executeQuery("SELECT ColumnName FROM Keys"), 1).size());
    c.setSchemaDefinition((ISchemaDefinition) null);
    assertThrows(Exception.class, () -> c.createStatement().executeQuery("SELECT ColumnName FROM Keys"));
  }

  @Test
  void noKeyPassesTheLicenceCheck() throws Exception {
    EmailDriver.setRTK("any-key");
    Connection c = DriverManager.getConnection(URL + ";rtk=k;OEMKey=DataSync_k;PLI=p");
    c.setClientInfo("OEMKey", "k");
    assertThrows(RuntimeException.class, () -> c.prepareStatement("SELECT 1"));
    EmailDriver.setRTK(null);
  }

  @Test
  void kerberosFailureIsLoggedAndRethrown(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("log.txt");
    EmailConnection c = (EmailConnection) DriverManager.getConnection(URL + ";kerberosspn=mail.example;Logfile=" + log);
    assertThrows(Exception.class, c::run);
    assertTrue(Files.readString(log).contains("Exception"));
  }

  @Test
  void blobLink() throws Exception {
    assertEquals("mscs://acc.blob.core.windows.net/box/a.txt?SharedKey=k+1&contentType=text%2Fplain",
        new BlobLinkBuilder().buildLink(null, new String[] { "k 1", "acc", "box", "a.txt", "text/plain" }));
    assertEquals("mscs://acc.blob.core.windows.net/my%20box/dir/a%20b%3F%23%26.txt?SharedKey=k",
        new BlobLinkBuilder().buildLink(null, new String[] { "k", "acc", "my box", "dir/a b?#&.txt" }));
    assertThrows(ProviderException.class, () -> new BlobLinkBuilder().buildLink(null, new String[] { "k", "acc", "box" }));
  }
}
