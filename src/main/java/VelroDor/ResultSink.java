/*
 * Declares a callback target that receives schema metadata and raw row data, each call keyed by a
 * table name. The table-level calls cover columns, keys, foreign keys, constraints and indexes.
 * Other calls work per column by position: names, types, flags, defaults and descriptions.
 * beginTable, writeRow and writeBlock carry row content as bytes, with an encoding or format
 * string. No implementation appears here, so ordering and validation are left to implementers.
 */
package VelroDor;

public abstract interface ResultSink
{
  /**
   * Per-column values arrive as separate arrays alongside a count; the signature itself does not
   * tie the array lengths to columnCount.
   */
  public abstract void addTableColumns(String catalog, String schema, String table, int columnCount, int[] dataTypes, boolean[] flags, int[] sizes, String[] names);
  
  public abstract void addForeignKeys(String catalog, String schema, String table, String referencedTable, String keyName, boolean[] flags, String[] columns, boolean[] options, int[] ordinals, String[] referencedColumns);
  
  public abstract void setTableOption(String table, String option, int value);
  
  public abstract void setColumnName(String table, int index, String name);
  
  public abstract void setColumnFlags(String table, int index, boolean[] flags);
  
  public abstract void setColumnType(String table, int index, String type);
  
  public abstract void addConstraint(String catalog, String schema, String table, String name, String type, String definition, int kind, String column, String[] columns, String reference, int order);
  
  public abstract void addColumnDefinition(String table, int index, String name, String type, String catalog, String schema, String defaultValue, int size, String description, long length, String format, boolean[] flags);
  
  public abstract void setColumnDefault(String table, int index, String value);
  
  public abstract void addDescription(String table, int index, String name, String description);
  
  /**
   * The data array comes with an explicit length, so only part of the buffer may be meant.
   */
  public abstract void writeBlock(String table, int index, byte[] data, int length, String encoding);
  
  public abstract void beginTable(String table);
  
  public abstract void writeRow(String table, byte[] data, String key, String type, String format, boolean[] flags);
  
  public abstract void addKey(String catalog, String schema, String table, int[] ordinals, String[] columns, String[] names, String[] types);
  
  public abstract void setProperty(String name, String value);
  
  public abstract void addIndex(String table, int index, String[] columns, String name, String type, String catalog, String schema);
  
  public abstract void addValue(String table, int index, String name, String type, String catalog, String schema, String format, long length, byte[] data);
}
