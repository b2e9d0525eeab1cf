/*
 * Vertical video review screen: it reuses the video record player and adds a media session for as
 * long as the activity lives.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;

import com.dalritec.core.live.BaseShortVideoActivity;

public class WSCaseShareVerticalVideoReviewActivity extends WSVideoRecordPlayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseShortVideoActivity.setupMediaSession(this);
    }

    @Override
    public void onDestroy() {
        // The session is released before super.onDestroy.
        BaseShortVideoActivity.releaseMediaSession(this);
        super.onDestroy();
    }
}
