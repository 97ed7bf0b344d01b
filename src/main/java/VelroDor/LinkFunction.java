/*
 * Callback that builds a link string from a qualifier and arguments.
 */
package VelroDor;

public interface LinkFunction {
  String buildLink(String qualifier, String[] args) throws ProviderException;
}
