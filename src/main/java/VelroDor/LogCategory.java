/*
 * Categories written in brackets at the start of log lines; DEFAULT is the only one.
 */
package VelroDor;

public enum LogCategory {
  DEFAULT
}
