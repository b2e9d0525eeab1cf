/*
 * Drives a camera recording screen built on BaseShortVideoActivity. A three-second countdown
 * starts each recording session, and progress is tracked in milliseconds against the minimum and
 * maximum durations read from SP. Once the minimum is reached, the single action button switches
 * to a review action that saves the sections and opens WSVideoRecordReviewActivity. The fields
 * recordedDuration, recordFinished, lastVideoCount and actionVisibility are shared state that
 * onRecordToggle, the recorder callbacks and the reset methods read and write, while a Timer
 * thread drives the countdown and posts its view changes back to the main thread. When the
 * intent's script_status is 2, a scrolling script panel is shown; its speed, text size, colour and
 * background alpha are edited in place and stored in SP. After a save succeeds, an optional
 * background audio step produces an audio path that is passed with the video to the review page.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.view.StrokeTextView;
import cn.fenvatec.app.ui.UIVideoRecordProgressBar;

import com.dalritec.core.base.RouterUploader;
import com.dalritec.core.live.BaseShortVideoActivity;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.BackgroundExecutor;
import unnamed.ExitConfirmDialog;
import unnamed.HeadsetTipDialog;
import unnamed.LiveShortVideoManager;
import unnamed.Logger2;
import unnamed.MathUtil;
import unnamed.ReConfirmDialog;

public class WSVideoRecordDetailActivity extends BaseShortVideoActivity {
    /**
     * Minimum recording length in milliseconds, read from SP once when the class is initialised
     * and not re-read while the class stays loaded; a stored minimum of 10 seconds gives 10000.
     */
    public static final long minRecordDuration = SP.getInstance().getUgcDurationMin() * 1000L;
    /**
     * Main-thread handler used by delayCloseLoading to open the review page after a delay.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds recorded so far, set by onSectionRecording and compared with minRecordDuration
     * and the SP maximum to choose the button state.
     */
    public long recordedDuration;
    /**
     * Set when the maximum length is reached; while true, onRecordToggle only shows the save toast
     * and moves on to review.
     */
    public boolean recordFinished;
    /**
     * Cached visibility of the action button, starting as INVISIBLE; it is updated only when a
     * posted visibility change runs, and handleMediaKey acts only while it is VISIBLE.
     */
    public int actionVisibility = View.INVISIBLE;
    /**
     * Section count at the last save request; continueRecording compares it with getSectionCount
     * so an unchanged recording is not saved twice.
     */
    public int lastVideoCount;
    /**
     * Milliseconds between 2-pixel script scroll steps, so a smaller value scrolls faster; 200
     * holds until applyTcqStyle loads the stored value.
     */
    public long scrollDelay = 200L;
    public int scrollY = 1;
    public String scriptText;
    /**
     * Only the value 2 enables the script panel; with any other value, scheduleScrollIfNeeded and
     * cancelScroll do nothing.
     */
    public int scriptStatus;
    public LinearLayout tcqLayout;
    public LinearLayout setTcqLayout;
    public LinearLayout openTcqLayout;
    public TextView tcqTextView;
    public ImageView tcqSettingIcon;
    public HeadsetTipDialog headsetTipDialog;
    /**
     * Current countdown number; it is above zero only while a countdown runs, which onRecordToggle
     * uses to treat a tap as a cancel.
     */
    public int countdownValue;
    /**
     * Timer driving the countdown on its own thread; a non-null value tells stopCountdownFlow that
     * a countdown is active.
     */
    public Timer countdownTimer;
    /**
     * Path of the processed audio file handed to the review page; it is empty when no processing
     * ran.
     */
    public String nsAudioFile;
    public ScrollView tcqScrollView;

    /**
     * Auto-scroll loop. Each message with what 1 moves the script down 2 pixels and queues itself
     * again after scrollDelay, so a delay of 200 ms gives 10 pixels per second. The loop runs
     * until cancelScroll removes the pending message.
     */
    public Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 上次滚动位置
                scrollY = tcqScrollView.getScrollY();
                // 向下滚动两像素
                tcqScrollView.scrollTo(0, scrollY + 2);
                // The scroll continues only because of this requeue, and scrollDelay is read again
                // on each step, so a speed change applies from the next step.
                sendEmptyMessageDelayed(1, scrollDelay);
            }
        }
    };

    /**
     * The three overrides below give the recorder its bitrate, music path and audio encoding
     * settings straight from SP.
     */
    @Override
    public int getVideoBitrate() {
        return SP.getInstance().getVideoBitrate();
    }

    @Override
    public String getMusicPath() {
        return SP.getInstance().getAudioPath();
    }

    @Override
    public AudioEncodeConfig getAudioConfig() {
        return SP.getInstance().getAudioEncodeConfig();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Orientation is requested before super.onCreate so the base activity starts in portrait;
        // updatePermissionState switches to landscape once permission is granted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(bundle);
        // Inflates the option overlay into the base class's mask view; most views looked up below
        // are null-checked, so missing ones are skipped.
        setContentMaskView(R.layout.view_short_video_opt_container);
        // The script text and its status come from the launching intent; the status defaults to 0,
        // which skips the panel set-up under the status check below.
        scriptText = this.getIntent().getStringExtra("script");
        scriptStatus = this.getIntent().getIntExtra("script_status", 0);
        View close = findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(v -> onBackClick(v));
        }
        TextView switchCamera = (TextView) findViewById(R.id.record_change_camera);
        if (switchCamera != null) {
            switchCamera.setOnClickListener(v -> onCameraSwitchClick(v));
        }
        View actionView = findViewById(R.id.record_action);
        if (actionView != null) {
            actionView.setOnClickListener(v -> onRecordActionClick(v));
        }
        TextView reRecord = (TextView) findViewById(R.id.record_again);
        if (reRecord != null) {
            reRecord.setOnClickListener(v -> onAgainClick(v));
        }
        TextView helperView = (TextView) findViewById(R.id.record_helper);
        if (helperView != null) {
            helperView.setOnClickListener(v -> onHelperClick(v));
        }
        UIVideoRecordProgressBar progressBar = (UIVideoRecordProgressBar) findViewById(R.id.record_progress);
        if (progressBar != null) {
            // The bar's range is the maximum in seconds scaled to milliseconds so it matches
            // recordedDuration; a 60-second maximum gives 60000.
            progressBar.setMax((int) MathUtil.multiply(SP.getInstance().getUgcDurationMax(), 1000.0));
        }

        setTcqLayout = (LinearLayout) findViewById(R.id.ll_set_tcq);
        openTcqLayout = (LinearLayout) findViewById(R.id.ll_open_tcq);
        tcqLayout = (LinearLayout) findViewById(R.id.ll_tcq);
        tcqScrollView = (ScrollView) findViewById(R.id.tcq_scrollView);
        ImageView tcqClose = (ImageView) findViewById(R.id.iv_tcq_close);
        tcqSettingIcon = (ImageView) findViewById(R.id.iv_tcq_setting);
        tcqTextView = (TextView) findViewById(R.id.tv_tcq_text);
        // Two leading line breaks push the first script line down from the top edge of the panel.
        tcqTextView.setText("\n\n" + scriptText);
        if (tcqSettingIcon != null) {
            tcqSettingIcon.setOnClickListener(v -> onTcqSettingClick(v));
        }
        if (tcqClose != null) {
            tcqClose.setOnClickListener(v -> onTcqCloseClick(v));
        }
        if (openTcqLayout != null) {
            openTcqLayout.setOnClickListener(v -> onTcqOpenClick(v));
        }
        // Loads the stored scroll delay, text size and colours before the panel can be shown.
        applyTcqStyle();
        // Only status 2 shows the panel, and it starts in its collapsed form with side margins.
        if (scriptStatus == 2) {
            tcqLayout.setVisibility(View.VISIBLE);
            setTcqExpanded(false);
        }
        // Resets the durations and button state, then may show the record tip and the headset tip
        // dialogs.
        initRecordPage();

        View debugView = findViewById(R.id.record_debug_info);
        if (debugView != null) {
            debugView.setVisibility(Logger2.isDebug() ? View.VISIBLE : View.GONE);
        }
        // Debug builds show a dialog listing the beauty and audio settings from AppInitializer and
        // SP; nothing here changes those settings.
        if (Logger2.isDebug()) {
            String appBeautyConfig = "" + (AppInitializer.getBeautifyModeOnNew() == 1);
            String videoBeautyConfig = "\n" + getString(R.string.str_49) + AppInitializer.getVideoUgcCaseshareMedia() + " " + getString(R.string.str_50) + AppInitializer.getQualityStrength();
            String audioBeautyConfig = "\n" + getString(R.string.str_44) + AppInitializer.getWriten() + " " + getString(R.string.str_45) + AppInitializer.getRunddy() + " " + getString(R.string.str_46) + AppInitializer.getSharpen() + " " + getString(R.string.str_47) + AppInitializer.getFaceEyestrength() + " " + getString(R.string.str_48) + AppInitializer.getFaceThinning();
            String studyToolInfo = "\n" + getString(R.string.str_54) + SP.getInstance().getAudioConfigText();
            showConfirmDialog("基础美颜开关:" + appBeautyConfig + videoBeautyConfig + audioBeautyConfig + studyToolInfo, getString(R.string.tip_text_114), null, null);
        }
    }

    @Override
    public void onResume(Bundle bundle) {
        super.onResume(bundle);
        // Redraws the progress bar from recordedDuration whenever the screen resumes.
        updateProgress();
    }

    @Override
    public void onPause(Bundle bundle) {
        super.onPause(bundle);
        // The countdown timer is cancelled and hidden first; pauseRecordingUi then stops recording
        // and shows the paused button state.
        stopCountdownFlow();
        pauseRecordingUi();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, in initRecordPage and openReviewPage, read the
        // new title, ids and AnswerId.
        setIntent(intent);
        initRecordPage();

        // The new intent also discards all previous sections and restarts the preview.
        resetRecordingState();
    }

    /**
     * Full restart used by onNewIntent and by the re-record confirmation. It clears the audio
     * path, counters and finished flag, rewinds the script, restarts the camera preview, cancels
     * any countdown and restores the initial buttons.
     */
    public void resetRecordingState() {
        nsAudioFile = "";
        lastVideoCount = 0;
        recordedDuration = 0L;
        recordFinished = false;
        resetScroll();
        restartPreview();
        stopCountdownFlow();
        resetToInitialState();
        updateProgress();
    }

    /**
     * Stops the auto scroll and rewinds the script to the top, but only when the script panel is
     * enabled.
     */
    public final void resetScroll() {
        if (scriptStatus == 2) {
            cancelScroll();
            if (tcqScrollView != null) {
                tcqScrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Queues only the first scroll step; scrollHandler queues every later one itself.
     */
    public final void scheduleScrollIfNeeded() {
        if (scriptStatus == 2) {
            scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);
        }
    }

    /**
     * Runs on the main thread when the countdown reaches zero. It starts the script scroll and the
     * recording session, keeps the action button hidden until the minimum is met, and hides the
     * head-position guide.
     */
    private void resetAfterCountdown() {
        scheduleScrollIfNeeded();
        startRecordingSession();
        updateActionVisibility(recordedDuration >= minRecordDuration);
        setHeadPosVisible(false);
    }

    @Override
    public void onSectionRecording(long sectionStart, long duration, int sectionIndex) {
        super.onSectionRecording(sectionStart, duration, sectionIndex);
        recordedDuration = duration;

        boolean enabled = duration >= minRecordDuration;
        // This returns true only when the target differs from the cached visibility, so the label
        // refresh is posted on a change and not on every callback.
        if (updateActionVisibility(enabled)) {
            View actionView2 = findViewById(R.id.record_action);
            if (actionView2 != null) {
                actionView2.post(() -> refreshRecordAction());
            }
        }

        updateProgress();
        updateDebugInfo();
    }

    @Override
    public void onRecordStopped() {
        super.onRecordStopped();
        // The maximum check is posted to the root view so it runs on the main thread after this
        // callback returns; onMaxDurationReached ignores stops below the maximum.
        View container = getRootContainer();
        if (container != null) {
            container.post(() -> onMaxDurationReached());
        }
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String action, Bundle bundle) {
        super.onReceiveLocalBroadcastReceiver(action, bundle);
        // Both back actions stop any countdown and recording before closing; the three
        // media-control actions go through handleMediaKey, the same path as the headset button.
        if ("BackToVideoRecordWaitList".equals(action) || "BackToVideoRecordDoneListRerecord".equals(action)) {
            stopCountdownFlow();
            if (isRecording()) {
                pauseRecordingUi();
            }
            finish();
        } else if ("ShortVideoMediaControlPlay".equals(action) ||
                "ShortVideoMediaControlPause".equals(action) ||
                "ShortVideoMediaControlPlayPause".equals(action)) {
            handleMediaKey();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 79 is consumed whenever it arrives, while 144 is consumed only when the event
        // action is 0 (ACTION_DOWN); all other keys get the default handling.
        if (i == 79) {
            handleMediaKey();
            return true;
        } else if (keyEvent.getAction() == 0 && i == 144) {
            handleMediaKey();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onBackPressed() {
        // With no recorded sections the screen closes at once; otherwise the countdown and
        // recording stop, and finish runs only after ExitConfirmDialog is confirmed.
        if (getSectionCount() <= 0) {
            super.onBackPressed();
        } else {
            stopCountdownFlow();
            if (isRecording()) {
                pauseRecordingUi();
            }
            ExitConfirmDialog dialog = new ExitConfirmDialog();
            dialog.setOnConfirmListener(this::finish);
            dialog.show(this.getSupportFragmentManager(), "VideoRecordExitConfirmDialog");
        }
    }

    /***                      内部方法                       ***/

    public final void initRecordPage() {
        // Brings the page to its unrecorded state and runs the per-open checks. It clears
        // counters, hides the countdown, restores the initial buttons and sets the title from the
        // intent. It also clears the stored last record, shows first-use tips, raises the
        // brightness and may show the headset tip.
        lastVideoCount = 0;
        recordedDuration = 0L;
        recordFinished = false;
        resetCountdownView();
        resetToInitialState();

        Intent intent = this.getIntent();
        TextView titleView = (TextView) findViewById(R.id.record_title);
        if (titleView != null) {
            String title = "";
            if (intent != null) {
                title = intent.getStringExtra("Title");
            }
            // A missing or empty Title extra shows an empty title.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            titleView.setText(title);
        }
        updateProgress();

        // Clears SP's last-record entry, passing two nulls, each time the page is set up.
        SP.getInstance().setLastRecord(null, null);

        // The record tip appears only while hasShownRecordTip reports false.
        if (!SP.getInstance().hasShownRecordTip()) {
            showConfirmDialog(this.getString(R.string.tip_text_36), this.getString(R.string.tip_text_37), null, null);
        }

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A brightness of 1.0 is the maximum window brightness, and it applies only while this
        // window is shown.
        lp.screenBrightness = 1.0f;
        this.getWindow().setAttributes(lp);

        // Any earlier headset tip is dismissed before a new one is created, so headsetTipDialog
        // tracks at most one; dismiss errors are ignored. Confirming the tip starts recording
        // through onHeadsetTipConfirmed.
        if (SP.getInstance().shouldShowVideoRecordHeadsetTip()) {
            try {
                if (headsetTipDialog != null) {
                    headsetTipDialog.dismissAllowingStateLoss();
                }
            } catch (Throwable ignored) {
            }
            headsetTipDialog = new HeadsetTipDialog();
            headsetTipDialog.setOnConfirmListener(this::onHeadsetTipConfirmed);
            headsetTipDialog.setOnDismissListener(this::onHeadsetTipDismiss);
            headsetTipDialog.show(this.getSupportFragmentManager(), "WSVideoRecordHeadsetTipDialog");
        }

        // When AppConfig enables it, the router check runs asynchronously; its start and result
        // callbacks are empty here.
        if (AppConfig.getInstance().isRouterCheckEnabled()) {
            RouterUploader.getInstance().checkRouterAsync(new RouterUploader.CheckCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(boolean b) {
                }
            });
        }
    }


    /**
     * Single entry point for the button, media keys and the headset tip. In order: finished shows
     * the toast and goes to review; not ready does nothing; recording pauses, then saves and
     * reviews if the minimum is met; counting down cancels. Paused with enough length saves and
     * reviews; otherwise a countdown starts. With a 10 s minimum and 12 s recorded, a tap while
     * recording pauses and continues to review.
     */
    public final void onRecordToggle() {
        if (recordFinished) {
            showSaveToastAndJump();
        } else {
            if (isRecordReady()) {
                if (isRecording()) {
                    pauseRecordingUi();
                    if(recordedDuration >= minRecordDuration){
                        continueRecording();
                    }
                } else {
                    if (countdownValue > 0) {
                        stopCountdownFlow();
                    } else {
                        if(recordedDuration >= minRecordDuration){
                            continueRecording();
                        } else {
                            // Below the minimum a new section begins. Audio focus is requested,
                            // the button turns to stop, the camera switch and hints are hidden,
                            // and resetAfterCountdown runs when the count reaches zero.
                            requestAudioFocus();
                            showStopAction();
                            setChangeCameraVisible(false);
                            updateHintViews(false, false);
                            startCountdown(this::resetAfterCountdown);
                            setControlsEnabled(false);
                        }
                        // 没有答案id的上报拍摄次数
                        if (TextUtils.isEmpty(getIntent().getStringExtra("AnswerId"))) {
                            // This runs after either branch above, so it counts taps that go to
                            // review as well as taps that start a countdown.
                            analysisEvent("UGC_007");
                        }
                    }
                }
            }
        }
    }

    public final void resetToInitialState() {
        // Button set shown before any recording. The start label uses the no-sections text, the
        // button, camera switch and head guide are visible, the helper hint may show and the
        // re-record hint is hidden.
        showRecordAction();

        updateActionVisibility(true);
        setControlsEnabled(false);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateHintViews(false, true);
    }

    public final void pauseRecordingUi() {
        // Stops recording and scrolling, then shows the paused state. The label is review once the
        // minimum is met and start otherwise; the re-record hint shows when sections exist, and
        // the helper hint when none do.
        stopRecording();
        cancelScroll();

        boolean enabled = recordedDuration >= minRecordDuration;
        if (enabled) {
            showReviewAction();
        } else {
            showStartAction();
        }
        updateActionVisibility(true);
        setControlsEnabled(true);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateHintViews(true, false);
    }

    private void refreshRecordAction() {
        // Posted from onSectionRecording, so the label change runs on the main thread.
        if (recordedDuration >= minRecordDuration) {
            showReviewAction();
        } else {
            showStartAction();
        }
    }

    public final void showStartAction() {
        // The label depends on the section count: one text when sections already exist, another
        // when none do. Bounds are set to the icon's intrinsic size because setCompoundDrawables
        // draws a drawable only within its bounds.
        TextView actionText = (TextView) findViewById(R.id.record_action);
        if (actionText != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.vr_start_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            actionText.setCompoundDrawables(null, drawable, null, null);
            if (getSectionCount() > 0) {
                actionText.setText(R.string.video_record_list_str_39);
            } else {
                actionText.setText(R.string.video_record_list_str_36);
            }
        }
    }

    public final void showStopAction() {
        // Stop icon and label, shown during the countdown and while recording.
        TextView actionText = (TextView) findViewById(R.id.record_action);
        if (actionText != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.vr_stop_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            actionText.setCompoundDrawables(null, drawable, null, null);
            actionText.setText(R.string.video_record_list_str_40);
        }
    }

    public final void showRecordAction() {
        // Same icon as showStartAction, but always with the no-sections text.
        TextView actionText = (TextView) findViewById(R.id.record_action);
        if (actionText != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.vr_start_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            actionText.setCompoundDrawables(null, drawable, null, null);
            actionText.setText(R.string.video_record_list_str_36);
        }
    }

    /***
     * 达到最长录制时长时暂停录制，提示并直接跳转
     ***/

    private void onMaxDurationReached() {
        // Compares milliseconds with the maximum seconds times 1000, so a 60-second maximum needs
        // 60000. Only then is the session marked finished, after which taps go straight to the
        // save toast.
        if (recordedDuration >= SP.getInstance().getUgcDurationMax() * 1000L) {
            pauseRecordingUi();
            recordFinished = true;
            showSaveToastAndJump();
        }
    }

    public final void showSaveToastAndJump() {
        // The toast names the maximum seconds, and continueRecording is passed as its callback to
        // save or open the review.
        toast("视频已拍完" + SP.getInstance().getUgcDurationMax() + "秒，正在跳至试看页面...", this::continueRecording);
    }

    public final void showReviewAction() {
        // Review icon and label, shown once the minimum is met, both while recording and when
        // paused.
        TextView actionText = (TextView) findViewById(R.id.record_action);
        if (actionText != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.vr_review_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            actionText.setCompoundDrawables(null, drawable, null, null);
            actionText.setText(R.string.video_record_list_str_61);
        }
    }

    public final void continueRecording() {
        // 1.分片数量相同，录制文件存在，则直接打开试看页面
        if (lastVideoCount == getSectionCount() && hasOutputFile()) {
            openReviewPage();
        } else {
            // 2.录制文件不存在或分片合成文件上次后改变，则保存分片
            lastVideoCount = getSectionCount();
            showSimpleLoadDialog_Fullscreen();
            updateSimpleLoadDialogTip(this.getString(R.string.video_record_str_24));
            saveRecordState();
        }
    }

    private void setViewVisibility(View view, int visibility) {
        // Posted by updateActionVisibility; the cache is read back from the view so it matches
        // what is shown.
        view.setVisibility(visibility);
        actionVisibility = view.getVisibility();
    }

    /**
     * Returns true when a change is queued. actionVisibility changes only when the posted runnable
     * runs, so calls made before that compare against the old value and may queue the same change
     * again.
     */
    public final boolean updateActionVisibility(boolean visible) {
        int targetVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (targetVisibility != actionVisibility) {
            View actionView2 = findViewById(R.id.record_action);
            if (actionView2 != null) {
                actionView2.post(() -> setViewVisibility(actionView2, targetVisibility));
            }
            return true;
        }
        return false;
    }

    public final void setControlsEnabled(boolean isEnabled) {
    }

    public final void setChangeCameraVisible(boolean visible) {
        TextView tv = (TextView) findViewById(R.id.record_change_camera);
        if (tv != null) {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift.
            tv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setHeadPosVisible(boolean visible) {
        View tv = findViewById(R.id.record_head_pos);
        if (tv != null) {
            tv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The re-record hint needs showAgain and at least one section; the helper needs showHelper and
     * no sections, or showAgain with no sections. The tips show when either hint shows, and the
     * subtitle only when neither does. Paused with 2 sections, the again hint and tips show and
     * the subtitle is hidden; during recording (false, false) only the subtitle shows.
     */
    public final void updateHintViews(boolean showAgain, boolean showHelper) {
        TextView againView = (TextView) findViewById(R.id.record_again);
        if (againView != null) {
            int vis = (showAgain && getSectionCount() > 0) ? View.VISIBLE : View.INVISIBLE;
            againView.setVisibility(vis);
        }
        TextView helperView = (TextView) findViewById(R.id.record_helper);
        if (helperView != null) {
            int vis = (showHelper && getSectionCount() <= 0) ? View.VISIBLE : View.INVISIBLE;
            helperView.setVisibility(vis);
        }
        if (showAgain && againView != null && helperView != null) {
            // When paused with no sections, the helper hint takes the place of the hidden
            // re-record hint.
            if (getSectionCount() <= 0 && againView.getVisibility() != View.VISIBLE) {
                helperView.setVisibility(View.VISIBLE);
            }
        }
        StrokeTextView durationTips = (StrokeTextView) findViewById(R.id.tv_stoke_tips);
        StrokeTextView environmentTips = (StrokeTextView) findViewById(R.id.tv_stoke_tips1);

        long duration = SP.getInstance().getUgcDurationMax();
        // Shows the minimum and maximum seconds from SP; a minimum of 10 and a maximum of 60 read
        // "拍摄时长：10~60s".
        durationTips.setText("拍摄时长：" + SP.getInstance().getUgcDurationMin() + "~" + duration + "s");
        boolean tipsVisible = false;
        if (againView != null && againView.getVisibility() == View.VISIBLE) {
            tipsVisible = true;
        }
        if (helperView != null && helperView.getVisibility() == View.VISIBLE) {
            tipsVisible = true;
        }
        if (tipsVisible) {
            durationTips.setVisibility(View.VISIBLE);
            environmentTips.setVisibility(View.VISIBLE);
        } else {
            durationTips.setVisibility(View.INVISIBLE);
            environmentTips.setVisibility(View.INVISIBLE);
        }
        TextView subtitleView = (TextView) findViewById(R.id.record_tip_subtitle);
        if (subtitleView != null) {
            boolean showSubtitle = (!(againView != null && againView.getVisibility() == View.VISIBLE))
                    && (!(helperView != null && helperView.getVisibility() == View.VISIBLE));
            subtitleView.setVisibility(showSubtitle ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void openReviewPage() {
        // Passes the intent's ids and title, the recorder output path, the processed audio path
        // (empty when none) and the duration in ms to the review fragment in
        // WSVideoRecordReviewActivity.
        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("Id", intent.getStringExtra("Id"));
        bundle.putString("AnswerId", intent.getStringExtra("AnswerId"));
        bundle.putString("Title", intent.getStringExtra("Title"));
        bundle.putString("VideoFile", this.getOutputPath());
        bundle.putString("NSAudioFile", nsAudioFile);
        bundle.putLong("VideoDuration", recordedDuration);
        this.startFragment(WSVideoRecordReviewFragment.class
                , WSVideoRecordReviewActivity.class
                , bundle);
    }

    public final void stopCountdownFlow() {
        // hadCountdown is captured before resetCountdownView clears countdownTimer, and only an
        // active countdown restores the paused buttons. After a countdown that completed on its
        // own, the timer is already null, so this only hides the timer view and zeroes the count.
        boolean hadCountdown = countdownTimer != null;
        resetCountdownView();
        if (hadCountdown) {
            updateRecordingUi();
        }
        setControlsEnabled(true);
    }

    public final void updateRecordingUi() {
        // Same button and hint state as pauseRecordingUi, but without stopping recording or
        // scrolling; used when a countdown is cancelled.
        boolean enabled = recordedDuration >= minRecordDuration;
        if (enabled) {
            showReviewAction();
        } else {
            showStartAction();
        }

        updateActionVisibility(true);
        setControlsEnabled(false);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateHintViews(true, false);
    }

    /**
     * Shows 3 at once, then a Timer thread fires after 1 s and every 1 s after that. It decrements
     * to 2 and 1, posting each to the root view to show and fade. At 0 it posts resetCountdownView
     * and then afterCountdown, which run in that order on the main thread, so recording starts
     * about 3 s after the tap.
     */
    public final void startCountdown(Runnable afterCountdown) {

        // 倒计时
        View timerView = findViewById(R.id.record_timer);
        if (timerView != null) {
            timerView.setVisibility(View.VISIBLE);
        }
        countdownValue = 3;
        showCountdown();
        fadeOutCountdown();

        // 定时器
        Timer existTimer = countdownTimer;
        // An older timer is cancelled first so it stops decrementing the shared countdownValue.
        if (existTimer != null) {
            existTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so every view change below is posted to the root
                // view for the main thread.
                countdownValue -= 1;
                View root = getRootContainer();
                if (countdownValue == 0) {
                    if (root != null) {
                        // resetCountdownView also cancels this timer, which ends the repeats.
                        root.post(() -> resetCountdownView());
                    }
                    if (root != null) {
                        root.post(() -> {
                            if (afterCountdown != null) {
                                afterCountdown.run();
                            }
                        });
                    }
                } else {
                    if (root != null) {
                        root.post(() -> {
                            // 逐个显示
                            showCountdown();
                            // 逐个消失
                            fadeOutCountdown();
                        });
                    }
                }
            }
        }, 1000, 1000);
    }

    public void updateProgress() {
        UIVideoRecordProgressBar progressView = (UIVideoRecordProgressBar) findViewById(R.id.record_progress);
        if (progressView != null) {
            // Posting keeps the update on the main thread when called from recorder callbacks.
            progressView.post(() -> updateProgressBar(progressView));
        }
    }

    private void updateProgressBar(UIVideoRecordProgressBar progressView) {
        // recordedDuration is in ms, the same unit as the bar's maximum, and is cast to int.
        progressView.setProgress((int) recordedDuration);
    }

    public final void updateDebugInfo() {
        // Only debug builds show exposure info, refreshed on each section update and when the
        // preview is ready.
        if (Logger2.isDebug()) {
            TextView debugView = (TextView) findViewById(R.id.record_debug_info);
            if (debugView != null) {
                debugView.post(() -> setDebugText(debugView));
            }
        }
    }

    private void setDebugText(TextView debugView) {
        debugView.setText(LiveShortVideoManager.getInstance().getExposureInfo());
    }

    public final void applyTcqStyle() {
        int speedMilli = SP.getInstance().getTcqScrollDelay();
        int textSp = SP.getInstance().getTcqTextSize();
        String textColor = SP.getInstance().getTcqTextColor();
        String backgroundColor = SP.getInstance().getTcqBackgroundColor();
        // scrollDelay is set even when the text view is missing; the size is applied in sp and
        // both colours are parsed from stored "#" strings.
        scrollDelay = speedMilli;
        if (tcqTextView == null) {
            return;
        }
        tcqTextView.setTextSize(textSp);
        tcqTextView.setTextColor(Color.parseColor(textColor));
        setTcqBackgroundColor(backgroundColor);
    }

    public final void setTcqBackgroundColor(String backgroundColor) {
        // Builds a rectangle with 12dp rounded corners in the given colour; setBackground exists
        // from JELLY_BEAN, and older versions use setBackgroundDrawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp2px(12));
        drawable.setColor(Color.parseColor(backgroundColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (tcqLayout != null) {
                tcqLayout.setBackground(drawable);
            }
        } else {
            if (tcqLayout != null) {
                tcqLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    public final void setTcqExpanded(boolean expanded) {
        // Expanded shows the settings row, hides the gear icon and removes the side margins;
        // collapsed reverses this with margins of 80dp on the left and 130dp on the right.
        if (tcqLayout == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tcqLayout.getLayoutParams();
        if (expanded) {
            setTcqLayout.setVisibility(View.VISIBLE);
            tcqSettingIcon.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        } else {
            setTcqLayout.setVisibility(View.GONE);
            tcqSettingIcon.setVisibility(View.VISIBLE);
            params.setMargins(dp2px(80), 0, dp2px(130), 0);
        }
        tcqLayout.setLayoutParams(params);
    }

    public final void showTcqPanel() {
        // The panel and its open button are exclusive: each of these two methods shows one and
        // hides the other.
        openTcqLayout.setVisibility(View.GONE);
        tcqLayout.setVisibility(View.VISIBLE);
    }

    public final void showOpenTcqButton() {
        tcqLayout.setVisibility(View.GONE);
        openTcqLayout.setVisibility(View.VISIBLE);
    }

    private void onTcqOpenClick(View v) {
        showTcqPanel();
    }

    private void onTcqCloseClick(View v) {
        showOpenTcqButton();
    }

    private void onTcqSettingClick(View v) {
        showTcqSettings();
    }

    public final void showTcqSettings() {
        // Expands the panel and wires its controls. The seek bars start at the stored speed
        // progress, text size and alpha progress, and the stored colour's button is drawn large.
        // Each control stores its change in SP and applies it at once.
        setTcqExpanded(true);

        ImageView closeBtn = (ImageView) findViewById(R.id.btn_close);
        SeekBar speedSeekBar = (SeekBar) findViewById(R.id.speed_seekbar);
        SeekBar textSeekBar = (SeekBar) findViewById(R.id.font_seekbar);
        SeekBar alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekbar);
        ImageView redBtn = (ImageView) findViewById(R.id.btn_red);
        ImageView blueBtn = (ImageView) findViewById(R.id.btn_blue);
        ImageView yellowBtn = (ImageView) findViewById(R.id.btn_yellow);
        ImageView orangeBtn = (ImageView) findViewById(R.id.btn_orange);
        ImageView whiteBtn = (ImageView) findViewById(R.id.btn_white);
        int speedMilli = SP.getInstance().getTcqScrollDelay();
        int textSp = SP.getInstance().getTcqTextSize();
        String textColor = SP.getInstance().getTcqTextColor();
        String backgroundColor = SP.getInstance().getTcqBackgroundColor();
        int alphaProgress = SP.getInstance().getTcqAlphaProgress();
        scrollDelay = speedMilli;
        speedSeekBar.setProgress(SP.getInstance().getTcqSpeedProgress());
        textSeekBar.setProgress(textSp);
        alphaSeekBar.setProgress(alphaProgress);
        if (tcqTextView != null) {
            tcqTextView.setTextSize(textSp);
        }
        // Only the stored colour's button is enlarged here; a colour outside these five cases
        // leaves every button as laid out.
        switch (textColor) {
            case "#FF2D2D":
                redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_big);
                break;
            case "#96BEFF":
                blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_big);
                break;
            case "#E0FF20":
                yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_big);
                break;
            case "#ED852E":
                orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_big);
                break;
            case "#FFFFFF":
                whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_big);
                break;
        }
        setTcqBackgroundColor(backgroundColor);
        // Each colour listener enlarges its own button, shrinks the other four, and applies and
        // stores its colour.
        redBtn.setOnClickListener(v -> selectRedTheme(redBtn, blueBtn, yellowBtn, orangeBtn, whiteBtn, v));
        blueBtn.setOnClickListener(v -> selectBlueTheme(redBtn, blueBtn, yellowBtn, orangeBtn, whiteBtn, v));
        yellowBtn.setOnClickListener(v -> selectYellowTheme(redBtn, blueBtn, yellowBtn, orangeBtn, whiteBtn, v));
        orangeBtn.setOnClickListener(v -> selectOrangeTheme(redBtn, blueBtn, yellowBtn, orangeBtn, whiteBtn, v));
        whiteBtn.setOnClickListener(v -> selectWhiteTheme(redBtn, blueBtn, yellowBtn, orangeBtn, whiteBtn, v));
        // Closing collapses the panel and rewinds the script through onTcqCollapse.
        closeBtn.setOnClickListener(this::onTcqCollapse);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps progress to a delay of 600 divided by progress, with 0 treated as 1: 0
                // gives 600 ms, 3 gives 200 ms and 10 gives 60 ms per 2-pixel step. Integer
                // division rounds down, so 7 gives 85.
                int s = 600 / Math.max(i, 1);
                SP.getInstance().setTcqSpeedProgress(i);
                SP.getInstance().setTcqScrollDelay(s);
                scrollDelay = s;
                // Pending steps are removed and one new step is queued, so the new speed applies
                // at once and scrolling starts even when not recording.
                cancelScroll();
                scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (tcqTextView != null) {
                    // The progress value is used directly as the size in sp and stored.
                    tcqTextView.setTextSize(i);
                }
                SP.getInstance().setTcqTextSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Builds a black ARGB string with the progress digits as alpha, which
                // Color.parseColor reads as hex. 5 gives "#05000000" (alpha 5) and 50 gives
                // "#50000000" (alpha 80); three digits, such as 100, give "#B2000000". The result
                // replaces the stored background colour.
                String alphaBg;
                String num = i + "";
                if (num.length() == 1) {
                    alphaBg = "#0" + num + "000000";
                } else if (num.length() == 2) {
                    alphaBg = "#" + num + "000000";
                } else {
                    alphaBg = "#B2000000";
                }
                SP.getInstance().setTcqBackgroundColor(alphaBg);
                SP.getInstance().setTcqAlphaProgress(i);
                setTcqBackgroundColor(alphaBg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void selectRedTheme(ImageView redBtn, ImageView blueBtn, ImageView yellowBtn, ImageView orangeBtn, ImageView whiteBtn, View view) {
        // The other four select methods follow the same pattern: enlarge their own button, shrink
        // the rest, and apply and store their colour.
        redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_big);
        blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        tcqTextView.setTextColor(Color.parseColor("#FF2D2D"));
        SP.getInstance().setTcqTextColor("#FF2D2D");
    }

    private void selectBlueTheme(ImageView redBtn, ImageView blueBtn, ImageView yellowBtn, ImageView orangeBtn, ImageView whiteBtn, View view) {
        redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_big);
        yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        tcqTextView.setTextColor(Color.parseColor("#96BEFF"));
        SP.getInstance().setTcqTextColor("#96BEFF");
    }

    private void selectYellowTheme(ImageView redBtn, ImageView blueBtn, ImageView yellowBtn, ImageView orangeBtn, ImageView whiteBtn, View view) {
        redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_big);
        orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        tcqTextView.setTextColor(Color.parseColor("#E0FF20"));
        SP.getInstance().setTcqTextColor("#E0FF20");
    }

    private void selectOrangeTheme(ImageView redBtn, ImageView blueBtn, ImageView yellowBtn, ImageView orangeBtn, ImageView whiteBtn, View view) {
        redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_big);
        whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        tcqTextView.setTextColor(Color.parseColor("#ED852E"));
        SP.getInstance().setTcqTextColor("#ED852E");
    }

    private void selectWhiteTheme(ImageView redBtn, ImageView blueBtn, ImageView yellowBtn, ImageView orangeBtn, ImageView whiteBtn, View view) {
        redBtn.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        blueBtn.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        yellowBtn.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        orangeBtn.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        whiteBtn.setBackgroundResource(R.drawable.shape_oval_ffffff_big);
        tcqTextView.setTextColor(Color.parseColor("#FFFFFF"));
        SP.getInstance().setTcqTextColor("#FFFFFF");
    }

    private void onTcqCollapse(View view) {
        // Collapses the settings, stops the scroll and rewinds to the top, and restarts scrolling
        // from the top only while recording.
        setTcqExpanded(false);
        cancelScroll();
        tcqScrollView.scrollTo(0, 0);
        if (isRecording()) {
            scheduleScrollIfNeeded();
        }
    }

    public void cancelScroll() {
        // Removes every pending message from scrollHandler, which ends the scroll loop.
        if (scriptStatus == 2) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void fadeOutCountdown() {
        final TextView timer = (TextView) findViewById(R.id.record_timer);
        if (timer != null) {
            // A one-second fade and shrink about the view's centre, matching the timer's
            // one-second period; the view becomes INVISIBLE when it ends.
            AnimationSet animationSet = new AnimationSet(true);
            // 持续时长
            animationSet.setDuration(1 * 1000);
            // 加速插值器
            animationSet.setInterpolator(new AccelerateInterpolator());
            // 淡出
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            animationSet.addAnimation(alpha);
            // 缩小
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f
                    , Animation.RELATIVE_TO_SELF, 0.5f
                    , Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scale);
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

    public final void showCountdown() {
        // Shows countdownValue as text; in this class each call is followed by fadeOutCountdown.
        TextView tv = (TextView) findViewById(R.id.record_timer);
        if (tv != null) {
            String countdownText = String.valueOf(countdownValue);
            tv.setText(countdownText);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public final void resetCountdownView() {
        // Clears any running animation, hides the timer, cancels the Timer and zeroes
        // countdownValue, which tells onRecordToggle that no countdown is running.
        View timerView = findViewById(R.id.record_timer);
        if (timerView != null) {
            timerView.clearAnimation();
            timerView.setVisibility(View.INVISIBLE);
        }
        Timer timer = countdownTimer;
        if (timer != null) {
            timer.cancel();
            countdownTimer = null;
        }
        countdownValue = 0;
    }

    @Override
    public void updatePermissionState(boolean granted) {
        // On grant, landscape orientation and a preview aspect of 1.2 are set before super handles
        // the state; the mask overlay shows only when the recorder is ready and permission is
        // granted.
        if (granted) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.setPreviewAspect(1.2f);
        }
        super.updatePermissionState(granted);
        if (this.isRecordReady()) {
            if (granted) {
                this.showContentMaskView();
            } else {
                this.hideContentMaskView();
            }
        } else {
            this.hideContentMaskView();
        }
    }

    @Override
    public void onReady() {
        // Once the preview is ready, its size is logged, the overlay is shown and the debug info
        // is refreshed.
        super.onReady();
        Logger2.debug("Live-ShortVideo", "ViewSize: " + previewWidth + "x" + previewHeight);
        showContentMaskView();
        updateDebugInfo();
    }

    @Override
    public void onSaveVideoSuccess(String videoFile) {
        super.onSaveVideoSuccess(videoFile);
        // After the save, checkVideoNeedNS decides the audio path, and onNsFileReady then leads to
        // the review page.
        checkVideoNeedNS(this::onNsFileReady);
    }

    @Override
    public void onSaveVideoFailed(int what) {
        super.onSaveVideoFailed(what);
        // Failure and cancel only close the loading dialog opened by continueRecording.
        closeSimpleLoadDialog();
    }

    @Override
    public void onSaveVideoCanceled() {
        super.onSaveVideoCanceled();
        closeSimpleLoadDialog();
    }

    private void checkVideoNeedNS(ResultCallback callback) {
        // Processing disabled or realtime: the callback gets "" at once. Otherwise saveDenoisedWav
        // runs on BackgroundExecutor and the callback gets its result on that thread. With preview
        // enabled and a non-empty file, the processing view is shown and mixBackgroundMusic runs
        // on the main thread first; an empty result skips the preview.
        if (AppConfig.getInstance().isAudioProcessEnabled() && !AppConfig.getInstance().isRealtimeAudioProcess()) {
            BackgroundExecutor.execute(() -> {
                AudioEncodeConfig audioEncodeConfig = SP.getInstance().getAudioEncodeConfig();
                String ouputPath = SP.getInstance().getAudioPath();
                int ouputAudioRate = SP.getInstance().getRecordAudioRate();
                String audioFile = LiveShortVideoManager.getInstance().saveDenoisedWav(ouputPath, ouputAudioRate, audioEncodeConfig);
                if (AppConfig.getInstance().isNoiseSuppressPreviewEnabled()) {
                    if (!TextUtils.isEmpty(audioFile)) {
                        Handler mH = new Handler(Looper.getMainLooper());
                        BackgroundExecutor.execute(() -> postNsCheck(mH, audioFile, callback));
                    } else {
                        if (callback != null) {
                            callback.onResult(audioFile);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(audioFile);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult("");
            }
        }
    }

    private void postNsCheck(Handler mH, String audioFile, ResultCallback callback) {
        // The two posts run in order on the main thread: first the processing view appears, then
        // mixing starts.
        mH.post(() -> {
            showProcessingView();
        });
        mH.post(() -> {
            runNsCheck(audioFile, mH, callback);
        });
    }

    private void runNsCheck(String audioFile, Handler mH, ResultCallback callback) {
        // When mixBackgroundMusic reports completion, the processing view is hidden and the result
        // is passed on.
        LiveShortVideoManager.getInstance().mixBackgroundMusic(getReviewView(), audioFile, () -> {
            postAudioReady(mH, callback, audioFile);
        });
    }

    private void postAudioReady(Handler mH, ResultCallback callback, String audioFile) {
        // The hide is posted to the main thread, while the callback is called at once on the
        // current thread.
        mH.post(() -> {
            hideProcessingView();
        });
        if (callback != null) {
            callback.onResult(audioFile);
        }
    }

    private void onNsFileReady(String NSAudioFile) {
        // Stores the audio path for openReviewPage and closes the loading dialog;
        // delayCloseLoading then opens the review page on the main thread.
        nsAudioFile = NSAudioFile;
        closeSimpleLoadDialog();
        delayCloseLoading();
    }

    public final void delayCloseLoading() {
        // After 500 ms on mainHandler, the dialog is closed again and the review page opens.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                closeSimpleLoadDialog();
                openReviewPage();
            }
        }, 500);
    }

    /**
     * Receives the processed audio path, or "" when no processing ran.
     */
    public interface ResultCallback {
        void onResult(String newVideo);
    }

    /**********************            监听事件               **********************/

    // 返回
    private void onBackClick(View view) {
        this.onBackPressed();
    }

    // 摄像头翻转
    private void onCameraSwitchClick(View view) {
        resetRecorder();
    }

    // 录制动作
    private void onRecordActionClick(View view) {
        onRecordToggle();
    }

    // 重新录制
    private void onAgainClick(View view) {
        showReConfirmDialog();
    }

    // 分片帮助
    private void onHelperClick(View view) {
        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        // The helper page gets only the Id and Title extras.
        bundle.putString("Id", intent.getStringExtra("Id"));
        bundle.putString("Title", intent.getStringExtra("Title"));
        this.startFragment(WSVideoRecordHelperFragment.class
                , WSVideoRecordHelperActivity.class
                , bundle);
    }

    public final void showReConfirmDialog() {
        // Acts only with at least one section, and confirming runs resetRecordingState, which
        // discards every section. The UGC_008 event is sent when the dialog is shown, not when it
        // is confirmed.
        if (getSectionCount() > 0) {
            ReConfirmDialog dialog = new ReConfirmDialog();
            dialog.setOnConfirmListener(this::resetRecordingState);
            dialog.show(this.getSupportFragmentManager(), "VideoRecordReConfirmDialog");
            //没有答案id的上报重新拍摄次数
            if (TextUtils.isEmpty(this.getIntent().getStringExtra("AnswerId"))) {
                analysisEvent("UGC_008");
            }
        }
    }

    public final void handleMediaKey() {
        // Media keys act only while the action button is visible. With window focus the toggle
        // runs directly; without it, an open headset tip is dismissed first and the toggle still
        // runs.
        if (hasWindowFocus() && actionVisibility == View.VISIBLE) {
            onRecordToggle();
        } else if (headsetTipDialog != null && actionVisibility == View.VISIBLE) {
            try {
                headsetTipDialog.dismissAllowingStateLoss();
            } catch (Throwable ignored) {
            }
            onRecordToggle();
        }
    }

    private void onHeadsetTipConfirmed() {
        // Confirming the headset tip clears the reference and toggles recording, which on a fresh
        // page starts the countdown.
        headsetTipDialog = null;
        onRecordToggle();
    }

    private void onHeadsetTipDismiss(DialogInterface dialogInterface) {
        // Clearing the reference on dismiss means handleMediaKey no longer targets a closed
        // dialog.
        headsetTipDialog = null;
    }
}
