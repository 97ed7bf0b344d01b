package VelroDor;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimePartDataSource;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MimeDecoder {
  private String headers = "";
  private String body = "";
  private final List<String> types = new ArrayList<String>();
  private final List<String> attributes = new ArrayList<String>();
  private final List<String> filenames = new ArrayList<String>();
  private final List<String> partHeaders = new ArrayList<String>();
  private final List<byte[]> data = new ArrayList<byte[]>();

  public void setHeaders(String headers) {
    this.headers = headers;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void decode() throws MimeException {
    try {
      MimeMessage message = new MimeMessage(null, new ByteArrayInputStream((headers + body).getBytes(StandardCharsets.UTF_8)));
      if (message.getHeader("MIME-Version") == null && message.getHeader("Content-Type") == null) {
        throw new MimeException(282, "The message has no MIME headers.");
      }
      List<MimePart> parts = new ArrayList<MimePart>();
      if (message.isMimeType("multipart/*")) {
        MimeMultipart multipart = new MimeMultipart(new MimePartDataSource(message));
        for (int i = 0; i < multipart.getCount(); i++) {
          parts.add((MimePart) multipart.getBodyPart(i));
        }
      } else {
        parts.add(message);
      }
      for (MimePart part : parts) {
        String type = MimeUtility.unfold(part.getContentType());
        types.add(new ContentType(type).getBaseType());
        attributes.add(type.indexOf(';') < 0 ? "" : type.substring(type.indexOf(';') + 1).trim());
        filenames.add(Utils.coalesce(part.getFileName(), ""));
        partHeaders.add(String.join("\r\n", Collections.list(part.getAllHeaderLines())) + "\r\n\r\n");
        data.add(part.getInputStream().readAllBytes());
      }
    } catch (MimeException e) {
      throw e;
    } catch (Exception e) {
      throw new MimeException(0, Utils.errorMessage(e));
    }
  }

  public int getPartCount() {
    return types.size();
  }

  public String getPartContentType(int index) {
    return types.get(index);
  }

  public String getPartHeaders(int index) {
    return partHeaders.get(index);
  }

  public byte[] getPartData(int index) {
    return data.get(index);
  }

  public String getPartFilename(int index) {
    return filenames.get(index);
  }

  public String getPartContentTypeAttributes(int index) {
    return attributes.get(index);
  }

  public long getPartSize(int index) {
    return data.get(index).length;
  }
}
