/*
 * Holds the SELECT-only parts of a statement: ORDER BY expressions with their directions, LIMIT
 * and OFFSET.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class SelectStatement extends StatementBody {
  protected final List<Expression> orderBy = new ArrayList<Expression>();
  /**
   * Kept parallel to orderBy by addOrder; isDescending(i) reads by index, so adding through
   * getOrderBy alone breaks the pairing.
   */
  protected final List<Boolean> descending = new ArrayList<Boolean>();
  /**
   * -1 means no limit.
   */
  protected int limit = -1;
  protected int offset;

  public SelectStatement(TableReference table) {
    super(SqlAction.SELECT, table);
  }

  public void setWhere(Expression criteria) {
    setCriteria(criteria);
  }

  public List<Expression> getOrderBy() {
    return orderBy;
  }

  public boolean isDescending(int index) {
    return descending.get(index);
  }

  public void addOrder(Expression expression, boolean desc) {
    orderBy.add(expression);
    descending.add(desc);
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }
}
