/*
 * Plugs Blowfish into CipherStream: the constructor expands the key once into an 18-entry key
 * schedule and four 256-entry S-boxes, and process transforms the inherited block in place with
 * those tables on each call.
 */
package VelroDor;

/**
 * A Blowfish block cipher stream
 */
class BlockCipherStream extends CipherStream {

    private int[] keySchedule; // blowfish key schedule
    private int[] sBoxOne; // blowfish s box one
    private int[] sBoxTwo; // blowfish s box two
    private int[] sBoxThree; // blowfish s box three
    private int[] sBoxFour; // blowfish s box four

    /**
     * Construct a block cipher stream
     *
     * @param key encryption key
     * @param iv initialization vector
     * @param cipherMode cipher mode
     * @param paddingMode padding scheme
     * @param cipherType cipher type
     */
    BlockCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode, int cipherType) {
        // The iv and the two 8s go to the superclass before any key work; Blowfish works on 8-byte
        // blocks.
        super(iv, 8, 8, cipherMode, paddingMode, cipherType);
        keySchedule = new int[18];
        sBoxOne = new int[256];
        sBoxTwo = new int[256];
        sBoxThree = new int[256];
        sBoxFour = new int[256];

        // generate the key scheduling
        Blowfish.expandKey(key, keySchedule, sBoxOne, sBoxTwo, sBoxThree, sBoxFour);
        // These inherited flags are set after key expansion and stay true for the life of the
        // stream.
        chainBlocks = true;
        fixedBlockLength = true;
    }

    /**
     * Process the block
     */
    @Override protected void process() throws Exception {
        // Modes 3 and 4 decrypt; any other mode value encrypts.
        if (mode == 4 || mode == 3) {
            Blowfish.decryptBlock(block, keySchedule, sBoxOne, sBoxTwo, sBoxThree, sBoxFour);
        } else {
            Blowfish.encryptBlock(block, keySchedule, sBoxOne, sBoxTwo, sBoxThree, sBoxFour);
        }
    }
}
