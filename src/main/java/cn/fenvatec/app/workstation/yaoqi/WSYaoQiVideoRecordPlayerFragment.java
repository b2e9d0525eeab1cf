/*
 * Plays a recorded video named by the fragment arguments ("VideoUrl", "Title", "DoneType",
 * "script") on the base player fragment, under an overlay mask that holds a play/pause button, a
 * seek bar, a time label, a script panel and a download button. Playback is started whenever the
 * surface texture becomes available, and the JSON player events passed to handlePlayerEvent then
 * drive the seek bar, the button icon and whether the overlay is shown. A shown overlay is hidden
 * again by a Timer that posts back to the main thread three seconds later. Downloads go through
 * the system DownloadManager: startDownload registers a one-shot DownloadCompleteReceiver,
 * enqueues the request and polls progress on the main Handler, and onDestroyView stops polling,
 * unregisters a pending receiver and removes an unfinished download.
 */
package cn.fenvatec.app.workstation.yaoqi;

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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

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
import unnamed.VideoPlayer;

public class WSYaoQiVideoRecordPlayerFragment extends BaseVideoPlayerFragment<ActivityViewModel> {

    /**
     * Bound to the main looper; the download progress poll reschedules itself on it.
     */
    public Handler handler;
    public View maskView;
    /**
     * The most recent auto-hide timer. Both hideActions and showActions cancel it, so any explicit
     * show or hide overrides a pending auto-hide.
     */
    public Timer hideTimer;

    public Drawable playDrawable;
    public Drawable pauseDrawable;

    /**
     * Set when a download is enqueued and cleared only in onDestroyView; while it is true,
     * pollDownloadProgress keeps rescheduling itself.
     */
    public boolean downloading;
    /**
     * Zero means no download is pending. onDestroyView removes any nonzero id, and the completion
     * callback resets it to zero so a finished file is not removed.
     */
    public long downloadId;
    /**
     * Absolute path of the downloaded file, rebuilt in startDownload from the relative name and
     * used for the media scan.
     */
    public String localPath;
    public Uri localUri;
    public String script;
    /**
     * Kept only while a download is pending, so onDestroyView can unregister it; the completion
     * callback clears it because the receiver has already unregistered itself.
     */
    public DownloadCompleteReceiver downloadReceiver;

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);
        handler = new Handler(Looper.getMainLooper());

        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        // Arguments must be set before this fragment's view is created: the bundle is used here
        // without the null check that playFromArguments and startDownload make.
        Bundle bundle = getArguments();
        script = bundle.getString("script", "");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        maskView = inflater.inflate(R.layout.view_yaoqi_video_record_player_mask, getContainer(), false);
        setCustomView(maskView); // 设置自定义View

        TextView mbtn_look = findView(R.id.btn_look_script);
        TextView mbtn_close = findView(R.id.btn_close_script);
        TextView mtv_tcq_text = findView(R.id.tv_tcq_text);
        LinearLayout mll_tcq = findView(R.id.ll_tcq);
        // The close and look buttons swap with each other: one shows the script panel and hides
        // itself, the other does the reverse.
        mbtn_close.setOnClickListener(v -> {
            mll_tcq.setVisibility(View.GONE);
            mbtn_look.setVisibility(View.VISIBLE);
        });

        mbtn_look.setOnClickListener(v -> {
            mll_tcq.setVisibility(View.VISIBLE);
            mbtn_look.setVisibility(View.GONE);
        });
        // With an empty script the look button keeps the visibility given by the layout and no
        // text is set.
        if (!TextUtils.isEmpty(script)){
            mbtn_look.setVisibility(View.VISIBLE);
            mtv_tcq_text.setText(script);
        }

        View back = findView(R.id.navigation_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView title = findView(R.id.navigation_title);
        if (title != null) {
            title.setText(bundle.getString("Title", ""));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The seek bar starts with a max of 0 and disabled; the "Started" event later supplies the
        // duration and enables it.
        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        ImageView previewPlay = findView(R.id.record_play);
        if (previewPlay != null) {
            previewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no player, or a player in a state other than playing or state 1, the
                    // URL is cleared so playFromArguments starts a fresh play of the same URL.
                    if (player == null) {
                        currentUrl = "";
                        playFromArguments();
                    } else {
                        if (player.isPlaying()) {
                            pausePlayback();
                        } else {
                            if (player.getState() == 1) {
                                startPlayback();
                            } else {
                                currentUrl = "";
                                playFromArguments();
                            }
                        }
                    }
                }
            });
        }

        // The download button is visible only when "DoneType" is "4" and "VideoUrl" is non-empty;
        // otherwise it is INVISIBLE, so it still keeps its layout space.
        TextView download = findView(R.id.record_download);
        String type = bundle.getString("DoneType", "");
        if ("4".equals(type)) {
            String url = bundle.getString("VideoUrl", "");
            String h5 = bundle.getString("OnlineH5Url", "");
            if (download != null) {
                download.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            if (download != null) {
                download.setVisibility(View.INVISIBLE);
            }
        }
        if (download != null) {
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the permission check passes, the button stays disabled with the
                    // in-progress text until the completion callback re-enables it and restores
                    // its text.
                    if (checkStoragePermission()) {
                        startDownload();
                        download.setEnabled(false);
                        download.setText(R.string.video_record_str_18_);
                    }
                }
            });
        }

        // Tapping the video area shows or hides the overlay through toggleActions.
        View touchRange = maskView.findViewById(R.id.play_touch_range);
        if (touchRange != null) {
            touchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActions();
                }
            });
        }

        // The overlay starts hidden without the fade.
        hideActions(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        super.onSurfaceTextureAvailable(surfaceTexture, w, h);
        currentUrl = ""; // 清空当前地址，强制重新播放
        playFromArguments();
    }

    @Override
    public boolean isAutoPause() {
        return false;
    }

    /**
     * The event is a JSON string whose "type" selects one case; "Started" and "Playing" also carry
     * "duration" and "position" in milliseconds, defaulting to 0. View changes that are posted run
     * later on the UI thread.
     */
    @Override
    public void handlePlayerEvent(String event) {
        super.handlePlayerEvent(event);

        // Malformed JSON lands in the empty catch, so the base class still sees the event but this
        // overlay ignores it.
        try {
            JSONObject json = new JSONObject(event);

            String type = json.optString("type", "");

            // Start of playback: the overlay is hidden at once, the seek bar range becomes the
            // duration, and the button shows the pause icon.
            if ("Started".equals(type)) {
                hideActions(true);
                int duration = json.optInt("duration", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }
                ImageView previewPlay = findView(R.id.record_play);
                if (previewPlay != null) {
                    previewPlay.post(new Runnable() {
                        @Override
                        public void run() {
                            previewPlay.setImageDrawable(pauseDrawable);
                        }
                    });
                }
                return;
            }

            // Resuming shows the overlay and schedules it to hide again after 3 seconds.
            if ("Resumed".equals(type)) {
                scheduleAutoHide();
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                }
                ImageView previewPlay = findView(R.id.record_play);
                if (previewPlay != null) {
                    previewPlay.post(new Runnable() {
                        @Override
                        public void run() {
                            previewPlay.setImageDrawable(pauseDrawable);
                        }
                    });
                }
                return;
            }

            // Pausing shows the overlay with no auto-hide, because showActions cancels any pending
            // timer, and switches to the play icon.
            if ("Paused".equals(type)) {
                showActions();
                ImageView previewPlay = findView(R.id.record_play);
                if (previewPlay != null) {
                    previewPlay.post(new Runnable() {
                        @Override
                        public void run() {
                            previewPlay.setImageDrawable(playDrawable);
                        }
                    });
                }
                return;
            }

            // At the end the seek bar is disabled and reset to 0, the play icon is shown and a
            // seek to 0 is posted, so the next tap on play starts from the beginning; the overlay
            // stays visible.
            if ("Completed".equals(type)) {
                showActions();
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }
                ImageView previewPlay = findView(R.id.record_play);
                if (previewPlay != null) {
                    previewPlay.post(new Runnable() {
                        @Override
                        public void run() {
                            previewPlay.setImageDrawable(playDrawable);
                        }
                    });
                }
                View view = getView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            seekTo(0);
                        }
                    });
                }
                return;
            }

            // Progress ticks move the seek bar; setProgress also fires onProgressChanged, which
            // writes the time text as well.
            if ("Playing".equals(type)) {
                int duration = json.optInt("duration", 0);
                int position = json.optInt("position", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }
                updateTimeText(duration, position);
                return;
            }

            // An error only shows the overlay; the seek bar and the icon keep their last state.
            if ("Errored".equals(type)) {
                showActions();
                return;
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        // Applied after the base call on every orientation change, so the toolbar stays hidden in
        // both orientations.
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
     * onProgressChanged runs both for user drags and for setProgress from "Playing" events, taking
     * the seek bar max as the duration. A drag pauses playback, and releasing seeks to the dropped
     * position and starts playback, even if the video was paused before.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int duration = seekBar.getMax();
            updateTimeText(duration, progress);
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
     * Converts milliseconds to "mm:ss/mm:ss" with truncating division; for example, position 61999
     * and duration 125500 give 61 s and 125 s, shown as "01:01/02:05". Minutes are not wrapped at
     * 60, so 3725000 ms shows as "62:05".
     */
    public final void updateTimeText(int duration, int position) {
        final TextView playTime = findView(R.id.record_play_time);
        if (playTime != null) {
            playTime.post(new Runnable() {
                @Override
                public void run() {
                    int totalSeconds = duration / 1000;
                    int totalMinutes = totalSeconds / 60;
                    totalSeconds = totalSeconds % 60;
                    int progressSeconds = position / 1000;
                    int progressMinutes = progressSeconds / 60;
                    progressSeconds = progressSeconds % 60;
                    playTime.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                            progressMinutes, progressSeconds, totalMinutes, totalSeconds));
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPlayerFinished() {
        // 我们什么也不干
    }

    /**
     * Clearing downloading ends the poll chain; a poll already posted finds getView() null and
     * returns. An unfinished download is cancelled by DownloadManager.remove, since the completion
     * callback resets downloadId to 0.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        downloading = false;
        if (downloadReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (downloadId != 0) {
            DownloadManager dm = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                dm.remove(downloadId);
            }
        }
    }

    /**
     * Clearing a running fade makes the check see the final state; during a fade the container is
     * already INVISIBLE, so a tap then shows it again. A visible overlay is hidden at once, and a
     * hidden one is shown with a 3-second auto-hide.
     */
    public final void toggleActions() {
        if (maskView == null) {
            return;
        }
        View viewPlayAction = maskView.findViewById(R.id.play_actions_container);
        if (viewPlayAction == null) {
            return;
        }
        viewPlayAction.clearAnimation();
        if (viewPlayAction.getVisibility() == View.VISIBLE) {
            hideActions(true);
        } else {
            scheduleAutoHide();
        }
    }

    /**
     * The fading variant, used by the auto-hide timer.
     */
    public final void hideActionsAnimated() {
        hideActions(false);
    }

    /**
     * In portrait on a window without a display cutout, hiding also sets the fullscreen system UI
     * flag, which hides the status bar. The fast path posts an immediate INVISIBLE, while the
     * other path fades over 500 ms.
     */
    public final void hideActions(boolean fast) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }
        if (portrait) {
            Window w = getActivity() == null ? null : getActivity().getWindow();
            if (w != null && !DisplayCutoutHelper.getInstance().hasCutout(w)) {
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        View viewPlayAction = maskView.findViewById(R.id.play_actions_container);
        if (fast) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPlayAction != null) {
                        viewPlayAction.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // 淡出
            AlphaAnimation alphaOutAnimation = new AlphaAnimation(1, 0);
            alphaOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaOutAnimation.setDuration(500);
            alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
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

            // 隐藏
            AlphaAnimation hiddenAnimation = new AlphaAnimation(1, 0);
            hiddenAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            hiddenAnimation.setDuration(500);
            // Setting INVISIBLE when the animation starts leaves the container hidden once the
            // fade ends; the view is still drawn while its animation runs, so the fade stays
            // visible.
            hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (viewPlayAction != null) {
                        viewPlayAction.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation is started from a post on the mask view, like the visibility change in
            // the fast path.
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPlayAction != null) {
                        viewPlayAction.startAnimation(hiddenAnimation);
                    }
                }
            });
        }
    }

    /**
     * Cancels a pending auto-hide and shows the container without scheduling a new hide. In
     * portrait without a cutout, the flags drop FULLSCREEN, so the status bar comes back while the
     * layout stays stable and fullscreen.
     */
    public final void showActions() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }
        View viewPlayAction = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (viewPlayAction != null) {
                    viewPlayAction.setVisibility(View.VISIBLE);
                }
            }
        });
        Activity activity = getActivity();
        if (portrait) {
            Window w = activity == null ? null : activity.getWindow();
            if (w != null && !DisplayCutoutHelper.getInstance().hasCutout(w)) {
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * showActions cancels the previous timer first, so only the newest timer can fire. The
     * TimerTask runs on the Timer's own thread, so it posts to the mask view to run the fade on
     * the UI thread 3000 ms later.
     */
    public final void scheduleAutoHide() {
        showActions();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) {
                    return;
                }
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideActionsAnimated();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Only a BaseActivity host can grant the check; any other host returns false, and the download
     * click then does nothing.
     */
    public final boolean checkStoragePermission() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            PermissionRequest p = new PermissionRequest((BaseActivity) activity);
            return PermissionUtils.check(p);
        }
        return false;
    }

    /**
     * Does nothing when there are no arguments or "VideoUrl" is empty; otherwise it hands the URL
     * to the base play.
     */
    public final void playFromArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        play(url);
    }

    /**
     * Without arguments or "VideoUrl" it returns before any receiver is registered. A missing
     * "Title" defaults to the current time in milliseconds.
     */
    public final void startDownload() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String videoUrl = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        String title = bundle.getString("Title", String.valueOf(System.currentTimeMillis()));
        // Completion callback: it fetches the content URI of the finished file, asks the media
        // scanner to index both the absolute path and that URI, clears the download state and
        // restores the button.
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (dm != null) {
                        localUri = dm.getUriForDownloadedFile(downloadId);
                    }
                    if (!TextUtils.isEmpty(localPath)) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(localPath));
                        scanIntent.setData(uri);
                        activity.sendBroadcast(scanIntent);
                    }
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(localUri);
                    activity.sendBroadcast(scanIntent);
                }
                // Resetting to 0 keeps onDestroyView from removing, and so deleting, the completed
                // download.
                downloadId = 0;
                downloadReceiver = null;
                toast(getResString(R.string.video_record_str_20));
                TextView download = findView(R.id.record_download);
                if (download != null) {
                    download.setEnabled(true);
                    download.setText(R.string.video_record_str_18);
                }
            }
        });
        // The receiver is registered before enqueue so a fast completion is not missed. It
        // unregisters itself on the completion broadcast of its own download.
        downloadReceiver = receiver;
        // The receiver is registered application-wide, so it outlives this fragment's view unless
        // onDestroyView unregisters it.
        BaseApplication.getInstance().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named "<title>-<millis>.mp4" relative to the public Downloads directory.
        // localPath is then rewritten to the absolute "<external storage>/Download/<name>" that
        // the media scan needs.
        localPath = String.format(Locale.CHINESE, "%s-%d.mp4", title, System.currentTimeMillis());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localPath);
        localPath = String.format(Locale.CHINESE, "%s/Download/%s", Environment.getExternalStorageDirectory().toString(), localPath);
        request.setTitle(title);
        request.setDescription("");
        request.setMimeType("video/mpeg");
        DownloadManager dm = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            // The download state and the polling are set up only if DownloadManager is available.
            // receiver.downloadId is still -1 until it is assigned here; enqueue and this
            // assignment both run on the main thread, where onReceive is also delivered, so no
            // completion is handled in between.
            downloading = true;
            downloadId = dm.enqueue(request);
            receiver.downloadId = downloadId;
            pollDownloadProgress(downloadId);
        }
    }

    /**
     * Queries the row for this id, reads the total and downloaded byte counts, and reposts itself
     * every 100 ms while downloading is true. The chain stops when the view is gone,
     * DownloadManager is unavailable, or the row no longer exists. The cursor is closed on each
     * pass.
     */
    public final void pollDownloadProgress(final long downloadId) {
        View view = getView();
        if (view == null) {
            return;
        }
        DownloadManager dm = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int size = cursor.getInt(sizeIndex);
            int downloaded = cursor.getInt(downloadedIndex);
            if (downloading) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollDownloadProgress(downloadId);
                    }
                }, 100);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * One-shot receiver: on the ACTION_DOWNLOAD_COMPLETE of its own download it unregisters
     * itself, then runs the callback on the main thread.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        public Runnable callback;

        /**
         * Stays -1 until startDownload assigns the id returned by enqueue.
         */
        public long downloadId = -1;

        public DownloadCompleteReceiver(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so completions of
                // other ids are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // The receiver unregisters before running the callback, and the callback clears
                // the fragment's reference, so onDestroyView does not unregister it a second time.
                BaseApplication.getInstance().unregisterReceiver(this);
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

}
