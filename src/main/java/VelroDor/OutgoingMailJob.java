package VelroDor;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public abstract class OutgoingMailJob extends MailJob {
  private static final Map<String, String> HEADERS = Map.of("importance", "Importance", "priority", "X-Priority",
      "sensitivity", "Sensitivity", "DeliveryNotification", "Return-Receipt-To", "ReadReceipt", "Disposition-Notification-To");
  private static final Map<String, String> VALUES = Map.of("importance:LOW", "low", "importance:NORMAL", "normal",
      "importance:HIGH", "high", "priority:URGENT", "1 (Highest)", "priority:NORMAL", "3 (Normal)", "priority:NONURGENT", "5 (Lowest)",
      "sensitivity:PERSONAL", "Personal", "sensitivity:PRIVATE", "Private", "sensitivity:COMPANYCONFIDENTIAL", "Company-Confidential");

  protected static MimeMessage compose(CoreOptions options, Session session) throws Exception {
    String charset = Utils.defaultIfEmpty(options.get("charset"), "UTF-8");
    MimeMessage message = new MimeMessage(session);
    message.setFrom(options.get("From"));
    message.setRecipients(Message.RecipientType.TO, options.get("To"));
    message.setRecipients(Message.RecipientType.CC, options.get("cc"));
    message.setRecipients(Message.RecipientType.BCC, options.get("bcc"));
    message.setSubject(options.get("subject"), charset);
    for (Map.Entry<String, String> header : HEADERS.entrySet()) {
      String value = options.get(header.getKey());
      if (!Utils.isNullOrEmpty(value) && !value.equalsIgnoreCase("UNSPECIFIED")) {
        message.setHeader(header.getValue(), VALUES.getOrDefault(header.getKey() + ":" + value.toUpperCase(), value));
      }
    }
    String html = options.get("html");
    String body = html != null ? html : Utils.coalesce(options.get("text"), "");
    String subtype = html != null ? "html" : "plain";
    List<String> names = options.getAll("attachment");
    List<String> cids = options.getAll("InlineImage");
    if (names.isEmpty() && cids.isEmpty()) {
      message.setText(body, charset, subtype);
      return message;
    }
    MimeMultipart multipart = new MimeMultipart(cids.isEmpty() ? "mixed" : "related");
    MimeBodyPart text = new MimeBodyPart();
    text.setText(body, charset, subtype);
    multipart.addBodyPart(text);
    List<String> data = options.getAll("attachmentData");
    for (int i = 0; i < names.size(); i++) {
      MimeBodyPart part = new MimeBodyPart();
      if (i < data.size() && !data.get(i).isEmpty()) {
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(Base64.getMimeDecoder().decode(data.get(i)), "application/octet-stream")));
        part.setFileName(Utils.fileName(names.get(i)));
      } else {
        part.attachFile(names.get(i));
      }
      multipart.addBodyPart(part);
    }
    List<String> images = options.getAll("InlineImageData");
    for (int i = 0; i < cids.size() && i < images.size(); i++) {
      byte[] image = Base64.getMimeDecoder().decode(images.get(i));
      String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
      MimeBodyPart part = new MimeBodyPart();
      part.setDataHandler(new DataHandler(new ByteArrayDataSource(image, Utils.coalesce(type, "application/octet-stream"))));
      part.setContentID("<" + cids.get(i) + ">");
      part.setDisposition(MimeBodyPart.INLINE);
      multipart.addBodyPart(part);
    }
    message.setContent(multipart);
    return message;
  }
}
