package VelroDor;

public abstract class NamedExpression extends Expression {
  protected String name;
  protected String dataType;

  public String getName() {
    return name;
  }

  public boolean hasDataType() {
    return dataType != null;
  }

  public String getDataType() {
    return dataType;
  }
}
