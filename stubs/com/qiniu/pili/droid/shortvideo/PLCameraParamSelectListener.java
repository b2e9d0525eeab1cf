// Stand-in for the short-video SDK, which no registry serves: lets the owner choose camera
// parameters when the camera opens. A null or empty answer keeps the recorder's choice.
package com.qiniu.pili.droid.shortvideo;

import android.hardware.Camera;

import java.util.List;

public interface PLCameraParamSelectListener {
    /** Pick one {min, max} fps range (fps x 1000). */
    int[] onPreviewFpsSelected(List<int[]> ranges);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    /** Pick one of the camera's focus modes (android.hardware.Camera.Parameters names). */
    String onFocusModeSelected(List<String> modes);
}
