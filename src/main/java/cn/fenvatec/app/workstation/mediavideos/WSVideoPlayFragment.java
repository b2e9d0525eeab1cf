/*
 * Plays one video from the "url" argument with a play/pause button, a seek bar and an
 * elapsed/total time label, and loads a script text for the "id" argument into a panel that can be
 * shown or hidden. onContentViewCreated wires every view and listener; once the player is
 * prepared, the seek bar range is set to the duration in milliseconds and progressHandler moves it
 * once a second while the video plays. Pause and resume save savedPosition and seek back to it,
 * and onDestroyView stops playback and drops pending ticks. When type is "2", a record button
 * hands id, title and mediaScript to VideoRecordCheckHelper and pauses the video.
 */
package cn.fenvatec.app.workstation.mediavideos;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.ScriptDetailResult;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.VideoRecordCheckHelper;

/**
 * Description: 视频播放页面
 */
public class WSVideoPlayFragment extends BaseFragment<ActivityViewModel> {

    public VideoView videoView;
    public SeekBar seekBar;
    /**
     * Position in milliseconds, written on pause and read on resume; it starts at 0, so a resume
     * with nothing saved seeks to the start.
     */
    public int savedPosition = 0;  // 记录播放位置

    /**
     * title and mediaScript stay null until loadScriptDetail gets a successful response, so a
     * record click before that passes nulls.
     */
    public String title;
    public String mediaScript;
    public TextView recordAction;
    /**
     * Comes from the "type" argument; only the exact value "2" shows the record button.
     */
    public String type;

    /**
     * description 更新播放时间进度UI
     */
        public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is used; any other code is ignored.
            if (msg.what != 1 || videoView == null) {
                return;
            }
            // The chain ends on the first tick after playback stops, so every path that starts
            // playback again must send message 1 itself.
            if (videoView != null && videoView.isPlaying()) { // 防止空指针异常
                int currentPos = videoView.getCurrentPosition();
                // Progress is in milliseconds because the seek bar max was set to the duration in
                // milliseconds.
                seekBar.setProgress(currentPos);
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public TextView scriptTextView;

    @Nullable
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.video_play_layout, container, false);
    }

    @Override
    public void onFragmentPause(@NonNull Bundle state) {
        super.onFragmentPause(state);
        // 记录播放位置
        if (videoView != null) {
            // The position is read before pausing so that resume can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onFragmentResult(String event, Bundle bundle) {
        super.onFragmentResult(event, bundle);
        // 收到关闭事件时，关闭当前页面
        if (event.equals("mediaVideoCloseScript")) {
            finish();
        }
    }

    /**
     * description 请求详情数据
     */
    public final void loadScriptDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        request(AppCBSApi.class, "getScriptDetail", params, new ApiCallback<ScriptDetailResult>() {
            @Override
            public void onNoNetwork(Call<ScriptDetailResult> call) {

            }

            @Override
            public void onRequest(Call<ScriptDetailResult> call) {

            }

            @Override
            public void onWaiting(Call<ScriptDetailResult> call) {

            }

            @Override
            public void onResponse(Call<ScriptDetailResult> call, ScriptDetailResult result) {
                // A failed or null result changes nothing and shows nothing.
                if (result != null && result.isSuccess()) {
                    ScriptDetailResult.DataBean data = result.getData();
                    title = data.getTitle();
                    mediaScript = data.getMedia_script();
                    // scriptTextView is set by bindScriptButtons, which onContentViewCreated calls
                    // before it starts this request.
                    if (scriptTextView != null) {
                        scriptTextView.setText(data.getMedia_script());
                    }
                    setToolbarTitle(data.getTitle());
                }
            }

            @Override
            public void onFailure(Call<ScriptDetailResult> call, Throwable throwable) {
                Logger2.log("WSHomeFragment", call.toString());
            }
        });
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);

        // 恢复播放位置
        if (videoView != null) {
            // Playback restarts on every resume, even if the user had paused before leaving.
            videoView.seekTo(savedPosition);
            videoView.start();  // 重新开始播放
            // Clearing pending ticks first keeps a single chain running; two chains would each
            // reschedule and double the update rate.
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * description 稿件面板绑定按钮
     */
    public final void bindScriptButtons() {
        TextView showScriptBtn = findView(R.id.btn_look_script);
        TextView hideScriptBtn = findView(R.id.btn_close_script);
        scriptTextView = findView(R.id.tv_tcq_text);
        LinearLayout llTcq = findView(R.id.ll_tcq);
        // Both lambdas capture the same panel and show button, so showing and hiding swap these
        // views.
        hideScriptBtn.setOnClickListener(v -> hideScriptPanel(llTcq, showScriptBtn, v));
        showScriptBtn.setOnClickListener(v -> showScriptPanel(llTcq, showScriptBtn, v));
    }

    /**
     * description 显示稿件面板
     */
    private void showScriptPanel(LinearLayout llTcq, TextView showScriptBtn, View v) {
        llTcq.setVisibility(View.VISIBLE);
        showScriptBtn.setVisibility(View.GONE);
        // 显示/隐藏完稿按钮
        if (type != null && type.equals("2")) {
            // The record button is hidden while the panel is open and shown again in
            // hideScriptPanel, but only for type "2".
            recordAction.setVisibility(View.GONE);
        }
    }

    /**
     * description 隐藏稿件面板
     */
    private void hideScriptPanel(LinearLayout llTcq, TextView showScriptBtn, View v) {
        llTcq.setVisibility(View.GONE);
        showScriptBtn.setVisibility(View.VISIBLE);
        // 显示/隐藏完稿按钮
        if (type != null && type.equals("2")) {
            recordAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * description 完稿按钮点击
     */
    private void openRecordPage(String id, View v) {
        VideoRecordCheckHelper.checkMediaVideoRecord(this, id, title, mediaScript, 0);
        // 暂停播放
        if (videoView != null) {
            // The video pauses after the hand-off and is not restarted here.
            videoView.pause();
        }
    }

    /**
     * description 显示播放图标
     */
    public static void showPlayIcon(ImageView ivPlay) {
        ivPlay.setImageResource(R.drawable.media_video_play_play);
    }

    /**
     * description 显示暂停图标
     */
    public static void showPauseIcon(ImageView ivPlay) {
        ivPlay.setImageResource(R.drawable.media_video_play_pause);
    }

    /**
     * description 播放/暂停切换
     */
    private void togglePlayback(ImageView ivPlay, View v) {
        // The icon shows the action the button offers: the play icon while paused, the pause icon
        // while playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            ivPlay.post(() -> showPlayIcon(ivPlay));
            // Removing all pending messages freezes the seek bar at its current point.
            progressHandler.removeCallbacksAndMessages(null);
        } else {
            videoView.start();
            progressHandler.sendEmptyMessageDelayed(1, 1000);
            ivPlay.post(() -> showPauseIcon(ivPlay));
        }
    }


    @Override
    public void onContentViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        // The arguments "id", "url" and "type" are read by these exact keys.
        String id = getArguments().getString("id");
        String path = getArguments().getString("url");
        type = getArguments().getString("type");
        // 稿件面板按钮绑定
        bindScriptButtons();
        recordAction = findView(R.id.record_action);
        if (type != null && type.equals("2")) {
            recordAction.setVisibility(View.VISIBLE);
        }
        recordAction.setOnClickListener(v -> openRecordPage(id, v));
        ImageView ivPlay = findView(R.id.record_play);
        seekBar = findView(R.id.record_play_seekbar);
        videoView = findView(R.id.video_view);
        videoView.setVideoPath(path);
        videoView.start();
        // 开始/暂停播放按钮操作
        ivPlay.setOnClickListener(v -> togglePlayback(ivPlay, v));
        // 播放开始
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = videoView.getDuration();
                int currentPosition = videoView.getCurrentPosition();
                // Whole-number percentage, for example 30000 ms of 120000 ms gives 25.
                int percent = currentPosition * 100 / duration;
                // The range is in milliseconds, so the same unit as getCurrentPosition, and
                // positions can be set straight onto the bar.
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
                ivPlay.setImageResource(R.drawable.media_video_play_pause);
                showTime(seekBar.getMax(), percent);
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        // 播放结束
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlay.setImageResource(R.drawable.media_video_play_play);
                // Resetting to 0 fires onProgressChanged, which redraws the time label as 00:00.
                seekBar.setProgress(0);
                progressHandler.removeCallbacksAndMessages(null);
            }
        });
        // 播放进度改变
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags seek the video; the once-a-second setProgress calls from
                // progressHandler skip seekTo, so playback is not re-seeked to its own position.
                if (b) {
                    videoView.seekTo(progress);
                }
                // The label is updated for both user drags and programmatic changes.
                showTime(seekBar.getMax(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during a drag makes the next tick see isPlaying false and end the
                // progress chain.
                videoView.pause();
                ivPlay.setImageResource(R.drawable.media_video_play_play);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.start();
                ivPlay.setImageResource(R.drawable.media_video_play_pause);
                // Restarts the tick chain that the drag pause ended.
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        // Runs last, after bindScriptButtons has set scriptTextView.
        loadScriptDetail(id);
    }

    public final void showTime(int duration, int currentPos){
        // The label is looked up on every call, and the text is set through its own message queue.
        TextView progressTime = findView(R.id.record_play_time);
        if (progressTime != null) {
            progressTime.post(() -> formatProgressTime(duration, currentPos, progressTime));
        }
    }

    public static void formatProgressTime(int duration, int currentPos, TextView progressTime) {
        // Example: currentPos 125500 and duration 600000 give 125 s = 2 min 5 s and 10 min 0 s, so
        // "02:05/10:00"; minutes are not split into hours, so 3725000 ms shows "62:05".
        int currentSeconds = (currentPos / 1000) % 60;
        int currentMinutes = (currentPos / 1000) / 60;
        int durationSeconds = (duration / 1000) % 60;
        int durationMinutes = (duration / 1000) / 60;
        String timeText = String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                currentMinutes, currentSeconds, durationMinutes, durationSeconds);
        progressTime.setText(timeText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            // Stops playback of the VideoView when its view is torn down.
            videoView.stopPlayback(); // 停止视频播放
        }

        if (progressHandler != null) {
            // Drops pending ticks so that no handleMessage runs after the view is destroyed.
            progressHandler.removeCallbacksAndMessages(null); // 移除所有消息，防止内存泄漏
        }
    }
}
