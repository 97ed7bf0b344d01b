package VelroDor;

public class CommandLine {
  public static final String nodeIdOption = "nodeid";
  public static final String productInfoOption = "productinfo";
  public static final String versionOption = "version";
  public static final String consoleOption = "console";

  public static CommandLineOptions parse(String[] args) {
    CommandLineOptions options = new CommandLineOptions();
    String name = null;
    for (String arg : args == null ? new String[0] : args) {
      if (arg.length() > 1 && arg.startsWith("-")) {
        name = arg.substring(1);
        options.put(name, "");
      } else if (name != null) {
        options.put(name, arg);
        name = null;
      }
    }
    return options;
  }

  public static void execute(DriverCommandHandler handler, CommandLineOptions options, String productName) throws Exception {
    handler.handle(options, productName);
  }
}
