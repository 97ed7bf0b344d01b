/*
 * Checked exception that carries a provider error code with its message; the two-argument form
 * leaves the cause null.
 */
package VelroDor;

public class ProviderException extends Exception {
  protected final String code;

  public ProviderException(String code, String message) {
    this(code, message, null);
  }

  public ProviderException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }
}
