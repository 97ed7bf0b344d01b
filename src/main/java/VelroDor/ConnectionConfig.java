package VelroDor;

import java.util.Map;
import java.util.TreeMap;

public class ConnectionConfig {
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public ConnectionConfig(Map<String, String> properties) {
    this.properties.putAll(properties);
  }

  public String get(String name) {
    return properties.get(name);
  }

  public void set(String name, String value) {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  public Map<String, String> getProperties() {
    return properties;
  }
}
