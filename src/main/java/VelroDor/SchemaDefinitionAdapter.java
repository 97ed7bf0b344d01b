package VelroDor;

import cdata.jdbc.email.ISchemaDefinition;

public class SchemaDefinitionAdapter implements SchemaSource {
  private final ISchemaDefinition definition;

  public SchemaDefinitionAdapter(ISchemaDefinition definition) {
    this.definition = definition;
  }

  public String getScript(String name) throws Exception {
    return definition.getScript(name);
  }
}
