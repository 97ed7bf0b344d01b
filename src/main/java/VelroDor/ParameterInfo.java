package VelroDor;

import java.sql.Types;

public class ParameterInfo {
  public final int index;
  public final int dataType;

  public ParameterInfo(int index) {
    this.index = index;
    this.dataType = Types.VARCHAR;
  }
}
