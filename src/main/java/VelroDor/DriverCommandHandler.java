/*
 * Handles the license command-line option. Without a key, it prints the product name followed by a
 * usage text and stops. With a key, it passes the key, name, email and file options to the license
 * installer and then reports success.
 */
package VelroDor;

public class DriverCommandHandler {
  public void handle(CommandLineOptions options, String productName) throws Exception {
    String key = options.get("license");
    if (Utils.isNullOrEmpty(key)) {
      System.out.println(productName + """

          Usage: java -jar <jar> [option]
            -version        print the version
            -productinfo    print the build, SKU and help URL
            -nodeid         print this machine's node id
            -console        run SQL from standard input (first line: connection string)
            -license <key> [-name <name>] [-email <email>] [-file <path>]
                            install a license
            (none)          open the connection window""");
      return;
    }
    // A failed install propagates as an exception, so the success line prints only after install
    // returns.
    LicenseManager.install(key, options.get("name"), options.get("email"), options.get("file"));
    System.out.println("The license was installed.");
  }
}
