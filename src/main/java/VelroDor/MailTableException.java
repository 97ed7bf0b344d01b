package VelroDor;

public class MailTableException extends ProviderException {
  public MailTableException(String message) {
    super("MailTable", message);
  }
}
