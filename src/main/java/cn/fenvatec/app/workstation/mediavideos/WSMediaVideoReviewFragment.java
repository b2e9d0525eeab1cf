/*
 * Review screen shown after a media video is recorded: it plays the local file named by the
 * VideoFile argument, then uploads it and commits its URL, length and cover key to the server.
 * Setup reads the arguments, starts a worker thread that grabs a frame near 3 s, saves it as a
 * JPEG and uploads it to set coverKey, and starts a 300 ms timer that keeps requesting playback
 * until a Started player event cancels it. Player events arrive as JSON in handleJsonEvent and
 * drive the seek bar, the play icon and the time label. The complete button or a headset/NUMPAD_0
 * key runs submitRecord, which pauses, uploads unless videoUrl is already set, and commits;
 * success sets submitted, which stops further submits and makes onBackPressed return true, and the
 * fragment closes 2 s later. The back and retake buttons open confirm dialogs whose actions are
 * ExitConfirmAction and RetakeConfirmAction.
 */
package cn.fenvatec.app.workstation.mediavideos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.VideoRecordCommitResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.RouterUploader;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.media.video.BaseVerticalVideoPlayerFragment;

import java.io.File;
import java.io.IOException;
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
import unnamed.ExitConfirmDialog;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.ReConfirmDialog;
import unnamed.UploadListener;

/**
 * The fields are public because the two confirm actions read videoId, title, script and fromType
 * directly and call finish on this fragment.
 */
public class WSMediaVideoReviewFragment extends BaseVerticalVideoPlayerFragment<ActivityViewModel> {

    /**
     * videoPath is refilled from the VideoFile argument on every playVideoFile call; videoUrl
     * stays empty until the video upload succeeds, and once it is set, later submits skip the
     * upload.
     */
    public String videoPath = "";
    public String videoUrl = "";
    /**
     * coverKey is the uploaded thumbnail's key, empty until that upload succeeds; it is sent as
     * video_litpic with whatever value it has at commit time.
     */
    public String coverKey = "";
    /**
     * thumbFile and frameBitmap are written by the thumbnail worker thread; the bitmap is recycled
     * in onDestroy.
     */
    public File thumbFile = null;
    public Bitmap frameBitmap = null;
    public String title;
    public String script;
    public String videoId;
    /**
     * A makeType of "5" switches both uploads to a fixed endpoint with their own buckets instead
     * of the router uploader's; any other value, null included, uses the router uploader.
     */
    public String makeType;
    public boolean submitted;              // 保存成功后，Back键无效
    public Drawable playIcon, pauseIcon;   // 播放[暂停、继续]图标
    public Timer progressTimer;            // 定时尝试播放，开始播放后取消
    public int fromType = 0;               // 为1时，退出后打开脚本页面

    @Override
    public boolean isFullScreenLayout() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    // 处理【手机】物理键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset hook key is consumed on any action but acts on ACTION_DOWN only;
        // NUMPAD_0 acts on ACTION_DOWN only.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleMediaKey();
            }
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_NUMPAD_0)) {
            handleMediaKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 处理【手机】物理键
    public final void handleMediaKey() {
        // Acts only while the activity window has focus, so the key does nothing while a dialog
        // window holds focus, and only before a successful commit.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.hasWindowFocus() && !submitted) {
                submitRecord();
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // A missing "from" argument reads as 0, so only an explicit 1 makes the exit action open
        // the script page.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        script = bundle.getString("script");
        videoId = bundle.getString("id");
        videoPath = bundle.getString("VideoFile");
        fromType = bundle.getInt("from");
        makeType = bundle.getString("makeType");


        // coverKey starts empty, so a thumbnail is built on view creation whenever a video path
        // was passed.
        if (TextUtils.isEmpty(coverKey)) {
            // An empty VideoFile argument returns here, before the icons, mask, listeners and
            // progress timer below are set up.
            if (TextUtils.isEmpty(videoPath))
                return;
            MediaMetadataRetriever rect = new MediaMetadataRetriever();
            // The current time in milliseconds gives each run a distinct file name in the cache
            // folder.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String folderPath = SP.getInstance().getCachePath();
            thumbFile = new File(folderPath, timeStamp + ".jpg");
            // Frame extraction, file writing and the thumbnail upload run on a plain worker
            // thread, and uploadThumbnail is called from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any leftover file is removed and recreated empty; an IOException here is
                    // only printed, and the frame is still extracted.
                    if (thumbFile.exists()) {
                        thumbFile.delete();
                    }
                    try {
                        thumbFile.getParentFile().mkdir();
                        thumbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        rect.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, so 3000000 asks for a frame near 3 s
                        // into the video; it can return null when no frame is available there.
                        frameBitmap = rect.getFrameAtTime(3000000L);
                    } finally {
                        try {
                            rect.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ImageUtils.saveBitmap(frameBitmap, thumbFile);
                    uploadThumbnail();
                }
            }).start();
        }


        // The pause icon is shown while playing and the play icon while paused or finished; both
        // get bounds equal to their intrinsic size.
        Resources resources = getResources();
        playIcon = resources.getDrawable(R.drawable.media_video_play_play);
        if (playIcon != null) {
            playIcon.setBounds(0, 0,
                    playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        }
        pauseIcon = resources.getDrawable(R.drawable.media_video_play_pause);
        if (pauseIcon != null) {
            pauseIcon.setBounds(0, 0,
                    pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight());
        }

        // Reset so that a recreated view starts with the submit controls visible.
        submitted = false;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The mask is inflated without being attached and handed to showMaskView before the
        // controls are looked up by id.
        View maskView = inflater.inflate(R.layout.view_mediae_video_vertical_review_mask, getContainer(), false);
        showMaskView(maskView);
        ((TextView) findView(R.id.tv_media_title)).setText(title);
        View backView = findView(R.id.navigation_back);
        if (backView != null) {
            backView.setOnClickListener(this::showExitConfirmDialog);
        }
        TextView retake = (TextView) findView(R.id.tv_retake);
        if (retake != null) {
            retake.setOnClickListener(this::showRetakeConfirmDialog);
        }
        SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // Max stays 0 until a Started event supplies the duration in milliseconds.
            seekBar.setMax(0);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        ImageView play = (ImageView) findView(R.id.record_play);
        if (play != null) {
            play.setOnClickListener(this::onPlayButtonClicked);
        }
        TextView completed = (TextView) findView(R.id.record_completed);
        if (completed != null) {
            completed.setOnClickListener(this::onCompleteClicked);
        }
        updateControlVisibility();
        // Playback is requested both from this timer and from onSurfaceTextureAvailable; the timer
        // keeps trying until handleJsonEvent sees Started.
        startProgressTimer();
    }

    /**
     * On success the returned key, the second callback argument, becomes coverKey and the local
     * JPEG is deleted; errors are only logged and leave coverKey empty, and without an activity
     * nothing is uploaded.
     */
    public final void uploadThumbnail() {
        String thumbfile = thumbFile.getPath();
        if (TextUtils.isEmpty(thumbfile)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        String modulePath = SP.getInstance().getVersionFolderPath(activity);
        String dailyFolderPathD = SP.getInstance().buildDirPath(modulePath);
        // The empty file name and the false flag differ from the video upload, which passes the
        // "Id" argument and the router-check setting.
        ApiClient.getInstance().upload("5".equals(makeType) ? "https://oss-cn-beijing.aliyuncs.com" : RouterUploader.getInstance().getEndpoint(),
                "5".equals(makeType) ? "demo-media-online" : RouterUploader.getInstance().getBucketName(),
                dailyFolderPathD,
                thumbfile,
                "",
                false,
                new UploadListener() {
                    @Override
                    public void onStart(String s) {
                        Logger2.log("onUploadStarted", s);
                    }

                    @Override
                    public void onSuccess(String s1, String s2, String s3) {
                        coverKey = s2;
                        File file = new File(thumbFile.getPath());
                        file.delete();
                        Logger2.log("fileName", s1);
                        Logger2.log("fileKey", s2);
                        Logger2.log("url", s3);
                    }

                    @Override
                    public void onProgress(String s, long l, long l1) {
                        Logger2.log("onUploadProgress", s);
                    }

                    @Override
                    public void onError(String s, Exception e) {
                        Logger2.log("onUploadProgress", s + "++" + e.getMessage());
                    }
                });
    }

    /**
     * 上传视频到服务器，并提交视频URL
     */
    public final void submitRecord() {
        // pausePlay is also what the play button calls while playing, so here it stops the
        // preview before uploading.
        pausePlay();

        // 上传或提交
        uploadOrCommitRecord();
    }

    /**
     * A set videoUrl means an earlier upload succeeded, for example when its commit then failed,
     * so pressing complete again only repeats the commit.
     */
    public final void uploadOrCommitRecord() {
        // 已上传成功，直接提交
        if (!TextUtils.isEmpty(videoUrl)) {
            commitVideoRecord("", false);
            return;
        }

        // 上传视频文件
        uploadVideoFile();
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        super.onFragmentResult(requestKey, result);
        // A fragment result with this request key closes the review screen as well.
        if ("closeWSMediaVideoReviewFragment".equals(requestKey)) {
            finish();
        }
    }

    // 上传视频文件
    public final void uploadVideoFile() {
        // Without an attached activity the submit is dropped, although submitRecord has already
        // paused the player.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;


        // 使用Holder，传进度值给 R.string.video_record_str_22 文本
        final String[] holder = new String[]{""};
        Bundle bundle = getArguments();
        // The upload file name comes from the "Id" argument, a different key from the lower-case
        // "id" read into videoId; with no such argument it is empty.
        String fileName = bundle != null ? bundle.getString("Id", "") : "";

        // The video goes under the daily folder path, while the thumbnail uses the version folder
        // path.
        String modulePath = SP.getInstance().getDailyFolderPathD(activity);
        String dailyFolderPathD = SP.getInstance().buildDirPath(modulePath);

        // For makeType "5" the video uses its own bucket, which differs from the thumbnail's
        // bucket.
        String endpoint = "5".equals(makeType) ? "https://oss-cn-beijing.aliyuncs.com" : RouterUploader.getInstance().getEndpoint();
        String bucket = "5".equals(makeType) ? "demo-newmedia" : RouterUploader.getInstance().getBucketName();
        Log.d("preview", endpoint + ":::" + bucket);

        ApiClient.getInstance().upload(endpoint,
                bucket,
                dailyFolderPathD,
                videoPath,
                fileName,
                AppConfig.getInstance().isRouterCheckEnabled(),
                new UploadListener() {
                    @Override
                    public void onStart(String filePath) {
                        // The loading overlay and keep-screen-on stay in effect until the upload
                        // succeeds or fails.
                        showLoading();
                        setLoadingText(formatResString(R.string.video_record_str_22, ""));
                        keepScreenOn();
                    }

                    @Override
                    public void onSuccess(String filePath, String fileUrl, String fileName) {
                        // videoUrl is stored before committing so that a failed commit can be
                        // retried without uploading again.
                        videoUrl = fileUrl;
                        commitVideoRecord(holder[0], true);
                        clearKeepScreenOn();
                    }

                    @Override
                    public void onProgress(String filePath, long currentSize, long totalSize) {
                        // For example, 512 of 2048 bytes gives 25.0 and the text "(25%)"; a
                        // totalSize of 0 makes the float division NaN or Infinity rather than
                        // throwing.
                        holder[0] = String.format(Locale.CHINESE, "(%.0f%%)", (float) currentSize / totalSize * 100f);
                        setLoadingText(formatResString(R.string.video_record_str_22, holder[0]));
                    }

                    @Override
                    public void onError(String filePath, Exception ex) {
                        // On failure videoUrl stays empty, so the next submit uploads the whole
                        // file again.
                        hideLoading();
                        toast(getResString(R.string.tip_text_bcs_error));
                        clearKeepScreenOn();
                    }
                });
    }

    // 提交视频信息
    public final void commitVideoRecord(String progress, boolean show) {
        Bundle bundle = getArguments();
        long videoDuration = bundle != null ? bundle.getLong("VideoDuration", 0) : 0;

        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        params.put("video_url", videoUrl);
        // coverKey is sent as it stands, which is empty if the thumbnail upload has not succeeded
        // yet.
        params.put("video_litpic", coverKey);
        // VideoDuration is in milliseconds and defaults to 0; dividing by 1000f sends seconds with
        // a fraction, so 15300 becomes "15.3" and 0 becomes "0.0".
        params.put("video_len", String.valueOf(videoDuration / 1000f));

        request(AppCBSApi.class,
                "commitVideoUrl",
                params,
                new ApiCallback<VideoRecordCommitResult>() {
                    @Override
                    public void onResponse(Call<VideoRecordCommitResult> call, VideoRecordCommitResult response) {
                        hideLoading();
                        if (response != null) {
                            // On success a local broadcast named mediaVideoCloseScript goes out,
                            // submitted stops further submits, and message 2021 closes the screen
                            // 2000 ms later.
                            if (response.isSuccess()) {
                                toast(getResString(R.string.video_record_str_34));
                                sendLocalBroadcast("mediaVideoCloseScript", null);
                                submitted = true; //保存成功后，Back键无效
                                messageHandler.sendEmptyMessageDelayed(2021, 2000);
                            } else {
                                // A server rejection shows its message in a confirm dialog and
                                // leaves submitted false, so complete can be pressed again.
                                showConfirmDialog(response.getMsg(), getResString(R.string.video_record_str_17), null, null);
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

                    // Shows the upload's last progress text while the commit runs; onWaiting does
                    // the same.
                    @Override
                    public void onRequest(Call<VideoRecordCommitResult> call) {
                        showLoading();
                        setLoadingText(formatResString(R.string.video_record_str_22, progress));
                    }

                    @Override
                    public void onWaiting(Call<VideoRecordCommitResult> call) {
                        onRequest(call);
                    }
                });
    }

    @Override
    public void handleJsonEvent(String param) {
        super.handleJsonEvent(param);
        // Events are JSON objects with a type and, for Started and Playing, a duration and
        // position in milliseconds; text that is not valid JSON is ignored by the empty catch.
        try {
            JSONObject object = new JSONObject(param);
            String event = object.optString("type", "");
            if ("Started".equals(event)) {
                int duration = object.optInt("duration", 0);
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    // View changes go through post so that they run on the view's UI thread.
                    seekBar.post(() -> seekBar.setMax(duration));
                }
                ImageView play = (ImageView) findView(R.id.record_play);
                if (play != null) {
                    play.post(() -> play.setImageDrawable(pauseIcon));
                }
                // The first Started event ends the retry timer, so playVideoFile is no longer
                // called every 300 ms.
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            } else if ("Resumed".equals(event)) {
                ImageView play = (ImageView) findView(R.id.record_play);
                if (play != null) {
                    play.post(() -> play.setImageDrawable(pauseIcon));
                }
            } else if ("Paused".equals(event)) {
                ImageView play = (ImageView) findView(R.id.record_play);
                if (play != null) {
                    play.post(() -> play.setImageDrawable(playIcon));
                }
            } else if ("Completed".equals(event)) {
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    // A max of 0 resets the bar until the next Started event sets the duration
                    // again.
                    seekBar.setMax(0);
                }
                ImageView play = (ImageView) findView(R.id.record_play);
                if (play != null) {
                    play.post(() -> play.setImageDrawable(playIcon));
                }
            } else if ("Playing".equals(event)) {
                int duration = object.optInt("duration", 0);
                int position = object.optInt("position", 0);
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    // Setting progress also fires seekBarListener.onProgressChanged, which calls
                    // updatePlayTime with the bar's max, while the call below passes the event's
                    // own duration.
                    seekBar.post(() -> seekBar.setProgress(position));
                }
                updatePlayTime(duration, position);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // 已经提交保存成功了
        return submitted;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops playVideoFile calls once the fragment is gone; the cover
        // frame bitmap is then recycled and cleared.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);

        // Requests playback as soon as the surface exists, in addition to the timer's repeated
        // attempts.
        playVideoFile();
    }

    /**
     * 重新播放视频
     */
    public final void reloadVideo() {
        // Clears the inherited currentUrl before playing the file from the arguments again; the
        // play button uses this when there is no player, or when it is neither playing nor in
        // state 1.
        currentUrl = "";
        playVideoFile();
    }

    // 启动定时任务，步长 300ms
    public final void startProgressTimer() {
        // Any earlier timer is cancelled, so repeated calls never leave two timers running.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Timer runs its task on its own thread, so playVideoFile is called off the UI thread,
        // first after 300 ms and then every 300 ms until Started or onDestroy cancels it.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                playVideoFile();
            }
        }, 300, 300);
    }

    // 播放视频
    public final void playVideoFile() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // 视频文件
        videoPath = bundle.getString("VideoFile", "");
        if (TextUtils.isEmpty(videoPath))
            return;

        playUrlWithProxy(videoPath, false);
    }

    // 更新播放时间
    public final void updatePlayTime(int duration, int position) {
        TextView tx = (TextView) findView(R.id.record_play_time);
        if (tx != null) {
            tx.post(() -> {
                // For example, a duration of 125400 and a position of 61000 ms give dd 125 and md
                // 61, shown as 01:01/02:05, with the position first and the duration second.
                int dd = duration / 1000;
                int dm = dd / 60;
                int ds = dd % 60;

                int md = position / 1000;
                int mm = md / 60;
                int ms = md % 60;

                tx.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                        mm, ms, dm, ds));
            });
        }
    }

    // 完成按钮
    private void onCompleteClicked(View view) {
        // The submitted check stops a second commit after one has succeeded.
        if (!submitted) {
            submitRecord();
        }
    }

    // 重新拍摄按钮
    private void showRetakeConfirmDialog(View view) {
        // Pauses only while playing, so the preview is not running behind the retake dialog.
        if(player!=null&&player.isPlaying()){
            pausePlay();
        }
        ReConfirmDialog dialog = new ReConfirmDialog();
        dialog.setOnConfirmListener(new RetakeConfirmAction(this));
        dialog.show(getActivity().getSupportFragmentManager(), "MediaVideoRecordReConfirmDialog");
    }

    // 返回按钮
    private void showExitConfirmDialog(View view) {
        ExitConfirmDialog dialog = new ExitConfirmDialog();
        dialog.setOnConfirmListener(new ExitConfirmAction(this));
        dialog.show(getActivity().getSupportFragmentManager(), "MediaVideoRecordExitConfirmDialog");
    }

    // 播放按钮
    private void onPlayButtonClicked(View v) {
        // Playing pauses, state 1 resumes, and any other state, or no player yet, reloads the
        // file.
        if (player != null) {
            if (player.isPlaying()) {
                pausePlay();
            } else if (player.getState() == 1) {
                resumePlayback();
            } else {
                reloadVideo();
            }
        } else {
            reloadVideo();
        }
    }

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for drags and for progress set by Playing events; the label uses the bar's max
            // as the duration.
            updatePlayTime(seekBar.getMax(), progress);
        }

        // Playback pauses while the bar is dragged and, on release, seeks to the chosen position
        // and resumes.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            resumePlayback();
        }
    };

    // 更新控制元素显示与隐藏
    public final void updateControlVisibility() {
        // Hides the back button, title and complete button after a successful commit; in this code
        // it runs once during setup, when submitted is still false.
        View backButton = findView(R.id.navigation_back);
        if (backButton != null) {
            backButton.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }

        View title = findView(R.id.navigation_title);
        if (title != null) {
            title.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }

        View completeButton = findView(R.id.record_completed);
        if (completeButton != null) {
            completeButton.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2021 is sent 2000 ms after a successful commit; other messages are ignored.
            if (msg.what == 2021) {
                finish();
            }
        }
    };
}
