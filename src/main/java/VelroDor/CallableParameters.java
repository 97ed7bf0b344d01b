package VelroDor;

public class CallableParameters extends ParameterList {
  public CallableParameters(int count) {
    super(count);
  }
}
