// Stand-in for the short-video SDK, which no registry serves: focus events of the camera.
package com.qiniu.pili.droid.shortvideo;

public interface PLFocusListener {
    void onAutoFocusStart();

    void onAutoFocusStop();

    void onManualFocusStart(boolean started);

    void onManualFocusCancel();

    void onManualFocusStop(boolean focused);
}
