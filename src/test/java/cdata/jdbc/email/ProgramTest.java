/*
 * Starts the driver's command-line entry point in a separate JVM that uses this JVM's java binary
 * and classpath. Each run writes the given text to standard input and returns the merged output
 * with the exit code appended. The tests cover the information flags, the interactive console,
 * licence activation and unknown arguments.
 */
package cdata.jdbc.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProgramTest {
  static String run(String input, String... args) throws Exception {
    List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), EmailDriverMain.class.getName()));
    command.addAll(List.of(args));
    // Standard error is merged into the output so that error text can be checked in the same
    // string.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    // Closing standard input gives the program end of input; without it, the console would wait
    // for more lines.
    process.getOutputStream().close();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return output + "exit " + process.waitFor();
  }

  @Test
  void informationOptions() throws Exception {
    assertTrue(run("", "-version").contains("Corvex JDBC Driver for Email 2023 (Build: 23.0.8750.0)"));
    String info = run("", "-productinfo");
    assertTrue(info.startsWith("8750") && info.contains("SKU: ") && info.contains("Help URL: http"));
    String nodeId = run("", "-nodeid");
    assertTrue(nodeId.matches("(?s)Hostname: .+\tNodeId: [0-9A-F]{8}.*"));
    // The node id must be the same on two separate runs.
    assertEquals(nodeId, run("", "-nodeid"));
  }

  @Test
  void console() throws Exception {
    // The first input line is the connection string and each later line is a query. No server is
    // started here; these queries need no table.
    String output = run("Protocol=POP;Server=localhost;Port=3110\nSELECT 1 + 2 AS n\nSELECT x\nSELECT 'a' AS m\n", "-console");
    // The failing middle query prints its error, but the console carries on with the next query
    // and still exits with 0.
    assertTrue(output.matches("(?s)n\\r?\\n3\\r?\\n.*table name is not specified.*m\\r?\\na\\r?\\nexit 0"), output);
  }

  @Test
  void otherArguments() throws Exception {
    String licence = run("", "-license", "KEY", "-name", "n", "-email", "e@x", "-file", "lic.txt");
    // Activation is refused, and the process must not end with exit code 0.
    assertTrue(licence.contains("license server refused") && !licence.endsWith("exit 0"), licence);
    assertTrue(run("", "-unknown").contains("Usage"));
  }
}
