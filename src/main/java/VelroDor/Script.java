package VelroDor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Script {
  private final ScriptNode root;
  private final ScriptNode info;

  public Script(String text) {
    ScriptNode document = ScriptNode.parse(text);
    this.root = document.child("script") == null ? document : document.child("script");
    this.info = root.child("info") == null ? ScriptNode.parse("<info/>").child("info") : root.child("info");
  }

  public String getTitle() {
    return info.get("title");
  }

  public String getDescription() {
    return info.get("description");
  }

  public boolean isHidden() {
    return Utils.parseBoolean(info.get("other:ishidden"), false);
  }

  public ColumnInfo[] getColumns(String table, String tag) {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (ScriptNode node : info.children) {
      if (node.tag.equals(tag)) {
        String name = node.get("name").replace("#", "");
        ColumnInfo column = tag.equals("input") ? new InputColumn(table, name, Utils.parseBoolean(node.get("required"), false), node.get("default"))
            : new ColumnInfo(table, name, dataType(node.get("xs:type")));
        column.setKey(Utils.parseBoolean(node.get("key"), false));
        column.setReadOnly(Utils.parseBoolean(node.get("readonly"), false));
        column.setDescription(Utils.coalesce(node.get("desc"), node.get("description")));
        column.setColumnSize(Utils.toInt(node.get("columnsize"), 2000));
        columns.add(column);
      }
    }
    return columns.toArray(tag.equals("input") ? new InputColumn[0] : new ColumnInfo[0]);
  }

  private static int dataType(String type) {
    switch (Utils.coalesce(type, "string").toLowerCase()) {
    case "boolean":
      return Types.BOOLEAN;
    case "int":
    case "integer":
      return Types.INTEGER;
    case "long":
      return Types.BIGINT;
    case "datetime":
    case "date":
      return Types.TIMESTAMP;
    default:
      return Types.VARCHAR;
    }
  }

  public List<AttributeSet> run(String method, AttributeSet attributes, ScriptSession session) throws Exception {
    List<AttributeSet> output = new ArrayList<AttributeSet>();
    execute(root, method, attributes, new HashMap<String, AttributeSet>(), session, output);
    return output;
  }

  private void execute(ScriptNode node, String method, AttributeSet attributes, Map<String, AttributeSet> items, ScriptSession session, List<AttributeSet> output) throws Exception {
    for (ScriptNode child : node.children) {
      String op = child.get("op");
      switch (child.tag) {
      case "script":
        if (child.get("method") == null || child.get("method").equalsIgnoreCase(method)) {
          execute(child, method, attributes, items, session, output);
        }
        break;
      case "set":
        attributes.set(child.get("attr"), child.get("value"));
        break;
      case "equals":
        String attr = child.get("attr");
        String value = attr.startsWith("_connection.") ? session.getProperty(attr.substring(12)) : attributes.get(attr);
        if (Utils.equalsIgnoreCase(value, child.get("value"))) {
          execute(child, method, attributes, items, session, output);
        }
        break;
      case "call":
        for (AttributeSet item : session.call(op, attributes)) {
          items.put(child.get("out"), item);
          execute(child, method, attributes, items, session, output);
        }
        break;
      case "push":
        if (op != null) {
          output.addAll(session.call(op, attributes));
        } else if (items.get(child.get("item")) != null) {
          output.add(items.get(child.get("item")));
        }
        break;
      default:
        break;
      }
    }
  }
}
