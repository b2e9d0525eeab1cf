/*
 * Plays back a locally recorded video for review and submits it to the server, then lets the user
 * move on to the next record or back to a list. Submission runs in a fixed order: an optional
 * noise-reduced audio upload, then a video upload when no remote URL exists yet, then a commit
 * request carrying the file's MD5, the duration and the time taken. Player events from the base
 * class drive the seek bar, the time text and the play/pause icon, and a repeating timer keeps
 * calling loadVideoFromArguments until the first "Started" event cancels it. The submitted and
 * nextId fields are shared by the key handling, the back handling and updateControlVisibility, and
 * they switch the screen from its before-submit to its after-submit controls.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.content.DialogInterface;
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

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordCommitResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.workstation.yaoqi.LookScriptFragment;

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

public class WSVideoRecordReviewFragment extends BaseVideoPlayerFragment<ActivityViewModel> {

    /**
     * Local path read from the "VideoFile" argument on each loadVideoFromArguments call; the same
     * path is uploaded and hashed for the commit.
     */
    public String videoFile = "";

    /**
     * Remote URL from a successful video upload. While it is empty, submitRecord uploads first;
     * once it is set, a later submit reuses it and commits with first=false.
     */
    public String videoUrl = "";

    /**
     * True when the upload source starts with "[router]"; the commit sends it as uploadtype 2,
     * otherwise 1.
     */
    public boolean routerUpload = false;

    /**
     * URL of the uploaded noise-reduced audio. While it is empty, completeRecording tries the
     * audio upload before submitting. It is sent as a commit parameter even when still empty.
     */
    public String noiseReductionUrl = "";

    /**
     * Polling timer started in onViewCreated and cancelled, then set to null, on the "Started"
     * player event or in onDestroy.
     */
    public Timer progressTimer;

    /**
     * False until a commit succeeds. It flips the visible controls, the key action and the value
     * returned from onBackPressed.
     */
    public boolean submitted;

    /**
     * Id of the record that follows this one, or empty when there is none; a server value of "0"
     * is also stored as empty.
     */
    public String nextId;

    /**
     * Set on each tap of complete. At the first commit, submitTime becomes the elapsed
     * milliseconds: a tap at 10000 and a commit at 25500 gives 15500.
     */
    public long startTime = 0;
    public int submitTime = 0;
    /**
     * Reset to 0 and then incremented on a first commit, so the first push sends 1; each resubmit
     * that reuses videoUrl sends 2, 3 and so on.
     */
    public int pushNum =0;

    public Drawable playDrawable;
    public Drawable pauseDrawable;

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    /**
     * The base class may restore the toolbar on a configuration change, so it is hidden again
     * after super runs.
     */
    @Override
    public void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
    }

    /**
     * Sets up the review screen in order: icons first so later player events can post them, then
     * the flags, the mask layout as custom view, the listeners, the before-submit visibility and
     * finally the polling timer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 关闭导航
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 加载播放资源
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        // Bounds are set to the intrinsic size; the null checks skip that step if getDrawable
        // returns null.
        if (playDrawable != null) playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());

        // 设置标记
        submitted = false;
        nextId = "";

        // 蒙板
        View maskView = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_record_review_mask, getContainer(), false);
        setCustomView(maskView);

        // 标题
        TextView titleView = (TextView) findView(R.id.record_title);
        if (titleView != null) {
            Bundle arguments = getArguments();
            // The title comes from the "Title" argument and falls back to "" when there are no
            // arguments.
            titleView.setText(arguments == null ? "" : arguments.getString("Title", ""));
        }

        // 导航按钮
        View navigation_back = findView(R.id.navigation_back);
        if (navigation_back != null) navigation_back.setOnClickListener(this::onNavigationBackClick);
        View navigation_title = findView(R.id.navigation_title);
        if (navigation_title != null) navigation_title.setOnClickListener(this::onNavigationTitleClick);

        // 播放控制按钮
        View record_back = findView(R.id.record_back);
        if (record_back != null) record_back.setOnClickListener(this::onRecordBackClick);
        SeekBar record_play_seekbar = (SeekBar) findView(R.id.record_play_seekbar);
        if (record_play_seekbar != null) {
            // The maximum stays 0 until a "Started" event supplies the duration in milliseconds.
            record_play_seekbar.setMax(0);
            record_play_seekbar.setOnSeekBarChangeListener(seekBarListener);
        }
        ImageView record_play = (ImageView) findView(R.id.record_play);
        if (record_play != null) record_play.setOnClickListener(this::onPlayClick);
        TextView record_completed = (TextView) findView(R.id.record_completed);
        if (record_completed != null) record_completed.setOnClickListener(this::onCompletedClick);
        View record_next = findView(R.id.record_next);
        if (record_next != null) record_next.setOnClickListener(this::onNextClick);

        // 显示控件
        updateControlVisibility();

        // 定时器
        startProgressTimer();
    }

    /**
     * The source is prepared only once the surface exists, so the first load waits for this
     * callback.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        loadVideoFromArguments();
    }

    /**
     * Cancelling here stops the timer thread from calling loadVideoFromArguments after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Hands the submitted flag to the base class's back handling, so the answer differs before
        // and after a successful commit.
        return submitted;
    }

    /**
     * Lowercase hexadecimal alphabet indexed by a 4-bit nibble value.
     */
    public static final char[] hexDigits = new char[]{
            '0','1','2','3','4','5','6','7',
            '8','9','a','b','c','d','e','f'
    };

    /**
     * Turns exactly the first 16 bytes into 32 lowercase hex characters, so the caller must pass
     * at least 16 bytes; an MD5 digest has exactly 16. The & 0xf is needed because a byte is
     * sign-extended when promoted to int. For example, byte 0xA5 (-91) becomes 0xFFFFFFA5, >>> 4
     * gives 0x0FFFFFFA, and masking leaves 0xA, so the output is "a5".
     */
    public static String bytesToHex(byte[] bytes) {
        char chars[] = new char[32];
        int k = 0;
        for (int i=0;i<16;i++) {
            byte byte0 = bytes[i];
            chars[k++] = hexDigits[byte0 >>> 4 & 0xf];
            chars[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(chars);
    }

    /**
     * Streams the file through MD5 in 2048-byte chunks and returns the hex digest. Any exception,
     * such as a missing file, is printed and gives "", so the commit still goes out with an empty
     * md5. The stream is closed in finally on both paths.
     */
    public static String computeMd5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int len;
            System.currentTimeMillis();
            while ((len = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return bytesToHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onNavigationBackClick(View v) {
        exitRecording();
    }

    private void onNavigationTitleClick(View v) {
        exitRecording();
    }

    private void onRecordBackClick(View v) {
        backToRecordList();
    }

    /**
     * Progress changes, including those posted from "Playing" events, refresh the time text. A
     * touch pauses playback, and releasing it seeks to the chosen position and resumes.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePlayTime(seekBar.getMax(), progress);
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayback();
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            startPlayback();
        }
    };

    /**
     * Pauses when playing and starts when the player reports state 1. Any other state, or no
     * player at all, reloads the source through resetPlaybackState.
     */
    private void onPlayClick(View v) {
        if (player != null) {
            if (player.isPlaying()) {
                pausePlayback();
            } else if (player.getState() == 1) {
                startPlayback();
            } else {
                resetPlaybackState();
            }
        } else {
            resetPlaybackState();
        }
    }

    private void onCompletedClick(View v) {
        completeRecording();
    }

    private void onNextClick(View v) {
        goToNextRecord();
    }

    /**
     * The headset hook key is acted on whatever the event action, while numpad 0 reacts only on
     * ACTION_DOWN. Both are consumed, and every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            togglePlayFromKey();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
                togglePlayFromKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentResult(String messageName, Bundle bundle) {
        super.onFragmentResult(messageName, bundle);
        // All three media-control message names lead to the same action, whatever their names say.
        if ("ShortVideoMediaControlPlay".equals(messageName) ||
                "ShortVideoMediaControlPause".equals(messageName) ||
                "ShortVideoMediaControlPlayPause".equals(messageName)) {
            togglePlayFromKey();
        }
    }

    /**
     * Acts only while the activity window has focus. Before submission it submits the recording.
     * After submission it opens the next record when nextId is set, otherwise it returns to the
     * record list.
     */
    public final void togglePlayFromKey() {
        Activity activity = getActivity();
        if (activity != null && activity.hasWindowFocus()) {
            if (submitted) {
                if (TextUtils.isEmpty(nextId)) {
                    backToRecordList();
                } else {
                    goToNextRecord();
                }
            } else {
                completeRecording();
            }
        }
    }

    /**
     * Parses the player's JSON event by its "type" field; a malformed message is ignored. View
     * changes are posted to each view's queue.
     */
    @Override
    public void handlePlayerEvent(String eventMessage) {
        super.handlePlayerEvent(eventMessage);
        try {
            JSONObject json = new JSONObject(eventMessage);
            String type = json.optString("type", "");
            if ("Started".equals(type)) {
                int duration = json.optInt("duration", 0);
                SeekBar loading_view_seekbar = (SeekBar) findView(R.id.record_play_seekbar);
                if (loading_view_seekbar != null) loading_view_seekbar.post(() -> loading_view_seekbar.setMax(duration));
                ImageView record_play = (ImageView) findView(R.id.record_play);
                if (record_play != null) record_play.post(() -> showPauseIconOnStart(record_play));
                // The first "Started" event ends the polling begun in onViewCreated, so the timer
                // stops calling loadVideoFromArguments once playback runs.
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            } else if ("Resumed".equals(type)) {
                ImageView record_play = (ImageView) findView(R.id.record_play);
                if (record_play != null) record_play.post(() -> showPauseIconOnResume(record_play));
            } else if ("Paused".equals(type)) {
                ImageView record_play = (ImageView) findView(R.id.record_play);
                if (record_play != null) record_play.post(() -> showPlayIconOnPause(record_play));
            } else if ("Completed".equals(type)) {
                SeekBar loading_view_seekbar = (SeekBar) findView(R.id.record_play_seekbar);
                if (loading_view_seekbar != null) loading_view_seekbar.setMax(0);
                ImageView record_play = (ImageView) findView(R.id.record_play);
                if (record_play != null) record_play.post(() -> showPlayIconOnComplete(record_play));
                // After completion the source is prepared again, so the play button can replay it.
                resetPlaybackState();
            } else if ("Playing".equals(type)) {
                int duration = json.optInt("duration", 0);
                int position = json.optInt("position", 0);
                SeekBar loading_view_seekbar = (SeekBar) findView(R.id.record_play_seekbar);
                if (loading_view_seekbar != null) loading_view_seekbar.post(() -> loading_view_seekbar.setProgress(position));
                updatePlayTime(duration, position);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Clears the base class's currentUrl before loading from the arguments again.
     */
    public final void resetPlaybackState() {
        // 重置状态
        currentUrl = "";
        loadVideoFromArguments();
    }

    /**
     * Cancels any earlier timer so only one runs. The task first fires after 300 ms and then every
     * 300 ms on the Timer's own thread, until "Started" or onDestroy cancels it.
     */
    public final void startProgressTimer() {
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideoFromArguments();
            }
        }, 300, 300);
    }

    public final void updatePlayTime(int duration, int position) {
        TextView record_play_time = (TextView) findView(R.id.record_play_time);
        if (record_play_time != null) record_play_time.post(() -> updatePlayTimeText(duration, position, record_play_time));
    }

    /**
     * Truncates both millisecond values to whole seconds and formats them as mm:ss/mm:ss. For
     * example, position 61999 and duration 125400 give "01:01/02:05". Minutes are not capped, so
     * 3725000 ms shows as "62:05".
     */
    private static void updatePlayTimeText(int duration, int position, TextView record_play_time) {
        int sdd = duration / 1000; // 秒
        int sdm = sdd / 60; // 分钟
        int sds = sdd % 60; // 秒钟
        int spd = position / 1000; // 秒
        int spm = spd / 60; // 分钟
        int sps = spd % 60; // 秒钟
        String text = String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", spm, sps, sdm, sds);
        record_play_time.setText(text);
    }

    private void showPlayIconOnComplete(ImageView record_play) {
        record_play.setImageDrawable(playDrawable);
    }

    private void showPauseIconOnStart(ImageView record_play) {
        record_play.setImageDrawable(pauseDrawable);
    }

    private void showPauseIconOnResume(ImageView record_play) {
        record_play.setImageDrawable(pauseDrawable);
    }

    private void showPlayIconOnPause(ImageView record_play) {
        record_play.setImageDrawable(playDrawable);
    }

    /**
     * Pauses playback and stamps startTime on every tap, though only a first commit reads it. When
     * no noise-reduced audio URL exists yet, the audio upload attempt runs before submitRecord.
     */
    public final void completeRecording() {
        pausePlayback();

        // 计时开始
        startTime = System.currentTimeMillis();

        // 提交
        if (TextUtils.isEmpty(noiseReductionUrl)) {
            uploadAudioThen(this::submitRecord);
        } else {
            submitRecord();
        }
    }

    /**
     * Uploads the "NSAudioFile" argument only when it is non-empty and SP reports the upload
     * enabled and not paused; otherwise it runs then at once. On success it stores the URL and
     * runs then. On error it hides the loading view and shows a toast without running then, so the
     * submission stops there. A null activity returns without running then.
     */
    public final void uploadAudioThen(Runnable then) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        Bundle arguments = getArguments();
        String nsAudioFile = arguments == null ? "" : arguments.getString("NSAudioFile", "");
        if (!TextUtils.isEmpty(nsAudioFile) && SP.getInstance().isNsAudioUploadEnabled() && !SP.getInstance().isNsAudioUploadPaused()) {
            final String id = arguments == null ? "" : arguments.getString("Id", "");
            final String rootFolderPath = SP.getInstance().getDailyFolderPathD(activity);
            final String targetFolder = SP.getInstance().buildDirPath(rootFolderPath);
            ApiClient.getInstance().upload(targetFolder, nsAudioFile, id, AppConfig.getInstance().isRouterCheckEnabled(), new UploadListener() {
                @Override public void onStart(String id) {
                    showLoading();
                    setLoadingText(formatResString(R.string.video_record_str_22, ""));
                    keepScreenOn();
                }
                @Override public void onSuccess(String id, String url, String source) {
                    noiseReductionUrl = url;
                    clearKeepScreenOn();
                    if (then != null) then.run();
                }
                @Override public void onProgress(String id, long progress, long total) {

                }
                @Override public void onError(String id, Exception error) {
                    hideLoading();
                    toast(getResString(R.string.tip_text_bcs_error));
                    clearKeepScreenOn();
                }
            });
        } else {
            if (then != null) then.run();
        }
    }

    /**
     * Commits directly when the video is already uploaded; otherwise it uploads first, and that
     * upload's success commits with first=true.
     */
    public final void submitRecord() {
        if (TextUtils.isEmpty(videoUrl)) {
            uploadVideoFile();
        } else {
            submitVideoRecord("", false);
        }
    }

    /**
     * Uploads videoFile into the folder built from the daily folder path. The one-element array
     * lets the anonymous listener keep the latest progress text for the commit's loading label.
     * For example, progress 512 of total 2048 formats as "(25%)".
     */
    public final void uploadVideoFile() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        final String[] progressString = {""};
        Bundle arguments = getArguments();
        final String id = arguments == null ? "" : arguments.getString("Id", "");
        final String rootFolderPath = SP.getInstance().getDailyFolderPathD(activity);
        final String targetFolder = SP.getInstance().buildDirPath(rootFolderPath);
        ApiClient.getInstance().upload(targetFolder, this.videoFile, id, AppConfig.getInstance().isRouterCheckEnabled(), new UploadListener() {
            @Override public void onStart(String id) {
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, ""));
                keepScreenOn();
            }
            // Stores the URL and router flag before committing, so a resubmit after a failed
            // commit skips the upload.
            @Override public void onSuccess(String id, String url, String source) {
                videoUrl = url;
                routerUpload = !TextUtils.isEmpty(source) && source.startsWith("[router]");
                submitVideoRecord(progressString[0], true);
                clearKeepScreenOn();
            }
            @Override public void onProgress(String id, long progress, long total) {
                progressString[0] = String.format(Locale.CHINESE, "(%.0f%%)", (float) progress / total * 100f);
                setLoadingText(formatResString(R.string.video_record_str_22, progressString[0]));
            }
            @Override public void onError(String id, Exception error) {
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
                clearKeepScreenOn();
            }
        });
    }

    /**
     * Needs a non-empty "Id" argument and videoUrl; otherwise it hides the loading view, shows a
     * toast and stops. When first is true, pushNum is reset and submitTime is taken from
     * startTime. The MD5 is recomputed over the whole file on every call.
     */
    public final void submitVideoRecord(String progressString, boolean first) {
        // 校验参数
        Bundle arguments = getArguments();
        long videoDuration = arguments == null ? 0 : arguments.getLong("VideoDuration", 0);
        final String id = arguments == null ? "" : arguments.getString("Id", "");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(videoUrl)) {
            hideLoading();
            toast(getResString(R.string.video_record_str_29));
            return;
        }
        File file = new File(videoFile);

        // 第一次提交
        if(first){
            pushNum = 0;
            long currentTimeMillis = System.currentTimeMillis();
            // The elapsed milliseconds are narrowed to int.
            submitTime = (int)(currentTimeMillis - startTime);
        }
        pushNum++;

        // 提交请求
        Map<String, String> params = new HashMap<>();
        params.put("md5", computeMd5(file));
        params.put("qid", id);
        String answerId = arguments == null ? "" : arguments.getString("AnswerId", "");
        if (!TextUtils.isEmpty(answerId)) {
            params.put("aid", answerId);
        }
        params.put("video_url", videoUrl);
        params.put("pushNum", String.valueOf(pushNum));
        // Converts milliseconds to seconds as a float string: a "VideoDuration" of 15300 is sent
        // as "15.3".
        params.put("video_len", String.valueOf(videoDuration / 1000f));
        params.put("noise_reduction_audio_url", noiseReductionUrl);
        params.put("submit_video_time", String.valueOf(submitTime));
        params.put("uploadtype", String.valueOf(routerUpload ? 2 : 1));
        request(AppCBSApi.class, "commitVideoRecord", params, new ApiCallback<VideoRecordCommitResult>() {
            @Override
            public void onRequest(Call<VideoRecordCommitResult> call) {
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, progressString));
            }
            @Override
            public void onWaiting(Call<VideoRecordCommitResult> call) {
                // Waiting shows the same loading text as the request itself.
                onRequest(call);
            }
            @Override
            public void onResponse(Call<VideoRecordCommitResult> call, VideoRecordCommitResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getMsg()) && !"success".equalsIgnoreCase(result.getMsg())) {
                            toast(result.getMsg());
                        } else {
                            toast(getResString(R.string.video_record_str_23));
                        }
                        String nid = result.getNextId();
                        // An empty or "0" next id is stored as "", which hides the next button and
                        // makes the key action return to the list.
                        WSVideoRecordReviewFragment.this.nextId = TextUtils.isEmpty(nid) || "0".equals(nid) ? "" : nid;
                        // 发送消息
                        sendLocalBroadcast("VideoRecordCommitSuccess", null);
                        // 改变播放器界面
                        submitted = true;
                        updateControlVisibility();
                        // 重置播放
                        resetPlaybackState();
                    } else {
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
        });
    }

    /**
     * The "UGC_012" event is tracked only when there is no "AnswerId" argument.
     */
    public final void goToNextRecord() {
        // 验证可录制
        checkVideoRecord();
        // 统计
        Bundle arguments = getArguments();
        String answerId = arguments == null ? "" : arguments.getString("AnswerId", "");
        if (TextUtils.isEmpty(answerId)) trackEvent("UGC_012");
    }

    /**
     * Does nothing when nextId is empty. Otherwise it asks the server whether the next record can
     * be recorded. On success it saves the returned limits and settings, then opens the record,
     * going through the tip dialog first when a tip message is present. Codes 46000, 46010 and
     * 45001 show an error dialog only when the server message is non-empty; other failures show a
     * confirm dialog whose callback returns to the wait list.
     */
    public final void checkVideoRecord() {
        if (TextUtils.isEmpty(nextId)) {
            return;
        }
        Bundle arguments = getArguments();
        Map<String, String> params = new HashMap<>();
        params.put("qid", nextId);
        String answerId = arguments == null ? "" : arguments.getString("AnswerId", "");
        if (!TextUtils.isEmpty(answerId)) {
            params.put("aid", answerId);
        }
        request(AppCBSApi.class, "checkVideoRecord", params, new ApiCallback<VideoRecordCheckResult>() {
            @Override
            public void onRequest(Call<VideoRecordCheckResult> call) {
                showLoading();
            }
            @Override
            public void onWaiting(Call<VideoRecordCheckResult> call) {
                onRequest(call);
            }
            @Override
            public void onResponse(Call<VideoRecordCheckResult> call, VideoRecordCheckResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // The maximum recording time is stored both in AppInitializer and in SP,
                        // together with the minimum, beauty and noise settings.
                        AppInitializer.setMaxRecordTime(result.getVideoMaxTime());
                        SP.getInstance().setUgcDurationMax(result.getVideoMaxTime());
                        SP.getInstance().setUgcDurationMin(result.getVideoMinTime());
                        SP.getInstance().saveVideoBeautifySettings(result);
                        SP.getInstance().saveVideoNsLevel(result);
                        // 如果有提示框 Tip 提示用户
                        if (!TextUtils.isEmpty(result.getTipMsg())) {
                            ShortTimeTipDialog tipDialog = new ShortTimeTipDialog();
                            Bundle args = new Bundle();
                            args.putString("Message", result.getTipMsg());
                            tipDialog.setArguments(args);
                            tipDialog.setOnConfirmListener(() -> openReviewAfterTip(result));
                            tipDialog.show(getChildFragmentManager(), "WSVideoRecordShortTimeTipDialog");
                        } else {
                            // 正常是跳转到下一个录制页面
                            openRecordDetail(nextId, result.getTitle(), result.getAnswerId(), result.getHasScript());
                        }
                    } else if (result.getCode() == 45001) {
                        // 45001 在下方处理
                    } else if (result.getCode() == 46000) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(WSVideoRecordReviewFragment.this, msg, () -> backToWaitList());
                        }
                    } else if (result.getCode() == 46010) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            // Code 46010 offers a dialog whose action opens the avatar editor.
                            SP.getInstance().showShortVideoErrorDialog(WSVideoRecordReviewFragment.this, true, msg, "", getResString(R.string.video_record_str_33), () -> openAvatarEditor());
                        }
                    } else {
                        showConfirmDialog(result.getMsg(), getResString(R.string.video_record_str_17), null, dialogInterface -> backToWaitListOnDismiss(dialogInterface));
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }

                // Code 45001 is handled after the chain, once loading is hidden. The empty branch
                // above only keeps it out of the generic confirm dialog; here a non-empty message
                // leads to the main activity.
                if (result != null && result.getCode() == 45001) {
                    final String msg = result.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordReviewFragment.this, msg, () -> openMainActivity());
                    }
                }
            }
            @Override
            public void onFailure(Call<VideoRecordCheckResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }
            @Override
            public void onNoNetwork(Call<VideoRecordCheckResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
            // When the server asks for it, the expand request is sent without waiting for its
            // reply, and the record detail is then opened at once.
            private void openReviewAfterTip(VideoRecordCheckResult result) {
                // 可以录制，跳出当前录制页面
                if (result.isTimeShow()) {
                    requestExpandRecordTime(nextId);
                }
                openRecordDetail(nextId, result.getTitle(), result.getAnswerId(), result.getHasScript());
            }
            // Starts MainActivity when an activity exists, and finishes this screen in either
            // case.
            private void openMainActivity() {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            private void openAvatarEditor() {
                SP.getInstance().openAvatarEditor(WSVideoRecordReviewFragment.this);
            }
            private void backToWaitList() {
                sendLocalBroadcast("BackToVideoRecordWaitList", null);
                finish();
            }
            // Ignores the dialog and returns to the wait list like backToWaitList.
            private void backToWaitListOnDismiss(DialogInterface dialogInterface) {
                sendLocalBroadcast("BackToVideoRecordWaitList", null);
                finish();
            }
        });
    }

    /**
     * Sends a one-off request to extend the record's time and reacts only to code 45001; every
     * other response, failure or missing network is ignored.
     */
    public final void requestExpandRecordTime(String recordId) {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("qid", recordId);
        request(AppCBSApi.class, "expandVideoRecordTime", params, new ApiCallback<VideoRecordExpandTimeResult>() {
            @Override public void onRequest(Call<VideoRecordExpandTimeResult> call) {}
            @Override public void onWaiting(Call<VideoRecordExpandTimeResult> call) {
                onRequest(call);
            }
            @Override public void onFailure(Call<VideoRecordExpandTimeResult> call, Throwable t) {}
            @Override public void onNoNetwork(Call<VideoRecordExpandTimeResult> call) {}
            @Override public void onResponse(Call<VideoRecordExpandTimeResult> call, VideoRecordExpandTimeResult result) {
                if (result != null && result.getCode() == 45001) {
                    final String msg = result.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordReviewFragment.this, msg, () -> openMainActivity());
                    }
                }
            }
            private void openMainActivity() {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * hasScript is unboxed, so it must not be null. A scripted record opens LookScriptFragment
     * with the lowercase "id" key and type "ugc". Otherwise the detail activity gets Id and Title,
     * plus AnswerId only when non-empty. This screen finishes in every case, and without an
     * activity it only finishes.
     */
    public final void openRecordDetail(String id, String title, String answerId, Boolean hasScript) {
        Activity activity = getActivity();
        if (activity == null) {
            finish();
            return;
        }
        // 根据不同情况打开不同的录制详情页面
        if (hasScript) {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("type", "ugc");
            bundle.putString("AnswerId", answerId);
            startFragment(LookScriptFragment.class, bundle);
        } else {
            Intent examIntent = new Intent(activity, WSVideoRecordDetailActivity.class);
            examIntent.putExtra("Id", id);
            examIntent.putExtra("Title", title);
            if (!TextUtils.isEmpty(answerId)) {
                examIntent.putExtra("AnswerId", answerId);
            }
            startActivity(examIntent);
        }
        // 关闭当前录制页面
        finish();
    }

    /**
     * An "AnswerId" that is non-empty and not the literal "null" sends the rerecord broadcast;
     * otherwise the wait-list broadcast is sent. "UGC_011" is tracked only for an empty id, so a
     * literal "null" goes to the wait list untracked.
     */
    public final void backToRecordList() {
        Bundle arguments = getArguments();
        String answerId = arguments == null ? "" : arguments.getString("AnswerId", "");
        if (!TextUtils.isEmpty(answerId) && answerId != null &&!answerId.equals("null")) {
            sendLocalBroadcast("BackToVideoRecordDoneListRerecord", null);
        } else {
            sendLocalBroadcast("BackToVideoRecordWaitList", null);
        }
        finish();
        // 统计
        if (TextUtils.isEmpty(answerId)) trackEvent("UGC_011");
    }

    /**
     * Finishes without any broadcast, and tracks "UGC_010" only when there is no "AnswerId".
     */
    public final void exitRecording() {
        finish();
        // 统计，退出录制
        Bundle arguments = getArguments();
        String answerId = arguments == null ? "" : arguments.getString("AnswerId", "");
        if (TextUtils.isEmpty(answerId)) trackEvent("UGC_010");
    }

    /**
     * Does nothing without arguments or a "VideoFile" value. It is called from the surface
     * callback, the timer and resetPlaybackState, and it always prepares the source without
     * auto-start.
     */
    public final void loadVideoFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        videoFile = arguments.getString("VideoFile", "");
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        // 准备数据源
        prepareSource(videoFile, false);
    }

    /**
     * Before submission the navigation, title and complete controls show while the back container
     * stays invisible. After submission these swap, and the next button appears only when nextId
     * is set. INVISIBLE keeps each view's layout space; the next button alone uses GONE.
     */
    public final void updateControlVisibility() {
        View navigation_back = findView(R.id.navigation_back);
        if (navigation_back != null) navigation_back.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        View navigation_title = findView(R.id.navigation_title);
        if (navigation_title != null) navigation_title.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        View record_title = findView(R.id.record_title);
        if (record_title != null) record_title.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        View record_completed = findView(R.id.record_completed);
        if (record_completed != null) record_completed.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        View record_next = findView(R.id.record_next);
        if (record_next != null) record_next.setVisibility(submitted && !TextUtils.isEmpty(nextId) ? View.VISIBLE : View.GONE);
        View record_back_container = findView(R.id.record_back_container);
        if (record_back_container != null) record_back_container.setVisibility(submitted ? View.VISIBLE : View.INVISIBLE);
    }
}
