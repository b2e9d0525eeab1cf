/*
 * Keeps WSVideoRecordPlayActivity's behavior, but sets up a media session through
 * BaseShortVideoActivity after the base onCreate and releases it before the base onDestroy, tying
 * the session to the activity's lifetime.
 */
package cn.fenvatec.app.workstation.yaoqi;

import android.os.Bundle;

import cn.fenvatec.app.workstation.WSVideoRecordPlayActivity;

import com.dalritec.core.live.BaseShortVideoActivity;

public class WSYaoQiVideoRecordReviewActivity extends WSVideoRecordPlayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseShortVideoActivity.setupMediaSession(this);
    }

    @Override
    public void onDestroy() {
        BaseShortVideoActivity.releaseMediaSession(this);
        super.onDestroy();
    }
}
