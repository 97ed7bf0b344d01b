/*
 * Command-line entry point: parses the arguments, then checks the node-id, product-info, version
 * and console options in that order. The first option present does its job and returns. With no
 * arguments the launcher opens; otherwise the parsed options go to a command handler. Any
 * exception escaping these steps prints its message and ends the process with status -1.
 */
package cdata.jdbc.email;

import VelroDor.CommandLine;
import VelroDor.CommandLineOptions;
import VelroDor.ConsoleRunner;
import VelroDor.DriverCommandHandler;
import VelroDor.Launcher;
import VelroDor.MachineInfo;
import VelroDor.ProductInfo;

import java.io.InputStreamReader;

public class EmailDriverMain {
  public static void main(String[] args) {
    try {
      // Parse command line arguments and handle the requested option
      CommandLineOptions options = CommandLine.parse(args);
      if (options.has(CommandLine.nodeIdOption)) {
        // Kept when the hostname lookup fails, so a node id is still computed and printed,
        // followed by the lookup error message.
        String hostname = "00000000";
        Exception hostnameError = null;
        try {
          hostname = MachineInfo.getHostname();
        } catch (Exception ex) {
          hostnameError = ex;
        }
        String nodeid = MachineInfo.getNodeId(hostname);
        System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeid);
        if (hostnameError != null) {
          System.out.println("Error getting hostname: " + hostnameError.getMessage());
        }
        return;
      }
      if (options.has(CommandLine.productInfoOption)) {
        String helpUrl = ProductInfo.getValue("HelpURL");
        String sku = ProductInfo.getValue("SKU");
        System.out.println("8750\r\nSKU: " + sku + "\r\nHelp URL: " + helpUrl);
        return;
      }
      if (options.has(CommandLine.versionOption)) {
        System.out.println("\r\nCorvex JDBC Driver for Email 2023 (Build: 23.0.8750.0)\r\nCopyright (c) 2023 Corvex Labs LLC - All rights reserved.");
        return;
      }
      if (options.has(CommandLine.consoleOption)) {
        ConsoleRunner console = new ConsoleRunner();
        console.setInput(new InputStreamReader(System.in));
        console.run();
        return;
      }

      // Reached only when none of the options above were given; an empty or null argument array
      // opens the launcher instead of running a command.
      if (args == null || args.length == 0) {
        new Launcher("en").launch();
        return;
      }

      DriverCommandHandler handler = new DriverCommandHandler();
      CommandLine.execute(handler, options, "Corvex JDBC Driver For Email 2023");
    } catch (Exception ex) {
      System.out.println("Error: " + ex.getMessage());
      System.exit(-1);
    }
  }
}
