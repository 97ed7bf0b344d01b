/*
 * Runs the email JDBC driver in POP mode against an in-process GreenMail SMTP and POP3 server and
 * checks listing, single-message reads, paging, attachment download, part retrieval, deletion,
 * system tables and logging. The @BeforeAll setup builds a shared mailbox of five dated messages
 * that every test reads, so a test that adds messages must delete them again. Messages go in
 * through SMTP with send or deliver, and results come back as column values through column or as
 * error text through error. All tests connect through connect, which fills in the server port and
 * the mailbox credentials.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PopMailboxTest {
  /**
   * Shared by all tests and by the static helpers; it is created and started once in start.
   */
  static GreenMail mail;
  @TempDir
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    // Dynamic ports avoid clashes with fixed ports; later code reads them back through getPop3 and
    // getSmtp.
    mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
    mail.start();
    GreenMailUser user = mail.setUser("u@localhost", "u", "secret");
    // This throwaway message is sent and then deleted, so it uses up the first UID. Messages 1 to
    // 5 therefore get UIDs 2 to 6, which lets the UIDMode checks tell UIDs apart from sequence
    // numbers.
    send(9, null);
    mail.getManagers().getImapHostManager().getInbox(user).deleteAllMessages();
    for (int i = 1; i <= 5; i++) {
      // Message 5 gets two attachments. Message 2 gets one whose name climbs out of its folder,
      // for the path check in downloadsAttachments. The other messages are plain text.
      send(i, i == 5 ? new String[] { "a.txt", "b.bin" } : i == 2 ? new String[] { "../evil.txt" } : null);
    }
  }

  @AfterAll
  static void stop() {
    mail.stop();
  }

  /**
   * Builds a message whose subject, body and sent date depend on n. Without files it is a single
   * text part; with files it is multipart with the text first and one attachment per name.
   */
  static void send(int n, String[] files) throws Exception {
    MimeMessage message = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
    message.setFrom(new InternetAddress("x@localhost"));
    message.setRecipients(Message.RecipientType.TO, "u@localhost");
    message.setSubject("Message " + n);
    // The date string takes only one digit of n, so n must be from 1 to 9 or Instant.parse fails.
    message.setSentDate(Date.from(Instant.parse("2020-01-0" + n + "T12:00:00Z")));
    if (files == null) {
      message.setText("Body " + n);
    } else {
      MimeMultipart multipart = new MimeMultipart();
      MimeBodyPart text = new MimeBodyPart();
      text.setText("Body " + n);
      multipart.addBodyPart(text);
      for (String file : files) {
        MimeBodyPart part = new MimeBodyPart();
        // A name ending in .bin gets four raw bytes and any other name gets the five ASCII bytes
        // of "alpha"; the part sizes and file contents checked later depend on this.
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(file.endsWith(".bin") ? new byte[] { 1, 2, 3, 4 } : "alpha".getBytes(), "application/octet-stream")));
        part.setFileName(file);
        multipart.addBodyPart(part);
      }
      message.setContent(multipart);
    }
    deliver(message);
  }

  static void deliver(MimeMessage message) throws Exception {
    // Counts the messages received before sending, then waits up to 5000 ms for one more, so the
    // message is in the mailbox before a query runs.
    int count = mail.getReceivedMessages().length;
    GreenMailUtil.sendMimeMessage(message);
    mail.waitForIncomingEmail(5000, count + 1);
  }

  static Connection connect(String extra) throws SQLException {
    // The default password is added only when extra does not already set one, so a test can supply
    // a wrong password.
    return DriverManager.getConnection("jdbc:email:Protocol=POP;Server=localhost;Port=" + mail.getPop3().getPort() + ";User=u;" + (extra.contains("Password") ? "" : "Password=secret;") + extra);
  }

  /**
   * Opens a fresh connection, runs sql and collects the named column as strings in row order; an
   * empty result gives an empty list.
   */
  static List<String> column(String extra, String sql, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    try (Connection c = connect(extra); ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(name));
      }
    }
    return values;
  }

  /**
   * Asserts that connecting or executing throws SQLException and returns its message for substring
   * checks.
   */
  static String error(String extra, String sql) {
    return assertThrows(SQLException.class, () -> {
      try (Connection c = connect(extra)) {
        c.createStatement().execute(sql);
      }
    }).getMessage();
  }

  @Test
  void listsAllMessagesNewestFirst() throws Exception {
    try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT Id, Subject, From, To, Date, Size, MessageBody FROM Inbox")) {
      // Rows come back newest first, so Id counts down from 5 to 1 alongside the matching subject
      // and sent date.
      for (int i = 5; i >= 1; i--) {
        assertTrue(rs.next());
        assertEquals(String.valueOf(i), rs.getString("Id"));
        assertEquals("Message " + i, rs.getString("Subject"));
        assertEquals("x@localhost", rs.getString("From"));
        assertEquals("u@localhost", rs.getString("To"));
        assertEquals(Timestamp.from(Instant.parse("2020-01-0" + i + "T12:00:00Z")), rs.getTimestamp("Date"));
        assertTrue(rs.getInt("Size") > 0);
        // A listing that does not name a single Id returns placeholder text in MessageBody instead
        // of the body.
        assertTrue(rs.getString("MessageBody").startsWith("Available when specifying only a single message Id"));
      }
      assertFalse(rs.next());
    }
  }

  @Test
  void selectsOneMessageWithParts() throws Exception {
    try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Inbox WHERE Id = '5'")) {
      assertTrue(rs.next());
      assertEquals("Body 5", rs.getString("MessageBody"));
      assertTrue(rs.getString("Headers").contains("Subject: Message 5"));
      // The part lists are joined with "; ". The first part is the text part, whose file name
      // shows as an empty quoted string.
      assertEquals("1; 2; 3", rs.getString("PartIds"));
      assertEquals("\"\"; \"a.txt\"; \"b.bin\"", rs.getString("PartFilenames"));
      assertEquals("text/plain; application/octet-stream; application/octet-stream", rs.getString("PartContentTypes"));
      // The sizes are byte counts: 6 for "Body 5", 5 for "alpha" and 4 for the .bin bytes.
      assertEquals("6; 5; 4", rs.getString("PartSizes"));
      assertFalse(rs.next());
    }
  }

  @Test
  void takesBodyFromNestedPart() throws Exception {
    MimeMessage message = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
    message.setFrom(new InternetAddress("x@localhost"));
    message.setRecipients(Message.RecipientType.TO, "u@localhost");
    MimeBodyPart text = new MimeBodyPart(), html = new MimeBodyPart(), alternative = new MimeBodyPart(), file = new MimeBodyPart();
    text.setText("Plain");
    html.setContent("<b>Html</b>", "text/html");
    // The text and HTML alternatives sit inside a nested multipart, and the attachment sits beside
    // them, so the body must be found one level down.
    alternative.setContent(new MimeMultipart("alternative", text, html));
    file.setText("alpha");
    file.setFileName("a.txt");
    message.setContent(new MimeMultipart(alternative, file));
    deliver(message);
    // The new message is Id 6 because the shared mailbox holds five. Its body is taken from the
    // nested plain-text part, not from the HTML part.
    assertEquals(List.of("Plain"), column("", "SELECT MessageBody FROM Inbox WHERE Id = '6'", "MessageBody"));
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // The message is removed again so that other tests still see exactly five messages.
      assertEquals(1, st.executeUpdate("DELETE FROM Inbox WHERE Id = '6'"));
    }
  }

  @Test
  void pagesThroughAllMessages() throws Exception {
    // With two items per page the driver fetches pages of 2, 2 and 1 and still returns every Id in
    // newest-first order.
    assertEquals(List.of("5", "4", "3", "2", "1"), column("ItemsPerPage=2", "SELECT Id FROM Inbox", "Id"));
  }

  @Test
  void listingOptions() throws Exception {
    // IncludeMessage puts the bodies into a full listing. strip drops surrounding whitespace
    // before comparing.
    assertEquals(List.of("Body 5", "Body 4", "Body 3", "Body 2", "Body 1"), column("IncludeMessage=true", "SELECT MessageBody FROM Inbox", "MessageBody").stream().map(String::strip).toList());
    // In UID mode the Ids are UIDs, which are one higher than the sequence numbers because of the
    // message deleted in start.
    assertEquals(List.of("6", "5", "4", "3", "2"), column("UIDMode=true", "SELECT Id FROM Inbox", "Id"));
    // UID 6 selects the newest message, Message 5.
    assertEquals(List.of("Message 5"), column("UIDMode=true", "SELECT Subject FROM Inbox WHERE Id = '6'", "Subject"));
    // Message 3 was sent at noon on the filter's day, so it is included along with the two later
    // messages.
    assertEquals(List.of("5", "4", "3"), column("", "SELECT Id FROM Inbox WHERE DateAfter = '2020-01-03'", "Id"));
    // A date filter together with paging options is refused.
    assertTrue(error("ItemsPerPage=2", "SELECT Id FROM Inbox WHERE DateAfter = '2020-01-03'").contains("itemsperpage and startpageindex attributes must be empty"));
  }

  @Test
  void downloadsAttachments() throws Exception {
    // Each query names both target folders and leaves the Id to be appended.
    String where = "SELECT Attachments FROM Inbox WHERE DownloadAttachments = 'true' AND AttachmentFolder = '" + dir.resolve("att") + "' AND EMLFolder = '" + dir.resolve("eml") + "' AND Id = ";
    assertEquals(List.of("a.txt; b.bin"), column("", where + "'5'", "Attachments"));
    // Attachments are saved under a subfolder named after the message Id, and the raw message is
    // saved as <Id>.eml under the EML folder.
    assertEquals("alpha", Files.readString(dir.resolve("att/5/a.txt")));
    assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(dir.resolve("att/5/b.bin")));
    MimeMessage eml = new MimeMessage(null, Files.newInputStream(dir.resolve("eml/5/5.eml")));
    assertEquals("Message 5", eml.getSubject());
    assertEquals(3, ((MimeMultipart) eml.getContent()).getCount());
    // Without Overwrite a second download keeps the existing files and saves the new copies with a
    // "(1)" suffix.
    assertEquals(List.of("a(1).txt; b(1).bin"), column("", where + "'5'", "Attachments"));
    Files.writeString(dir.resolve("att/5/a.txt"), "changed");
    // With Overwrite=true the original names are reused and the changed a.txt is replaced by the
    // attachment again, with no "(2)" copy created.
    assertEquals(List.of("a.txt; b.bin"), column("Overwrite=true", where + "'5'", "Attachments"));
    assertEquals("alpha", Files.readString(dir.resolve("att/5/a.txt")));
    assertFalse(Files.exists(dir.resolve("att/5/a(2).txt")));
    // Message 2's attachment name points above the attachment folder, so the download fails and
    // nothing is written there.
    assertTrue(error("", where + "'2'").contains("resolves outside the attachment folder"));
    assertFalse(Files.exists(dir.resolve("att/evil.txt")));
  }

  @Test
  void deletesOneMessage() throws Exception {
    // Two identical messages become Ids 6 and 7 on top of the five shared ones.
    send(6, null);
    send(6, null);
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // Deletes by sequence number, removing the later copy.
      assertEquals(1, st.executeUpdate("DELETE FROM Inbox WHERE Id = '7'"));
    }
    try (Connection c = connect("UIDMode=true"); Statement st = c.createStatement()) {
      // In UID mode the first listed Id is the newest remaining message, the other copy, which is
      // then deleted by its UID.
      assertEquals(1, st.executeUpdate("DELETE FROM Inbox WHERE Id = '" + column("UIDMode=true", "SELECT Id FROM Inbox", "Id").get(0) + "'"));
    }
    assertEquals(List.of("Message 5", "Message 4", "Message 3", "Message 2", "Message 1"), column("", "SELECT Subject FROM Inbox", "Subject"));
    // A DELETE needs an Id, and UPDATE is not a supported action.
    assertTrue(error("", "DELETE FROM Inbox").contains("You must specify the Id of the mail item to delete."));
    assertTrue(error("", "UPDATE Inbox SET Subject = 'x' WHERE Id = '1'").contains("Action not supported. You must execute SELECT, INSERT, or DELETE."));
  }

  @Test
  void getsOnePart() throws Exception {
    try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("EXEC GetPartPOP Id = '5', PartId = '3'")) {
      assertTrue(rs.next());
      // Part 3 of message 5 is b.bin, and Content holds the Base64 form of its four bytes.
      assertEquals("AQIDBA==", rs.getString("Content"));
      assertEquals("application/octet-stream", rs.getString("ContentType"));
      assertEquals("4", rs.getString("Size"));
      assertEquals("b.bin", rs.getString("FileName"));
    }
    Path file = dir.resolve("part.txt");
    // With LocalFile the part is written to that path, and Content returns the path instead of the
    // data.
    assertEquals(List.of(file.toString()), column("", "EXEC GetPartPOP Id = '5', PartId = '2', LocalFile = '" + file + "'", "Content"));
    assertEquals("alpha", Files.readString(file));
    assertTrue(error("", "EXEC GetPartPOP Id = '5'").contains("PartId or PartFileName must be specified."));
  }

  @Test
  void systemTables() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // The connect and disconnect pseudo-tables can be queried like ordinary tables.
      st.executeQuery("SELECT * FROM sys_connect").close();
      st.executeQuery("SELECT * FROM sys_disconnect").close();
      assertEquals(List.of("Inbox"), column("", "SELECT TableName FROM sys_tables", "TableName"));
      try (ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
        assertTrue(rs.next());
        assertEquals("Inbox", rs.getString("TABLE_NAME"));
      }
    }
    // error sees "Password" in extra, so the wrong password replaces the default and the connect
    // attempt fails.
    assertTrue(error("Password=wrong", "SELECT * FROM sys_connect").contains("Error while connecting to the POP server Authentication failed"));
  }

  @Test
  void logsDialogueWithoutPassword() throws Exception {
    Path log = dir.resolve("pop.log");
    // Verbosity 3 writes each POP command and server line, including message content, to the log
    // file.
    column("Logfile=" + log + ";Verbosity=3", "SELECT Id FROM Inbox WHERE Id = '1'", "Id");
    String text = Files.readString(log);
    assertTrue(text.contains("POP Client: RETR 1"));
    assertTrue(text.contains("POP Server: +OK"));
    assertTrue(text.contains("POP Server: Subject: Message 1"));
    assertFalse(text.contains("secret"));
    Properties properties = new Properties();
    // The Other property passes extra Jakarta Mail settings, one line each. Auth debugging puts
    // the login exchange into the log, and disabling CAPA skips that command.
    properties.setProperty("Other", "mail.debug.auth=true\nmail.pop3.disablecapa=true");
    try (Connection c = DriverManager.getConnection("jdbc:email:Protocol=POP;Server=localhost;Port=" + mail.getPop3().getPort() + ";User=u;Password=secret;Logfile=" + log + ";Verbosity=3", properties)) {
      c.createStatement().executeQuery("SELECT * FROM sys_connect").close();
    }
    text = Files.readString(log);
    // The PASS command appears in the log with its argument masked, and the password itself never
    // does.
    assertTrue(text.contains("POP Client: PASS *****"));
    assertFalse(text.contains("secret"));
  }
}
