package VelroDor;

import java.util.ArrayList;

public class ParameterList extends ArrayList<ParameterInfo> {
  public ParameterList(int count) {
    for (int i = 1; i <= count; i++) {
      add(new ParameterInfo(i));
    }
  }
}
