package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class StatementExpressions {
  public static <T extends Expression> List<T> find(SqlStatement statement, Class<T> type) {
    StatementBody body = statement.getBody();
    List<Expression> roots = new ArrayList<Expression>(body.getColumns());
    roots.add(body.getCriteria());
    if (body instanceof SelectStatement) {
      roots.addAll(((SelectStatement) body).getOrderBy());
    }
    for (TableReference join : body.getTable() == null ? new ArrayList<TableReference>() : body.getTable().getJoins()) {
      roots.add(join.getJoinCondition());
    }
    List<T> found = new ArrayList<T>();
    for (Expression root : roots) {
      if (root != null) {
        found.addAll(root.find(type));
      }
    }
    return found;
  }
}
