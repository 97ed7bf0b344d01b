package VelroDor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptNode {
  private static final Pattern TAG = Pattern.compile(
      "<!--.*?-->|<(/?)([\\w:.-]+)((?:\\s+[^\\s=>/]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>/]+))*)\\s*(/?)>", Pattern.DOTALL);
  private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=>/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>/]+))");
  public final String tag;
  public final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  public final List<ScriptNode> children = new ArrayList<ScriptNode>();

  private ScriptNode(String tag) {
    this.tag = tag.substring(tag.indexOf(':') + 1).toLowerCase();
  }

  public static ScriptNode parse(String text) {
    ScriptNode root = new ScriptNode("#root");
    Deque<ScriptNode> open = new ArrayDeque<ScriptNode>();
    open.push(root);
    Matcher tag = TAG.matcher(text);
    while (tag.find()) {
      if (tag.group(2) == null) {
        continue;
      }
      ScriptNode node = new ScriptNode(tag.group(2));
      if (tag.group(1).equals("/")) {
        while (open.size() > 1 && !open.pop().tag.equals(node.tag)) {
        }
        continue;
      }
      Matcher attribute = ATTRIBUTE.matcher(tag.group(3));
      while (attribute.find()) {
        String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
        node.attributes.put(attribute.group(1), value);
      }
      open.peek().children.add(node);
      if (tag.group(4).isEmpty()) {
        open.push(node);
      }
    }
    return root;
  }

  public String get(String name) {
    return attributes.get(name);
  }

  public ScriptNode child(String tag) {
    for (ScriptNode child : children) {
      if (child.tag.equals(tag)) {
        return child;
      }
    }
    return null;
  }
}
