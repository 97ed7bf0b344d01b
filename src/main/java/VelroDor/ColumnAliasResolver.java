package VelroDor;

import java.util.List;

public class ColumnAliasResolver {
  private final boolean sourceResolvesAliases;

  public ColumnAliasResolver(SqlStatement statement, boolean sourceResolvesAliases) {
    this.sourceResolvesAliases = sourceResolvesAliases;
  }

  public boolean resolveColumnAliases(SqlStatement statement) {
    if (sourceResolvesAliases || !(statement.getBody() instanceof SelectStatement)) {
      return false;
    }
    boolean changed = false;
    List<Expression> orderBy = ((SelectStatement) statement.getBody()).getOrderBy();
    for (int i = 0; i < orderBy.size(); i++) {
      if (orderBy.get(i) instanceof ColumnReference && ((ColumnReference) orderBy.get(i)).getTable() == null) {
        for (ColumnExpression column : statement.getColumns()) {
          if (column.getAlias() != null && column.getAlias().equalsIgnoreCase(((ColumnReference) orderBy.get(i)).getName())) {
            orderBy.set(i, column instanceof ColumnReference ? new ColumnReference(((ColumnReference) column).getTable(), column.getName(), null) : column.getExpression());
            changed = true;
            break;
          }
        }
      }
    }
    return changed;
  }
}
