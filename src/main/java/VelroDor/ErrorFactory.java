/*
 * Builds core exceptions and message text from MessageFormat patterns with positional arguments.
 */
package VelroDor;

import java.text.MessageFormat;

public class ErrorFactory {
  public static CoreException create(String code, String message, Object... args) {
    return new CoreException(code, format(message, args));
  }

  public static String localize(String message) {
    return message;
  }

  public static String format(String message, Object... args) {
    // Without arguments the pattern is returned untouched, so braces and quotes stay as written.
    if (args == null || args.length == 0) {
      return message;
    }
    // Single quotes are doubled first so MessageFormat keeps them as literal apostrophes, e.g.
    // "can't {0}" with "x" gives "can't x".
    return MessageFormat.format(message.replace("'", "''"), args);
  }
}
