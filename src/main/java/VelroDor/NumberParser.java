package VelroDor;

public class NumberParser {
  public static long parse(String value) {
    return Long.parseLong(value.trim());
  }
}
