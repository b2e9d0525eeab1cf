/*
 * Stand-in for a liveness page of the face SDK's UI (com.baidu.idl.face.platform.ui), which no
 * registry serves: the silent check (no actions). The check itself is BaseCameraActivity's stand-in.
 */
package com.baidu.idl.face.platform.ui;

public class FaceSilenceLivenessActivity extends BaseCameraActivity {
    @Override
    protected String getCheckPrompt() {
        return "请正对屏幕，保持不动";
    }
}
