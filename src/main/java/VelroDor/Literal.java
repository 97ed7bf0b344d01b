/*
 * A constant or parameter-placeholder expression whose evaluation returns the stored value, which
 * setValue can replace, e.g. to bind a parameter.
 */
package VelroDor;

public class Literal extends Expression {
  private final LiteralType type;
  private Object value;
  private int index;

  public Literal(LiteralType type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Parameter literals start with a null value and keep their index.
   */
  public Literal(int parameterIndex) {
    this(LiteralType.PARAMETER, null);
    this.index = parameterIndex;
  }

  public LiteralType getType() {
    return type;
  }

  public int getIndex() {
    return index;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Object evaluate(QueryContext context) {
    return value;
  }

  public String toString() {
    if (type == LiteralType.PARAMETER) {
      return "?";
    }
    // Strings are quoted with inner quotes doubled, e.g. it's becomes 'it''s'. Other values print
    // upper-cased, so true prints TRUE and null prints NULL.
    return value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value).toUpperCase();
  }
}
