package VelroDor;

import java.io.Serializable;

public class StatementBody implements Serializable {
  protected final SqlAction action;
  protected TableReference table;
  protected ColumnList columns = new ColumnList();
  protected Expression criteria;

  public StatementBody(SqlAction action, TableReference table) {
    this.action = action;
    this.table = table;
  }

  public SqlAction getAction() {
    return action;
  }

  public TableReference getTable() {
    return table;
  }

  public void setTable(TableReference table) {
    this.table = table;
  }

  public ColumnList getColumns() {
    return columns;
  }

  public void setColumns(ColumnList columns) {
    this.columns = columns;
  }

  public Expression getCriteria() {
    return criteria;
  }

  public void setCriteria(Expression criteria) {
    this.criteria = criteria;
  }
}
