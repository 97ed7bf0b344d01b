/*
 * Implements the two-argument FORMAT SQL function, which renders a value through a pattern as
 * VARCHAR.
 */
package VelroDor;

import java.text.DecimalFormat;
import java.util.Date;

public class FormatFunction extends SqlFunction {
  public FormatFunction() {
    super("FORMAT", java.sql.Types.VARCHAR, 2, 2);
  }

  public Object evaluate(QueryContext context, Object[] arguments) throws Exception {
    checkArguments(arguments);
    // A null value gives null whatever the pattern, and a null pattern becomes the empty string.
    if (isNull(arguments[0])) {
      return null;
    }
    String pattern = converter.asString(arguments[1], "");
    if (arguments[0] instanceof Date) {
      return new DateValue(((Date) arguments[0]).getTime()).format(pattern);
    }
    // Numbers use DecimalFormat, e.g. 1234.5 with "#,##0.00" gives 1,234.50.
    if (converter.isNumeric(arguments[0])) {
      return new DecimalFormat(pattern).format(converter.asNumber(arguments[0]));
    }
    // Any other value is parsed from its text as a date and then formatted as one.
    return DateValue.parse(arguments[0].toString()).format(pattern);
  }
}
