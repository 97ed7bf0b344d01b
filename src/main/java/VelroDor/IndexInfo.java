/*
 * Index key details: the fields of one key column plus whether the index is unique.
 */
package VelroDor;

public class IndexInfo extends KeyInfo {
  public final boolean unique;

  public IndexInfo(KeyInfo key, boolean unique) {
    super(key.catalog, key.schema, key.table, key.column, key.keyName, key.sequence);
    this.unique = unique;
  }
}
