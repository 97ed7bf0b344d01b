/*
 * Growable 1-based list of statement parameter values.
 */
package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class QueryParameters {
  private final List<Object> values = new ArrayList<Object>();

  public void set(int index, Object value) {
    // Pads with nulls up to index, so set(3, x) on an empty list adds three nulls and then
    // replaces the third; index 0 fails.
    while (values.size() < index) {
      values.add(null);
    }
    values.set(index - 1, value);
  }

  public Object get(int index) {
    // Indexes past the end read as null.
    return index <= values.size() ? values.get(index - 1) : null;
  }

  public int size() {
    return values.size();
  }

  public void clear() {
    values.clear();
  }
}
