/*
 * Immutable description of one column in a named key: catalog, schema, table, column, key name and
 * its position in the key.
 */
package VelroDor;

public class KeyInfo {
  public final String catalog;
  public final String schema;
  public final String table;
  public final String column;
  public final String keyName;
  public final int sequence;

  public KeyInfo(String catalog, String schema, String table, String column, String keyName, int sequence) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.column = column;
    this.keyName = keyName;
    this.sequence = sequence;
  }
}
