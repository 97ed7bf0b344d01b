/*
 * Bit flags for execution modes; for example, mode 3 has the schema-only bit set, so isSchemaOnly
 * returns true.
 */
package VelroDor;

public class ExecutionFlags {
  public static final int SCHEMA_ONLY = 1;

  public static boolean isSchemaOnly(int mode) {
    return (mode & SCHEMA_ONLY) != 0;
  }
}
