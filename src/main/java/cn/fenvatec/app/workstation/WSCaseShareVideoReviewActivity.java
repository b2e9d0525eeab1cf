/*
 * Video playback activity that registers a media session after creation and releases it before the
 * base activity is destroyed, through BaseShortVideoActivity's static helpers.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;

import com.dalritec.core.live.BaseShortVideoActivity;

public class WSCaseShareVideoReviewActivity extends WSVideoRecordPlayActivity {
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
