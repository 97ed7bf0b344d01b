package VelroDor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandLineOptions {
  private final Map<String, String> values = new HashMap<>();

  void put(String option, String value) {
    values.put(option.toLowerCase(Locale.ROOT), value);
  }

  public boolean has(String option) {
    return values.containsKey(option.toLowerCase(Locale.ROOT));
  }

  public String get(String option) {
    return values.get(option.toLowerCase(Locale.ROOT));
  }
}
