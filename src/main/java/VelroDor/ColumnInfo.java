package VelroDor;

import java.io.Serializable;
import java.sql.Types;

public class ColumnInfo implements Serializable, Cloneable {
  protected String catalog;
  protected String schema;
  protected String tableName;
  protected String columnName;
  protected String alias;
  protected int dataType = Types.VARCHAR;
  protected int columnSize = 2000;
  protected boolean key;
  protected boolean readOnly;
  protected String description;
  protected int ordinal;

  public ColumnInfo(String tableName, String columnName, int dataType) {
    this.tableName = tableName;
    this.columnName = columnName;
    this.dataType = dataType;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getAlias() {
    return alias;
  }

  public String getLabel() {
    return alias == null ? columnName : alias;
  }

  public int getDataType() {
    return dataType;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public boolean isKey() {
    return key;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public String getDescription() {
    return description;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public void setOrdinal(int ordinal) {
    this.ordinal = ordinal;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setColumnSize(int columnSize) {
    this.columnSize = columnSize;
  }

  public void setKey(boolean key) {
    this.key = key;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCatalog(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  public ColumnInfo copy() {
    try {
      return (ColumnInfo) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
