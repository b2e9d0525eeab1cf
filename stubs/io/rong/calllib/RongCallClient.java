// Stand-in for the io.rong call SDK (CallLib), which no registry serves: a plain call engine on this
// machine. It has no media: "video" is an empty SurfaceView. A call session goes OUTGOING/INCOMING ->
// CONNECTED -> DISCONNECTED and every step is reported to the listener on the main thread.
//
// The other side is played by the stand-in (entries for the stand-in backend or a test):
//  - an outgoing call rings and is answered after autoAnswerDelayMillis (default 2 s; set a negative
//    value to leave answering to remoteAccept(); then an unanswered call ends with REMOTE_NO_RESPONSE
//    after noResponseTimeoutMillis);
//  - remoteAccept(), remoteHangUp(reason) (REMOTE_HANGUP, REMOTE_REJECT, REMOTE_BUSY_LINE, ...);
//  - receiveCall(context, callerUserId, mediaType, extra): an incoming call, which opens the call screen.
package io.rong.calllib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;

public class RongCallClient {
    public static final String ACTION_SINGLE_AUDIO = "io.rong.callkit.intent.action.SINGLE_AUDIO";
    public static final String ACTION_SINGLE_VIDEO = "io.rong.callkit.intent.action.SINGLE_VIDEO";
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_MEDIA_TYPE = "mediaType";
    public static final String EXTRA_CALL_ACTION = "callAction";
    public static final String EXTRA_CALL_ID = "callId";
    public static final String CALL_ACTION_OUTGOING = "outgoing";
    public static final String CALL_ACTION_INCOMING = "incoming";

    private static final RongCallClient INSTANCE = new RongCallClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRongCallListener listener;
    private RongCallSession session;
    private WeakReference<Context> viewContext = new WeakReference<>(null);
    private long autoAnswerDelayMillis = 2000;
    private long noResponseTimeoutMillis = 60000;
    private Runnable pendingRemote;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public void setCallListener(IRongCallListener listener) {
        this.listener = listener;
    }

    public IRongCallListener getCallListener() {
        return listener;
    }

    /** The call in progress, or null. */
    public RongCallSession getCallSession() {
        return session;
    }

    public void setAutoAnswerDelayMillis(long millis) {
        autoAnswerDelayMillis = millis;
    }

    public void setNoResponseTimeoutMillis(long millis) {
        noResponseTimeoutMillis = millis;
    }

    /** Calls targetId; null when a call is already in progress. context makes the video views. */
    public RongCallSession startCall(Context context, String targetId, RongCallCommon.CallMediaType mediaType,
                                     String extra) {
        if (session != null || targetId == null) return null;
        viewContext = new WeakReference<>(context);
        String self = RongIMClient.getInstance().getCurrentUserId();
        final RongCallSession s = new RongCallSession(targetId, self, self, mediaType, true, extra);
        session = s;
        handler.post(() -> {
            if (session != s) return;
            if (listener != null) {
                listener.onCallOutgoing(s, newVideoView());
                listener.onRemoteUserRinging(s.getTargetId());
            }
        });
        if (autoAnswerDelayMillis >= 0) {
            schedule(() -> remoteAccept(), autoAnswerDelayMillis);
        } else if (noResponseTimeoutMillis > 0) {
            schedule(() -> end(s, RongCallCommon.CallDisconnectedReason.REMOTE_NO_RESPONSE), noResponseTimeoutMillis);
        }
        return s;
    }

    /** Accepts the incoming call with this id. */
    public void acceptCall(String callId) {
        RongCallSession s = session;
        if (s == null || s.getStatus() != RongCallCommon.CallStatus.INCOMING || !s.getCallId().equals(callId)) return;
        cancelPending();
        connect(s);
    }

    /** Ends the current call: CANCEL before it connects, REJECT for an unanswered incoming call, else HANGUP. */
    public void hangUpCall() {
        RongCallSession s = session;
        if (s == null) return;
        hangUpCall(s.getCallId());
    }

    public void hangUpCall(String callId) {
        RongCallSession s = session;
        if (s == null || !s.getCallId().equals(callId)) return;
        RongCallCommon.CallDisconnectedReason reason;
        switch (s.getStatus()) {
            case OUTGOING:
                reason = RongCallCommon.CallDisconnectedReason.CANCEL;
                break;
            case INCOMING:
                reason = RongCallCommon.CallDisconnectedReason.REJECT;
                break;
            default:
                reason = RongCallCommon.CallDisconnectedReason.HANGUP;
        }
        end(s, reason);
    }

    /** Switches the current call to another media type (e.g. video to audio). */
    public void changeCallMediaType(RongCallCommon.CallMediaType mediaType) {
        RongCallSession s = session;
        if (s == null || mediaType == null || s.getMediaType() == mediaType) return;
        s.setMediaType(mediaType);
        handler.post(() -> {
            if (listener != null && session == s) listener.onMediaTypeChanged(s, mediaType);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // The other side

    /** The other side answers the outgoing call. */
    public void remoteAccept() {
        RongCallSession s = session;
        if (s == null || s.getStatus() != RongCallCommon.CallStatus.OUTGOING) return;
        cancelPending();
        connect(s);
    }

    /** The other side ends the call for this reason (a REMOTE_ reason). */
    public void remoteHangUp(RongCallCommon.CallDisconnectedReason reason) {
        RongCallSession s = session;
        if (s == null) return;
        end(s, reason == null ? RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP : reason);
    }

    /** callerUserId calls this user: opens the call screen for the new incoming session (null when busy). */
    public RongCallSession receiveCall(Context context, String callerUserId, RongCallCommon.CallMediaType mediaType,
                                      String extra) {
        if (session != null || callerUserId == null) return null;
        RongCallSession s = new RongCallSession(callerUserId, callerUserId,
                RongIMClient.getInstance().getCurrentUserId(), mediaType, false, extra);
        session = s;
        viewContext = new WeakReference<>(context);
        Intent intent = new Intent(s.getMediaType() == RongCallCommon.CallMediaType.AUDIO
                ? ACTION_SINGLE_AUDIO : ACTION_SINGLE_VIDEO);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TARGET_ID, callerUserId);
        intent.putExtra(EXTRA_MEDIA_TYPE, s.getMediaType().name());
        intent.putExtra(EXTRA_CALL_ACTION, CALL_ACTION_INCOMING);
        intent.putExtra(EXTRA_CALL_ID, s.getCallId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (noResponseTimeoutMillis > 0) {
            schedule(() -> end(s, RongCallCommon.CallDisconnectedReason.NO_RESPONSE), noResponseTimeoutMillis);
        }
        return s;
    }

    /** The call screen's context for the video views of later steps. */
    public void setViewContext(Context context) {
        viewContext = new WeakReference<>(context);
    }

    // ---------------------------------------------------------------------------------------------

    private void connect(RongCallSession s) {
        s.setStatus(RongCallCommon.CallStatus.CONNECTED);
        s.setActiveTime(System.currentTimeMillis());
        handler.post(() -> {
            if (session != s || listener == null) return;
            listener.onCallConnected(s, newVideoView());
            listener.onRemoteUserJoined(s.getTargetId(), s.getMediaType(), newVideoView());
        });
    }

    private void end(RongCallSession s, RongCallCommon.CallDisconnectedReason reason) {
        if (session != s || s.getStatus() == RongCallCommon.CallStatus.DISCONNECTED) return;
        cancelPending();
        s.setStatus(RongCallCommon.CallStatus.DISCONNECTED);
        s.setEndTime(System.currentTimeMillis());
        session = null;
        IRongCallListener l = listener;
        handler.post(() -> {
            if (l != null) l.onCallDisconnected(s, reason);
        });
    }

    private SurfaceView newVideoView() {
        Context c = viewContext.get();
        return c == null ? null : new SurfaceView(c);
    }

    private void schedule(Runnable r, long delay) {
        cancelPending();
        pendingRemote = r;
        handler.postDelayed(r, delay);
    }

    private void cancelPending() {
        if (pendingRemote != null) {
            handler.removeCallbacks(pendingRemote);
            pendingRemote = null;
        }
    }
}
