/*
 * Plays back a recorded video for review, then uploads it and submits its metadata to a server.
 * Playback events from the base player drive the seek bar, the play icon and the time label, while
 * a repeating timer keeps calling loadVideoFile until the first "Started" event cancels it.
 * Completing pauses playback, uploads an optional noise-reduction audio file, then uploads the
 * video and commits the record with its MD5, duration and timing. The fields videoUrl and
 * noiseAudioUrl keep the uploaded paths, so a later attempt skips uploads that already succeeded.
 * When completed is set, the same trigger instead checks the record with the server and opens a
 * detail page.
 */
package cn.fenvatec.app.workstation.yaoqi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordCommitResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.workstation.WSVideoRecordDetailActivity;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.ShortTimeTipDialog;
import unnamed.UploadListener;

/**
 * Uses player, currentUrl, prepareSource, seekTo, startPlayback and pausePlayback from the base
 * player fragment.
 */
public class WSYaoQiVideoRecordReviewFragment extends BaseVideoPlayerFragment<ActivityViewModel> {
    /**
     * Icons swapped into the play button by player events: pauseDrawable while playing,
     * playDrawable while paused or finished.
     */
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    /**
     * Re-read from the "VideoFile" argument on every loadVideoFile call, and hashed for the md5
     * parameter on commit.
     */
    public String videoFilePath = "";
    /**
     * Remote path set by a successful video upload. When it is non-empty, uploadVideoIfNeeded
     * commits straight away without uploading again.
     */
    public String videoUrl = "";
    /**
     * Set to "" when the view is created and read by togglePlayback and checkVideoRecord. The
     * upload and commit methods read their own local qid from the "Id" argument instead.
     */
    public String qid;
    /**
     * True only when the upload's custom suffix starts with "[router]". It is sent as uploadtype
     * 2, otherwise 1.
     */
    public boolean routerMode = false;
    /**
     * Empty means completeRecording tries the noise-audio upload first. Once it holds a remote
     * path, later completions skip that upload.
     */
    public String noiseAudioUrl = "";

    /**
     * Switches togglePlayback between completing and checking, hides the navigation controls in
     * updateControlVisibility, and is the value onBackPressed returns.
     */
    public boolean completed;
    /**
     * Repeating loader created by startProgressTimer. It is cancelled on the "Started" player
     * event and in onDestroy.
     */
    public Timer timer;
    public long recordStartTime = 0;   // 点击完成的时间
    public int submitVideoTime = 0;    // 从点击完成到首次提交的耗时（毫秒）
    public int pushCount = 0;          // 提交次数

    /**
     * Maps a nibble value 0 to 15 to its lowercase hex character for toHexString.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Resets completed and qid, installs the overlay mask as the custom view, wires the controls
     * and starts the reload timer.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        // 获取播放暂停图片资源
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        // Sets each drawable's bounds to its intrinsic size before it is used.
        if (playDrawable != null) playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());

        completed = false;
        qid = "";

        // UI 控制栏
        View ctl = LayoutInflater.from(getActivity()).inflate(R.layout.view_yaoqi_video_record_review_mask, getContainer(), false);
        setCustomView(ctl);
        TextView title = findView(R.id.record_title);
        if (title != null) {
            Bundle arg = getArguments();
            // Falls back to an empty title when there are no arguments or no "Title" key.
            String t = arg != null ? arg.getString("Title", "") : "";
            title.setText(t);
        }
        View back = findView(R.id.navigation_back);
        if (back != null) back.setOnClickListener(this::onBackClicked);
        View rtitle = findView(R.id.navigation_title);
        if (rtitle != null) rtitle.setOnClickListener(this::onTitleClicked);
        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // A max of 0 leaves nothing to seek until the "Started" event supplies the duration.
            seekBar.setMax(0);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        ImageView play = findView(R.id.record_play);
        if (play != null) play.setOnClickListener(this::onPlayClicked);
        TextView completed = findView(R.id.record_completed);
        if (completed != null) completed.setOnClickListener(this::onCompletedClicked);
        // completed was just set to false, so this shows all four controls.
        updateControlVisibility();

        // 定时加载
        startProgressTimer();
    }

    /**
     * Hides the toolbar again after the base class has applied the new orientation.
     */
    @Override
    public void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    /**
     * The headset hook key toggles playback on any key action. Numpad 0 toggles only on
     * ACTION_DOWN. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyEvent) {
        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
            // 耳机按键
            togglePlayback();
            return true;
        } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_NUMPAD_0) {
            togglePlayback();
            return true;
        }

        return super.onKeyDown(keycode, keyEvent);
    }

    /**
     * All three media-control actions lead to the same togglePlayback, so play, pause and
     * play/pause behave identically here.
     */
    @Override
    public void onFragmentResult(String action, Bundle data) {
        super.onFragmentResult(action, data);
        if ("ShortVideoMediaControlPlay".equals(action) || "ShortVideoMediaControlPause".equals(action)
                || "ShortVideoMediaControlPlayPause".equals(action)) {
            togglePlayback();
        }
    }

    /**
     * Does nothing unless the activity's window has focus. Before completion it completes the
     * recording. After completion, an empty qid returns to the record list and a non-empty one
     * starts the server check.
     */
    public final void togglePlayback() {
        Activity activity = getActivity();
        if (activity == null || !activity.hasWindowFocus()) return; // 只用户界面获取焦点时有效
        if (completed) {
            if (TextUtils.isEmpty(qid)) backToRecordList();
            else checkAndReport();
        } else completeRecording();
    }

    /**
     * Hands the completed flag back to the base class as the result.
     */
    @Override
    public boolean onBackPressed() {
        return (completed);
    }

    /**
     * Loads the video as soon as the surface texture exists, in addition to the timer's repeated
     * attempts.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        loadVideoFile();
    }

    /**
     * Cancels the timer before destruction, so its background task stops calling loadVideoFile.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    public final void closeFragment() {
        finish();
    }

    /**
     * Picks the broadcast from the "AnswerId" argument: missing or empty sends the wait-list
     * action, present sends the done-list re-record action. The fragment finishes in both cases.
     */
    public final void backToRecordList() {
        Bundle arg = getArguments();
        String answerId = arg != null ? arg.getString("AnswerId", "") : "";
        if (TextUtils.isEmpty(answerId)) {
            sendLocalBroadcast("BackToVideoRecordWaitList", null);
        } else {
            sendLocalBroadcast("BackToVideoRecordDoneListRerecord", null);
        }
        finish();
    }

    /**
     * checkVideoRecord only starts an asynchronous request, so the tracking event is sent before
     * any response arrives. The event is sent only when there is no AnswerId.
     */
    public final void checkAndReport() {
        checkVideoRecord();
        Bundle arg = getArguments();
        String answerId = arg != null ? arg.getString("AnswerId", "") : "";
        if (TextUtils.isEmpty(answerId)) {
            trackEvent("UGC_012");
        }
    }

    /**
     * Parses the player's JSON event. Unknown types and malformed JSON are ignored. Most view
     * updates are posted to the view, so they run on its UI thread.
     */
    @Override
    public void handlePlayerEvent(String eventDetail) {
        super.handlePlayerEvent(eventDetail);
        try {
            JSONObject json = new JSONObject(eventDetail);
            String type = json.optString("type", "");
            if ("Started".equals(type)) {
                int duration = json.optInt("duration", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                // The seek bar's range becomes the duration the event reports, so progress values
                // share its unit.
                if (seekBar != null) seekBar.post(() -> seekBar.setMax(duration));
                ImageView play = findView(R.id.record_play);
                if (play != null) play.post(() -> play.setImageDrawable(pauseDrawable));
                // The first real start ends the repeated loadVideoFile calls from the timer.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if ("Resumed".equals(type)) {
                ImageView play = findView(R.id.record_play);
                if (play != null) play.post(() -> play.setImageDrawable(pauseDrawable));
            } else if ("Paused".equals(type)) {
                ImageView play = findView(R.id.record_play);
                if (play != null) play.post(() -> play.setImageDrawable(playDrawable));
            } else if ("Completed".equals(type)) {
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                // Unlike the other branches, this call runs directly rather than being posted.
                if (seekBar != null) seekBar.setMax(0);
                ImageView play = findView(R.id.record_play);
                if (play != null) play.post(() -> play.setImageDrawable(playDrawable));
                // Prepares the file again after playback finishes, so pressing play can replay it.
                resetAndReload();
            } else if ("Playing".equals(type)) {
                int duration = json.optInt("duration", 0);
                int position = json.optInt("position", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) seekBar.post(() -> seekBar.setProgress(position));
                // Refreshes the label from the event's duration and position rather than from the
                // seek bar.
                updatePlayTime(duration, position);
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Dragging pauses playback, and releasing seeks to the chosen progress and resumes. Every
     * progress change, including posted ones from "Playing" events, redraws the label using the
     * bar's max as the duration.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePlayTime(seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            startPlayback();
        }
    };

    /**
     * Clears the base class's currentUrl and then prepares videoFilePath again through
     * loadVideoFile.
     */
    public final void resetAndReload() {
        currentUrl = "";
        loadVideoFile();
    }

    /**
     * The pause and the timestamp come first. submitVideoTime is measured from this timestamp when
     * the first commit is built.
     */
    public final void completeRecording() {
        pausePlayback();
        recordStartTime = System.currentTimeMillis();

        Runnable next = this::uploadVideoIfNeeded;
        // The noise upload runs next before the video step, but only while noiseAudioUrl is empty.
        if (TextUtils.isEmpty(noiseAudioUrl)) uploadNoiseAudio(next);   // 上传噪音音频文件，然后再上传视频文件
        else next.run();
    }

    // 上传噪音音频文件
    public final void uploadNoiseAudio(Runnable callback) {
        // Returns without running the callback when there is no activity, so the chain stops
        // silently.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;

        Bundle arg = getArguments();
        String nsAudio = arg != null ? arg.getString("NSAudioFile", "") : "";
        // With no audio file, uploading disabled or uploading paused, the callback runs at once
        // and the video step proceeds without noise audio.
        if (TextUtils.isEmpty(nsAudio) || !SP.getInstance().isNsAudioUploadEnabled() || SP.getInstance().isNsAudioUploadPaused()) {
            if (callback != null) callback.run();
            return;
        }

        String qid = arg != null ? arg.getString("Id", "") : "";
        // Uploads go into the folder that SP builds from the daily folder path for this activity.
        String ns_pathFolder = SP.getInstance().buildDirPath(SP.getInstance().getDailyFolderPathD(activity));

        ApiClient.getInstance().upload(ns_pathFolder, nsAudio, qid, AppConfig.getInstance().isRouterCheckEnabled(), new UploadListener() {
            @Override
            public void onStart(String localPath) {
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, ""));
                keepScreenOn();
            }

            @Override
            public void onProgress(String localPath, long uploaded, long total) {
            }

            @Override
            public void onSuccess(String localPath, String remotePath, String customSuffix) {
                // Kept so a later completion skips this upload. Loading is left showing because
                // the callback continues straight into the video step.
                noiseAudioUrl = remotePath;
                clearKeepScreenOn();
                if (callback != null) callback.run();
            }

            @Override
            public void onError(String localPath, Exception e) {
                // On error the callback is never run, so no video upload or commit follows this
                // failure.
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
                clearKeepScreenOn();
            }
        });
    }

    /**
     * With a stored videoUrl it commits with firstCommit false, so pushCount keeps counting up and
     * submitVideoTime keeps its first value.
     */
    public final void uploadVideoIfNeeded() {
        if (TextUtils.isEmpty(videoUrl)) uploadVideoFile();
        else commitRecord("", false);
    }

    public final void uploadVideoFile() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;

        // A one-element array lets the listener update the last percentage and pass it on to
        // commitRecord.
        final String[] progress = {""};
        Bundle arg = getArguments();
        String qid = arg != null ? arg.getString("Id", "") : "";
        String pathFolder = SP.getInstance().buildDirPath(SP.getInstance().getDailyFolderPathD(activity));

        ApiClient.getInstance().upload(pathFolder, videoFilePath, qid, AppConfig.getInstance().isRouterCheckEnabled(), new UploadListener() {
            @Override
            public void onStart(String localPath) {
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, ""));
                keepScreenOn();
            }

            @Override
            public void onProgress(String localPath, long uploaded, long total) {
                // The percentage is rounded to whole percent, for example 512 of 2048 bytes gives
                // "(25%)".
                progress[0] = String.format(Locale.CHINESE, "(%.0f%%)", (float) uploaded / (float) total * 100.0f);
                setLoadingText(formatResString(R.string.video_record_str_22, progress[0]));
            }

            @Override
            public void onSuccess(String localPath, String remotePath, String customSuffix) {
                videoUrl = remotePath;
                // Any suffix without the "[router]" prefix, or none at all, leaves routerMode
                // false.
                routerMode = !TextUtils.isEmpty(customSuffix) && customSuffix.startsWith("[router]");
                // firstCommit true resets pushCount and records the time from the completion click
                // to this point.
                commitRecord(progress[0], true);
                clearKeepScreenOn();
            }

            @Override
            public void onError(String localPath, Exception e) {
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
                clearKeepScreenOn();
            }
        });
    }

    /**
     * Needs a non-empty "Id" argument and videoUrl, otherwise it hides loading, shows a toast and
     * sends nothing. For example, a first commit 8000 ms after the click sends pushNum 1 and
     * submit_video_time 8000. A retry through uploadVideoIfNeeded sends pushNum 2 with the same
     * time.
     */
    public final void commitRecord(String progress, boolean firstCommit) {
        Bundle arg = getArguments();
        long videoDuration = arg != null ? arg.getLong("VideoDuration", 0) : 0;
        String qid = arg != null ? arg.getString("Id", "") : "";
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(videoUrl)) {
            hideLoading();
            toast(getResString(R.string.video_record_str_29));
            return;
        }

        File vf = new File(videoFilePath);
        if (firstCommit) {
            pushCount = 0;
            submitVideoTime = (int) (System.currentTimeMillis() - recordStartTime);
        }
        pushCount++;

        // 提交视频录制信息
        String md5 = computeFileMd5(vf);
        Map<String, String> params = new HashMap<>();
        params.put("md5", md5);             // 视频文件 MD5 值
        params.put("qid", qid);             // 视频录制问题 ID
        params.put("video_url", videoUrl);  // 视频文件上传后的地址
        params.put("pushNum", String.valueOf(pushCount));   // 提交次数
        // Converts the "VideoDuration" argument from milliseconds to seconds, for example 12500
        // becomes "12.5".
        float len = (float) videoDuration / (float) 1000;
        params.put("video_len", String.valueOf(len));       // 视频文件长度（秒）
        params.put("noise_reduction_audio_url", noiseAudioUrl);             // 噪音音频文件地址
        params.put("submit_video_time", String.valueOf(submitVideoTime));   // 从点击完成到首次提交的耗时（毫秒）
        params.put("uploadtype", String.valueOf(routerMode ? 2 : 1));       // 1：普通上传；2：Router 方式上传
        request(AppCBSApi.class, "yaoQiCommitVideoRecord", params, new ApiCallback<VideoRecordCommitResult>() {
            @Override
            public void onResponse(Call<VideoRecordCommitResult> call, VideoRecordCommitResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // Shows the server message unless it is empty or equals "success" ignoring
                        // case. In those cases the generic success string is shown instead.
                        if (!TextUtils.isEmpty(result.getMsg()) && !"success".equalsIgnoreCase(result.getMsg())) toast(result.getMsg());
                        else toast(getResString(R.string.video_record_str_23));
                        sendLocalBroadcast("VideoRecordCommitSuccess", null);
                        finish();
                    } else {
                        // The fragment stays open, so completing again retries the commit without
                        // uploading again, because videoUrl is already set.
                        showConfirmDialog(result.getMsg(), getResString(R.string.video_record_str_17), null, null);
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<VideoRecordCommitResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordCommitResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<VideoRecordCommitResult> call) {
                showLoading();
                // Shows the last upload percentage, or an empty suffix when this commit followed
                // no upload.
                setLoadingText(formatResString(R.string.video_record_str_22, progress));
            }

            @Override
            public void onWaiting(Call<VideoRecordCommitResult> call) {
                onRequest(call);
            }
        });
    }

    /**
     * 文件MD5 算法
     */
    public static String computeFileMd5(File file) {
        // Feeds the file to MD5 in 2048-byte chunks. Any exception, including a missing file, is
        // printed and yields "". The stream is closed in finally whether or not the read
        // succeeded.
        FileInputStream in = null;
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[2048];

            System.currentTimeMillis();
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // An MD5 digest is 16 bytes, which gives 32 lowercase hex characters.
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Reads exactly the first 16 bytes. A shorter array throws ArrayIndexOutOfBoundsException and
     * a longer one is cut off. For byte 0xA7, the byte widens to int 0xFFFFFFA7, >>> 4 and & 0xf
     * give 0xa, and & 0xf on the byte gives 7, so the result is "a7".
     */
    public static String toHexString(byte[] source) {
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = source[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * Does nothing for an empty qid. The only visible outcome is code 45001 with a non-empty
     * message: an error dialog whose action opens MainActivity and finishes. Every other response,
     * failure or missing network passes silently.
     */
    public final void expandRecordTime(String qid) {
        if (TextUtils.isEmpty(qid)) return;

        Map<String, String> params = new HashMap<>();
        params.put("qid", qid);
        request(AppCBSApi.class, "expandVideoRecordTime", params, new ApiCallback<VideoRecordExpandTimeResult>() {
            @Override
            public void onWaiting(Call<VideoRecordExpandTimeResult> call) {
                onRequest(call);
            }

            @Override
            public void onRequest(Call<VideoRecordExpandTimeResult> call) {
            }

            @Override
            public void onNoNetwork(Call<VideoRecordExpandTimeResult> call) {
            }

            @Override
            public void onResponse(Call<VideoRecordExpandTimeResult> call, VideoRecordExpandTimeResult result) {
                if (result != null && result.getCode() == 45001) {
                    String msg = result.getMsg();
                    if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(WSYaoQiVideoRecordReviewFragment.this, msg, this::goToMain);
                }
            }

            @Override
            public void onFailure(Call<VideoRecordExpandTimeResult> call, Throwable t) {
            }

            private void goToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * Returns without preparing anything when there are no arguments or "VideoFile" is empty. It
     * is called from the timer's background thread, from the surface callback and from
     * resetAndReload.
     */
    public final void loadVideoFile() {
        Bundle arg = getArguments();
        if (arg == null) return;

        videoFilePath = arg.getString("VideoFile", "");
        if (TextUtils.isEmpty(videoFilePath)) return;

        prepareSource(videoFilePath, false);
    }

    /**
     * Does nothing while qid is empty. The "aid" parameter is added only when an AnswerId argument
     * is present.
     */
    public final void checkVideoRecord() {
        if (TextUtils.isEmpty(qid)) return;

        Bundle arg = getArguments();
        Map<String, String> params = new HashMap<>();
        params.put("qid", qid);
        String answerId = arg != null ? arg.getString("AnswerId", "") : "";
        if (!TextUtils.isEmpty(answerId)) params.put("aid", answerId);
        request(AppCBSApi.class, "checkVideoRecord", params, new ApiCallback<VideoRecordCheckResult>() {

            @Override
            public void onWaiting(Call<VideoRecordCheckResult> call) {
                onRequest(call);
            }

            @Override
            public void onRequest(Call<VideoRecordCheckResult> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<VideoRecordCheckResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult checkResult) {
                hideLoading();
                if (checkResult != null) {
                    if (checkResult.isSuccess()) {
                        // On success the maximum and minimum durations, beautify settings and
                        // noise level from the response are stored before any navigation.
                        AppInitializer.setMaxRecordTime(checkResult.getVideoMaxTime());
                        SP.getInstance().setUgcDurationMax(checkResult.getVideoMaxTime());
                        SP.getInstance().setUgcDurationMin(checkResult.getVideoMinTime());
                        SP.getInstance().saveVideoBeautifySettings(checkResult);
                        SP.getInstance().saveVideoNsLevel(checkResult);
                        if (!TextUtils.isEmpty(checkResult.getTipMsg())) {
                            ShortTimeTipDialog dialog = new ShortTimeTipDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("Message", checkResult.getTipMsg());
                            dialog.setArguments(bundle);
                            dialog.setOnConfirmListener(() -> {
                                // When the response asks to show time, an extension request is
                                // sent before the detail page opens, and its result is not
                                // awaited.
                                if (checkResult.isTimeShow()) {
                                    expandRecordTime(qid);
                                }
                                openRecordDetailPage(qid, checkResult.getTitle(), checkResult.getAnswerId());
                            });
                            dialog.show(getChildFragmentManager(), "WSVideoRecordShortTimeTipDialog");
                        } else {
                            openRecordDetailPage(qid, checkResult.getTitle(), checkResult.getAnswerId());
                        }
                    } else if (checkResult.getCode() != 45001) {
                        // 45001 在下方统一处理
                        if (checkResult.getCode() == 46000) {
                            String msg = checkResult.getMsg();
                            if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(WSYaoQiVideoRecordReviewFragment.this, msg, this::exitToWaitList);
                        } else if (checkResult.getCode() == 46010) {
                            String msg = checkResult.getMsg();
                            if (!TextUtils.isEmpty(msg)) SP.getInstance().showShortVideoErrorDialog(WSYaoQiVideoRecordReviewFragment.this, true, msg, "", getResString(R.string.video_record_str_33), this::openAvatarEditor);
                        } else {
                            showConfirmDialog(checkResult.getMsg(), getResString(R.string.video_record_str_17), null, dialog -> {
                                sendLocalBroadcast("BackToVideoRecordWaitList", null);
                                finish();
                            });
                        }
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
                // This check runs after the success branch as well, so any non-null result with
                // code 45001 and a message shows this dialog.
                if (checkResult != null && checkResult.getCode() == 45001) {
                    String msg = checkResult.getMsg();
                    if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(WSYaoQiVideoRecordReviewFragment.this, msg, this::goToMain);
                }
            }

            @Override
            public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            private void goToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }

            private void exitToWaitList() {
                sendLocalBroadcast("BackToVideoRecordWaitList", null);
                finish();
            }

            private void openAvatarEditor() {
                SP.getInstance().openAvatarEditor(WSYaoQiVideoRecordReviewFragment.this);
            }
        });
    }

    /**
     * Finishes the fragment even when there is no activity to start from. The intent carries only
     * the id and title.
     */
    public final void openRecordDetailPage(String qid, String title, String answerId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            finish();
            return;
        }
        Intent intent = new Intent(activity, WSVideoRecordDetailActivity.class);
        intent.putExtra("Id", qid);
        intent.putExtra("Title", title);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces any earlier timer. The task first runs after 300 ms and then every 300 ms on the
     * Timer's own thread, not the UI thread.
     */
    public final void startProgressTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideoFile();
            }
        }, 300, 300);
    }

    /**
     * INVISIBLE hides the four controls while keeping their layout space, so the overlay does not
     * shift after completion.
     */
    public final void updateControlVisibility() {
        View v1 = findView(R.id.navigation_back);
        if (v1 != null) v1.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
        View v2 = findView(R.id.navigation_title);
        if (v2 != null) v2.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
        View v3 = findView(R.id.record_title);
        if (v3 != null) v3.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
        View v4 = findView(R.id.record_completed);
        if (v4 != null) v4.setVisibility(completed ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The back arrow and the title both just close the fragment.
     */
    private void onBackClicked(View v) {
        closeFragment();
    }

    private void onTitleClicked(View v) {
        closeFragment();
    }

    /**
     * Pauses while playing and reloads when there is no player. Other states are handled by the
     * state check below.
     */
    private void onPlayClicked(View v) {
        if (player != null) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {
                int state = player.getState();
                // State 1 (paused) is resumed. Any other non-playing state triggers a full
                // reload.
                if (state == 1) {
                    startPlayback();
                } else {
                    resetAndReload();
                }
            }
        } else {
            resetAndReload();
        }
    }

    private void onCompletedClicked(View v) {
        completeRecording();
    }

    /**
     * Posts the formatting to the label's UI thread, so it can be called from player events off
     * that thread.
     */
    public final void updatePlayTime(final int duration, final int position) {
        TextView time = findView(R.id.record_play_time);
        if (time != null) {
            time.post(() -> formatPlayTime(duration, position, time));
        }
    }

    /**
     * Truncates milliseconds to whole seconds and shows position/duration as mm:ss. For example,
     * duration 125400 and position 61999 give "01:01/02:05". Minutes are not capped, so 3725000 ms
     * shows "62:05".
     */
    private static void formatPlayTime(int duration, int position, TextView time) {
        int ts = duration / 1000;
        int dm = ts / 60;
        int ds = ts % 60;
        ts = position / 1000;
        int pm = ts / 60;
        int ps = ts % 60;
        time.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", pm, ps, dm, ds));
    }
}
