// Stand-in for the io.rong call SDK (CallLib), which no registry serves: told how the current call goes
// (on the main thread). The call screen (SingleCallActivity) listens.
package io.rong.calllib;

import android.view.SurfaceView;

/**
 * Empty default bodies exist only in this stub. In the SDK these callbacks are abstract, so a
 * listener must override every one of them.
 */
public interface IRongCallListener {
    default void onCallOutgoing(RongCallSession session, SurfaceView localVideo) {
    }

    default void onRemoteUserRinging(String userId) {
    }

    default void onCallConnected(RongCallSession session, SurfaceView localVideo) {
    }

    default void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo) {
    }

    default void onMediaTypeChanged(RongCallSession session, RongCallCommon.CallMediaType mediaType) {
    }

    default void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
    }
}
