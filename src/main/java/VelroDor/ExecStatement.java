/*
 * Statement body naming a procedure to execute, with the first base argument left null.
 */
package VelroDor;

public class ExecStatement extends StatementBody {
  public ExecStatement(TableReference procedure) {
    super(null, procedure);
  }
}
