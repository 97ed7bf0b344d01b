package VelroDor;

import java.util.EnumMap;
import java.util.Map;

public class ConnectionSettings implements SettingsProvider {
  protected final ConnectionConfig config;
  protected final Map<ProviderOption, String> options = new EnumMap<ProviderOption, String>(ProviderOption.class);
  private boolean internal;

  public ConnectionSettings(ConnectionConfig config) {
    this.config = config;
  }

  public String getProperty(String name) {
    return config.get(name);
  }

  public boolean getBooleanProperty(String name, boolean fallback) {
    return Utils.parseBoolean(config.get(name), fallback);
  }

  public boolean getBooleanOption(ProviderOption option, boolean fallback) {
    return Utils.parseBoolean(options.get(option), fallback);
  }

  public void setOption(ProviderOption option, String value) {
    options.put(option, value);
  }

  public ConnectionSettings getSqlContext() {
    return this;
  }

  public TableResolver createTableResolver(StatementBody body) {
    return new TableResolver(body);
  }

  public boolean isInternal() {
    return internal;
  }

  public void setInternal(boolean internal) {
    this.internal = internal;
  }
}
