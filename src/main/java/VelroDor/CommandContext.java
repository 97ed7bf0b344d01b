package VelroDor;

public class CommandContext {
  private final ScriptSession session;
  private final AttributeSet attributes;

  public CommandContext(ScriptSession session, AttributeSet attributes) {
    this.session = session;
    this.attributes = attributes;
  }

  public ScriptSession getSession() {
    return session;
  }

  public AttributeSet getAttributes() {
    return attributes;
  }

  public SqlStatement getStatement() {
    return session.getStatement();
  }

  public boolean isProcedure() {
    return session.isProcedure();
  }

  public SqlAction getAction() {
    switch (Utils.coalesce(attributes.get("action"), "Get").toLowerCase()) {
    case "post":
      return SqlAction.INSERT;
    case "merge":
      return SqlAction.UPDATE;
    case "delete":
      return SqlAction.DELETE;
    default:
      return SqlAction.SELECT;
    }
  }
}
