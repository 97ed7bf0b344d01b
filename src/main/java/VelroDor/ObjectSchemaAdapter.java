package VelroDor;

import java.lang.reflect.Method;

public class ObjectSchemaAdapter implements SchemaSource {
  private final Object definition;
  private final Method getScript;

  public ObjectSchemaAdapter(Object definition) {
    try {
      this.definition = definition;
      this.getScript = definition.getClass().getMethod("getScript", String.class);
      this.getScript.setAccessible(true);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("The schema definition must offer a public getScript(String) method.", e);
    }
  }

  public String getScript(String name) throws Exception {
    return (String) getScript.invoke(definition, name);
  }
}
