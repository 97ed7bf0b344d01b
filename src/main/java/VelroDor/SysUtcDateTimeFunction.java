package VelroDor;

import java.sql.Timestamp;

public class SysUtcDateTimeFunction extends SqlFunction {
  public SysUtcDateTimeFunction() {
    super("SYSUTCDATETIME", java.sql.Types.TIMESTAMP, 0, 0);
  }

  public Object evaluate(QueryContext context, Object[] arguments) throws Exception {
    checkArguments(arguments);
    return new Timestamp(System.currentTimeMillis());
  }
}
