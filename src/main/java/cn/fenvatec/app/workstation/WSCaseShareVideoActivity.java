/*
 * Runs a camera screen that records a case-share short video in sections, between a configured
 * minimum and maximum length. Each start goes through a 3-second countdown before the recorder
 * resumes. Recorder callbacks update the shared elapsedMs, and that total decides whether the
 * action button means "continue" or "review", fills the progress bar and triggers the max-length
 * stop. Finishing follows a set order: processRecordedVideo saves when sections changed,
 * onSaveVideoSuccess runs checkVideoNeedNS for optional offline denoise and background mix, then
 * onSaveProcessed opens the landscape or portrait review screen with the output path and duration.
 * Back, re-record and headset or media-key events all pass through the same pause, stop and reset
 * helpers.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ui.UIVideoRecordProgressBar;

import com.dalritec.core.base.RouterUploader;
import com.dalritec.core.live.BaseShortVideoActivity;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.BackgroundExecutor;
import unnamed.BroadcastRegistry;
import unnamed.ExitConfirmDialog;
import unnamed.HeadsetTipDialog;
import unnamed.LiveShortVideoManager;
import unnamed.Logger2;
import unnamed.MathUtil;
import unnamed.ReConfirmDialog;

public class WSCaseShareVideoActivity extends BaseShortVideoActivity {

    /**
     * Filled from intent extras in onCreate and onNewIntent, and forwarded unchanged to the review
     * screen by openReview.
     */
    public String title;
    public String time;
    public String aid;
    /**
     * Static, so it is computed once at class initialisation; a minimum of 10 seconds gives 10000
     * ms, and later changes to the setting are not picked up by this constant.
     */
    public static final long MIN_DURATION_MS = SP.getInstance().getCaseShareDurationMin() * 1000L;
    /**
     * Total recorded length in milliseconds across all sections, as reported by
     * onSectionRecording; it drives the progress bar, the button state and the max-length check.
     */
    public long elapsedMs;
    /**
     * Despite its name this holds the countdown timer; it is non-null only while a countdown is
     * running, and pauseRecordingUi relies on that.
     */
    public Timer progressTimer;
    /**
     * Cached copy of record_action's visibility; it changes only when a posted
     * applyActionVisibility runs, not at the moment updateActionVisibility is called.
     */
    public int actionVisibility = View.INVISIBLE;
    public ImageView knowImage;
    public RelativeLayout guideLayout;
    /**
     * Set once elapsedMs reaches the maximum; after that, toggling only shows the review toast and
     * moves to review.
     */
    public boolean maxReached;
    /**
     * Seconds left in the start countdown, from 3 down to 0; any value above 0 means a countdown
     * is in progress.
     */
    public int countdown;
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Section count captured at the last save; resetting it to 0 forces the next
     * processRecordedVideo to save again.
     */
    public int sectionCountAtStart;
    public boolean showBtn;
    /**
     * Headset tip currently shown, or null once it is confirmed or dismissed; handleVolumeKey uses
     * it to tell a tip covering the window apart from other dialogs.
     */
    public HeadsetTipDialog headsetTipDialog;

    /**
     * Receives the path of the offline-processed audio file; it gets an empty string when no
     * offline processing runs.
     */
    public interface ResultCallback {
        void onResult(String nsFilePath);
    }

    /**
     * Confirming the tip also starts recording, so the user does not have to press record a second
     * time.
     */
    private void onHeadsetTipConfirmed() {
        headsetTipDialog = null;
        handleRecordToggle();
    }

    private void onHeadsetTipDismissed(DialogInterface dialog) {
        headsetTipDialog = null;
    }

    /**
     * Offline processing runs only when audio processing is on and realtime processing is off. A
     * background task writes a denoised WAV from the audio path. If background mixing is on and
     * that path is non-empty, another task hands the mix to the main thread; otherwise the
     * callback runs right away on the worker thread. When processing is off, the callback gets ""
     * at once on the calling thread.
     */
    private void checkVideoNeedNS(ResultCallback callback) {
        if (AppConfig.getInstance().isAudioProcessEnabled() && !AppConfig.getInstance().isRealtimeAudioProcess()) {
            // Created on the caller's side so the background tasks can post the processing view
            // and the mix back to the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            BackgroundExecutor.execute(() -> {
                AudioEncodeConfig config = SP.getInstance().getAudioEncodeConfig();
                String filePath = LiveShortVideoManager.getInstance()
                        .saveDenoisedWav(SP.getInstance().getAudioPath(), SP.getInstance().getVideoBitrate(), config);
                if (AppConfig.getInstance().isBackgroundMixEnabled()) {
                    if (!TextUtils.isEmpty(filePath)) {
                        BackgroundExecutor.execute(() -> prepareMixAndPost(handler, filePath, callback));
                    } else if (callback != null) {
                        callback.onResult(filePath);
                    }
                } else if (callback != null) {
                    callback.onResult(filePath);
                }
            });
        } else if (callback != null) {
            callback.onResult("");
        }
    }

    /**
     * Hiding the view is queued while the callback runs immediately, so the callback can run
     * before the processing view is gone.
     */
    private void postRecordResult(Handler handler, ResultCallback callback, String filePath) {
        handler.post(this::hideProcessingView);
        if (callback != null) {
            callback.onResult(filePath);
        }
    }

    /**
     * The result passed on is the denoised WAV path given in, not a separate mixed file path.
     */
    private void mixBackgroundAndPost(String wavPath, Handler handler, ResultCallback callback) {
        LiveShortVideoManager.getInstance().mixBackgroundMusic(getReviewView(), wavPath, () -> postRecordResult(handler, callback, wavPath));
    }

    /**
     * Two posts to the same main-thread handler run in order, so the processing view is visible
     * before mixing starts.
     */
    private void prepareMixAndPost(Handler handler, String filePath, ResultCallback callback) {
        handler.post(this::showProcessingView);
        handler.post(() -> mixBackgroundAndPost(filePath, handler, callback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any findViewById below, and several of those views are used
        // without null checks.
        setContentMaskView(R.layout.activity_wscase_share_video);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        aid = getIntent().getStringExtra("aid");
        showBtn = getIntent().getBooleanExtra("isShowBtn", false);
        if (!showBtn)
            setSwitchScreenVisible(false);
        // A stored "1" forces landscape and "2" forces portrait; any other value, including empty,
        // keeps the current requested orientation.
        final String flipScreens = SP.getInstance().getFlipScreens();
        if (!TextUtils.isEmpty(flipScreens)) {
            if (flipScreens.equals("1")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (flipScreens.equals("2")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        TextView tvCase = findViewById(R.id.tv_case_date);
        TextView tvCaseTitle = findViewById(R.id.tv_case_title);
        tvCaseTitle.setText(title);
        tvCase.setText(time);

        knowImage = findViewById(R.id.iv_know);
        guideLayout = findViewById(R.id.rl_case_guide);
        // The guide overlay keeps showing on each entry until the know button is tapped, which
        // also stores that it should stay hidden.
        boolean show = SP.getInstance().shouldShowCaseShareVideoTip();
        if (show) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }

        knowImage.setOnClickListener(this::onKnowClicked);


        View closeView = findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(this::onCloseClicked);
        }

        ImageView changeCamera = findViewById(R.id.record_change_camera);
        if (changeCamera != null) {
            changeCamera.setOnClickListener(this::onChangeCameraClicked);
        }

        View recordAction = findViewById(R.id.record_action);
        if (recordAction != null) {
            recordAction.setOnClickListener(this::onRecordActionClicked);
        }

        ImageView recordAgain = findViewById(R.id.record_again);
        if (recordAgain != null) {
            recordAgain.setOnClickListener(this::onRecordAgainClicked);
        }

        ImageView ivChangeScreen = findViewById(R.id.iv_change_screen);
        if (ivChangeScreen != null) {
            // Clearing the stored orientation means the next onCreate will not force one. Portrait
            // switches to landscape, and any other requested orientation, including unspecified,
            // switches to portrait.
            ivChangeScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SP.getInstance().setFlipScreens("");
                    setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ?
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        }

        ImageView recordHelper = findViewById(R.id.record_helper);
        if (recordHelper != null) {
            recordHelper.setOnClickListener(this::onHelperClicked);
        }

        UIVideoRecordProgressBar progress = findViewById(R.id.record_progress);
        if (progress != null) {
            // The maximum is stored in milliseconds to match elapsedMs, so a 60-second maximum
            // gives a bar max of 60000.
            progress.setMax((int) MathUtil.multiply(SP.getInstance().getCaseShareDurationMax(), 1000.0));
        }

        // Sets counters and button state, and may open the storage warning and headset tip before
        // the debug info is set up.
        resetRecordState();
        View debugInfo = findViewById(R.id.record_debug_info);
        if (debugInfo != null) {
            debugInfo.setVisibility(Logger2.isDebug() ? View.VISIBLE : View.GONE);
        }

        // Debug builds show the current beauty and audio settings in a confirm dialog at start.
        if (Logger2.isDebug()) {
            showConfirmDialog("基础美颜开关:"+SP.getInstance().getBeautyEnabled()+"\n"+
                    getString(R.string.str_49) + SP.getInstance().getSmoothIntensity() + " " +
                    getString(R.string.str_50) + SP.getInstance().getWhiten() + " " +
                    getString(R.string.str_51) + SP.getInstance().getRedden()+"\n"+
                    getString(R.string.str_44) + SP.getInstance().getEyeIntensity() + " " +
                    getString(R.string.str_45) + SP.getInstance().getFaceLevel() + " " +
                    getString(R.string.str_46) + SP.getInstance().getJawLevel() + " " +
                    getString(R.string.str_47) + SP.getInstance().getChinLevel() + " " +
                    getString(R.string.str_48) + SP.getInstance().getNoseLevel()+"\n"+
                    getString(R.string.str_54) + SP.getInstance().getAudioConfigText(),
                    getString(R.string.tip_text_114), null, null);
        }
    }

    private void onKnowClicked(View view) {
        guideLayout.setVisibility(View.GONE);
        SP.getInstance().hideCaseShareVideoTip();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onChangeCameraClicked(View view) {
        resetRecorder();
    }

    private void onRecordActionClicked(View view) {
        handleRecordToggle();
    }

    private void onRecordAgainClicked(View view) {
        showReConfirm();
    }

    /**
     * Portrait uses the vertical guide video URL and helper screen; any other orientation uses the
     * horizontal ones.
     */
    private void onHelperClicked(View view) {
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("videoUrl");
        String verticalVideoUrl = intent.getStringExtra("verticalVideoUrl");
        Bundle bundle = new Bundle();
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            bundle.putString("VideoUrl", verticalVideoUrl);
            startFragment(WSCaseShareVideoVerticalHelperFragment.class, WSCaseShareVideoVerticalHelperActivity.class, bundle);
        } else {
            bundle.putString("VideoUrl", videoUrl);
            startFragment(WSCaseShareVideoHelperFragment.class, WSCaseShareVideoHelperActivity.class, bundle);
        }
    }

    /**
     * These overrides feed the base recorder its music path, bitrate and audio encoding from
     * stored settings.
     */
    @Override
    public String getMusicPath() {
        return SP.getInstance().getAudioPath();
    }

    @Override
    public int getVideoBitrate() {
        return SP.getInstance().getVideoBitrate();
    }

    @Override
    public AudioEncodeConfig getAudioConfig() {
        return SP.getInstance().getAudioEncodeConfig();
    }

    /**
     * Both keys are consumed and act like the record button; the headset hook is matched without
     * checking the event action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 79) { // KEYCODE_HEADSETHOOK
            handleVolumeKey();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == 144) { // KEYCODE_NUMPAD_0
                handleVolumeKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only while the record button is visible. With window focus it toggles directly; if the
     * headset tip is covering the window, that tip is dismissed first, while any other dialog
     * blocks the key.
     */
    public final void handleVolumeKey() {
        if (hasWindowFocus() && actionVisibility == View.VISIBLE) {
            handleRecordToggle();
        } else if (headsetTipDialog != null && actionVisibility == View.VISIBLE) {
            try {
                headsetTipDialog.dismissAllowingStateLoss();
            } catch (Throwable e) {
                // ignore
            }
            handleRecordToggle();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Logs the preview size provided by the base class once the camera preview is ready.
        Logger2.log("Live-ShortVideo", "ViewSize: " + previewWidth + "x" + previewHeight);
        showContentMaskView();
        updateDebugInfo();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onHelperClicked read the new screen's video URLs later.
        setIntent(intent);
        title = intent.getStringExtra("title");
        time = intent.getStringExtra("time");
        aid = intent.getStringExtra("aid");
        TextView tvCaseTitle = findViewById(R.id.tv_case_title);
        TextView tvCase = findViewById(R.id.tv_case_date);
        tvCaseTitle.setText(title);
        tvCase.setText(time);
        resetRecordState();
        // Resets counters and the UI, then restarts the preview for the new case, discarding
        // earlier sections.
        restartRecording();
    }

    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
        // Cancels any countdown first, then stops recording and sets the continue or review state
        // for when the user returns.
        pauseRecordingUi();
        stopRecordingUi();
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        // Redraws the bar from elapsedMs, which keeps its value across pause.
        updateProgressBar();
    }

    @Override
    public void onRecordStopped() {
        super.onRecordStopped();
        View root = getRootContainer();
        if (root != null) {
            // Posted to the UI thread; the check only acts when the maximum length was reached, so
            // ordinary stops change nothing here.
            root.post(this::onMaxDurationReached);
        }
    }

    /**
     * durationMs is the running total, not the current section's length. With a 10-second minimum,
     * a call at 9500 ms asks for INVISIBLE, which matches the cache after resume, so nothing
     * happens. At 10020 ms it asks for VISIBLE, reports a change, and the button is posted to show
     * the review action.
     */
    @Override
    public void onSectionRecording(long presentationTimeUs, long durationMs, int currentSectionCount) {
        super.onSectionRecording(presentationTimeUs, durationMs, currentSectionCount);
        elapsedMs = durationMs;
        if (updateActionVisibility(durationMs >= MIN_DURATION_MS)) {
            View record = findViewById(R.id.record_action);
            if (record != null) {
                record.post(this::refreshActionButton);
            }
        }
        updateProgressBar();
        updateDebugInfo();
    }

    @Override
    public void onSaveVideoCanceled() {
        super.onSaveVideoCanceled();
        closeSimpleLoadDialog();
    }

    @Override
    public void onSaveVideoFailed(int error) {
        super.onSaveVideoFailed(error);
        closeSimpleLoadDialog();
    }

    @Override
    public void onSaveVideoSuccess(String videoPath) {
        super.onSaveVideoSuccess(videoPath);
        // The saved video goes through the optional audio step before the review screen opens.
        checkVideoNeedNS(this::onSaveProcessed);
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String action, Bundle extras) {
        super.onReceiveLocalBroadcastReceiver(action, extras);
        // The media play, pause and toggle actions behave like the headset key, so remote controls
        // can start or stop recording.
        if (BroadcastRegistry.CloseBroadcast.getAction().equals(action)) {
            finish();
        } else if ("ShortVideoMediaControlPlay".equals(action)
                || "ShortVideoMediaControlPause".equals(action)
                || "ShortVideoMediaControlPlayPause".equals(action)) {
            handleVolumeKey();
        }
    }

    /**
     * Converts the maximum seconds to milliseconds; at 60 s, an elapsedMs of 60000 or more stops
     * recording, locks further toggles and starts the review flow.
     */
    private void onMaxDurationReached() {
        if (elapsedMs >= (SP.getInstance().getCaseShareDurationMax() * 1000L)) {
            stopRecordingUi();
            maxReached = true;
            showReviewToast();
        }
    }

    /**
     * The processed file path is not used here; the loading dialog is closed and review opens
     * after a short delay.
     */
    private void onSaveProcessed(String result) {
        closeSimpleLoadDialog();
        openReviewDelayed();
    }

    private void refreshActionButton() {
        if (elapsedMs >= MIN_DURATION_MS) {
            setReviewAction();
        } else {
            setStartActionByCount();
        }
    }

    /**
     * Compares against the cached actionVisibility, not the real view. It reports true whenever a
     * change is requested, even if the view is missing, and because the cache updates only when
     * the post runs, two quick calls can both report a change.
     */
    public final boolean updateActionVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (visibility != actionVisibility) {
            View action = findViewById(R.id.record_action);
            if (action != null) {
                action.post(() -> applyActionVisibility(action, visibility));
            }
            return true;
        }
        return false;
    }

    private void applyActionVisibility(View action, int visibility) {
        action.setVisibility(visibility);
        // Reads the visibility back from the view so the cache reflects what was actually applied.
        actionVisibility = action.getVisibility();
    }

    public final void updateDebugInfo() {
        if (Logger2.isDebug()) {
            TextView debug = findViewById(R.id.record_debug_info);
            if (debug != null) {
                // In debug builds the overlay shows the recorder's temporary path, posted so it
                // can be called from recorder callbacks.
                debug.post(() -> showDebugInfo(debug));
            }
        }
    }

    private void showDebugInfo(TextView debug) {
        debug.setText(getTempPath());
    }

    public void updateProgressBar() {
        UIVideoRecordProgressBar progress = findViewById(R.id.record_progress);
        if (progress != null) {
            // Posted through the view so the bar can be updated from any thread.
            progress.post(() -> updateProgress(progress));
        }
    }

    private void updateProgress(UIVideoRecordProgressBar progress) {
        progress.setProgress((int) elapsedMs);
    }

    /**
     * Clears counters, cancels any countdown and returns the UI to idle. It also clears the media
     * cache, warns when external space is low, sets full window brightness and shows a fresh
     * headset tip if that tip is enabled.
     */
    public final void resetRecordState() {
        sectionCountAtStart = 0;
        elapsedMs = 0;
        maxReached = false;
        hideCountdown();
        resetToIdleState();
        updateProgressBar();

        SP.getInstance().clearMediaCache(null, null);
        if (!SP.getInstance().hasEnoughExternalSpace()) {
            String title = getString(R.string.tip_text_36);
            String msg = getString(R.string.tip_text_37);
            showConfirmDialog(title, msg, null, null);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1f is the maximum brightness for this window only, not the system setting.
        params.screenBrightness = 1f;
        getWindow().setAttributes(params);

        if (SP.getInstance().shouldShowVideoRecordHeadsetTip()) {
            // Any earlier tip is dismissed before a new one is created, so only one stays
            // referenced; dismissal errors are ignored.
            try {
                if (headsetTipDialog != null) {
                    headsetTipDialog.dismissAllowingStateLoss();
                }
            } catch (Throwable e) {
                // ignore
            }
            headsetTipDialog = new HeadsetTipDialog();
            headsetTipDialog.setOnConfirmListener(this::onHeadsetTipConfirmed);
            headsetTipDialog.setOnDismissListener(this::onHeadsetTipDismissed);
            headsetTipDialog.show(getSupportFragmentManager(), "WSVideoRecordHeadsetTipDialog");
        }

        if (AppConfig.getInstance().isRouterCheckEnabled()) {
            RouterUploader.getInstance().checkRouterAsync(new RouterUploader.CheckCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(boolean result) {
                }
            });
        }
    }

    /**
     * Sets the start label and makes the button and tips visible. It shows the camera switch and
     * offers the helper but not re-record, because both depend on the section count.
     */
    public final void resetToIdleState() {
        setStartActionDefault();
        updateActionVisibility(true);
        updateTipVisibility(true);
        setChangeCameraVisible(true);
        updateAgainAndHelper(false, true);
        setRecordActionEnabled(false);
    }

    public final void setRecordActionEnabled(boolean enabled) {
        // Currently a no-op.
    }

    /**
     * Hides the orientation switch on any toggle. Order matters: maxReached goes straight to
     * review, nothing happens until the recorder is ready, a running recording is stopped, and a
     * running countdown is cancelled. Otherwise it either goes to review or starts a countdown to
     * record more. With a 10-second minimum, 12000 ms stopped goes to review, while 4000 ms starts
     * the countdown.
     */
    public final void handleRecordToggle() {
        setSwitchScreenVisible(false);
        if (maxReached) {
            showReviewToast();
            return;
        }
        if (!isRecordReady()) {
            return;
        }

        if (isRecording()) {
            stopRecordingUi();
            if (elapsedMs >= MIN_DURATION_MS) {
                // Review follows stopping only when the minimum length is met; shorter recordings
                // just pause.
                processRecordedVideo();
            }
        } else if (countdown > 0) {
            // Tapping during the countdown cancels it; pauseRecordingUi sees the live timer and
            // restores the stopped layout.
            pauseRecordingUi();
        } else {
            if (elapsedMs >= MIN_DURATION_MS) {
                processRecordedVideo();
            } else {
                // 当前总时长视频，再次继续拍摄
                requestAudioFocus();
                setStopAction();
                setChangeCameraVisible(false);
                updateAgainAndHelper(false, false);
                // resumeRecordingUi runs about 3 seconds later, when the countdown reaches zero.
                startCountdown(this::resumeRecordingUi);
                setRecordActionEnabled(false);
            }
            // Logged for both the review branch and the continue branch.
            analysisEvent("UGC_BL_006");
        }
    }

    private void resumeRecordingUi() {
        startRecordingSession();
        // During recording the button stays hidden until the minimum is reached, then becomes the
        // review action through onSectionRecording.
        updateActionVisibility(elapsedMs >= MIN_DURATION_MS);
        updateTipVisibility(false);
    }

    public final void pauseRecordingUi() {
        // Read before hideCountdown, which nulls the timer; the review state is applied only if a
        // countdown was actually cancelled.
        boolean wasCountingDown = progressTimer != null;
        hideCountdown();
        if (wasCountingDown) {
            applyReviewState();
        }
        setRecordActionEnabled(true);
    }

    /**
     * Stops the recorder and shows the review action when the minimum length is met, or the
     * start/continue action otherwise. Re-record becomes available if sections exist.
     */
    public final void stopRecordingUi() {
        stopRecording();
        if (elapsedMs >= MIN_DURATION_MS) {
            setReviewAction();
        } else {
            setStartActionByCount();
        }
        updateActionVisibility(true);
        updateTipVisibility(true);
        setChangeCameraVisible(true);
        updateAgainAndHelper(true, false);
        setRecordActionEnabled(true);
    }

    /**
     * Saves only when the section count changed since the last save or no output file exists. For
     * example, if a save happened at 2 sections and the user returns from review without
     * recording, the count is still 2, so review opens on the existing file.
     */
    public final void processRecordedVideo() {
        if (sectionCountAtStart != getSectionCount() || !hasOutputFile()) {
            sectionCountAtStart = getSectionCount();
            // This loading dialog is closed by the save callbacks in this class: success, failure
            // or cancel.
            showSimpleLoadDialog_Fullscreen();
            updateSimpleLoadDialogTip(getString(R.string.video_record_str_24));
            saveRecordState();
        } else {
            openReview();
        }
    }

    /**
     * The 500 ms delay happens on the main looper, and the dialog is closed again before review
     * opens.
     */
    public final void openReviewDelayed() {
        uiHandler.postDelayed(() -> {
            closeSimpleLoadDialog();
            openReview();
        }, 500);
    }

    /**
     * Landscape opens the horizontal review and any other orientation opens the vertical one. Both
     * receive the case extras, the output path and elapsedMs as the duration in milliseconds.
     */
    public final void openReview() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            Bundle bundle = new Bundle();
            bundle.putString("aid", aid);
            bundle.putString("time", time);
            bundle.putString("title", title);
            bundle.putString("VideoFile", getOutputPath());
            bundle.putLong("VideoDuration", elapsedMs);
            startFragment(WSCaseShareVideoReviewFragment.class, WSCaseShareVideoReviewActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("aid", aid);
            bundle.putString("time", time);
            bundle.putString("title", title);
            bundle.putString("VideoFile", getOutputPath());
            bundle.putLong("VideoDuration", elapsedMs);
            startFragment(WSCaseShareVideoVerticalReviewFragment.class, WSCaseShareVerticalVideoReviewActivity.class, bundle);
        }
    }

    public final void showReviewToast() {
        // The message includes the maximum in seconds, and processRecordedVideo is passed as the
        // toast's callback.
        toast("视频已拍完" + SP.getInstance().getCaseShareDurationMax() + "秒，正在跳至试看页面...",
                this::processRecordedVideo);
    }

    /**
     * Same layout as stopRecordingUi without stopping the recorder, and the action is left marked
     * disabled; used after cancelling a countdown.
     */
    public final void applyReviewState() {
        if (elapsedMs >= MIN_DURATION_MS) {
            setReviewAction();
        } else {
            setStartActionByCount();
        }
        updateActionVisibility(true);
        updateTipVisibility(true);
        setChangeCameraVisible(true);
        updateAgainAndHelper(true, false);
        setRecordActionEnabled(false);
    }

    /**
     * The layout must contain iv_change_screen; when the isShowBtn extra was false the switch
     * stays hidden whatever is asked.
     */
    public final void setSwitchScreenVisible(boolean visible) {
        ImageView switchScreen = findViewById(R.id.iv_change_screen);
        if (showBtn) {
            switchScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            switchScreen.setVisibility(View.GONE);
        }
    }

    public final void showCountdownText() {
        TextView timer = findViewById(R.id.record_timer);
        if (timer != null) {
            timer.setText(String.valueOf(countdown));
            timer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows "3" and starts its fade, replacing any earlier timer. The Timer first fires after 1 s,
     * then every second on its own thread. At 2 and 1 it posts a redraw; at 0 it posts
     * hideCountdown and then the callback to the same queue, so the timer is cancelled before
     * recording resumes, about 3 s after the start.
     */
    public final void startCountdown(Runnable callback) {
        View timer = findViewById(R.id.record_timer);
        if (timer != null) {
            timer.setVisibility(View.VISIBLE);
        }
        countdown = 3;
        showCountdownText();
        animateCountdownHide();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Decremented on the timer thread; the UI changes are posted to the root view.
                countdown--;
                View root = getRootContainer();
                if (countdown == 0) {
                    if (root != null) {
                        root.post(() -> hideCountdown(WSCaseShareVideoActivity.this));
                    }
                    if (root != null) {
                        root.post(() -> runSafely(callback));
                    }
                } else {
                    if (root != null) {
                        root.post(this::updateCountdownView);
                    }
                }
            }

            private void updateCountdownView() {
                showCountdownText();
                animateCountdownHide();
            }
        }, 1000, 1000);
    }

    private static void runSafely(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Static helper so the posted lambda calls the activity's hideCountdown explicitly rather than
     * the TimerTask's members.
     */
    private static void hideCountdown(WSCaseShareVideoActivity activity) {
        activity.hideCountdown();
    }

    /**
     * Also works as the general countdown cancel: it stops the animation, cancels the timer and
     * sets countdown to 0, which handleRecordToggle reads as "no countdown".
     */
    public final void hideCountdown() {
        View timer = findViewById(R.id.record_timer);
        if (timer != null) {
            timer.clearAnimation();
            timer.setVisibility(View.INVISIBLE);
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        countdown = 0;
    }

    /**
     * Over 1 s the number shrinks to nothing around its centre and fades out, matching the
     * one-second tick. The view is hidden at the end of each animation until the next number is
     * drawn.
     */
    public final void animateCountdownHide() {
        TextView timer = findViewById(R.id.record_timer);
        if (timer != null) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            ScaleAnimation scale = new ScaleAnimation(
                    1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(alpha);
            animationSet.addAnimation(scale);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setDuration(1000L);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    timer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            timer.startAnimation(animationSet);
        }
    }

    public final void setChangeCameraVisible(boolean visible) {
        ImageView changeCamera = findViewById(R.id.record_change_camera);
        if (changeCamera != null) {
            changeCamera.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Re-record shows only when requested and at least one section exists; the helper only when
     * requested and there are no sections. When re-record is requested but there are no sections,
     * the helper takes its place. For example, stopping with 0 sections, (true, false) ends with
     * the helper visible.
     */
    public final void updateAgainAndHelper(boolean showAgain, boolean showHelper) {
        ImageView again = findViewById(R.id.record_again);
        if (again != null) {
            again.setVisibility(showAgain && getSectionCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        ImageView helper = findViewById(R.id.record_helper);
        if (helper != null) {
            helper.setVisibility(showHelper && getSectionCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (showAgain && again != null && helper != null
                && getSectionCount() <= 0 && again.getVisibility() != View.VISIBLE) {
            helper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mask view shows only when the recorder is ready and the permission was granted;
     * otherwise it is hidden.
     */
    @Override
    public void updatePermissionState(boolean granted) {
        super.updatePermissionState(granted);
        if (isRecordReady()) {
            if (granted) {
                showContentMaskView();
            } else {
                hideContentMaskView();
            }
        } else {
            hideContentMaskView();
        }
    }

    /**
     * Discards all progress and restarts the preview. It brings the orientation switch back and
     * cancels any countdown before returning to idle.
     */
    public void restartRecording() {
        setSwitchScreenVisible(true);
        sectionCountAtStart = 0;
        elapsedMs = 0;
        maxReached = false;
        restartPreview();
        pauseRecordingUi();
        resetToIdleState();
        updateProgressBar();
    }

    /**
     * Only offered when there is something to discard; confirming runs restartRecording.
     */
    public final void showReConfirm() {
        if (getSectionCount() > 0) {
            ReConfirmDialog dialog = new ReConfirmDialog();
            dialog.setOnConfirmListener(this::restartRecording);
            dialog.show(getSupportFragmentManager(), "VideoRecordReConfirmDialog");
            analysisEvent("UGC_BL_007");
        }
    }

    @Override
    public void onBackPressed() {
        // With no sections the screen closes at once. Otherwise the countdown is cancelled, any
        // recording is stopped, and exit needs confirmation.
        if (getSectionCount() <= 0) {
            analysisEvent("UGC_BL_008");
            super.onBackPressed();
        } else {
            pauseRecordingUi();
            if (isRecording()) {
                stopRecordingUi();
            }
            ExitConfirmDialog dialog = new ExitConfirmDialog();
            dialog.setOnConfirmListener(this::finish);
            dialog.show(getSupportFragmentManager(), "VideoRecordExitConfirmDialog");
            analysisEvent("UGC_BL_009");
        }
    }

    public final void setStartActionByCount() {
        TextView record = findViewById(R.id.record_action);
        if (record != null) {
            // Bounds must be set on the drawable before setCompoundDrawables, or it will not be
            // drawn; the same applies to the other action setters below.
            Drawable drawableTop = getResources().getDrawable(R.drawable.vr_start_action);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            }
            record.setCompoundDrawables(null, drawableTop, null, null);
            // One label when sections already exist and another for a fresh start.
            if (getSectionCount() > 0) {
                record.setText(R.string.video_record_list_str_39);
            } else {
                record.setText(R.string.video_record_list_str_36);
            }
        }
    }

    public final void setStartActionDefault() {
        TextView record = findViewById(R.id.record_action);
        if (record != null) {
            Drawable drawableTop = getResources().getDrawable(R.drawable.vr_start_action);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            }
            record.setCompoundDrawables(null, drawableTop, null, null);
            record.setText(R.string.video_record_list_str_36);
        }
    }

    public final void setStopAction() {
        TextView record = findViewById(R.id.record_action);
        if (record != null) {
            Drawable drawableTop = getResources().getDrawable(R.drawable.vr_stop_action);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            }
            record.setCompoundDrawables(null, drawableTop, null, null);
            record.setText(R.string.video_record_list_str_40);
        }
    }

    public final void setReviewAction() {
        TextView record = findViewById(R.id.record_action);
        if (record != null) {
            Drawable drawableTop = getResources().getDrawable(R.drawable.vr_review_action);
            if (drawableTop != null) {
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
            }
            record.setCompoundDrawables(null, drawableTop, null, null);
            record.setText(R.string.video_record_list_str_61);
        }
    }

    /**
     * The head-position guide, case tips and duration-range text follow showTips. In landscape the
     * subtitle does the opposite, and in any other orientation it is always gone. The range shows
     * the stored minimum and maximum in seconds, and tv_stoke_tips must exist in the layout.
     */
    public final void updateTipVisibility(boolean showTips) {
        View tip = findViewById(R.id.record_head_pos);
        View iv_case_tips = findViewById(R.id.iv_case_tips);
        if (tip != null) {
            tip.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        }
        if (iv_case_tips != null) {
            iv_case_tips.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        }
        TextView subtitle = findViewById(R.id.record_tip_subtitle);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (subtitle != null) {
                subtitle.setVisibility(showTips ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            subtitle.setVisibility(View.GONE);
        }
        TextView tv_stoke_tips = findViewById(R.id.tv_stoke_tips);
        long caseShareDurationMax = SP.getInstance().getCaseShareDurationMax();
        long caseShareDurationMin = SP.getInstance().getCaseShareDurationMin();
        tv_stoke_tips.setText("拍摄时长：" + caseShareDurationMin + "~" + caseShareDurationMax + "s");

        tv_stoke_tips.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
    }
}
