package VelroDor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableReference implements Serializable, Cloneable {
  protected String catalog;
  protected String schema;
  protected String name;
  protected String alias;
  protected Expression joinCondition;
  protected final List<TableReference> joins = new ArrayList<TableReference>();

  public TableReference(String name) {
    this(null, null, name);
  }

  public TableReference(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  public String getTableName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getLabel() {
    return alias != null ? alias : name;
  }

  public boolean hasJoins() {
    return !joins.isEmpty();
  }

  public List<TableReference> getJoins() {
    return joins;
  }

  public Expression getJoinCondition() {
    return joinCondition;
  }

  public void addJoin(TableReference table, Expression condition) {
    table.joinCondition = condition;
    joins.add(table);
  }

  public List<String> getFunctions() {
    return new ArrayList<String>();
  }

  public Object clone() {
    return SqlStatement.copy(this);
  }

  public String toString() {
    return (catalog == null ? "" : catalog + ".") + (schema == null ? "" : schema + ".") + name;
  }
}
