/*
 * Rewrites function calls in a statement in place through the registry's rewrite rules, skipping
 * names the source handles itself. Returns whether any call changed.
 */
package VelroDor;

import java.util.List;

public class FunctionAliasResolver {
  private final List<String> sourceFunctions;

  public FunctionAliasResolver(List<String> sourceFunctions) {
    this.sourceFunctions = sourceFunctions;
  }

  public boolean resolveFunctionAliases(SqlStatement statement) throws Exception {
    boolean changed = false;
    for (FunctionCall call : StatementExpressions.find(statement, FunctionCall.class)) {
      // Names are upper-cased before the lookup, so only upper-case entries in the source list can
      // match.
      Expression rewritten = sourceFunctions.contains(call.getName().toUpperCase()) ? call : FunctionRegistry.rewrite(call);
      if (rewritten != call && rewritten instanceof FunctionCall) {
        // become mutates the existing node, so the statement tree keeps its shape; a rewrite that
        // yields something other than a call is ignored.
        call.become((FunctionCall) rewritten);
        changed = true;
      }
    }
    return changed;
  }
}
