/*
 * Checks license keys with the license server library and installs them through it.
 */
package VelroDor;

import licenseserver.LicenseServer;

public class LicenseManager {
  public static boolean isValidKey(String key) {
    // Null or empty keys fail without calling the verifier.
    return !Utils.isNullOrEmpty(key) && LicenseServer.verify(key);
  }

  public static void validate(int product, Class<?> caller, String runtimeKey, int[] result) {
    if (!isValidKey(runtimeKey)) {
      throw new RuntimeException("Could not find a valid license for using Corvex JDBC Driver for Email 2023 (product " + product + ").");
    }
    // Success is reported by setting the first slot of result to 1; failure throws instead and
    // leaves it unchanged.
    result[0] = 1;
  }

  public static void install(String productKey, String name, String email, String fileLocation) throws Exception {
    LicenseServer.activate(productKey, name, email, fileLocation);
  }
}
