/*
 * Hosts the consultation video player by handing it a ConsVideoPlayerFragment whose "VideoUrl"
 * argument holds the intent's "url" extra.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;

import cn.fenvatec.app.workstation.WSVideoRecordPlayActivity;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class ConsVideoPlayerActivity extends WSVideoRecordPlayActivity {

    @Override
    public BaseFragment<ActivityViewModel> setupRootFragment(Bundle savedInstanceState) {
        // 构造视频地址参数
        Bundle arguments = new Bundle();
        // No "Title" argument is set here, so the fragment's navigation title falls back to empty.
        arguments.putString("VideoUrl", getIntent().getStringExtra("url"));

        // 构造视频播放Fragment
        ConsVideoPlayerFragment videoPlayerFragment = new ConsVideoPlayerFragment();
        videoPlayerFragment.setArguments(arguments);
        return videoPlayerFragment;
    }

}
