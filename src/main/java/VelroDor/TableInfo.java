package VelroDor;

public class TableInfo {
  public final String catalog;
  public final String schema;
  public final String name;
  public final String type;
  public final String description;

  public TableInfo(String catalog, String schema, String name, String type, String description) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
  }
}
