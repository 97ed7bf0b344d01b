/*
 * Builds settings from the parent's config and copies all of the parent's options in.
 */
package VelroDor;

public class ProviderSettings extends ConnectionSettings {
  public ProviderSettings(ConnectionSettings parent, String tableName, ColumnInfo[] columns) {
    super(parent.config);
    options.putAll(parent.options);
  }
}
