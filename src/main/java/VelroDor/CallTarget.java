package VelroDor;

interface CallTarget {
    void onStatus(int status);

    void onString(String first, String second, boolean flag, long count, String third);

    void onBytes(int sender, long offset, byte[] content);

    void onClose(int callId);
}
