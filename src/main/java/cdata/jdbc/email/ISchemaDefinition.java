package cdata.jdbc.email;

/**
 * A caller's table and procedure definitions: the script, in the rsb form of the system scripts,
 * for a table or procedure name, or null when the name is not defined here.
 */
public interface ISchemaDefinition {
  String getScript(String name);
}
