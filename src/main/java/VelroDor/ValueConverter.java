package VelroDor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class ValueConverter {
  public String asString(Object value, String fallback) {
    if (value == null) {
      return fallback;
    }
    if (value instanceof Date) {
      return new DateValue(((Date) value).getTime()).format("yyyy-MM-dd HH:mm:ss");
    }
    return value.toString();
  }

  public boolean isNumeric(Object value) {
    return value instanceof Number || (value instanceof String && value.toString().trim().matches("-?\\d+(\\.\\d+)?"));
  }

  public BigDecimal asNumber(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    return new BigDecimal(value.toString().trim());
  }

  public Boolean asBoolean(Object value) {
    if (value == null || value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    return Utils.parseBoolean(value.toString(), false);
  }

  public int compare(Object left, Object right) {
    if (left instanceof Date || right instanceof Date) {
      return Long.compare(asTime(left), asTime(right));
    }
    if ((left instanceof Number || right instanceof Number) && isNumeric(left) && isNumeric(right)) {
      return asNumber(left).compareTo(asNumber(right));
    }
    if (left instanceof Boolean || right instanceof Boolean) {
      return Boolean.compare(asBoolean(left), asBoolean(right));
    }
    return left.toString().compareToIgnoreCase(right.toString());
  }

  private long asTime(Object value) {
    return value instanceof Date ? ((Date) value).getTime() : DateValue.parse(value.toString()).getTime();
  }

  public Object convert(String value, int dataType) {
    if (value == null || (value.isEmpty() && dataType != Types.VARCHAR)) {
      return null;
    }
    switch (dataType) {
    case Types.BOOLEAN:
      return Utils.parseBoolean(value, false);
    case Types.INTEGER:
      return Integer.valueOf(value.trim());
    case Types.BIGINT:
      return Long.valueOf(value.trim());
    case Types.TIMESTAMP:
      return new Timestamp(DateValue.parse(value).getTime());
    default:
      return value;
    }
  }
}
