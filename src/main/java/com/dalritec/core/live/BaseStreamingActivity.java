/*
 * Base activity for live push streaming with the Qiniu Pili library. onCreate sets the layout,
 * finds the mask and preview views and checks camera and audio permissions; a grant only keeps the
 * screen on and does not start streaming. startPlayback creates a new MediaStreamingManager for a
 * publish URL, destroying any previous one, and registers this activity for all its callbacks, and
 * startStreamingAsync then starts pushing on a new thread; before startPlayback it does nothing.
 * The streamingManager field is shared by the lifecycle methods, which resume, pause and destroy
 * it, and onStateChanged forwards ready, shutdown and I/O error states to empty hooks that
 * subclasses override.
 */
package com.dalritec.core.live;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.dalritec.core.base.BaseActivity;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.ActivityViewModel;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;

/**
 * <pre>
 *     desc   : 直播推流 Activity 基类
 * </pre>
 */
public abstract class BaseStreamingActivity extends BaseActivity<ActivityViewModel> implements StreamingStateChangedListener,
        StreamStatusCallback, AudioSourceCallback, StreamingSessionListener  {

    // MediaStreamingManager
    public MediaStreamingManager streamingManager;

    /* 是否有必要的权限 */
    public boolean permissionsGranted = false;

    /* 关键控件 */
    public FrameLayout maskView;
    /**
     * Looked up in onCreate; startPlayback does nothing while this is null.
     */
    public StreamingPreviewView previewView;

    /**
     * Called only through keepScreenOnAsync, which posts it to the UI thread.
     */
    private void keepScreenOn() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void clearKeepScreenOn() {
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void keepScreenOnAsync() {
        final View rootContainer = getRootContainer();
        if (rootContainer != null) {
            // When no root container exists the post is skipped and the screen flag is never set.
            rootContainer.post(this::keepScreenOn);
        }
    }

    public void clearKeepScreenOnAsync() {
        final View rootContainer = getRootContainer();
        if (rootContainer != null) {
            rootContainer.post(BaseStreamingActivity.this::clearKeepScreenOn);
        }
    }

    /**
     * Replaces whatever the mask holds with the given layout; it is inflated without attaching so
     * that the match-parent parameters passed to addView are the ones applied. A missing mask view
     * makes this a no-op.
     */
    public void inflateMask(int ml) {
        if (maskView != null) {
            maskView.removeAllViews();
            View maskView0 = LayoutInflater.from(maskView.getContext()).inflate(ml, maskView, false);
            maskView.addView(maskView0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Prepares a push session rather than playing anything. It needs previewView from onCreate,
     * builds a fixed profile with the given publish URL, a front camera whose encoded image is
     * mirrored but whose preview is not, a medium 16:9 preview and software codecs, then prepares
     * and registers this activity as every listener. A URISyntaxException is only printed, and
     * streaming is then not set up.
     */
    public void startPlayback(String url) {
        if (previewView == null) return;
        try {
            if (streamingManager != null) {
                // Any earlier manager is stopped, paused and destroyed first, so a repeat call
                // replaces the session instead of adding a second one on the same preview view.
                streamingManager.stopStreaming();
                streamingManager.pause();
                streamingManager.destroy();
            }

            StreamingProfile profile = new StreamingProfile();
            profile.setVideoQuality(20)
                    .setAudioQuality(11)
                    .setEncodingSizeLevel(1)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                    .setPublishUrl(url);

            CameraStreamingSetting setting = new CameraStreamingSetting();
            setting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    .setContinuousFocusModeEnabled(true)
                    .setFrontCameraMirror(true)
                    .setFrontCameraPreviewMirror(false)
                    .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                    .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

            // Listeners are set only after prepare, so callbacks raised during prepare itself are
            // not delivered to this activity.
            streamingManager = new MediaStreamingManager(this, previewView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
            streamingManager.prepare(setting, profile);
            streamingManager.setStreamingStateListener(this);
            streamingManager.setStreamingSessionListener(this);
            streamingManager.setStreamStatusCallback(this);
            streamingManager.setAudioSourceCallback(this);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void startStreamingAsync() {
        // Each call starts a new thread; nothing is pushed while streamingManager is still null.
        new Thread(this::startStreamingManager).start();
    }

    public void stopStreaming() {
        // Stops pushing but keeps the manager, so onResume and onPause still drive it and
        // startStreamingAsync can start it again.
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }
    }

    public void switchCamera() {
        if (streamingManager != null) {
            streamingManager.switchCamera();
        }
    }

    //////////////////////////////////////////////// 基 类下发方法 ////////////////////////////////////////////////

    public void onStreamingReady() {

    }

    public void onStreamingShutdown() {

    }

    public void onNetworkError() {

    }

    //////////////////////////////////////////////// 生命周期 ////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the view lookups, and checkPermissions runs last because
        // it looks up the no-permission panel from that layout.
        super.onCreate(savedInstanceState);

        // 强制不显示Toolbar
        setToolbarType(ToolbarType.HIDE);

        setContentView(R.layout.activity_base_streaming);

        // 关键控件
        maskView = (FrameLayout) findViewById(R.id.mask);
        previewView = (StreamingPreviewView) findViewById(R.id.streaming_view);

        // 确保权限
        checkPermissions();
    }

    @Override
    public void onResume(Bundle param) {
        super.onResume(param);
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }

    @Override
    public void onPause(Bundle param) {
        super.onPause(param);
        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The manager is destroyed before BaseActivity's onDestroy; clearing keep-screen-on is
        // posted and runs later.
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        clearKeepScreenOnAsync();
        super.onDestroy();
    }

    //////////////////////////////////////////////// 权限 ////////////////////////////////////////////////

    public final boolean hasAudioPermission() {
        return PermissionUtils.checkRecordAudio(new PermissionRequest(this));
    }

    public final boolean hasCameraPermission() {
        return PermissionUtils.checkCamera(new PermissionRequest(this));
    }

    public final void checkPermissions() {
        // Storage is not checked here; camera and audio both have to pass.
        if (hasCameraPermission() && hasAudioPermission()) {
            updatePermissionState(true);
        } else {
            updatePermissionState(false);
        }
    }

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
                            checkPermissions();
                        }
                    });
                }
            }
        }
        // Only a grant touches the screen flag; a denial does not clear a flag set earlier.
        if (permissionsGranted) {
            keepScreenOnAsync();
        }
    }

    @Override
    public void onRequestPermissionsResult(final String permission, final boolean is) {
        super.onRequestPermissionsResult(permission, is);
        // A storage grant also triggers the check, although checkPermissions tests only camera and
        // audio.
        if ((Manifest.permission.CAMERA.equals(permission)
                || Manifest.permission.RECORD_AUDIO.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) && is) {
            checkPermissions();
        }
    }

    //////////////////////////////////////////////// 内部工作 ////////////////////////////////////////////////

    private void startStreamingManager() {
        // Runs on the thread started by startStreamingAsync, not on the UI thread.
        if (streamingManager != null) {
            streamingManager.startStreaming();
        }
    }

    //////////////////////////////////////////////// 七牛 ////////////////////////////////////////////////

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        // Only READY, SHUTDOWN and IOERROR reach the subclass hooks; every other state is only
        // logged.
        switch (streamingState) {
            case PREPARING:
                Logger2.log("BaseStreamingActivity", "PREPARING");
                break;
            case READY:
                Logger2.log("BaseStreamingActivity", "READY");
                onStreamingReady();
                break;
            case CONNECTING:
                Logger2.log("BaseStreamingActivity", "连接中");
                break;
            case STREAMING:
                Logger2.log("BaseStreamingActivity", "推流中");
                break;
            case SHUTDOWN:
                Logger2.log("BaseStreamingActivity", "直播中断");
                onStreamingShutdown();
                break;
            case IOERROR:
                Logger2.log("BaseStreamingActivity", "网络连接失败");
                onNetworkError();
                break;
            case OPEN_CAMERA_FAIL:
                Logger2.log("BaseStreamingActivity", "摄像头打开失败");
                break;
            case DISCONNECTED:
                Logger2.log("BaseStreamingActivity", "已经断开连接");
                break;
            case TORCH_INFO:
                Logger2.log("BaseStreamingActivity", "开启闪光灯");
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {

    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // Each restart request starts streaming again on a new thread, and false is returned in
        // every case.
        startStreamingAsync();
        return false;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return -1;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {

    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

}
