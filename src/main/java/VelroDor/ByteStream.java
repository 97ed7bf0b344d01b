package VelroDor;

class ByteStream {
  private final byte[] data;
  private int pos;

  ByteStream() {
    this(new byte[0]);
  }

  ByteStream(byte[] data) {
    this.data = data;
  }

  int length() {
    return data.length;
  }

  int remaining() {
    return data.length - pos;
  }

  int readByte() {
    return data[pos++] & 0xff;
  }
}
