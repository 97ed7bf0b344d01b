/*
 * Builds a message from the job options, sends it over SMTP and records the sent message's details
 * as the job's single result item.
 */
package VelroDor;

import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;
import java.util.Properties;

public class SendJob extends OutgoingMailJob {
  public void run(CoreOptions options) throws Exception {
    Session session = Session.getInstance(new Properties());
    MimeMessage message = compose(options, session);
    // saveChanges updates the headers, including the Message-ID read back below.
    message.saveChanges();
    try (Transport transport = session.getTransport("smtp")) {
      // The port falls back to 25 when missing or unparsable; the transport is closed when the
      // block exits.
      transport.connect(options.get("SMTPServer"), Utils.toInt(options.get("SMTPPort"), 25), options.get("User"), options.get("Password"));
      transport.sendMessage(message, message.getAllRecipients());
    }
    Item item = options.currentItem();
    item.set("messageid", message.getMessageID());
    item.set("To", options.get("To"));
    item.set("From", options.get("From"));
    item.set("Subject", options.get("subject"));
    options.commitItem();
  }
}
