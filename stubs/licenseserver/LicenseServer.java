/*
 * Stand-in for the maker's licence server, which cannot be reached from here. It refuses every
 * activation, trial request and key, as a licence server that has no record of this machine does.
 */
package licenseserver;

public class LicenseServer {
  public static boolean verify(String key) {
    return false;
  }

  public static void activate(String productKey, String name, String email, String fileLocation) throws Exception {
    throw new Exception("The license server refused the request: no license is available for this product.");
  }
}
