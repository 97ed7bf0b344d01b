/*
 * Immutable record of a procedure's catalog, schema, name and description, the element type that
 * QueryProcessor.getProcedures returns.
 */
package VelroDor;

public class ProcedureInfo {
  public final String catalog;
  public final String schema;
  public final String name;
  public final String description;

  public ProcedureInfo(String catalog, String schema, String name, String description) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.description = description;
  }
}
