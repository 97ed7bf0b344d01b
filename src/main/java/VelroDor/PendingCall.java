/*
 * Holds at most one deferred callback to a CallTarget. A setter stores the arguments and a kind
 * code, and execute later delivers it to the matching target method. Setting a new call overwrites
 * any call not yet executed, and argument fields from earlier calls are not cleared, only replaced
 * by the next setter that uses them.
 */
package VelroDor;

/**
 * Pending call to a call target
 *
 */
class PendingCall {

  //
    // ************************************************************ local state
    //

  private CallTarget target = null; // the target of the call
    private Object owner = null; // the owner of the call
    /**
     * Every setter sets this last, and isEmpty is true only while it is 0.
     */
    private int kind = 0; // the kind of callback (0=none, 1=int, 2=String, 3=byte[], 4=close)

    // parameters for int call
    private int intArg = 0;

    // parameters for string call
    private String stringArgOne = "";
    /**
     * stringArgTwo, flag, longArgOne and stringArgThree all belong to the string call, even though
     * they are declared after the comment for it.
     */
    private String stringArgTwo = "";
    private boolean flag = false;
    private long longArgOne = 0;
    private long longArgTwo = 0;
    private byte[] bytesArg = ByteArrays.DEFAULT;
    private String stringArgThree = "";

    //
    // *************************************************************** interface
    //

    /**
     * Constructor
     *
     * @param target call target
     * @param owner object owning the call
     */
    PendingCall(CallTarget target, Object owner) {
        this.target = target;
        this.owner = owner;
    }

    /*
     * Execute the call
     */
    void execute() {
        int current = kind;
        // The kind is cleared before the callback runs, so a callback that sets a new call on this
        // object leaves it pending instead of losing it.
        kind = 0; // clear the state before calling
        switch (current) {
            case 1:
                target.onStatus(intArg);
                break;

            case 2:
                target.onString(stringArgOne, stringArgTwo, flag, longArgOne, stringArgThree);
                break;

            case 3:
                target.onBytes(intArg, longArgTwo, bytesArg);
                break;

            case 4:
                target.onClose(intArg);
                break;
        }
        // The owner is released after every execute, including when no call was pending and
        // nothing was invoked.
        Dispatcher.release(owner);
    }

    /**
     * Determine if empty
     *
     * @return true if empty
     */
    boolean isEmpty() {
        return kind == 0;
    }

    /**
     * Set int call
     *
     * @param status status
     */
    void setIntCall(int status) {
        intArg = status;

        kind = 1;
    }

    /**
     * Set string call
     *
     * @param closeReason first string argument
     * @param closeValue second string argument
     * @param error flag argument
     * @param byteCount long argument
     * @param fileHandle third string argument
     */
    void setStringCall(String closeReason, String closeValue, boolean error, long byteCount, String fileHandle) {
        stringArgOne = closeReason;
        stringArgTwo = closeValue;
        flag = error;
        longArgOne = byteCount;
        stringArgThree = fileHandle;

        kind = 2;
    }

    /**
     * Set bytes call
     *
     * @param sender the sender
     * @param offset long argument
     * @param content binary content
     */
    void setBytesCall(int sender, long offset, byte[] content) {
        // intArg is shared with the int and close calls, so whichever setter ran last decides its
        // value.
        intArg = sender;
        longArgTwo = offset;
        bytesArg = content;

        kind = 3;
    }

        /**
     * Set close call
     *
     */
    void setCloseCall(int callId) {
        intArg = callId;

        kind = 4;
    }
}
