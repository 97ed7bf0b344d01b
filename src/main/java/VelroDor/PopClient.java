/*
 * Reads and deletes mail in a POP3 INBOX through Jakarta Mail and turns the protocol trace into
 * leveled log lines for a PopListener. Setters and config only record values; connect builds a
 * Session from them and opens the store and the INBOX folder read-write. Callers then pick a
 * 1-based message with setMessageNumber and load it with retrieve or retrieveHeaders. The header,
 * text, size and UID getters all reflect the last load. delete only flags a message; disconnect
 * closes the folder with expunge and clears the connection state.
 */
package VelroDor;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import org.eclipse.angus.mail.pop3.POP3Folder;

public class PopClient {
  /**
   * Verbs that mark a trace line as a client command; the match is on the first word, upper-cased.
   */
  private static final Set<String> COMMANDS = Set.of("USER", "PASS", "APOP", "AUTH", "STLS", "CAPA", "STAT", "LIST", "UIDL", "RETR", "TOP", "DELE", "NOOP", "RSET", "QUIT");
  private PopListener listener;
  private final Properties settings = new Properties();
  private String server;
  private int port;
  private String user;
  private String password;
  private int sslStartMode;
  private int timeout;
  private boolean firewall;
  private String firewallHost;
  private int firewallType;
  private int firewallPort;
  private String firewallUser;
  private String firewallPassword;
  private Store store;
  private POP3Folder folder;
  private int number;
  private MimeMessage message;
  private InternetHeaders parsed;
  private String headers = "";
  private String text = "";
  private long size;
  /**
   * Sizes of all messages, fetched on the first load and kept until disconnect.
   */
  private int[] sizes;
  /**
   * True while the trace is inside a multi-line server response, so data lines are not taken for
   * commands.
   */
  private boolean inData;
  private boolean multiLine;

  public PopClient(PopListener listener) {
    this.listener = listener;
  }

  public boolean isConnected() {
    return store != null && store.isConnected();
  }

  public boolean isIdle() {
    return true;
  }

  public void setListener(PopListener listener) {
    this.listener = listener;
  }

  /**
   * Closing with true expunges messages flagged by delete. The finally block drops folder, store
   * and cached sizes even when a close fails, so a later connect starts fresh.
   */
  public void disconnect() {
    try {
      if (folder != null && folder.isOpen()) {
        folder.close(true);
      }
      if (store != null) {
        store.close();
      }
    } catch (MessagingException e) {
      throw new IllegalStateException(e.getMessage(), e);
    } finally {
      folder = null;
      store = null;
      sizes = null;
    }
  }

  public String getMailServer() {
    return server;
  }

  public String getUser() {
    return user;
  }

  public void setSslStartMode(int mode) {
    sslStartMode = mode;
  }

  public void setMailServer(String server) {
    this.server = server;
  }

  public void setMailPort(int port) {
    this.port = port;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setTimeout(int seconds) {
    timeout = seconds;
  }

  public void enableFirewall() {
    firewall = true;
  }

  public void setFirewallHost(String host) {
    firewallHost = host;
  }

  public void setFirewallType(int type) {
    firewallType = type;
  }

  public void setFirewallPort(int port) {
    firewallPort = port;
  }

  public void setFirewallUser(String user) {
    firewallUser = user;
  }

  public void setFirewallPassword(String password) {
    firewallPassword = password;
  }

  public void config(String setting) {
    // Splits on the first '=' only and trims both sides, so 'a = b=c' stores key 'a' with value
    // 'b=c'; text without '=' is ignored.
    String[] pair = setting.split("=", 2);
    if (pair.length == 2) {
      settings.setProperty(pair[0].trim(), pair[1].trim());
    }
  }

  public void setSslProvider(int provider) {
  }

  public void connect() throws Exception {
    // Mode 1 selects implicit TLS through the pop3s protocol, mode 2 keeps pop3 and requires
    // STARTTLS below, and other values add no TLS settings of their own.
    String protocol = sslStartMode == 1 ? "pop3s" : "pop3";
    String prefix = "mail." + protocol + ".";
    Properties properties = new Properties();
    // Config entries go in first, so the timeout, STARTTLS and proxy keys set below replace any
    // entries with the same name.
    properties.putAll(settings);
    if (timeout > 0) {
      // The timeout is held in seconds and passed in milliseconds: 30 becomes "30000" for both the
      // connect timeout and the read timeout.
      properties.setProperty(prefix + "connectiontimeout", String.valueOf(timeout * 1000));
      properties.setProperty(prefix + "timeout", String.valueOf(timeout * 1000));
    }
    if (sslStartMode == 2) {
      properties.setProperty(prefix + "starttls.enable", "true");
      properties.setProperty(prefix + "starttls.required", "true");
    }
    if (firewall && firewallType > 0) {
      // Type 1 uses the proxy keys and may add credentials; any other positive type uses the SOCKS
      // keys with host and port only.
      String kind = prefix + (firewallType == 1 ? "proxy." : "socks.");
      properties.setProperty(kind + "host", firewallHost);
      if (firewallPort > 0) {
        properties.setProperty(kind + "port", String.valueOf(firewallPort));
      }
      if (firewallType == 1 && firewallUser != null) {
        properties.setProperty(kind + "user", firewallUser);
        properties.setProperty(kind + "password", Utils.coalesce(firewallPassword, ""));
      }
    }
    Session session = Session.getInstance(properties);
    // Debug output is collected byte by byte, decoded as UTF-8 and passed to trace one line at a
    // time, with any trailing carriage return stripped. Bytes after the last newline wait in the
    // buffer.
    session.setDebugOut(new PrintStream(new OutputStream() {
      private final ByteArrayOutputStream line = new ByteArrayOutputStream();

      public void write(int b) {
        if (b != '\n') {
          line.write(b);
          return;
        }
        trace(line.toString(StandardCharsets.UTF_8).replaceAll("\r$", ""));
        line.reset();
      }
    }, true, StandardCharsets.UTF_8));
    session.setDebug(true);
    store = session.getStore(protocol);
    store.connect(server, port, user, password);
    folder = (POP3Folder) store.getFolder("INBOX");
    // Read-write mode lets delete set the DELETED flag.
    folder.open(Folder.READ_WRITE);
  }

  /**
   * Classifies each trace line: lines starting with DEBUG go to level 2, a command verb outside a
   * data block to level 0, and everything else to level 1.
   */
  private void trace(String line) {
    String verb = line.split(" ", 2)[0].toUpperCase();
    if (line.startsWith("DEBUG")) {
      listener.log(2, line);
    } else if (!inData && COMMANDS.contains(verb)) {
      // RETR, TOP and CAPA always answer with several lines; LIST and UIDL do so only without an
      // argument, so 'LIST' sets the flag and 'LIST 3' does not.
      multiLine = verb.matches("RETR|TOP|CAPA") || verb.matches("LIST|UIDL") && !line.contains(" ");
      listener.log(0, line);
    } else {
      // Inside a data block only a lone '.' ends it; outside, a +OK reply right after a multi-line
      // command opens one. After 'RETR 1' and '+OK', every message line is logged at level 1 until
      // '.'.
      inData = inData ? !line.equals(".") : multiLine && line.startsWith("+OK");
      multiLine = false;
      listener.log(1, line);
    }
  }

  public int getMessageCount() throws CoreException {
    try {
      return folder.getMessageCount();
    } catch (MessagingException e) {
      throw new CoreException("POP", e.getMessage(), e);
    }
  }

  public void setMessageNumber(int number) {
    this.number = number;
  }

  public void retrieveHeaders() throws CoreException {
    load(false);
  }

  public void retrieve() throws CoreException {
    load(true);
  }

  private void load(boolean full) throws CoreException {
    try {
      message = (MimeMessage) folder.getMessage(number);
      // Header lines are joined with CRLF and closed by a blank line, forming a complete header
      // block that InternetHeaders can parse below.
      headers = String.join("\r\n", Collections.list(message.getAllHeaderLines())) + "\r\n\r\n";
      // Full loads read the raw body, still in its transfer encoding, as UTF-8; header-only loads
      // leave the text empty.
      text = full ? new String(message.getRawInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
      parsed = new InternetHeaders(new ByteArrayInputStream(headers.getBytes(StandardCharsets.UTF_8)), true);
      // Sizes are fetched once and indexed from zero, so message 1 reads sizes[0].
      sizes = sizes == null ? folder.getSizes() : sizes;
      size = sizes[number - 1];
    } catch (Exception e) {
      throw new CoreException("POP", Utils.errorMessage(e), e);
    }
  }

  private String header(String name) {
    // Repeated headers are joined with commas. A missing header, or no loaded message, gives an
    // empty string. Encoded words are decoded after unfolding, and the raw value is returned when
    // the charset is unknown.
    String value = parsed == null ? null : parsed.getHeader(name, ",");
    if (value == null) {
      return "";
    }
    try {
      return MimeUtility.decodeText(MimeUtility.unfold(value));
    } catch (UnsupportedEncodingException e) {
      return value;
    }
  }

  public String getMessageDate() {
    return header("Date");
  }

  public String getMessageHeaders() {
    return headers;
  }

  public String getMessageText() {
    return text;
  }

  public void listMessageUids() throws OperationException {
    try {
      // UIDs and sizes for all messages are fetched in one pass before each message is reported
      // with its number.
      Message[] messages = folder.getMessages();
      FetchProfile profile = new FetchProfile();
      profile.add(UIDFolder.FetchProfileItem.UID);
      profile.add(FetchProfile.Item.SIZE);
      folder.fetch(messages, profile);
      for (Message m : messages) {
        listener.onUidMatch(m.getMessageNumber(), folder.getUID(m), m.getSize());
      }
    } catch (MessagingException e) {
      throw new OperationException(e);
    }
  }

  public String getMessageUid() {
    try {
      // Uses the message from the last load, not the current message number.
      return folder.getUID(message);
    } catch (MessagingException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public long getMessageSize() {
    return size;
  }

  public String getMessageSubject() {
    return header("Subject");
  }

  public String getMessageFrom() {
    return header("From");
  }

  public String getMessageTo() {
    return header("To");
  }

  public String getMessageCc() {
    return header("Cc");
  }

  public void delete() throws CoreException {
    try {
      // Only flags the message; it is removed when disconnect closes the folder with expunge.
      folder.getMessage(number).setFlag(Flags.Flag.DELETED, true);
    } catch (MessagingException e) {
      throw new CoreException("POP", e.getMessage(), e);
    }
  }
}
