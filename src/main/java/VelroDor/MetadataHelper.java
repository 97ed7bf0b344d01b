package VelroDor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MetadataHelper {
  private static Script mailbox;

  public static synchronized Script getMailboxScript() throws Exception {
    if (mailbox == null) {
      try (InputStream in = MetadataHelper.class.getResourceAsStream("MAILBOX.RSD")) {
        mailbox = new Script(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return mailbox;
  }

  public static Script findScript(CoreConnection connection, String name, String extension) throws Exception {
    SchemaSource source = connection.getSchemaSource();
    String text = source == null ? null : source.getScript(name);
    if (text == null) {
      text = SystemScripts.getEmail().getScript(name + extension);
    }
    return text == null ? null : new Script(text);
  }

  public static boolean isMailbox(CoreConnection connection, String table) throws Exception {
    return !table.equalsIgnoreCase("sys_querystats") && findScript(connection, table, ".RSD") == null;
  }

  public static ColumnInfo[] tableColumns(CoreConnection connection, String table, String tag) throws Exception {
    if (table.equalsIgnoreCase("sys_querystats")) {
      QueryStatsTable stats = new QueryStatsTable();
      stats.initialize();
      return tag.equals("attr") ? stats.getColumns() : new ColumnInfo[0];
    }
    Script script = findScript(connection, table, ".RSD");
    return (script == null ? getMailboxScript() : script).getColumns(table, tag);
  }

  public static ColumnSchema getColumns(ScriptSession session, String table) throws ProviderException {
    try {
      return new ColumnSchema(tableColumns(session.getConnection(), table, "attr"));
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("Metadata", Utils.errorMessage(e), e);
    }
  }

  @SuppressWarnings("unchecked")
  public static List<AttributeSet> getMailboxes(ScriptSession session) throws Exception {
    List<AttributeSet> mailboxes = (List<AttributeSet>) session.getConnection().getMetadataCache().get("mailboxes");
    if (mailboxes == null) {
      mailboxes = session.call("emailadoSysTables", withConnection(session.getConnection(), new AttributeSet()));
      session.getConnection().getMetadataCache().put("mailboxes", mailboxes);
    }
    return mailboxes;
  }

  public static AttributeSet withConnection(CoreConnection connection, AttributeSet inputs) {
    AttributeSet attributes = new AttributeSet();
    connection.getConfig().getProperties().forEach(attributes::set);
    Utils.copyAttributes(inputs, attributes, true);
    return attributes;
  }

  public static AttributeSet getTableInfo(ScriptSession session, String table, boolean required) throws ProviderException {
    try {
      for (AttributeSet mailbox : getMailboxes(session)) {
        if (table.equalsIgnoreCase(mailbox.get("TableName"))) {
          return mailbox;
        }
      }
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("Metadata", Utils.errorMessage(e), e);
    }
    if (required) {
      throw new MailTableException("The mailbox [" + table + "] does not exist.");
    }
    return new AttributeSet();
  }

  public static String getCriteriaValue(Expression criteria, String name) {
    return getCriteriaValues(criteria).get(name);
  }

  public static AttributeSet getCriteriaValues(Expression criteria) {
    AttributeSet values = new AttributeSet();
    for (Expression condition : conditions(criteria, new ArrayList<Expression>())) {
      List<Expression> sides = condition.getChildren();
      if (condition instanceof OperatorExpression && ((OperatorExpression) condition).getOperator().equals("=")) {
        for (int i = 0; i < 2; i++) {
          if (sides.get(i) instanceof ColumnReference && sides.get(1 - i) instanceof Literal) {
            values.set(((ColumnReference) sides.get(i)).getName(), new ValueConverter().asString(((Literal) sides.get(1 - i)).getValue(), null));
          }
        }
      }
    }
    return values;
  }

  public static List<Expression> conditions(Expression criteria, List<Expression> found) {
    if (criteria instanceof OperatorExpression && ((OperatorExpression) criteria).getOperator().equals("AND")) {
      for (Expression child : criteria.getChildren()) {
        conditions(child, found);
      }
    } else if (criteria != null) {
      found.add(criteria);
    }
    return found;
  }

  public static String getColumnValue(Iterable<? extends NamedExpression> columns, String name) throws ProviderException {
    for (NamedExpression column : columns) {
      if (name.equalsIgnoreCase(column.getName())) {
        try {
          return new ValueConverter().asString(column.evaluate(new QueryContext()), null);
        } catch (Exception e) {
          throw new ProviderException("Metadata", Utils.errorMessage(e), e);
        }
      }
    }
    return null;
  }
}
