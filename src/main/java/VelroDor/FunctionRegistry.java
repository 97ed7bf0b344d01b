/*
 * Holds a process-wide, concurrent map from upper-cased function names to implementations, filled
 * with three built-ins when the class loads. It also holds an ordered array of rewrite rules.
 * Lookups are case-insensitive. rewrite applies only the first rule that matches and otherwise
 * returns its input unchanged.
 */
package VelroDor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionRegistry {
  private static final Map<String, UserFunction> functions = new ConcurrentHashMap<String, UserFunction>();
  private static final RewriteRule[] rules = { new UtcDateFormatRule() };

  static {
    register(new OctetLengthFunction());
    register(new FormatFunction());
    register(new SysUtcDateTimeFunction());
  }

  public static void register(UserFunction function) {
    if (function == null || Utils.isNullOrEmpty(function.getName())) {
      throw new IllegalArgumentException("A function to register must have a name.");
    }
    // Registering a name again replaces the earlier function under that name.
    functions.put(function.getName().toUpperCase(), function);
  }

  public static UserFunction get(String name) {
    // A null name throws, because it is upper-cased before the lookup.
    return functions.get(name.toUpperCase());
  }

  public static Expression rewrite(NamedExpression value) throws Exception {
    for (RewriteRule rule : rules) {
      if (rule.matches(value)) {
        return rule.rewrite(value);
      }
    }
    return value;
  }
}
