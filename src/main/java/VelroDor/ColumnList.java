package VelroDor;

import java.util.ArrayList;
import java.util.Set;

public class ColumnList extends ArrayList<ColumnExpression> {
  public void fixUniqueAliases() {
    Set<String> seen = new java.util.HashSet<String>();
    for (ColumnExpression column : this) {
      String label = uniqueLabel(seen, column.getLabel());
      if (!label.equals(column.getLabel())) {
        column.setAlias(label);
      }
    }
  }

  public static String uniqueLabel(Set<String> seen, String label) {
    String unique = label;
    for (int i = 1; !seen.add(unique.toLowerCase()); i++) {
      unique = label + i;
    }
    return unique;
  }
}
