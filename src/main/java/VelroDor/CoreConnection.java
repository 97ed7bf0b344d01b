package VelroDor;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CoreConnection {
  private static final ThreadLocal<CoreConnection> current = new ThreadLocal<CoreConnection>();
  private final String id = UUID.randomUUID().toString();
  private final ConnectionConfig config;
  private final JDBCClassFactory factory;
  private final Connection connection;
  private final ConnectionSettings settings;
  private final QueryProcessor processor;
  private final Map<String, Object> metadataCache = new HashMap<String, Object>();
  private SchemaSource schemaSource;
  private boolean closed;
  public int rowLimit = -1;

  public CoreConnection(ConnectionConfig config, JDBCClassFactory factory, Connection connection) {
    this.config = config;
    this.factory = factory;
    this.connection = connection;
    this.settings = new ConnectionSettings(config);
    this.processor = new PassthroughQueryProcessor(settings, new ScriptQueryProcessor(this));
  }

  public static CoreConnection current() {
    return current.get();
  }

  public ConnectionConfig getConfig() {
    return config;
  }

  public JDBCClassFactory getFactory() {
    return factory;
  }

  public Connection getConnection() {
    return connection;
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  public QueryProcessor getProcessor() {
    return processor;
  }

  public Map<String, Object> getMetadataCache() {
    return metadataCache;
  }

  public String getProperty(String name) {
    return config.get(name);
  }

  public void setProperty(String name, Object value) {
    config.set(name, value == null ? null : value.toString());
  }

  public int getIntProperty(String name, int fallback) {
    return Utils.toInt(getProperty(name), fallback);
  }

  public LogFile getLogger() {
    return LogFile.forPath(getProperty("Logfile"));
  }

  public void log(String message, int level) {
    LogFile logger = getLogger();
    if (logger != null && level <= getIntProperty("Verbosity", 1)) {
      logger.write(level, "{0}", new Object[] { message });
    }
  }

  public SchemaSource getSchemaSource() {
    return schemaSource;
  }

  public void setSchemaSource(SchemaSource schemaSource) {
    this.schemaSource = schemaSource;
  }

  public void testConnection() throws Exception {
    execute("SELECT * FROM sys_connect", null);
  }

  public ResultData execute(String sql, QueryParameters parameters) throws Exception {
    log("Executing query: [" + sql + "]", 2);
    ParsedQuery parsed = ParsedQuery.parse(sql);
    ResultData data = null;
    for (SqlStatement statement : parsed.statements) {
      data = run(new ParsedSql(statement), parameters, settings, sql);
    }
    return data;
  }

  public ResultData run(SqlStatement statement, QueryParameters parameters, ConnectionSettings runSettings) throws Exception {
    return run(new ParsedSql(statement), parameters, runSettings, null);
  }

  private ResultData run(ParsedSql parsed, QueryParameters parameters, ConnectionSettings runSettings, String sql) throws Exception {
    CoreConnection previous = current.get();
    QueryStats stats = runSettings.isInternal() || sql == null ? null : QueryStatsRegistry.start(id, sql);
    current.set(this);
    try {
      boolean procedure = parsed.getStatement().getBody() instanceof ExecStatement;
      ParameterBinder.bind(parsed.getStatement(), parameters, runSettings.getSqlContext());
      ResultData data = ResultData.read(processor.execute(processor.prepare(parsed), parameters, 0), rowLimit);
      data.setProcedure(procedure);
      if (stats != null) {
        stats.affectedRows = data.getAffectedRows() >= 0 ? data.getAffectedRows() : data.getRows().size();
      }
      return data;
    } finally {
      current.set(previous);
      if (stats != null) {
        stats.running = false;
      }
    }
  }

  public boolean isClosed() {
    return closed;
  }

  public void close() throws Exception {
    if (!closed) {
      closed = true;
      QueryStatsRegistry.remove(id);
      processor.close();
    }
  }
}
