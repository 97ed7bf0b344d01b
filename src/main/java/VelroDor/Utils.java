package VelroDor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {
  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  public static String coalesce(String value, String fallback) {
    return isNullOrEmpty(value) ? fallback : value;
  }

  public static String defaultIfEmpty(String value, String fallback) {
    return coalesce(value, fallback);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean stringEquals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean startsWith(String value, String prefix, boolean caseSensitive) {
    return value != null && value.regionMatches(!caseSensitive, 0, prefix, 0, prefix.length());
  }

  public static boolean contains(String value, String part, boolean caseSensitive) {
    return value != null && (caseSensitive ? value.contains(part) : value.toLowerCase().contains(part.toLowerCase()));
  }

  public static String replace(String value, String from, String to) {
    return value == null ? null : value.replace(from, to);
  }

  public static String[] split(String value, String separator) {
    return value == null ? new String[0] : value.split(Pattern.quote(separator));
  }

  public static String normalizeKey(String key) {
    return key == null ? null : key.toLowerCase();
  }

  public static boolean parseBoolean(String value, boolean fallback) {
    if (isNullOrEmpty(value)) {
      return fallback;
    }
    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1") || value.equalsIgnoreCase("on");
  }

  public static boolean toBoolean(String value, boolean fallback) {
    return parseBoolean(value, fallback);
  }

  public static boolean isNumeric(String value) {
    return value != null && value.trim().matches("-?\\d+");
  }

  public static int toInt(String value, int fallback) {
    return isNullOrEmpty(value) ? fallback : Integer.parseInt(value.trim());
  }

  public static long toLong(String value, long fallback) {
    return isNullOrEmpty(value) ? fallback : Long.parseLong(value.trim());
  }

  public static int parseInt(String value) {
    return Integer.parseInt(value.trim());
  }

  public static String intToString(int value) {
    return String.valueOf(value);
  }

  public static String formatNumber(long value) {
    return String.valueOf(value);
  }

  public static String format(String pattern, String[] args) {
    return ErrorFactory.format(pattern, (Object[]) args);
  }

  public static String errorMessage(Throwable e) {
    return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
  }

  public static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  public static byte[] toBinary(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }

  public static String decodeBytes(byte[] data, String charset) {
    return Charset.isSupported(charset) ? new String(data, Charset.forName(charset)) : bytesToString(data);
  }

  public static byte[] encodeBytes(byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  public static String encodeToString(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static void copyAttributes(AttributeSet from, AttributeSet to, boolean merge) {
    if (!merge) {
      to.removeAttributes("*");
    }
    for (String name : from.getNames()) {
      to.set(name, null);
      List<String> values = from.getAll(name);
      for (int i = 0; i < values.size(); i++) {
        to.setAt(name, values.get(i), i);
      }
    }
  }

  public static boolean fileExists(String path) {
    return new File(path).exists();
  }

  public static String fileName(String path) {
    return new File(path).getName();
  }

  public static void createDirectories(String path) throws CoreException {
    try {
      Files.createDirectories(new File(path).toPath());
    } catch (IOException e) {
      throw new CoreException("IOException", errorMessage(e), e);
    }
  }

  public static String uniqueFilePath(String name, String folder) throws IOException {
    File file = new File(folder, name);
    int dot = name.lastIndexOf('.');
    String stem = dot > 0 ? name.substring(0, dot) : name;
    String extension = dot > 0 ? name.substring(dot) : "";
    for (int i = 1; file.exists(); i++) {
      file = new File(folder, stem + "(" + i + ")" + extension);
    }
    return file.getPath();
  }

  public static void writeText(CoreOptions options, String text, String path) throws CoreException {
    writeTextAppend(options, text, path, false);
  }

  public static void writeTextAppend(CoreOptions options, String text, String path, boolean append) throws CoreException {
    write(text.getBytes(StandardCharsets.UTF_8), path, append);
  }

  public static void writeBytes(CoreOptions options, byte[] data, String path) throws CoreException {
    write(data, path, false);
  }

  private static void write(byte[] data, String path, boolean append) throws CoreException {
    File file = new File(path);
    try {
      if (file.getParentFile() != null) {
        Files.createDirectories(file.getParentFile().toPath());
      }
      try (OutputStream out = new FileOutputStream(file, append)) {
        out.write(data);
      }
    } catch (IOException e) {
      throw new CoreException("IOException", errorMessage(e), e);
    }
  }
}
