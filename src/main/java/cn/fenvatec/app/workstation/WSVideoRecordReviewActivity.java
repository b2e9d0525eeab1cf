/*
 * Plays a video record like WSVideoRecordPlayActivity, adding a media session that is set up on
 * create and released on destroy, before the superclass teardown.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;

import com.dalritec.core.live.BaseShortVideoActivity;

public class WSVideoRecordReviewActivity extends WSVideoRecordPlayActivity {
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
