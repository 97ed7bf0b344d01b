package VelroDor;

public class ConnectionHelper {
  public static void configure(PopClient client, ConnectionConfig connection) {
    for (String setting : Utils.coalesce(connection.get("Other"), "").split("[;\r\n]+")) {
      if (!setting.trim().isEmpty()) {
        client.config(setting.trim());
      }
    }
  }

  public static String getInfo(ConnectionConfig connection) {
    return connection.get("Server") + ":" + Utils.coalesce(connection.get("Port"), "110");
  }
}
