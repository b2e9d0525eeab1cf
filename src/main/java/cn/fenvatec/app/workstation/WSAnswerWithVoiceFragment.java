/*
 * Runs a screen where the user records a spoken answer to one question and then hands it to
 * WSAnswerWithVoiceReviewFragment. Recording goes through the AudioRecorder singleton, with a
 * RecordTimeTicker on its own HandlerThread for elapsed time and voiceListener collecting
 * recognized text into voiceContent. Volume messages from onMessage and the average level taken in
 * stopRecording together set volumeNormal and recordState. The shared flags recording,
 * recordFinished, paused, dialogShowing and submitted coordinate the record button, back handling,
 * lifecycle callbacks and dialogs. onContentViewCreated must run first, because it creates
 * recordTimer, binds the buttons and opens AudioSession, which onDestroyView closes.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.media.RecordTestVolumeActivity;
import cn.fenvatec.app.media.RecordTestVolumeFragment;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.UserAuditionResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.ui.UIRecordContainer;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.CommonAnswerWithVoiceFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.audio.AudioSession;
import com.dalritec.core.media.voice.Voice;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.DisplayCutoutHelper;
import unnamed.Logger2;
import unnamed.MathUtil;
import unnamed.NumberFormatUtil;
import unnamed.PermissionTipDialog;
import unnamed.RecordPauseDialog;
import unnamed.RecordTimeListener;
import unnamed.RecordTimeTicker;
import cn.fenvatec.core.dialog.SimpleConfirmDialog;
import unnamed.VoiceRecogFailDialog;
import unnamed.VoiceRecogingDialog;
import unnamed.VoiceRecognizerListener;
import unnamed.WebUrls;

/**
 * Most state sits in public fields that are changed from click handlers, dialog actions, a
 * java.util.Timer thread (countdownSeconds) and the recognizer callbacks. recordTimer is null
 * until initRecordTimer runs, and startRecording, stopRecording, pauseRecording and
 * resumeRecording all dereference it.
 */
public class WSAnswerWithVoiceFragment extends CommonAnswerWithVoiceFragment {
    /**
     * Full path of the current recording, rebuilt by each startRecording call. stopRecording, the
     * duration check in finishRecording, saveRecord and the review bundle all read it. It stays
     * empty until the first recording starts.
     */
    public String audioFile = "";
    public RecordTimeTicker recordTimer;
    /**
     * True from startRecording until stopRecording or resetRecordState. Together with
     * recordFinished it tells onBackPressed whether there is anything to confirm before leaving.
     */
    public boolean recording = false;
    /**
     * Set by stopRecording and cleared by resetRecordState or a new startRecording. While it is
     * true, the record button ignores clicks, so a finished take can only be submitted or
     * discarded.
     */
    public boolean recordFinished = false;
    /**
     * Set by voiceListener.onEnd and cleared by onRecognizeStart. finishRecording submits directly
     * when this is true; otherwise it waits behind a VoiceRecogingDialog.
     */
    public boolean recognizeEnded = false;
    /**
     * Becomes true once the record container reports that its children moved, and never goes back
     * to false. After that, record_time is hidden with GONE instead of INVISIBLE when it is reset.
     */
    public boolean timeHidden = false;
    /**
     * Snapshot of voiceContent taken at each recognizer start when the KDXF parameter mode is on.
     * Later results are appended to this snapshot instead of to the growing text.
     */
    public String voicePrefix = "";
    public String voiceContent = "";
    /**
     * paused is set in onFragmentPause and cleared at the end of onFragmentResume. dialogShowing
     * marks a blocking dialog opened by this class. submitted blocks a second submitAnswer until
     * the page resumes again.
     */
    public boolean paused, dialogShowing, submitted;
    public Toolbar answerToolbar;
    public TextView tipView;
    public String questionId;
    public String questionName;
    public String answerId;
    /**
     * Parcelable read from the "question" argument. Only showLastTimeDialog uses it.
     */
    public QuestionListResult.Question question;
    /**
     * Read from arguments with a default of true. It controls whether the pass container or
     * record_line is shown.
     */
    public boolean showPassAction;
    public String keywordId;
    /**
     * Display text for the tip under the question. The pass-question response replaces it.
     */
    public String seekCount = "";
    /**
     * Non-null only while a countdown is running. resetIfCounting uses that to detect an active
     * countdown.
     */
    public Timer countdownTimer;
    /**
     * Decremented on the Timer thread and read on the main thread through posted runnables. Every
     * start or reset sets it back to 3.
     */
    public int countdownSeconds;
    public RecordPauseDialog pauseDialog;
    /**
     * HTML tip shown in record_tip whenever the start action is shown. It comes from the
     * "timeHint" argument, or from SP when that key is absent, and is passed on to the review
     * screen.
     */
    public String timeHint = "";
    /**
     * True while the volume-test screen launched by openRecordTest is in front. While it is set,
     * lifecycle and audio-focus handlers leave recording alone, and back only clears the flag.
     */
    public boolean inRecordTest = false;
    public VoiceRecogingDialog recogDialog;
    /**
     * Starts true for each recording. It turns false when a volume sample is flagged by
     * detectVolume, or when the average level at stop is below SP.getVolumeAllAdB(). It is sent to
     * the review screen as RecordVolumeNormal.
     */
    public boolean volumeNormal = true;
    /**
     * Small state code for the volume checks. 0 at start; 0→1 when a sample is flagged; 0→2 at
     * stop; 1→3 at stop; 2→3 when a sample is flagged. It is reported as "Reason" in the submit
     * tracking event.
     */
    public int recordState = 0;
    /**
     * Looper thread that drives recordTimer. It is created in initRecordTimer and quit in
     * onDestroyView.
     */
    private HandlerThread recordTimeThread;

    /**
     * Pads the toolbar area below a display cutout so the header stays visible. It returns quietly
     * at any missing window or view, leaving the later views unchanged.
     */
    public final void adjustForStatusBar() {
        Activity activity = getActivity();
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        String romType = Build.MANUFACTURER;
        int sysVer = Build.VERSION.SDK_INT;
        // On OPPO or vivo devices below M (API 23) the status bar is left alone. Those devices get a
        // separate layout instead.
        if (("oppo".equalsIgnoreCase(romType) && sysVer < Build.VERSION_CODES.M) ||
                ("vivo".equalsIgnoreCase(romType) && sysVer < Build.VERSION_CODES.M)) {
            // ignore
        } else {
            // Inside this branch, devices below M keep their status-bar color, but the cutout
            // handling below still runs on them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            boolean result = DisplayCutoutHelper.getInstance().hasCutout(window);
            if (result) {
                List<Rect> rs = DisplayCutoutHelper.getInstance().getCutoutRects(window);
                if (rs != null && rs.size() > 0) {
                    // Only the first cutout rectangle is used, and only when its bottom edge lies
                    // below the top of the screen.
                    Rect rect = rs.get(0);
                    if (rect != null && rect.bottom > 0) {
                        if (answerToolbar == null) return;
                        ViewParent toolbarParent = answerToolbar.getParent();
                        if (!(toolbarParent instanceof ViewGroup)) return;
                        // The cutout height is added on top of the 25dp already reserved. For
                        // example, a cutout bottom of 100px at density 3 gives 100 − 75 = 25px of
                        // extra padding, and the header becomes 600 + 25 = 625px tall.
                        int topPadding = rect.bottom - dp2px(25);
                        ((ViewGroup) toolbarParent).setPadding(0, topPadding, 0, 0);

                        ViewParent top_container = toolbarParent.getParent();
                        if (!(top_container instanceof ViewGroup)) return;
                        ((ViewGroup) top_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(200) + topPadding));

                        ViewGroup record_test_container = (ViewGroup) this.findView(R.id.record_test_container);
                        if (record_test_container != null) {
                            // The test container and its top spacer are shifted by the same 200dp
                            // + topPadding, so they still line up under the enlarged header.
                            record_test_container.setPadding(0, dp2px(200) + topPadding, 0, 0);
                        }

                        View record_test_tip_top = this.findView(R.id.record_test_tip_top);
                        if (record_test_tip_top != null) {
                            record_test_tip_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(200) + topPadding));
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the low-version layout for the first manufacturer below M, and for the second
     * manufacturer at every API level. adjustForStatusBar skips only below M, so on newer devices
     * of the second maker the low layout still gets cutout padding applied.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String romType = Build.MANUFACTURER;
        int sysVer = Build.VERSION.SDK_INT;
        if (("oppo".equalsIgnoreCase(romType) && sysVer < Build.VERSION_CODES.M) ||
                ("vivo".equalsIgnoreCase(romType))) {
            return inflater.inflate(R.layout.fragment_ws_answer_with_voice_low_vivo, container, false);
        }
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice, container, false);
    }

    /**
     * Uses dismissAllowingStateLoss so the dialog can also be removed from onFragmentPause after
     * state is saved. Nulling the field lets showPauseDialog create a fresh one.
     */
    public final void dismissPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismissAllowingStateLoss();
            pauseDialog = null;
        }
    }

    /**
     * Acts only when the recorder state is 2, the same state resumeRecording requires. The
     * countdown then calls resumeRecording on the main thread about three seconds later.
     */
    public final void resumeWithCountdown() {
        if (AudioRecorder.getInstance().getState() == 2) {
            startCountdown(new Runnable() {
                @Override
                public void run() {
                    resumeRecording();
                }
            });
        }
    }

    /**
     * Restores the idle look: the HTML tip and the start background on the record button.
     */
    public final void showStartAction() {
        if (tipView != null) tipView.setText(Html.fromHtml(timeHint));
        TextView action_record = (TextView) this.findView(R.id.action_record);
        if (action_record != null) {
            action_record.setBackgroundResource(R.drawable.btn_ws_record_action_start);
        }
    }

    /**
     * Recording look: fixed tip text and the pause background, so the next button tap pauses.
     */
    public final void showPauseAction() {
        TextView record_tip = (TextView) this.findView(R.id.record_tip);
        if (record_tip != null) {
            record_tip.setText(R.string.ws_record_tip111);
        }
        TextView action_record = (TextView) this.findView(R.id.action_record);
        if (action_record != null) {
            action_record.setBackgroundResource(R.drawable.btn_ws_record_action_pause);
        }
    }

    /**
     * Paused or stopped look: clears the tip and shows the restart background.
     */
    public final void showRestartAction() {
        TextView record_tip = (TextView) this.findView(R.id.record_tip);
        if (record_tip != null) {
            record_tip.setText("");
        }
        TextView action_record = (TextView) this.findView(R.id.action_record);
        if (action_record != null) {
            action_record.setBackgroundResource(R.drawable.btn_ws_record_action_restart);
        }
    }

    /**
     * Shows the big digit in timer_a and a formatted line in timer_b. For example,
     * countdownSeconds 2 shows "2" and formats ws_record_tip25 with 2. timer_a is made visible
     * again because the previous animation left it invisible.
     */
    public final void updateCountdownText() {
        TextView timer_a = (TextView) this.findView(R.id.timer_a);
        if (timer_a != null) {
            timer_a.setText(String.valueOf(countdownSeconds));
            timer_a.setVisibility(View.VISIBLE);
        }
        TextView timer_b = (TextView) this.findView(R.id.timer_b);
        if (timer_b != null) {
            timer_b.clearAnimation();
            timer_b.setText(formatResString(R.string.ws_record_tip25, countdownSeconds));
        }
    }

    /**
     * One-second fade and shrink toward the view's center. It matches the one-second Timer period,
     * so each digit disappears just before the next tick redraws it.
     */
    public final void playCountdownAnimation() {
        final TextView timer_a = (TextView) this.findView(R.id.timer_a);
        if (timer_a != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(1000);
            animationSet.setInterpolator(new AccelerateInterpolator());
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            animationSet.addAnimation(alphaAnimation);
            Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Keeps the digit hidden after the animation until updateCountdownText makes
                    // it visible again.
                    timer_a.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            timer_a.startAnimation(animationSet);
        }
    }

    /**
     * Hides the countdown overlay and cancels the Timer. Nulling countdownTimer is how
     * resetIfCounting and startCountdown know no countdown is active.
     */
    public final void stopCountdown() {
        View timer_container = this.findView(R.id.timer_container);
        if (timer_container != null) {
            timer_container.setVisibility(View.GONE);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void onNetworkStatusChanged(int netWorkStatus) {
    }

    /**
     * Dev-tool menu item opens DevToolFragment. The pass item goes through skipQuestion, which
     * stops any active recording first.
     */
    @Override
    public void onMenuItemClick(int viewId, int menuItemId) {
        if (menuItemId == R.id.menu_id_dev_tool) {
            startFragment(DevToolFragment.class, ResizeActivity.class);
        } else if (menuItemId == R.id.menu_id_pass) {
            skipQuestion();
        }
    }

    /**
     * "FinishAnswerWithVoiceFragment" closes this page too. "RecordTestVolumeFinish" clears the
     * test flag set by openRecordTest.
     */
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if ("FinishAnswerWithVoiceFragment".equals(requestKey)) {
            finish();
        } else if ("RecordTestVolumeFinish".equals(requestKey)) {
            resetRecordTest();
        }
    }

    public boolean supportScreenMode(int screenMode) {
        return true;
    }

    /**
     * Always consumes back. During a volume test it only clears test and record state. With
     * nothing recorded it closes the page. Otherwise it asks whether to submit or discard.
     */
    @Override
    public boolean onBackPressed() {
        if (inRecordTest) {
            resetRecordTest();
            resetRecordState();
            return true;
        }
        // A running countdown is cancelled first, so resumeRecording cannot fire behind the
        // dialog.
        stopCountdown();
        if (!recording && !recordFinished) {
            finish();
        } else {
            // The recorder is stopped, not paused, before asking. Confirm then goes to
            // finishRecording with a closed file, and cancel discards it through resetRecordState.
            pauseRecordingIfActive();
            dialogShowing = true;
            showConfirmDialog(getResString(R.string.dialog_text_a),
                    getResString(R.string.dialog_text_c),
                    getResString(R.string.dialog_text_b),
                    new Runnable() {
                        @Override
                        public void run() {
                            finishRecording();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            resetRecordState();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Cleared on dismiss so onFragmentResume may show its own resume
                            // dialog later.
                            dialogShowing = false;
                        }
                    });
        }
        return true;
    }

    /**
     * Setup order matters. Arguments are read before the tip and question texts are filled.
     * initRecordTimer runs before bindRecordButton, because a click starts recordTimer.
     * AudioSession is opened here and closed in onDestroyView.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        getContainer().setBackground(new ColorDrawable(0xFFF8F8F8));
        setLightMode(true);

        setToolbarType(BaseActivity.ToolbarType.HIDE);

        readQuestionArgument();

        Bundle bundle = getArguments();
        if (bundle != null) {
            questionId = bundle.getString("QuestionId", "");
            questionName = bundle.getString("QuestionName", "");
            answerId = bundle.getString("AnswerId", "");
            showPassAction = bundle.getBoolean("ShowPassAction", true);
            keywordId = bundle.getString("KeywordId", "");
            seekCount = bundle.getString("SeekCount", "");
            // The SP tip is only the fallback when the "timeHint" key is missing, not when it is
            // present but empty.
            timeHint = bundle.getString("timeHint", SP.getInstance().getVoiceRecordTip());
        }

        tipView = (TextView) this.findView(R.id.record_tip);
        // The tip is parsed as HTML, so markup in timeHint is rendered rather than shown
        // literally.
        tipView.setText(Html.fromHtml(timeHint));

        answerToolbar = (Toolbar) this.findView(R.id.answer_toolbar);
        if (answerToolbar != null) {
            answerToolbar.setBackgroundColor(0xFFF8F8F8);
            answerToolbar.setContentInsetsAbsolute(0, 0);
            answerToolbar.setNavigationIcon(R.drawable.ic_fanhui);
            answerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The soft keyboard is hidden before the back flow, so it does not stay over a
                    // confirm dialog.
                    if (answerToolbar != null) {
                        InputMethodManager imm = (InputMethodManager) answerToolbar.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(answerToolbar.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    onBackPressed();
                }
            });
        }

        UIRecordContainer record_container = (UIRecordContainer) this.findView(R.id.record_container);
        if (record_container != null) {
            record_container.setOnChildrenPositionChangeListener(new UIRecordContainer.OnChildrenPositionChangeListener() {
                @Override
                public void onPositionChanged() {
                    // Marks the time label as permanently hidden and moves the controls into the
                    // space it used.
                    timeHidden = true;
                    adjustRecordLayout();
                }
            });
        }

        // status bar
        adjustStatusBarWhenReady();

        // Asks SP to fetch the audition config when the page opens.
        SP.getInstance().fetchAuditionConfig();

        updatePassAction();

        TextView question = (TextView) this.findView(R.id.question);
        if (question != null) question.setText(questionName);

        updateQuestionTip();

        // The countdown overlay starts hidden with 3 seconds ready, the same values
        // resetRecordState restores.
        View timer_container = this.findView(R.id.timer_container);
        if (timer_container != null) {
            timer_container.setVisibility(View.GONE);
        }
        countdownSeconds = 3;

        AudioSession.getInstance().open();
        initRecordTimer();
        bindRecordButton();
        View record_rule = this.findView(R.id.record_rule);
        if (record_rule != null) {
            record_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops an active recording before opening the rules page, which marks the
                    // take finished.
                    pauseRecordingIfActive();
                    SimpleWebFragment.launchWebPageFrom(WSAnswerWithVoiceFragment.this,
                            WebUrls.RECORD_RULE);
                    trackEvent("210023");
                }
            });
        }

        // Starts with no recognized text and no recording mask.
        voiceContent = "";
        View recording_mask = this.findView(R.id.recording_mask);
        if (recording_mask != null) recording_mask.setVisibility(View.GONE);

        View action_record_test = this.findView(R.id.action_record_test);
        if (action_record_test != null) {
            action_record_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRecordTest();
                    trackEvent("yl_001");
                }
            });
        }

        // Clears any test flag left over, so lifecycle callbacks treat the page as a normal
        // recording page.
        resetRecordTest();

        // The audition request runs right away, or only after the guide dialog is dismissed when
        // runWithConfirm shows it.
        runWithConfirm(new Runnable() {
            @Override
            public void run() {
                loadUserAudition();
            }
        });

        // In debug builds, a long press on the toolbar title opens the developer tools, like the
        // menu item.
        if (Logger2.isDebug()) {
            if (answerToolbar != null) {
                View title = answerToolbar.findViewById(R.id.answer_toolbar_title);
                if (title != null) {
                    title.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            startFragment(DevToolFragment.class, ResizeActivity.class);
                            return true;
                        }
                    });
                }
            }
        }

        /** 判断弹框 */
        showLastTimeDialog();

    }

    // Waits until the window insets are available before adjusting for a display cutout
    public final void adjustStatusBarWhenReady() {
        Activity activity = getActivity();
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        // Below M (API 23) there are no root insets to wait for, so the adjustment runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            adjustForStatusBar();
            return;
        }
        View decorView = window.getDecorView();
        WindowInsets wi = decorView.getRootWindowInsets();
        if (wi == null) {
            decorView.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            adjustStatusBarWhenReady();
                        }
                    },
                    10);
            return;
        }
        adjustForStatusBar();
    }

    /**
     * Calls stopRecording, not pauseRecording, whenever the recorder is active. The take becomes
     * finished, the button is locked and the volume check runs. Callers use it where the recording
     * must end, not merely pause.
     */
    public final void pauseRecordingIfActive() {
        if (AudioRecorder.getInstance().isRecording()) {
            stopRecording();
        }
    }

    /**
     * Removes the time label and tightens the controls. The size changes are posted, so they run
     * after the current layout pass.
     */
    public final void adjustRecordLayout() {
        TextView record_time = (TextView) this.findView(R.id.record_time);
        if (record_time != null) {
            record_time.setVisibility(View.GONE);
        }

        final View action_container = this.findView(R.id.action_container);
        if (action_container != null) {
            action_container.post(new Runnable() {
                @Override
                public void run() {
                    // The cast assumes action_container sits in a LinearLayout. Missing params are
                    // replaced with full-width, wrap-content ones before the 125dp height is
                    // forced.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) action_container.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.height = dp2px(125);
                    layoutParams.topMargin = 0;
                    action_container.setLayoutParams(layoutParams);
                }
            });
        }

        final View test_tip_bottom = this.findView(R.id.test_tip_bottom);
        if (test_tip_bottom != null) {
            test_tip_bottom.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = test_tip_bottom.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Both bottom test-tip spacers shrink to 8dp, so the layout stays compact
                    // without the time label.
                    layoutParams.height = dp2px(8);
                    test_tip_bottom.setLayoutParams(layoutParams);
                }
            });
        }

        final View test_mask_tip_bottom = this.findView(R.id.test_mask_tip_bottom);
        if (test_mask_tip_bottom != null) {
            test_mask_tip_bottom.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = test_mask_tip_bottom.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.height = dp2px(8);
                    test_mask_tip_bottom.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Formats milliseconds as mm:ss by integer division. For example, 125,400 ms gives s = 125,
     * min = 2, sec = 5, which shows "02:05". From 100 minutes on, the minute part has three
     * digits.
     */
    @SuppressLint("SetTextI18n")
    public final void updateRecordTime(long v) {
        TextView record_time = (TextView) this.findView(R.id.record_time);
        if (record_time != null) {
            int s = (int) (v / 1000L);
            int min = s / 60;
            int sec = s % 60;
            record_time.setText((min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec));
        }
    }

    /**
     * Each call starts a new HandlerThread named with the current millis, and the ticker updates
     * record_time on that looper. When time runs out, onTimeUp posts the stop and finish to the
     * main thread through record_time. If that view is missing, time-up does nothing.
     */
    public final void initRecordTimer() {
        final TextView record_time = (TextView) this.findView(R.id.record_time);
        if (record_time != null) {
            // Before the first tick, the label takes up space but stays invisible, unless the
            // layout already dropped it.
            record_time.setVisibility(timeHidden ? View.GONE : View.INVISIBLE);
        }
        HandlerThread thread = new HandlerThread("RecordTimeThread-" + System.currentTimeMillis());
        thread.start();
        recordTimeThread = thread;
        recordTimer = new RecordTimeTicker(thread.getLooper(), record_time,
                new RecordTimeListener() {
                    @Override
                    public void onTimeUp() {
                        final TextView ftv = record_time;
                        if (ftv != null) {
                            ftv.post(new Runnable() {
                                @Override
                                public void run() {
                                    pauseRecordingIfActive();
                                    finishRecording();
                                }
                            });
                        }
                    }

                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onTick(int second_n) {
                    }
                });
    }

    // Stops the recorder and notes whether the average volume was loud enough
    public final void stopRecording() {
        stopRecord();
        showRestartAction();
        updateRecordTime(AudioUtils.getAudioDuration(audioFile));
        recordTimer.stop();
        recording = false;
        recordFinished = true;
        // The average-level check runs when no low sample has been flagged, or while the state is
        // still 0 or 1. A take already flagged after an earlier stop keeps volumeNormal false.
        if(volumeNormal || recordState == 0 || recordState == 1) {
            // A recording counts as normal only if its average PCM dB is at least
            // SP.getVolumeAllAdB(). This overwrites the detection result only in the states the
            // guard lets through.
            volumeNormal = AudioRecorder.getInstance().getAveragePCMdB() >= SP.getVolumeAllAdB();
            // Only states 0 and 1 advance here. States 2 and 3 are left as they are.
            if (recordState == 0) {
                recordState = 2;
            } else if (recordState == 1) {
                recordState = 3;
            }
        }
        // Pairs with keepScreenOn in startRecording, so the screen may sleep again once audio
        // stops.
        releaseScreenOn();
        View recording_mask = this.findView(R.id.recording_mask);
        if (recording_mask != null) recording_mask.setVisibility(View.GONE);
    }

    /**
     * Clicks do nothing once a take is finished or permission is missing. Recorder state 0 starts
     * a new recording and state 1 pauses into the pause dialog. Other states are ignored, so a
     * paused recording resumes only through the dialog.
     */
    public final void bindRecordButton() {
        TextView action_record = (TextView) this.findView(R.id.action_record);
        if (action_record != null) {
            action_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!recordFinished) {
                        if (AudioRecorder.getInstance().checkPermission(WSAnswerWithVoiceFragment.this)) {
                            if (AudioRecorder.getInstance().getState() == 0) {
                                // Without a network connection the recording is not started; a
                                // toast is shown and the recorder stays idle.
                                if (!hasConnectedNetwork()) {
                                    toast(getResString(R.string.dialog_text_m2));
                                    return;
                                }
                                startRecordFromTest();

                                // While recording, the pass control is swapped for record_line,
                                // reversing what updatePassAction showed.
                                View question_pass_container = findView(R.id.question_pass_container);
                                if (question_pass_container != null) question_pass_container.setVisibility(View.GONE);
                                View record_line = findView(R.id.record_line);
                                if (record_line != null) record_line.setVisibility(View.VISIBLE);

                                trackEvent("210015");
                            } else if (AudioRecorder.getInstance().getState() == 1) {
                                pauseAndShowDialog();
                                trackEvent("210032");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Nothing is sent without stored user status or a questionId. On success the question list is
     * asked to refresh and the page switches to the returned question in place. A null response or
     * failure shows the network error toast.
     */
    public final void passQuestion() {
        UserInfoResult.UserStatusInfo obj = SP.getInstance().getUserStatusInfo();
        if (obj != null && !TextUtils.isEmpty(questionId)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", obj.getDoctorId());
            params.put("qid", questionId);
            params.put("keyword_id", keywordId);
            request(AppCBSApi.class, "passQuestion",
                    params, new ApiCallback<PassQuestionResult>() {
                        @Override
                        public void onRequest(retrofit2.Call<PassQuestionResult> call) {
                            Logger2.debug("WSAnswerWithVoiceFragment", call.toString());
                            WSAnswerWithVoiceFragment.this.showLoading();
                        }

                        @Override
                        public void onWaiting(retrofit2.Call<PassQuestionResult> call) {
                            Logger2.debug("WSAnswerWithVoiceFragment", call.toString());
                            WSAnswerWithVoiceFragment.this.showLoading();
                        }

                        @Override
                        public void onResponse(retrofit2.Call<PassQuestionResult> call, PassQuestionResult response) {
                            Logger2.debug("WSAnswerWithVoiceFragment", call.toString());
                            WSAnswerWithVoiceFragment.this.hideLoading();
                            if (response != null) {
                                if (response.isSuccess()) {
                                    // send QuestionList refresh
                                    WSAnswerWithVoiceFragment.this.sendLocalBroadcast("RefreshQuestionList", null);
                                    // reload question info
                                    reloadQuestion(response.getId(), response.getTitle(), response.getSeekCount());
                                } else {
                                    WSAnswerWithVoiceFragment.this.toast(response.getMsg());
                                }
                            } else {
                                WSAnswerWithVoiceFragment.this.toast(WSAnswerWithVoiceFragment.this.getResString(R.string.error_network_error_tip));
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<PassQuestionResult> call, Throwable t) {
                            Logger2.debug("WSAnswerWithVoiceFragment", call.toString());
                            WSAnswerWithVoiceFragment.this.hideLoading();
                            WSAnswerWithVoiceFragment.this.toast(WSAnswerWithVoiceFragment.this.getResString(R.string.error_network_error_tip));
                        }

                        @Override
                        public void onNoNetwork(retrofit2.Call<PassQuestionResult> call) {
                            WSAnswerWithVoiceFragment.this.toast(WSAnswerWithVoiceFragment.this.getResString(R.string.dialog_text_m2));
                        }
                    });
        }
    }

    /**
     * Rejects takes shorter than the configured minimum. Otherwise it submits at once if
     * recognition has ended, or waits behind VoiceRecogingDialog, whose dismissal triggers
     * submitAnswer.
     */
    public final void finishRecording() {
        dismissPauseDialog();
        Logger2.info("录音", "WSAnswerWithVoiceFragment");
        double joinDuration = SP.getInstance().getVoiceDurationMin();
        // The minimum appears to be in seconds. It is scaled to milliseconds for the duration
        // compare and divided by 60 for the text. For example, 90 gives a threshold of 90,000 ms
        // and 1.5 before formatting.
        double joinSecond = MathUtil.multiply(joinDuration, 1000.0);
        String joinMinute = NumberFormatUtil.format("" + MathUtil.divide(joinDuration, 60.0));
        if (AudioUtils.getAudioDuration(audioFile) < joinSecond) {
            // The message embeds joinMinute. Its only action discards the take with
            // resetRecordState, so the user must record again.
            showConfirmDialog("录音时长不能少于" + joinMinute + "分钟，请重录", getResString(R.string.dialog_text_b5),
                    new Runnable() {
                        @Override
                        public void run() {
                            resetRecordState();
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            return;
        }
        if (!recognizeEnded) {
            // Any earlier waiting dialog is dismissed and dropped before a new one is made.
            // dialogShowing is cleared first, so onEnd cannot act on the stale instance.
            if (recogDialog != null) {
                dialogShowing = false;
                recogDialog.dismiss();
                recogDialog = null;
            }
            dialogShowing = true;
            recogDialog = new VoiceRecogingDialog();
            // This dismissal is how the wait ends. onEnd dismisses the dialog, and this listener
            // then submits, so submission waits for the last recognition result.
            recogDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                    recogDialog = null;
                    submitAnswer();
                }
            });
            // Giving up the wait stops recognition and discards the text. The fail dialog then
            // lets the user upload without review or submit the audio anyway.
            recogDialog.setCancelAction(new Runnable() {
                @Override
                public void run() {
                    dialogShowing = false;
                    recogDialog = null;
                    stopVoiceRecognize();
                    clearVoiceResult();
                    releaseScreenOn();
                    showRecogFailDialog();
                }
            });
            recogDialog.show(getChildFragmentManager(), "WSAnswerVoiceRecogingDialog");
            return;
        }
        submitAnswer();
    }


    /**
     * Cancel uploads the recording through saveRecord and resets the page. Confirm continues to
     * the review screen with whatever text there is, possibly none.
     */
    public final void showRecogFailDialog() {
        dialogShowing = true;
        VoiceRecogFailDialog dialog = new VoiceRecogFailDialog();
        dialog.setCancelAction(new Runnable() {
            @Override
            public void run() {
                dialogShowing = false;
                saveRecord();
                resetRecordState();
                trackEvent("210024");
            }
        });
        dialog.setConfirmAction(new Runnable() {
            @Override
            public void run() {
                dialogShowing = false;
                submitAnswer();
                trackEvent("210025");
            }
        });
        dialog.show(getChildFragmentManager(), "WSAnswerVoiceRecogFailDialog");
    }

    /**
     * Any active recording is stopped and marked finished before the pass request is sent, even if
     * the request later fails.
     */
    public final void skipQuestion() {
        pauseRecordingIfActive();
        passQuestion();
    }

    public final void pauseAndShowDialog() {
        pauseRecording();
        showPauseDialog();
    }

    /**
     * Pauses timer and recorder together, so the shown time matches the audio. It does nothing
     * when the recorder is not recording.
     */
    public final void pauseRecording() {
        if (AudioRecorder.getInstance().isRecording()) {
            recordTimer.pause();
            pauseAudioRecord();
            showRestartAction();
        }
    }

    /**
     * The recognizer parameter is re-read from SP on every resume, so a changed setting applies to
     * the next recognition. At the end, paused and submitted are cleared, which allows a new
     * submission after returning from review.
     */
    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);

        // update realtime
        Voice.setUseKDXFDWAParameter(SP.getInstance().isVoiceKdxfDwaOpen());

        if (!inRecordTest) {
            // With a paused recorder, the pass control stays swapped for record_line, as during
            // recording.
            if (AudioRecorder.getInstance().getState() == 2) {
                View question_pass_container = this.findView(R.id.question_pass_container);
                if (question_pass_container != null) question_pass_container.setVisibility(View.GONE);
                View record_line = this.findView(R.id.record_line);
                if (record_line != null) record_line.setVisibility(View.VISIBLE);
            }
            // A take that was already stopped before the page went to the background gets a
            // submit-or-discard prompt on return. It is skipped when a dialog is open or the take
            // was submitted.
            if (paused && recordFinished && !dialogShowing && !submitted) {
                dialogShowing = true;
                showConfirmDialog(getResString(R.string.dialog_text_a3), getResString(R.string.dialog_text_b3),
                        getResString(R.string.dialog_text_c3),
                        new Runnable() {
                            @Override
                            public void run() {
                                finishRecording();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                resetRecordState();
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        });
            }
        }
        paused = false;
        submitted = false;
    }

    /**
     * paused also makes onMessage ignore focus and volume messages until resume. Outside a volume
     * test, an active recording is paused behind the pause dialog rather than stopped, unless it
     * was already submitted.
     */
    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        super.onFragmentPause(savedInstanceState);
        paused = true;
        if (!inRecordTest) {
            stopCountdown();
            if (AudioRecorder.getInstance().isRecording()) {
                pauseAndShowDialog();
                // After a submit, the just-shown pause dialog is removed and the recorder is
                // stopped, so the review screen does not leave a live recording behind.
                if (submitted) {
                    resetIfCounting();
                    clearPauseDialog();
                    pauseRecordingIfActive();
                }
            } else {
                resetIfCounting();
                clearPauseDialog();
                pauseRecordingIfActive();
            }
        }
    }

    /**
     * The timer is checked before stopCountdown nulls it. A reset happens only if a countdown was
     * actually running.
     */
    public final void resetIfCounting() {
        boolean counting = (countdownTimer != null);
        stopCountdown();
        if (counting) {
            resetRecordState();
        }
    }

    /**
     * An empty id or title means there is no question to switch to, so the page closes. Otherwise
     * the texts are replaced and any take is discarded.
     */
    public final void reloadQuestion(String pId, String pTitle, String sC) {
        if (TextUtils.isEmpty(pId) || TextUtils.isEmpty(pTitle)) {
            finish();
            return;
        }
        questionId = pId;
        questionName = pTitle;
        seekCount = sC;

        TextView question = (TextView) this.findView(R.id.question);
        if (question != null) {
            question.setText(questionName);
        }

        updateQuestionTip();

        resetRecordState();
    }

    public final void updateQuestionTip() {
        TextView question_get_tip = (TextView) this.findView(R.id.question_get_tip);
        if (question_get_tip != null) {
            // seekCount is put into ws_str_6 as it stands, including when it is empty.
            question_get_tip.setText(formatResString(R.string.ws_str_6, seekCount));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the session opened in onContentViewCreated and quits the ticker thread, so its
        // looper stops.
        AudioSession.getInstance().close();
        if (recordTimeThread != null) {
            recordTimeThread.quit();
            recordTimeThread = null;
        }
    }

    public final void readQuestionArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            question = bundle.getParcelable("question");
        }
    }

    /**
     * The guide dialog appears only with a network connection and when SP.consumeShowRecordGuide
     * returns true. Then run waits for its dismissal; in every other case run executes
     * immediately. The dialog uses getFragmentManager, not the child manager.
     */
    public final void runWithConfirm(final Runnable run) {
        boolean hasP = hasConnectedNetwork();
        if (hasP) {
            if (SP.getInstance().consumeShowRecordGuide()) {
                PermissionTipDialog dialog = new PermissionTipDialog();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (run != null) run.run();
                    }
                });
                dialog.show(getFragmentManager(), getClass().getName());
            } else {
                if (run != null) run.run();
            }
        } else {
            if (run != null) run.run();
        }
    }

    /**
     * Request and failure callbacks are empty, so a failed lookup simply leaves the test tip
     * hidden.
     */
    public final void loadUserAudition() {
        request(AppCBSApi.class, "getUserAudition", new HashMap<>(),
                new ApiCallback<UserAuditionResult>() {

                    @Override
                    public void onRequest(retrofit2.Call<UserAuditionResult> call) {
                    }

                    @Override
                    public void onWaiting(retrofit2.Call<UserAuditionResult> call) {
                    }

                    @Override
                    public void onResponse(retrofit2.Call<UserAuditionResult> call, UserAuditionResult response) {
                        if (response != null && response.isSuccess()) {
                            if (response.showAudition()) {
                                final View record_test_tip = WSAnswerWithVoiceFragment.this.findView(R.id.record_test_tip);
                                if (record_test_tip != null) {
                                    record_test_tip.setVisibility(View.VISIBLE);
                                    View record_test_tip_close = record_test_tip.findViewById(R.id.record_test_tip_close);
                                    if (record_test_tip_close != null) {
                                        record_test_tip_close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Closing the tip hides it and reports the close
                                                // with an empty request and no callback, so its
                                                // result is ignored.
                                                record_test_tip.setVisibility(View.GONE);
                                                Map<String, String> params = new HashMap<>();
                                                WSAnswerWithVoiceFragment.this.request(AppCBSApi.class, "commitUserAudition",
                                                        params, null);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<UserAuditionResult> call, Throwable t) {
                    }

                    @Override
                    public void onNoNetwork(retrofit2.Call<UserAuditionResult> call) {
                    }
                });
    }

    /**
     * Shows 3 and ticks every second on a java.util.Timer, first after one second. Ticks 1 and 2
     * redraw "2" and "1". Tick 3 posts stopCountdown and then onFinished, so the callback runs
     * about three seconds after the call.
     */
    public final void startCountdown(final Runnable onFinished) {
        View timer_container = this.findView(R.id.timer_container);
        if (timer_container != null) {
            timer_container.setVisibility(View.VISIBLE);
        }
        countdownSeconds = 3;
        updateCountdownText();
        playCountdownAnimation();

        // A countdown already running is replaced, not stacked, so only one callback can fire.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Decremented on the Timer thread; every view change is posted to the main thread.
                // If the view is gone, nothing is posted.
                --countdownSeconds;
                if (countdownSeconds == 0) {
                    View view = WSAnswerWithVoiceFragment.this.getView();
                    if (view != null) {
                        // The two posts run in order, so the overlay is hidden and the Timer
                        // cancelled before onFinished resumes recording.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                stopCountdown();
                            }
                        });
                    }
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onFinished != null) onFinished.run();
                            }
                        });
                    }
                } else {
                    View view = WSAnswerWithVoiceFragment.this.getView();
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCountdownText();
                                playCountdownAnimation();
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Discards the current take as far as the page is concerned: recognition and text, flags,
     * screen lock, timer label, mask, countdown and pass controls. It does not delete audioFile or
     * change volumeNormal and recordState; startRecording resets those.
     */
    public final void resetRecordState() {
        stopVoiceRecognize();
        clearVoiceResult();
        recording = false;
        recordFinished = false;
        releaseScreenOn();
        showStartAction();
        TextView record_time = (TextView) this.findView(R.id.record_time);
        if (record_time != null) {
            record_time.setVisibility(timeHidden ? View.GONE : View.INVISIBLE);
        }
        voiceContent = "";
        View recording_mask = this.findView(R.id.recording_mask);
        if (recording_mask != null) {
            recording_mask.setVisibility(View.GONE);
        }
        updatePassAction();
        View timer_container = this.findView(R.id.timer_container);
        if (timer_container != null) {
            timer_container.setVisibility(View.GONE);
        }
        countdownSeconds = 3;
        View action_record_test = this.findView(R.id.action_record_test);
        if (action_record_test != null) {
            action_record_test.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to startRecording unchanged.
     */
    public final void startRecordFromTest() {
        startRecording();
    }

    /**
     * Does nothing while the recorder is already recording or the application is not a
     * BaseApplication. Volume tracking is reset before init, so the volume messages for this take
     * start from state 0.
     */
    public final void startRecording() {
        if (!AudioRecorder.getInstance().isRecording()) {
            BaseApplication app = null;
            Activity activity = getActivity();
            if (activity != null) {
                Application a = activity.getApplication();
                if (a instanceof BaseApplication) {
                    app = (BaseApplication) a;
                }
            }
            if (app == null) {
                return;
            }
            showPauseAction();
            volumeNormal = true;
            recordState = 0;
            AudioRecorder.getInstance().init(app, getRecordPath(), getSampleRate(), getRecordConfig());
            AudioRecorder.getInstance().setVolumeDetect(10, SP.getVolumeSecAdB());
            // For example, a record dir "/rec", time 12345 and file tag "u1" give
            // "/rec/ar12345u1.mp3". The millis keep each take's file name separate.
            audioFile = String.format(Locale.CHINESE, "%s/ar%d%s.mp3", SP.getInstance().getRecordDir(),
                    System.currentTimeMillis(), SP.getInstance().getUserFileTag());
            // voiceListener receives recognition events for this recording and builds voiceContent
            // from them.
            startRecordTo(audioFile, voiceListener);
            recording = true;
            recordFinished = false;
            View recording_mask = this.findView(R.id.recording_mask);
            if (recording_mask != null) {
                recording_mask.setVisibility(View.VISIBLE);
            }
            View action_record_test = this.findView(R.id.action_record_test);
            if (action_record_test != null) {
                action_record_test.setVisibility(View.INVISIBLE);
            }
            // The ticker starts only after the recorder, and keepScreenOn holds the display awake
            // until stopRecording or resetRecordState.
            recordTimer.start();
            keepScreenOn();
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        Logger2.debug("WSAnswerWithVoiceFragment", "onAudioRecorderStateChanged what: " + what + ", arg1: " + arg1
                + ", arg2: " + arg2 + ", obj: " + obj);
        // Audio-focus messages arrive as JSON strings with a "type" field and are acted on only
        // while the page is resumed. Malformed JSON is printed and otherwise ignored.
        if (!paused && isResumed()) {
            if (obj instanceof String) {
                String json = (String) obj;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.optString("type");
                    if ("LossAudioFocus".equals(type)) {
                        onAudioFocusLost();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A MSG_VOLUME message is treated as a volume sample with arg2 as the level. Messages whose
        // arg1 is -7000 or below are ignored. Samples that arrive while the page is paused are
        // ignored, so backgrounding cannot flip volumeNormal.
        if (!paused && isResumed() && what == AudioRecorder.MSG_VOLUME && arg1 > -7000) {
            // Only samples taken while no flag is set, or in states 0 or 2, are checked. One
            // flagged sample is enough to make volumeNormal false.
            if (volumeNormal || recordState == 0 || recordState == 2) {
                if (AudioRecorder.getInstance().detectVolume(arg2)[0] > 0) {
                    volumeNormal = false;
                    if(recordState == 0) {
                        recordState = 1;
                    } else if(recordState == 2) {
                        recordState = 3;
                    }
                }
            }
        }
    }

    @Override
    public String getRecordPath() {
        // Same directory used to build audioFile, so recorder init and the file name agree.
        return SP.getInstance().getRecordDir();
    }

    /**
     * record_line is always the opposite of the pass container. With passing allowed, the pass
     * button is bound to passClickListener.
     */
    public final void updatePassAction() {
        View question_pass_container = this.findView(R.id.question_pass_container);
        if (showPassAction) {
            if (question_pass_container != null) question_pass_container.setVisibility(View.VISIBLE);
            View question_pass = this.findView(R.id.question_pass);
            if (question_pass != null) question_pass.setOnClickListener(passClickListener);
        } else {
            if (question_pass_container != null) question_pass_container.setVisibility(View.GONE);
        }
        View record_line = this.findView(R.id.record_line);
        if (record_line != null) record_line.setVisibility(showPassAction ? View.GONE : View.VISIBLE);
    }

    /**
     * Created with the fragment and bound by updatePassAction. It reuses skipQuestion, so a
     * running take is stopped before the pass request.
     */
    public View.OnClickListener passClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            skipQuestion();
        }
    };

    /**
     * Called on back during a test, when the test screen reports finished, and during setup. It
     * restores light mode and returns the lifecycle handlers to normal recording behaviour.
     */
    public final void resetRecordTest() {
        setLightMode(true);
        inRecordTest = false;
    }

    /**
     * The flag is set before the test screen opens, so the pause and resume callbacks triggered by
     * leaving leave the recorder alone.
     */
    public final void openRecordTest() {
        inRecordTest = true;
        startFragment(RecordTestVolumeFragment.class, RecordTestVolumeActivity.class);
    }

    /**
     * Any existing pause dialog is replaced. None is shown after submit. Cancel resumes through
     * the three-second countdown; confirm stops and finishes the take.
     */
    public final void showPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismissAllowingStateLoss();
        }
        pauseDialog = null;
        if (submitted) return;
        pauseDialog = new RecordPauseDialog();
        pauseDialog.setCancelAction(new Runnable() {
            @Override
            public void run() {
                resumeWithCountdown();
                trackEvent("210033");
            }
        });
        pauseDialog.setConfirmAction(new Runnable() {
            @Override
            public void run() {
                pauseRecordingIfActive();
                finishRecording();
                trackEvent("210034");
            }
        });
        pauseDialog.show(getChildFragmentManager(), "WSRecordPauseDialog");
    }

    /**
     * Same effect as dismissPauseDialog, kept as a separate call in the pause paths.
     */
    public final void clearPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismissAllowingStateLoss();
        }
        pauseDialog = null;
    }

    /**
     * Uploads the audio and recognized text under today's folder. With no stored user status the
     * doctor id is empty. The activity is cast to BaseActivity for the folder lookup.
     */
    public final void saveRecord() {
        UserInfoResult.UserStatusInfo obj = SP.getInstance().getUserStatusInfo();
        String doctorId = "";
        if (obj != null) {
            doctorId = obj.getDoctorId();
        }
        BaseActivity a = (BaseActivity) getActivity();
        uploadAnswerAudio(SP.getInstance().buildDirPath(SP.getInstance().getDailyFolderPath(a)), audioFile,
                doctorId, questionId, questionName, voiceContent);
    }

    /**
     * Losing audio focus outside a volume test pauses the take behind the pause dialog and shows a
     * notice with no actions.
     */
    public final void onAudioFocusLost() {
        if (!inRecordTest) {
            pauseAndShowDialog();
            showConfirmDialog(getResString(R.string.str_30), getResString(R.string.str_32), null,
                    null);
        }
    }

    /**
     * submitted guards against a second submit, for example when the wait dialog and the fail
     * dialog both reach this point. Recognition is stopped and the audio uploaded before the
     * review screen opens.
     */
    public final void submitAnswer() {
        if (submitted) return;
        Voice.getInstance().stop();
        saveRecord();
        submitted = true;
        // Average level with two decimals, for example −23.456 becomes "-23.46".
        String paneDbString = String.format(Locale.CHINESE, "%.2f", AudioRecorder.getInstance().getAveragePCMdB());
        Bundle bundle = new Bundle();
        bundle.putString("QuestionId", questionId);
        bundle.putString("QuestionName", questionName);
        bundle.putString("AnswerId", answerId);
        bundle.putString("KeywordId", keywordId);
        bundle.putString("AudioFile", audioFile);
        bundle.putString("AudioAveragePCMdB", paneDbString);
        bundle.putString("Content", voiceContent);
        bundle.putBoolean("RecordVolumeNormal", volumeNormal);
        bundle.putString("voiceHint", timeHint);
        startFragment(WSAnswerWithVoiceReviewFragment.class, ResizeActivity.class, bundle);
        // reset State for next time
        View view = getView();
        if (view != null) {
            // The page resets one second after the review screen is launched. submitted stays true
            // until onFragmentResume clears it.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetRecordState();
                }
            }, 1000);
        }
        Map<String, String> params_record_2 = new HashMap<>();
        // recordState goes out as its digit, 0 to 3.
        params_record_2.put("Reason", String.valueOf(recordState));
        trackEvent("yl_006", params_record_2);
    }

    /** dialog */
    @SuppressLint("StringFormatInvalid")
    public final void showLastTimeDialog(){
        if(question!=null
                && question.getIs_jingbian() == 1
                && question.getHas_expried_time() ==1
                &&  question.getEnd_time_length() <= question.getVoice_remind_time()){
            Bundle bundle = new Bundle();
            bundle.putString("Message",String.format(getString(R.string.voice_lasttime_msg), TimeUtil.TimeFormatter.formatDurationCn(question.getEnd_time_length())));
            bundle.putString("Action",getString(R.string.voice_lasttime_action));
            SimpleConfirmDialog dialog = new SimpleConfirmDialog();
            dialog.setArguments(bundle);
            dialog.show(getActivity().getSupportFragmentManager(),"SimpleConfirmDialog");
            trackEvent("be_lt_001");
        }
    }

    /**
     * Only a paused recorder, state 2, is resumed. Timer and recorder continue together and the
     * button returns to pause.
     */
    public final void resumeRecording() {
        if (AudioRecorder.getInstance().getState() == 2) {
            recordTimer.resume();
            resumeAudioRecord();
            showPauseAction();
        }
    }

    /**
     * Results from any recognizer other than KDXF are ignored. With the parameter mode on, each
     * result replaces the text after voicePrefix. For example, prefix "ab" then results "c" and
     * "cd" give "abcd". Without it, results are appended, so the same results give "ccd".
     */
    public VoiceRecognizerListener voiceListener = new VoiceRecognizerListener() {
        @Override
        public void onRecognizeStart(VoiceRecognizer type) {
            recognizeEnded = false;
            if (Voice.isUseKDXFDWAParameter() && type == VoiceRecognizer.KDXF) {
                // save previous result
                voicePrefix = voiceContent;
            }
        }

        @Override
        public void onEnd(VoiceRecognizer type) {
            // When the wait dialog from finishRecording is open, dismissing it triggers its
            // listener, which submits the answer.
            recognizeEnded = true;
            Logger2.debug("WSAnswerWithVoiceFragment", "Voice Recogn Last.");
            if (dialogShowing && recogDialog != null) {
                recogDialog.dismiss();
                recogDialog = null;
            }
        }

        @Override
        public void onPartialResult(VoiceRecognizer type, String msg) {
        }

        @Override
        public void onReady(VoiceRecognizer type) {
        }

        @Override
        public void onResult(VoiceRecognizer type, String msg) {
            // Empty results never change voiceContent.
            if (TextUtils.isEmpty(msg)) return;
            if (type == VoiceRecognizer.KDXF) {
                if (Voice.isUseKDXFDWAParameter()) {
                    String pposContent = voicePrefix + msg;
                    voiceContent = pposContent;
                } else {
                    voiceContent += msg;
                }
            }
        }

        @Override
        public void onError(VoiceRecognizer type, int code, String msg) {
            Logger2.debug("WSAnswerWithVoiceFragment", "Voice error: " + code + ":" + msg);
        }
    };

}
