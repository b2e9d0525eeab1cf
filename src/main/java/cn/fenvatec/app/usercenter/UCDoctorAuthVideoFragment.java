/*
 * Records a short video of the signed-in doctor with the front or back camera, lets them replay
 * it, then uploads the file and submits its remote address for authentication. The fragment owns
 * the screen and posts camera, recorder and player work to RecordHandler, which runs it on its own
 * HandlerThread and hands UI changes back through View.post. Flags such as previewing, recording
 * and videoRecorded are shared by both threads; camera and recorder teardown synchronize on the
 * fragment, the player on the static lock. Preview starts only once permissions are granted and
 * the TextureView surface exists, whichever happens last.
 */
package cn.fenvatec.app.usercenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.CommitAuthVideoResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.WSAnswerSummaryFragment;
import cn.fenvatec.app.workstation.WSAnswerSummaryRequiredFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseViewGroup;
import com.dalritec.core.ui.UIVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.DisplayCutoutHelper;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.UploadListener;
import unnamed.VideoExitConfirmDialog;
import unnamed.VideoPlayer;
import unnamed.VideoTooShortDialog;
import unnamed.WebUrls;

public class UCDoctorAuthVideoFragment extends BaseFragment<ActivityViewModel> implements TextureView.SurfaceTextureListener {

    /**
     * Set by openAuthVideoEntry before the web page opens, and read after a successful submit: 1
     * opens an answer summary screen and then closes this page, 2 only closes it, and any other
     * value leaves the page open. Being static, it is shared by every instance of this fragment.
     */
    public static int entryType = 1;
    /**
     * Monitor for every access to player, because the UI thread (preview taps, release on reset)
     * and RecordHandler's thread (creating, pausing and resuming it) both touch that field.
     */
    public static final byte[] lock = {0};

    /**
     * Posts all camera, recorder and player work onto the background thread created in
     * onContentViewCreated; it is null until that method runs, which is why every caller checks it
     * first.
     */
    public RecordHandler recordHandler;

    public Camera camera;
    public VideoPlayer player;
    public MediaRecorder mediaRecorder;

    public String videoPath;
    public String remoteVideoPath;
    public String uploadUrl;

    /**
     * permissionsGranted and surfaceReady are the two gates in requestStartPreview. Each is set by
     * its own callback, and that callback then calls requestStartPreview again, so whichever of
     * the two arrives last is the one that starts the preview.
     */
    public boolean permissionsGranted = false;
    public boolean surfaceReady = false;
    /**
     * Wall-clock millis taken when the record button is tapped; updateRecordTimer derives
     * recordDuration from it, and that duration decides the auto-stop at 60000 ms and the
     * too-short dialog below 5000 ms.
     */
    public long recordStartTime = 0L;
    public long recordDuration = 0L;
    /**
     * True while the view's transform carries one extra horizontal mirror added by
     * playRecordedVideo; the preview and recording paths remove it again, since applying the same
     * mirror twice gives back the original transform.
     */
    public boolean previewFlipped = false;
    /**
     * Keeps a second tap on the record button from posting another start while the first is still
     * being prepared on the handler thread; it returns to true when the start succeeds on that
     * thread or fails in onRecordStartFailed.
     */
    public boolean readyToRecord = true;

    /**
     * Used as a template: openCamera overwrites its frame size with the chosen camera size, and
     * prepareMediaRecorder overwrites its codecs and audio settings before handing it to
     * MediaRecorder.
     */
    public CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    /**
     * Chooses which lens openCamera opens; MSG_RESET_STATE flips it through toggleFrontCamera, and
     * it also selects the orientation formulas and whether playback gets mirrored.
     */
    public boolean frontCamera = true;
    public boolean previewing = false;
    public boolean recording = false;
    /**
     * Set when stopRecording finishes a take; it switches resume, back and preview-tap behavior
     * from live preview to playback of the file, and is cleared when a new preview or recording
     * starts or the take is discarded.
     */
    public boolean videoRecorded = false;
    /**
     * Set while an autofocus pass runs so another tap does not cancel and restart it; both focus
     * callbacks clear it again.
     */
    public boolean focusing = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_auth_video, container, false);
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        // 设置Toolbar
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 隐藏系统栏
        hideSystemUi();

        getArguments();

        // 初始化
        HandlerThread thread = new HandlerThread("MediaPrepareThread-" + System.currentTimeMillis());
        thread.start();
        recordHandler = new RecordHandler(thread.getLooper(), this);

        View textContainer = findView(R.id.video_text_container);
        if (textContainer != null) textContainer.setVisibility(View.VISIBLE);

        UIVideoView videoView = (UIVideoView) findView(R.id.video_view);
        if (videoView != null) {
            videoView.setCenterCrop(true);
            videoView.setSurfaceTextureListener(this);

            // A tap on the video triggers autofocus during live preview, or toggles pause and
            // resume once a take has been recorded; see onPreviewClick.
            videoView.setOnClickListener((view)->onPreviewClick(view));
        }

        // The red dot and the label are captured here and handed to the back and switch-camera
        // handlers, which reset both before leaving or switching lenses.
        View redPoint = findView(R.id.video_action_label_point);
        if (redPoint != null) redPoint.setVisibility(View.GONE);
        TextView text = (TextView) findView(R.id.video_action_label);

        View progress = findView(R.id.video_progress);
        if (progress != null) progress.setVisibility(View.GONE);

        View back = findView(R.id.video_back);
        if (back != null) {
            back.setOnClickListener((view)->onBackClicked(redPoint, text, view));
        }

        View changeCamera = findView(R.id.video_change_camera);
        if (changeCamera != null) {
            changeCamera.setOnClickListener((view)-> onChangeCameraClicked(redPoint, text, view));
        }

        View action = findView(R.id.video_action_start);
        if (action != null) {
            action.setOnClickListener((view)->onActionClicked(view));
        }

        // 文字
        TextView videoText = (TextView) findView(R.id.video_text);
        if (videoText != null) {
            UserInfoResult.UserStatusInfo sui = SP.getInstance().getUserStatusInfo();
            // The instruction text is formatted with the user's name from SP, falling back to an
            // empty string when no status info is stored.
            videoText.setText(formatResString(R.string.uc_str_21, sui == null ? "" : sui.getName()));
        }

        // 上传提交
        View upload = findView(R.id.video_upload);
        if (upload != null) {
            upload.setVisibility(View.GONE);
            // The upload button stays hidden until a take is finished; its listener first queues a
            // pause of the playback on the handler thread.
            upload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendPausePlayerMessage();

                    // An empty uploadUrl means this take has not reached the server yet, so it is
                    // uploaded first and uploadVideo commits on success; a non-empty one means an
                    // earlier upload worked and only the submit is repeated. prepareMediaRecorder
                    // clears uploadUrl for every new take.
                    if (TextUtils.isEmpty(uploadUrl)) {
                        uploadVideo();
                    } else {
                        commitAuthVideo();
                    }
                }
            });

        }

        // The top padding depends on the display cutout, which can only be read once the window is
        // attached; see applyTopInsetPadding.
        applyTopInsetPadding();

        FragmentActivity activity = getActivity();
        // Only a BaseActivity host gets the permission check; under any other host
        // permissionsGranted stays false and the preview never starts.
        if (activity instanceof BaseActivity) {
            // 检查权限并完成初始化
            checkPermissionsAndUpdate((BaseActivity) activity);
        }
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        super.onFragmentPause(savedInstanceState);

        // 重置录制界面
        setRecordingState(false, false);
        // 释放录制
        releaseMediaRecorder();
        // 释放相机资源
        releaseCamera();
        // 释放播放资源
        releasePlayer();
    }

    @Override
    public void onPermissionResult(String action, boolean granted) {
        super.onPermissionResult(action, granted);

        // Any one of the three permissions being granted re-checks all three, because preview and
        // recording need camera, audio and storage together.
        if ((android.Manifest.permission.CAMERA.equals(action) || android.Manifest.permission.RECORD_AUDIO.equals(action) || android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(action))
                && granted ) {

            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                // 检查权限并完成初始化
                checkPermissionsAndUpdate((BaseActivity) activity);
            }
        }
    }

    @Override
    public void onFragmentResume(Bundle out) {
        super.onFragmentResume(out);

        // A finished take is replayed on return; otherwise preview is requested, which still waits
        // for permissions and the surface.
        if (videoRecorded) {
            // 播放录制视频
            requestPlayRecordedVideo();
        } else {
            // 预览
            requestStartPreview();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void finish() {
        // Every exit through finish broadcasts "RefreshVideoAuthTip" first, including the back
        // button, the permission cancel button and the post-submit dialog.
        sendLocalBroadcast("RefreshVideoAuthTip", null);
        super.finish();
    }

    @Override
    public void onDestroyView() {
        // 析构线程
        if (recordHandler != null) {
            // postQuit marks the handler released and drops its pending messages, so queued camera
            // or player work no longer reaches this fragment after its view is gone.
            RecordHandler.postQuit(recordHandler);
        }

        super.onDestroyView();
    }

    /**
     * Pads the instruction container below a display cutout, waiting for the window to be attached
     * before measuring.
     */
    public void applyTopInsetPadding() {
        Activity activity = getActivity();
        if (activity == null) return;

        Window window = activity.getWindow();
        if (window == null) return;

        // View.getRootWindowInsets exists only from API 23 (M), so older devices go straight to
        // the cutout check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            applyStatusBarPadding();
            return;
        }

        View top = window.getDecorView();
        // Null insets mean the decor view is not attached yet; the check is re-posted every 10 ms
        // until it is, and only then is the padding applied.
        if (top.getRootWindowInsets() == null) {
            // 窗口尚未附加，稍后重试
            top.postDelayed(this::retryApplyInsets, 10L);
            return;
        }

        applyStatusBarPadding();
    }

    private void retryApplyInsets() {
        applyTopInsetPadding();
    }

    public void applyStatusBarPadding() {
        Activity activity = getActivity();
        if (activity == null) return;

        Window window = activity.getWindow();
        if (window == null) return;

        // 判断是否支持刘海屏
        if (!DisplayCutoutHelper.getInstance().hasCutout(window)) return;

        // 获取刘海区域
        List<Rect> rects = DisplayCutoutHelper.getInstance().getCutoutRects(window);
        if (rects != null && rects.size() > 0) {
            Rect rect0 = rects.get(0);
            if (rect0 != null && rect0.bottom > 0) {
                // 添加Padding
                View contentParent = findView(R.id.video_text_container);
                if (contentParent == null) return;

                // Only the first cutout rectangle counts; its bottom edge minus 20 dp becomes the
                // top padding. For example, a bottom of 120 px on a screen where dp2px(20) returns
                // 60 px gives 60 px of padding.
                contentParent.setPadding(0, rect0.bottom - dp2px(20.0F), 0, 0);
            }
        }
    }

    /**
     * Toggles the view between VISIBLE and INVISIBLE every 500 ms; a GONE view stops the cycle, so
     * hiding the red dot with GONE is what ends the blinking.
     */
    public final void blinkView(View blink) {
        if (null == blink) return;
        if (blink.getVisibility() == View.GONE) return;

        blink.setVisibility((blink.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
        blink.postDelayed(()->blinkViewLoop(blink), 500L);
    }

    /**
     * Re-checked at each tick because setRecordingState, resetRecordingUi and the back and switch
     * handlers may have set the view GONE in the meantime.
     */
    private void blinkViewLoop(View blink) {
        if (blink.getVisibility() != View.GONE) {
            blinkView(blink);
        }
    }

    /**
     * Redraws the elapsed time about every 16 ms, feeds the progress ring and stops the take at
     * one minute. The loop keeps running until the label shows the uc_str_19 text.
     */
    public final void updateRecordTimer(TextView text) {
        if (null == text) return;

        // videoPath is filled in by prepareMediaRecorder on the handler thread, so until that
        // runs, or after a take is discarded, the timer shows 00:00.
        if (TextUtils.isEmpty(videoPath)) {
            text.setText("00:00");
        } else {
            recordDuration = System.currentTimeMillis() - recordStartTime;

            // Whole seconds are split into minutes and seconds; 65400 ms gives 65 s, shown as
            // "01:05".
            int second = (int) (recordDuration / 1000);
            int minute = second / 60;
            int seconds = second % 60;

            String result = String.format(Locale.CHINESE, "%02d:%02d", minute, seconds);
            text.setText(result);

            VideoActionButton action = (VideoActionButton) findView(R.id.video_action_start);
            if (null != action) {
                // The ring fills in proportion to one minute: 30000 ms gives 0.5, a half circle;
                // values past 1.0 are clamped by setSweepProgress.
                action.setSweepProgress(recordDuration/(60.0f*1000.0f));
            }

            // At 60000 ms the take is stopped through the handler with the progress spinner shown;
            // that call also sets the label to uc_str_19, which ends this loop.
            if (recordDuration >= 60000) {
                setRecordingState(true, true);
            }
        }

        text.postDelayed(()->updateTimerLoop(text), 16L);
    }

    /**
     * setRecordingState, resetRecordingUi and the back and switch handlers put the uc_str_19 text
     * in the label; seeing it here is the only thing that stops the timer.
     */
    private void updateTimerLoop(TextView text) {
        String title = text.getText().toString().trim();
        if (!getResString(R.string.uc_str_19).equals(title)) {
            updateRecordTimer(text);
        }
    }

    /**
     * One button both starts and stops: while recording it stops the take, otherwise it starts one
     * only if readyToRecord shows that no earlier start is still pending.
     */
    private void onActionClicked(View v) {
        if (recording) {
            // 停止录制
            setRecordingState(true, true);
        } else {
            if (readyToRecord) {
                // 开始录制
                readyToRecord = false;

                startRecordingUi();
            }
        }
    }

    /**
     * Clears the label, which also ends a running timer loop, then posts MSG_RESET_STATE; that
     * message releases the camera, flips frontCamera and reopens the preview with the other lens.
     */
    private void onChangeCameraClicked(View redPoint, TextView text, View view) {
        if (null != redPoint) redPoint.setVisibility(View.GONE);
        if (null != text) text.setText(R.string.uc_str_19);

        requestResetState();
    }

    private void onBackClicked(View redPoint, TextView text, View view) {
        // With a take on disk the user must confirm: confirming discards it through
        // resetRecordingUi, and dismissing only re-hides the system bars, which the dialog may
        // have brought back.
        if (videoRecorded) {
            VideoExitConfirmDialog dialog = new VideoExitConfirmDialog();
            dialog.setOnConfirmListener(this::resetRecordingUi);
            dialog.setOnDismissListener(this::onExitDismissed);
            dialog.show(getChildFragmentManager(), "UCVideoExitConfirmDialog");
        } else {
            if (null != redPoint) redPoint.setVisibility(View.GONE);
            if (null != text) text.setText(R.string.uc_str_19);

            // 停止录制
            stopRecording();
            // 停止预览
            stopPreview();
            // 释放播放器
            releasePlayer();
            // 退出页面
            finish();
        }
    }

    private void onExitDismissed(DialogInterface dialog) {
        hideSystemUi();
    }

    /**
     * Runs on the UI thread after a take stops: hides the spinner, shows the upload button, then
     * either rejects a take under five seconds or starts playback.
     */
    public final void showUploadOrShortDialog() {
        View progress = findView(R.id.video_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        View upload = findView(R.id.video_upload);
        if (upload != null) {
            upload.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            // A take of 3200 ms fails the 5000 ms check and shows the too-short dialog, whose
            // confirm discards it; a missing file or an empty path skips the check and goes
            // straight to playback.
            if (file.exists() && recordDuration < 5000L) {
                VideoTooShortDialog shortDialog = new VideoTooShortDialog();
                shortDialog.setOnConfirmListener(this::resetRecordingUi);
                shortDialog.setOnDismissListener(this::onShortDialogDismissed);
                shortDialog.show(getChildFragmentManager(), "VideoAuthSoShortDialog");
                return;
            }
        }

        // 播放录制视频
        requestPlayRecordedVideo();
    }

    /**
     * After a take, a tap pauses playback if it is running and resumes it otherwise; during live
     * preview it queues an autofocus instead.
     */
    private void onPreviewClick(View view) {
        if (videoRecorded) {
            synchronized (lock) {
                if (player != null) {
                    if (player.isPlaying()) {
                        pausePlayer();
                    } else {
                        stopPlayerPlayback();
                    }
                }
            }

            return;
        }

        RecordHandler handler = recordHandler;
        if (handler != null) {
            RecordHandler.postAutoFocus(handler);
        }
    }

    /**
     * All four mirrorPreviewFor methods apply the same transform: scale x by -1, then shift by the
     * view width so the image lands back inside the view. With a 1080 px wide view, x=0 maps to
     * 1080 and x=1080 maps to 0; applying it twice gives back the original, which is how
     * previewFlipped toggles the mirror.
     */
    public static void mirrorPreviewForRecording(UIVideoView v) {
        Matrix matrix = v.getTransform(null);
        matrix.postScale(-1, 1);
        matrix.postTranslate(v.getViewWidth(), 0);
        v.setTransform(matrix);
    }

    public static void mirrorPreviewForPreview(UIVideoView v) {
        Matrix matrix = v.getTransform(null);
        matrix.postScale(-1, 1);
        matrix.postTranslate(v.getViewWidth(), 0);
        v.setTransform(matrix);
    }

    public static void mirrorPreviewForCapture(UIVideoView v) {
        Matrix matrix = v.getTransform(null);
        matrix.postScale(-1, 1);
        matrix.postTranslate(v.getViewWidth(), 0);
        v.setTransform(matrix);
    }

    public static void mirrorPreviewForPlayback(UIVideoView v) {
        Matrix matrix = v.getTransform(null);
        matrix.postScale(-1, 1);
        matrix.postTranslate(v.getViewWidth(), 0);
        v.setTransform(matrix);
    }

    /**
     * Posted once the recorder is prepared: hides the back and switch-camera controls so neither
     * can be used in the middle of a take.
     */
    private void showRecordingOnlyControls() {
        View back = findView(R.id.video_back);
        if (back != null) {
            back.setVisibility(View.INVISIBLE);
        }

        View changeCamera = findView(R.id.video_change_camera);
        if (changeCamera != null) {
            changeCamera.setVisibility(View.INVISIBLE);
        }

        View action = findView(R.id.video_action);
        if (action != null) {
            action.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the screen into recording mode and queues the recorder start on the handler thread.
     */
    public final void startRecordingUi() {
        View container = findView(R.id.video_text_container);
        if (container != null) container.setVisibility(View.VISIBLE);

        View mask = findView(R.id.video_mask);
        View redPoint = findView(R.id.video_action_label_point);
        View action = findView(R.id.video_action);
        VideoActionButton actionStart = (VideoActionButton) findView(R.id.video_action_start);
        TextView text = (TextView) findView(R.id.video_action_label);

        if (null != mask) mask.setVisibility(View.INVISIBLE);
        if (null != redPoint) redPoint.setVisibility(View.INVISIBLE);
        // The red dot was just made INVISIBLE rather than GONE, because blinkView stops on GONE.
        blinkView(redPoint);
        if (null != action) action.setVisibility(View.VISIBLE);
        if (null != actionStart) actionStart.startAnimation();

        // The recorder starts later on the handler thread, but the clock below is taken now, so
        // the timer counts from the tap rather than from the actual start.
        requestStartRecording();

        recordStartTime = System.currentTimeMillis();
        recordDuration = 0L;

        if (null != text) {
            text.setText("00:00");
            text.setVisibility(View.VISIBLE);
        }

        // Starts the timer loop; it shows 00:00 until prepareMediaRecorder has set videoPath.
        updateRecordTimer(text);
    }

    private void onShortDialogDismissed(DialogInterface dialog) {
        hideSystemUi();
    }

    /**
     * Discards the current take: releases the player and clears videoPath and videoRecorded, so
     * the timer and playRecordedVideo treat the take as absent, then asks for a fresh preview.
     */
    public final void resetRecordingUi() {
        View redPoint = findView(R.id.video_action_label_point);
        if (null != redPoint) redPoint.setVisibility(View.GONE);
        TextView text = (TextView) findView(R.id.video_action_label);
        if (null != text) text.setText(R.string.uc_str_19);

        View container = findView(R.id.video_text_container);
        if (null != container) container.setVisibility(View.VISIBLE);

        View upload = findView(R.id.video_upload);
        if (null != upload) upload.setVisibility(View.GONE);

        releasePlayer();

        videoRecorded = false;
        videoPath = "";

        requestStartPreview();
    }

    /**
     * Called on the handler thread when the recorder cannot be prepared or started; readyToRecord
     * is reset at once so the button works again, and the UI is restored on the main thread.
     */
    private void onRecordStartFailed() {
        readyToRecord = true;
        View view = getView();
        if (view != null) {
            view.post(() -> {
                resetRecordingUi();
                showRecordingControls();
            });
        }
    }

    /**
     * Player events arrive as JSON text; a "Completed" event queues playRecordedVideo, which
     * builds a new player for the file. Malformed text and other types are ignored.
     */
    private void onPlaybackMessage(String message) {
        try {
            String type = new JSONObject(message).optString("type", "");
            if ("Completed".equals(type)) {
                requestPlayRecordedVideo();
            }
        } catch (Exception ignored) {
            // no-op
        }
    }

    /**
     * Requests immersive sticky mode with layout behind the bars, and transparent bar colors from
     * Lollipop on; it is called again whenever a dialog is dismissed.
     */
    public final void hideSystemUi() {
        Activity activity = getActivity();
        if (activity == null) return;

        Window window = activity.getWindow();
        if (window == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0x00000000);
            window.setNavigationBarColor(0x00000000);
        }
    }

    /**
     * Returns early while a preview is running, before permissions are granted or before the
     * surface exists; the callbacks that set those flags call it again.
     */
    public final void requestStartPreview() {
        if (previewing) return;
        if (!permissionsGranted) return;
        if (!surfaceReady) return;

        if (recordHandler != null) {
            RecordHandler.postStartPreviewRequest(recordHandler);
        }

        View view = getView();
        if (view != null) {
            // The idle controls are shown right away, even though the camera opens asynchronously
            // on the handler thread.
            view.post(this::showRecordingControls);
        }
    }

    /**
     * Restores the idle layout: mask, back, switch-camera and record controls are visible, and
     * stopAnimation turns the button back into a circle.
     */
    private void showRecordingControls() {
        View container = findView(R.id.video_text_container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        View mask = findView(R.id.video_mask);
        if (mask != null) {
            mask.setVisibility(View.VISIBLE);
        }

        View back = findView(R.id.video_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }

        View changeCamera = findView(R.id.video_change_camera);
        if (changeCamera != null) {
            changeCamera.setVisibility(View.VISIBLE);
        }

        View action = findView(R.id.video_action);
        if (action != null) {
            action.setVisibility(View.VISIBLE);
        }

        VideoActionButton start = (VideoActionButton) findView(R.id.video_action_start);
        if (start != null) {
            start.stopAnimation();
        }

        TextView label = (TextView) findView(R.id.video_action_label);
        if (label != null) {
            label.setVisibility(View.VISIBLE);
        }

        View point = findView(R.id.video_action_label_point);
        if (point != null) {
            point.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues the stop behind any pending camera work instead of stopping at once.
     */
    public final void requestStopPreview() {
        if (recordHandler != null) {
            RecordHandler.postStopPreview(recordHandler);
        }
    }

    /**
     * Synchronized on the fragment, like stopRecording, releaseMediaRecorder and releaseCamera, so
     * teardown from the UI thread in onFragmentPause and from the handler thread does not
     * interleave. A failing stopPreview is only logged, so the camera is still released.
     */
    public final synchronized void stopPreview() {
        if (previewing) {
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Throwable e) {
                    Logger2.debug("UCDoctorAuthVideoFragment", e.getMessage());
                }
            }

            releaseCamera();
            previewing = false;
        }

        // The keep-screen-on flag is cleared even when no preview was running.
        clearKeepScreenOnLater();
    }

    /**
     * Gated like requestStartPreview; the recorder itself also needs previewing, which
     * prepareMediaRecorder checks on the handler thread.
     */
    public final void requestStartRecording() {
        if (recording) return;
        if (!permissionsGranted) return;
        if (!surfaceReady) return;

        if (recordHandler != null) {
            RecordHandler.postStartRecordingRequest(recordHandler);
        }
    }

    public final void requestPlayRecordedVideo() {
        if (recordHandler != null) RecordHandler.postPlayRecording(recordHandler);
    }

    public final void requestStopRecording() {
        if (recordHandler != null) {
            RecordHandler.postStopRecording(recordHandler);
        }
    }

    /**
     * Sends MSG_RESET_STATE, not a plain preview start, so it switches to the other lens.
     */
    public final void requestResetState() {
        if (recordHandler != null) {
            RecordHandler.postStartPreview(recordHandler);
        }
    }

    /**
     * Goes through postPausePlayer, which drops any queued pause or resume so only the newest
     * request runs.
     */
    public final void sendPausePlayerMessage() {
        if (recordHandler != null) {
            RecordHandler.postPausePlayer(recordHandler);
        }
    }

    /**
     * Leaves recording mode: hides the controls, ends the timer and blink, and stops recording and
     * preview. viaHandler true, used by the stop tap and the one-minute limit, queues both stops
     * behind pending handler work; false, used by onFragmentPause, stops them immediately on this
     * thread. showProgress shows the spinner until showUploadOrShortDialog hides it.
     */
    public final void setRecordingState(boolean viaHandler, boolean showProgress) {
        View container = findView(R.id.video_text_container);
        if (null != container) container.setVisibility(View.INVISIBLE);

        View action = findView(R.id.video_action);
        VideoActionButton actionStart = (VideoActionButton) findView(R.id.video_action_start);
        View redPoint = findView(R.id.video_action_label_point);
        TextView text = (TextView) findView(R.id.video_action_label);

        if (null != action) action.setVisibility(View.INVISIBLE);
        if (null != actionStart) actionStart.stopAnimation();
        if (null != redPoint) redPoint.setVisibility(View.GONE);
        if (null != text) {
            text.setText(R.string.uc_str_19);
            text.setVisibility(View.INVISIBLE);
        }

        View progress = findView(R.id.video_progress);
        if (progress != null) {
            progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }

        if (viaHandler) {
            requestStopRecording();
            requestStopPreview();
        } else {
            stopRecording();
            stopPreview();
        }
    }

    /**
     * All three permissions must be held for permissionsGranted to become true; any missing one
     * shows the no-permission panel.
     */
    public final void checkPermissionsAndUpdate(BaseActivity activity) {
        if (hasCameraPermission(activity) && hasAudioPermission(activity) && hasStoragePermission(activity)) {
            updatePermissionState(true);
            return;
        }
        updatePermissionState(false);
    }

    /**
     * Records the result, shows or hides the no-permission panel and then retries the preview,
     * which returns early while the flag is false.
     */
    public final void updatePermissionState(boolean granted) {
        permissionsGranted = granted;

        View noPermissions = findView(R.id.no_permissions_container);
        if (granted) {
            if (null != noPermissions) noPermissions.setVisibility(View.GONE);
        } else {
            if (null != noPermissions) {
                noPermissions.setVisibility(View.VISIBLE);

                View btnCancel = noPermissions.findViewById(R.id.no_permissions_cancel);
                if (null != btnCancel) btnCancel.setOnClickListener((view)->onNoPermissionCancel(view));

                View btnOpen = noPermissions.findViewById(R.id.no_permissions_open);
                // The open button only re-runs the check against the current permission state.
                if (null != btnOpen) btnOpen.setOnClickListener((view)->onNoPermissionOpen(view));
            }
        }

        requestStartPreview();
    }

    private void onNoPermissionCancel(View v) {
        finish();
    }

    private void onNoPermissionOpen(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            // 检查权限并完成初始化
            checkPermissionsAndUpdate((BaseActivity) activity);
        }
    }

    public final boolean hasStoragePermission(BaseActivity activity) {
        return PermissionUtils.check(new PermissionRequest(activity));
    }

    public final boolean hasCameraPermission(BaseActivity activity) {
        return PermissionUtils.checkCamera(new PermissionRequest(activity));
    }

    public final boolean hasAudioPermission(BaseActivity activity) {
        return PermissionUtils.checkRecordAudio(new PermissionRequest(activity));
    }

    /**
     * Size changes are ignored; the preview size is chosen once in openCamera from the view size
     * at that moment.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // no-op
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing the flag makes later preview and recording requests return early until
        // onSurfaceTextureAvailable sets it again.
        surfaceReady = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // no-op
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface is now usable for setPreviewTexture, so a preview blocked only by the
        // missing surface can start.
        surfaceReady = true;

        // 预览
        requestStartPreview();
    }

    /**
     * These static forwarders and flag setters are what RecordHandler calls on the fragment from
     * its own thread.
     */
    public static boolean tryOpenCamera(UCDoctorAuthVideoFragment host) {
        return host.openCamera();
    }

    public static void startPreviewFromHandler(UCDoctorAuthVideoFragment host) {
        host.startPreview();
    }

    /**
     * Runs on the handler thread after openCamera: removes a playback mirror, starts the preview
     * and kicks off one autofocus pass.
     */
    public final void startPreview() {
        UIVideoView videoView = (UIVideoView) findView(R.id.video_view);
        if (videoView == null) return;

        // The mirror change is posted to the view because the transform must be changed on the UI
        // thread, while the flag is updated here at once.
        if (previewFlipped) {
            videoView.post(() -> mirrorPreviewForCapture(videoView));
            previewFlipped = false;
        }

        if (camera != null) {
            camera.startPreview();

            // Any focus pass still running is cancelled before a new one starts; focusing stays
            // true until the callback clears it.
            camera.cancelAutoFocus();
            focusing = true;
            camera.autoFocus((result, camera1) -> onFocusResultFromPreview(result, camera1));
        }

        keepScreenOnLater();
    }

    private void onFocusResultFromPreview(boolean result, Camera camera1) {
        focusing = false;
        camera.cancelAutoFocus();
    }

    public static void stopPreviewFromHandler(UCDoctorAuthVideoFragment host) {
        host.stopPreview();
    }

    public static void autoFocusFromHandler(UCDoctorAuthVideoFragment host) {
        host.autoFocus();
    }

    /**
     * Focuses only during live preview and only when no pass is already running; a tap while
     * focusing is dropped.
     */
    public final void autoFocus() {
        if (!videoRecorded) {
            if (!focusing) {
                if (camera != null) {
                    camera.cancelAutoFocus();

                    focusing = true;
                    camera.autoFocus((result, camera1) -> onFocusResultFromStart(result, camera1));
                }
            }
        }
    }

    private void onFocusResultFromStart(boolean result, Camera camera1) {
        focusing = false;
        camera.cancelAutoFocus();
    }

    public static void startRecorderFromHandler(UCDoctorAuthVideoFragment host) throws IllegalStateException {
        host.startRecorder();
    }

    public static void stopRecordingFromHandler(UCDoctorAuthVideoFragment host) {
        host.stopRecording();
    }

    public static void releaseRecorderFromHandler(UCDoctorAuthVideoFragment host) {
        host.releaseMediaRecorder();
    }

    /**
     * The setters return the value they assign, so callers may use the result directly.
     */
    public static boolean setPreviewingFlag(UCDoctorAuthVideoFragment host, boolean value) {
        host.previewing = value;
        return value;
    }

    public static void releaseCameraFromHandler(UCDoctorAuthVideoFragment host) {
        host.releaseCamera();
    }

    public static boolean setVideoRecordedFlag(UCDoctorAuthVideoFragment host, boolean value) {
        host.videoRecorded = value;
        return value;
    }

    /**
     * Flips frontCamera when the low bit of delta is 1: with delta 1, front true gives (1^1)&1 =
     * 0, back; front false gives 1, front. A delta of 0 leaves it unchanged.
     */
    public static boolean toggleFrontCamera(UCDoctorAuthVideoFragment host, int delta) {
        boolean value = ((delta ^ (host.frontCamera ? 1 : 0)) & 1) != 0;
        host.frontCamera = value;
        return value;
    }

    public static boolean setRecordingFlag(UCDoctorAuthVideoFragment host, boolean value) {
        host.recording = value;
        return value;
    }

    public static boolean setReadyToRecordFlag(UCDoctorAuthVideoFragment host, boolean value) {
        host.readyToRecord = value;
        return value;
    }

    /**
     * Opens the selected lens, picks a preview size that fits the view, and binds the camera to
     * the TextureView; it returns false when the view, the camera or the texture is unavailable.
     */
    public final boolean openCamera() {
        // While a preview is running the current camera is kept and reported as open.
        if (previewing) return true;

        // Any camera left from an earlier pass is released before opening, because opening the
        // same lens again while it is held would fail.
        releaseCamera();

        UIVideoView videoView = (UIVideoView) findView(R.id.video_view);
        if (null == videoView) return false;

        if (frontCamera) {
            camera = CameraUtils.openFrontCamera();
        } else {
            camera = CameraUtils.openBackCamera();
        }
        if (camera == null) return false;

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // View的宽高交换
        Camera.Size optimalVideoSize = CameraUtils.chooseOptimalPreviewSize(videoSizes, sizes, videoView.getViewHeight(), videoView.getViewWidth());

        // 再次交换宽高
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // The view is portrait while camera sizes are landscape, so width and height are
                // swapped back: a 1280x720 camera size becomes a 720x1280 video size for the view.
                videoView.setVideoSize(optimalVideoSize.height, optimalVideoSize.width);
            }
        });

        // The chosen size becomes both the preview size and the recorder's frame size, so recorded
        // frames match the preview.
        profile.videoFrameWidth = optimalVideoSize.width;
        profile.videoFrameHeight = optimalVideoSize.height;

        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);

        // 设置屏幕方向
        int displayOrientation = CameraUtils.getDisplayOrientation(getActivity(), frontCamera);
        camera.setDisplayOrientation(displayOrientation);

        try {
            // Binding to the view's SurfaceTexture is what puts the preview on screen; an
            // IOException here makes the open fail.
            camera.setPreviewTexture(videoView.getSurfaceTexture());
        } catch (IOException e) {
            Logger2.error("MediaRecorder", "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        return true;
    }

    public static boolean tryPrepareRecorder(UCDoctorAuthVideoFragment host) {
        return host.prepareMediaRecorder();
    }

    /**
     * Builds and prepares a MediaRecorder on the camera that is already previewing, and picks a
     * fresh output file; it returns false when preview is off or preparation fails.
     */
    public final boolean prepareMediaRecorder() {
        if (!previewing) return false;
        // A take already running is left alone and counts as prepared.
        if (recording) return true;

        releaseMediaRecorder();

        UIVideoView videoView = (UIVideoView) findView(R.id.video_view);
        if (videoView == null) return false;

        if (previewFlipped) {
            videoView.post(() -> mirrorPreviewForRecording(videoView));
            previewFlipped = false;
        }

        mediaRecorder = new MediaRecorder();
        // Camera.unlock hands the camera to MediaRecorder; releaseMediaRecorder locks it again
        // afterwards.
        camera.unlock();

        mediaRecorder.setCamera(camera);
        // The orientation hint only tags the file with a rotation; the frames themselves are not
        // rotated.
        mediaRecorder.setOrientationHint(CameraUtils.getCaptureRotation(getActivity(), frontCamera));
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Codec and audio fields are overwritten before setProfile: H.264 video, AAC audio at
        // 128000 bps, 16000 Hz and one channel. setProfile must come after the audio and video
        // sources are set.
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioBitRate = 128000;
        profile.audioSampleRate = 16000;
        profile.audioChannels = 1;
        mediaRecorder.setProfile(profile);

        String doctorId = "";
        // A new take invalidates any earlier upload, so both remote fields are cleared and the
        // upload button will upload again.
        uploadUrl = "";
        remoteVideoPath = "";
        UserInfoResult.UserStatusInfo sui = SP.getInstance().getUserStatusInfo();
        if (sui != null) {
            doctorId = sui.getDoctorId();
        }
        // The file is named after the doctor id and falls back to the current millis when no id is
        // stored, so each doctor's takes overwrite one file in the cache folder.
        videoPath = String.format(Locale.CHINESE, "%s/doctor_%s_auth_video.mp4", SP.getInstance().getCachePath(),
                TextUtils.isEmpty(doctorId) ? String.valueOf(System.currentTimeMillis()) : doctorId);
        File out = new File(videoPath);
        // An old take with the same name is deleted so no stale file remains if this recording
        // produces nothing.
        if (out.exists()) {
            out.delete();
        }
        mediaRecorder.setOutputFile(videoPath);

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger2.debug("MediaRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Logger2.debug("MediaRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }

        View view = getView();
        if (view != null) {
            // The controls that must not be used during a take are hidden on the UI thread only
            // after preparation succeeded.
            view.post(this::showRecordingOnlyControls);
        }
        return true;
    }

    /**
     * An IllegalStateException from start propagates to MSG_RECORD_START, which releases the
     * recorder and calls onRecordStartFailed.
     */
    public final void startRecorder() throws IllegalStateException {
        mediaRecorder.start();

        keepScreenOnLater();
    }

    public final synchronized void stopRecording() {
        // Stopping only acts while a take is running, so the repeated calls from setRecordingState
        // and onFragmentPause do nothing the second time.
        if (recording) {
            try {
                mediaRecorder.stop(); // stop the recording
            } catch (RuntimeException e) {
                Logger2.debug("MediaRecorder", "RuntimeException: stop() is called immediately after start()");
            }

            releaseMediaRecorder();
            camera.lock();

            recording = false;
            videoRecorded = true;

            if (null != getView()) {
                // Reacting to the finished file touches views, so it is posted to the UI thread;
                // showUploadOrShortDialog then checks the length.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        handleVideoFinished(UCDoctorAuthVideoFragment.this);
                    }
                });
            }

            clearKeepScreenOnLater();
        }
    }

    public static void handleVideoFinished(UCDoctorAuthVideoFragment host) {
        host.showUploadOrShortDialog();
    }

    /**
     * Runs on the handler thread: sets the mirror to suit the lens, then builds a looping player
     * for the recorded file on the TextureView.
     */
    public final void playRecordedVideo() {
        UIVideoView videoView = (UIVideoView) findView(R.id.video_view);
        if (videoView == null) return;

        // A front-lens take is shown mirrored, like the live front preview; a back-lens take has
        // any leftover mirror removed.
        if (frontCamera) {
            if (!previewFlipped) {
                videoView.post(() -> mirrorPreviewForPreview(videoView));
                previewFlipped = true;
            }
        } else if (previewFlipped) {
            videoView.post(() -> mirrorPreviewForPlayback(videoView));
            previewFlipped = false;
        }

        if (videoRecorded && !TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                // A released handler means the view is being destroyed, so no new player is
                // created.
                if (recordHandler != null && !recordHandler.isReleased()) {
                    // Only one player exists at a time; the previous one is stopped and released
                    // first.
                    releasePlayer();

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        try {
                            synchronized (lock) {
                                player = new VideoPlayer(activity, (msg)->onPlaybackMessage(msg), null);
                                player.setAudioStreamType(3);
                                player.setSurface(new Surface(videoView.getSurfaceTexture()));
                                player.setLooping(true);
                                player.setDataSource(String.format(Locale.CHINESE, "file://%s", videoPath));
                                player.prepare();
                            }

                            // During playback, back returns and the switch and record controls are
                            // hidden, so only back and the upload button remain.
                            View view = getView();
                            if (view != null) view.post(new Runnable() {
                                @Override
                                public void run() {
                                    View back = findView(R.id.video_back);
                                    if (back != null) back.setVisibility(View.VISIBLE);
                                    View changeCamera = findView(R.id.video_change_camera);
                                    if (changeCamera != null) changeCamera.setVisibility(View.INVISIBLE);
                                    View action = findView(R.id.video_action);
                                    if (action != null) action.setVisibility(View.INVISIBLE);
                                }
                            });

                            keepScreenOnLater();

                        } catch (IOException ignored) {
                            // no-op
                        }
                    }
                }
            }
        }
    }

    public static void playRecordedVideoFromHandler(UCDoctorAuthVideoFragment host) {
        host.playRecordedVideo();
    }

    public static void pausePlayerFromHandler(UCDoctorAuthVideoFragment host) {
        host.pausePlayer();
    }

    /**
     * Pauses playback and lets the screen turn off again; nothing happens when no player exists.
     */
    public final void pausePlayer() {
        synchronized (lock) {
            if (player != null) {
                player.pause();

                clearKeepScreenOnLater();
            }
        }
    }

    /**
     * Resumes playback by calling player.start and keeps the screen on; used by the preview tap
     * and by MSG_STOP_PLAYER.
     */
    public final void stopPlayerPlayback() {
        synchronized (lock) {
            if (player != null) {
                player.start();

                keepScreenOnLater();
            }
        }
    }

    public static void stopPlayerFromHandler(UCDoctorAuthVideoFragment host) {
        host.stopPlayerPlayback();
    }

    /**
     * Safe to call repeatedly: it does nothing once mediaRecorder is null, and any failure is only
     * logged so teardown never throws to its caller.
     */
    public final synchronized void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;

                if (camera != null) {
                    // The camera was unlocked for the recorder in prepareMediaRecorder; locking it
                    // here gives this process control of it again.
                    camera.lock();
                }
            }
        } catch (Throwable th) {
            Logger2.error("MediaRecorder", "ReleaseMediaRecorder: " + th.getMessage());
        }
    }

    /**
     * Synchronized with the other teardown methods, so the camera is never released while
     * stopPreview or stopRecording on another thread is still using it.
     */
    public final synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops and releases the player under lock and clears the screen flag; a second call does
     * nothing.
     */
    public final void releasePlayer() {
        synchronized (lock) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;

                clearKeepScreenOnLater();
            }
        }
    }

    private void keepScreenOn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void clearKeepScreenOn() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Posted to the view so the window flag changes on the UI thread even when the caller runs on
     * RecordHandler's thread; nothing happens once the view is gone.
     */
    public final void keepScreenOnLater() {
        View view = getView();
        if (null != view) {
            view.post(this::keepScreenOn);
        }
    }

    public final void clearKeepScreenOnLater() {
        View view = getView();
        if (null != view) {
            view.post(this::clearKeepScreenOn);
        }
    }

    /**
     * Uploads the take to the daily folder and, on success, stores its remote address without
     * query text and submits it.
     */
    public final void uploadVideo() {
        BaseActivity activity = (BaseActivity) getActivity();
        String folder = SP.getInstance().getDailyFolderPathB(activity);
        // remoteVideoPath takes priority when set; prepareMediaRecorder clears it, so a fresh take
        // always uploads its local file.
        String source = TextUtils.isEmpty(remoteVideoPath) ? videoPath : remoteVideoPath;
        ApiClient.getInstance().upload(folder, source, new UploadListener() {

            @Override
            public void onSuccess(String path, String key, String remoteUrl) {
                try {
                    URL result = new URL(remoteUrl);
                    // The query text is removed, and then every '?': for a query "k=1" the address
                    // loses "k=1" and its question mark, so the stored URL has no query.
                    String query = result.getQuery();
                    // 去掉查询参数
                    uploadUrl = query == null
                            ? result.toString()
                            : result.toString().replace(query, "").replace("?", "");
                } catch (MalformedURLException e) {
                    // An address that does not parse as a URL is stored unchanged.
                    uploadUrl = remoteUrl;
                }

                // Submitting happens right after a successful upload, in the same callback.
                commitAuthVideo();
            }

            @Override
            public void onProgress(String path, long progress, long total) {

            }

            @Override
            public void onStart(String path) {
                showLoading();
            }

            @Override
            public void onError(String path, Exception e) {
                // On failure the spinner is hidden and an error dialog shown; uploadUrl stays
                // empty, so the next tap uploads again.
                hideLoading();

                showConfirmDialog(getResString(R.string.tip_text_bcs_error),
                        getResString(R.string.dialog_text_k),
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
            }
        });
    }

    /**
     * Sends the stored remote address to commitAuthVideoInfo; with no address nothing is sent.
     */
    public final void commitAuthVideo() {
        if (!TextUtils.isEmpty(uploadUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("authen_video_url", uploadUrl);
            request(AppCBSApi.class, "commitAuthVideoInfo", params, new ApiCallback<CommitAuthVideoResult>() {
                @Override
                public void onNoNetwork(Call<CommitAuthVideoResult> call) {

                }

                @Override
                public void onRequest(Call<CommitAuthVideoResult> call) {
                    Logger2.debug("UCDoctorAuthVideoFragment", call.toString());
                    showLoading();
                }

                @Override
                public void onWaiting(Call<CommitAuthVideoResult> call) {
                    Logger2.debug("UCDoctorAuthVideoFragment", call.toString());
                    showLoading();
                }

                @Override
                public void onResponse(Call<CommitAuthVideoResult> call, CommitAuthVideoResult response) {

                    Logger2.debug("UCDoctorAuthVideoFragment", call.toString());
                    hideLoading();

                    if (response != null){
                        if (response.isSuccess()) {

                            // After the success toast, "AuthVideoCompleted" is broadcast and a
                            // confirm dialog opens; confirming routes on entryType.
                            toast(getResString(R.string.dialog_text_5), new Runnable() {
                                @Override
                                public void run() {
                                    sendLocalBroadcast("AuthVideoCompleted", null);

                                    showConfirmDialog(getResString(R.string.dialog_text_4),
                                            getResString(R.string.dialog_text_k),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Entry type 1 continues to an answer summary, the
                                                    // required variant when SP says an answer is
                                                    // required, otherwise the voice variant; type 2 only
                                                    // closes.
                                                    if (entryType == 1) {
                                                        if (SP.getInstance().isRequiredAnswer()) {
                                                            startFragment(WSAnswerSummaryRequiredFragment.class);
                                                        } else {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                                                            startFragment(WSAnswerSummaryFragment.class, bundle);
                                                        }

                                                        finish();
                                                    } else if (entryType == 2) {
                                                        finish();
                                                    }
                                                }
                                            },
                                            null);
                                }
                            });

                        } else {
                            // A response that is not a success shows the server's message in a
                            // dialog; uploadUrl is kept, so the next tap only re-submits.
                            showConfirmDialog(response.getMsg(),
                                    getResString(R.string.dialog_text_k),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    },
                                    null);
                        }
                    }else {
                        // A null response is treated as a network error.
                        toast(getResString(R.string.error_network_error_tip));
                    }

                }

                @Override
                public void onFailure(Call<CommitAuthVideoResult> call, Throwable t) {
                    Logger2.debug("UCDoctorAuthVideoFragment", call.toString());

                    hideLoading();

                    // A failed request hides the spinner and shows the network error; uploadUrl is
                    // kept for a re-submit.
                    toast(getResString(R.string.error_network_error_tip));
                }
            });
        }
    }

    public static void uploadVideoFromUi(UCDoctorAuthVideoFragment host) {
        host.uploadVideo();
    }

    public static String getUploadUrl(UCDoctorAuthVideoFragment host) {
        return host.uploadUrl;
    }

    public static String setUploadUrl(UCDoctorAuthVideoFragment host, String value) {
        host.uploadUrl = value;
        return value;
    }

    public static void commitAuthVideoFromUi(UCDoctorAuthVideoFragment host) {
        host.commitAuthVideo();
    }

    /**
     * Stores the entry type in the static field before launching the web page, so it is already
     * set when a recording fragment later submits.
     */
    public static void openAuthVideoEntry(BaseFragment current, int type) {
        if (current == null || current.getActivity() == null) return;
        if (current.getActivity() instanceof BaseActivity) {
            entryType = type;

            // 打开Web界面
            openWebPageByType((BaseActivity) current.getActivity(), type);
        }
    }

    public static void openWebPageByType(BaseActivity current, int type) {
        // The type is appended as a query parameter, e.g. type 2 gives "?type=2" after
        // AUTH_VIDEO_URL.
        String result = String.format(Locale.CHINESE, "%s?type=%d", WebUrls.AUTH_VIDEO_URL, type);
        SimpleWebFragment.launchWebPage(current, result);
    }

    /** 录制Handler */
    public static class RecordHandler extends Handler {
        /**
         * RecordHandler runs camera, recorder and player steps on the HandlerThread's looper. It
         * holds the fragment through a SoftReference, and handleMessage drops every message once
         * the fragment has been collected.
         */
        public SoftReference<UCDoctorAuthVideoFragment> fragmentRef;
        /**
         * Set by postQuit; once true, handleMessage ignores every message and playRecordedVideo
         * will not build a player.
         */
        public boolean released;

        // 消息头
        private static final int MSG_BASE = 100;

        // 预览消息
        private static final int MSG_PREVIEW_START = MSG_BASE;
        /**
         * Message codes are grouped by hundreds: preview 100 to 120, recording 200 and 210, reset
         * 300, player 400 to 420, quit 888; the switch only needs them to be distinct.
         */
        private static final int MSG_PREVIEW_STOP = MSG_BASE + 10;
        private static final int MSG_AUTO_FOCUS = MSG_BASE + 20;

        // 录制消息
        private static final int MSG_RECORD_START = MSG_BASE * 2;
        private static final int MSG_RECORD_STOP = MSG_BASE * 2 + 10;

        // 业务消息
        private static final int MSG_RESET_STATE = MSG_BASE * 3;
        private static final int MSG_PLAY_RECORDING = MSG_BASE * 4;
        private static final int MSG_PAUSE_PLAYER = MSG_BASE * 4 + 10;
        private static final int MSG_STOP_PLAYER = MSG_BASE * 4 + 20;

        // 析构消息
        private static final int MSG_QUIT = 888;

        /**
         * The looper decides which thread handleMessage runs on; here it is the HandlerThread
         * started in onContentViewCreated.
         */
        public RecordHandler(Looper looper, UCDoctorAuthVideoFragment fragment) {
            super(looper);

            fragmentRef = new SoftReference<>(fragment);
            released = false;
        }

        /**
         * These static forwarders let the fragment queue messages through a handler reference it
         * has already null-checked.
         */
        public static void postStartPreview(RecordHandler handler) {
            handler.postStartPreview();
        }

        public static void postStopPreview(RecordHandler handler) {
            handler.postStopPreview();
        }

        public static void postAutoFocus(RecordHandler handler) {
            handler.postAutoFocus();
        }

        public static void postStartRecordingRequest(RecordHandler handler) {
            handler.postStartRecordingRequest();
        }

        public static void postStartPreviewRequest(RecordHandler handler) {
            handler.postStartPreviewRequest();
        }

        public static void postPlayRecording(RecordHandler handler) {
            handler.postPlayRecording();
        }

        public static void postQuit(RecordHandler handler) {
            handler.postQuit();
        }

        public static void postStopRecording(RecordHandler handler) {
            handler.postStopRecording();
        }

        public static void postPausePlayer(RecordHandler handler) {
            handler.postPausePlayer();
        }

        public final void postStartPreviewRequest() {
            sendEmptyMessage(MSG_PREVIEW_START);
        }

        /**
         * Despite its name this sends MSG_RESET_STATE, which switches lenses before previewing
         * again.
         */
        public final void postStartPreview() {
            sendEmptyMessage(MSG_RESET_STATE);
        }

        public final void postStopPreview() {
            sendEmptyMessage(MSG_PREVIEW_STOP);
        }

        /**
         * Pending focus messages are removed first, so a burst of taps results in one autofocus.
         */
        public final void postAutoFocus() {
                removeMessages(MSG_AUTO_FOCUS);
                sendEmptyMessage(MSG_AUTO_FOCUS);
        }

        public final void postStartRecordingRequest() {
            sendEmptyMessage(MSG_RECORD_START);
        }

        public final void postStopRecording() {
            sendEmptyMessage(MSG_RECORD_STOP);
        }

        /**
         * Marks the handler released and clears all pending work before sending MSG_QUIT, so no
         * queued camera or player step reaches the fragment.
         */
        public final void postQuit() {
            released = true;

            removeMessages(MSG_PREVIEW_START);
            removeMessages(MSG_PREVIEW_STOP);
            removeMessages(MSG_AUTO_FOCUS);
            removeMessages(MSG_RECORD_START);
            removeMessages(MSG_RECORD_STOP);
            removeMessages(MSG_RESET_STATE);
            removeMessages(MSG_PLAY_RECORDING);
            removeMessages(MSG_PAUSE_PLAYER);
            removeMessages(MSG_STOP_PLAYER);

            // 分发
            sendEmptyMessage(MSG_QUIT);
        }

        public boolean isReleased() {
            return released;
        }

        /**
         * A queued pause or resume is dropped first, so only the newest player request runs.
         */
        public final void postPausePlayer() {
            removeMessages(MSG_PAUSE_PLAYER);
            removeMessages(MSG_STOP_PLAYER);

            sendEmptyMessage(MSG_PAUSE_PLAYER);
        }

        /**
         * Queued pause and resume requests are dropped so they cannot act on the player that
         * MSG_PLAY_RECORDING is about to rebuild.
         */
        public final void postPlayRecording() {
            removeMessages(MSG_PAUSE_PLAYER);
            removeMessages(MSG_STOP_PLAYER);

            sendEmptyMessage(MSG_PLAY_RECORDING);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after postQuit, or arriving after the fragment was collected,
            // are ignored.
            if (released) return;

            UCDoctorAuthVideoFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (null == fragment) return;

            switch (msg.what) {
                case MSG_PREVIEW_START:
                    // 预览开始
                    if (tryOpenCamera(fragment)) {
                        // 相机已打开
                        try {
                            // The flags are set only after startPreview returns; any throwable
                            // releases the camera and leaves previewing false, so a later request
                            // can try again.
                            startPreviewFromHandler(fragment);

                            setPreviewingFlag(fragment, true);
                            setVideoRecordedFlag(fragment, false);
                        } catch (Throwable throwable) {
                            releaseCameraFromHandler(fragment);

                            setPreviewingFlag(fragment, false);
                            setVideoRecordedFlag(fragment, false);

                            throwable.printStackTrace();
                        }
                    }
                    break;
                case MSG_PREVIEW_STOP:
                    // 预览停止
                    stopPreviewFromHandler(fragment);
                    break;
                case MSG_AUTO_FOCUS:
                    // 自动对焦
                    autoFocusFromHandler(fragment);
                    break;
                case MSG_RECORD_START:
                    // 录制开始
                    if (tryPrepareRecorder(fragment)) {
                        // 录制参数已配置
                        try {
                            // recording becomes true only after MediaRecorder.start succeeded;
                            // readyToRecord returns to true so the next tap stops the take.
                            startRecorderFromHandler(fragment);

                            setRecordingFlag(fragment, true);
                            setReadyToRecordFlag(fragment, true);
                            setVideoRecordedFlag(fragment, false);
                        } catch (Throwable throwable) {
                            // A failed start releases the recorder, which relocks the camera, and
                            // restores the UI through onRecordStartFailed.
                            releaseRecorderFromHandler(fragment);

                            setRecordingFlag(fragment, false);
                            setVideoRecordedFlag(fragment, false);
                            fragment.onRecordStartFailed();

                            throwable.printStackTrace();
                        }
                    } else {
                        // Preparation fails when preview is off, the view is missing or prepare
                        // throws; the UI is restored either way.
                        fragment.onRecordStartFailed();
                    }
                    break;
                case  MSG_RECORD_STOP:
                    // 录制结束
                    stopRecordingFromHandler(fragment);
                    break;
                case MSG_RESET_STATE:
                    // 状态重置
                    // 结束预览状态
                    releaseCameraFromHandler(fragment);
                    // previewing is cleared after the camera is released, so openCamera in the
                    // MSG_PREVIEW_START posted below opens the other lens instead of returning
                    // early.
                    setPreviewingFlag(fragment, false);
                    setVideoRecordedFlag(fragment, false);
                    // 切换摄像头
                    toggleFrontCamera(fragment, 0x01);
                    // 重新预览
                    postStartPreviewRequest();
                    break;
                case MSG_PLAY_RECORDING:
                    // 录制视频播放
                    playRecordedVideoFromHandler(fragment);
                    break;
                case MSG_PAUSE_PLAYER:
                    pausePlayerFromHandler(fragment);
                    break;
                case MSG_STOP_PLAYER:
                    stopPlayerFromHandler(fragment);
                    break;
                case MSG_QUIT:
                    // 运行到此线程已准备结束
                    getLooper().quitSafely();
                    break;
            }
        }
    }

    /**
     * Static camera helpers: open a lens by facing, choose a size close to the view's shape, and
     * compute preview and recording rotations.
     */
    public static class CameraUtils {
        /**
         * Returns the first camera id whose facing matches, or null when no camera faces that way.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public static Camera openCameraFacing(int facing) {
            int numberOfCameras = Camera.getNumberOfCameras();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing) {
                    return Camera.open(i);
                }
            }

            return null;
        }

        public static Camera openBackCamera() {
            return openCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        public static Camera openFrontCamera() {
            return openCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        public static int getDisplayOrientation(Activity activity, boolean facingFront) {
            return computeDisplayOrientation(activity, facingFront);
        }

        public static int getCaptureRotation(Activity activity, boolean facingFront) {
            return computeRecordOrientation(activity, facingFront);
        }

        /**
         * Searches for a size whose shape matches the view, relaxing the tolerance from 0.1 to 0.3
         * to 0.5, and otherwise falls back to the size whose height is closest to the view width.
         * Only sizes also listed in fallbackSizes qualify, and primarySizes falls back to
         * fallbackSizes when null.
         */
        public static Camera.Size chooseOptimalPreviewSize(List<Camera.Size> primarySizes, List<Camera.Size> fallbackSizes, int targetHeight, int targetWidth) {
            final double RATIO_EQUAL_THRESHOLD 	= 0.1;
            final double RATIO_CLOSE_THRESHOLD 	= 0.30000000000000004;
            final double RATIO_L4T3_THRESHOLD 	= 0.5;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            // The view is passed with height and width swapped, so targetRatio is the portrait
            // view's height over its width: a 1080x1920 view gives 1.78, which a landscape
            // 1920x1080 camera size matches with width over height.
            double targetRatio = (double)targetHeight / targetWidth;

            final List<Camera.Size> list = null != primarySizes ? primarySizes : fallbackSizes;

            // Each pass starts with minDiff at Double.MAX_VALUE because findBestSize only changes
            // its own copy of diff.
            optimalSize = findBestSize(list, fallbackSizes, targetRatio, targetWidth, minDiff, RATIO_EQUAL_THRESHOLD);
            if (optimalSize == null) optimalSize = findBestSize(list, fallbackSizes, targetRatio, targetWidth, minDiff, RATIO_CLOSE_THRESHOLD);
            if (optimalSize == null) optimalSize = findBestSize(list, fallbackSizes, targetRatio, targetWidth, minDiff, RATIO_L4T3_THRESHOLD);

            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;

                // Last resort: ignore shape and take the size whose height is nearest to
                // targetWidth; for a target of 1080, a height of 1080 beats 720.
                for (Camera.Size size : list) {
                    if (Math.abs(size.height - targetWidth) < minDiff && fallbackSizes.contains(size)) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetWidth);
                    }
                }
            }

            return optimalSize;
        }

        /**
         * Returns the size in preferredSizes within tol of ratio, also present in availableSizes,
         * whose height is nearest to sw; null when none qualifies. On equal distances the earlier
         * size wins, because the test uses a strict less-than.
         */
        public static Camera.Size findBestSize(
                List<Camera.Size> preferredSizes,
                List<Camera.Size> availableSizes,
                double ratio,
                int sw,
                double diff,
                double tol
        ) {
            double sizeRatio, m;
            Camera.Size size, best = null;

            for (int i = 0, n = preferredSizes.size(); i < n; ++i) {
                size = preferredSizes.get(i);
                sizeRatio = (double)size.width / size.height;
                if (Math.abs(sizeRatio-ratio) <= tol && (m=Math.abs(size.height - sw)) < diff && availableSizes.contains(size)) {
                    diff = m;
                    best = size;
                }
            }

            return best;
        }

        /**
         * Computes the angle for Camera.setDisplayOrientation from the screen rotation and the
         * lens mounting angle; the front lens is also mirrored, so its sum is subtracted from 360.
         */
        public static int computeDisplayOrientation(Activity activity, boolean facingFront) {
            if (null == activity) return 0;

            final Display d = activity.getWindowManager().getDefaultDisplay();
            final int rotation = d.getRotation();
            int displayRotation = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    displayRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
                default:
                    displayRotation = 0;
                    break;
            }

            final Camera.CameraInfo ci = new Camera.CameraInfo();
            if (facingFront) {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, ci);

                // Front lens mounted at 270 with the screen at 0: (360 - 270) % 360 = 90.
                return (360 - ((ci.orientation + displayRotation) % 360)) % 360;
            } else {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, ci);

                // Back lens mounted at 90 with the screen at 0: (90 - 0 + 360) % 360 = 90; adding
                // 360 keeps the result non-negative.
                return (ci.orientation - displayRotation + 360) % 360;
            }
        }

        /**
         * Computes the recorder's orientation hint; both lenses use the same formula, the mirrored
         * display angle turned a further 180 degrees.
         */
        public static int computeRecordOrientation(Activity activity, boolean facingFront) {
            if (null == activity) return 0;

            final Display d = activity.getWindowManager().getDefaultDisplay();
            final int rotation = d.getRotation();
            int d1 = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    d1 = 0;
                    break;
                case Surface.ROTATION_90:
                    d1 = 90;
                    break;
                case Surface.ROTATION_180:
                    d1 = 180;
                    break;
                case Surface.ROTATION_270:
                    d1 = 270;
                    break;
                default:
                    d1 = 0;
                    break;
            }

            final Camera.CameraInfo ci = new Camera.CameraInfo();
            if (facingFront) {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, ci);

                // Front lens at 270 with the screen at 0: c1 = 90, and (90 + 180) % 360 gives 270.
                int c1 = (360 - ((ci.orientation + d1) % 360)) % 360;

                return (c1 + 180) % 360;
            } else {
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, ci);

                // Back lens at 90 with the screen at 0: c1 = 270, and (270 + 180) % 360 gives 90.
                int c1 = (360 - ((ci.orientation + d1) % 360)) % 360;

                return (c1 + 180) % 360;
            }
        }
    }

    /** 录制按钮 */
    public static class VideoActionButton extends BaseViewGroup {

        /**
         * VideoActionButton is the record button. Idle, it draws a thin ring around a circle;
         * while recording, it draws a thick ring with a progress arc and morphs the circle into a
         * smaller rounded square.
         */
        public Paint fillPaint;
        public Paint strokePaint;

        /**
         * thinStroke is the idle ring width, thickStroke the recording ring width; both are set
         * from dp in onInit.
         */
        public float thinStroke;
        public float thickStroke;

        /**
         * ringInset and arcInset pull the ring inside the view edge by about half a stroke so the
         * stroke is not clipped.
         */
        public int ringInset;
        public int arcInset;
        public int padding;

        public float cornerRadius;

        public RectF arcRect;
        public RectF progressRect;

        /**
         * animating chooses the recording look in onDraw; progress runs from 0 to 1 over the 250
         * ms morph.
         */
        public boolean animating = false;
        public float progress = 0.0f;
        /**
         * Fraction of the ring to fill, from setSweepProgress, already clamped to the range 0 to
         * 1.
         */
        public float sweepFraction = 0.0f;
        public Scroller scroller;

        /**
         * The morphing square's bounds, recomputed on every recording frame.
         */
        public float barLeft = 0.0f;
        public float barTop = 0.0f;
        public float barWidth = 0.0f;
        public float barHeight = 0.0f;

        public VideoActionButton(Context context) {
            super(context);
        }

        public VideoActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * Paints and sizes are created once here so onDraw only reuses them.
         */
        @Override
        public void onInit() {
            super.onInit();

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);

            thinStroke = dp2px(2.0f);
            thickStroke = dp2px(3.0f);
            ringInset = dp2px(1.5f);
            arcInset = dp2px(2.0f);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);

            arcRect = new RectF();
            progressRect = new RectF();

            padding = dp2px(8.0f);
        }

        /**
         * Restarts the morph: a Scroller moves from 0 to 10000 over 250 ms, and onDraw divides its
         * position by 10000 to get a progress between 0 and 1.
         */
        public void startAnimation() {
            progress = 0.0f;

            animating = true;

            if (scroller != null) {
                // A running morph is finished first so two scrollers never drive the same frames.
                scroller.forceFinished(true);
            }

            scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
            scroller.startScroll(0, 0, 10000, 0, 250);

            postInvalidate();
        }

        /**
         * Returns to the idle look on the next draw; sweepFraction is left as it was.
         */
        public void stopAnimation() {
            progress = 0.0f;

            animating = false;
            postInvalidate();
        }

        /**
         * Clamps to the range 0 to 1: 75000 ms of recording gives 1.25, drawn as a full ring.
         */
        public void setSweepProgress(float p) {
            if (p > 1.0f) {
                p = 1.0f;
            } else if (p < 0.0f) {
                p = 0.0f;
            }
            sweepFraction = p;

            postInvalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // progressRect is reset to the padded bounds on every draw, because the recording
            // branch shrinks it below.
            progressRect.set(
                    padding,      // 配置padding
                    padding,
                    getWidth() - padding,
                    getHeight() - padding
            );

            if (animating) {
                float elapsedTime = 1.0f;
                if (scroller != null) {
                    elapsedTime = scroller.getCurrX() / 10000.0f;
                }
                // Once the scroller has finished, progress is pinned to 1.0 so the square keeps
                // its final size.
                if (null != scroller && scroller.isFinished()) {
                    elapsedTime = 1.0f;
                }
                progress = elapsedTime;

                // Ring button background
                strokePaint.setColor(0x7fffffff);
                strokePaint.setStrokeWidth(thickStroke);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - arcInset, strokePaint);

                // Ring button progress
                strokePaint.setColor(0xfff54958);
                arcRect.set(arcInset, arcInset, getWidth() - arcInset, getHeight() - arcInset);
                // The arc starts at -90 degrees, the top, and sweeps clockwise: 0.5 fills 180
                // degrees.
                canvas.drawArc(arcRect, -90, sweepFraction * 360.00F, false, strokePaint);

                // Start button
                fillPaint.setColor(0xfff54958);
                // The corner radius shrinks as the morph runs: with a 192 px inner width it is 96
                // px at progress 0, a circle, 32 px at 0.5 and 19.2 px at 1.
                cornerRadius = progressRect.width() / (progress * 8.0f + 2.0f);
                // The square shrinks from the padded width toward a third of the view width: a 240
                // px view with 24 px padding goes from 192 px to 80 px, passing 136 px at progress
                // 0.5.
                barWidth = progressRect.width() - (progressRect.width() - getWidth() / 3.0f) * progress;
                barHeight = progressRect.height() - (progressRect.height() - getHeight() / 3.0f) * progress;
                barLeft = progressRect.left + (progressRect.width() - barWidth) / 2.0f;
                barTop = progressRect.top + (progressRect.height() - barHeight) / 2.0f;

                progressRect.set(
                        barLeft,
                        barTop,
                        barLeft + barWidth,
                        barTop + barHeight
                );

                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);

                // While the scroller still runs, its position is advanced and another frame is
                // requested 1 ms later; once it finishes, frames come only from later
                // invalidations.
                if (elapsedTime < 1.0f && scroller != null && !scroller.isFinished()) {
                    scroller.computeScrollOffset();

                    postInvalidateDelayed(1L);
                }
            } else {
                // Ring button background
                strokePaint.setColor(0x7fffffff);
                // Idle look: a thin ring and a filled circle whose radius is half the padded
                // width.
                strokePaint.setStrokeWidth(thinStroke);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - ringInset, strokePaint);

                // Start button
                fillPaint.setColor(0xffffffff);
                cornerRadius = progressRect.width() / 2;
                canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
            }
        }
    }
}
