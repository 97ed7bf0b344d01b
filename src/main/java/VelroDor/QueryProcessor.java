/*
 * Methods a query back end implements: liveness and lifecycle (open, close, release), transactions
 * and timeouts, catalog metadata returned as info arrays, and the query path. On that path,
 * prepare turns ParsedSql into a Query, describe reports its columns, execute runs it with
 * parameters and a mode to give a ResultReader, and cancel stops it. getDelegate returns another
 * QueryProcessor.
 */
package VelroDor;

public interface QueryProcessor {
  boolean isAlive() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void beginTransaction() throws Exception;

  void commitTransaction() throws Exception;

  void rollbackTransaction() throws Exception;

  void setTimeout(int timeout) throws Exception;

  void release() throws Exception;

  CatalogInfo[] getCatalogs() throws Exception;

  SchemaInfo[] getSchemas(String catalog) throws Exception;

  TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

  ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

  KeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

  IndexInfo[] getIndexes(String catalog, String schema, String table, int kind) throws Exception;

  ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

  ProcedureParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

  ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

  Query prepare(ParsedSql parsedSql) throws Exception;

  QueryDescription describe(Query query) throws Exception;

  ResultReader execute(Query query, QueryParameters parameters, int mode) throws Exception;

  void open() throws Exception;

  void close() throws Exception;

  QueryProcessor getDelegate() throws Exception;

  void cancel(Query query) throws Exception;
}
