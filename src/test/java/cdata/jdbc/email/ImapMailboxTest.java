/*
 * Runs an email JDBC driver end to end against an in-process GreenMail server that speaks SMTP and
 * IMAP on dynamic ports. One server, one user and the Inbox and Archive folders last for the whole
 * class. Before each test, seed purges all mail and loads six messages: five go to Inbox and the
 * sixth to Archive. Each helper call opens its own driver connection to run SQL or EXEC
 * statements. Results are checked from the returned rows or by reading the GreenMail folders
 * directly through subjects and flags, and reseeding keeps moves, deletes and flag changes from
 * leaking between tests.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImapMailboxTest {
  static GreenMail mail;
  static GreenMailUser user;
  /**
   * Store-level handles that let assertions inspect folder contents without going through the
   * driver.
   */
  static MailFolder archive, inbox;
  /**
   * Static, so every test shares one directory, which JUnit creates before the class and deletes
   * afterwards.
   */
  @TempDir
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    // dynamicPort picks free ports so a real mail server on the standard ports cannot clash;
    // connect reads the chosen ports back from mail.
    mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
    mail.start();
    user = mail.setUser("u@localhost", "u", "secret");
    // Created once; seed appends to this same folder object in every test.
    archive = mail.getManagers().getImapHostManager().createMailbox(user, "Archive");
    inbox = mail.getManagers().getImapHostManager().getInbox(user);
  }

  @AfterAll
  static void stop() {
    mail.stop();
  }

  @BeforeEach
  void seed() throws Exception {
    // Clears messages left by the previous test so Ids and counts start from the same six messages
    // each time.
    mail.purgeEmailFromAllMailboxes();
    for (int i = 1; i <= 6; i++) {
      MimeMessage message = new MimeMessage((Session) null);
      message.setFrom("x@localhost");
      message.setHeader("To", "u@localhost");
      message.setSubject("Message " + i);
      // The string concatenation only works for single-digit i; here it yields noon UTC on
      // 2020-01-01 through 2020-01-06, so a higher number always means a later date.
      message.setSentDate(Date.from(Instant.parse("2020-01-0" + i + "T12:00:00Z")));
      message.setText("Body " + i);
      // Message 5 becomes multipart: a text part, then an attachment a.txt holding "alpha". This
      // gives the two part ids and the filename checked in selectsMessages and procedures.
      if (i == 5) {
        MimeBodyPart text = new MimeBodyPart(), file = new MimeBodyPart();
        text.setText("Body 5");
        file.setText("alpha");
        file.setFileName("a.txt");
        message.setContent(new MimeMultipart(text, file));
      }
      // Brings MIME headers into line with the content just set, before the message is stored.
      message.saveChanges();
      // Messages 1-5 are delivered in order, so their Inbox sequence numbers equal i; message 6
      // goes straight into Archive without passing through SMTP.
      if (i < 6) {
        user.deliver(message);
      } else {
        archive.appendMessage(message, new Flags(), new Date());
      }
    }
  }

  /**
   * Properties are semicolon-separated, and extra comes last; systemTables expects a trailing
   * Password=wrong to take effect over the earlier one.
   */
  static Connection connect(String extra) throws SQLException {
    return DriverManager.getConnection("jdbc:email:Protocol=IMAP;Server=localhost;Port=" + mail.getImap().getPort() + ";User=u;Password=secret;SMTPServer=localhost;SMTPPort="
        + mail.getSmtp().getPort() + ";" + extra);
  }

  /**
   * Returns column 1 of every row as a string, in the order the driver yields them, and closes the
   * connection before returning.
   */
  static List<String> column(String extra, String sql) throws SQLException {
    List<String> values = new ArrayList<String>();
    try (Connection c = connect(extra); ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(1));
      }
    }
    return values;
  }

  static int update(String sql) throws SQLException {
    try (Connection c = connect("")) {
      return c.createStatement().executeUpdate(sql);
    }
  }

  /**
   * Fails the test if no SQLException is thrown; UPDATE and DELETE text also goes through
   * executeQuery here.
   */
  static String error(String extra, String sql) {
    return assertThrows(SQLException.class, () -> column(extra, sql)).getMessage();
  }

  static List<String> subjects(MailFolder folder) throws Exception {
    List<String> subjects = new ArrayList<String>();
    for (StoredMessage m : folder.getMessages()) {
      subjects.add(m.getMimeMessage().getSubject());
    }
    return subjects;
  }

  /**
   * number is a 1-based position in Inbox, so it shifts once earlier messages are moved or
   * deleted.
   */
  static Flags flags(int number) throws Exception {
    return inbox.getMessages().get(number - 1).getFlags();
  }

  @Test
  void listsMailboxes() throws Exception {
    assertEquals(List.of("Archive", "Inbox"), column("", "SELECT TableName FROM sys_tables ORDER BY TableName"));
    List<String> tables = new ArrayList<String>();
    try (Connection c = connect(""); ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
      while (rs.next()) {
        tables.add(rs.getString("TABLE_NAME"));
      }
    }
    assertTrue(tables.containsAll(List.of("Inbox", "Archive")));
    assertEquals(List.of("Message 6"), column("", "SELECT Subject FROM Archive"));
    // Five, because message 6 was put in Archive.
    assertEquals(List.of("5"), column("", "SELECT COUNT(*) FROM Inbox"));
  }

  @Test
  void selectsMessages() throws Exception {
    // Default order is newest first.
    assertEquals(List.of("5", "4", "3", "2", "1"), column("", "SELECT Id FROM Inbox"));
    try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Inbox WHERE Id = '5'")) {
      assertTrue(rs.next());
      assertEquals("Body 5", rs.getString("MessageBody"));
      assertTrue(rs.getString("Headers").contains("Subject: Message"));
      // Values are joined with "; "; the text part has no filename, so it appears as "".
      assertEquals("1; 2", rs.getString("PartIds"));
      assertEquals("\"\"; \"a.txt\"", rs.getString("PartFilenames"));
      assertFalse(rs.next());
    }
    assertEquals(List.of("3", "1"), column("", "SELECT Id FROM Inbox WHERE Id IN ('1', '3')"));
    assertEquals(List.of("Message 2"), column("", "SELECT Subject FROM Inbox WHERE Subject = 'Message 2'"));
    assertEquals(List.of("3"), column("", "SELECT Id FROM Inbox WHERE SearchCriteria = 'SUBJECT \"Message 3\"'"));
    // The date bound of 13:00 on the 3rd excludes message 3, which was sent at noon that day,
    // leaving 4 and 5.
    assertEquals(List.of("5", "4"), column("", "SELECT Id FROM Inbox WHERE From = 'x@localhost' AND Subject LIKE '%age%' AND Date > '2020-01-03T13:00:00'"));
    assertEquals(List.of("1", "2"), column("", "SELECT Id FROM Inbox ORDER BY Date LIMIT 2"));
    assertEquals(List.of("5", "4"), column("", "SELECT Id FROM Inbox LIMIT 2"));
    // A page size of 2 still returns all five rows, across pages of 2, 2 and 1.
    assertEquals(List.of("5", "4", "3", "2", "1"), column("ItemsPerPage=2", "SELECT Id FROM Inbox"));
    // Index 1 is Message 2; with UIDMode the Id is matched against this UID instead of the
    // sequence number.
    long uid = inbox.getMessages().get(1).getUid();
    assertEquals(List.of("Message 2"), column("UIDMode=true", "SELECT Subject FROM Inbox WHERE Id = '" + uid + "'"));
  }

  @Test
  void updatesAndDeletes() throws Exception {
    assertEquals(1, update("UPDATE Inbox SET Flags = 'Seen,Flagged' WHERE Id = '2'"));
    assertTrue(flags(2).contains(Flags.Flag.SEEN) && flags(2).contains(Flags.Flag.FLAGGED));
    // The moved message is appended after Message 6.
    assertEquals(1, update("UPDATE Inbox SET Mailbox = 'Archive' WHERE Id = '1'"));
    assertEquals(List.of("Message 6", "Message 1"), subjects(archive));
    assertTrue(error("", "UPDATE Inbox SET Mailbox = 'Nope' WHERE Id = '3'").contains("The mailbox [Nope] does not exist."));
    // After the move, Inbox holds Messages 2-5 as sequence numbers 1-4, so Id 2 is Message 3,
    // which is why Message 3 is the one that disappears.
    assertEquals(1, update("DELETE FROM Inbox WHERE Id = '2'"));
    assertEquals(List.of("Message 2", "Message 4", "Message 5"), subjects(inbox));
    assertEquals(1, update("INSERT INTO Inbox (Mailbox, To, MessageBody) VALUES ('Archive', 'u@localhost', 'Put body')"));
    // Index 2 is the new message, after Message 6 and Message 1.
    assertEquals("Put body", archive.getMessages().get(2).getMimeMessage().getContent().toString().strip());
    assertTrue(error("", "DELETE FROM Inbox").contains("You must specify the Id of the mail item to delete."));
    assertTrue(error("", "UPDATE Inbox SET Labels = 'x' WHERE Id = '1'").contains("This feature is limited to use with Google only."));
    assertTrue(error("", "UPDATE Inbox SET Labels = 'x', Flags = 'Seen' WHERE Id = '1'").contains("You cannot update multiple Labels, Flags, or Mailboxes"));
    assertTrue(error("", "UPDATE Inbox SET Nope = 'x' WHERE Id = '1'").contains("The column [Nope] does not exist."));
  }

  @Test
  void procedures() throws Exception {
    // '1:2,4' is an IMAP sequence set: messages 1, 2 and 4.
    column("", "EXEC SetFlags Id = '1:2,4', Flags = 'Seen,Draft', OperationType = 'ADD'");
    column("", "EXEC SetFlags Id = '2', Flags = 'Seen', OperationType = 'REMOVE'");
    // With no OperationType, message 4 ends with Answered but without the Seen added above, so the
    // default replaces the existing flags.
    column("", "EXEC SetFlags Id = '4', Flags = 'Answered'");
    assertTrue(flags(1).contains(Flags.Flag.SEEN) && flags(1).contains(Flags.Flag.DRAFT) && !flags(3).contains(Flags.Flag.SEEN));
    assertTrue(!flags(2).contains(Flags.Flag.SEEN) && flags(2).contains(Flags.Flag.DRAFT));
    assertTrue(flags(4).contains(Flags.Flag.ANSWERED) && !flags(4).contains(Flags.Flag.SEEN));
    try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("EXEC GetPartIMAP Id = '5', PartId = '2'")) {
      assertTrue(rs.next());
      // The part body "alpha" comes back Base64-encoded; Size 5 is its byte count.
      assertEquals("YWxwaGE=", rs.getString("Content"));
      assertEquals("text/plain", rs.getString("ContentType"));
      assertEquals("5", rs.getString("Size"));
      assertEquals("a.txt", rs.getString("FileName"));
    }
    Path file = dir.resolve("part.txt");
    // When LocalFile is given, the part is written to that path and the only value returned is the
    // path.
    assertEquals(List.of(file.toString()), column("", "EXEC GetPartIMAP Id = '5', PartFileName = 'a.txt', LocalFile = '" + file + "'"));
    assertEquals("alpha", Files.readString(file));
    // One result row per moved message.
    assertEquals(List.of("true", "true"), column("", "EXEC MoveEmails Id = '1:2', Destination = 'Archive'"));
    assertEquals(List.of("Message 6", "Message 1", "Message 2"), subjects(archive));
    assertTrue(error("", "EXEC GetPartIMAP Id = '1'").contains("PartId or PartFileName must"));
  }

  @Test
  void getPartReadsMessageFromSenderWithoutDomain() throws Exception {
    // No From and no Mailbox are given, and the connection's User is the bare "u"; the message
    // lands in Inbox as sequence 6 with the attachment as its second part.
    update("INSERT INTO Inbox (To, Subject, MessageBody, Attachments, AttachmentData) VALUES ('u@localhost', 'No domain', 'see', 'b.txt', 'YmV0YQ==')");
    assertEquals(List.of("\"\"; \"b.txt\""), column("", "SELECT PartFilenames FROM Inbox WHERE Id = '6'"));
    assertEquals(List.of("YmV0YQ=="), column("", "EXEC GetPartIMAP Id = '6', PartId = '2'"));
  }

  @Test
  void systemTables() throws Exception {
    column("", "SELECT * FROM sys_connect");
    column("", "SELECT * FROM sys_disconnect");
    // The wrong password must surface as an IMAP connection error when sys_connect is queried.
    assertTrue(error("Password=wrong", "SELECT * FROM sys_connect").contains("Error while connecting to the IMAP server"));
  }
}
