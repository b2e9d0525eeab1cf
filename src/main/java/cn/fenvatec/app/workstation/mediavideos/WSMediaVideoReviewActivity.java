package cn.fenvatec.app.workstation.mediavideos;

import android.os.Bundle;

import com.dalritec.core.live.BaseShortVideoActivity;

import cn.fenvatec.app.workstation.WSVideoRecordPlayActivity;

/**
 * Review screen of a recorded self-media video; it holds a media session for as long as the
 * activity lives, so a headset button plays and pauses the video.
 */
public class WSMediaVideoReviewActivity extends WSVideoRecordPlayActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseShortVideoActivity.setupMediaSession(this);
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the activity is still intact; this pairs with the
        // setup in onCreate.
        BaseShortVideoActivity.releaseMediaSession(this);
        super.onDestroy();
    }
}
