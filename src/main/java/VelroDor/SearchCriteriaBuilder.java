package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class SearchCriteriaBuilder {
  private final boolean isGmail;
  private ColumnSchema columns;
  private String messageIds = "";
  private String idColumn = "Id";
  private String folder = "";
  private int maxItems;
  private final List<Expression> clientFilters = new ArrayList<Expression>();

  public SearchCriteriaBuilder(boolean isGmail) {
    this.isGmail = isGmail;
  }

  public void addColumns(ColumnSchema columns) {
    this.columns = columns;
  }

  public void applyContext(CommandContext context) {
    SqlStatement statement = context.getStatement();
    for (Expression condition : MetadataHelper.conditions(statement.getCriteria(), new ArrayList<Expression>())) {
      String ids = ids(condition);
      if (ids != null) {
        messageIds = ids;
      } else if (!isInputOnly(condition)) {
        clientFilters.add(condition);
      }
    }
    if (statement.getBody() instanceof SelectStatement) {
      SelectStatement select = (SelectStatement) statement.getBody();
      if (select.getOrderBy().isEmpty() && clientFilters.isEmpty() && select.getLimit() > 0) {
        maxItems = select.getOffset() + select.getLimit();
      }
    }
  }

  private String ids(Expression condition) {
    List<Expression> operands = condition.getChildren();
    if (!(condition instanceof OperatorExpression) || operands.isEmpty() || !(operands.get(0) instanceof ColumnReference)
        || !((ColumnReference) operands.get(0)).getName().equalsIgnoreCase("Id")) {
      return null;
    }
    String operator = ((OperatorExpression) condition).getOperator();
    if (!operator.equals("=") && !operator.equals("IN")) {
      return null;
    }
    StringBuilder ids = new StringBuilder();
    for (Expression operand : operands.subList(1, operands.size())) {
      if (!(operand instanceof Literal)) {
        return null;
      }
      ids.append(ids.length() > 0 ? "," : "").append(((Literal) operand).getValue());
    }
    return ids.toString();
  }

  private boolean isInputOnly(Expression condition) {
    for (ColumnReference reference : condition.find(ColumnReference.class)) {
      if (columns != null && columns.findColumn(reference.getName(), reference.getName()) >= 0) {
        return false;
      }
    }
    return true;
  }

  public String getMessageIds() {
    return messageIds;
  }

  public String getIdColumn() {
    return idColumn;
  }

  public String getFolder() {
    return folder;
  }

  public List<Expression> getClientFilters() {
    return clientFilters;
  }

  public int getMaxItems() {
    return maxItems;
  }

  public String getSortCriteria() {
    return "";
  }

  public String getSearchCriteria() {
    return "";
  }
}
