/*
 * Runs a video recording screen with a scrolling script panel over the camera preview, a
 * three-second countdown before each recording section, and a save step that opens a review screen
 * with the finished file. Script id, title and text arrive as intent extras, and the
 * getScriptDetail request overwrites them on every resume. The screen moves between idle,
 * countdown, recording and stopped layouts by toggling the same guide, camera-switch, title,
 * retake and action views. A Timer drives the countdown and posts each tick back to the main
 * thread, while a main-looper Handler moves the script. Script-panel speed, font size, color and
 * background alpha are written to SP and read back by loadTcqSettings and the settings sheet.
 */
package cn.fenvatec.app.workstation.mediavideos;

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
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ScriptDetailResult;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalritec.core.live.BaseShortVideoActivity;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.AppInitializer;
import unnamed.LiveShortVideoManager;
import unnamed.Logger2;
import unnamed.ExitConfirmDialog;
import unnamed.ReConfirmDialog;

/**
 * The base class supplies preview, recording, sections and saving; this subclass adds the script
 * panel, the countdown and the button layouts, and reacts to the base callbacks.
 */
public class WSMediaVideoActivity extends BaseShortVideoActivity {
    public String scriptId;
    public String scriptTitle;

    public TextView timeView;
    public TextView titleView;

    /**
     * Total recorded milliseconds across all sections, as reported by onSectionRecording; it
     * drives the clock, the ten-minute limit and the duration handed to review.
     */
    public long videoDuration;
    public String script = "";
    /**
     * Intent extra; 1 makes onCreate call restartRecording at once, so the countdown starts
     * without a tap.
     */
    public int retake = 0;
    /**
     * Intent extra passed on to review; 1 also makes back, with nothing recorded, open
     * LookScriptFragment for scriptId before leaving.
     */
    public int from = 0;
    /**
     * Set only by a successful getScriptDetail response, so it is null in the review bundle if
     * that request has not succeeded.
     */
    public String makeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout goes in through the base class's mask view, which onReady and
        // updatePermissionState later show or hide.
        setContentMaskView(R.layout.activity_media_video);

        // Missing extras leave the strings null and the ints 0, so script can become null here
        // even though the field starts as an empty string.
        scriptId = getIntent().getStringExtra("id");
        scriptTitle = getIntent().getStringExtra("title");
        script = getIntent().getStringExtra("script");
        retake = getIntent().getIntExtra("retake", 0);
        from = getIntent().getIntExtra("from", 0);

        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_media_title);
        titleView.setText(scriptTitle);

        View btnClose = findViewById(R.id.close);
        if (btnClose != null) {
            btnClose.setOnClickListener(this::onCloseClicked);
        }

        ImageView btnChangeCamera = (ImageView) findViewById(R.id.record_change_camera);
        if (btnChangeCamera != null) {
            btnChangeCamera.setOnClickListener(this::onChangeCameraClicked);
        }

        View btnStart = findViewById(R.id.record_action);
        if (btnStart != null) {
            btnStart.setOnClickListener(this::onRecordActionClicked);
        }

        ImageView btnAgain = (ImageView) findViewById(R.id.record_again);
        if (btnAgain != null) {
            btnAgain.setOnClickListener(this::onRecordAgainClicked);
        }

        ImageView ivBeauty = (ImageView) findViewById(R.id.iv_beauty);
        if (ivBeauty != null) {
            ivBeauty.setOnClickListener(this::onBeautyClicked);
        }

        openTcqLayout = findViewById(R.id.ll_open_tcq);
        tcqLayout = findViewById(R.id.ll_tcq);
        scrollView = findViewById(R.id.tcq_scrollView);
        ImageView ivTcqClose = findViewById(R.id.iv_tcq_close);
        ImageView ivTcqSetting = findViewById(R.id.iv_tcq_setting);
        scriptView = (TextView) findViewById(R.id.tv_tcq_text);

        // Two leading blank lines put the first script line below the top edge of the panel;
        // loadScriptDetail uses the same prefix when the server text arrives.
        scriptView.setText("\n\n" + script);

        if (ivTcqSetting != null) {
            ivTcqSetting.setOnClickListener(this::onTcqSettingClicked);
        }

        if (ivTcqClose != null) {
            ivTcqClose.setOnClickListener(this::onTcqCloseClicked);
        }

        if (openTcqLayout != null) {
            openTcqLayout.setOnClickListener(this::onTcqOpenClicked);
        }

        // Must run after scriptView is found, because it returns early, after setting
        // scrollInterval, when the view is null.
        loadTcqSettings();

        // With no script text the panel starts collapsed and only its open button shows; the
        // scroll handler also refuses to move an empty script.
        if (TextUtils.isEmpty(script)) {
            tcqLayout.setVisibility(View.GONE);
            openTcqLayout.setVisibility(View.VISIBLE);
        }

        // 重置录制状态
        resetRecordingState();

        // 重新录制
        if (retake == 1) {
            // Takes the same path as the restartVideo broadcast, so the three-second countdown
            // begins as soon as the screen opens.
            restartRecording();
        }
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);

        // Fetched on every resume, so the server title and script replace what the intent carried.
        loadScriptDetail();

        updateTimeDisplay();

        // Recorded sections mean the session was left part way; onPause stopped recording, so a
        // fresh countdown resumes it without waiting for a tap.
        if (getSectionCount() > 0) {
            startCountdown();
        }
    }

    @Override
    public void onPause(Bundle outState) {
        super.onPause(outState);

        // cancelCountdownAndReset, not cancelCountdown, so a countdown cut short by pausing leaves
        // the stopped layout with start and retake showing.
        cancelCountdownAndReset();

        // 停止录制
        stopRecordingUi();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; both resets then clear the
        // duration, countdown, scroll position and preview for a new take.
        setIntent(intent);
        resetRecordingState();
        resetForNewVideo();
    }

    @Override
    public void onReady() {
        super.onReady();

        Logger2.debug("Live-ShortVideo", "ViewSize: " + previewWidth + "x" + previewHeight);
        showContentMaskView();
    }

    @Override
    public void updatePermissionState(boolean hasAll) {
        super.updatePermissionState(hasAll);
        // The controls show only when the recorder is ready and every permission is granted;
        // either one missing hides the mask.
        if (isRecordReady()) {
            if (hasAll) {
                showContentMaskView();
            } else {
                hideContentMaskView();
            }
        } else {
            hideContentMaskView();
        }
    }

    @Override
    public int getVideoBitrate() {
        // Encoder bitrate, audio config and background music path all come from SP, so they follow
        // stored settings rather than anything chosen on this screen.
        return SP.getInstance().getVideoBitrate();
    }

    @Override
    public AudioEncodeConfig getAudioConfig() {
        return SP.getInstance().getAudioEncodeConfig();
    }

    @Override
    public String getMusicPath() {
        return SP.getInstance().getAudioPath();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Headset hook presses are consumed here so the base handler never sees them.
        switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
        }

        // Only the key-down of numpad 0 is swallowed; its key-up and every other key go on to the
        // base handler.
        if (e.getAction() == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_NUMPAD_0) {
            return true;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onRecordStopped() {
        super.onRecordStopped();
        View root = getRootContainer();
        if (null != root) {
            // The limit check is posted to the root view so it runs on the main thread after the
            // base class finishes its own stop handling; with no root view the check is skipped.
            root.post(this::checkRecordDurationLimit);
        }
    }

    private void checkRecordDurationLimit() {
        // 10 * 60 * 1000 = 600000 ms, ten minutes; at or past that total the session is stopped
        // and saved, the same as tapping the stop action.
        if (videoDuration >= 10 * 60 * 1000) {
            // 录制完成
            stopRecordingUi();
            // 保存视频
            showSaveLoading();
        }
    }

    @Override
    public void onSectionRecording(long duration, long totalDuration, int times) {
        super.onSectionRecording(duration, totalDuration, times);
        // totalDuration covers all sections, so the value keeps growing across pauses; sections of
        // 30000 and 45000 ms give 75000, shown as 00:01:15.
        this.videoDuration = totalDuration;
        updateTimeDisplay();
    }

    public final void showSaveLoading() {
        showSaveLoadingDialog();
    }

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

    /**
     * Main-looper handler whose only use is to delay the jump to the review screen.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onSaveVideoSuccess(String videoPath) {
        super.onSaveVideoSuccess(videoPath);
        // closeSimpleLoadDialog runs here and again inside the delayed task in onSaveFinished.
        closeSimpleLoadDialog();
        onSaveFinished();
    }

    public final void onSaveFinished() {
        // The review screen is opened from a task posted 10 ms later, after this save callback has
        // returned.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeSimpleLoadDialog();
                // 页面跳转
                openReviewActivity();
            }
        }, 10);
    }

    public final void openReviewActivity() {
        // These keys are what the review screen receives; VideoFile is the base class's output
        // path, VideoDuration the total in milliseconds, and makeType may be null.
        Bundle bundle = new Bundle();
        bundle.putString("id", scriptId);
        bundle.putString("title", scriptTitle);
        bundle.putString("script", script);
        bundle.putString("VideoFile", getOutputPath());
        bundle.putLong("VideoDuration", videoDuration);
        bundle.putInt("from", from);
        bundle.putString("makeType", makeType);

        // 打开媒体视频审核页面
        startFragment(WSMediaVideoReviewFragment.class, WSMediaVideoReviewActivity.class, bundle);
        // finish removes this screen, so back from review does not return to this recorder.
        finish();
    }

    private void onBeautyClicked(View view) {
        showBeautySheet();
    }

    public LinearLayout openTcqLayout;
    public LinearLayout tcqLayout;
    public ScrollView scrollView;
    /**
     * Last offset read by the scroll handler; written on each step and read only right after.
     */
    public int scrollY = 1;
    /**
     * Milliseconds between 2-pixel scroll steps; 200 until loadTcqSettings replaces it with the
     * stored speed.
     */
    public long scrollInterval = 200;

    private void onTcqOpenClicked(View view) {
        showTcqPanel();
    }

    private void onTcqCloseClicked(View view) {
        hideTcqPanel();
    }

    public final void showTcqPanel() {
        // Exactly one of the panel and its open button is visible after either of these two
        // methods.
        openTcqLayout.setVisibility(View.GONE);
        tcqLayout.setVisibility(View.VISIBLE);
    }

    public final void hideTcqPanel() {
        tcqLayout.setVisibility(View.GONE);
        openTcqLayout.setVisibility(View.VISIBLE);
    }

    private void onTcqSettingClicked(View view) {
        showTcqSettingSheet();
    }

    public final void showBeautySheet() {
        // A new sheet is inflated on every call; each slider shows the current beauty value scaled
        // to 0–100 and writes its changes straight back.
        BottomSheetDialog dialog = new BottomSheetDialog(WSMediaVideoActivity.this, R.style.AppTheme);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        dialog.setContentView(view);

        ImageView btnClose = view.findViewById(R.id.btn_close);
        SeekBar mbSeekBar = view.findViewById(R.id.mb_seekbar);
        SeekBar mpSeekBar = view.findViewById(R.id.mp_seekbar);
        SeekBar dySeekBar = view.findViewById(R.id.dy_seekbar);
        SeekBar slSeekBar = view.findViewById(R.id.sl_seekbar);

        // A value of zero or more from a getNew* getter wins; a negative one makes the slider fall
        // back to the other getter. A blur of 0.35 shows as progress 35, and the int cast
        // truncates 0.357 to 35 as well.
        if (AppInitializer.getNewBlur() >= 0) {
            mpSeekBar.setProgress((int) (AppInitializer.getNewBlur() * 100));
        } else {
            mpSeekBar.setProgress((int) (AppInitializer.getBlur() * 100));
        }
        if (AppInitializer.getNewEyestrength() >= 0) {
            dySeekBar.setProgress((int) (AppInitializer.getNewEyestrength() * 100));
        } else {
            dySeekBar.setProgress((int) (AppInitializer.getFaceEyestrength() * 100));
        }
        if (AppInitializer.getNewThinning() >= 0) {
            slSeekBar.setProgress((int) (AppInitializer.getNewThinning() * 100));
        } else {
            slSeekBar.setProgress((int) (AppInitializer.getFaceThinning() * 100));
        }
        if (AppInitializer.getNewWriten() >= 0) {
            mbSeekBar.setProgress((int) (AppInitializer.getNewWriten() * 100));
        } else {
            mbSeekBar.setProgress((int) (AppInitializer.getNewWhitenStrength() * 100));
        }

        // Listeners are attached after the initial setProgress calls, so opening the sheet does
        // not write the values back or reapply them.
        btnClose.setOnClickListener((arg) -> dismissBottomSheet(dialog, arg));
        mbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores progress / 100, so progress 60 becomes 0.6, and reapplies all beauty
                // parameters at once; the other three sliders follow the same pattern for their
                // own value.
                AppInitializer.setNewWriten(progress / 100.0f);
                LiveShortVideoManager.getInstance().applyBeautyParams();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppInitializer.setNewBlur(progress / 100.0f);
                LiveShortVideoManager.getInstance().applyBeautyParams();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppInitializer.setNewEyestrength(progress / 100.0f);
                LiveShortVideoManager.getInstance().applyBeautyParams();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        slSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppInitializer.setNewThinning(progress / 100.0f);
                LiveShortVideoManager.getInstance().applyBeautyParams();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Tapping outside dismisses this sheet; there is nothing to reset on close because values
        // were applied as the sliders moved.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public final void showTcqSettingSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(WSMediaVideoActivity.this, R.style.AppTheme);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_tcq_layout, null);
        dialog.setContentView(view);

        ImageView btnClose = view.findViewById(R.id.btn_close);
        SeekBar sbSpeed = view.findViewById(R.id.speed_seekbar);
        SeekBar sbFont = view.findViewById(R.id.font_seekbar);
        SeekBar sbAlpha = view.findViewById(R.id.alpha_seekbar);
        ImageView btnRed = view.findViewById(R.id.btn_red);
        ImageView btnBlue = view.findViewById(R.id.btn_blue);
        ImageView btnYellow = view.findViewById(R.id.btn_yellow);
        ImageView btnOrange = view.findViewById(R.id.btn_orange);
        ImageView btnWhite = view.findViewById(R.id.btn_white);

        int initSpeed = SP.getInstance().getMediaVideoTcqSpeed();
        int initSize = SP.getInstance().getMediaVideoTcqSize();
        String initColor = SP.getInstance().getMediaVideoTcqColor();
        String initAlpha = SP.getInstance().getMediaVideoTcqAlpha();
        int initAlphaProgress = SP.getInstance().getMediaVideoTcqAlphaProgress();

        // The stored speed is the derived interval in ms, while the seek speed is the raw slider
        // position; both are saved so the slider can be restored without inverting the formula.
        scrollInterval = initSpeed;
        sbSpeed.setProgress(SP.getInstance().getMediaVideoSeekSpeed());
        sbFont.setProgress(initSize);
        sbAlpha.setProgress(initAlphaProgress);

        if (null != scriptView) {
            scriptView.setTextSize(initSize);
        }

        // Only the stored color's button is drawn large; a value that matches none of the five
        // leaves every button with its layout default.
        switch (initColor) {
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

        setTcqBackground(initAlpha);

        btnRed.setOnClickListener((arg) -> selectRedColor(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, arg));
        btnBlue.setOnClickListener((arg) -> selectBlueColor(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, arg));
        btnYellow.setOnClickListener((arg) -> selectYellowColor(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, arg));
        btnOrange.setOnClickListener((arg) -> selectOrangeColor(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, arg));
        btnWhite.setOnClickListener((arg) -> selectWhiteColor(btnRed, btnBlue, btnYellow, btnOrange, btnWhite, arg));
        btnClose.setOnClickListener((arg) -> closeTcqSheetAndReset(dialog, arg));

        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Interval is 600 / progress ms, with progress 0 treated as 1; progress 3 gives
                // 200 ms, 60 gives 10 ms and 0 gives 600 ms, using integer division.
                int speed = 600 / Math.max(progress, 1);
                SP.getInstance().setMediaVideoSeekSpeed(progress);
                SP.getInstance().setMediaVideoTcqSpeed(speed);

                scrollInterval = speed;

                // 重新计时
                stopAutoScroll();
                // The next step is queued whether or not a section is recording, so moving this
                // slider also sets the script scrolling.
                scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, scrollInterval);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (null != scriptView) {
                    // Progress is used directly as the text size, in sp units by TextView's
                    // default.
                    scriptView.setTextSize(progress);
                }

                SP.getInstance().setMediaVideoTcqSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The decimal digits of progress become the alpha byte of a black #AARRGGBB color:
                // 5 gives #05000000, 45 gives #45000000, and any three-digit value falls back to
                // #B2000000.
                int alpha = progress;
                String aStr = alpha + "";
                String alphaTcqColor = "";
                if (aStr.length() == 1) {
                    alphaTcqColor = "#0" + aStr + "000000";
                } else if (aStr.length() == 2) {
                    alphaTcqColor = "#" + aStr + "000000";
                } else {
                    alphaTcqColor = "#B2000000";
                }

                SP.getInstance().setMediaVideoTcqAlpha(alphaTcqColor);
                SP.getInstance().setMediaVideoTcqAlphaProgress(progress);

                setTcqBackground(alphaTcqColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Outside taps are ignored, so the sheet closes only through its close button, which also
        // rewinds the script.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public final void setTcqBackground(String colorStr) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(12.0f);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so the
        // stored alpha must be a full #RRGGBB or #AARRGGBB string; the corner radius is in pixels.
        int c = Color.parseColor(colorStr);
        gd.setColor(c);

        // setBackground exists from API 16 on; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (null != tcqLayout) {
                tcqLayout.setBackground(gd);
            }
        } else {
            if (null != tcqLayout) {
                tcqLayout.setBackgroundDrawable(gd);
            }
        }
    }

    private void closeTcqSheetAndReset(BottomSheetDialog dialog, View view) {
        // Closing rewinds the script to the top, and scrolling restarts from there only while a
        // section is recording.
        dialog.cancel();
        stopAutoScroll();
        scrollView.scrollTo(0, 0);
        if (isRecording()) {
            startAutoScroll();
        }
    }

    private void selectRedColor(ImageView btnRed, ImageView btnBlue, ImageView btnYellow, ImageView btnOrange, ImageView btnWhite, View v) {
        // Each color handler enlarges its own button, shrinks the other four, recolors the script
        // and saves the hex string that loadTcqSettings and the sheet's initial highlight read
        // back.
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_big);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        scriptView.setTextColor(Color.parseColor("#FF2D2D"));
        SP.getInstance().setMediaVideoTcqColor("#FF2D2D");
    }

    private void selectBlueColor(ImageView btnRed, ImageView btnBlue, ImageView btnYellow, ImageView btnOrange, ImageView btnWhite, View v) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_big);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        scriptView.setTextColor(Color.parseColor("#96BEFF"));
        SP.getInstance().setMediaVideoTcqColor("#96BEFF");
    }

    private void selectYellowColor(ImageView btnRed, ImageView btnBlue, ImageView btnYellow, ImageView btnOrange, ImageView btnWhite, View v) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_big);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        scriptView.setTextColor(Color.parseColor("#E0FF20"));
        SP.getInstance().setMediaVideoTcqColor("#E0FF20");
    }

    private void selectOrangeColor(ImageView btnRed, ImageView btnBlue, ImageView btnYellow, ImageView btnOrange, ImageView btnWhite, View v) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_big);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_small);
        scriptView.setTextColor(Color.parseColor("#ED852E"));
        SP.getInstance().setMediaVideoTcqColor("#ED852E");
    }

    private void selectWhiteColor(ImageView btnRed, ImageView btnBlue, ImageView btnYellow, ImageView btnOrange, ImageView btnWhite, View v) {
        btnRed.setBackgroundResource(R.drawable.shape_oval_ff2d2d_small);
        btnBlue.setBackgroundResource(R.drawable.shape_oval_96beff_small);
        btnYellow.setBackgroundResource(R.drawable.shape_oval_e0ff20_small);
        btnOrange.setBackgroundResource(R.drawable.shape_oval_ed852e_small);
        btnWhite.setBackgroundResource(R.drawable.shape_oval_ffffff_big);
        scriptView.setTextColor(Color.parseColor("#FFFFFF"));
        SP.getInstance().setMediaVideoTcqColor("#FFFFFF");
    }

    public static void dismissBottomSheet(BottomSheetDialog dialog, View v) {
        // Only cancels the sheet; beauty values were already applied as the sliders moved.
        dialog.cancel();
    }

    public final void loadTcqSettings() {
        // Applies stored script-panel settings at startup; scrollInterval is set even when
        // scriptView is missing.
        int initSpeed = SP.getInstance().getMediaVideoTcqSpeed();
        int initSize = SP.getInstance().getMediaVideoTcqSize();
        String initColor = SP.getInstance().getMediaVideoTcqColor();
        String initAlpha = SP.getInstance().getMediaVideoTcqAlpha();

        scrollInterval = initSpeed;

        if (null == scriptView) {
            return;
        }

        scriptView.setTextSize(initSize);
        // parseColor throws on a stored color it cannot read, so this relies on SP returning a
        // valid hex string.
        scriptView.setTextColor(Color.parseColor(initColor));

        setTcqBackground(initAlpha);
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String action, Bundle bundle) {
        super.onReceiveLocalBroadcastReceiver(action, bundle);

        // restartVideo runs a full reset followed by a new countdown, the same as confirming a
        // retake.
        if (action.equals("restartVideo")) {
            restartRecording();
        }

        // All three media-control actions go through the same toggle, since onRecordAction decides
        // from the current state whether to start, stop or cancel.
        if ("ShortVideoMediaControlPlay".equals(action) || "ShortVideoMediaControlPause".equals(action) || "ShortVideoMediaControlPlayPause".equals(action)) {
            onPlaybackControlChanged();
        }
    }

    public final void onPlaybackControlChanged() {
        ImageView btnAgain = (ImageView) findViewById(R.id.record_again);
        TextView btnRecord = (TextView) findViewById(R.id.record_action);

        boolean isAgainShow = btnAgain != null && btnAgain.getVisibility() == View.VISIBLE;
        boolean isRecordShow = btnRecord != null && btnRecord.getVisibility() == View.VISIBLE;

        // Window focus is required, so a key event while a dialog is on top does nothing; it is
        // also ignored when neither the record nor the retake button is shown.
        if (hasWindowFocus() && (isRecordShow || isAgainShow)) {
            onRecordAction();
        }
    }

    public void restartRecording() {
        // Differs from resetForNewVideo only in hiding the beauty button first and starting a new
        // countdown at the end.
        ImageView ivBeauty = (ImageView) findViewById(R.id.iv_beauty);
        if (ivBeauty != null) {
            ivBeauty.setVisibility(View.INVISIBLE);
        }

        // 结束当前录制
        if (getSectionCount() > 0) {
            // The shared manager is told recording has ended only when sections exist;
            // stopRecordingUi then stops the base recorder and the scroll.
            LiveShortVideoManager.getInstance().setRecording(false);
        }
        // 重置录制状态
        stopRecordingUi();

        scrollToTop();

        timeView.setText("00:00:00");

        this.videoDuration = 0;

        restartPreview();

        // cancelCountdownAndReset may set the stopped layout, and resetToStartState right after
        // replaces it with the idle layout.
        cancelCountdownAndReset();
        resetToStartState();

        updateTimeDisplay();

        startCountdown();
    }

    /**
     * Clears everything restartRecording does but leaves the screen idle, waiting for a tap.
     */
    public void resetForNewVideo() {
        // 结束当前录制
        if (getSectionCount() > 0) {
            LiveShortVideoManager.getInstance().setRecording(false);
        }
        // 重置录制状态
        stopRecordingUi();

        scrollToTop();

        timeView.setText("00:00:00");

        this.videoDuration = 0;

        restartPreview();

        cancelCountdownAndReset();
        resetToStartState();

        updateTimeDisplay();
    }

    public void startCountdown() {
        // Audio focus is requested before counting; after three one-second ticks the completion
        // starts scrolling and recording and switches to the recording layout, hiding guides,
        // camera switch and title.
        requestAudioFocus();
        startCountdownTimer(() -> {
            startAutoScroll();
            startRecordingSession();
            setChangeCameraVisible(false);
            setRecordHeadVisible(false);
            setTitleVisible(false);
            setRecordAgainVisible(true);
            showStopAction();
        });
    }

    public final void resetRecordingState() {

        // Besides zeroing the clock and countdown, this clears SP's media cache, warns with
        // tip_text_36 and tip_text_37 when external space is short, and forces full window
        // brightness.
        this.videoDuration = 0;

        cancelCountdown();
        resetToStartState();

        updateTimeDisplay();

        SP.getInstance().clearMediaCache(null, null);

        if (!SP.getInstance().hasEnoughExternalSpace()) {
            showConfirmDialog(getString(R.string.tip_text_36), getString(R.string.tip_text_37), null, null);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness runs from 0 to 1, so 1 is maximum brightness, for this window only.
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);
    }

    public final void showRecordStartButton() {
        // Layout for a stopped session: guides, retake and start action shown, camera switch and
        // title hidden.
        setRecordHeadVisible(true);
        setChangeCameraVisible(false);
        setRecordAgainVisible(true);
        setTitleVisible(false);
        showStartAction();
    }

    public void updateTimeDisplay() {
        if (timeView != null) {
            // Posting to timeView runs the update on the main thread whichever thread calls this.
            timeView.post(this::updateTimeText);
        }
    }

    private void updateTimeText() {
        // Formatting the duration as a UTC date turns milliseconds into a clock: 3723000 ms
        // becomes 01:02:03. A local time zone would add its offset to the hours.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sdf.format(new Date(videoDuration));
        timeView.setText(time);
    }

    public final void showSaveLoadingDialog() {
        showSimpleLoadDialog_Fullscreen();
        updateSimpleLoadDialogTip(getString(R.string.video_record_str_24));
        // saveRecordState starts the base class save; its result arrives in onSaveVideoSuccess,
        // onSaveVideoFailed or onSaveVideoCanceled, each of which closes this dialog.
        saveRecordState();
    }

    /**
     * Seconds left in the countdown: 3 down to 1 while counting, 0 when idle. onBackPressed and
     * onRecordAction treat a non-zero value as a running countdown.
     */
    public int countdown;
    /**
     * Non-null only while a countdown is scheduled; cancelCountdownAndReset uses that to decide
     * whether to restore the stopped layout.
     */
    public Timer countdownTimer;

    public final void cancelCountdown() {
        // Also works when nothing is running: it hides the digit, cancels and clears any timer and
        // zeroes countdown.
        View v = findViewById(R.id.record_timer);
        if (v != null) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
        }

        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdown = 0;
    }

    public final void cancelCountdownAndReset() {
        // Read before cancelCountdown clears the timer, so only an interrupted countdown restores
        // the stopped layout.
        boolean isCountdownRunning = (countdownTimer != null);
        cancelCountdown();
        if (isCountdownRunning) {
            showRecordStartButton();
        }
    }

    public final void startCountdownTimer(Runnable onComplete) {
        View v = findViewById(R.id.record_timer);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        // Shows 3 at once; the Timer then fires after 1 s and every 1 s, the first two ticks show
        // 2 and 1, and the third reaches 0, cancels the timer and runs onComplete about 3 s after
        // the call.
        countdown = 3;
        updateCountdownText();

        fadeOutRecordTimer();

        // Any earlier timer is cancelled first so two countdowns never decrement the same counter.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the Timer thread; all view work is posted to the root view
                // so it runs on the main thread, and it is skipped when there is no root view.
                countdown--;
                View root = getRootContainer();
                if (countdown == 0) {
                    if (null != root) {
                        // cancelCountdown is posted before onComplete, so the digit is hidden and
                        // countdown back to 0 before recording starts.
                        root.post(WSMediaVideoActivity.this::cancelCountdown);
                    }
                    if (null != root) {
                        root.post(() -> {
                            if (onComplete != null) {
                                onComplete.run();
                            }
                        });
                    }
                } else {
                    if (null != root) {
                        root.post(() -> {
                            updateCountdownText();
                            fadeOutRecordTimer();
                        });
                    }
                }
            }
        }, 1000, 1000);
    }

    public final void updateCountdownText() {
        TextView t = (TextView) findViewById(R.id.record_timer);
        if (t != null) {
            t.setText(String.valueOf(countdown));
            t.setVisibility(View.VISIBLE);
        }
    }

    public final void fadeOutRecordTimer() {
        // Over 1000 ms, matching the timer period, the digit fades from opaque to clear while
        // shrinking about its centre; it is hidden when the animation ends and shown again by the
        // next updateCountdownText.
        final TextView t = (TextView) findViewById(R.id.record_timer);
        if (t != null) {
            AnimationSet set = new AnimationSet(true);
            set.setDuration(1000);
            set.setInterpolator(new AccelerateInterpolator());
            AlphaAnimation aAnim = new AlphaAnimation(1, 0);
            set.addAnimation(aAnim);
            ScaleAnimation sAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            set.addAnimation(sAnim);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    t.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            t.startAnimation(set);
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing recorded, back leaves directly, except while a countdown runs, when it is
        // ignored.
        if (getSectionCount() <= 0) {
            if (this.countdown != 0) {
                return;
            }

            // from == 1 opens the script view for the same id before this screen closes.
            if (from == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("id", scriptId);
                startFragment(LookScriptFragment.class, bundle);
            }

            super.onBackPressed();

            return;
        }

        // With sections recorded, back first halts the countdown and recording, then asks for
        // confirmation.
        cancelCountdownAndReset();
        // 停止录制
        if (isRecording()) {
            stopRecordingUi();
        }

        // 显示退出确认弹窗
        ExitConfirmDialog confirmDialog = new ExitConfirmDialog();
        confirmDialog.setOnConfirmListener(new Runnable() {
            @Override
            public void run() {
                // Confirming broadcasts mediaVideoCloseScript and leaves; cancelling resumes with
                // a new countdown and keeps the recorded sections.
                sendLocalBroadcast("mediaVideoCloseScript", null);
                finish();
            }
        });
        confirmDialog.setOnCancel(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "MediaVideoRecordExitConfirmDialog");
    }

    public final void scrollToTop() {
        // Scrolling stops before the rewind, otherwise a queued step would move the script off the
        // top again.
        stopAutoScroll();
        if (null != scrollView) {
            scrollView.scrollTo(0, 0);
        }
    }

    public final void resetToStartState() {
        // Idle layout: start action, guides, camera switch and title shown, retake hidden.
        showStartAction();
        setRecordHeadVisible(true);
        setChangeCameraVisible(true);
        setRecordAgainVisible(false);
        setTitleVisible(true);
    }

    public final void stopRecordingUi() {
        // 停止录制
        stopRecording();
        // 停止滚动
        stopAutoScroll();

        setRecordHeadVisible(true);
        setChangeCameraVisible(false);
        setRecordAgainVisible(true);
    }

    public final void setChangeCameraVisible(boolean visible) {
        ImageView v = (ImageView) findViewById(R.id.record_change_camera);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setTitleVisible(boolean visible) {
        TextView v = (TextView) findViewById(R.id.tv_media_title);
        TextView t = (TextView) findViewById(R.id.tv_time);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (t != null) {
            // Title and clock are inverse: the title shows when idle and the elapsed time while
            // recording.
            t.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public final void setRecordHeadVisible(boolean visible) {
        View head = findViewById(R.id.record_head_pos);
        View caseTips = findViewById(R.id.iv_case_tips);
        View mTips = findViewById(R.id.iv_m_tips);

        if (head != null) {
            head.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (caseTips != null) {
            caseTips.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (mTips != null) {
            mTips.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setRecordAgainVisible(boolean visible) {
        ImageView again = (ImageView) findViewById(R.id.record_again);
        if (again != null) {
            again.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void showStartAction() {
        TextView v = findViewById(R.id.record_action);
        if (null != v) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; showStopAction does the same with the stop icon.
            Drawable drawable = getResources().getDrawable(R.drawable.vr_start_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            v.setCompoundDrawables(null, drawable, null, null);

            v.setText(R.string.video_record_list_str_36);
        }
    }

    public final void showStopAction() {
        TextView v = findViewById(R.id.record_action);
        if (null != v) {
            Drawable drawable = getResources().getDrawable(R.drawable.vr_stop_action);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            v.setCompoundDrawables(null, drawable, null, null);
            v.setText("拍完了");
        }
    }

    public final void startAutoScroll() {
        // The first step comes one interval after the call, not at once.
        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, scrollInterval);
    }

    public void stopAutoScroll() {
        // A null token removes every pending step and callback on scrollHandler.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onChangeCameraClicked(View view) {
        resetRecorder();
    }

    private void onRecordActionClicked(View view) {
        onRecordAction();
    }

    public final void onRecordAction() {
        // Does nothing until the recorder is ready. While recording it stops and saves, when idle
        // it starts a countdown, and during a countdown it cancels it.
        if (isRecordReady()) {
            if (isRecording()) {
                // 录制完成
                stopRecordingUi();
                // 保存视频
                showSaveLoadingDialog();
            } else {

                // A countdown above zero means one is already running, so a second tap cancels it
                // instead of restarting.
                if (countdown <= 0) {
                    ImageView ivBeauty = (ImageView) findViewById(R.id.iv_beauty);
                    if (ivBeauty != null) {
                        ivBeauty.setVisibility(View.INVISIBLE);
                    }

                    // 抢占音频焦点，中断视频播放
                    requestAudioFocus();
                    // 隐藏拍摄位置指示
                    setRecordHeadVisible(false);
                    // 开始倒计时
                    startCountdownTimer(() -> {
                        // 开始滚动
                        startAutoScroll();
                        // 开始启动录制
                        startRecordingSession();
                        // 隐藏摄像头切换按钮
                        setChangeCameraVisible(false);
                        // 隐藏段落标题
                        setTitleVisible(false);
                        // 显示重拍按钮
                        setRecordAgainVisible(true);
                        // 显示拍完提示按钮
                        showStopAction();
                    });
                } else {
                    cancelCountdownAndReset();
                }
            }
        }
    }

    private void onRecordAgainClicked(View view) {
        // 重新录制
        onRecordAgain();
    }

    public final void onRecordAgain() {

        // Retake applies only once something was recorded; recording is stopped first so nothing
        // records while the dialog is open.
        if (getSectionCount() > 0) {

            if (isRecording()) {
                // 停止录制
                stopRecordingUi();
            }

            // 显示重录确认面板
            ReConfirmDialog confirmDialog = new ReConfirmDialog();
            // Confirm runs the full restart; cancel resumes the session with a fresh countdown.
            confirmDialog.setOnConfirmListener(WSMediaVideoActivity.this::restartRecording);
            confirmDialog.setOnCancel(new Runnable() {
                @Override
                public void run() {
                    startCountdown();
                }
            });
            confirmDialog.show(getSupportFragmentManager(), "MediaVideoRecordReConfirmDialog");
        }
    }

    private static final int MSG_SCROLL_STEP = 1;

    public TextView scriptView;
    /**
     * Moves 2 px down per message and queues the next, so speed is 2 px per scrollInterval: 200 ms
     * gives 10 px per second. It keeps rescheduling until stopAutoScroll removes the message, and
     * ScrollView clamps scrollTo at the bottom.
     */
    public Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL_STEP) {
                // 没有脚本时不滚动
                if (TextUtils.isEmpty(script)) {
                    // Returning without queuing another message ends the loop when there is no
                    // script.
                    return;
                }

                // 每步下移 2 像素，然后按当前间隔安排下一步
                scrollY = scrollView.getScrollY();
                scrollView.scrollTo(0, scrollY + 2);

                scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, scrollInterval);
            }
        }
    };

    public final void loadScriptDetail() {
        Map<String, String> params = new HashMap<>();
        // The response lands on the fields used for the review bundle, so a success before saving
        // decides the title, script and makeType the review screen receives.
        params.put("id", scriptId);

        request(AppCBSApi.class, "getScriptDetail", params, new ApiCallback<ScriptDetailResult>() {

            @Override
            public void onRequest(Call<ScriptDetailResult> call) {
            }

            @Override
            public void onResponse(Call<ScriptDetailResult> call, ScriptDetailResult response) {
                // A failed or unsuccessful response keeps the intent values; onFailure only logs
                // the call.
                if (response != null && response.isSuccess()) {
                    ScriptDetailResult.DataBean data = response.getData();
                    scriptTitle = data.getTitle();
                    makeType = data.getMake_type();
                    script = data.getMedia_script();
                    if (null != scriptView) {
                        // Same two-line prefix as onCreate, so the first line keeps its starting
                        // position when the server text replaces the intent text.
                        scriptView.setText("\n\n" + data.getMedia_script());
                    }
                    if (null != titleView) {
                        titleView.setText(data.getTitle());
                    }
                }
            }

            @Override
            public void onNoNetwork(Call<ScriptDetailResult> call) {
            }

            @Override
            public void onFailure(Call<ScriptDetailResult> call, Throwable t) {
                Logger2.debug("WSHomeFragment", call.toString());
            }

            @Override
            public void onWaiting(Call<ScriptDetailResult> call) {
            }
        });
    }
}
