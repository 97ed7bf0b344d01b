package VelroDor;

abstract class CipherStream {
    protected int mode;
    protected byte[] block;
    protected boolean chainBlocks;
    protected boolean fixedBlockLength;

    CipherStream(byte[] iv, int blockSize, int bufferSize, int cipherMode, int paddingMode, int cipherType) {
        mode = cipherMode;
        block = new byte[blockSize];
    }

    protected abstract void process() throws Exception;
}
