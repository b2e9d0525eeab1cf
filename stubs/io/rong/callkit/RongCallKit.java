// Stand-in for the io.rong call SDK (CallKit), which no registry serves: starts a one-to-one call by
// opening the call screen (the app's SingleCallActivity subclass, declared in the manifest for
// RongCallClient.ACTION_SINGLE_VIDEO / ACTION_SINGLE_AUDIO).
package io.rong.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;

public final class RongCallKit {
    private RongCallKit() {
    }

    public static void startSingleCall(Context context, String targetId, RongCallCommon.CallMediaType mediaType) {
        startSingleCall(context, targetId, mediaType, null);
    }

    /** @param extras more extras for the call screen (for example "originTargetId": the conversation it came from) */
    public static void startSingleCall(Context context, String targetId, RongCallCommon.CallMediaType mediaType,
                                       Bundle extras) {
        RongCallCommon.CallMediaType type = mediaType == null ? RongCallCommon.CallMediaType.VIDEO : mediaType;
        Intent intent = new Intent(type == RongCallCommon.CallMediaType.AUDIO
                ? RongCallClient.ACTION_SINGLE_AUDIO : RongCallClient.ACTION_SINGLE_VIDEO);
        intent.setPackage(context.getPackageName());
        if (extras != null) intent.putExtras(extras);
        intent.putExtra(RongCallClient.EXTRA_TARGET_ID, targetId);
        intent.putExtra(RongCallClient.EXTRA_MEDIA_TYPE, type.name());
        intent.putExtra(RongCallClient.EXTRA_CALL_ACTION, RongCallClient.CALL_ACTION_OUTGOING);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
