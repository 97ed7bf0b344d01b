package VelroDor;

class ByteArrays {
    static final byte[] DEFAULT = new byte[0];
}
