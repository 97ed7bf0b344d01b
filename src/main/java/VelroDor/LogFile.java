/*
 * Appends timestamped lines to log files, with one shared instance per path. Each write opens the
 * file in append mode, writes one tab-separated line of time, level and formatted message, and
 * closes it. If the file cannot be written, the line goes to standard error.
 */
package VelroDor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogFile {
  private static final Map<String, LogFile> files = new ConcurrentHashMap<String, LogFile>();
  private final String path;

  private LogFile(String path) {
    this.path = path;
  }

  public static LogFile forPath(String path) {
    // Null or empty paths give null, so callers must check before logging; other paths reuse one
    // cached instance.
    return Utils.isNullOrEmpty(path) ? null : files.computeIfAbsent(path, LogFile::new);
  }

  /**
   * Synchronized per instance so lines from this object do not interleave in its file.
   */
  public synchronized void write(int level, String format, Object[] args) {
    // The timestamp is local time down to milliseconds, e.g. 2000-01-01T12:00:00.000.
    String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + ErrorFactory.format(format, args);
    try (PrintWriter out = new PrintWriter(new FileWriter(path, true))) {
      out.println(line);
    } catch (IOException e) {
      System.err.println(line);
    }
  }

  public void log(int level, LogCategory category, String format, Object... args) {
    write(level, "[" + category + "] " + format, args);
  }

  public void logError(int level, LogCategory category, Exception error) {
    StringWriter trace = new StringWriter();
    error.printStackTrace(new PrintWriter(trace));
    // The stack trace is passed as an argument rather than as the pattern, so braces or quotes in
    // it are not parsed.
    write(level, "[" + category + "] {0}", new Object[] { trace.toString() });
  }
}
