package VelroDor;

public class CatalogInfo {
  public final String name;

  public CatalogInfo(String name) {
    this.name = name;
  }
}
