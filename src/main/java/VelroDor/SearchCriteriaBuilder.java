/*
 * Turns a statement's criteria into mail-search settings: a message id list, an IMAP SEARCH
 * string, an IMAP SORT string, a count-only folder and a maximum item count. applyContext must be
 * called after addColumns, because input-only conditions are recognised from the column schema.
 * Each condition becomes either the id list, a server search key, or a client filter that the
 * caller applies to fetched messages, and some conditions feed the server search while also
 * staying as client filters.
 */
package VelroDor;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchCriteriaBuilder {
  private final boolean isGmail;
  /**
   * Stays null until addColumns is called; while null every condition counts as input-only.
   */
  private ColumnSchema columns;
  private String messageIds = "";
  private String idColumn = "Id";
  private String folder = "";
  private int maxItems;
  private boolean imap;
  private String sort = "";
  private final StringBuilder search = new StringBuilder();
  private final List<Expression> clientFilters = new ArrayList<Expression>();

  public SearchCriteriaBuilder(boolean isGmail) {
    this.isGmail = isGmail;
  }

  public void addColumns(ColumnSchema columns) {
    this.columns = columns;
  }

  public void applyContext(CommandContext context) {
    SqlStatement statement = context.getStatement();
    imap = Utils.equalsIgnoreCase(context.getAttributes().get("Protocol"), "IMAP");
    // A later Id condition replaces an earlier one's id list instead of merging with it.
    for (Expression condition : MetadataHelper.conditions(statement.getCriteria(), new ArrayList<Expression>())) {
      String ids = ids(condition);
      if (ids != null) {
        messageIds = ids;
      } else if (!isInputOnly(condition) && !(imap && server(condition))) {
        clientFilters.add(condition);
      }
    }
    if (imap) {
      key(MetadataHelper.getCriteriaValue(statement.getCriteria(), "SearchCriteria"));
    }
    if (statement.getBody() instanceof SelectStatement) {
      SelectStatement select = (SelectStatement) statement.getBody();
      // A fetch cap is safe only without sorting or client filters; OFFSET 10 LIMIT 5 caps the
      // fetch at 15 messages.
      if (select.getOrderBy().isEmpty() && clientFilters.isEmpty() && select.getLimit() > 0) {
        maxItems = select.getOffset() + select.getLimit();
      }
      for (int i = 0; imap && i < select.getOrderBy().size(); i++) {
        Expression order = select.getOrderBy().get(i);
        String column = order instanceof ColumnReference ? ((ColumnReference) order).getName().toUpperCase() : "";
        // null marks the sort as unusable and stays null once set; ORDER BY Date DESC, Subject
        // builds "REVERSE DATE SUBJECT ", while any other column makes the whole sort null.
        sort = sort == null || !List.of("DATE", "SUBJECT", "FROM", "SIZE").contains(column) ? null : sort + (select.isDescending(i) ? "REVERSE " : "") + column + " ";
      }
      ColumnList list = statement.getColumns();
      // A bare SELECT COUNT(*) without WHERE on IMAP is answered from the folder itself, recorded
      // in folder and idColumn.
      if (imap && statement.getCriteria() == null && list.size() == 1 && String.valueOf(list.get(0).getExpression()).equals("COUNT(*)")) {
        folder = statement.getTableName();
        idColumn = "COUNT(*)";
      }
    }
  }

  /**
   * Accepts only Id = literal or Id IN (literals), returning them comma-joined, so IN (1, 2) gives
   * "1,2"; any other shape returns null.
   */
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

  /**
   * Adds IMAP search keys for simple column-versus-literal conditions and returns true only when
   * the server search alone is exact, so the condition can leave the client filters.
   */
  private boolean server(Expression condition) {
    List<Expression> sides = condition.getChildren();
    if (!(condition instanceof OperatorExpression) || sides.size() != 2 || !(sides.get(0) instanceof ColumnReference) || !(sides.get(1) instanceof Literal)
        || ((Literal) sides.get(1)).getValue() == null) {
      return false;
    }
    String column = ((ColumnReference) sides.get(0)).getName().toUpperCase(), operator = ((OperatorExpression) condition).getOperator();
    // For LIKE, one leading and one trailing % are stripped, so LIKE '%foo%' searches SUBJECT
    // "foo" and returns true, while LIKE 'foo%' adds the same key but returns false, leaving the
    // prefix check to the client.
    String value = String.valueOf(((Literal) sides.get(1)).getValue()), text = operator.equals("LIKE") ? value.replaceAll("^%|%$", "") : value;
    if (List.of("SUBJECT", "FROM", "TO", "CC", "BCC").contains(column) && (operator.equals("=") || column.equals("SUBJECT") && operator.equals("LIKE") && !text.matches(".*[%_].*"))) {
      key(column + " \"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
      return column.equals("SUBJECT") && value.matches("%[^%_]*%");
    }
    if (column.equals("DATE") && operator.matches("[<>]=?")) {
      try {
        // The date range is widened by one day before and two days after, since IMAP compares
        // whole days; the condition still returns false, so the exact comparison stays a client
        // filter.
        long time = DateValue.parse(value).getTime() + (operator.startsWith(">") ? -86400000L : 2 * 86400000L);
        key((operator.startsWith(">") ? "SENTSINCE " : "SENTBEFORE ") + DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH).format(Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC)));
      } catch (RuntimeException e) {
        return false;
      }
    }
    return false;
  }

  private void key(String key) {
    if (!Utils.isNullOrEmpty(key)) {
      search.append(search.length() > 0 ? " " : "").append(key);
    }
  }

  /**
   * True when no referenced column is in the schema, which includes conditions that name no column
   * at all.
   */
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
    return sort == null ? "" : sort.trim();
  }

  public String getSearchCriteria() {
    return search.toString();
  }
}
