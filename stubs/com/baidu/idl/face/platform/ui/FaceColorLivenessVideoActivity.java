/*
 * Stand-in for a liveness page of the face SDK's UI (com.baidu.idl.face.platform.ui), which no
 * registry serves: the colour check, recorded. The check itself is BaseCameraActivity's stand-in.
 */
package com.baidu.idl.face.platform.ui;

public class FaceColorLivenessVideoActivity extends BaseCameraActivity {
    @Override
    protected String getCheckPrompt() {
        return "请正对屏幕，屏幕将闪烁不同颜色（录制中）";
    }
}
