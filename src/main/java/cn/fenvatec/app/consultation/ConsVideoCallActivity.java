/*
 * Extends RongCloud's single-call screen for consultation video calls tied to an order: it draws
 * edge to edge, caps the call length, and reports call start and end to the backend. The order
 * number and peer id come from intent extras and are saved to SP; if an extra is missing, the
 * saved value is used, so reports still carry the last known order. callDurationSeconds and
 * hangupText are updated by the call callbacks and sent in the end report. Responses from both
 * backend calls are ignored.
 */
package cn.fenvatec.app.consultation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.VideoCallResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.im.IM;

import io.rong.callkit.SingleCallActivity;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.AppConfig;

public class ConsVideoCallActivity extends SingleCallActivity {
    /**
     * The latest connect time reported by the call library, sent as "times" in the end report and
     * reset to 0 when the call connects.
     */
    public long callDurationSeconds = 0;
    public String orderNo;
    public String targetUserId;
    /**
     * A reason text for remote-side failures, sent as "hangup_text" only when it is not empty.
     */
    public String hangupText = "";

    public void setupFullscreenWindow() {
        Window window = getWindow();

        // 布局不受窗口限制
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 取消全屏标记
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Clearing FLAG_FULLSCREEN keeps the status bar visible while the layout flags below let
        // content draw beneath it.
        attrs.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);

        // 布局延伸到状态栏、导航栏下方
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        // 5.0以上状态栏背景透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreenWindow();
        // The "originTargetId" extra carries the order number; it is also the conversation id used
        // for the call record message on disconnect.
        orderNo = getIntent().getStringExtra("originTargetId");
        targetUserId = getIntent().getStringExtra("targetId");
        if (!TextUtils.isEmpty(orderNo)) {
            SP.getInstance().setImOrder(orderNo);
        }
        if (!TextUtils.isEmpty(targetUserId)) {
            SP.getInstance().setImTargetId(targetUserId);
        }
        reportCallStart();
    }

    @Override
    public void showVideoCallInformation() {
        super.showVideoCallInformation();
        // 隐藏听筒模式视图
        View headsetView = this.findViewById(R.id.rc_voip_audio_chat);
        if (headsetView != null) {
            headsetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallConnectTimeUpdate(long connectTimeSeconds) {
        // This runs on each connect-time tick. A configured maximum of 0 means unset, and 900
        // seconds is used instead. With a maximum of 600, the call is hung up at the tick
        // reporting 600; every tick at or past the limit calls hangUpCall again.
        callDurationSeconds = connectTimeSeconds;
        // 动态控制视频通话时长，未配置时默认900秒
        long maxSeconds = AppConfig.getInstance().getVideoCallMaxSeconds();
        if (maxSeconds == 0) {
            if (connectTimeSeconds >= 900) {
                RongCallClient.getInstance().hangUpCall();
            }
        } else if (connectTimeSeconds >= maxSeconds) {
            RongCallClient.getInstance().hangUpCall();
        }
    }

    @Override
    public void onCallConnectedEx(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnectedEx(callSession, localVideo);
        // Duration and text are cleared before reporting, so this report goes to the end-report
        // endpoint with times "0" and hangup "0".
        callDurationSeconds = 0;
        hangupText = "";
        reportCallEnd(callSession.getCallId(), "0");
    }

    @Override
    public void onCallDisconnectedEx(CallSTerminateMessage callSTerminateMessage, long sentTime, RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        super.onCallDisconnectedEx(callSTerminateMessage, sentTime, callSession, reason);
        // 发送视频聊天通话记录消息内容到会话
        String originTargetId = getIntent().getStringExtra("originTargetId");
        if (!TextUtils.isEmpty(originTargetId)) {
            // Puts the call's termination message into the private conversation with the order id
            // as an already-sent outgoing message, so the call shows up in the chat history.
            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, originTargetId, Message.SentStatus.SENT, callSTerminateMessage, sentTime, null);
        }
        // 通知记录后台视频聊天通话记录
        switch (reason) {
            // The remote-side failure reasons below each set a reason text and report hangup "3".
            case REMOTE_REJECT:
                hangupText = "对方拒绝收到的通话请求";
                reportCallEnd(callSession.getCallId(), "3"); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
            case REMOTE_BUSY_LINE:
                hangupText = "对方忙碌";
                reportCallEnd(callSession.getCallId(), "3"); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
            case REMOTE_NO_RESPONSE:
                hangupText = "对方未接听";
                reportCallEnd(callSession.getCallId(), "3"); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
            case REMOTE_ENGINE_UNSUPPORTED:
                hangupText = "对方网络错误";
                reportCallEnd(callSession.getCallId(), "3"); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
            case REMOTE_NETWORK_ERROR:
                hangupText = "对方网络错误";
                reportCallEnd(callSession.getCallId(), "3"); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
            default:
                // Other reasons send no reason text, so any text left from an earlier report is
                // cleared here.
                hangupText = "";
                String typeStr = "0";
                // A local cancel maps to "2", a local or remote hangup maps to "1", and any other
                // reason stays "0".
                if (reason == RongCallCommon.CallDisconnectedReason.CANCEL)
                    typeStr = "2";
                else if (reason == RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP
                        || reason == RongCallCommon.CallDisconnectedReason.HANGUP
                        || reason == RongCallCommon.CallDisconnectedReason.REMOTE_REJECT)
                    typeStr = "1";
                reportCallEnd(callSession.getCallId(), typeStr); // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
                break;
        }
    }

    public final void reportCallStart() {
        // Falls back to the values saved in SP when the intent gave none.
        if (TextUtils.isEmpty(orderNo)) orderNo = SP.getInstance().getImOrder();
        if (TextUtils.isEmpty(targetUserId)) targetUserId = SP.getInstance().getImTargetId();
        // 呼叫开始
        Map<String, String> params = new HashMap<>();
        // The caller is the current IM user and the callee is the call's target id.
        params.put("fromUserId", IM.getUserId());
        params.put("toUserId", targetUserId);
        params.put("order_no", orderNo);
        ApiClient
                .getInstance()
                .request(
                        YLApplication.currentQuestionerCallback(),
                        AppCBSApi.class,
                        "pushStartVideoCall",
                        params,
                        new ApiCallback<VideoCallResult>() {
                            @Override
                            public void onRequest(Call<VideoCallResult> call) {
                            }

                            @Override
                            public void onResponse(Call<VideoCallResult> call, VideoCallResult response) {
                            }

                            @Override
                            public void onFailure(Call<VideoCallResult> call, Throwable t) {
                            }

                            @Override
                            public void onNoNetwork(Call<VideoCallResult> call) {
                            }

                            @Override
                            public void onWaiting(Call<VideoCallResult> call) {
                            }
                        }
                );
    }

    /**
     * Sends the call id, order number, current duration and a hangup code to the backend. For
     * example, a connected call hung up after 125 seconds sends times "125" and hangup "1", while
     * a call cancelled before it connected sends hangup "2".
     */
    public final void reportCallEnd(final String callId, final String hangup) {
        if (TextUtils.isEmpty(orderNo)) {
            orderNo = SP.getInstance().getImOrder();
        }
        // 1:接通后挂断(对方或自己挂断);2:取消(未接通)
        Map<String, String> params = new HashMap<>();
        params.put("callId", callId);
        params.put("orderNo", orderNo);
        // Sent as the value at the moment of the report; the counter is not reset after the
        // disconnect report.
        params.put("times", String.valueOf(callDurationSeconds));
        params.put("hangup", hangup);
        if (!TextUtils.isEmpty(hangupText)) {
            params.put("hangup_text", hangupText);
        }
        ApiClient
                .getInstance()
                .request(
                        YLApplication.currentQuestionerCallback(),
                        AppCBSApi.class,
                        "pushVideoCallInfo",
                        params,
                        new ApiCallback<VideoCallResult>() {
                            @Override
                            public void onRequest(Call<VideoCallResult> call) {
                            }

                            @Override
                            public void onResponse(Call<VideoCallResult> call, VideoCallResult response) {
                            }

                            @Override
                            public void onFailure(Call<VideoCallResult> call, Throwable t) {
                            }

                            @Override
                            public void onNoNetwork(Call<VideoCallResult> call) {
                            }

                            @Override
                            public void onWaiting(Call<VideoCallResult> call) {
                            }
                        }
                );
    }
}
