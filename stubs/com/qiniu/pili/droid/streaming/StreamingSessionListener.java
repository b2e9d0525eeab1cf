// Stand-in for the live-streaming SDK, which no registry serves: questions the streaming
// session asks its owner.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {
    /** Audio capture failed; return true when the owner handled it. */
    boolean onRecordAudioFailedHandled(int code);

    /** The stream asks to be restarted; return true when the owner handled it. */
    boolean onRestartStreamingHandled(int code);

    /** Pick a preview size from the camera's list; null keeps the session's choice. */
    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    /** Pick an index into the camera's fps ranges; -1 keeps the session's choice. */
    int onPreviewFpsSelected(List<int[]> ranges);
}
