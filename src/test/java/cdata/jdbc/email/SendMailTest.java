/*
 * Sends mail through the driver's SMTP path and checks what a GreenMail server receives. The
 * driver sends on INSERT INTO Inbox or on the SendMailMessage procedure. The @BeforeEach purge
 * empties every mailbox before each test, which lets only assert that exactly one message arrived.
 * Some tests also read the sent message back over POP, and two build a CoreConnection directly
 * through EmailJDBCClassFactory instead of DriverManager. Covered are headers, recipient lists,
 * HTML and plain bodies, attachments from files or Base64 data, inline images, required fields and
 * parameter binding.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Address;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import VelroDor.CoreConnection;
import VelroDor.MailConnectionProperties;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SendMailTest {
  /**
   * Created when the class loads but started only in start; connect reads its dynamic ports.
   */
  static GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));

  @BeforeAll
  static void start() {
    mail.start();
    // The login name is the full address, and the driver also uses the User value as the sender.
    mail.setUser("me@localhost", "me@localhost", "pw");
  }

  @AfterAll
  static void stop() {
    mail.stop();
  }

  @BeforeEach
  void purge() throws Exception {
    mail.purgeEmailFromAllMailboxes();
  }

  static Connection connect() throws SQLException {
    // POP settings are for reading and the SMTP settings are for sending.
    return DriverManager.getConnection("jdbc:email:Protocol=POP;Server=localhost;Port=" + mail.getPop3().getPort()
        + ";User=me@localhost;Password=pw;SMTPServer=localhost;SMTPPort=" + mail.getSmtp().getPort());
  }

  /**
   * Returns the driver's update count, which is 1 for each message sent.
   */
  static int update(String sql) throws SQLException {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      return s.executeUpdate(sql);
    }
  }

  static String refused(String sql) {
    return assertThrows(SQLException.class, () -> update(sql)).getMessage();
  }

  /**
   * Relies on the per-test purge; a leftover or duplicate message fails the count check.
   */
  static MimeMessage only() {
    MimeMessage[] received = mail.getReceivedMessages();
    assertEquals(1, received.length);
    return received[0];
  }

  static MimeMultipart parts(MimeMessage m) throws Exception {
    return (MimeMultipart) m.getContent();
  }

  @Test
  void insertSendsMessage() throws Exception {
    assertEquals(1, update("INSERT INTO Inbox (To, Subject, MessageBody) VALUES ('bob@localhost', 'Hello', '<b>Hi Bob</b>')"));
    MimeMessage m = only();
    assertEquals("Hello", m.getSubject());
    assertEquals("me@localhost", m.getFrom()[0].toString());
    assertEquals("bob@localhost", m.getRecipients(Message.RecipientType.TO)[0].toString());
    // No IsHTML value is given, and the body is sent as text/html.
    assertTrue(m.isMimeType("text/html"), m.getContentType());
    assertEquals("<b>Hi Bob</b>", m.getContent());
  }

  @Test
  void ccBccAndSemicolonListsReachEveryone() throws Exception {
    update("INSERT INTO Inbox (To, CC, BCC, Subject, MessageBody, IsHTML) VALUES ('a@localhost;b@localhost', 'c@localhost', 'd@localhost', 'All', 'plain', 'false')");
    MimeMessage[] received = mail.getReceivedMessages();
    // GreenMail records one received copy per recipient, so four addresses give four messages.
    assertEquals(4, received.length);
    TreeSet<String> to = new TreeSet<String>();
    // The copy's headers list the To and CC addresses but not the BCC one; the inbox check below
    // shows that the BCC recipient still got a copy.
    for (Address a : received[0].getAllRecipients()) {
      to.add(a.toString());
    }
    assertEquals(new TreeSet<String>(Arrays.asList("a@localhost", "b@localhost", "c@localhost")), to);
    for (String user : new String[] { "a", "b", "c", "d" }) {
      assertEquals(1, mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail(user + "@localhost")).getMessageCount());
    }
    // IsHTML set to false makes the body text/plain.
    assertTrue(received[0].isMimeType("text/plain"), received[0].getContentType());
    assertEquals("plain", received[0].getContent());
  }

  @Test
  void attachmentsFromFilesAndData() throws Exception {
    Path file = Files.writeString(Files.createTempDirectory("send").resolve("notes.txt"), "file text");
    // When Attachments holds a file path, the file is read and attached under its own file name
    // after the body part.
    update("INSERT INTO Inbox (To, Subject, MessageBody, Attachments) VALUES ('bob@localhost', 'Files', 'see', '" + file + "')");
    MimeMultipart files = parts(only());
    assertEquals(2, files.getCount());
    assertEquals("notes.txt", files.getBodyPart(1).getFileName());
    assertEquals("file text", new String(files.getBodyPart(1).getInputStream().readAllBytes()));
    mail.purgeEmailFromAllMailboxes();
    // With AttachmentData, Attachments gives the names, and each Base64 item in the same position
    // becomes that attachment's bytes: "YWJj" decodes to "abc" and "AQID" to bytes 1, 2, 3.
    update("INSERT INTO Inbox (To, Subject, MessageBody, Attachments, AttachmentData) VALUES ('bob@localhost', 'Data', 'see', 'a.txt;b.bin', 'YWJj;AQID')");
    MimeMultipart data = parts(only());
    assertEquals(3, data.getCount());
    BodyPart b = data.getBodyPart(2);
    assertEquals(BodyPart.ATTACHMENT, b.getDisposition());
    assertEquals("b.bin", b.getFileName());
    assertArrayEquals(new byte[] { 1, 2, 3 }, b.getInputStream().readAllBytes());
    assertEquals("abc", new String(data.getBodyPart(1).getInputStream().readAllBytes()));
    // Two names with one data item is refused before anything is sent.
    assertTrue(refused("INSERT INTO Inbox (To, Subject, MessageBody, Attachments, AttachmentData) VALUES ('bob@localhost', 'Data', 'see', 'a.txt;b.txt', 'YWJj')")
        .contains("Attachments and AttachmentData must contain the same number of items"));
  }

  @Test
  void missingFieldsAreRefused() {
    String needs = "you must specify the ToEmail and Subject";
    // A missing To or a missing Subject gives the same error; a missing body is checked
    // separately.
    assertTrue(refused("INSERT INTO Inbox (Subject, MessageBody) VALUES ('S', 'B')").contains(needs));
    assertTrue(refused("INSERT INTO Inbox (To, MessageBody) VALUES ('bob@localhost', 'B')").contains(needs));
    assertTrue(refused("INSERT INTO Inbox (To, Subject) VALUES ('bob@localhost', 'S')").contains("You must specify a MessageBody."));
    // None of the refused inserts sent a message.
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  void procedureReturnsMessageIdAndSetsHeaders() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("EXEC SendMailMessage To='bob@localhost', Subject='Proc', MessageBody='caf\u00e9', Importance='HIGH', "
            + "Priority='URGENT', Sensitivity='PRIVATE', Charset='ISO-8859-1', DeliveryNotification='dn@localhost', ReadReceipt='rr@localhost'")) {
      assertTrue(rs.next());
      MimeMessage m = only();
      // The procedure's single row carries the Message-ID header of the sent message.
      assertEquals(m.getMessageID(), rs.getString("MessageId"));
      assertFalse(rs.next());
      assertEquals("high", m.getHeader("Importance", null));
      assertEquals("1 (Highest)", m.getHeader("X-Priority", null));
      assertEquals("Private", m.getHeader("Sensitivity", null));
      assertEquals("dn@localhost", m.getHeader("Return-Receipt-To", null));
      assertEquals("rr@localhost", m.getHeader("Disposition-Notification-To", null));
      // The charset is declared in the content type, and the non-ASCII character comes back
      // unchanged.
      assertTrue(m.getContentType().toLowerCase().contains("iso-8859-1"), m.getContentType());
      assertEquals("caf\u00e9", m.getContent());
    }
  }

  @Test
  void inlineImagesTravelWithTheirContentIds() throws Exception {
    try (Connection c = connect(); Statement s = c.createStatement()) {
      // The message goes to the connection's own mailbox so that it can be read back over POP;
      // after the purge it is Id 1.
      s.executeQuery("EXEC SendMailMessage To='me@localhost', Subject='inline', MessageBody='<img src=\"cid:img1\"><img src=\"cid:img2\">', "
          + "InlineImage='img1;img2', InlineImageData='iVBORw0KGgo=;AQID'").close();
      MimeMultipart parts = parts(only());
      assertEquals(3, parts.getCount());
      // Each inline image becomes its own part after the body, and its Content-ID is the name from
      // InlineImage wrapped in angle brackets, matching the cid reference in the HTML.
      assertEquals("<img2>", ((MimeBodyPart) parts.getBodyPart(2)).getContentID());
      ResultSet rs = s.executeQuery("SELECT PartIds, PartContentTypes FROM Inbox WHERE Id = '1'");
      assertTrue(rs.next());
      assertEquals("1; 2; 3", rs.getString("PartIds"));
      // The two images are reported with different content types.
      assertTrue(rs.getString("PartContentTypes").startsWith("text/html; image/png; application/octet-stream"), rs.getString("PartContentTypes"));
      rs = s.executeQuery("EXEC GetPartPOP Id = '1', PartId = '3'");
      assertTrue(rs.next());
      // Reading part 3 back gives the same Base64 text that was supplied for the second image.
      assertEquals("AQID", rs.getString("Content"));
    }
  }

  @Test
  void callableProcedureBindsParameters() throws Exception {
    // Builds the connection from a property map and the class factory, without the DriverManager
    // URL.
    CoreConnection core = new CoreConnection(new MailConnectionProperties(Map.of("Protocol", "POP", "Server", "localhost", "Port", "" + mail.getPop3().getPort(),
        "User", "me@localhost", "Password", "pw", "SMTPServer", "localhost", "SMTPPort", "" + mail.getSmtp().getPort())), new EmailJDBCClassFactory(), null);
    // The three ? markers are bound by position to To, Subject and MessageBody.
    CallableStatement call = new EmailJDBCClassFactory().createCallableStatement("EXEC SendMailMessage To = ?, Subject = ?, MessageBody = ?", core,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 0);
    call.setString(1, "bob@localhost");
    call.setString(2, "Bound");
    call.setString(3, "body");
    ResultSet rs = call.executeQuery();
    assertTrue(rs.next());
    assertEquals(only().getMessageID(), rs.getString("MessageId"));
    assertEquals("Bound", only().getSubject());
    core.close();
  }
}
