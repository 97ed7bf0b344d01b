/*
 * Wraps another QueryProcessor and forwards connection, transaction and metadata calls to it,
 * tolerating a null delegate by returning an empty array, null, or doing nothing. The real work is
 * in execute. A single statement marked for passthrough goes straight to the delegate. Other
 * statements are rewritten first: aliases are resolved and parameters are bound. The delegate's
 * reader is then wrapped in a ResultBuilder projection that evaluates the select list locally.
 * Statements with an empty table name and statements over derived tables take their own paths. The
 * settings object is consulted on every execute, but queryPassthrough is fixed when the processor
 * is built.
 */
package VelroDor;

import java.util.Vector;

public class PassthroughQueryProcessor implements QueryProcessor
{
  /**
   * May be null; every forwarding method checks it before calling through.
   */
  protected QueryProcessor delegate;
  
  protected ConnectionSettings settings;
  
  private boolean queryPassthrough;
  
  public PassthroughQueryProcessor(SettingsProvider settingsProvider, QueryProcessor delegate)
  {
    // The cast assumes the provider passed in is a ConnectionSettings; any other SettingsProvider
    // fails here with a ClassCastException.
    this.settings = ((ConnectionSettings)settingsProvider);
    this.delegate = delegate;
    // Read once, so later changes to the QueryPassthrough property do not affect an existing
    // instance.
    this.queryPassthrough = this.settings.getBooleanProperty("QueryPassthrough", false);
  }
  
  @Override
  public boolean isAlive()
    throws Exception
  {
    if (this.delegate != null) {
      return this.delegate.isAlive();
    }
    // With no delegate there is nothing that can be down, so the processor reports itself alive.
    return true;
  }
  
  @Override
  public void setAutoCommit(boolean autoCommit)
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.setAutoCommit(autoCommit);
    }
  }
  
  @Override
  public void beginTransaction()
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.beginTransaction();
    }
  }
  
  @Override
  public void commitTransaction()
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.commitTransaction();
    }
  }
  
  @Override
  public void setTimeout(int timeout)
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.setTimeout(timeout);
    }
  }
  
  /**
   * Does nothing and does not forward to the delegate, unlike close.
   */
  @Override
  public void release()
    throws Exception
  {}
  
  @Override
  public CatalogInfo[] getCatalogs()
    throws Exception
  {
    if (this.delegate == null) {
      return new CatalogInfo[0];
    }
    return this.delegate.getCatalogs();
  }
  
  @Override
  public SchemaInfo[] getSchemas(String catalog)
    throws Exception
  {
    if (this.delegate == null) {
      return new SchemaInfo[0];
    }
    return this.delegate.getSchemas(catalog);
  }
  
  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] types)
    throws Exception
  {
    if (this.delegate == null) {
      return new TableInfo[0];
    }
    return this.delegate.getTables(catalog, schema, table, types);
  }
  
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column)
    throws Exception
  {
    if (this.delegate == null) {
      return new ColumnInfo[0];
    }
    return this.delegate.getColumns(catalog, schema, table, column);
  }
  
  @Override
  public KeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
    throws Exception
  {
    // Unlike most metadata methods here, this returns null rather than an empty array when there
    // is no delegate, so callers must handle null.
    if (this.delegate == null) {
      return null;
    }
    return this.delegate.getPrimaryKeys(catalog, schema, table);
  }
  
  @Override
  public IndexInfo[] getIndexes(String catalog, String schema, String table, int kind)
    throws Exception
  {
    if (this.delegate == null) {
      // Also returns null, not an empty array, without a delegate.
      return null;
    }
    return this.delegate.getIndexes(catalog, schema, table, kind);
  }
  
  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure)
    throws Exception
  {
    if (this.delegate == null) {
      return new ProcedureInfo[0];
    }
    return this.delegate.getProcedures(catalog, schema, procedure);
  }
  
  @Override
  public ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure)
    throws Exception
  {
    if (this.delegate == null) {
      return new ProcedureParameterInfo[0];
    }
    return this.delegate.getProcedureParameters(catalog, schema, procedure);
  }
  
  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table)
    throws Exception
  {
    if (this.delegate == null) {
      return new ForeignKeyInfo[0];
    }
    return this.delegate.getForeignKeys(catalog, schema, table);
  }
  
  @Override
  public Query prepare(ParsedSql parsedSql)
    throws Exception
  {
    if (this.delegate == null) {
      // Without a delegate no Query is produced, and callers receive null.
      return null;
    }
    return this.delegate.prepare(parsedSql);
  }
  
  @Override
  public QueryDescription describe(Query query)
    throws Exception
  {
    if (this.delegate == null) {
      return null;
    }
    return this.delegate.describe(query);
  }
  
  @Override
  public ResultReader execute(Query query, QueryParameters parameters, int mode)
    throws Exception
  {
    ParsedSql parsedSql = query.getParsedSql();
    // The fast path needs three things: exactly one statement, a passthrough reason (the
    // QueryPassthrough property, the query's own flag, or an ExecStatement body), and a delegate.
    // For example, two statements with QueryPassthrough on still fall through to local processing.
    if ((parsedSql.getStatementCount() == 1) && ((this.queryPassthrough) || (query.isPassthrough()) || ((parsedSql.getStatement().getBody() instanceof ExecStatement))) && (this.delegate != null)) {
      return this.delegate.execute(query, parameters, mode);
    }
    SqlStatement statement = parsedSql.getStatement();
    // For a derived-table source, the delegate's result columns become the projected list; see
    // queryFromRows.
    if ((statement.getSource() instanceof DerivedTableSource)) {
      return queryFromRows(query, parameters, mode);
    }
    // Handles a source with an empty table name, such as a select of constant expressions. It
    // applies only when neither passthrough nor SupportNoTableQuery is on, and the select list is
    // then evaluated with no table behind it.
    if ((!this.queryPassthrough) && (!this.settings.getBooleanOption(ProviderOption.SupportNoTableQuery, false)) && (statement.getSource() != null) && (statement.getSource().getTableName().equals(""))) {
      return buildEmptyTableQuery(statement);
    }
    SqlStatement resolved = statement;
    // Only statements with a source are rewritten. resolveAliases returns a new object only when
    // something changed, and the unrewritten statement stays in the local variable for the later
    // steps.
    if (statement.getSource() != null)
    {
      resolved = resolveAliases(statement);
      // Schema-only execution needs no values, so parameters are bound only when real rows are
      // wanted.
      if (!ExecutionFlags.isSchemaOnly(mode)) {
        ParameterBinder.bind(resolved, parameters, this.settings.getSqlContext());
      }
      // The resolved statement replaces the parsed one so that the delegate executes the rewritten
      // form.
      query.getParsedSql().setStatement(resolved);
    }
    ResultReader reader = null;
    // Without a delegate the reader stays null and is passed on as null.
    if (this.delegate != null) {
      reader = this.delegate.execute(query, parameters, mode);
    }
    // Once the delegate has opened a reader, any failure below closes it before the exception
    // propagates.
    try
    {
      StatementBody body = statement.getBody();
      TableReference table = null;
      if (body != null) {
        table = body.getTable();
      }
      if (table == null) {
        table = new TableReference("");
      }
      // A statement with no source gets the delegate's reader back unprojected, which may be null.
      if (statement.getSource() == null) {
        return reader;
      }
      // If either the resolved or the original statement has joins, the join rewrite runs against
      // the delegate's reader.
      if (((resolved.getSource() != null) && (resolved.getSource().hasJoins())) || ((statement.getSource() != null) && (statement.getSource().hasJoins())))
      {
        SqlStatement rewritten = JoinRewriter.rewrite(statement, reader);
        // The original reference is kept when the rewrite produced an equal statement.
        if (!rewritten.equals(statement)) {
          statement = rewritten;
        }
      }
      if ((statement.getBody() instanceof SelectStatement))
      {
        ColumnList columns = statement.getBody().getColumns();
        // Replaces wildcard entries in place with plain column references that carry the
        // wildcard's expression name; this mutates the statement's own column list.
        for (int i = 0; i < columns.size(); i++)
        {
          ColumnExpression column = columns.get(i);
          if ((column instanceof WildcardColumn)) {
            columns.set(i, new ColumnReference(column.getExpressionName()));
          }
        }
      }
      // Whether the source already resolved aliases is taken from the SourceResolvesAliases
      // option, which defaults to false.
      ResultBuilder builder = new ResultBuilder(this.settings, reader).project(new EvaluationContext(), statement.getBody(), this.settings.getBooleanOption(ProviderOption.SourceResolvesAliases, false));
      return builder.build();
    }
    catch (Exception e)
    {
      if (reader != null) {
        try
        {
          // A failure while closing is swallowed, so the original exception is the one rethrown.
          reader.close();
        }
        catch (Exception closeError) {}
      }
      throw e;
    }
  }
  
  @Override
  public void open()
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.open();
    }
  }
  
  @Override
  public void rollbackTransaction()
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.rollbackTransaction();
    }
  }
  
  @Override
  public void close()
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.close();
    }
  }
  
  @Override
  public QueryProcessor getDelegate()
    throws Exception
  {
    return this.delegate;
  }
  
  @Override
  public void cancel(Query query)
    throws Exception
  {
    if (this.delegate != null) {
      this.delegate.cancel(query);
    }
  }
  
  public SqlStatement resolveAliases(SqlStatement statement)
    throws Exception
  {
    // All resolution happens on a clone. The caller's statement is returned untouched when no
    // resolver reports a change.
    SqlStatement copy = (SqlStatement)statement.clone();
    TableResolver tableResolver = this.settings.createTableResolver(copy.getBody());
    // The resolvers are built outside the try block, so exceptions from their construction are not
    // wrapped in ProviderException.
    FunctionAliasResolver functionAliases = new FunctionAliasResolver(copy.getSource().getFunctions());
    ColumnAliasResolver columnAliases = new ColumnAliasResolver(copy, this.settings.getBooleanOption(ProviderOption.SourceResolvesAliases, false));
    TableAliasResolver tableAliases = new TableAliasResolver(tableResolver, copy);
    try
    {
      // The three resolvers always all run, in the order functions, columns, tables, because each
      // result is stored before the flags are combined.
      boolean functionsChanged = functionAliases.resolveFunctionAliases(copy);
      boolean columnsChanged = columnAliases.resolveColumnAliases(copy);
      boolean tablesChanged = tableAliases.resolveTableAliases(copy);
      if ((functionsChanged) || (columnsChanged) || (tablesChanged))
      {
        NormalizeOptions options = new NormalizeOptions();
        options.set(NormalizeOption.FixUniqueAlias, Boolean.valueOf(true));
        // Normalization with FixUniqueAlias runs only on a changed copy, and the normalized copy
        // becomes the result.
        copy.normalize(options.build(), null);
        statement = copy;
      }
      return statement;
    }
    catch (Exception e)
    {
      // Any resolver failure is rethrown as a ProviderException tagged FuncAliasContext, keeping
      // the cause.
      throw new ProviderException("FuncAliasContext", Utils.errorMessage(e), e);
    }
  }
  
  public ResultReader buildEmptyTableQuery(SqlStatement statement)
    throws Exception
  {
    // Returns null when the statement, its body or its column list is missing.
    if ((statement != null) && (statement.getBody() != null) && (statement.getBody().getColumns() != null))
    {
      for (ColumnExpression column : statement.getBody().getColumns())
      {
        // Every selected expression must be table-independent; a single column reference is enough
        // to reject the whole query.
        if (!ExpressionAnalyzer.isTableIndependent(column)) {
          throw ErrorFactory.create("Core", ErrorFactory.localize("The table name is not specified."), new Object[0]);
        }
      }
      // The base reader has no columns and no rows; the ExpressionResultReader evaluates the
      // select list over it.
      ResultReader emptyReader = new ResultBuilder(this.settings, null).fromRows(new ColumnInfo[0], new Vector()).build();
      ProviderSettings readerSettings = new ProviderSettings(this.settings, null, new ColumnInfo[0]);
      // Functions are evaluated locally because source-side function resolution is disabled for
      // this reader.
      readerSettings.setOption(ProviderOption.SourceResolvesFunctions, "Disable");
      ExpressionResultReader reader = new ExpressionResultReader(this.settings, statement.getBody(), emptyReader);
      reader.setSchema(new ColumnSchema(emptyReader.getColumns()));
      reader.setSettings(readerSettings);
      reader.setStrict(false);
      // initialize is called after schema, settings and strictness are set, so it sees the final
      // configuration.
      reader.initialize();
      return reader;
    }
    return null;
  }
  
  private ResultReader queryFromRows(Query query, QueryParameters parameters, int mode)
    throws Exception
  {
    ResultReader reader = null;
    SqlStatement statement = query.getParsedSql().getStatement();
    if (this.delegate != null) {
      reader = this.delegate.execute(query, parameters, mode);
    }
    // Without a delegate the null reader is passed on, as execute does.
    if (reader == null) {
      return null;
    }
    ColumnList columns = new ColumnList();
    // The projected column list mirrors the delegate's result columns one for one.
    ColumnInfo[] columnInfos = reader.getColumns();
    for (ColumnInfo columnInfo : columnInfos)
    {
      // A column whose table name is empty becomes an unqualified reference; otherwise it is
      // qualified with catalog, schema and table. The alias is kept in both cases.
      ColumnExpression column = Utils.isNullOrEmpty(columnInfo.getTableName()) ? 
        new ColumnReference(columnInfo.getColumnName(), columnInfo.getAlias()) : 
        new ColumnReference(new TableReference(columnInfo.getCatalog(), columnInfo.getSchema(), columnInfo.getTableName()), columnInfo.getColumnName(), columnInfo.getAlias());
      // Binding each reference to its ColumnSource ties the projected value to the delegate's
      // column.
      column.setSource(new ColumnSource(columnInfo));
      columns.add(column);
    }
    StatementBody body = new SimpleSelectStatement(null);
    body.setColumns(columns);
    TableReference sourceTable = statement.getBody().getTable();
    TableReference table;
    if (sourceTable == null) {
      // With no table on the original body, a table reference named DUMMY is used so the new body
      // still has a table.
      table = new TableReference("DUMMY");
    } else {
      table = (TableReference)sourceTable.clone();
    }
    body.setTable(table);
    // Passes true as the resolves-aliases flag, because the columns already carry their aliases
    // from the delegate.
    return new ResultBuilder(this.settings, reader).project(new EvaluationContext(), body, true).build();
  }
}
