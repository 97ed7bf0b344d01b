/*
 * Base of the expression tree. Each node evaluates against a query context and may expose
 * children, which find walks depth-first to collect nodes of a given type.
 */
package VelroDor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Expression implements Serializable {
  public abstract Object evaluate(QueryContext context) throws Exception;

  /**
   * Leaves return a new empty list, and composite nodes override this so find can descend.
   */
  public List<Expression> getChildren() {
    return new ArrayList<Expression>();
  }

  public <T extends Expression> List<T> find(Class<T> type) {
    List<T> found = new ArrayList<T>();
    // The node itself is checked before its children, so results come in pre-order.
    if (type.isInstance(this)) {
      found.add(type.cast(this));
    }
    for (Expression child : getChildren()) {
      if (child != null) {
        found.addAll(child.find(type));
      }
    }
    return found;
  }
}
