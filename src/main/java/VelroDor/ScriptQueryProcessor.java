/*
 * Runs SQL against mail data by handing each table or procedure to a script and then filtering,
 * joining, sorting and paging the rows in memory. execute routes EXEC statements to procedure
 * scripts, writes to runTable with an HTTP-style verb, and SELECTs through rows, nested-loop joins
 * and filter. runTable pages through script output using the rows@next marker. Input-only columns
 * gathered while loading rows are dropped from the WHERE clause later, since the script has
 * already applied them. The metadata methods report a single catalog and schema and build their
 * answers from the same column metadata.
 */
package VelroDor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptQueryProcessor implements QueryProcessor {
  public static final String CATALOG = "Email";
  public static final String SCHEMA = "Email";
  /**
   * Shared by every instance and used for type conversion, boolean tests and ordering comparisons.
   */
  private static final ValueConverter converter = new ValueConverter();
  private final CoreConnection connection;

  public ScriptQueryProcessor(CoreConnection connection) {
    this.connection = connection;
  }

  public ResultReader execute(Query query, QueryParameters parameters, int mode) throws Exception {
    SqlStatement statement = query.getParsedSql().getStatement();
    StatementBody body = statement.getBody();
    if (body instanceof ExecStatement) {
      return procedure(statement);
    }
    if (!(body instanceof SelectStatement)) {
      // Only mailbox tables accept INSERT, UPDATE or DELETE; any other table is rejected before a
      // script runs.
      if (!MetadataHelper.isMailbox(connection, statement.getTableName())) {
        throw ErrorFactory.create("Script", "The table [{0}] is read-only.", statement.getTableName());
      }
      // INSERT maps to POST and UPDATE to MERGE; any other non-select action is sent as DELETE.
      String method = body.getAction() == SqlAction.INSERT ? "POST" : body.getAction() == SqlAction.UPDATE ? "MERGE" : "DELETE";
      int count = 0;
      for (AttributeSet item : runTable(statement.getTableName(), method, statement)) {
        // The affected count is the sum of each returned item's @affectedrows, with a missing or
        // unparsable value counted as 0.
        count += Utils.toInt(item.get("@affectedrows"), 0);
      }
      return new ResultData(new ColumnInfo[0], new ArrayList<Object[]>(), count);
    }
    TableReference source = statement.getSource();
    Set<String> inputs = new HashSet<String>();
    String mailbox = MetadataHelper.getCriteriaValue(statement.getCriteria(), "Table");
    // A query on sys_data with a Table criterion is retargeted at that mailbox on a cloned
    // statement so the parsed original is left unchanged; "table" is marked as an input so the
    // Table condition is not checked again against rows that lack that column.
    if (source.getTableName().equalsIgnoreCase("sys_data") && mailbox != null) {
      statement = (SqlStatement) statement.clone();
      source = statement.getSource();
      source.name = mailbox;
      inputs.add("table");
    }
    if (source instanceof DerivedTableSource) {
      // A derived table runs its inner query first; its columns are relabelled with the alias so
      // outer references resolve, then rows are filtered and projected here.
      ResultData inner = connection.run(((DerivedTableSource) source).getQuery(), parameters, connection.getSettings());
      ColumnInfo[] columns = relabel(inner.getColumns(), source.getLabel(), true);
      ResultData rows = filter((SelectStatement) body, columns, inner.getRows(), inputs);
      return new ResultBuilder(connection.getSettings(), rows).project(new EvaluationContext(), body, false).build();
    }
    ResultData rows = rows(source, statement, parameters, inputs);
    // Joins are a nested loop: each left row is paired with every right row, and a pair is kept
    // only when the join condition evaluates to TRUE; null or false drops it.
    for (TableReference join : source.getJoins()) {
      ResultData right = rows(join, statement, parameters, inputs);
      ColumnInfo[] columns = concat(rows.getColumns(), right.getColumns());
      List<Object[]> joined = new ArrayList<Object[]>();
      QueryContext context = new QueryContext();
      for (Object[] left : rows.getRows()) {
        for (Object[] other : right.getRows()) {
          Object[] row = concat(left, other);
          context.setRow(columns, row);
          if (Boolean.TRUE.equals(converter.asBoolean(join.getJoinCondition().evaluate(context)))) {
            joined.add(row);
          }
        }
      }
      rows = new ResultData(columns, joined, -1);
    }
    return filter((SelectStatement) body, rows.getColumns(), rows.getRows(), inputs);
  }

  /**
   * Returns a new array holding left followed by right; used for both column metadata and row
   * values so positions stay aligned.
   */
  @SuppressWarnings("unchecked")
  private static <T> T[] concat(T[] left, T[] right) {
    T[] all = Arrays.copyOf(left, left.length + right.length);
    System.arraycopy(right, 0, all, left.length, right.length);
    return all;
  }

  /**
   * Loads one table's rows and columns and, as a side effect, adds the lowercase names of its
   * input columns to inputs for later use by filter.
   */
  private ResultData rows(TableReference table, SqlStatement statement, QueryParameters parameters, Set<String> inputs) throws Exception {
    String name = table.getTableName();
    ColumnInfo[] columns = relabel(MetadataHelper.tableColumns(connection, name, "attr"), table.getLabel(), false);
    for (ColumnInfo input : MetadataHelper.tableColumns(connection, name, "input")) {
      inputs.add(input.getColumnName().toLowerCase());
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    if (name.equalsIgnoreCase("sys_querystats")) {
      QueryStatsTable stats = new QueryStatsTable();
      stats.initialize();
      for (Row row : stats.getRows(this, (SelectStatement) statement.getBody(), parameters)) {
        AttributeSet item = new AttributeSet();
        for (int i = 0; i < columns.length; i++) {
          // Query-stats values are placed by position, so the stats row must list its values in
          // the same order as the table's attr columns.
          item.set(columns[i].getColumnName(), (String) row.getValues()[i]);
        }
        rows.add(toRow(item, columns));
      }
    } else {
      List<AttributeSet> items = runTable(name, "GET", statement);
      for (ColumnExpression column : statement.getColumns()) {
        // A function call in the select list, such as COUNT(*), becomes an extra INTEGER column
        // named by its text, but only when some returned item carries a value under that exact
        // name.
        String call = column.getExpression() instanceof FunctionCall ? column.getExpression().toString() : null;
        if (call != null && items.stream().anyMatch(item -> item.get(call) != null)) {
          columns = concat(columns, new ColumnInfo[] { new ColumnInfo(table.getLabel(), call, Types.INTEGER) });
        }
      }
      for (AttributeSet item : items) {
        rows.add(toRow(item, columns));
      }
    }
    return new ResultData(columns, rows, -1);
  }

  /**
   * Runs the table's .RSD script, or the shared SYS_DATA script with a Table attribute when the
   * table has none, and returns every page's items. Criteria values become script inputs.
   */
  private List<AttributeSet> runTable(String table, String method, SqlStatement statement) throws Exception {
    Script script = MetadataHelper.findScript(connection, table, ".RSD");
    AttributeSet attributes = MetadataHelper.getCriteriaValues(statement.getCriteria());
    if (script == null) {
      script = MetadataHelper.findScript(connection, "SYS_DATA", ".RSD");
      attributes.set("Table", table);
    }
    ScriptSession session = new ScriptSession(connection, statement, false);
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    for (String next = null;;) {
      // A fresh attribute set is built per page so the rows@next marker of one call does not leak
      // into later ones.
      AttributeSet run = MetadataHelper.withConnection(connection, attributes);
      run.set("rows@next", next);
      List<AttributeSet> page = script.run(method, run, session);
      items.addAll(page);
      // The next-page token is read from the last item of the page; an empty page or a null or
      // empty token ends the loop.
      next = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
      if (Utils.isNullOrEmpty(next)) {
        return items;
      }
    }
  }

  /**
   * Runs a .RSB procedure script. Arguments come from the statement's column expressions,
   * evaluated with an empty context, so only constant arguments are meaningful.
   */
  private ResultReader procedure(SqlStatement statement) throws Exception {
    String name = statement.getTableName();
    Script script = MetadataHelper.findScript(connection, name, ".RSB");
    if (script == null) {
      throw ErrorFactory.create("Script", "The procedure [{0}] does not exist.", name);
    }
    AttributeSet inputs = new AttributeSet();
    for (ColumnExpression column : statement.getColumns()) {
      inputs.set(column.getName(), converter.asString(column.evaluate(new QueryContext()), null));
    }
    for (ColumnInfo column : script.getColumns(name, "input")) {
      InputColumn input = (InputColumn) column;
      // A missing or empty input takes its declared default; the required check comes after that,
      // so a required input with a default never fails.
      if (Utils.isNullOrEmpty(inputs.get(input.getColumnName()))) {
        inputs.set(input.getColumnName(), input.defaultValue);
        if (input.required && input.defaultValue == null) {
          throw ErrorFactory.create("Script", "The input [{0}] is required.", input.getColumnName());
        }
      }
    }
    List<AttributeSet> items = script.run("EXECUTE", MetadataHelper.withConnection(connection, inputs), new ScriptSession(connection, statement, true));
    ColumnInfo[] columns = script.getColumns(name, "output");
    // With no declared outputs, columns are inferred from the items: names are deduplicated
    // ignoring case, keep first-seen order and casing, and are typed VARCHAR.
    if (columns.length == 0) {
      Map<String, ColumnInfo> found = new LinkedHashMap<String, ColumnInfo>();
      for (AttributeSet item : items) {
        for (String column : item.getNames()) {
          found.putIfAbsent(column.toLowerCase(), new ColumnInfo(name, column, Types.VARCHAR));
        }
      }
      columns = found.values().toArray(new ColumnInfo[0]);
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (AttributeSet item : items) {
      rows.add(toRow(item, columns));
    }
    return new ResultData(columns, rows, -1);
  }

  /**
   * Builds a row in column order; a missing attribute gives null, and a value the converter
   * rejects with a runtime exception is kept as its raw string.
   */
  private static Object[] toRow(AttributeSet item, ColumnInfo[] columns) {
    Object[] row = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String value = item.get(columns[i].getColumnName());
      try {
        row[i] = converter.convert(value, columns[i].getDataType());
      } catch (RuntimeException e) {
        row[i] = value;
      }
    }
    return row;
  }

  /**
   * When derived is true the inner column's label becomes the column name, so an aliased inner
   * expression keeps its alias; otherwise each column is copied. Every result carries the new
   * table name.
   */
  private static ColumnInfo[] relabel(ColumnInfo[] columns, String table, boolean derived) {
    ColumnInfo[] copies = new ColumnInfo[columns.length];
    for (int i = 0; i < columns.length; i++) {
      copies[i] = derived ? new ColumnInfo(table, columns[i].getLabel(), columns[i].getDataType()) : columns[i].copy();
      copies[i].setTableName(table);
    }
    return copies;
  }

  /**
   * Applies WHERE, ORDER BY, OFFSET and LIMIT in memory. Each kept row is wrapped in a key array
   * of its ORDER BY values with the row itself in the last slot. Example: ten matching rows with
   * OFFSET 3 and LIMIT 5 give end = min(10, 8) = 8, returning sorted positions 3 to 7.
   */
  private ResultData filter(SelectStatement select, ColumnInfo[] columns, List<Object[]> rows, Set<String> inputs) throws Exception {
    Expression criteria = withoutInputs(select.getCriteria(), inputs, columns);
    QueryContext context = new QueryContext();
    List<Object[]> kept = new ArrayList<Object[]>();
    List<Object[]> keys = new ArrayList<Object[]>();
    for (Object[] row : rows) {
      context.setRow(columns, row);
      if (criteria == null || Boolean.TRUE.equals(converter.asBoolean(criteria.evaluate(context)))) {
        Object[] key = new Object[select.getOrderBy().size() + 1];
        for (int i = 0; i < key.length - 1; i++) {
          key[i] = select.getOrderBy().get(i).evaluate(context);
        }
        key[key.length - 1] = row;
        keys.add(key);
      }
    }
    keys.sort((a, b) -> {
      for (int i = 0; i < a.length - 1; i++) {
        // In ascending order null sorts before any value and two nulls tie; isDescending flips the
        // whole result, nulls included. List.sort is stable, so tied rows keep the script's order.
        int order = a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : converter.compare(a[i], b[i]);
        if (order != 0) {
          return select.isDescending(i) ? -order : order;
        }
      }
      return 0;
    });
    // A negative limit means no limit; an offset at or past the row count leaves nothing.
    int end = select.getLimit() < 0 ? keys.size() : Math.min(keys.size(), select.getOffset() + select.getLimit());
    for (int i = select.getOffset(); i < end; i++) {
      kept.add((Object[]) keys.get(i)[keys.get(i).length - 1]);
    }
    return new ResultData(columns, kept, -1);
  }

  /**
   * Rebuilds AND, OR and NOT nodes and replaces any other condition by a TRUE literal when it
   * refers to an input column absent from the result columns, since the script already used that
   * value.
   */
  private static Expression withoutInputs(Expression criteria, Set<String> inputs, ColumnInfo[] columns) {
    if (criteria instanceof OperatorExpression && Arrays.asList("AND", "OR", "NOT").contains(((OperatorExpression) criteria).getOperator())) {
      List<Expression> operands = new ArrayList<Expression>();
      for (Expression child : criteria.getChildren()) {
        operands.add(withoutInputs(child, inputs, columns));
      }
      return new OperatorExpression(((OperatorExpression) criteria).getOperator(), operands);
    }
    if (criteria != null) {
      for (ColumnReference reference : criteria.find(ColumnReference.class)) {
        if (inputs.contains(reference.getName().toLowerCase()) && QueryContext.find(columns, reference) < 0) {
          return new Literal(LiteralType.BOOLEAN, Boolean.TRUE);
        }
      }
    }
    return criteria;
  }

  /**
   * Every attr column flagged as key becomes a primary key entry numbered from 1 in column order;
   * a null table gives none.
   */
  public static KeyInfo[] keys(CoreConnection connection, String table) throws Exception {
    List<KeyInfo> keys = new ArrayList<KeyInfo>();
    for (ColumnInfo column : table == null ? new ColumnInfo[0] : MetadataHelper.tableColumns(connection, table, "attr")) {
      if (column.isKey()) {
        keys.add(new KeyInfo(CATALOG, SCHEMA, table, column.getColumnName(), "PrimaryKey", keys.size() + 1));
      }
    }
    return keys.toArray(new KeyInfo[0]);
  }

  /**
   * A null pattern matches everything; otherwise the SQL LIKE operator is evaluated on two string
   * literals.
   */
  private static boolean like(String pattern, String value) throws Exception {
    return pattern == null || Boolean.TRUE.equals(new OperatorExpression("LIKE", new Literal(LiteralType.STRING, value), new Literal(LiteralType.STRING, pattern)).evaluate(null));
  }

  public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
    List<TableInfo> tables = new ArrayList<TableInfo>();
    // Mailboxes are reported only when no type filter is given or the filter includes TABLE.
    if (types == null || Arrays.asList(types).contains("TABLE")) {
      for (AttributeSet mailbox : MetadataHelper.getMailboxes(new ScriptSession(connection, null, false))) {
        if (like(table, mailbox.get("TableName"))) {
          tables.add(new TableInfo(CATALOG, SCHEMA, mailbox.get("TableName"), "TABLE", null));
        }
      }
    }
    return tables.toArray(new TableInfo[0]);
  }

  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<String> names = new ArrayList<String>();
    // A table name without % is used as is, without checking it exists; null or a pattern is
    // resolved through getTables.
    if (table != null && !table.contains("%")) {
      names.add(table);
    } else {
      for (TableInfo info : getTables(catalog, schema, table, null)) {
        names.add(info.name);
      }
    }
    for (String name : names) {
      ColumnInfo[] all = MetadataHelper.tableColumns(connection, name, "attr");
      for (int i = 0; i < all.length; i++) {
        if (like(column, all[i].getColumnName())) {
          all[i].setCatalog(CATALOG, SCHEMA);
          // The ordinal is the position in the table's full column list, so a pattern that matches
          // only the third column still reports ordinal 3.
          all[i].setOrdinal(i + 1);
          columns.add(all[i]);
        }
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  public KeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    return keys(connection, table);
  }

  public IndexInfo[] getIndexes(String catalog, String schema, String table, int kind) throws Exception {
    List<IndexInfo> indexes = new ArrayList<IndexInfo>();
    for (KeyInfo key : keys(connection, table)) {
      indexes.add(new IndexInfo(key, true));
    }
    return indexes.toArray(new IndexInfo[0]);
  }

  public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
    SystemScripts scripts = SystemScripts.getEmail();
    for (String name : scripts.getScriptNames()) {
      // Every system .RSB script that is not hidden and whose title matches the pattern is listed
      // as a procedure.
      Script script = new Script(scripts.getScript(name));
      if (name.endsWith(".RSB") && !script.isHidden() && like(procedure, script.getTitle())) {
        procedures.add(new ProcedureInfo(CATALOG, SCHEMA, script.getTitle(), script.getDescription()));
      }
    }
    return procedures.toArray(new ProcedureInfo[0]);
  }

  public ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    List<ProcedureParameterInfo> parameters = new ArrayList<ProcedureParameterInfo>();
    Script script = MetadataHelper.findScript(connection, procedure, ".RSB");
    // When no script is found the loop runs over nothing, so an unknown procedure has no
    // parameters; inputs are listed before outputs.
    for (String tag : script == null ? new String[0] : new String[] { "input", "output" }) {
      for (ColumnInfo column : script.getColumns(procedure, tag)) {
        column.setCatalog(CATALOG, SCHEMA);
        parameters.add(new ProcedureParameterInfo(procedure, column, tag.equals("input")));
      }
    }
    return parameters.toArray(new ProcedureParameterInfo[0]);
  }

  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) {
    return new ForeignKeyInfo[0];
  }

  public CatalogInfo[] getCatalogs() {
    return new CatalogInfo[] { new CatalogInfo(CATALOG) };
  }

  public SchemaInfo[] getSchemas(String catalog) {
    return new SchemaInfo[] { new SchemaInfo(CATALOG, SCHEMA) };
  }

  public Query prepare(ParsedSql parsedSql) {
    return new Query(parsedSql, false);
  }

  public QueryDescription describe(Query query) throws Exception {
    // Describing a query executes it with null parameters and returns the resulting columns.
    return new QueryDescription(ResultData.read(execute(query, null, 0), -1).getColumns());
  }

  public boolean isAlive() {
    return !connection.isClosed();
  }

  /**
   * Transaction, timeout and lifecycle calls do nothing here; query work happens per call in
   * execute.
   */
  public void setAutoCommit(boolean autoCommit) {
  }

  public void beginTransaction() {
  }

  public void commitTransaction() {
  }

  public void rollbackTransaction() {
  }

  public void setTimeout(int timeout) {
  }

  public void release() {
  }

  public void open() {
  }

  public void close() {
  }

  public QueryProcessor getDelegate() {
    return null;
  }

  public void cancel(Query query) {
  }
}
