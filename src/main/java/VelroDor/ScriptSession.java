/*
 * Holds the per-run state a script uses: the connection, the statement being run, a current row
 * being built, and a list that collects emitted rows. call runs a nested operation with its own
 * output list and hands that list back, while emitRow and emit add snapshots of the current row.
 * execute runs a mail job with this session as its context.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class ScriptSession {
  private final CoreConnection connection;
  private final SqlStatement statement;
  private final boolean procedure;
  private AttributeSet currentRow = new AttributeSet();
  private List<AttributeSet> output = new ArrayList<AttributeSet>();

  public ScriptSession(CoreConnection connection, SqlStatement statement, boolean procedure) {
    this.connection = connection;
    this.statement = statement;
    this.procedure = procedure;
  }

  public CoreConnection getConnection() {
    return connection;
  }

  public SqlStatement getStatement() {
    return statement;
  }

  public boolean isProcedure() {
    return procedure;
  }

  public List<AttributeSet> call(String op, AttributeSet attributes) throws Exception {
    // The output list is swapped so a nested call collects only its own rows; the finally block
    // restores the outer list even when the operation throws.
    List<AttributeSet> previous = output;
    output = new ArrayList<AttributeSet>();
    try {
      ScriptOperations.call(op, this, attributes);
      return output;
    } finally {
      output = previous;
    }
  }

  public void execute(MailJob job, AttributeSet attributes, RowHandler handler) throws ProviderException {
    try {
      job.run(new CoreOptions(attributes, connection.getConfig(), this, handler));
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      // Any failure other than ProviderException is wrapped so callers deal with one exception
      // type.
      throw new ProviderException("Job", Utils.errorMessage(e), e);
    }
  }

  public AttributeSet currentRow() {
    return currentRow;
  }

  public void setCurrentRow(AttributeSet row) {
    currentRow = row;
  }

  public void setValue(String name, String value) {
    currentRow.set(name, value);
  }

  public void emitRow() {
    AttributeSet row = new AttributeSet();
    // The emitted row is a separate copy, so later setValue calls on the current row do not change
    // rows already emitted.
    Utils.copyAttributes(currentRow, row, false);
    output.add(row);
  }

  public void emit(AttributeSet row) {
    currentRow = row;
    emitRow();
  }

  public AttributeSet createAttributes() {
    return new AttributeSet();
  }

  public String getProperty(String name) {
    return connection.getProperty(name);
  }
}
