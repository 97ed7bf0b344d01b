/*
 * Reads one value from the productinfo.properties resource beside this class, reloading the file
 * on every call; an absent key yields null.
 */
package VelroDor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProductInfo {
  public static String getValue(String name) throws IOException {
    Properties properties = new Properties();
    try (InputStream in = ProductInfo.class.getResourceAsStream("productinfo.properties")) {
      properties.load(in);
    }
    return properties.getProperty(name);
  }
}
