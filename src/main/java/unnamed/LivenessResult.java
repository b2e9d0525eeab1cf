package unnamed;

/**
 * Outcome of one liveness check. Code 1 is a passed check and carries the payload: the best image
 * (path of its file, data as base64) and, from the device security module, sKey and xDeviceId.
 */
public class LivenessResult {
    /**
     * Compare getCode with this value. startLiveness uses -1 when no activity was given.
     */
    public static final int CODE_SUCCESS = 1;

    /** What a passed check hands to the verify step. */
    public static class Payload {
        public String data;
        public String sKey;
        public String xDeviceId;
        public String path;
    }

    private int code;
    /**
     * Null unless a passed result was built with one, so check the code before reading it.
     */
    private Payload payload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
