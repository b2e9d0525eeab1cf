package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * The input board's video call item: calls the patient (targetUserId) by video. The call screen
 * gets the conversation it came from as "originTargetId".
 */
public class VideoCallItem implements IPluginModule {
    private final String mTargetUserId;

    public VideoCallItem(String targetUserId) {
        mTargetUserId = targetUserId;
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_call);
    }

    @Override
    public String obtainTitle(Context context) {
        return "视频通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        String target = mTargetUserId;
        // Without a patient id, the conversation's own target is called.
        if (target == null || target.isEmpty()) {
            target = extension.getTargetId();
        }
        Bundle extras = new Bundle();
        // This is always the conversation's target, even when a different patient is being called.
        extras.putString("originTargetId", extension.getTargetId());
        RongCallKit.startSingleCall(extension.getContext(), target, RongCallCommon.CallMediaType.VIDEO, extras);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
