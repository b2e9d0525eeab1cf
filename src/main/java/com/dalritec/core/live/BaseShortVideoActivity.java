/*
 * Base activity for short-video recording that hosts a fixed layout, checks camera, audio and
 * storage permissions and, once they pass, builds a preview view and hands it to the shared
 * LiveShortVideoManager singleton, which does the recording. Lifecycle callbacks pause and resume
 * that manager only while permissionsGranted is true, and onDestroy releases it. Media-button
 * handling lives in static fields shared by every instance: setupMediaSession registers a session
 * or a legacy button receiver and records its owner in mediaActivity, and releaseMediaSession
 * tears them down only when called by that owner. Subclasses supply the music path, bitrate and
 * audio config, may override the empty recorder and save callbacks, and cannot replace the base
 * layout because setContentView is locked.
 */
package com.dalritec.core.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.io.File;

import unnamed.ActivityViewModel;
import unnamed.LiveShortVideoManager;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.RecordCallback;
import unnamed.SaveCallback;

/**
 * <pre>
 *     desc   : 短视频录制 Activity 基类
 * </pre>
 */
public abstract class BaseShortVideoActivity extends BaseActivity<ActivityViewModel> implements AudioManager.OnAudioFocusChangeListener,
        RecordCallback, SaveCallback {

    /**
     * Set only when setupMediaSession creates the session or registers the legacy receiver;
     * releaseMediaSession compares the caller against it so that only this activity releases the
     * shared static state.
     */
    public static BaseActivity mediaActivity;
    public static AudioManager audioManager;
    public static ComponentName mediaButtonComponent;
    public static MediaSessionCompat mediaSession;
    public static ShortVideoMediaControlReceiver mediaControlReceiver;
    /**
     * Handles buttons routed through the session by passing key-down intents to a new
     * ShortVideoMediaControlReceiver with the application context, so the session path and the
     * broadcast path share one key mapping.
     */
    public static final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                ShortVideoMediaControlReceiver receiver = new ShortVideoMediaControlReceiver();
                receiver.onReceive(BaseApplication.getInstance(), mediaButtonIntent);
                // Returning true marks the press as consumed, so the default handling does not act
                // on it a second time; key-up and keyless intents fall through to it.
                return true;
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    };

    /* onCreate 正在设置基类布局 */
    private boolean settingBaseLayout;
    /* 是否有必要的权限 */
    public boolean permissionsGranted = false;
    /* 预览比例 <= 0.0f 表示不要比例 */
    public float previewAspect = 0.0f;
    /* SimpleVideoReviewView 最后一次实际宽高 */
    public int previewWidth, previewHeight;
    /* SimpleVideoReviewView */
    public SimpleVideoReviewView reviewView, previewView;

    @Override
    public void onProgressUpdate(float progress) {
    }

    @Override
    public void onRecordStarted() {
    }

    @Override
    public void onRecordStopped() {
    }

    @Override
    public void onRecordCompleted() {
    }

    @Override
    public void onDurationTooShort() {
    }

    @Override
    public void onSectionIncreased(long incByte, long totalByte, int cnt) {
    }

    @Override
    public void onSectionDecreased(long decByte, long totalByte, int cnt) {
    }

    @Override
    public void onSectionRecording(long sizeByte, long totalByte, int cnt) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onSaveVideoSuccess(String file) {
    }

    @Override
    public void onSaveVideoFailed(int error) {
    }

    @Override
    public void onSaveVideoCanceled() {
    }

    /**
     * 最大录制时长(毫秒)
     */
    public long getMaxDuration() {
        // 179000 ms is 179 seconds; setupPreviewContainer passes this value to startRecording as
        // the recording limit.
        return 179000L;
    }

    /**
     * 返回分段录制临时数据目录
     */
    public String getTempPath() {
        return LiveShortVideoManager.getInstance().getTempPath();
    }

    /**
     * 拿到录像机的View
     */
    public GLSurfaceView getReviewView() {
        // Returns the 1x1 view created by addReviewView, not the preview built in
        // setupPreviewContainer; it is null until addReviewView runs and again after
        // removeReviewView.
        return reviewView;
    }

    /**
     * 返回媒体音乐功能
     */
    public abstract String getMusicPath();

    /**
     * 返回视频码率
     */
    public abstract int getVideoBitrate();

    /**
     * 返回交叉编译Audio配置
     */
    public abstract AudioEncodeConfig getAudioConfig();

    public int getSectionCount() {
        return LiveShortVideoManager.getInstance().getSectionCount();
    }

    public String getOutputPath() {
        return LiveShortVideoManager.getInstance().getOutputPath();
    }

    public boolean isRecordReady() {
        return LiveShortVideoManager.getInstance().isReady();
    }

    public boolean isRecording() {
        return LiveShortVideoManager.getInstance().isRecording();
    }

    public boolean hasOutputFile() {
        // Only tests that a file exists at the manager's current output path; an empty or partial
        // file still counts.
        return new File(getOutputPath()).exists();
    }

    /**
     * Stores the result, shows or hides the no-permission panel, and on a grant calls
     * setupPreviewContainer, which clears the container, so every call with true (including repeat
     * checks) rebuilds the preview and restarts recording.
     */
    public void updatePermissionState(boolean granted) {
        permissionsGranted = granted;
        View noPermissionsContainer = findViewById(R.id.no_permissions_container);
        if (granted) {
            if (noPermissionsContainer != null) {
                noPermissionsContainer.setVisibility(View.GONE);
            }
        } else {
            if (noPermissionsContainer != null) {
                noPermissionsContainer.setVisibility(View.VISIBLE);

                View opCancel = noPermissionsContainer.findViewById(R.id.no_permissions_cancel);
                if (opCancel != null) {
                    opCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                View opOpen = noPermissionsContainer.findViewById(R.id.no_permissions_open);
                if (opOpen != null) {
                    opOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-runs refreshPermissionState, so the panel hides only when all
                            // three checks now pass.
                            refreshPermissionState();
                        }
                    });
                }
            }
        }
        if (granted) {
            setupPreviewContainer();
        }
    }

    public final void setBlackBackground() {
        View rootContainer = getRootContainer();
        if (rootContainer != null) {
            rootContainer.setBackgroundColor(0xFF000000);
        }
    }

    public final void refreshPermissionState() {
        // All three must pass; a single missing permission keeps the panel visible and skips the
        // preview setup.
        boolean hasAllPermissions = hasCameraPermission() && hasRecordPermission() && hasStoragePermission();
        if (hasAllPermissions) {
            updatePermissionState(true);
        } else {
            updatePermissionState(false);
        }
    }

    public final boolean hasCameraPermission() {
        return PermissionUtils.checkCamera(new PermissionRequest(this));
    }

    public final boolean hasRecordPermission() {
        return PermissionUtils.checkRecordAudio(new PermissionRequest(this));
    }

    public final boolean hasStoragePermission() {
        return PermissionUtils.check(new PermissionRequest(this));
    }

    public final void setupFullscreenWindow() {
        String manu = Build.MANUFACTURER;
        int apiVersion = Build.VERSION.SDK_INT;
        // Devices of this one manufacturer below Android 6.0 keep their default window setup: no
        // cutout mode, bar colour or system UI flags are applied.
        if ("oppo".equalsIgnoreCase(manu) && apiVersion < Build.VERSION_CODES.M) {
            return;
        }
        Window window = getWindow();
        if (apiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(0x11000000);
        }
        // Translucent bar flags are cleared before the system UI flags are set below; on versions
        // below M the method stops after this step.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (apiVersion >= Build.VERSION_CODES.M) {
            // EML-AL00 不隐藏状态栏和导航栏
            if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Reapplies setupFullscreenWindow whenever either the fullscreen or the hide-navigation bit
     * has been cleared, for example after the bars were swiped back in, then reschedules itself on
     * the root view; it stops rescheduling only when no root container is found.
     */
    public final void hideSystemUi() {
        if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) {
            return;
        }
        Window window = getWindow();
        if ((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN ||
                (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            setupFullscreenWindow();
        }
        final View rootContainer = getRootContainer();
        if (rootContainer != null) {
            // 每 3 秒重新检查一次
            rootContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSystemUi();
                }
            }, 3 * 1000);
        }
    }

    /**
     * Called from updatePermissionState on a grant, which can happen inside onCreate through
     * refreshPermissionState, so subclasses must have the music path, bitrate and audio config
     * ready by then. previewAspect above 0 (1.2 after a landscape change) wraps the preview in the
     * aspect container, otherwise in the vertical one; the manager then starts recording into
     * previewView with this activity as callback.
     */
    public void setupPreviewContainer() {
        FrameLayout reviewContainer = (FrameLayout) findViewById(R.id.video_review_container);
        if (reviewContainer == null) return;

        reviewContainer.removeAllViews();

        previewView = new SimpleVideoReviewView(reviewContainer.getContext());
        if (previewAspect > 0) {
            ShortVideoPreviewContainer previewContainer = new ShortVideoPreviewContainer(reviewContainer.getContext());
            previewContainer.addView(previewView);
            reviewContainer.addView(previewContainer);
        } else {
            ShortVideoPreviewVerticalContainer previewContainer = new ShortVideoPreviewVerticalContainer(reviewContainer.getContext());
            previewContainer.addView(previewView);
            reviewContainer.addView(previewContainer);
        }

        LiveShortVideoManager.getInstance().startRecording(getMaxDuration(), previewView, this,
                getMusicPath(), getVideoBitrate(), getAudioConfig());
        // Resumes right after starting; screen-on and audio focus are requested only after the
        // recorder is set up.
        LiveShortVideoManager.getInstance().resumeRecording();

        keepScreenOn();
        requestAudioFocus();
    }

    public void resetRecorder() {
        // Only asks the manager to switch cameras; no other recorder state is touched.
        LiveShortVideoManager.getInstance().switchCamera();
    }

    public void saveRecordState() {
        // Passes this activity as SaveCallback, so the result arrives in onSaveVideoSuccess,
        // onSaveVideoFailed or onSaveVideoCanceled.
        LiveShortVideoManager.getInstance().saveRecord(this);
    }

    public void restartPreview() {
        // Skipped while not ready or while recording. Otherwise the recorder is paused,
        // permissions are re-checked (a grant rebuilds the preview through setupPreviewContainer)
        // and the recorder is resumed.
        if (LiveShortVideoManager.getInstance().isReady() && !LiveShortVideoManager.getInstance().isRecording()) {
            LiveShortVideoManager.getInstance().pauseRecording();
            refreshPermissionState();
            LiveShortVideoManager.getInstance().resumeRecording();
        }
    }

    /**
     * Shows that the recorded sound is being processed (noise suppression, mixing) on the save
     * dialog; hideProcessingView clears the note, the dialog itself is closed by the page.
     */
    public void showProcessingView() {
        showSimpleLoadDialog_Fullscreen();
        updateSimpleLoadDialogTip(getString(R.string.vr_ns_processing));
    }

    public void hideProcessingView() {
        updateSimpleLoadDialogTip("");
    }

    public void keepScreenOn() {
        // Posting through the root view's queue runs the flag change on the UI thread; when there
        // is no root container the flag is never set.
        final View rootContainer = getRootContainer();
        if (rootContainer != null) {
            rootContainer.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    public void clearKeepScreenOn() {
        // Posted like keepScreenOn, so in onDestroy the flag is cleared after that method returns
        // rather than immediately.
        final View rootContainer = getRootContainer();
        if (rootContainer != null) {
            rootContainer.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    public void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Focus is requested for both the music and the ring stream, each with this activity
            // as listener, so onAudioFocusChange receives later changes.
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            am.requestAudioFocus(this, AudioManager.STREAM_RING,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Abandons every request made with this listener; the static request made in
            // setupMediaSession is not affected.
            am.abandonAudioFocus(this);
        }
    }

    /**
     * Empty listener for the focus request in setupMediaSession, so changes delivered to that
     * request are ignored.
     */
    public static void handleAudioFocusChange(int focusChange) {
    }

    /**
     * Caches the AudioManager in a static field, takes music focus, plays the bundled load sound
     * once, then registers media-button handling: a session on Lollipop and later, the legacy
     * receiver before that. The broadcast receiver is registered once for all instances, against
     * whichever activity calls first.
     */
    public static void setupMediaSession(BaseActivity activity) {
        if (activity == null) return;

        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            // 不用再设置Listener
            audioManager.requestAudioFocus(BaseShortVideoActivity::handleAudioFocusChange,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        try {
            // Any failure, including a null player from create, is swallowed so media setup
            // continues.
            MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.load);
            mediaPlayer.start();
        } catch (Throwable ee) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An existing session is reused as it is, and mediaActivity then keeps pointing at the
            // activity that created it, so a later caller cannot release it.
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(activity, "ShortVideoMediaSessionCompat",
                        new ComponentName(activity.getPackageName(), ShortVideoMediaControlReceiver.class.getName()), null);
                mediaSession.setCallback(mediaSessionCallback);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
                mediaSession.setActive(true);
                mediaActivity = activity;
            }
        } else {
            if (audioManager != null) {
                if (mediaButtonComponent == null) {
                    mediaButtonComponent = new ComponentName(activity.getPackageName(), ShortVideoMediaControlReceiver.class.getName());
                }
                // On the legacy path mediaActivity moves to each new caller, unlike the session
                // path above.
                audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                mediaActivity = activity;
            }
        }

        if (mediaControlReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            // Registered with the highest allowed priority so this receiver is offered ordered
            // media-button broadcasts ahead of lower-priority receivers.
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            mediaControlReceiver = new ShortVideoMediaControlReceiver();
            activity.registerReceiver(mediaControlReceiver, intentFilter);
        }
    }

    public static void releaseMediaSession(BaseActivity activity) {
        if (activity == null) return;

        // A non-owner returns here, leaving the session, receiver and cached AudioManager in place
        // for the owner.
        if (activity != mediaActivity) {
            return;
        }

        mediaActivity = null;

        if (mediaControlReceiver != null) {
            activity.unregisterReceiver(mediaControlReceiver);
            mediaControlReceiver = null;
        }

        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        // Both fields are set only on the legacy path, so after a session-based setup the cached
        // AudioManager survives release.
        if (audioManager != null && mediaButtonComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            audioManager = null;
            mediaButtonComponent = null;
        }
    }

    /**
     * Focus is re-requested and the recorder resumed before a new section begins; stopRecording
     * ends the current one.
     */
    public void startRecordingSession() {
        requestAudioFocus();
        LiveShortVideoManager.getInstance().resumeRecording();
        LiveShortVideoManager.getInstance().beginSection();
    }

    public void stopRecording() {
        LiveShortVideoManager.getInstance().endSection();
    }

    /**
     * Order matters: window styling first, then the base layout through super with
     * settingBaseLayout raised so the locked overloads let it through, and the permission check
     * last because it looks up views from that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 强制不显示Toolbar
        setToolbarType(ToolbarType.HIDE);

        // 全屏窗口
        setBlackBackground();
        setupFullscreenWindow();

        // 隐藏系统UI
        hideSystemUi();

        // 直接使用super，禁止子类再使用
        settingBaseLayout = true;
        super.setContentView(R.layout.activity_base_short_view);
        settingBaseLayout = false;

        // 设置多媒体控制
        setupMediaSession(this);

        // 确保权限
        refreshPermissionState();
    }

    /**
     * Uses BaseActivity's Bundle overload; without permissions the recorder was never set up, so
     * it is left alone.
     */
    @Override
    public void onResume(Bundle param) {
        super.onResume(param);
        if (permissionsGranted) {
            LiveShortVideoManager.getInstance().resumeRecording();
        }
    }

    @Override
    public void onPause(Bundle param) {
        // Also reached from onAudioFocusChange with a null Bundle.
        super.onPause(param);
        if (permissionsGranted) {
            LiveShortVideoManager.getInstance().pauseRecording();
        }
    }

    @Override
    public void onDestroy() {
        // 移除多媒体控制
        releaseMediaSession(this);
        LiveShortVideoManager.getInstance().release();
        abandonAudioFocus();
        clearKeepScreenOn();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Landscape gives 1.2 and any other orientation 0; the current preview is not rebuilt, so
        // the value applies at the next setupPreviewContainer.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewAspect = 1.2f;
        } else {
            previewAspect = 0.0f;
        }
    }

    @Override
    public void onReady() {
        // Without a preview the recorded size is 0 by 0; the recorder is resumed either way.
        if (previewView == null) {
            previewWidth = 0;
            previewHeight = 0;
        } else {
            previewWidth = previewView.getViewWidth();
            previewHeight = previewView.getViewHeight();
        }
        LiveShortVideoManager.getInstance().resumeRecording();
    }

    @Override
    public void onRequestPermissionsResult(final String permission, final boolean is) {
        super.onRequestPermissionsResult(permission, is);
        // Only a grant of one of these three triggers the full check; a denial leaves the panel as
        // it is.
        if ((Manifest.permission.CAMERA.equals(permission) || Manifest.permission.RECORD_AUDIO.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) && is) {
            refreshPermissionState();
        }
    }

    public void setPreviewAspect(float previewAspect) {
        this.previewAspect = previewAspect;
    }

    public void removeReviewView() {
        FrameLayout reviewContainer = (FrameLayout) findViewById(R.id.video_review_container);
        if (reviewContainer == null) return;

        if (reviewView != null) {
            reviewContainer.removeView(reviewView);
            reviewView = null;
        }
    }

    public void addReviewView() {
        FrameLayout reviewContainer = (FrameLayout) findViewById(R.id.video_review_container);
        if (reviewContainer == null) return;

        // Any earlier review view is removed first, so at most one exists; the new one goes in at
        // index 0, beneath the container's other children, with a 1 by 1 pixel size.
        if (reviewView != null) {
            reviewContainer.removeView(reviewView);
            reviewView = null;
        }
        reviewView = new SimpleVideoReviewView(reviewContainer.getContext());
        reviewContainer.addView(reviewView, 0, new FrameLayout.LayoutParams(1, 1));
    }

    @Override
    public void setContentView(int layoutResID) {
        // This overload is always refused, during onCreate too, since onCreate calls super
        // directly.
        throw new RuntimeException("setContentView 已被禁用");
    }

    @Override
    public void setContentView(View view) {
        // The base layout set in onCreate reaches here through BaseActivity; any other is refused.
        if (settingBaseLayout) {
            super.setContentView(view);
            return;
        }
        throw new RuntimeException("setContentView 已被禁用");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same rule as the single-argument overload: only the base layout call made during
        // onCreate gets through.
        if (settingBaseLayout) {
            super.setContentView(view, params);
            return;
        }
        throw new RuntimeException("setContentView 已被禁用");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (isRecordReady() && !isRecording()) {
                    onResume(null);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onPause(null);
                break;
            default:
                break;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public int giveStatusBarColor() {
        int giveColor;
        String manu = Build.MANUFACTURER;
        int apiVersion = Build.VERSION.SDK_INT;
        // Older versions of four manufacturers keep BaseActivity's colour, everything else gets
        // transparent. For example, a device of the first listed manufacturer on API 23 is below N
        // and keeps the default, while on API 24 it gets transparent.
        if (("xiaomi".equalsIgnoreCase(manu) && apiVersion < Build.VERSION_CODES.N)
                || ("meizu".equalsIgnoreCase(manu) && apiVersion < Build.VERSION_CODES.M)
                || ("oppo".equalsIgnoreCase(manu) && apiVersion < Build.VERSION_CODES.M)
                || ("vivo".equalsIgnoreCase(manu) && apiVersion < Build.VERSION_CODES.M)) {
            giveColor = super.giveStatusBarColor();
        } else {
            giveColor = Color.TRANSPARENT;
        }
        return giveColor;
    }

}
