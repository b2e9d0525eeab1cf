/*
 * Runs a short-video recording screen on top of BaseShortVideoActivity. A tap starts a
 * three-second countdown and then a recording section, and a single action button moves between
 * start, stop and review. Progress is tracked in milliseconds in the duration field, fed by
 * onSectionRecording and checked against a minimum and maximum from SP.getInstance(). Once enough
 * is recorded, startRecordingFlow saves the sections, the save-success callback may run noise
 * suppression off the main thread through NsAudioCallback, and openReviewPage passes the video and
 * audio paths on. When scriptStatus is 2, a script panel scrolls on a main-looper Handler loop
 * during recording, and an inline settings panel edits and stores its speed, size, color and
 * background alpha.
 */
package cn.fenvatec.app.workstation.yaoqi;

import android.content.DialogInterface;
import android.content.Intent;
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
import cn.fenvatec.app.workstation.WSVideoRecordHelperActivity;
import cn.fenvatec.app.workstation.WSVideoRecordHelperFragment;

import com.dalritec.core.base.RouterUploader;
import com.dalritec.core.live.BaseShortVideoActivity;
import unnamed.LiveShortVideoManager;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.BackgroundExecutor;
import unnamed.ExitConfirmDialog;
import unnamed.HeadsetTipDialog;
import unnamed.Logger2;
import unnamed.MathUtil;
import unnamed.ReConfirmDialog;

public class WSYaoQiVideoRecordDetailActivity extends BaseShortVideoActivity {
    /**
     * Set while the headset tip is showing. onVolumeKey uses it to dismiss the tip and start
     * recording, and both dialog listeners clear it.
     */
    public HeadsetTipDialog headsetTipDialog;
    /**
     * Minimum length in milliseconds, computed once when the class is initialised: a configured
     * minimum of 10 gives 10000. The maximum, by contrast, is read from SP.getInstance() at each
     * check.
     */
    public static final long MIN_DURATION_MS = SP.getInstance().getUgcDurationMin() * 1000L;
    /**
     * Section count at the last save request. startRecordingFlow compares it with
     * getSectionCount() to skip saving again when nothing new was recorded.
     */
    public int recordedCount;
    /**
     * Visibility last applied to the action button, written only by setViewVisibility when a
     * posted change runs. onVolumeKey reacts to presses only while it is VISIBLE.
     */
    public int actionVisibility = View.INVISIBLE;
    /**
     * Recorded length in milliseconds, as last reported to onSectionRecording and zeroed by
     * initRecordPage and resetRecordingState. The minimum, maximum and progress checks all read
     * it.
     */
    public long duration;
    /**
     * Seconds left before recording starts. It is above zero only while a countdown runs, which
     * onRecordClick treats as a cancel tap.
     */
    public int countdown;
    /**
     * Non-null only between startCountdown and stopCountdown. pauseRecording tests it to learn
     * whether a countdown was interrupted.
     */
    public Timer countdownTimer;
    /**
     * Set when the maximum length is reached. While it is true, onRecordClick only repeats the
     * timeout toast, until initRecordPage or resetRecordingState clears it.
     */
    public boolean recordCompleted;
    /**
     * Audio path passed to the review page as NSAudioFile. It is empty when noise suppression is
     * skipped or after a reset.
     */
    public String nsAudioFile;

    //添加提词器
    public ScrollView tcqScrollView;
    public LinearLayout tcqLayout;

    public LinearLayout setTcqLayout, openTcqLayout;

    public String scriptText;
    /**
     * onCreate, onNewIntent, scheduleScrollTick, cancelScrollTick and resetScrollPosition act only
     * when this is 2. The default 0, used when the extra is missing, leaves the panel as the
     * layout sets it.
     */
    public int scriptStatus;

    public ImageView settingView;

    public TextView tcqTextView;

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
     * loadTcqSettings runs after tcqTextView and tcqLayout are looked up, because it styles them.
     * initRecordPage runs after every listener and view is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化提词器
        setContentMaskView(R.layout.view_yaoqi_short_video_opt_container);

        scriptText = getIntent().getStringExtra("script");
        scriptStatus = getIntent().getIntExtra("script_status", 0);

        // Action: close
        View vClose = findViewById(R.id.close);
        // Each listener is attached only when its view exists in the inflated layout.
        if (null != vClose) vClose.setOnClickListener(this::onBackClick);

        // Action: camera
        TextView tvCamera = findViewById(R.id.record_change_camera);
        if (null != tvCamera) tvCamera.setOnClickListener(this::onCameraSwitchClick);

        // Action: record/review
        View vAction = findViewById(R.id.record_action);
        if (null != vAction) vAction.setOnClickListener(this::onActionClick);

        // Action: record again
        TextView tvAgain = findViewById(R.id.record_again);
        if (null != tvAgain) tvAgain.setOnClickListener(this::onRecordAgainClick);

        // Action: helper
        TextView tvHelper = findViewById(R.id.record_helper);
        if (null != tvHelper) tvHelper.setOnClickListener(this::onHelperClick);

        // Progress
        UIVideoRecordProgressBar progressBar = findViewById(R.id.record_progress);
        if (null != progressBar) {
            // The bar's maximum is the configured maximum passed through MathUtil.multiply with
            // 1000.0 and cast to int. This matches the milliseconds that updateProgressBar sets as
            // progress, so a maximum of 60 would give 60000.
            int durationMax = (int) MathUtil.multiply(SP.getInstance().getUgcDurationMax(), 1000.0);
            progressBar.setMax(durationMax);
        }

        //添加提词器
        setTcqLayout = findViewById(R.id.ll_set_tcq);
        openTcqLayout = findViewById(R.id.ll_open_tcq);
        tcqLayout = findViewById(R.id.ll_tcq);

        tcqScrollView = findViewById(R.id.tcq_scrollView);
        ImageView closeView = findViewById(R.id.iv_tcq_close);
        settingView = findViewById(R.id.iv_tcq_setting);

        tcqTextView = findViewById(R.id.tv_tcq_text);
        tcqTextView.setText("\n\n"+scriptText);

        if (null != settingView) settingView.setOnClickListener(this::onSettingClick);
        if (null != closeView) closeView.setOnClickListener(this::onTcqCloseClick);
        if (null != openTcqLayout) openTcqLayout.setOnClickListener(this::onTcqOpenClick);


        loadTcqSettings();
        // With scriptStatus 2, the panel opens collapsed, with side margins and the settings icon
        // showing.
        if (scriptStatus == 2) {
            tcqLayout.setVisibility(View.VISIBLE);
            setTcqPanelExpanded(false);
        }

        // Record Page
        initRecordPage();

        // In debug builds only, a dialog at start-up lists values read from AppInitializer and
        // SP.getInstance().
        if (Logger2.isDebug()) {
            String strSettings = "基础美颜开关:" + (AppInitializer.getBeautifyModeOnNew() == 1) + "\n" +
                    getString(R.string.str_49) + AppInitializer.getVideoUgcCaseshareMedia() + " " + getString(R.string.str_50) + AppInitializer.getQualityStrength() + "\n" +
                    getString(R.string.str_44) + AppInitializer.getBlur() + " " + getString(R.string.str_45) + AppInitializer.getWriten() + " " +
                    getString(R.string.str_46) + AppInitializer.getRunddy() + " " + getString(R.string.str_47) + AppInitializer.getFaceEyestrength() + " " +
                    getString(R.string.str_48) + AppInitializer.getFaceThinning() + "\n" + getString(R.string.str_54) + SP.getInstance().getAudioConfigText();
            showConfirmDialog(strSettings, getString(R.string.tip_text_114), null, null);
        }
    }

    /**
     * Once the preview is ready, its size is logged, the mask layer is shown and, in debug builds,
     * the exposure text is refreshed.
     */
    @Override
    public void onReady() {
        super.onReady();
        Logger2.debug("Live-ShortVideo", "ViewSize: " + previewWidth + "x" + previewHeight);
        showContentMaskView();
        showRecordDebugInfo();
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        updateProgressBar();
    }

    /**
     * Leaving the screen first stops any countdown and then stops recording and the scroll loop,
     * so neither keeps running while paused.
     */
    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
        pauseRecording();
        pauseRecordingUi();
    }

    /**
     * Mirrors the view's offset only. Each tick reads the offset back from the ScrollView before
     * moving.
     */
    public int scrollPosition = 1;
    /**
     * Milliseconds between scroll ticks. loadTcqSettings and openTcqSettings load it from the
     * stored speed, and the speed seek bar rewrites it.
     */
    public long scrollDelay = 200;
    /**
     * Used only to open the review page 500 ms after noise suppression reports back.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each message with what == 1 moves the script down 2 px and queues the next message after
     * scrollDelay, so at 100 ms per tick the text moves 20 px per second. ScrollView clamps
     * scrollTo at the end of its content, so the loop keeps posting there without moving until
     * cancelScrollTick removes the messages.
     */
    public Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                scrollPosition = tcqScrollView.getScrollY();
                tcqScrollView.scrollTo(0, scrollPosition + 2);
                scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);
            }
        }
    };


    /**
     * setIntent comes first so that initRecordPage, onHelperClick and openReviewPage, which all
     * read getIntent(), see the new Id, Title and script extras. The old scroll loop is cancelled
     * while scriptStatus still holds its old value, since cancelScrollTick acts only when that
     * value is 2.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        cancelScrollTick();
        scriptText = intent.getStringExtra("script");
        scriptStatus = intent.getIntExtra("script_status", 0);
        if (null != tcqTextView) tcqTextView.setText("\n\n"+scriptText);
        if (scriptStatus == 2 && null != tcqLayout) {
            tcqLayout.setVisibility(View.VISIBLE);
            setTcqPanelExpanded(false);
        }
        initRecordPage();
        resetRecordingState();
    }

    /**
     * With no recorded sections, back leaves directly. Otherwise recording pauses and
     * ExitConfirmDialog must be confirmed before finish() runs.
     */
    @Override
    public void onBackPressed() {
        if (getSectionCount() <= 0) {
            super.onBackPressed();
        } else {
            pauseRecording();
            if (isRecording()) pauseRecordingUi();
            ExitConfirmDialog dialog = new ExitConfirmDialog();
            dialog.setOnConfirmListener(this::finish);
            dialog.show(getSupportFragmentManager(), "VideoRecordExitConfirmDialog");
        }
    }

    /**
     * A headset-hook press, or a numpad 0 key-down, acts like tapping the action button and is
     * consumed. Any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            onVolumeKey();
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_NUMPAD_0) {
            onVolumeKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The durationMax argument becomes the stored duration. The button is updated only when
     * updateActionVisibility reports a change, for example when the total first reaches
     * MIN_DURATION_MS and the hidden button reappears showing review.
     */
    @Override
    public void onSectionRecording(long duration, long durationMax, int sectionCount) {
        super.onSectionRecording(duration, durationMax, sectionCount);
        this.duration = durationMax;
        if (updateActionVisibility(durationMax >= MIN_DURATION_MS)) {
            View vAction = findViewById(R.id.record_action);
            if (null != vAction) vAction.post(this::updateActionByDuration);
        }
        updateProgressBar();
        showRecordDebugInfo();
    }

    /**
     * finishRecordIfEnough is posted to the root container's queue rather than run here. Nothing
     * happens if that container is missing.
     */
    @Override
    public void onRecordStopped() {
        super.onRecordStopped();
        View vContainer = getRootContainer();
        if (null == vContainer) return;
        vContainer.post(this::finishRecordIfEnough);
    }

    /**
     * After the save, noise suppression may run. onNsAudioReady then closes the loading dialog and
     * opens the review page.
     */
    @Override
    public void onSaveVideoSuccess(String file) {
        super.onSaveVideoSuccess(file);
        checkVideoNeedNS(this::onNsAudioReady);
    }

    /**
     * Failure, like cancel, only closes the loading dialog opened by startRecordingFlow, and the
     * user stays on this screen.
     */
    @Override
    public void onSaveVideoFailed(int errorCode) {
        super.onSaveVideoFailed(errorCode);
        closeSimpleLoadDialog();
    }

    @Override
    public void onSaveVideoCanceled() {
        super.onSaveVideoCanceled();
        closeSimpleLoadDialog();
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String actionName, Bundle bundleData) {
        super.onReceiveLocalBroadcastReceiver(actionName, bundleData);
        // Going back to either list pauses first and closes the screen, a commit success just
        // closes it, and the three media-control actions behave like a key press on the action
        // button.
        if ("BackToVideoRecordWaitList".equals(actionName) || "BackToVideoRecordDoneListRerecord".equals(actionName)) {
            pauseRecording();
            if (isRecording()) pauseRecordingUi();
            finish();
        } else if ("VideoRecordCommitSuccess".equals(actionName)) {
            finish();
        } else if ("ShortVideoMediaControlPlay".equals(actionName) ||
                "ShortVideoMediaControlPause".equals(actionName) ||
                "ShortVideoMediaControlPlayPause".equals(actionName)) {
            onVolumeKey();
        }
    }

    // Runs noise suppression on the recorded audio when enabled, then reports the resulting file ("" when skipped)
    private void checkVideoNeedNS(NsAudioCallback callback) {
        // Noise suppression runs only when audio processing is on and not done in real time. In
        // any other case the callback receives an empty string at once, on the calling thread.
        if (AppConfig.getInstance().isAudioProcessEnabled() && !AppConfig.getInstance().isRealtimeAudioProcess()) {
            BackgroundExecutor.execute(() -> prepareNsAudio(callback));
        } else if (callback != null) {
            callback.onResult("");
        }
    }

    /**
     * Runs on a background thread. saveDenoisedWav receives the getAudioPath() file, the bitrate
     * and the audio config. With preview enabled and a non-empty result, the file goes through
     * mixBackgroundMusic before the callback. Otherwise the callback runs right here, on this
     * background thread, even for an empty result.
     */
    private void prepareNsAudio(NsAudioCallback callback) {
        AudioEncodeConfig config = SP.getInstance().getAudioEncodeConfig();
        String nsFile = LiveShortVideoManager.getInstance().saveDenoisedWav(SP.getInstance().getAudioPath(),
                SP.getInstance().getVideoBitrate(), config);
        if (AppConfig.getInstance().isNoiseSuppressPreviewEnabled()) {
            if (!TextUtils.isEmpty(nsFile)) {
                // Bound to the main looper, so the UI steps posted through it run on the main
                // thread whichever thread posts them.
                Handler handler = new Handler(Looper.getMainLooper());
                BackgroundExecutor.execute(() -> startNsProcess(handler, nsFile, callback));
            } else if (callback != null) {
                callback.onResult(nsFile);
            }
        } else if (callback != null) {
            callback.onResult(nsFile);
        }
    }

    /**
     * The two posts run in order on the main thread, so the processing view shows before
     * mixBackgroundMusic is called.
     */
    private void startNsProcess(Handler handler, String nsFile, NsAudioCallback callback) {
        handler.post(this::showProcessingView);
        handler.post(() -> runNsProcess(nsFile, handler, callback));
    }

    private void runNsProcess(String nsFile, Handler handler, NsAudioCallback callback) {
        // The lambda is the completion hook. Whichever thread calls it also runs the callback
        // inside onNsProcessDone.
        LiveShortVideoManager.getInstance().mixBackgroundMusic(getReviewView(), nsFile, () -> onNsProcessDone(handler, callback, nsFile));
    }

    /**
     * Only hiding the processing view is posted to the main thread. The callback runs directly on
     * the thread that signalled completion.
     */
    private void onNsProcessDone(Handler handler, NsAudioCallback callback, String nsFile) {
        handler.post(this::hideProcessingView);
        if (callback != null) {
            callback.onResult(nsFile);
        }
    }

    //添加提词器
    public final void loadTcqSettings() {
        // Applies the stored script-panel settings. scrollDelay is set before the null check, so
        // the stored speed holds even when the text view is absent.
        int tcqSpeed = SP.getInstance().getYaoqiVideoTcqSpeed();
        int tcqSize = SP.getInstance().getYaoqiVideoTcqSize();
        String tcqColor = SP.getInstance().getYaoqiVideoTcqColor();
        String tcqAlpha = SP.getInstance().getYaoqiVideoTcqAlpha();

        scrollDelay = tcqSpeed;

        if (tcqTextView == null) return;


        tcqTextView.setTextSize(tcqSize);
        tcqTextView.setTextColor(Color.parseColor(tcqColor));
        applyTcqBackground(tcqAlpha);
    }

    /**
     * Builds a rounded fill from the given color string and sets it on the panel. Shape 0 is
     * GradientDrawable.RECTANGLE, given 12 dp corners. The alpha seek bar sends strings that
     * differ only in their leading alpha byte, so only the fill's transparency changes between its
     * calls.
     */
    public final void applyTcqBackground(String bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(0);
        drawable.setCornerRadius(dp2px(12.0F));
        drawable.setColor(Color.parseColor(bgColor));
        // setBackground exists from API 16 onward, and older versions use setBackgroundDrawable.
        // Both branches return without change when the panel is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (tcqLayout == null) return;
            tcqLayout.setBackground(drawable);
        } else {
            if (tcqLayout == null) return;
            tcqLayout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Expanded shows the settings rows, hides the settings icon and clears the margins. Collapsed
     * reverses this, with an 80 dp left and 130 dp right margin. The cast requires
     * LinearLayout.LayoutParams, and only tcqLayout is checked for null.
     */
    public final void setTcqPanelExpanded(boolean expanded) {
        if (tcqLayout == null) return;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tcqLayout.getLayoutParams();
        if (expanded) {
            setTcqLayout.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.GONE);
            params.setMargins(0,0,0,0);
        } else {
            setTcqLayout.setVisibility(View.GONE);
            settingView.setVisibility(View.VISIBLE);
            params.setMargins(dp2px(80.0F),0,dp2px(130.0F),0);
        }
        tcqLayout.setLayoutParams(params);
    }

    /**
     * These two methods swap between the full panel and the small open button, using views looked
     * up in onCreate.
     */
    public final void showTcqPanel() {
        openTcqLayout.setVisibility(View.GONE);
        tcqLayout.setVisibility(View.VISIBLE);
    }

    public final void showOpenTcqButton() {
        tcqLayout.setVisibility(View.GONE);
        openTcqLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Debug only. The exposure text is set inside a post, so the update runs through the view's
     * queue on the main thread.
     */
    public final void showRecordDebugInfo() {
        if (!Logger2.isDebug()) return;
        TextView debugTv = findViewById(R.id.record_debug_info);
        if (debugTv == null) return;
        debugTv.post(() -> {
            debugTv.setText(LiveShortVideoManager.getInstance().getExposureInfo());
        });
    }

    /**
     * The mask shows only when record permission is present and the new state is true. Every other
     * combination hides it.
     */
    @Override
    public void updatePermissionState(boolean state) {
        super.updatePermissionState(state);
        if (hasRecordPermission()) {
            if (state) showContentMaskView();
            else hideContentMaskView();
        } else {
            hideContentMaskView();
        }
    }

    /**
     * Expands the panel, looks the controls up again, restores them from stored values and
     * attaches new listeners. Each setOn... call replaces the listener set by any earlier opening.
     */
    public final void openTcqSettings() {
        setTcqPanelExpanded(true);

        ImageView btnClose = findViewById(R.id.btn_close);
        SeekBar speedSeekBar = findViewById(R.id.speed_seekbar);
        SeekBar fontSeekBar = findViewById(R.id.font_seekbar);
        SeekBar alphaSeekBar = findViewById(R.id.alpha_seekbar);
        ImageView btnRed = findViewById(R.id.btn_red);
        ImageView btnBlue = findViewById(R.id.btn_blue);
        ImageView btnYellow = findViewById(R.id.btn_yellow);
        ImageView btnOrange = findViewById(R.id.btn_orange);
        ImageView btnWhite = findViewById(R.id.btn_white);

        int tcqSpeed = SP.getInstance().getYaoqiVideoTcqSpeed();
        int tcqSize = SP.getInstance().getYaoqiVideoTcqSize();
        String tcqColor = SP.getInstance().getYaoqiVideoTcqColor();
        String tcqAlpha = SP.getInstance().getYaoqiVideoTcqAlpha();
        int tcqAlphaProgress = SP.getInstance().getYaoqiVideoTcqAlphaProgress();

        // Reloaded from the stored speed, so the running loop matches the position the speed bar
        // is restored to.
        scrollDelay = tcqSpeed;

        // The speed bar restores its own stored progress rather than the delay, because 600 /
        // progress cannot be reversed: progress 90 and 100 both give 6 ms.
        speedSeekBar.setProgress(SP.getInstance().getYaoqiVideoSeekSpeed());
        fontSeekBar.setProgress(tcqSize);
        alphaSeekBar.setProgress(tcqAlphaProgress);

        if (tcqTextView != null) tcqTextView.setTextSize(tcqSize);

        // Enlarges only the button whose color matches the stored string. A stored color outside
        // these five leaves every button as the layout drew it.
        switch (tcqColor) {
            case "#FF2D2D":
                btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_big);
                break;
            case "#96BEFF":
                btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_big);
                break;
            case "#E0FF20":
                btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_big);
                break;
            case "#ED852E":
                btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_big);
                break;
            case "#FFFFFF":
                btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_big);
                break;
        }

        applyTcqBackground(tcqAlpha);

        // Each color button takes its large drawable, gives the other four their small ones,
        // recolors the script text and stores the choice.
        btnRed.setOnClickListener(view -> applyRedStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, view));

        btnBlue.setOnClickListener(view -> applyBlueStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, view));

        btnYellow.setOnClickListener(view -> applyYellowStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, view));

        btnOrange.setOnClickListener(view -> applyOrangeStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, view));

        btnWhite.setOnClickListener(view -> applyWhiteStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, view));

        btnClose.setOnClickListener(this::onTcqBackClick);


        // Moving the bar stores both the raw progress and the derived delay, then restarts the
        // loop at the new pace. The resend does not check isRecording(), so dragging also sets the
        // script scrolling while idle.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the divisor, taken as at least 1 so a progress of 0 gives the
                // slowest tick; the delay is inversely proportional, e.g. progress 6 gives a
                // 100 ms tick and progress 60 gives 10 ms.
                int speed = 600/Math.max(1, progress);
                SP.getInstance().setYaoqiVideoSeekSpeed(progress);
                SP.getInstance().setYaoqiVideoTcqSpeed(speed);
                WSYaoQiVideoRecordDetailActivity.this.scrollDelay = speed;

                WSYaoQiVideoRecordDetailActivity.this.cancelScrollTick();
                scrollHandler.sendEmptyMessageDelayed(1, WSYaoQiVideoRecordDetailActivity.this.scrollDelay);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress is the text size. setTextSize(float) reads it in scaled pixels.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (tcqTextView != null) tcqTextView.setTextSize(progress);
                SP.getInstance().setYaoqiVideoTcqSize(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress digits become the color's leading alpha byte: 5 gives "#05000000",
                // 50 gives "#50000000", and a progress of 100 or more keeps the default string.
                // Color.parseColor reads that byte as hex, so progress 50 means alpha 0x50, which
                // is 80 of 255.
                String targetAlpha="#B2000000";
                String strAlpha= progress+"";
                if (strAlpha.length()==1) {
                    targetAlpha="#0"+strAlpha+"000000";
                }else if (strAlpha.length()==2) {
                    targetAlpha="#"+strAlpha+"000000";
                }
                // Both the string and the raw progress are stored, so openTcqSettings can restore
                // the bar position without parsing the string back.
                SP.getInstance().setYaoqiVideoTcqAlpha(targetAlpha);
                SP.getInstance().setYaoqiVideoTcqAlphaProgress(progress);

                applyTcqBackground(targetAlpha);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    }

    /**
     * The red-button click as unnamed.VideoRecordDetailClickListener passes it on.
     */
    public static void applyRedStyleOf(WSYaoQiVideoRecordDetailActivity activity, ImageView btnRed,
                                       ImageView btnBlue, ImageView btnYellow, ImageView btnOrange,
                                       ImageView btnWhite, View clickedView) {
        activity.applyRedStyle(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, clickedView);
    }

    /**
     * The five apply methods differ only in which button gets its large drawable and which color
     * string is set on the text and stored.
     */
    private void applyRedStyle(ImageView btnRed, ImageView btnBlue, ImageView btnYellow,
                               ImageView btnOrange, ImageView btnWhite, View clickedView) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_big);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);

        tcqTextView.setTextColor(Color.parseColor("#FF2D2D"));
        SP.getInstance().setYaoqiVideoTcqColor("#FF2D2D");
    }

    private void applyBlueStyle(ImageView btnRed, ImageView btnBlue, ImageView btnYellow,
                                ImageView btnOrange, ImageView btnWhite, View clickedView) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_big);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);

        tcqTextView.setTextColor(Color.parseColor("#96BEFF"));
        SP.getInstance().setYaoqiVideoTcqColor("#96BEFF");
    }

    private void applyYellowStyle(ImageView btnRed, ImageView btnBlue, ImageView btnYellow,
                                  ImageView btnOrange, ImageView btnWhite, View clickedView) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_big);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);

        tcqTextView.setTextColor(Color.parseColor("#E0FF20"));
        SP.getInstance().setYaoqiVideoTcqColor("#E0FF20");
    }

    private void applyOrangeStyle(ImageView btnRed, ImageView btnBlue, ImageView btnYellow,
                                  ImageView btnOrange, ImageView btnWhite, View clickedView) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_big);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);

        tcqTextView.setTextColor(Color.parseColor("#ED852E"));
        SP.getInstance().setYaoqiVideoTcqColor("#ED852E");
    }

    private void applyWhiteStyle(ImageView btnRed, ImageView btnBlue, ImageView btnYellow,
                                 ImageView btnOrange, ImageView btnWhite, View clickedView) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_big);

        tcqTextView.setTextColor(Color.parseColor("#FFFFFF"));
        SP.getInstance().setYaoqiVideoTcqColor("#FFFFFF");
    }

    /**
     * Only with scriptStatus 2, this stops the scroll loop and returns the script to the top for a
     * new take.
     */
    public final void resetScrollPosition() {
        if (scriptStatus==2) {
            cancelScrollTick();
            if (null != tcqScrollView) tcqScrollView.scrollTo(0, 0);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onCameraSwitchClick(View v) {
        resetRecorder();
    }

    private void onRecordAgainClick(View v) {
        showReconfirmDialog();
    }

    /**
     * The helper screen receives the Id and Title extras of the current intent.
     */
    private void onHelperClick(View v) {
        Intent intent = getIntent();
        Bundle bundleData = new Bundle();
        bundleData.putString("Id", intent.getStringExtra("Id"));
        bundleData.putString("Title", intent.getStringExtra("Title"));
        startFragment(WSVideoRecordHelperFragment.class, WSVideoRecordHelperActivity.class, bundleData);
    }

    private void onSettingClick(View view) {
        openTcqSettings();
    }

    private void onTcqCloseClick(View view) {
        showOpenTcqButton();
    }

    private void onTcqOpenClick(View view) {
        showTcqPanel();
    }

    /**
     * Confirming the headset tip starts recording at once through onRecordClick. Dropping the
     * reference stops onVolumeKey from targeting a dialog that is gone.
     */
    private void onHeadsetDialogDone() {
        headsetTipDialog = null;
        onRecordClick();
    }

    private void onHeadsetDialogDismiss(DialogInterface dialog) {
        headsetTipDialog = null;
    }

    /**
     * Maximum check in milliseconds. With a maximum of 60, a duration of 60000 or more stops the
     * UI, blocks further recording and shows the timeout toast.
     */
    private void finishRecordIfEnough() {
        if (duration >= SP.getInstance().getUgcDurationMax() * 1000L) {
            pauseRecordingUi();
            recordCompleted = true;
            showRecordTimeoutToast();
        }
    }

    /**
     * startRecordingFlow is handed to toast along with the text, which includes the maximum in
     * seconds.
     */
    public final void showRecordTimeoutToast() {
        toast("视频已拍完" + SP.getInstance().getUgcDurationMax() + "秒，正在跳至试看页面...", this::startRecordingFlow);
    }

    /**
     * Stores the audio path, then closes the load dialog now and again in
     * dismissLoadDialogDelayed, which opens the review page.
     */
    private void onNsAudioReady(String file) {
        nsAudioFile = file;
        closeSimpleLoadDialog();
        dismissLoadDialogDelayed();
    }

    /**
     * Runs from a post in onSectionRecording, so duration is read when the post runs, not when it
     * was queued.
     */
    private void updateActionByDuration() {
        if (duration >= MIN_DURATION_MS) showReviewAction();
        else showStartAction();
    }

    /**
     * After 500 ms on the main thread, closes the load dialog once more and opens the review page.
     */
    public final void dismissLoadDialogDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeSimpleLoadDialog();
                openReviewPage();
            }
        }, 500);
    }

    /**
     * Review extras: the current intent's Id and Title, the output path, the noise-suppressed
     * audio (empty when skipped) and the duration in milliseconds.
     */
    public final void openReviewPage() {
        Intent intent = getIntent();
        Bundle bundleData = new Bundle();
        bundleData.putString("Id", intent.getStringExtra("Id"));
        bundleData.putString("Title", intent.getStringExtra("Title"));
        bundleData.putString("VideoFile", getOutputPath());
        bundleData.putString("NSAudioFile", nsAudioFile);
        bundleData.putLong("VideoDuration", duration);
        startFragment(WSYaoQiVideoRecordReviewFragment.class, WSYaoQiVideoRecordReviewActivity.class, bundleData);
    }

    private void onActionClick(View v) {
        onRecordClick();
    }

    /**
     * When no section was added since the last save and the output file exists, the saved video
     * goes straight to review. For example, after saving 3 sections recordedCount is 3, so tapping
     * review again skips the save. Otherwise the count is taken, a full-screen loading dialog
     * shows, and saveRecordState starts a save whose callbacks above close that dialog or lead on
     * to review.
     */
    public final void startRecordingFlow() {
        if (recordedCount == getSectionCount() && hasOutputFile()) {
            openReviewPage();
        } else {
            recordedCount = getSectionCount();
            showSimpleLoadDialog_Fullscreen();
            updateSimpleLoadDialogTip(getString(R.string.video_record_str_24));
            saveRecordState();
        }
    }

    /**
     * Restores the idle controls after a countdown is cancelled. It matches pauseRecordingUi
     * except that it stops neither recording nor the scroll loop.
     */
    public final void updateRecordingControls() {
        if (duration >= MIN_DURATION_MS) showReviewAction();
        else showStartAction();
        updateActionVisibility(true);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateAgainHelperVisibility(true, false);
        setRecordStateUi(false);
    }

    /**
     * hasCountdown is captured before stopCountdown nulls the timer. Only an interrupted countdown
     * needs the controls restored, because starting one had hidden the camera switch and set the
     * stop action.
     */
    public final void pauseRecording() {
        boolean hasCountdown = (null != countdownTimer);
        stopCountdown();
        if (hasCountdown) updateRecordingControls();
        setRecordStateUi(true);
    }

    /**
     * Stops recording and the scroll loop, then shows the idle controls. The action shows review
     * once duration reaches MIN_DURATION_MS and start before that, and the camera switch and
     * head-position guide return.
     */
    public final void pauseRecordingUi() {
        stopRecording();
        cancelScrollTick();
        if (duration >= MIN_DURATION_MS) showReviewAction();
        else showStartAction();
        updateActionVisibility(true);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateAgainHelperVisibility(true, false);
        setRecordStateUi(true);
    }

    public final void setRecordStateUi(boolean isStart) {
    }

    /**
     * Key and media presses act as a tap only while the action button is visible. If the window
     * lacks focus but the headset tip is open, the tip is dismissed first, with any error ignored,
     * and then recording begins. In any other case the press does nothing.
     */
    public final void onVolumeKey() {
        if (hasWindowFocus() && actionVisibility == View.VISIBLE) {
            onRecordClick();
        } else if (null != headsetTipDialog && actionVisibility == View.VISIBLE) {
            try {
                headsetTipDialog.dismissAllowingStateLoss();
            } catch (Throwable ignore) {
            }
            onRecordClick();
        }
    }

    /**
     * The progress is set inside a post so it runs on the main thread, with duration cast to int.
     */
    public void updateProgressBar() {
        final UIVideoRecordProgressBar progressBar = findViewById(R.id.record_progress);
        if (null == progressBar) return;
        progressBar.post(() -> {
            progressBar.setProgress((int) duration);
        });
    }

    /**
     * Resets the counters and controls for a fresh take, then prepares the screen. That covers the
     * title from the Title extra (empty when missing), progress back to zero, the media cache
     * cleared, a storage warning, full window brightness, the headset tip and an optional router
     * check with empty callbacks.
     */
    public final void initRecordPage() {
        recordedCount = 0;
        duration = 0;
        recordCompleted = false;

        stopCountdown();
        resetRecordingUi();

        Intent intent = getIntent();
        TextView tvTitle = findViewById(R.id.record_title);
        if (null != tvTitle) {
            String title = (null == intent) ? "" : intent.getStringExtra("Title");
            if (TextUtils.isEmpty(title)) title = "";
            tvTitle.setText(title);
        }
        // progress
        updateProgressBar();
        SP.getInstance().clearMediaCache(null, null);
        if (!SP.getInstance().hasEnoughExternalSpace()) {
            showConfirmDialog(getString(R.string.tip_text_36), getString(R.string.tip_text_37), null, null);
        }

        // screenBrightness 1.0F asks for full brightness for this window only.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0F;
        getWindow().setAttributes(lp);

        // A tip already showing is dismissed before the new one is created, so only one is
        // tracked. Errors from dismissing are ignored.
        if (SP.getInstance().shouldShowVideoRecordHeadsetTip()) {
            try {
                if (null != headsetTipDialog) headsetTipDialog.dismissAllowingStateLoss();
            } catch (Throwable ignore) {
            }
            headsetTipDialog = new HeadsetTipDialog();
            headsetTipDialog.setOnConfirmListener(this::onHeadsetDialogDone);
            headsetTipDialog.setOnDismissListener(this::onHeadsetDialogDismiss);
            headsetTipDialog.show(getSupportFragmentManager(), "WSVideoRecordHeadsetTipDialog");
        }

        if (AppConfig.getInstance().isRouterCheckEnabled()) {
            RouterUploader.getInstance().checkRouterAsync(new RouterUploader.CheckCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(boolean enable) {
                }
            });
        }
    }

    /**
     * Fresh-take controls: the plain start label, the action button and camera switch visible, the
     * again button hidden, and the helper shown only when there are no sections.
     */
    public final void resetRecordingUi() {
        showStartActionOnly();
        updateActionVisibility(true);
        setChangeCameraVisible(true);
        setHeadPosVisible(true);
        updateAgainHelperVisibility(false, true);
        setRecordStateUi(false);
    }

    /**
     * Full reset for re-recording. The fields are cleared first, then the script returns to the
     * top, the preview restarts, any countdown stops and the controls reset. The bar then drops to
     * zero because duration is already 0.
     */
    public void resetRecordingState() {
        nsAudioFile = "";
        recordedCount = 0;
        duration = 0;
        recordCompleted = false;

        resetScrollPosition();
        restartPreview();
        pauseRecording();
        resetRecordingUi();
        updateProgressBar();
    }

    /**
     * isPause shows the again button when sections exist, and isStart shows the helper only when
     * there are none. While paused with no sections, the helper shows even when isStart is false,
     * so pauseRecordingUi before the first section leaves it visible. The stroke tips follow this
     * pair, and the subtitle does the opposite.
     */
    public final void updateAgainHelperVisibility(boolean isPause, boolean isStart) {
        TextView tvAgain = findViewById(R.id.record_again);
        if (null != tvAgain) {
            tvAgain.setVisibility((isPause && getSectionCount() > 0) ? View.VISIBLE : View.INVISIBLE);
        }
        TextView tvHelper = findViewById(R.id.record_helper);
        if (null != tvHelper) {
            tvHelper.setVisibility((isStart && getSectionCount() <= 0) ? View.VISIBLE : View.INVISIBLE);
        }

        if (isPause && null != tvAgain && null != tvHelper) {
            if (getSectionCount() <= 0 && tvAgain.getVisibility() != View.VISIBLE) {
                tvHelper.setVisibility(View.VISIBLE);
            }
        }

        // The tip text shows the configured minimum and maximum in seconds, so 10 and 60 give the
        // range 10~60.
        StrokeTextView stokeTips = findViewById(R.id.tv_stoke_tips);
        StrokeTextView stokeTips1 = findViewById(R.id.tv_stoke_tips1);
        long maxDur = SP.getInstance().getUgcDurationMax();
        stokeTips.setText("拍摄时长：" + SP.getInstance().getUgcDurationMin() + "~" + maxDur + "s");

        boolean tOn = (tvAgain != null && tvAgain.getVisibility() == View.VISIBLE);
        boolean hOn = (tvHelper != null && tvHelper.getVisibility() == View.VISIBLE);
        stokeTips.setVisibility((tOn || hOn) ? View.VISIBLE : View.INVISIBLE);
        stokeTips1.setVisibility((tOn || hOn) ? View.VISIBLE : View.INVISIBLE);


        TextView tvSubtitle = findViewById(R.id.record_tip_subtitle);
        if (null != tvSubtitle) {
            boolean tvAgainOn = (tvAgain != null && tvAgain.getVisibility() == View.VISIBLE);
            boolean tvHelperOn = (tvHelper != null && tvHelper.getVisibility() == View.VISIBLE);
            tvSubtitle.setVisibility((tvAgainOn || tvHelperOn) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Re-recording asks for confirmation only when at least one section exists, and confirming
     * runs resetRecordingState. With no sections the tap does nothing.
     */
    public final void showReconfirmDialog() {
        if (getSectionCount() > 0) {
            ReConfirmDialog dialog = new ReConfirmDialog();
            dialog.setOnConfirmListener(this::resetRecordingState);
            dialog.show(getSupportFragmentManager(), "VideoRecordReConfirmDialog");
        }
    }

    /**
     * Single entry for the action button, key presses and the headset tip. It checks in order: a
     * completed take, permission, a running recording, a running countdown, enough duration, and
     * otherwise starts a countdown.
     */
    public final void onRecordClick() {
        if (recordCompleted) {
            showRecordTimeoutToast();
            return;
        }
        if (!hasRecordPermission()) return;
        if (isRecording()) {
            pauseRecordingUi();
            // Stopping a take that already meets the minimum goes straight on to saving. A shorter
            // take only pauses.
            if (duration >= MIN_DURATION_MS) startRecordingFlow();
        } else if (countdown > 0) {
            pauseRecording();
        } else if (duration >= MIN_DURATION_MS) {
            startRecordingFlow();
        } else {
            // Starting a section requests audio focus, switches the action to stop and hides the
            // camera switch and side buttons. Recording begins only when the countdown ends.
            requestAudioFocus();
            showStopAction();
            setChangeCameraVisible(false);
            updateAgainHelperVisibility(false, false);
            startCountdown(this::startRecordAfterCountdown);
            setRecordStateUi(false);
        }
    }

    /**
     * Returns true when the requested visibility differs from actionVisibility and a change is
     * posted. Because actionVisibility updates only when the post runs, two calls made before then
     * both return true and both post.
     */
    public final boolean updateActionVisibility(boolean isStart) {
        int visibility = isStart ? View.VISIBLE : View.INVISIBLE;
        if (visibility != actionVisibility) {
            View record = findViewById(R.id.record_action);
            if (null != record) record.post(() -> setViewVisibility(record, visibility));
            return true;
        }
        return false;
    }

    /**
     * Reads the visibility back instead of storing the argument, so actionVisibility holds what
     * the view reports.
     */
    private void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
        actionVisibility = view.getVisibility();
    }

    /**
     * After the countdown, scrolling and recording start, and the action stays hidden until
     * onSectionRecording reports MIN_DURATION_MS. With a 10-second minimum, a new take cannot be
     * stopped from the button during its first 10000 ms.
     */
    private void startRecordAfterCountdown() {
        scheduleScrollTick();
        startRecordingSession();
        updateActionVisibility(duration >= MIN_DURATION_MS);
        setHeadPosVisible(false);
    }

    /**
     * Counts 3, 2, 1 in one-second steps. The timer first fires after 1000 ms, and each tick
     * decrements on the Timer thread and posts its UI work to the root container. On the third
     * tick countdown reaches 0, so stopCountdown and then onFinished are posted, in that order. A
     * timer left from an earlier call is cancelled first.
     */
    public final void startCountdown(Runnable onFinished) {
        View v = findViewById(R.id.record_timer);
        if (null != v) v.setVisibility(View.VISIBLE);

        countdown = 3;
        showCountdownText();
        hideCountdownAnimated();

        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // countdown changes on the Timer thread, while onRecordClick and stopCountdown
                // read or reset it on the main thread.
                countdown--;
                View vContainer = getRootContainer();
                if (countdown == 0) {
                    if (null != vContainer) vContainer.post(WSYaoQiVideoRecordDetailActivity.this::stopCountdown);

                    if (null != vContainer) vContainer.post(() -> {
                        if (null != onFinished) onFinished.run();
                    });
                } else {
                    if (null != vContainer) vContainer.post(() -> {
                        showCountdownText();
                        hideCountdownAnimated();
                    });
                }
            }
        }, 1000, 1000);
    }

    public final void showCountdownText() {
        final TextView tv = findViewById(R.id.record_timer);
        if (null != tv) {
            tv.setText(String.valueOf(countdown));
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the countdown view's animation, hides the view, cancels the timer and zeroes
     * countdown. With no countdown running, it only hides the view and sets zero.
     */
    public final void stopCountdown() {
        View v = findViewById(R.id.record_timer);
        if (null != v) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
        }
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdown = 0;
    }

    /**
     * A one-second fade and shrink toward the view's center, matching the timer period, so each
     * number fades as the next arrives. The view is hidden when the animation ends.
     */
    public final void hideCountdownAnimated() {
        final TextView a = findViewById(R.id.record_timer);
        if (null != a) {
            AnimationSet sa = new AnimationSet(true);
            sa.setDuration(1000);
            sa.setInterpolator(new AccelerateInterpolator());
            sa.addAnimation(new AlphaAnimation(1.0F, 0.0F));
            sa.addAnimation(new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5F));
            sa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    a.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            a.startAnimation(sa);
        }
    }

    /**
     * The label changes once sections exist, using video_record_list_str_39 instead of str_36.
     * setBounds is needed because setCompoundDrawables draws with the drawable's existing bounds.
     */
    public final void showStartAction() {
        TextView tvAction = findViewById(R.id.record_action);
        if (null != tvAction) {
            Drawable action = getResources().getDrawable(R.drawable.vr_start_action);
            if (null != action)
                action.setBounds(0, 0, action.getIntrinsicWidth(), action.getIntrinsicHeight());
            tvAction.setCompoundDrawables(null, action, null, null);
            if (getSectionCount() > 0) tvAction.setText(R.string.video_record_list_str_39);
            else tvAction.setText(R.string.video_record_list_str_36);
        }
    }

    //添加提示开始
    public final void showStartActionOnly() {
        // Like showStartAction but always uses the no-sections label. resetRecordingUi calls it
        // right after the counts are cleared.
        TextView tvAction = findViewById(R.id.record_action);
        if (null != tvAction) {
            Drawable action = getResources().getDrawable(R.drawable.vr_start_action);
            if (null != action) action.setBounds(0, 0, action.getIntrinsicWidth(), action.getIntrinsicHeight());
            tvAction.setCompoundDrawables(null, action, null, null);
            tvAction.setText(R.string.video_record_list_str_36);
        }
    }

    /**
     * Set when a countdown begins and kept through recording, until a pause restores start or
     * review.
     */
    public final void showStopAction() {
        TextView tvAction = findViewById(R.id.record_action);
        if (null != tvAction) {
            Drawable action = getResources().getDrawable(R.drawable.vr_stop_action);
            if (null != action)
                action.setBounds(0, 0, action.getIntrinsicWidth(), action.getIntrinsicHeight());
            tvAction.setCompoundDrawables(null, action, null, null);
            tvAction.setText(R.string.video_record_list_str_40);
        }
    }

    /**
     * Shown once duration reaches MIN_DURATION_MS, so the next tap saves and opens review.
     */
    public final void showReviewAction() {
        TextView tvAction = findViewById(R.id.record_action);
        if (null != tvAction) {
            Drawable action = getResources().getDrawable(R.drawable.vr_review_action);
            if (null != action)
                action.setBounds(0, 0, action.getIntrinsicWidth(), action.getIntrinsicHeight());
            tvAction.setCompoundDrawables(null, action, null, null);
            tvAction.setText(R.string.video_record_list_str_61);
        }
    }

    /**
     * The camera switch shows when idle. onRecordClick hides it as a countdown begins.
     */
    public final void setChangeCameraVisible(boolean isStart) {
        final TextView tvChanger = findViewById(R.id.record_change_camera);
        if (null != tvChanger) {
            tvChanger.setVisibility(isStart ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The head-position guide hides once recording starts and returns on pause or reset.
     */
    public final void setHeadPosVisible(boolean isStart) {
        final View vHeadPos = findViewById(R.id.record_head_pos);
        if (null != vHeadPos) {
            vHeadPos.setVisibility(isStart ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closing the settings collapses the panel and rewinds the script to the top. Scrolling
     * resumes only if recording is running.
     */
    private void onTcqBackClick(View view) {
        setTcqPanelExpanded(false);
        cancelScrollTick();

        tcqScrollView.scrollTo(0, 0);
        if (isRecording()) scheduleScrollTick();
    }

    /**
     * Queues the first tick, and each later tick is queued by scrollHandler itself.
     */
    public final void scheduleScrollTick() {
        if (scriptStatus==2) scrollHandler.sendEmptyMessageDelayed(1, scrollDelay);
    }

    /**
     * Removing every pending message and callback of scrollHandler ends the loop.
     */
    public void cancelScrollTick() {
        if (scriptStatus==2) scrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the audio path for review, or an empty string when noise suppression did not run.
     */
    public interface NsAudioCallback {
        void onResult(String nsAudioFile);
    }
}
