/*
 * Base for SQL functions, holding the name, result type and allowed argument count.
 */
package VelroDor;

public abstract class SqlFunction implements UserFunction {
  protected final ValueConverter converter = new ValueConverter();
  protected final String name;
  protected final int dataType;
  protected final int minArguments;
  protected final int maxArguments;

  protected SqlFunction(String name, int dataType, int minArguments, int maxArguments) {
    this.name = name;
    this.dataType = dataType;
    this.minArguments = minArguments;
    this.maxArguments = maxArguments;
  }

  public String getName() {
    return name;
  }

  /**
   * Both bounds are inclusive: with a minimum of 1 and a maximum of 3, passing 4 arguments throws
   * and passing 3 does not.
   */
  protected void checkArguments(Object[] arguments) throws Exception {
    if (arguments.length < minArguments || arguments.length > maxArguments) {
      throw ErrorFactory.create("Function", "The function {0} takes {1} to {2} arguments, but {3} were given.", name, minArguments, maxArguments, arguments.length);
    }
  }

  protected boolean isNull(Object value) {
    return value == null;
  }
}
