package com.dalritec.core.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

import java.util.Locale;

/**
 * Shows the end of a video call of the consultation (the CallSTerminateMessage put into the
 * conversation when the call ends) as a centred tip: the call's length, or how it ended.
 */
@ProviderTag(messageContent = CallSTerminateMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false, showSummaryWithName = false, showProgress = false)
public class ConsVideoCallEndMessageItemProvider extends TipItemProvider<CallSTerminateMessage> {

    @Override
    public void bindView(View v, int position, CallSTerminateMessage content, UIMessage message) {
        showTip(v, describe(v.getContext(), (CallSTerminateMessage) message.getContent()), null);
    }

    private static String describe(Context context, CallSTerminateMessage content) {
        if (content == null) {
            return context.getString(R.string.im_video_call_ended);
        }
        // The duration is in milliseconds, truncated to whole seconds: 125400 ms gives 125 s,
        // shown as "02:05". Minutes are not capped at 59, so 3725 s shows "62:05".
        long seconds = content.getDuration() / 1000;
        // Under one second, including no duration at all, falls through to the end reason.
        if (seconds > 0) {
            return context.getString(R.string.im_video_call_duration,
                    String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
        }
        RongCallCommon.CallDisconnectedReason reason = content.getReason();
        // Rejected and busy both show as rejected; cancelled and unanswered both show as no
        // answer; any other reason gives the plain ended text.
        if (reason == RongCallCommon.CallDisconnectedReason.REMOTE_REJECT
                || reason == RongCallCommon.CallDisconnectedReason.REMOTE_BUSY_LINE) {
            return context.getString(R.string.im_video_call_rejected);
        }
        if (reason == RongCallCommon.CallDisconnectedReason.CANCEL
                || reason == RongCallCommon.CallDisconnectedReason.REMOTE_NO_RESPONSE) {
            return context.getString(R.string.im_video_call_no_answer);
        }
        return context.getString(R.string.im_video_call_ended);
    }

    @Override
    public Spannable getContentSummary(Context context, CallSTerminateMessage data) {
        // Same text as the tip, so the conversation summary matches the bubble.
        return new SpannableString(describe(context, data));
    }
}
