/*
 * Describes an input column, always typed VARCHAR, with whether it is required and its default
 * value text.
 */
package VelroDor;

import java.sql.Types;

public class InputColumn extends ColumnInfo {
  public final boolean required;
  public final String defaultValue;

  public InputColumn(String tableName, String columnName, boolean required, String defaultValue) {
    super(tableName, columnName, Types.VARCHAR);
    this.required = required;
    this.defaultValue = defaultValue;
  }
}
