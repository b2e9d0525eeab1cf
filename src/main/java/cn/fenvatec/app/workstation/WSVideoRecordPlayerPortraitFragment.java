/*
 * Plays one recorded video in portrait, under a mask overlay that holds back, title, play/pause,
 * seek bar, time text and download controls. Playback starts when the surface texture becomes
 * available. From then on it is driven by JSON player events in handleJsonEvent, which update the
 * seek bar, the play icon and the time text, and show or hide the controls. The controls share one
 * hideTimer: showControlsNow cancels it, scheduleHideControls re-arms a 3 s hide, and
 * applyHideControls hides at once or with a fade. Downloads go through DownloadManager:
 * startDownload registers a one-shot completion receiver, enqueues the file and starts a 100 ms
 * progress poll, and onDestroyView ends the poll and cancels an unfinished download.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.video.BaseVerticalVideoPlayerFragment;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.DisplayCutoutHelper;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;

/**
* 视频记录播放器（竖屏）
*
*/
public class WSVideoRecordPlayerPortraitFragment extends BaseVerticalVideoPlayerFragment<ActivityViewModel> {
    /**
     * Icons swapped onto the play button: playDrawable while stopped or paused, pauseDrawable
     * while playing.
     */
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    /**
     * Handler on the main looper that runs the 100 ms download-progress poll.
     */
    public Handler handler;
    /**
     * Overlay inflated in onContentViewCreated; the show and hide methods return early while it is
     * null.
     */
    public View maskView;
    /**
     * Only one auto-hide is kept pending, because each show or schedule cancels the previous Timer
     * first. A new Timer is built each time because a cancelled Timer cannot schedule again.
     */
    public Timer hideTimer;
    /**
     * Id of the download in progress, or 0 when none has been enqueued or the last one completed;
     * onDestroyView removes the download only when this is non-zero.
     */
    public long downloadId;
    /**
     * Holds the relative file name briefly inside startDownload. It then holds the absolute path
     * under external storage's Download folder, which the completion action passes to the media
     * scanner.
     */
    public String savePath;
    public Uri downloadedUri;
    /**
     * While true, queryDownloadProgress keeps reposting itself; onDestroyView clears it to end the
     * loop.
     */
    public boolean downloading;
    /**
     * Receiver still registered for the current download; it is cleared when it fires, so
     * onDestroyView unregisters it only while it is still pending.
     */
    public DownloadCompleteReceiver downloadReceiver;

    /**
     * One-shot receiver: it unregisters itself from the application on the completion broadcast
     * for its own download id, before running the action.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * Run once on completion, on the main thread, since startDownload registers the receiver
         * without a handler.
         */
        public Runnable onCompleteAction;

        /**
         * Stays -1 until startDownload stores the id returned by enqueue.
         */
        public long downloadId = -1;

        public DownloadCompleteReceiver(Runnable onCompleteAction) {
            this.onCompleteAction = onCompleteAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, or another download's completion, is ignored and leaves the
            // receiver registered.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                BaseApplication app = BaseApplication.getInstance();
                app.unregisterReceiver(this);
                Runnable action = onCompleteAction;
                if (action != null) {
                    action.run();
                }
            }
        }
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        // The toolbar stays hidden; applyOrientation hides it again on each configuration change.
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        handler = new Handler(Looper.getMainLooper());

        // Both icons are given bounds equal to their intrinsic size; a drawable that fails to load
        // stays null and gets no bounds.
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against the container for layout params but not attached here; showMaskView
        // receives it.
        maskView = inflater.inflate(R.layout.view_video_record_player_mask_vertical, getContainer(), false);
        showMaskView(maskView);

        // Navigation
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // The title text comes from the "Title" argument and is empty when there are no arguments;
        // tapping it leaves the screen, like the back arrow.
        TextView navigationTitle = (TextView) findView(R.id.navigation_title);
        if (navigationTitle != null) {
            Bundle args = getArguments();
            String title = args == null ? "" : args.getString("Title", "");
            navigationTitle.setText(title);
            navigationTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        SeekBar playSeekBar = (SeekBar) findView(R.id.record_play_seekbar);
        if (playSeekBar != null) {
            // Seeking stays disabled with a max of 0 until the Started event supplies the
            // duration.
            playSeekBar.setMax(0);
            playSeekBar.setEnabled(false);
            playSeekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        ImageView playButton = (ImageView) findView(R.id.record_play);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no player yet, or a player that is neither playing nor in state 1, the
                    // tap reloads from the VideoUrl argument.
                    if (player != null) {
                        if (player.isPlaying()) {
                            // Tapping while playing calls pausePlay, and the "Paused" event
                            // then switches the icon to play.
                            pausePlay();
                        } else {
                            int status = player.getState();
                            // State 1 (paused) resumes in place; any other state reloads the video
                            // from the start.
                            if (status == 1) {
                                resumePlayback();
                            } else {
                                currentUrl = "";
                                loadVideo();
                            }
                        }
                    } else {
                        currentUrl = "";
                        loadVideo();
                    }
                }
            });
        }

        TextView recordDownload = (TextView) findView(R.id.record_download);
        Bundle bundle = getArguments();
        // Download is offered only when DoneType is "4" and VideoUrl is non-empty. INVISIBLE
        // rather than GONE keeps the button's space in the layout.
        String DoneType = bundle == null ? "" : bundle.getString("DoneType", "");
        if ("4".equals(DoneType)) {
            String videoUrl = bundle.getString("VideoUrl", "");
            String h5Url = bundle.getString("OnlineH5Url", "");
            if (recordDownload != null)
                recordDownload.setVisibility(TextUtils.isEmpty(videoUrl) ? View.INVISIBLE : View.VISIBLE);
        } else {
            if (recordDownload != null)
                recordDownload.setVisibility(View.INVISIBLE);
        }
        if (recordDownload != null) {
            recordDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check Storage Permission.
                    if (checkStoragePermission()) {
                        // The button is disabled and relabelled only once the permission check
                        // passes; the completion action re-enables it and restores its text.
                        startDownload();
                        recordDownload.setEnabled(false);
                        recordDownload.setText(R.string.video_record_str_18_);
                    }
                }
            });
        }

        // A tap anywhere on the video area toggles the controls.
        View touchRange = maskView.findViewById(R.id.play_touch_range);
        if (touchRange != null) {
            touchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControls();
                }
            });
        }

        // The controls start hidden without a fade, and any pending hide timer is cancelled.
        applyHideControls(true);
    }

    @Override
    public void onPlayerReleased() {}

    @Override
    public boolean shouldAutoResume() {
        return false;
    }

    @Override
    public boolean isFullScreenLayout() {
        return false;
    }

    @Override
    public void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Each time a surface texture becomes available, the video is loaded again from the
        // arguments.
        currentUrl = "";
        loadVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this ends the progress poll at its next run.
        downloading = false;
        // This is still set only if the download never completed, because the completion action
        // clears it after the receiver unregisters itself.
        if (downloadReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // A non-zero id is an unfinished download; DownloadManager.remove cancels it and deletes
        // any partial file.
        if (downloadId != 0) {
            DownloadManager manager = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null)
                manager.remove(downloadId);
        }
    }

    @Override
    public void handleJsonEvent(String json) {
        // Player events arrive as JSON with a "type" field, and unparsable text or unknown types
        // are ignored. View changes are posted so they run on the UI thread.
        super.handleJsonEvent(json);
        try {
            JSONObject jso = new JSONObject(json);
            String type = jso.optString("type", "");
            if ("Started".equals(type)) {
                // Started hides the controls at once and enables seeking. It sets the bar's max to
                // the duration in milliseconds, e.g. a duration of 125000 gives a range of 0 to
                // 125000.
                applyHideControls(true);
                int duration = jso.optInt("duration", 0);

                SeekBar playSeekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (playSeekBar != null) {
                    playSeekBar.setEnabled(true);
                    playSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            playSeekBar.setMax(duration);
                        }
                    });
                }

                ImageView playButton = (ImageView) findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Resumed".equals(type)) {
                // Resumed shows the controls and arms the 3 s auto-hide.
                scheduleHideControls();

                SeekBar playSeekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (playSeekBar != null) {
                    playSeekBar.setEnabled(true);
                }

                ImageView playButton = (ImageView) findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Paused".equals(type)) {
                // Paused, Completed and Errored each cancel any pending hide and leave the
                // controls visible.
                showControlsNow();
                ImageView playButton = (ImageView) findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Completed".equals(type)) {
                // Completed disables seeking, rewinds both the bar and the player to 0, and puts
                // back the play icon.
                showControlsNow();

                SeekBar playSeekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (playSeekBar != null) {
                    playSeekBar.setEnabled(false);
                    playSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            playSeekBar.setProgress(0);
                        }
                    });
                }

                ImageView playButton = (ImageView) findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playDrawable);
                        }
                    });
                }

                View v = getView();
                if (v != null) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            seekTo(0);
                        }
                    });
                }
            } else if ("Errored".equals(type)) {
                showControlsNow();
            } else if ("Playing".equals(type)) {
                // Playing carries the current position. Setting the bar's progress also fires
                // onProgressChanged, which rewrites the time text using the bar's max.
                int duration = jso.optInt("duration", 0);
                int position = jso.optInt("position", 0);

                SeekBar playSeekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (playSeekBar != null) {
                    playSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            playSeekBar.setProgress(position);
                        }
                    });
                }

                updatePlayTime(duration, position);
            }
        } catch (JSONException ignored) {}
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for progress set from Playing events alike, so the time
            // text follows the thumb while dragging.
            updatePlayTime(seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar calls pausePlay, the same call the play button makes while
            // playing, and onStopTrackingTouch seeks then resumes.
            pausePlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the thumb's position in milliseconds, then resumes, even if playback was
            // paused before the drag began.
            seekTo(seekBar.getProgress());
            resumePlayback();
        }
    };

    /**
     * 检查存储权限
     *
     * @return 是否有权限
     */
    public final boolean checkStoragePermission() {
        FragmentActivity activity = getActivity();
        // A null activity, or one that is not a BaseActivity, counts as lacking permission, so no
        // download starts.
        if (!(activity instanceof BaseActivity)) {
            return false;
        }
        return PermissionUtils.check(new PermissionRequest((BaseActivity) activity));
    }

    /**
     * Splits millisecond values into minutes and seconds and drops fractions, e.g. position 61500
     * and duration 125000 give "01:01/02:05". Minutes are not wrapped, so 100 minutes prints as
     * "100".
     */
    public final void updatePlayTime(final int duration, final int position) {
        TextView playTime = (TextView) findView(R.id.record_play_time);
        if (playTime != null) {
            // Posted so the text is set on the UI thread.
            playTime.post(new Runnable() {
                @Override
                public void run() {
                    int duSeconds = duration / 1000;
                    int duMinutes = duSeconds / 60;
                    duSeconds %= 60;
                    int poSeconds = position / 1000;
                    int poMinutes = poSeconds / 60;
                    poSeconds %= 60;
                    playTime.setText(
                            String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                                    poMinutes, poSeconds, duMinutes, duSeconds));
                }
            });
        }
    }

    /**
     * Does nothing when there are no arguments or VideoUrl is empty; otherwise it hands the URL to
     * playUrl.
     */
    public final void loadVideo() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        playUrl(url);
    }

    public final void toggleControls() {
        if (maskView == null) return;
        View controls = maskView.findViewById(R.id.play_actions_container);
        if (controls == null) return;
        // Stops a fade in progress before the visibility check. Visible controls then hide at
        // once, while hidden ones are shown and the 3 s auto-hide is re-armed.
        controls.clearAnimation();
        int visible = controls.getVisibility();
        if (visible == View.VISIBLE) {
            applyHideControls(true);
        } else {
            scheduleHideControls();
        }
    }

    public final void scheduleHideControls() {
        showControlsNow();
        // The TimerTask runs on the Timer's own thread, so after 3000 ms it posts hideControls
        // back to the UI thread through maskView.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) return;
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                });
            }
        }, 3000);
    }

    public final void showControlsNow() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) return;
        final View controls = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (controls != null)
                    controls.setVisibility(View.VISIBLE);
            }
        });
        Activity activity = getActivity();
        // In portrait, on a window without a display cutout, these layout flags let content extend
        // under the status bar while leaving it shown; applyHideControls adds
        // SYSTEM_UI_FLAG_FULLSCREEN to hide it.
        if (isPortrait) {
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window))
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public final void hideControls() {
        applyHideControls(false);
    }

    /**
     * When immediately is true, the controls are hidden by a posted INVISIBLE; when false, a 500
     * ms fade is played. Both paths first cancel the pending hide timer, and in portrait without a
     * cutout they also hide the status bar.
     */
    public final void applyHideControls(boolean immediately) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) return;
        if (isPortrait) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window))
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        final View controls = maskView.findViewById(R.id.play_actions_container);
        if (immediately) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (controls != null)
                        controls.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            AlphaAnimation aa = new AlphaAnimation(1, 0);
            aa.setInterpolator(new AccelerateDecelerateInterpolator());
            aa.setDuration(500);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The fade drops from full opacity to zero over 500 ms with ease-in-out timing, and
            // the controls are marked INVISIBLE as soon as it starts.
            AlphaAnimation ba = new AlphaAnimation(1, 0);
            ba.setInterpolator(new AccelerateDecelerateInterpolator());
            ba.setDuration(500);
            ba.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (controls != null) {
                        controls.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (controls != null) {
                        controls.startAnimation(ba);
                    }
                }
            });
        }
    }

    /**
     * Needs a non-empty VideoUrl argument. The Title argument names both the notification and the
     * saved file, and the current time in milliseconds is used when Title is absent.
     */
    public final void startDownload() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String title = bundle.getString("Title", String.valueOf(System.currentTimeMillis()));
        // Runs once, after the receiver has unregistered itself. It looks up the finished file's
        // URI, sends a media-scan broadcast for both the absolute path and that URI, then resets
        // the download state and the button.
        DownloadCompleteReceiver mDownloadCompleteReceiver = new DownloadCompleteReceiver(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (manager != null) {
                        downloadedUri = manager.getUriForDownloadedFile(downloadId);
                    }
                    if (!TextUtils.isEmpty(savePath)) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(savePath));
                        scanIntent.setData(uri);
                        activity.sendBroadcast(scanIntent);
                    }
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(downloadedUri);
                    activity.sendBroadcast(scanIntent);
                }
                // Zeroing the id keeps onDestroyView from removing the finished download, which
                // would delete the file; nulling the receiver keeps it from being unregistered a
                // second time.
                downloadId = 0;
                downloadReceiver = null;
                toast(getResString(R.string.video_record_str_20));
                TextView recordDownload = (TextView) findView(R.id.record_download);
                if (recordDownload != null) {
                    recordDownload.setEnabled(true);
                    recordDownload.setText(R.string.video_record_str_18);
                }
            }
        });
        IntentFilter mDownloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context; onDestroyView unregisters it if the download is
        // still running.
        downloadReceiver = mDownloadCompleteReceiver;
        BaseApplication.getInstance().registerReceiver(mDownloadCompleteReceiver, mDownloadCompleteIntentFilter);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A millisecond suffix keeps repeated downloads of the same title apart, e.g. title Demo
        // at time t is saved as Demo-t.mp4 in the public Downloads folder.
        savePath = String.format(Locale.CHINESE, "%s-%d.mp4", title, System.currentTimeMillis());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, savePath);
        // Rebuilt as an absolute path so the completion action can scan it as a file URI.
        savePath = String.format(Locale.CHINESE, "%s/Download/%s", Environment.getExternalStorageDirectory().toString(), savePath);
        request.setTitle(title);
        request.setDescription("");
        request.setMimeType("video/mpeg");

        DownloadManager manager = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            // The flag is set before the first poll, which runs right away, so that poll schedules
            // the next one.
            downloading = true;
            downloadId = manager.enqueue(request);
            // The receiver learns its id only once enqueue returns, and it ignores completions for
            // any other id.
            mDownloadCompleteReceiver.downloadId = downloadId;
            queryDownloadProgress(downloadId);
        }
    }

    // Polls the download every 100 ms while a download is running
    public final void queryDownloadProgress(final long downloadId) {
        View parent = getView();
        if (parent == null) {
            return;
        }
        // Reads this id's total and downloaded byte counts. The next poll is scheduled only while
        // downloading is true and the query still finds the row; polling stops once the view is
        // gone or the row has been removed.
        int total, downloaded;
        DownloadManager manager = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = manager.query(query);
        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int columnIndex2 = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            total = c.getInt(columnIndex);
            downloaded = c.getInt(columnIndex2);

            if (downloading) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryDownloadProgress(downloadId);
                    }
                }, 100);
            }
        }
        // The cursor is closed on every pass, and each later pass opens a fresh query.
        if (c != null) {
            c.close();
        }
    }
}
