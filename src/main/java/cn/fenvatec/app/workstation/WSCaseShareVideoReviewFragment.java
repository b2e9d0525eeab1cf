/*
 * Plays a recorded local video with a custom seek bar, play/pause button and time label, and lets
 * the user submit it. On view creation a frame at 3 s is saved as a JPEG and uploaded, and the
 * returned key becomes coverKey. A submit comes from the completed button, the headset hook,
 * numpad 0 or a media-control fragment result. It pauses playback, uploads the video if videoUrl
 * is empty, then posts the commit with an MD5 of the file computed on a worker thread. On success
 * it broadcasts a close action, sets committed and closes after 2 s through the handler; JSON
 * player events drive the seek bar and icons.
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
import unnamed.ImageUtils;
import unnamed.BroadcastRegistry;
import unnamed.Logger2;
import unnamed.UploadListener;
import unnamed.VideoPlayer;

public class WSCaseShareVideoReviewFragment extends BaseVideoPlayerFragment<ActivityViewModel> {
    public String videoPath = "";
    public String videoUrl = "";
    /**
     * Set only by a successful cover upload, which is not awaited, so commitVideo sends it as
     * video_litpic even while still empty.
     */
    public String coverKey = "";
    public String title;
    public String time;
    /**
     * Set in commit(); the first commit after a video upload measures submitVideoTime from here in
     * milliseconds.
     */
    public long commitStartTime = 0;
    /**
     * Only written when firstCommit is true, so a commit that skips the upload resends the earlier
     * value, or 0 if none.
     */
    public int submitVideoTime = 0;
    /**
     * Reset to 0 and then incremented on the first commit, so it is sent as 1; each later commit
     * without a new upload adds one, e.g. a retry after a server refusal sends 2.
     */
    public int pushNum = 0;

    public Drawable pauseDrawable;
    public Drawable playDrawable;
    /**
     * Becomes true only after a successful commit response and blocks every further commit path;
     * onViewCreated resets it to false.
     */
    public boolean committed;
    public final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            int max = seekBar.getMax();
            updatePlayTime(max, i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback stays paused while the thumb is dragged; release seeks to the chosen
            // position and resumes.
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            seekTo(progress);
            startPlayback();
        }
    };

    public File coverFile = null;
    /**
     * Cover JPEGs are written here under a name made from the current millisecond time.
     */
    public static String photoDir = Environment.getExternalStorageDirectory() + "/Photo_YL/";
    public Bitmap coverBitmap = null;
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            onMediaButton();
            return true;
        } else {
            boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            if (down) {
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
                    onMediaButton();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void onMediaButton() {
        Activity activity = getActivity();
        // With no window focus, for example while a dialog is shown, the key or control event is
        // ignored.
        if (activity != null && activity.hasWindowFocus()) {
            if (!committed) {
                commit();
            }
        }
    }

    public final void commit() {
        // Pausing first stops playback during the upload; the start time must be recorded before
        // submit so the upload duration is measured from here.
        pausePlayback();
        commitStartTime = System.currentTimeMillis();
        submit();
    }

    /**
     * Called on the cover worker thread. On success the key is stored and the local JPEG deleted;
     * errors are only logged, leaving coverKey empty.
     */
    public final void uploadCover(){
        File file = coverFile;
        // coverFile must already be set, as its path is read before any check.
        String filePath = file.getPath();
        if (TextUtils.isEmpty(filePath)) return;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        SP sp = SP.getInstance();
        String folder = sp.getVersionFolderPath(activity);
        String path = sp.buildDirPath(folder);
        ApiClient.getInstance().upload(path, filePath, "", false, new UploadListener() {
            @Override
            public void onStart(String fileName) {
                Logger2.debug("onUploadStarted", fileName);
            }

            @Override
            public void onSuccess(String fileName, String fileKey, String fileUrl) {
                coverKey = fileKey;
                File file = coverFile;
                File file1 = new File(file.getPath());
                file1.delete();
                Logger2.debug("fileName", fileName);
                Logger2.debug("fileKey", fileKey);
                Logger2.debug("url", fileUrl);
            }

            @Override
            public void onProgress(String fileName, long progress, long total) {
                Logger2.debug("onUploadProgress", fileName);
            }

            @Override
            public void onError(String fileName, Exception e) {
                Logger2.debug("onUploadProgress", fileName + "++" + e.getMessage());
            }
        });
    }

    public final void submit() {
        // With no uploaded video key the file is uploaded first; otherwise the commit is resent
        // with an empty progress text and firstCommit false, so only pushNum changes.
        if (TextUtils.isEmpty(videoUrl)) {
            uploadVideo();
        } else {
            commitVideo("", false);
        }
    }

    @Override
    public void onFragmentResult(String action, Bundle argument) {
        super.onFragmentResult(action, argument);
        if ("ShortVideoMediaControlPlay".equals(action)
                || "ShortVideoMediaControlPause".equals(action)
                || "ShortVideoMediaControlPlayPause".equals(action)) {
            onMediaButton();
        }
    }

    public final void uploadVideo() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        // One-element array so the anonymous listener can keep the last progress text, which is
        // then passed to commitVideo.
        String[] fileKey = {""};
        Bundle args = getArguments();
        // The "Id" argument, or an empty string, is passed as the upload's third argument.
        String fileType = args != null ? args.getString("Id", "") : "";
        SP sp = SP.getInstance();
        String folder = sp.getDailyFolderPathD(activity);
        String path = sp.buildDirPath(folder);
        ApiClient.getInstance().upload(path, videoPath, fileType, AppConfig.getInstance().isRouterCheckEnabled(), new UploadListener() {
            @Override
            public void onStart(String fileName) {
                showLoading();
                setLoadingText(formatResString(R.string.video_record_str_22, ""));
                keepScreenOn();
            }

            @Override
            public void onSuccess(String fileName, String key, String url) {
                videoUrl = key;
                // Only a URL starting with "[router]" sets routerVideo to true.
                String str = (!TextUtils.isEmpty(url) && url.startsWith("[router]")) ? url : "";
                routerVideo = !TextUtils.isEmpty(str);
                commitVideo(fileKey[0], true);
                clearKeepScreenOn();
            }

            @Override
            public void onProgress(String fileName, long progress, long total) {
                // Example: progress 512 of total 2048 gives 25.0, formatted as "(25%)".
                fileKey[0] = String.format(Locale.CHINESE, "(%.0f%%)", (float) progress / total * 100);
                setLoadingText(formatResString(R.string.video_record_str_22, fileKey[0]));
            }

            @Override
            public void onError(String fileName, Exception e) {
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
                clearKeepScreenOn();
            }
        });
    }

    /**
     * Set on each successful video upload from the returned URL prefix.
     */
    public boolean routerVideo;
    /**
     * Builds the commit request parameters and sends them after hashing the local file; also
     * increments pushNum for each call.
     */
    public final void commitVideo(String fileKey, boolean firstCommit) {
        Bundle args = getArguments();
        long duration = 0;
        if (args != null) {
            duration = args.getLong("VideoDuration", 0);
        }
        String aid = "";
        if (args != null) {
            aid = args.getString("aid", "");
        }
        File file = new File(videoPath);

        // firstCommit is true only when called straight after a successful upload.
        if (firstCommit) {
            pushNum = 0;
            submitVideoTime = (int) (System.currentTimeMillis() - commitStartTime);
        }
        pushNum++;

        Map<String, String> params = new HashMap<>();
        // aid is sent only when the fragment arguments contain a non-empty value.
        if (!TextUtils.isEmpty(aid)) {
            params.put("aid", aid);
        }
        params.put("video_url", videoUrl);
        params.put("direction", "1");
        params.put("video_litpic", coverKey);
        params.put("pushNum", String.valueOf(pushNum));
        // The duration argument is in milliseconds and sent as seconds, e.g. 12500 becomes "12.5";
        // a missing argument gives "0.0".
        params.put("video_len", String.valueOf((duration / 1000.0f)));
        params.put("submit_video_time", String.valueOf(submitVideoTime));

        // The md5 is computed off the UI thread from the whole local file, under the loading
        // dialog. If the file cannot be read, the value is an empty string.
        showLoading();
        // Hashing runs on a new thread; the request is then posted through the handler, so it is
        // issued from the handler's thread after the md5 entry is in the map.
        new Thread(() -> {
        params.put("md5", fileMd5(file));
        handler.post(() -> request(AppCBSApi.class, "commitCaseShareVideo", params, new ApiCallback<VideoRecordCommitResult>() {
            @Override
            public void onResponse(Call<VideoRecordCommitResult> call, VideoRecordCommitResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // An empty or "success" message (any case) shows the generic toast; any
                        // other message is shown as is.
                        if (TextUtils.isEmpty(result.getMsg()) ||
                                "success".equalsIgnoreCase(result.getMsg())) {
                            toast(getResString(R.string.video_record_str_23));
                        } else {
                            toast(result.getMsg());
                        }
                        // After broadcasting the close action and setting committed, message 2021
                        // fires after 2000 ms and the handler closes the fragment.
                        sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.getAction(), null);
                        committed = true;
                        handler.sendEmptyMessageDelayed(2021, 2000);
                    } else {
                        // A refused commit leaves committed false, so the user can submit again;
                        // that retry skips the upload because videoUrl is already set.
                        showConfirmDialog(
                                result.getMsg(),
                                getResString(R.string.video_record_str_17),
                                null,
                                null
                        );
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onRequest(Call<VideoRecordCommitResult> call) {
                showLoading();
                // On a first commit fileKey is the last upload progress text such as "(100%)"; on
                // retries it is empty.
                setLoadingText(formatResString(R.string.video_record_str_22, fileKey));
            }

            @Override
            public void onWaiting(Call<VideoRecordCommitResult> call) {
                onRequest(call);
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
        }));
        }).start();
    }

    @Override
    public boolean onBackPressed() {
        return committed;
    }

    public final void close() {
        finish();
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
     * Reads title, time and VideoFile from the arguments, which must be present here as they are
     * dereferenced directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        Bundle args = getArguments();
        title = args.getString("title");
        time = args.getString("time");
        videoPath = args.getString("VideoFile");

        // A cover is extracted only while no cover key exists.
        if (TextUtils.isEmpty(coverKey)) {
            if (TextUtils.isEmpty(videoPath)) {
                // An empty video path returns before the drawables, layout, listeners and retry
                // timer are set up.
                return;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            String nowTime = String.valueOf(System.currentTimeMillis());
            coverFile = new File(photoDir, nowTime + ".jpg");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    try {
                        // mkdir creates only the last directory level; an IOException is printed
                        // and extraction still continues.
                        coverFile.getParentFile().mkdir();
                        coverFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    media.setDataSource(videoPath);
                    // getFrameAtTime takes microseconds, so 3000000 asks for the frame near 3 s.
                    coverBitmap = media.getFrameAtTime(3000000);
                    ImageUtils.saveBitmap(coverBitmap, coverFile);
                    // The upload starts on this same worker thread once the bitmap is saved.
                    uploadCover();
                }
            }).start();
        }
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            // Bounds match the intrinsic size of the drawable.
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }
        committed = false;
        LayoutInflater flater = LayoutInflater.from(getActivity());
        View contentView = flater.inflate(R.layout.view_case_share_video_review_mask, getContainer(), false);
        // The inflated mask layout is handed to the base fragment, so the findView lookups below
        // search it.
        setCustomView(contentView);

        TextView caseDate = findView(R.id.tv_case_date);
        TextView caseTitle = findView(R.id.tv_case_title);
        caseTitle.setText(title);
        caseDate.setText(time);
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(this::onNavigationBackClick);
        }
        View navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            navigationTitle.setOnClickListener(this::onNavigationTitleClick);
        }
        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // Max stays 0 until a "Started" event supplies the duration.
            seekBar.setMax(0);
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        }
        ImageView recordPlay = findView(R.id.record_play);
        if (recordPlay != null) {
            recordPlay.setOnClickListener(this::onPlayClick);
        }
        ImageView recordCompleted = findView(R.id.record_completed);
        if (recordCompleted != null) {
            recordCompleted.setOnClickListener(this::onCompletedClick);
        }
        // Everything is visible here because committed was just reset.
        updateNavigationVisibility();
        // Playback is also tried from onSurfaceTextureAvailable; the timer keeps retrying until
        // the player reports "Started".
        startPlayRetryTimer();
    }

    private void onNavigationBackClick(View v) {
        close();
    }

    private void onNavigationTitleClick(View v) {
        close();
    }

    private void onPlayClick(View v) {
        VideoPlayer player = this.player;
        if (player != null) {
            // While the video is playing, the button calls pausePlayback. In state 1 (paused) it
            // calls startPlayback, which resumes. In any other state it restarts from the file.
            if (player.isPlaying()) {
                pausePlayback();
            } else if (player.getState() == 1) {
                startPlayback();
            } else {
                replay();
            }
        } else {
            // With no player yet, the button starts playback from the file.
            replay();
        }
    }

    private void onCompletedClick(View v) {
        if (!committed) {
            commit();
        }
    }

    @Override
    public void handlePlayerEvent(String jsonEvent) {
        super.handlePlayerEvent(jsonEvent);
        try {
            JSONObject object = new JSONObject(jsonEvent);
            String type = object.optString("type", "");
            if ("Started".equals(type)) {
                int duration = object.optInt("duration", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(() -> setSeekBarMax(seekBar, duration));
                }
                ImageView recordPlay = findView(R.id.record_play);
                if (recordPlay != null) {
                    recordPlay.post(() -> showPauseOnStarted(recordPlay));
                }
                // The first "Started" event ends the retry timer started in onViewCreated.
                if (playRetryTimer != null) {
                    playRetryTimer.cancel();
                    playRetryTimer = null;
                }
            } else if ("Resumed".equals(type)) {
                ImageView recordPlay = findView(R.id.record_play);
                if (recordPlay != null) {
                    recordPlay.post(() -> showPauseOnResumed(recordPlay));
                }
            } else if ("Paused".equals(type)) {
                ImageView recordPlay = findView(R.id.record_play);
                if (recordPlay != null) {
                    recordPlay.post(() -> showPlayOnPaused(recordPlay));
                }
            } else if ("Completed".equals(type)) {
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    // On completion the seek bar max is reset directly and replay starts the file
                    // again, so the video loops until the fragment closes.
                    seekBar.setMax(0);
                }
                ImageView recordPlay = findView(R.id.record_play);
                if (recordPlay != null) {
                    recordPlay.post(() -> showPlayOnCompleted(recordPlay));
                }
                replay();
            } else if ("Playing".equals(type)) {
                int duration = object.optInt("duration", 0);
                int position = object.optInt("position", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(() -> setSeekBarProgress(seekBar, position));
                }
                // The seek bar progress is posted; the time label is updated from the event values
                // as well.
                updatePlayTime(duration, position);
            }
        } catch (JSONException ignore) {
        }
    }

    public static void setSeekBarMax(SeekBar v, int max) {
        v.setMax(max);
    }

    private void showPauseOnStarted(ImageView v) {
        v.setImageDrawable(pauseDrawable);
    }

    private void showPauseOnResumed(ImageView v) {
        v.setImageDrawable(pauseDrawable);
    }

    private void showPlayOnPaused(ImageView v) {
        v.setImageDrawable(playDrawable);
    }

    private void showPlayOnCompleted(ImageView v) {
        v.setImageDrawable(playDrawable);
    }

    public static void setSeekBarProgress(SeekBar v, int progress) {
        v.setProgress(progress);
    }

    /**
     * Repeating timer that calls playVideo; it is cancelled on "Started" or in onDestroy.
     */
    public Timer playRetryTimer;
    // Retries starting playback every 300 ms until the player reports "Started".
    public final void startPlayRetryTimer() {
        // Cancelling any earlier timer keeps just one retry loop running.
        if (playRetryTimer != null) {
            playRetryTimer.cancel();
        }
        playRetryTimer = new Timer();
        playRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                playVideo();
            }
        }, 300, 300);
    }

    public final void replay() {
        currentUrl = "";
        playVideo();
    }

    public final void playVideo() {
        Bundle args = getArguments();
        if (args == null) return;
        // The path is reread from the arguments on every call; an empty value means nothing is
        // prepared.
        videoPath = args.getString("VideoFile", "");
        if (TextUtils.isEmpty(videoPath)) return;
        prepareSource(videoPath, false);
    }

    /**
     * mas is the total and now the current position, both in milliseconds.
     */
    public final void updatePlayTime(int mas, int now) {
        TextView playTime = findView(R.id.record_play_time);
        if (playTime != null) {
            playTime.post(() -> showPlayTime(mas, now, playTime));
        }
    }

    /**
     * Hides the back, title and completed controls once committed; here it is only called from
     * onViewCreated, where committed is false.
     */
    public final void updateNavigationVisibility() {
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setVisibility(committed ? View.INVISIBLE : View.VISIBLE);
        }
        View navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            navigationTitle.setVisibility(committed ? View.INVISIBLE : View.VISIBLE);
        }
        View recordCompleted = findView(R.id.record_completed);
        if (recordCompleted != null) {
            recordCompleted.setVisibility(committed ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        playVideo();
    }

    /**
     * Example: max 125000 and now 61500 give 125 s and 61 s, shown as "01:01/02:05"; minutes are
     * not wrapped at 60.
     */
    public static void showPlayTime(int max, int now, TextView playTime) {
        int p = max / 1000;
        int sm = p / 60;
        int ss = p % 60;
        int nn = now / 1000;
        int nm = nn / 60;
        int ns = nn % 60;
        playTime.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", nm, ns, sm, ss));
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread constructing
     * the fragment; it handles the delayed close message 2021 and runs the posted commit request.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2021) {
                close();
            }
        }
    };

    @Override
    public void onDestroy() {
        if (playRetryTimer != null) {
            playRetryTimer.cancel();
            playRetryTimer = null;
        }
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the file in 2048-byte chunks into an MD5 digest; any exception, such as a missing
     * file, yields an empty string, and the stream is closed in every case.
     */
    public static String fileMd5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length;
            System.currentTimeMillis();
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects at least 16 bytes, the MD5 length, and writes each byte as two lowercase hex digits.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[32];
        int count = 0;
        for (int index = 0; index < 16; index++) {
            byte aByte = bytes[index];
            // The mask drops sign-extended bits: byte 0xF0 (-16) shifted by 4 still indexes 'f',
            // and low nibble 0 gives '0'.
            chars[count++] = HEX_DIGITS[0x0F & (aByte >>> 4)]; //高4位
            chars[count++] = HEX_DIGITS[0x0F & aByte];// 低4位
        }
        return new String(chars);
    }
}
