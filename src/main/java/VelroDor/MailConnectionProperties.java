package VelroDor;

import java.util.Map;

public class MailConnectionProperties extends ConnectionConfig {
  public MailConnectionProperties(Map<String, String> properties) {
    super(properties);
  }
}
