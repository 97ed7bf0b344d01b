package VelroDor;

public class OperationException extends CoreException {
  public OperationException(String message) {
    super("Operation", message);
  }

  public OperationException(Exception cause) {
    super("Operation", Utils.errorMessage(cause), cause);
  }
}
