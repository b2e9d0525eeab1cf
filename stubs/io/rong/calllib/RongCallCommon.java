// Stand-in for the io.rong call SDK (CallLib), which no registry serves: the call engine's enums.
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO
    }

    /** States of a call session. */
    public enum CallStatus {
        OUTGOING, INCOMING, CONNECTED, DISCONNECTED
    }

    /** Why a call ended: by this side (no prefix) or by the other side (REMOTE_). */
    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, NETWORK_ERROR,
        REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE,
        REMOTE_ENGINE_UNSUPPORTED, REMOTE_NETWORK_ERROR
    }
}
