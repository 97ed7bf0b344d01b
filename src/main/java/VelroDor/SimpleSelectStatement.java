/*
 * A SelectStatement variant that adds no behaviour of its own.
 */
package VelroDor;

public class SimpleSelectStatement extends SelectStatement {
  public SimpleSelectStatement(TableReference table) {
    super(table);
  }
}
