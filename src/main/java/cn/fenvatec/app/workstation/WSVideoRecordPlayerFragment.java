/*
 * Plays the recorded video named by the fragment arguments inside a base video player and lays a
 * control mask over it with play/pause, a seek bar, a time label, a script panel, a download
 * button and an online-page button. The player reports its state as JSON strings to
 * handlePlayerEvent, which updates the seek bar, the play icon and the time label, and shows or
 * hides the controls. Hiding the controls after a delay uses a Timer that posts back onto the mask
 * view. A download enqueues a DownloadManager request, registers a one-shot completion receiver on
 * the application context and polls the download through a main-thread Handler. onDestroyView
 * unregisters that receiver and removes the download. onContentViewCreated must run before any
 * other path, because it creates mHandler and maskView.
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
import android.util.Log;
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

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.ScriptDetailResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.io.File;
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
import unnamed.DisplayCutoutHelper;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;

/**
 * Fields are public and shared between the click handlers, the player event handler and the
 * download completion callback. Those callbacks can run on the main thread, a Timer thread or a
 * broadcast.
 */
public class WSVideoRecordPlayerFragment extends BaseVideoPlayerFragment<ActivityViewModel> {
    /**
     * One-shot receiver for DownloadManager completion. It unregisters itself from the application
     * context on the first completion broadcast for its download, so a second completion never
     * runs the callback again.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        // 下载完成回调
        public Runnable mCallback;

        // 对应的下载ID
        private long mDownloadId = -1;

        public DownloadCompleteReceiver(Runnable cb) {
            mCallback = cb;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Completions for any other download are ignored. mDownloadId stays -1 until
                // startDownload stores the enqueued ID, so a completion that arrives before then
                // is also dropped.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                    return;
                }
                // Unregistering before the callback runs keeps the receiver from firing twice if
                // the callback is slow. Only the completion for this receiver's download consumes
                // it.
                BaseApplication.getInstance().unregisterReceiver(this);
                if (mCallback != null) {
                    mCallback.run();
                }
            }
        }
    }

    /**
     * A new Timer is created on each scheduleHidePlayActions call. showPlayActions and
     * hidePlayActions cancel it, so a manual show or hide stops a pending auto-hide.
     */
    public Timer mHideTimer;
    /**
     * Main-looper handler, created in onContentViewCreated, that queryDownloadProgress uses to
     * re-post itself. It is null before that method runs.
     */
    public Handler mHandler;
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    /**
     * Set true when a download is enqueued and false in onDestroyView. While it is true,
     * queryDownloadProgress keeps re-polling.
     */
    public boolean downloading;
    /**
     * Zero means no download is pending. It is set from enqueue, reset to 0 by the completion
     * callback, and removed from DownloadManager by onDestroyView when nonzero.
     */
    public long downloadId;
    public DownloadCompleteReceiver downloadReceiver;
    public Uri downloadUri;
    /**
     * Holds first the file name relative to the Downloads directory and then the absolute path
     * that the completion callback sends to the media scanner.
     */
    public String downloadPath;
    /**
     * Inflated control overlay. Every show, hide and toggle method returns early while it is null.
     */
    public View maskView;
    public TextView tv_look_script;
    public TextView tv_close_script;
    public TextView tv_script_text;
    public LinearLayout ll_script;

    /**
     * The open button and the panel are mirrored by this handler and onCloseScriptClick, so after
     * either click exactly one of them is visible.
     */
    private void onLookScriptClick(View view) {
        ll_script.setVisibility(View.VISIBLE);
        tv_look_script.setVisibility(View.GONE);
    }

    private void onCloseScriptClick(View view) {
        ll_script.setVisibility(View.GONE);
        tv_look_script.setVisibility(View.VISIBLE);
    }

    /**
     * No request is made when hasScript is absent or false. Otherwise the id is sent as qid to
     * ugcGetScriptDetail. The open button appears and the text is filled only when the result is
     * successful and its script content is non-empty. Failure and no-network leave the button in
     * its layout state.
     */
    public final void loadScriptDetail() {
        Bundle bundle = getArguments();
        // getBoolean returns false for a missing key, so arguments without the flag skip the
        // request.
        Boolean hasScript = bundle.getBoolean("hasScript");
        String id = bundle.getString("id", "");
        Log.d("player", "hasScript:" + hasScript + "id:" + id);
        if (!hasScript) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("qid", id);
        request(AppCBSApi.class,
                "ugcGetScriptDetail",
                params,
                new ApiCallback<ScriptDetailResult>() {
                    @Override
                    public void onResponse(Call<ScriptDetailResult> call, ScriptDetailResult result) {
                        // A null or unsuccessful result changes nothing.
                        if(result != null && result.isSuccess()) {
                            ScriptDetailResult.DataBean data = result.getData();
                            if (TextUtils.isEmpty(data.getScript_content())) {
                                return;
                            }
                            tv_look_script.setVisibility(View.VISIBLE);
                            tv_script_text.setText(data.getScript_content());
                        }
                    }

                    @Override
                    public void onRequest(Call<ScriptDetailResult> call) {
                    }

                    // Waiting is routed to onRequest, which has an empty body.
                    @Override
                    public void onWaiting(Call<ScriptDetailResult> call) {
                        onRequest(call);
                    }

                    @Override
                    public void onNoNetwork(Call<ScriptDetailResult> call) {

                    }

                    @Override
                    public void onFailure(Call<ScriptDetailResult> call, Throwable t) {

                    }
                });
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
     * The toolbar is hidden again after each orientation change, after the base class has applied
     * the new configuration.
     */
    @Override
    public void applyOrientation(Configuration newConfig) {
        super.applyOrientation(newConfig);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Native Toolbar
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // Used only for the download progress polling loop.
        mHandler = new Handler(Looper.getMainLooper());

        // play / pause 图标
        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        // Each icon gets its intrinsic bounds before the event handler swaps it into the play
        // button.
        if (playDrawable != null) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        // 加载 Mask View
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The mask is inflated against the container without being attached to it, and is then
        // passed to setCustomView.
        maskView = inflater.inflate(R.layout.view_video_record_player_mask, getContainer(), false);
        setCustomView(maskView);
        Bundle bundle = getArguments();

        tv_look_script = findView(R.id.btn_look_script);
        tv_close_script = findView(R.id.btn_close_script);
        tv_script_text = findView(R.id.tv_tcq_text);
        ll_script = findView(R.id.ll_tcq);

        tv_close_script.setOnClickListener(this::onCloseScriptClick);
        tv_look_script.setOnClickListener(this::onLookScriptClick);
        // Runs after the four script views are bound, because its response callback writes to
        // tv_look_script and tv_script_text.
        loadScriptDetail();

        // 导航条全局控制行为
        View navBack = findView(R.id.navigation_back);
        if (navBack != null) {
            navBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView navTitle = findView(R.id.navigation_title);
        if (navTitle != null) {
            // Missing arguments or a missing Title key show an empty title. Tapping the title,
            // like the back arrow, finishes the screen.
            String title = bundle == null ? "" : bundle.getString("Title", "");
            navTitle.setText(title);
            navTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // 播放进度条
        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // The seek bar starts with max 0 and disabled. The Started event later enables it and
            // sets max to the duration in milliseconds.
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekListener);
        }
        // 播放 / 暂停
        ImageView playBtn = findView(R.id.record_play);
        if (playBtn != null) {
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a paused player the tap resumes. When getState() returns 2 it pauses.
                    // In any other state, or with no player yet, currentUrl is cleared and the
                    // argument URL is played from the start.
                    if (player != null) {
                        if (player.isPaused()) {
                            startPlayback();
                        } else {
                            if (player.getState() == 2) {
                                pausePlayback();
                            } else {
                                currentUrl = "";
                                playVideoFromArguments();
                            }
                        }
                    } else {
                        currentUrl = "";
                        playVideoFromArguments();
                    }
                }
            });
        }

        // 下载
        TextView downloadBtn = findView(R.id.record_download);
        // 在线阅读
        View webBtn = findView(R.id.record_web);

        // 展示下载 和 在线阅读
        String doneType = bundle == null ? "" : bundle.getString("DoneType", "");
        // Only DoneType "4" can show the two buttons, each one only when its URL is non-empty.
        // INVISIBLE keeps their layout space, so the row does not shift.
        if ("4".equals(doneType)) {
            String videoUrl = bundle.getString("VideoUrl", "");
            String webUrl = bundle.getString("OnlineH5Url", "");
            if (downloadBtn != null) {
                downloadBtn.setVisibility(TextUtils.isEmpty(videoUrl) ? View.INVISIBLE : View.VISIBLE);
            }
            if (webBtn != null) {
                webBtn.setVisibility(TextUtils.isEmpty(webUrl) ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            if (downloadBtn != null) {
                downloadBtn.setVisibility(View.INVISIBLE);
            }
            if (webBtn != null) {
                webBtn.setVisibility(View.INVISIBLE);
            }
        }
        if (downloadBtn != null) {
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless the permission check passes. The button then stays
                    // disabled with its alternate label until the completion callback re-enables
                    // it.
                    if (checkDownloadPermission()) {
                        startDownload();
                        downloadBtn.setEnabled(false);
                        downloadBtn.setText(R.string.video_record_str_18_);
                    }
                }
            });
        }
        if (webBtn != null) {
            webBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the arguments again at click time rather than captured
                    // when the view was built.
                    String webUrl = "";
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        webUrl = bundle.getString("OnlineH5Url", "");
                    }
                    if (!TextUtils.isEmpty(webUrl)) {
                        SimpleWebFragment.launchWebPageFrom(WSVideoRecordPlayerFragment.this, webUrl);
                    }
                }
            });
        }

        // 触屏控制
        View touch = maskView.findViewById(R.id.play_touch_range);
        if (touch != null) {
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActionsVisibility();
                }
            });
        }

        // 隐藏动作 view
        hidePlayActions(true);
    }

    @Override
    public void handlePlayerEvent(String eventData) {
        super.handlePlayerEvent(eventData);
        try {
            JSONObject playEvent = new JSONObject(eventData);
            String eventType = playEvent.optString("type", "");
            // On start the controls are hidden, the seek bar gets max = duration in milliseconds,
            // and the icon becomes pause.
            if ("Started".equals(eventType)) {
                // 隐藏动作 view
                hidePlayActions(true);
                // 总时长
                final int duration = playEvent.optInt("duration", 0);
                // 进度条
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }
                // 暂停按钮
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Resumed".equals(eventType)) {
                // 开始隐藏动作 view
                scheduleHidePlayActions();
                // 进度条
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                }
                // 暂停按钮
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Paused".equals(eventType)) {
                // 显示动作 view
                showPlayActions();
                // 暂停按钮
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Completed".equals(eventType)) {
                // 显示动作 view
                showPlayActions();
                // 进度条
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }
                // 播放按钮
                final ImageView playBtn = findView(R.id.record_play);
                if (playBtn != null) {
                    playBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setImageDrawable(playDrawable);
                        }
                    });
                }
                // 重置播放位置 到 0
                View view = getView();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            seekTo(0);
                        }
                    });
                }
            } else if ("Playing".equals(eventType)) {
                final int duration = playEvent.optInt("duration", 0);
                final int position = playEvent.optInt("position", 0);
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }
                updatePlayTime(duration, position);
            } else if ("Errored".equals(eventType)) {
                // 显示 动作 view
                showPlayActions();
            }
        } catch (JSONException jsone) {
            // Ignore
        }
    }

    @Override
    public boolean isAutoPause() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPlayerFinished() {
    }

    /**
     * Playback starts as soon as the surface exists. currentUrl is cleared before
     * playVideoFromArguments here as in the play button's restart paths.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        currentUrl = "";
        playVideoFromArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this flag stops the progress polling from re-posting itself.
        downloading = false;
        if (downloadReceiver != null) {
            BaseApplication.getInstance().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // The completion callback resets downloadId to 0, so a finished download is not removed
        // here. Only one still in progress is cancelled.
        if (downloadId != 0) {
            DownloadManager manager = (DownloadManager) (BaseApplication.getInstance().
                    getSystemService(Context.DOWNLOAD_SERVICE));
            if (manager != null) {
                manager.remove(downloadId);
            }
        }
    }

    /**
     * Progress changes from the user or from Playing events both refresh the label, using the seek
     * bar max (the duration in milliseconds) as the total.
     */
    public SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 刷新播放时间
                    updatePlayTime(seekBar.getMax(), progress);
                }

                // Starting a drag pauses playback, and releasing seeks and plays on from the new
                // position.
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
     * A missing bundle or an empty VideoUrl makes this a no-op, so no play call is made.
     */
    public final void playVideoFromArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String videoUrl = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        play(videoUrl);
    }

    /**
     * Milliseconds are truncated to whole seconds and split into minutes and seconds. For example,
     * duration 125400 and position 61999 give 125 s and 61 s, shown as "01:01/02:05". Minutes are
     * not wrapped into hours, so 3725 s shows as "62:05".
     */
    public final void updatePlayTime(final int duration, final int position) {
        final TextView timeView = findView(R.id.record_play_time);
        if (timeView != null) {
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    int max = duration / 1000;
                    int maxM = max / 60;
                    int maxS = max % 60;
                    int p = position / 1000;
                    int pM = p / 60;
                    int pS = p % 60;
                    String timeStr = String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                            pM, pS, maxM, maxS);
                    timeView.setText(timeStr);
                }
            });
        }
    }

    /**
     * showPlayActions first cancels any earlier timer and shows the controls. The new timer then
     * fires once after 3000 ms on its own thread and posts the fade back onto the mask view's UI
     * queue.
     */
    public final void scheduleHidePlayActions() {
        showPlayActions();
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread checks for a missing mask before posting to it.
                if (maskView == null) {
                    return;
                }
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hidePlayActionsAnimated();
                    }
                });
            }
        }, 3000);
    }

    /**
     * In landscape on a window without a display cutout, the system UI flags are reset without
     * FULLSCREEN, so the status bar returns while the controls are shown. hidePlayActions adds
     * FULLSCREEN back.
     */
    public final void showPlayActions() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }
        View actionsView = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (actionsView != null) {
                    actionsView.setVisibility(View.VISIBLE);
                }
            }
        });
        Activity activity = getActivity();
        if (!portrait && activity != null) {
            Window window = activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                window.getDecorView().
                        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public final void hidePlayActionsAnimated() {
        hidePlayActions(false);
    }

    /**
     * With none true the controls become invisible at once. With none false they fade out over 500
     * ms. Either way, the pending auto-hide timer is cancelled first.
     */
    public final void hidePlayActions(boolean none) {
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        if (maskView == null) {
            return;
        }
        // Mirrors showPlayActions: in landscape without a cutout, FULLSCREEN is added so the
        // status bar hides with the controls.
        if (!portrait) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        final View actionsView = maskView.findViewById(R.id.play_actions_container);
        if (none) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (actionsView != null) {
                        actionsView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // 隐藏动作 view
            AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.setDuration(500);
            alpha.setAnimationListener(new Animation.AnimationListener() {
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
            // 隐藏 actions
            final AlphaAnimation fAlpha = new AlphaAnimation(1F, 0F);
            fAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
            fAlpha.setDuration(500);
            fAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (actionsView != null) {
                        actionsView.setVisibility(View.INVISIBLE);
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
                    if (actionsView != null) {
                        actionsView.startAnimation(fAlpha);
                    }
                }
            });
        }
    }

    /**
     * Returns false without asking whenever the host activity is not a BaseActivity. Otherwise the
     * result comes from PermissionUtils.
     */
    public final boolean checkDownloadPermission() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseActivity)) {
            return false;
        }
        return PermissionUtils.check(new PermissionRequest((BaseActivity) activity));
    }

    /**
     * The receiver is registered before enqueue, but its download ID is only assigned after
     * enqueue returns. An empty VideoUrl or a missing bundle leaves every field untouched.
     */
    public final void startDownload() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        final String videoUrl = bundle.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // A missing Title falls back to the current time in milliseconds as the file name and
        // notification title.
        String fileName = bundle.getString("Title", String.valueOf(System.currentTimeMillis()));
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(new Runnable() {
            @Override
            public void run() {
                // Without an activity the URI lookup and media scans are skipped. The download ID,
                // receiver reference, toast and button are still reset.
                Activity act = getActivity();
                if (act != null) {
                    // 查询一次获取uri
                    DownloadManager manager = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (manager != null) {
                        downloadUri = manager.getUriForDownloadedFile(downloadId);
                    }
                    // 尝试 MediaStore 搜索文件
                    if (!TextUtils.isEmpty(downloadPath)) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(downloadPath);//path 是字符串，文件的绝对路径
                        Uri fileUri = Uri.fromFile(file);
                        intent.setData(fileUri);
                        act.sendBroadcast(intent);
                    }
                    // 再次 MediaStore 搜索
                    Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scan.setData(downloadUri);
                    act.sendBroadcast(scan);
                }
                // 重置下载ID
                downloadId = 0;
                downloadReceiver = null;
                // Toast
                toast(getResString(R.string.video_record_str_20));
                // 按钮可点击
                final TextView downloadBtn = findView(R.id.record_download);
                if (downloadBtn != null) {
                    downloadBtn.setEnabled(true);
                    downloadBtn.setText(R.string.video_record_str_18);
                }
            }
        });
        // 绑定下载完成事件
        downloadReceiver = receiver;
        BaseApplication.getInstance().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
        // 在通知栏中显示下载的状态
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The name becomes title, dash, current milliseconds and ".mp4", for example
        // "Lesson-<millis>.mp4", so repeated downloads of one title get distinct names.
        downloadPath = String.format(Locale.CHINESE, "%s-%d.mp4", fileName, System.currentTimeMillis());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadPath);
        // The absolute path is rebuilt as external storage plus "/Download/" plus the same name,
        // for the media scan in the completion callback.
        downloadPath = String.format(Locale.CHINESE, "%s/Download/%s",
                Environment.getExternalStorageDirectory().toString(), downloadPath);
         // 设置显示的标题
        request.setTitle(fileName);
        // 设置显示的简单描述信息
        request.setDescription("");
        request.setMimeType("video/mpeg");
        // 加入下载队列
        DownloadManager manager = (DownloadManager) (BaseApplication.getInstance().
                getSystemService(Context.DOWNLOAD_SERVICE));
        if (manager != null) {
            downloading = true;
            downloadId = manager.enqueue(request);
            // This lets the receiver match the completion broadcast for this download. It is set
            // right after enqueue, and polling starts immediately.
            receiver.mDownloadId = downloadId;
            queryDownloadProgress(downloadId);
        }
    }

    /**
     * Each pass queries the single row for the ID and closes its cursor. While downloading is true
     * it re-posts itself 100 ms later on mHandler. The loop ends when the view is gone, the
     * manager is missing, no row is found, or onDestroyView clears the flag.
     */
    public final void queryDownloadProgress(final long downloadId) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        DownloadManager manager = (DownloadManager) (BaseApplication.getInstance().
                getSystemService(Context.DOWNLOAD_SERVICE));
        if (manager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int size = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int down = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            cursor.getInt(size);
            cursor.getInt(down);
            if (downloading) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryDownloadProgress(downloadId);
                    }
                }, 100);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Touch Range Click
     */
    public final void toggleActionsVisibility() {
        if (maskView == null) {
            return;
        }
        View actionsView = maskView.findViewById(R.id.play_actions_container);
        if (actionsView == null) {
            return;
        }
        actionsView.clearAnimation();
        if (actionsView.getVisibility() == View.VISIBLE) {
            hidePlayActions(true);
        } else {
            scheduleHidePlayActions();
        }
    }
}
