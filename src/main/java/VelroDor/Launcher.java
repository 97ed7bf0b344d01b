/*
 * Shows a Swing window for typing connection properties, builds a jdbc:email: URL from them as
 * they change, and tests it. Each edit fires a listener that rebuilds the read-only URL from every
 * non-empty field, in the order of NAMES. The test button opens a connection through DriverManager
 * with that URL, runs its connection test and reports the outcome in a dialog.
 */
package VelroDor;

import cdata.jdbc.email.EmailConnection;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Launcher {
  private static final String[] NAMES = {"Protocol", "Server", "Port", "User", "Password", "SSLMode",
      "SMTPServer", "SMTPPort", "EmailService", "Logfile", "Verbosity"};
  private final Locale locale;
  /**
   * Insertion order keeps URL properties in the same order as NAMES.
   */
  private final Map<String, JTextField> fields = new LinkedHashMap<>();
  private final JTextField urlField = new JTextField(50);

  public Launcher(String language) {
    locale = Locale.forLanguageTag(language);
  }

  public void launch() {
    // Swing components are built on the event dispatch thread, so construction is queued there.
    SwingUtilities.invokeLater(this::show);
  }

  private void show() {
    JFrame frame = new JFrame("Corvex JDBC Driver for Email 2023");
    frame.setLocale(locale);
    DocumentListener listener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { updateUrl(); }
      public void removeUpdate(DocumentEvent e) { updateUrl(); }
      public void changedUpdate(DocumentEvent e) { updateUrl(); }
    };
    JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
    for (String name : NAMES) {
      // Password gets a masked field, whose text is read through getPassword when the URL is
      // built.
      JTextField field = name.equals("Password") ? new JPasswordField() : new JTextField();
      field.getDocument().addDocumentListener(listener);
      fields.put(name, field);
      form.add(new JLabel(name));
      form.add(field);
    }
    urlField.setEditable(false);
    // Runs once after every field exists, so the URL shows just the prefix before any typing.
    updateUrl();
    JButton test = new JButton("Test Connection");
    test.addActionListener(e -> test(frame));
    JPanel bottom = new JPanel(new BorderLayout(4, 4));
    bottom.add(urlField, BorderLayout.CENTER);
    bottom.add(test, BorderLayout.EAST);
    frame.add(form, BorderLayout.CENTER);
    frame.add(bottom, BorderLayout.SOUTH);
    // Closing the window ends the whole process.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }

  private void updateUrl() {
    StringBuilder url = new StringBuilder("jdbc:email:");
    fields.forEach((name, field) -> {
      String value = field instanceof JPasswordField p ? new String(p.getPassword()) : field.getText();
      // Empty fields are omitted, e.g. Server=a and Port=993 give jdbc:email:Server=a;Port=993;.
      if (!value.isEmpty()) url.append(name).append('=').append(value).append(';');
    });
    urlField.setText(url.toString());
  }

  private void test(JFrame frame) {
    // The connection is closed after the test whether it passes or fails, and any exception,
    // including a failed cast, shows its message in an error dialog.
    try (Connection conn = DriverManager.getConnection(urlField.getText())) {
      ((EmailConnection) conn).testConnection();
      JOptionPane.showMessageDialog(frame, "The connection test succeeded.");
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, e.getMessage(), "Connection test failed", JOptionPane.ERROR_MESSAGE);
    }
  }
}
