package VelroDor;

public class CoreException extends ProviderException {
  public CoreException(String code, String message) {
    super(code, message);
  }

  public CoreException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
