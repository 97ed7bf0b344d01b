package VelroDor;

import java.util.List;

public class CoreOptions {
  private final AttributeSet attributes;
  private final ConnectionConfig connection;
  private final ScriptSession session;
  private final RowHandler handler;
  private Item item = new Item();

  public CoreOptions(AttributeSet attributes, ConnectionConfig connection, ScriptSession session, RowHandler handler) {
    this.attributes = attributes;
    this.connection = connection;
    this.session = session;
    this.handler = handler;
  }

  public String get(String name) {
    String value = attributes.get(name);
    return value != null ? value : attributes.get(name.replace("_", ""));
  }

  public List<String> getAll(String name) {
    return attributes.getAll(name);
  }

  public Object getObject(String name) {
    return "connection".equalsIgnoreCase(name) ? connection : null;
  }

  public Item currentItem() {
    return item;
  }

  public void commitItem() throws CoreException {
    Item committed = item;
    item = new Item();
    session.setCurrentRow(committed);
    try {
      handler.fillResult(committed);
    } catch (CoreException e) {
      throw e;
    } catch (ProviderException e) {
      throw new CoreException("Item", e.getMessage(), e);
    }
  }
}
