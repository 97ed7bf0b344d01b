/*
 * Kinds of literal: string, number, boolean, null, or a ? parameter placeholder.
 */
package VelroDor;

public enum LiteralType {
  STRING, NUMBER, BOOLEAN, NULL, PARAMETER
}
