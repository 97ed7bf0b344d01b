package VelroDor;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

public class DateValue {
  private final long millis;

  public DateValue(long millis) {
    this.millis = millis;
  }

  public static DateValue fromTimestamp(long value, boolean seconds) {
    return new DateValue(seconds ? value * 1000L : value);
  }

  public static DateValue parse(String text) {
    String value = text.trim().replaceAll("\\s+", " ").replaceAll(" \\([^)]*\\)$", "");
    if (Character.isLetter(value.charAt(0)) || value.matches("\\d{1,2} [A-Za-z]{3} .*")) {
      return new DateValue(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli());
    }
    value = value.replace(' ', 'T');
    if (value.length() == 10) {
      return new DateValue(LocalDate.parse(value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    }
    if (value.endsWith("Z") || value.matches(".*[+-]\\d\\d:\\d\\d$")) {
      return new DateValue(ZonedDateTime.parse(value).toInstant().toEpochMilli());
    }
    return new DateValue(LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli());
  }

  public long getTime() {
    return millis;
  }

  public int compare(DateValue other) {
    return Long.compare(millis, other.millis);
  }

  public long diff(DateValue other, int unit) {
    long delta = millis - other.millis;
    return unit == 1 ? delta / 86400000L : delta;
  }

  public String format(String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }
}
