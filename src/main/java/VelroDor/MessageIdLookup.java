package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class MessageIdLookup {
  public static String[] find(String ids, MailConnectionProperties properties) {
    List<String> found = new ArrayList<String>();
    for (String id : Utils.split(ids, ",")) {
      if (!id.trim().isEmpty()) {
        found.add(id.trim());
      }
    }
    return found.toArray(new String[0]);
  }
}
