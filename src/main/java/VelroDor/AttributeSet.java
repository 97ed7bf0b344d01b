package VelroDor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeSet {
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
  private boolean marked;

  private static String name(String name) {
    return name.endsWith("#") ? name.substring(0, name.length() - 1) : name;
  }

  private List<String> list(String name) {
    return values.get(name(name).toLowerCase());
  }

  public String get(String name) {
    List<String> list = list(name);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public List<String> getAll(String name) {
    List<String> list = list(name);
    return list == null ? new ArrayList<String>() : list;
  }

  public List<String> getNames() {
    return new ArrayList<String>(names.values());
  }

  public int count(String name) {
    return getAll(name).size();
  }

  public String getAt(String name, int index) {
    return getAll(name).get(index);
  }

  public void set(String name, String value) {
    String key = name(name).toLowerCase();
    names.remove(key);
    values.remove(key);
    if (value != null) {
      setAt(name, value, 0);
    }
  }

  public void put(String name, String value) {
    if (name.endsWith("#")) {
      setAt(name, value, count(name));
    } else {
      set(name, value);
    }
  }

  public void setAt(String name, String value, int index) {
    String key = name(name).toLowerCase();
    names.putIfAbsent(key, name(name));
    List<String> list = values.computeIfAbsent(key, k -> new ArrayList<String>());
    while (list.size() <= index) {
      list.add("");
    }
    list.set(index, value);
  }

  public void removeAttributes(String name) {
    if (name == null || name.equals("*")) {
      names.clear();
      values.clear();
    } else {
      set(name, null);
    }
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }
}
