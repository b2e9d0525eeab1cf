/*
 * Stand-in for a liveness page of the face SDK's UI (com.baidu.idl.face.platform.ui), which no
 * registry serves: the colour check (the screen lights the face in colours), with the configured
 * actions when action liveness is on. The check itself is BaseCameraActivity's stand-in.
 */
package com.baidu.idl.face.platform.ui;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;

public class FaceColorLivenessActivity extends BaseCameraActivity {
    @Override
    protected String getCheckPrompt() {
        String prompt = "请正对屏幕，屏幕将闪烁不同颜色";
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        return config != null && config.isOpenActionLive() ? prompt + "，并" + actionPrompt() : prompt;
    }
}
