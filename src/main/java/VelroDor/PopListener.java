/*
 * Receives PopClient callbacks, including per-message UID listings and trace lines at levels 0 to
 * 2.
 */
package VelroDor;

public interface PopListener {
  void onUidMatch(int index, String uid, int size);

  void onMessageData(int index, long offset, int length, byte[] data, boolean last);

  void onEvent(String name, String value);

  void log(int level, String message);
}
