/*
 * Wraps a statement body and exposes its table, criteria and columns. clone makes a deep copy by
 * Java serialization, so the body and everything it reaches must be Serializable.
 */
package VelroDor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

public class SqlStatement implements Serializable, Cloneable {
  private final StatementBody body;

  public SqlStatement(StatementBody body) {
    this.body = body;
  }

  public StatementBody getBody() {
    return body;
  }

  public TableReference getSource() {
    return body.getTable();
  }

  public String getTableName() {
    // With no source table the name is the empty string.
    return getSource() == null ? "" : getSource().getTableName();
  }

  public Expression getCriteria() {
    return body.getCriteria();
  }

  public ColumnList getColumns() {
    return body.getColumns();
  }

  public void normalize(Set<NormalizeOption> options, NormalizeListener listener) {
    // FixUniqueAlias is the only option this method acts on.
    if (options.contains(NormalizeOption.FixUniqueAlias)) {
      body.getColumns().fixUniqueAliases();
    }
  }

  public Object clone() {
    return copy(this);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T copy(T value) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(value);
      }
      // Any failure while writing or reading the copy is rethrown as IllegalStateException.
      return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
