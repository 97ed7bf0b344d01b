package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class TableResolver {
  private final List<TableReference> tables = new ArrayList<TableReference>();

  public TableResolver(StatementBody body) {
    if (body != null && body.getTable() != null) {
      tables.add(body.getTable());
      tables.addAll(body.getTable().getJoins());
    }
  }

  public TableReference resolve(String qualifier) {
    for (TableReference table : tables) {
      if (qualifier.equalsIgnoreCase(table.getLabel()) || qualifier.equalsIgnoreCase(table.getTableName())) {
        return table;
      }
    }
    return null;
  }
}
