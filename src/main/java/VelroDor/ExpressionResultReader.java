/*
 * Produces the rows of a select list. initialize resolves each select column against the source
 * schema, building output column metadata and a parallel list of expressions. next then pulls a
 * source row, binds it into the evaluation context and evaluates every expression for that row.
 * Wildcards expand into one column reference per matching source column. When the statement names
 * no table, next yields exactly one row evaluated over an empty row. setSchema must be called
 * before initialize, and initialize must run before next.
 */
package VelroDor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpressionResultReader implements ResultReader {
  private final StatementBody body;
  private final ResultReader source;
  private ColumnSchema schema;
  private ProviderSettings settings;
  /**
   * setStrict writes into this default context, and setContext carries the strict flag over to any
   * replacement.
   */
  private EvaluationContext context = new EvaluationContext();
  private final List<Expression> expressions = new ArrayList<Expression>();
  private ColumnInfo[] columns;
  /**
   * Marks that next has run once, which ends a table-less select after its single row.
   */
  private boolean evaluated;

  public ExpressionResultReader(ConnectionSettings settings, StatementBody body, ResultReader source) {
    this.body = body;
    this.source = source;
  }

  public void setSchema(ColumnSchema schema) {
    this.schema = schema;
  }

  public void setSettings(ProviderSettings settings) {
    this.settings = settings;
  }

  public void setStrict(boolean strict) {
    context.strict = strict;
  }

  void setContext(EvaluationContext context) {
    // Copies the current strict setting into the incoming context before swapping, so a strict
    // value set earlier is kept.
    context.strict = this.context.strict;
    this.context = context;
  }

  public void initialize() throws Exception {
    List<ColumnInfo> output = new ArrayList<ColumnInfo>();
    Set<String> labels = new HashSet<String>();
    ColumnInfo[] sourceColumns = schema.getColumns();
    for (ColumnExpression column : body.getColumns()) {
      // A wildcard may be qualified with a table; an unqualified one leaves table null and matches
      // every source column.
      TableReference table = column instanceof WildcardColumn ? ((WildcardColumn) column).table : null;
      if ("*".equals(column.getName())) {
        for (int i = 0; i < sourceColumns.length; i++) {
          // Table matching compares each source column's table name case-insensitively, e.g. t.*
          // keeps columns whose table is T.
          if (table == null || table.getLabel().equalsIgnoreCase(sourceColumns[i].getTableName())) {
            // Each expanded column gets a reference bound directly to its source column.
            ColumnReference reference = new ColumnReference(sourceColumns[i].getColumnName(), sourceColumns[i].getAlias());
            reference.setSource(new ColumnSource(sourceColumns[i]));
            add(output, labels, reference, sourceColumns[i].copy());
          }
        }
        continue;
      }
      // Only plain column references are looked up in the source. Other expressions get index -1
      // and a new VARCHAR column named after the expression.
      int index = column instanceof ColumnReference ? QueryContext.find(sourceColumns, (ColumnReference) column) : -1;
      ColumnInfo info = index >= 0 ? sourceColumns[index].copy() : new ColumnInfo(null, column.getExpressionName(), Types.VARCHAR);
      // In strict mode an unresolved column reference is an error; otherwise it falls back to the
      // VARCHAR column.
      if (index < 0 && column instanceof ColumnReference && context.strict) {
        throw ErrorFactory.create("Core", "The column [{0}] does not exist.", column);
      }
      info.setAlias(column.getAlias());
      add(output, labels, column, info);
    }
    columns = output.toArray(new ColumnInfo[0]);
  }

  private void add(List<ColumnInfo> output, Set<String> labels, Expression expression, ColumnInfo info) {
    // A duplicate label is replaced by the one uniqueLabel returns and stored as the alias,
    // keeping output labels distinct. Expressions and columns are appended together, so they stay
    // index-aligned.
    String label = ColumnList.uniqueLabel(labels, info.getLabel());
    if (!label.equals(info.getLabel())) {
      info.setAlias(label);
    }
    expressions.add(expression);
    output.add(info);
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public Object[] next() throws Exception {
    // A missing table, or one with an empty name, means a constant select with no source rows.
    boolean noTable = body.getTable() == null || body.getTable().getTableName().isEmpty();
    // For a constant select, the first call returns an empty row to evaluate against and later
    // calls return null.
    Object[] row = noTable ? (evaluated ? null : new Object[0]) : source.next();
    evaluated = true;
    if (row == null) {
      return null;
    }
    // Binds the raw source row under the source schema so column references in the expressions can
    // read it.
    context.setRow(schema.getColumns(), row);
    Object[] values = new Object[expressions.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = expressions.get(i).evaluate(context);
    }
    return values;
  }

  public int getAffectedRows() {
    // Returns -1 on every call rather than a row count.
    return -1;
  }

  public void close() throws Exception {
    source.close();
  }
}
