package VelroDor;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class MachineInfo {
  public static String getHostname() throws Exception {
    return InetAddress.getLocalHost().getHostName();
  }

  public static String getNodeId(String hostname) {
    CRC32 crc = new CRC32();
    crc.update(hostname.getBytes(StandardCharsets.UTF_8));
    return String.format("%08X", crc.getValue());
  }
}
