package VelroDor;

public class SchemaInfo {
  public final String catalog;
  public final String name;

  public SchemaInfo(String catalog, String name) {
    this.catalog = catalog;
    this.name = name;
  }
}
