/*
 * Supplies named property values as strings.
 */
package VelroDor;

public interface SettingsProvider {
  String getProperty(String name);
}
