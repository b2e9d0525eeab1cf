// Stand-in for the io.rong call SDK (CallLib), which no registry serves: one call between this user and
// another (its id, media, state and times).
package io.rong.calllib;

import android.os.SystemClock;

import io.rong.imlib.model.Conversation;

import java.util.UUID;

public class RongCallSession {
    private final String callId = UUID.randomUUID().toString();
    private final Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private final String targetId;
    private final String callerUserId;
    private final String selfUserId;
    private final String extra;
    private final boolean outgoing;
    private RongCallCommon.CallMediaType mediaType;
    private RongCallCommon.CallStatus status;
    private final long startTime = System.currentTimeMillis();
    private long activeTime;
    private long endTime;
    // Monotonic clock (SystemClock.elapsedRealtime) at connect and end, for the call's length.
    private long activeClock;
    private long endClock;

    RongCallSession(String targetId, String callerUserId, String selfUserId, RongCallCommon.CallMediaType mediaType,
                    boolean outgoing, String extra) {
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.selfUserId = selfUserId;
        this.mediaType = mediaType == null ? RongCallCommon.CallMediaType.VIDEO : mediaType;
        this.outgoing = outgoing;
        this.extra = extra;
        this.status = outgoing ? RongCallCommon.CallStatus.OUTGOING : RongCallCommon.CallStatus.INCOMING;
    }

    public String getCallId() {
        return callId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other user. */
    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    void setMediaType(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public RongCallCommon.CallStatus getStatus() {
        return status;
    }

    void setStatus(RongCallCommon.CallStatus status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    /** When the call connected (0 before). */
    public long getActiveTime() {
        return activeTime;
    }

    void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
        this.activeClock = SystemClock.elapsedRealtime();
    }

    /** Milliseconds connected so far (until the end once ended); 0 when it never connected. */
    public long getConnectedMillis() {
        if (activeTime == 0) return 0;
        return (endClock > 0 ? endClock : SystemClock.elapsedRealtime()) - activeClock;
    }

    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
        this.endClock = SystemClock.elapsedRealtime();
    }
}
