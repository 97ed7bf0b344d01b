/*
 * A named function call node holding argument expressions. Evaluation first tries the registry's
 * rewrite rules. Next it looks for a column whose label equals the call's text, and only then runs
 * the registered function on evaluated arguments. toString builds the upper-case call text that
 * the label lookup compares against.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class FunctionCall extends NamedExpression {
  private ExpressionList<Expression> arguments;

  public FunctionCall(String name, ExpressionList<Expression> arguments) {
    this(name, null, arguments);
  }

  public FunctionCall(String name, String dataType, ExpressionList<Expression> arguments) {
    this.name = name;
    this.dataType = dataType;
    this.arguments = arguments;
  }

  public ExpressionList<Expression> getArguments() {
    return arguments;
  }

  /**
   * Takes over another call's name, type and argument list, so a rewrite can replace this node
   * without touching its parent.
   */
  public void become(FunctionCall other) {
    name = other.name;
    dataType = other.dataType;
    arguments = other.arguments;
  }

  public List<Expression> getChildren() {
    // Returns a new list of the arguments, so changes to it do not alter this call's argument
    // list.
    return new ArrayList<Expression>(arguments);
  }

  public Object evaluate(QueryContext context) throws Exception {
    Expression rewritten = FunctionRegistry.rewrite(this);
    if (rewritten != this) {
      return rewritten.evaluate(context);
    }
    // A column already labelled with this call's text, e.g. FORMAT(1, '0.0'), is read from the
    // current row instead of being recomputed.
    int column = context.findLabel(toString());
    if (column >= 0) {
      return context.row[column];
    }
    UserFunction function = FunctionRegistry.get(name);
    if (function == null) {
      throw ErrorFactory.create("Function", "The function [{0}] is not supported.", name);
    }
    // Arguments are evaluated left to right before the call, so the function receives plain
    // values.
    Object[] values = new Object[arguments.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = arguments.get(i).evaluate(context);
    }
    return function.evaluate(context, values);
  }

  public String toString() {
    StringBuilder text = new StringBuilder(name.toUpperCase()).append('(');
    // Arguments are joined with a comma and a space, e.g. format with 1 and '0.0' becomes
    // FORMAT(1, '0.0').
    for (int i = 0; i < arguments.size(); i++) {
      text.append(i > 0 ? ", " : "").append(arguments.get(i));
    }
    return text.append(')').toString();
  }
}
