/*
 * Stand-in for the push SDK's internals (com.xiaomi.push), which no registry serves: the
 * transport exception thrown by the byte transports in the app's copy of that code. The type
 * number says what went wrong (the app uses 0 for an I/O error, 1 for a missing stream and
 * 4 for the end of the stream).
 */
package com.xiaomi.push;

public class jq extends Exception {

    protected int type;

    public jq() {
    }

    public jq(int type) {
        this.type = type;
    }

    public jq(int type, String message) {
        super(message);
        this.type = type;
    }

    public jq(String message) {
        super(message);
    }

    public jq(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public jq(Throwable cause) {
        super(cause);
    }

    public int getType() {
        return type;
    }
}
