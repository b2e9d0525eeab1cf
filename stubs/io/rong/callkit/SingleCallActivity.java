// Stand-in for the io.rong call SDK (CallKit), which no registry serves: the one-to-one call screen, a
// plain Activity built in code. Started for an outgoing call (extras targetId, mediaType, callAction
// "outgoing") it places the call with RongCallClient; for an incoming one ("incoming", callId) it offers
// to answer. Subclasses override the hooks: showVideoCallInformation (video layout set up),
// onCallConnectTimeUpdate (each second while connected), onCallConnectedEx and onCallDisconnectedEx
// (with the call summary message); the screen closes after a call ends.
package io.rong.callkit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class SingleCallActivity extends Activity implements IRongCallListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RongCallSession callSession;
    private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.VIDEO;

    private FrameLayout remoteContainer;
    private FrameLayout localContainer;
    private TextView nameView;
    private TextView statusView;
    private TextView timeView;
    private Button acceptButton;
    private Button audioButton;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            RongCallSession s = callSession;
            if (s == null || s.getStatus() != RongCallCommon.CallStatus.CONNECTED) return;
            long seconds = s.getConnectedMillis() / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            onCallConnectTimeUpdate(seconds);
            if (callSession == s && s.getStatus() == RongCallCommon.CallStatus.CONNECTED) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildViews();

        RongCallClient client = RongCallClient.getInstance();
        client.setCallListener(this);
        client.setViewContext(this);
        String targetId = getIntent().getStringExtra(RongCallClient.EXTRA_TARGET_ID);
        String type = getIntent().getStringExtra(RongCallClient.EXTRA_MEDIA_TYPE);
        if (type != null) {
            try {
                mediaType = RongCallCommon.CallMediaType.valueOf(type);
            } catch (IllegalArgumentException ignored) {
            }
        } else if (RongCallClient.ACTION_SINGLE_AUDIO.equals(getIntent().getAction())) {
            mediaType = RongCallCommon.CallMediaType.AUDIO;
        }

        boolean incoming = RongCallClient.CALL_ACTION_INCOMING.equals(
                getIntent().getStringExtra(RongCallClient.EXTRA_CALL_ACTION));
        if (incoming) {
            RongCallSession s = client.getCallSession();
            String callId = getIntent().getStringExtra(RongCallClient.EXTRA_CALL_ID);
            if (s != null && s.getCallId().equals(callId)) {
                callSession = s;
                mediaType = s.getMediaType();
                statusView.setText("邀请你进行通话");
                acceptButton.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(targetId)) {
            callSession = client.startCall(this, targetId, mediaType, null);
            statusView.setText("正在等待对方接受邀请");
        }
        if (callSession == null) {
            statusView.setText("通话已结束");
            finish();
            return;
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(callSession.getTargetId());
        nameView.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : callSession.getTargetId());
        if (mediaType == RongCallCommon.CallMediaType.VIDEO) {
            showVideoCallInformation();
        }
    }

    private void buildViews() {
        int pad = RongUtils.dip2px(this, 16);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#202020"));

        remoteContainer = new FrameLayout(this);
        remoteContainer.setId(RongUtils.viewId(this, "rc_voip_remote_video"));
        root.addView(remoteContainer, new FrameLayout.LayoutParams(-1, -1));

        localContainer = new FrameLayout(this);
        localContainer.setId(RongUtils.viewId(this, "rc_voip_local_video"));
        FrameLayout.LayoutParams localParams = new FrameLayout.LayoutParams(RongUtils.dip2px(this, 100),
                RongUtils.dip2px(this, 150), Gravity.TOP | Gravity.END);
        localParams.setMargins(pad, pad * 3, pad, pad);
        root.addView(localContainer, localParams);

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(pad, pad * 3, pad, pad);
        nameView = text(20);
        statusView = text(14);
        timeView = text(14);
        info.addView(nameView);
        info.addView(statusView);
        info.addView(timeView);
        root.addView(info, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(pad, pad, pad, pad * 2);
        audioButton = new Button(this);
        audioButton.setId(RongUtils.viewId(this, "rc_voip_audio_chat"));
        audioButton.setText("切换到语音");
        audioButton.setVisibility(View.GONE);
        audioButton.setOnClickListener(v -> RongCallClient.getInstance().changeCallMediaType(RongCallCommon.CallMediaType.AUDIO));
        buttons.addView(audioButton);
        Button hangUp = new Button(this);
        hangUp.setId(RongUtils.viewId(this, "rc_voip_call_hang_up"));
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> RongCallClient.getInstance().hangUpCall());
        buttons.addView(hangUp);
        acceptButton = new Button(this);
        acceptButton.setId(RongUtils.viewId(this, "rc_voip_call_answer"));
        acceptButton.setText("接听");
        acceptButton.setVisibility(View.GONE);
        acceptButton.setOnClickListener(v -> {
            RongCallSession s = callSession;
            if (s != null) RongCallClient.getInstance().acceptCall(s.getCallId());
        });
        buttons.addView(acceptButton);
        root.addView(buttons, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    private TextView text(int sp) {
        TextView t = new TextView(this);
        t.setTextColor(Color.WHITE);
        t.setTextSize(sp);
        return t;
    }

    private static void show(ViewGroup container, SurfaceView view) {
        container.removeAllViews();
        if (view != null) container.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    public RongCallSession getCallSession() {
        return callSession;
    }

    // ---------------------------------------------------------------------------------------------
    // Hooks for subclasses

    /** Sets the screen up for a video call (video areas and the switch-to-audio button). */
    public void showVideoCallInformation() {
        remoteContainer.setVisibility(View.VISIBLE);
        localContainer.setVisibility(View.VISIBLE);
        audioButton.setVisibility(View.VISIBLE);
    }

    /** Each second while connected, with the seconds since the call connected. */
    public void onCallConnectTimeUpdate(long connectTimeSeconds) {
    }

    public void onCallConnectedEx(RongCallSession callSession, SurfaceView localVideo) {
        statusView.setText("通话中");
        acceptButton.setVisibility(View.GONE);
        if (callSession.getMediaType() == RongCallCommon.CallMediaType.VIDEO) show(localContainer, localVideo);
    }

    public void onCallDisconnectedEx(CallSTerminateMessage callSTerminateMessage, long sentTime,
                                     RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        statusView.setText("通话已结束");
    }

    // ---------------------------------------------------------------------------------------------
    // Engine events

    @Override
    public void onCallOutgoing(RongCallSession session, SurfaceView localVideo) {
        if (session == callSession && session.getMediaType() == RongCallCommon.CallMediaType.VIDEO) {
            show(remoteContainer, localVideo);
        }
    }

    @Override
    public void onRemoteUserRinging(String userId) {
        statusView.setText("对方已响铃");
    }

    @Override
    public void onCallConnected(RongCallSession session, SurfaceView localVideo) {
        if (session != callSession) return;
        onCallConnectedEx(session, localVideo);
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }

    @Override
    public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType type, SurfaceView remoteVideo) {
        if (type == RongCallCommon.CallMediaType.VIDEO) show(remoteContainer, remoteVideo);
    }

    @Override
    public void onMediaTypeChanged(RongCallSession session, RongCallCommon.CallMediaType type) {
        mediaType = type;
        if (type == RongCallCommon.CallMediaType.AUDIO) {
            remoteContainer.removeAllViews();
            localContainer.removeAllViews();
            audioButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
        if (session != callSession) return;
        handler.removeCallbacks(ticker);
        CallSTerminateMessage summary = CallSTerminateMessage.obtain(reason, session.getMediaType(),
                session.isOutgoing(), session.getConnectedMillis());
        onCallDisconnectedEx(summary, System.currentTimeMillis(), session, reason);
        callSession = null;
        if (!isFinishing()) finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        RongCallClient client = RongCallClient.getInstance();
        RongCallSession s = callSession;
        if (s != null && client.getCallSession() == s) {
            // Leaving the screen ends the call; the end still reaches this screen's hooks (posted).
            client.hangUpCall(s.getCallId());
        }
        if (client.getCallListener() == this) client.setCallListener(null);
        super.onDestroy();
    }
}
