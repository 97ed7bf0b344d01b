/*
 * The kinds of SQL statement an action can have.
 */
package VelroDor;

public enum SqlAction {
  SELECT, INSERT, UPDATE, DELETE
}
