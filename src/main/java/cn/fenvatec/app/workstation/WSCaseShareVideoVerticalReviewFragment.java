/*
 * Plays a recorded video in a vertical player with a seek bar, a play/pause button and an
 * elapsed/total time label, then submits it as a case share. On creation a background thread grabs
 * a frame about three seconds into the local file, saves it as a JPEG and uploads it, keeping the
 * returned key as the cover. A 300 ms timer keeps asking the player to load the file until a
 * Started event arrives, and the player's JSON events then drive the seek bar, icons and time
 * label. A commit pauses playback, uploads the video if no URL is held yet, hashes the file and
 * posts the share request; success sets submitted and closes the screen two seconds later.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.fenvatec.app.result.VideoRecordCommitResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVerticalVideoPlayerFragment;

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
import unnamed.BroadcastRegistry;
import unnamed.Logger2;
import unnamed.UploadListener;
import unnamed.ImageUtils;

public class WSCaseShareVideoVerticalReviewFragment extends BaseVerticalVideoPlayerFragment<ActivityViewModel> {
    /**
     * Loaded in onContentViewCreated with bounds set to their intrinsic size, then swapped onto
     * the record_play button as player events arrive.
     */
    public Drawable playIcon;
    public Drawable pauseIcon;

    /**
     * Read again from the "VideoFile" argument on every loadVideoFile call, so the argument, not
     * this field, decides what gets played.
     */
    public String videoPath = "";
    /**
     * Empty until a video upload succeeds. submitOrUpload tests it, so a commit retried after a
     * failed share request skips the upload and reuses this URL.
     */
    public String videoUrl = "";
    /**
     * Set to the file key from the thumbnail upload and sent as video_litpic with whatever value
     * it holds when the share is committed.
     */
    public String coverUrl = "";
    public String title; //标题
    public String time; //时间
    /**
     * True only when the upload reports a router URL that begins with "[router]".
     */
    public boolean isRouterUrl; //上传地址是否带[router]前缀
    /**
     * Cancelled when the player reports Started, when the timer is restarted and in onDestroy.
     */
    public Timer progressTimer; //定时尝试加载视频

    /**
     * Set at each commit request, before any upload starts, so submitTime includes the upload's
     * duration.
     */
    public long lastActionTime = 0L; //最后一次有效点击时间
    /**
     * Example: a commit at t and an upload that finishes at t+4500 gives 4500. Only a commit made
     * right after an upload recomputes it; retries resend the old value.
     */
    public int submitTime = 0; //提交视频持续时间（ms）
    /**
     * Reset to 0 and then incremented to 1 on the first request after an upload. Each later retry
     * that skips the upload sends 2, 3 and so on.
     */
    public int pushNum = 0; //推送数量
    /**
     * Becomes true only on a successful share response. It then blocks every commit path and is
     * what onBackPressed returns.
     */
    public boolean submitted = false; //已提交

    /**
     * Static path under the external storage root where thumbnail JPEGs are written.
     */
    public static String photoDir = Environment.getExternalStorageDirectory()+"/Photo_YL/";
    /**
     * Named after the current time in milliseconds, so each creation of the view writes a new
     * file.
     */
    public File thumbFile = null;
    public Bitmap thumbBitmap = null;
    /**
     * Lowercase digits that toHex indexes with values from 0 to 15.
     */
    public static final char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // The arguments must be set before the view is created, because they are read here without
        // the null check that loadVideoFile does.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        time = bundle.getString("time");
        videoPath = bundle.getString("VideoFile");

        // coverUrl is still empty on a first creation, so a thumbnail is made whenever a path is
        // given. An empty path returns at once, which also skips the icon, mask, listener and
        // timer setup below.
        if (TextUtils.isEmpty(coverUrl)) {
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }
            final MediaMetadataRetriever media = new MediaMetadataRetriever();
            String fileName = String.valueOf(System.currentTimeMillis());
            thumbFile = new File(photoDir, fileName + ".jpg");
            // Frame decoding and file writing run on a separate thread. uploadThumbnail is then
            // called from that thread, not the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A file with the same name is removed and an empty one is created for
                    // saveBitmap to write into. An IOException here is only logged, and the frame
                    // step still runs.
                    if (thumbFile.exists()) {
                        thumbFile.delete();
                    }
                    try {
                        // mkdir creates only the last directory level, Photo_YL, under the storage
                        // root.
                        thumbFile.getParentFile().mkdir();
                        thumbFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getFrameAtTime takes microseconds, so 3000000 asks for a frame near the
                        // three-second mark. A RuntimeException from a source that cannot be read
                        // ends the thread with no thumbnail and no cover.
                        media.setDataSource(videoPath);
                        thumbBitmap = media.getFrameAtTime(3000000);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A video with no frame to decode gives null, so nothing is saved or uploaded.
                    if (thumbBitmap == null) {
                        return;
                    }
                    ImageUtils.saveBitmap(thumbBitmap, thumbFile);
                    uploadThumbnail();

                }
            });
            thread.start();
        }

        playIcon = getResources().getDrawable(R.drawable.vr_play_play);
        if (playIcon != null) {
            playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        }
        pauseIcon = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseIcon != null) {
            pauseIcon.setBounds(0, 0, pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight());
        }

        // Reset so that a re-created view accepts commits and shows its navigation again.
        submitted = false;

        // Inflated without attaching it to the container; it is handed to showMaskView instead.
        View maskView = LayoutInflater.from(getActivity()).inflate(R.layout.view_case_share_video_vertical_review_mask, getContainer(), false);
        showMaskView(maskView);

        // These two views are used without a null check, so the mask layout must contain them.
        TextView tvCaseDate = (TextView) findView(R.id.tv_case_date);
        TextView tvCaseTitle = (TextView) findView(R.id.tv_case_title);
        tvCaseTitle.setText(title);
        tvCaseDate.setText(time);

        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(this::onBackClick);
        }

        View navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            navigationTitle.setOnClickListener(this::onTitleClick);
        }

        SeekBar recordPlaySeekBar = (SeekBar) findView(R.id.record_play_seekbar);
        if (recordPlaySeekBar != null) {
            // The max stays 0 until a Started event supplies the duration, so the thumb cannot be
            // dragged before then.
            recordPlaySeekBar.setMax(0);
            recordPlaySeekBar.setOnSeekBarChangeListener(seekListener);
        }

        ImageView recordPlay = (ImageView) findView(R.id.record_play);
        if (recordPlay != null) {
            recordPlay.setOnClickListener(this::onPlayClick);
        }

        ImageView recordCompleted = (ImageView) findView(R.id.record_completed);
        if (recordCompleted != null) {
            recordCompleted.setOnClickListener(this::onCompleteClick);
        }

        // With submitted just reset to false, this makes the back, title and complete controls
        // visible.
        updateNavigationVisibility();
        // Each tick calls loadVideoFile until the player reports Started.
        startProgressTimer(); //启动加载视频的定时器
    }

    @Override
    public boolean isFullScreenLayout() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    private void onBackClick(View v) {
        closeFragment();
    }

    private void onTitleClick(View v) {
        closeFragment();
    }

    /**
     * With no player yet, the file is reloaded through resetPlayback, which clears currentUrl
     * before loading.
     */
    private void onPlayClick(View v) {
        if (player != null) {
            if (player.isPlaying()) {
                pausePlay();
            } else {
                // State 1 is a paused player, which resumes in place. Every other non-playing
                // state reloads the file from the start.
                if (player.getState() == 1) {
                    resumePlayback();
                } else {
                    resetPlayback();
                }
            }
        } else {
            resetPlayback();
        }
    }

    /**
     * Ignored once a share has succeeded. Otherwise it takes the same commit path as the keys, but
     * without the window-focus check.
     */
    private void onCompleteClick(View v) {
        if (!submitted) {
            onCommitRequested();
        }
    }

    /**
     * Returns submitted, so the base class receives true only after a successful share.
     */
    @Override
    public boolean onBackPressed() {
        return submitted;
    }

    /**
     * A headset-hook key commits on every action it delivers, while numpad 0 commits only on
     * ACTION_DOWN. Both consume the event, and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            onKeyCommit();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
            onKeyCommit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Stops the timer so that no more loads are attempted after destroy, then frees the
        // thumbnail bitmap.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(String action, Bundle playbackInfo) {
        super.onFragmentResult(action, playbackInfo);
        // All three media-control actions commit the video rather than toggle playback.
        if ("ShortVideoMediaControlPlay".equals(action)
                || "ShortVideoMediaControlPause".equals(action)
                || "ShortVideoMediaControlPlayPause".equals(action)) {
            onKeyCommit();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Loads as soon as a surface exists instead of waiting for the next timer tick.
        loadVideoFile();
    }

    /**
     * Each event is a JSON object whose "type" picks the branch. Changes to views are posted so
     * that they run on the view's thread.
     */
    @Override
    public void handleJsonEvent(String playerEvent) {
        super.handleJsonEvent(playerEvent);
        try {
            JSONObject jo = new JSONObject(playerEvent);
            String type = jo.optString("type", "");

            // Started gives the duration in ms, which becomes the seek max; for example, 125000
            // lets the thumb run from 0 to 125000. A start means the load worked, so the retry
            // timer is stopped.
            if ("Started".equals(type)) {
                int duration = jo.optInt("duration", 0);
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(() -> setSeekMax(seekBar, duration));
                }
                ImageView imageView = (ImageView) findView(R.id.record_play);
                if (imageView != null) {
                    imageView.post(() -> showPauseIconOnStart(imageView));
                }
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            } else if ("Resumed".equals(type)) {
                ImageView imageView = (ImageView) findView(R.id.record_play);
                if (imageView != null) {
                    imageView.post(() -> showPauseIconOnResume(imageView));
                }
            } else if ("Paused".equals(type)) {
                ImageView imageView = (ImageView) findView(R.id.record_play);
                if (imageView != null) {
                    imageView.post(() -> showPlayIconOnPause(imageView));
                }
            } else if ("Completed".equals(type)) {
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setMax(0);
                }
                ImageView imageView = (ImageView) findView(R.id.record_play);
                if (imageView != null) {
                    imageView.post(() -> showPlayIconOnComplete(imageView));
                }
                resetPlayback();
            } else if ("Playing".equals(type)) {
                int duration = jo.optInt("duration", 0);
                int position = jo.optInt("position", 0);
                SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(() -> setSeekProgress(seekBar, position));
                }
                updatePlayTime(duration, position);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Commits from keys and media-control results are taken only while the activity exists, its
     * window has focus and no share has succeeded.
     */
    public final void onKeyCommit() {
        Activity activity = getActivity();
        if (activity != null && activity.hasWindowFocus() && !submitted) {
            onCommitRequested();
        }
    }

    /**
     * Pausing comes first so playback stops during the upload and request, and the timestamp is
     * taken before the upload starts.
     */
    public final void onCommitRequested() {
        pausePlay(); //暂停播放
        lastActionTime = System.currentTimeMillis();
        submitOrUpload();
    }

    //上传缩略图
    public final void uploadThumbnail(){
        // thumbFile is set before the thread that calls this starts. The JPEG goes to the version
        // folder path, with an empty third argument and false.
        String imgPath = thumbFile.getPath();
        if(TextUtils.isEmpty(imgPath)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // A fragment detached from its activity skips the upload, and no cover is set.
        if(baseActivity == null) return;
        String folderName = SP.getInstance().getVersionFolderPath(baseActivity);
        folderName = SP.getInstance().buildDirPath(folderName);
        ApiClient.getInstance().upload(
                folderName,
                imgPath,
                "",
                false,
                new UploadListener() {


                    @Override
                    public void onStart(String fileName) {
                        Logger2.log("onUploadStarted",fileName);
                    }

                    @Override
                    public void onSuccess(
                            String fileName,
                            String fileKey,
                            String url
                    ) {
                        // The file key, not the returned URL, is kept as the cover, and the local
                        // JPEG is deleted once it has been uploaded.
                        coverUrl = fileKey;
                        File file = new File(thumbFile.getPath());
                        file.delete();
                        Logger2.log("fileName",fileName);
                        Logger2.log("fileKey",fileKey);
                        Logger2.log("url",url);
                    }

                    @Override
                    public void onProgress(String fileName, long written, long total) {
                        Logger2.log("onUploadProgress",fileName);
                    }

                    @Override
                    public void onError(String fileName, Exception e) {
                        // An upload error is only logged, so coverUrl stays empty and the share is
                        // sent without a cover.
                        Logger2.log("onUploadProgress",fileName +"++"+ e.getMessage());
                    }
                });
    }

    /**
     * 如果存在videoUrl，就不需要上传视频了，可以直接提交病例分享了
     * 如果不存在就需要上传视频了
     */
    public final void submitOrUpload() {
        if (TextUtils.isEmpty(videoUrl)) {
            //上传
            uploadVideo();
        } else {
            //提交
            commitCaseShareVideo("", false);
        }
    }

    /**
     * 上传视频
     */
    public final void uploadVideo() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity == null) return;
        // An array is used because the anonymous listener cannot reassign a captured local. It
        // carries the last progress text into the commit's loading message.
        final String[] progressText = new String[]{""};

        String aid = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "Id" argument is passed as the upload's third argument. It is a different key
            // from the "aid" one that commitCaseShareVideo reads.
            aid = bundle.getString("Id", "");
        }

        // 上传视频
        String folderName = SP.getInstance().getDailyFolderPathD(baseActivity);
        folderName = SP.getInstance().buildDirPath(folderName);
        ApiClient.getInstance().upload(
                folderName,
                videoPath,
                aid,
                AppConfig.getInstance().isRouterCheckEnabled(),
                new UploadListener() {
                    @Override
                    public void onStart(String fileName) {
                        showLoading();
                        setLoadingText(formatResString(R.string.video_record_str_22, ""));
                        // Keeps the screen on during the upload. refreshAfterCommit or
                        // refreshAfterError clears it again.
                        resetUploadState(WSCaseShareVideoVerticalReviewFragment.this);
                    }

                    @Override
                    public void onSuccess(String fileName, String fileUrl, String routerUrl) {
                        videoUrl = fileUrl;
                        isRouterUrl = !TextUtils.isEmpty(routerUrl) && routerUrl.startsWith("[router]");
                        // isNewSubmit true resets pushNum and measures submitTime. The screen-on
                        // flag is cleared right after the request is started, without waiting for
                        // the reply.
                        commitShare(WSCaseShareVideoVerticalReviewFragment.this, progressText[0], true);
                        refreshAfterCommit(WSCaseShareVideoVerticalReviewFragment.this);
                    }

                    @Override
                    public void onProgress(String fileName, long written, long total) {
                        // Example: 512000 of 2048000 bytes written gives "(25%)", since %.0f
                        // rounds the percentage to a whole number.
                        progressText[0] = String.format(Locale.CHINESE, "(%.0f%%)", (float) written / total * 100f);
                        setLoadingText(formatResString(R.string.video_record_str_22,progressText[0]));
                    }

                    @Override
                    public void onError(String fileName, Exception e) {
                        // videoUrl stays empty on error, so the next commit uploads the video
                        // again.
                        hideLoading();
                        toast(getResString(R.string.tip_text_bcs_error));
                        refreshAfterError(WSCaseShareVideoVerticalReviewFragment.this);
                    }
                });
    }

    /**
     * 提交病例分享
     * @param progressText 当前进度
     * @param isNewSubmit 是否为上传后首次提交
     */
    public final void commitCaseShareVideo(String progressText, boolean isNewSubmit) {
        // 视频时长
        long duration = 0;
        // VideoDuration is read in milliseconds. The "aid" argument is sent only when it is not
        // empty.
        String aid = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            duration = bundle.getLong("VideoDuration", 0);
        }
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            aid = bundle2.getString("aid", "");
        }

        File videoFile = new File(videoPath);

        // Example: lastActionTime at t and the upload finishing at t+4500 gives submitTime 4500.
        // The int cast holds durations up to about 24 days.
        if (isNewSubmit) {
            pushNum = 0;
            submitTime = (int)(System.currentTimeMillis() - lastActionTime);
        }
        pushNum++;

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(aid)) {
            map.put("aid", aid);
        }
        map.put("video_url", videoUrl);
        map.put("direction", "2");//视频方向：竖向
        map.put("video_litpic", coverUrl);
        map.put("pushNum", String.valueOf(pushNum));
        // Milliseconds become seconds as a float string, for example 65400 becomes "65.4".
        map.put("video_len", String.valueOf(duration/1000f));
        map.put("submit_video_time", String.valueOf(submitTime));
        // The loading dialog covers the screen while the file is hashed off the UI thread.
        showLoading();
        // The file is hashed on a new thread. The request is then posted through playHandler,
        // which is bound to the looper of the thread that created the fragment.
        new Thread(() -> {
        // If hashing fails, fileMd5 returns an empty string and the request is still sent.
        map.put("md5", fileMd5(videoFile));
        playHandler.post(() -> request(AppCBSApi.class, "commitCaseShareVideo", map, new ApiCallback<VideoRecordCommitResult>() {
            @Override
            public void onResponse(Call<VideoRecordCommitResult> call, VideoRecordCommitResult response) {
                hideLoading();
                // A null response is reported as a network error, and submitted stays false.
                if (response != null) {
                    if (response.isSuccess()) {
                        // The standard success text replaces an empty message or one that reads
                        // "success"; any other message from the server is shown as it is.
                        if (TextUtils.isEmpty(response.getMsg()) ||
                                "success".equalsIgnoreCase(response.getMsg())) {
                            toast(getResString(R.string.video_record_str_23));
                        } else {
                            toast(response.getMsg());
                        }
                        // Other screens get the close broadcast, further commits are blocked, and
                        // message 2021 makes playHandler finish this screen after 2000 ms.
                        sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.getAction(), null);
                        // 上传成功
                        submitted = true;
                        // 延迟2s再关闭
                        playHandler.sendEmptyMessageDelayed(2021, 2000);
                    } else {
                        // A rejected share shows the server's message in a dialog. submitted stays
                        // false, so the user can retry, and the retry reuses videoUrl.
                        showConfirmDialog(response.getMsg(),
                                getResString(R.string.video_record_str_17),
                                null, null);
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
                // onRequest shows the loading text with the upload's last progress, and onWaiting
                // does the same through this method.
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, progressText));
            }

            @Override
            public void onWaiting(Call<VideoRecordCommitResult> call) {
                onRequest(call);
            }
        }));
        }).start();
    }

    public final void closeFragment() {
        finish();
    }

    /**
     * A previous timer is cancelled before a new one starts. The task first runs after 300 ms and
     * then every 300 ms on the Timer's own thread.
     */
    public final void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideoFile();
            }
        }, 300, 300);
    }

    public final void resetPlayback() {
        // Clears the base class's currentUrl before loading, so that the same path is requested
        // again from a blank state.
        currentUrl = "";
        loadVideoFile();
    }

    /**
     * Called from the timer thread, the surface callback, play clicks and completion. It reads the
     * path from the arguments each time and does nothing when the arguments are missing or the
     * path is empty.
     */
    public final void loadVideoFile() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        videoPath = bundle.getString("VideoFile", "");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        playUrlWithProxy(videoPath, false);
    }

    /**
     * Posts to the label's view because the Playing events and the seek listener call this
     * directly.
     */
    public final void updatePlayTime(int totalTime, int currentTime) {
        TextView tvPlayTime = (TextView) findView(R.id.record_play_time);
        if (tvPlayTime != null) {
            tvPlayTime.post(() -> formatPlayTime(totalTime, currentTime, tvPlayTime));
        }
    }

    /**
     * INVISIBLE keeps the space of the hidden controls, so the layout does not shift once a share
     * has succeeded.
     */
    public final void updateNavigationVisibility() {
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }
        View navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            navigationTitle.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }
        View recordCompleted = findView(R.id.record_completed);
        if (recordCompleted != null) {
            recordCompleted.setVisibility(submitted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // 计算文件的 MD5 值
    public static String fileMd5(File file) {
        String value = "";
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length;
            long s = System.currentTimeMillis();
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            byte[] bytes = digest.digest();
            value = toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Reads exactly the first 16 bytes, which is the length of an MD5 digest; a shorter array
     * throws. Example: byte 0xA7 is sign-extended to an int, but the & 0xf masks still give 'a'
     * then '7'.
     */
    public static String toHex(byte[] bytes) {
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = bytes[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * A Handler built without a looper binds to the creating thread's looper. Message 2021 is the
     * delayed close sent after a successful share.
     */
    public Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2021) {
                finish();
            }
        }
    };

    /**
     * onProgressChanged fires for both drags and the programmatic updates from Playing. It fills
     * the label using the max (the duration) and the progress in ms.
     */
    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            showProgress(WSCaseShareVideoVerticalReviewFragment.this, seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging pauses playback. Releasing the thumb seeks to the chosen position in ms and
            // resumes.
            pausePlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            resumePlayback();
        }
    };

    /**
     * Called from a posted Runnable so the seek bar changes on its own thread.
     */
    public static void setSeekMax(SeekBar seekBar, int max) {
        seekBar.setMax(max);
    }

    public static void setSeekProgress(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Integer division truncates to whole seconds. Example: 125999 ms becomes 02:05. Minutes above
     * 99 print with more digits, because %02d is only a minimum width.
     */
    public static void formatPlayTime(int totalTime, int currentTime, TextView tvPlayTime) {
        int totalSeconds = totalTime / 1000;
        int totalMinutes = totalSeconds / 60;
        totalSeconds = totalSeconds % 60;

        int currentSeconds = currentTime / 1000;
        int currentMinutes = currentSeconds / 60;
        currentSeconds = currentSeconds % 60;
        tvPlayTime.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", currentMinutes, currentSeconds, totalMinutes, totalSeconds));
    }

    /**
     * The four icon setters run from posted Runnables. Started and Resumed show pause, while
     * Paused and Completed show play.
     */
    private void showPauseIconOnStart(ImageView imageView) {
        imageView.setImageDrawable(pauseIcon);
    }

    private void showPauseIconOnResume(ImageView imageView) {
        imageView.setImageDrawable(pauseIcon);
    }

    private void showPlayIconOnPause(ImageView imageView) {
        imageView.setImageDrawable(playIcon);
    }

    private void showPlayIconOnComplete(ImageView imageView) {
        imageView.setImageDrawable(playIcon);
    }

    /**
     * Static forwarders take the fragment explicitly. The upload and seek listeners call several
     * of them with WSCaseShareVideoVerticalReviewFragment.this.
     */
    public static File getThumbFile(WSCaseShareVideoVerticalReviewFragment fragment) {
        return fragment.thumbFile;
    }

    public static String getVideoPath(WSCaseShareVideoVerticalReviewFragment fragment) {
        return fragment.videoPath;
    }

    /**
     * Used by the video-upload success path with newSubmit true, so pushNum restarts and
     * submitTime is measured.
     */
    public static void commitShare(WSCaseShareVideoVerticalReviewFragment fragment, String progressText, boolean newSubmit) {
        fragment.commitCaseShareVideo(progressText, newSubmit);
    }

    /**
     * Clears the screen-on flag that resetUploadState set when the upload started.
     */
    public static void refreshAfterCommit(WSCaseShareVideoVerticalReviewFragment fragment) {
        fragment.clearKeepScreenOn();
    }

    public static void refreshAfterError(WSCaseShareVideoVerticalReviewFragment fragment) {
        fragment.clearKeepScreenOn();
    }

    /**
     * The setters in this group return the value they assign.
     */
    public static boolean setSubmitted(WSCaseShareVideoVerticalReviewFragment fragment, boolean value) {
        return fragment.submitted = value;
    }

    public static Bitmap getThumbBitmap(WSCaseShareVideoVerticalReviewFragment fragment) {
        return fragment.thumbBitmap;
    }

    public static Bitmap setThumbBitmap(WSCaseShareVideoVerticalReviewFragment fragment, Bitmap value) {
        return fragment.thumbBitmap = value;
    }

    /**
     * Forwards to uploadThumbnail, which needs thumbFile to be set first.
     */
    public static void onThumbReady(WSCaseShareVideoVerticalReviewFragment fragment) {
        fragment.uploadThumbnail();
    }

    public static String setCoverUrl(WSCaseShareVideoVerticalReviewFragment fragment, String value) {
        return fragment.coverUrl = value;
    }

    /**
     * Forwards a timer tick to loadVideoFile.
     */
    public static void onProgressTick(WSCaseShareVideoVerticalReviewFragment fragment) {
        fragment.loadVideoFile();
    }

    public static void showProgress(WSCaseShareVideoVerticalReviewFragment fragment, int max, int progress) {
        fragment.updatePlayTime(max, progress);
    }

    /**
     * Keeps the screen on while the video uploads.
     */
    public static void resetUploadState(WSCaseShareVideoVerticalReviewFragment fragment) {
        fragment.keepScreenOn();
    }

    public static String setVideoUrl(WSCaseShareVideoVerticalReviewFragment fragment, String value) {
        return fragment.videoUrl = value;
    }

    public static boolean setRouterUrl(WSCaseShareVideoVerticalReviewFragment fragment, boolean value) {
        return fragment.isRouterUrl = value;
    }
}
