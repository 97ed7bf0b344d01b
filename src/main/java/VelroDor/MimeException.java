package VelroDor;

public class MimeException extends CoreException {
  private final int errorCode;

  public MimeException(int errorCode, String message) {
    super("MIME", message);
    this.errorCode = errorCode;
  }

  public int getCode() {
    return errorCode;
  }
}
