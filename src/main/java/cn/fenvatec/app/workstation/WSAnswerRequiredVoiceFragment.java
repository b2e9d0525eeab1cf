/*
 * Drives a screen where the user records a spoken answer to a question: it shows the question and
 * answer text, runs a three-second on-screen countdown, then records to an mp3 file while a ticker
 * shows elapsed time. The recording stops on a second tap, on time-up, on audio-focus loss or on
 * back, and then finishRecording checks its length against a configured minimum. A long enough
 * take shows a success dialog that opens the review screen; a short one asks for a re-record. The
 * shared flags isRecording, recordStopped, dialogShowing, restored and reviewOpened decide which
 * dialog appears and whether a tap starts or ends a take.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.audio.AudioSession;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import com.dalritec.core.ui.UIHighlightTextLineView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.Logger2;
import unnamed.MathUtil;
import unnamed.NumberFormatUtil;
import unnamed.PermissionTipDialog;
import unnamed.RecordTimeListener;
import unnamed.RecordTimeTicker;
import unnamed.WSAnswerRequiredRecordSuccessDialog;

/**
 * 答题录音
 */
public class WSAnswerRequiredVoiceFragment extends BaseAudioRecorderFragment<ActivityViewModel> {

    /**
     * Filled from the fragment arguments in onContentViewCreated, each defaulting to "", and
     * passed on unchanged to the review screen by openReview.
     */
    private String questionId;
    private String questionName;
    private String answerId;
    private String content;

    /**
     * Path of the current take, set by startRecording before recording begins; stopRecording and
     * finishRecording read its duration from this file.
     */
    private String audioFile = "";
    private Timer countdownTimer;
    /**
     * Seconds left in the pre-record countdown; reset to 3 by onContentViewCreated and
     * resetRecording, and decremented once per second on the Timer thread.
     */
    private int countdown;
    private RecordTimeTicker recordTimer;
    /**
     * Owns the looper that drives recordTimer; created in initRecordTimer and quit in
     * onDestroyView.
     */
    private HandlerThread recordTimeThread;
    private boolean isRecording = false;
    private boolean recordStopped = false;
    /**
     * restored is true only from onCreate until the next onActivityCreated, and reviewOpened stops
     * openReview from running twice; onActivityCreated clears both.
     */
    private boolean dialogShowing;
    private boolean restored;
    private boolean reviewOpened;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_required_voice, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a fresh creation so onActivityCreated can offer to keep a take that
        // stopRecordingIfActive cuts off here, since the AudioRecorder instance is shared and may
        // still be recording.
        restored = true;
        restoreRecordingState();
        stopRecordingIfActive();
    }

    @Override
    public String getRecordPath() {
        return SP.getInstance().getRecordPath();
    }

    @Override
    public int getSampleRate() {
        return SP.getInstance().getSampleRate();
    }

    /**
     * Runs from onMessage; unlike stopRecordingIfActive it does not check the recorder state
     * first.
     */
    private void onAudioFocusLost() {
        stopRecording();
    }

    @Override
    public AudioRecorder.AudioEncodeConfig getRecordConfig() {
        return SP.getInstance().getRecordConfig();
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        // Only String payloads received while the fragment is resumed are parsed as JSON; a parse
        // failure is printed and otherwise ignored.
        if (isResumed() && obj instanceof String) {
            String json = (String) obj;
            try {
                JSONObject jObj = new JSONObject(json);
                String effectType = jObj.optString("type");
                if ("LossAudioFocus".equals(effectType)) {
                    onAudioFocusLost();
                } else if ("Stoped".equals(effectType)) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentResult(String stackName, Bundle data) {
        // A result tagged "RerecordRequiredVoice" returns the screen to its pre-record state; any
        // tag other than the two shown is ignored.
        if ("RerecordRequiredVoice".equals(stackName)) {
            resetRecording();
            showAnswerContent();
        } else if ("FinishAnswerRequiredVoiceFragment".equals(stackName)) {
            finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The prompt appears only on the first call after onCreate, and only when a take was
        // stopped, no dialog is open and the review screen was not just opened; the first action
        // keeps the take, the second discards it.
        if (restored && recordStopped && !dialogShowing && !reviewOpened) {
            dialogShowing = true;
            showConfirmDialog(
                    getResString(R.string.dialog_text_a3),
                    getResString(R.string.dialog_text_b3),
                    getResString(R.string.dialog_text_c3),
                    new Runnable() {
                        @Override
                        public void run() {
                            finishRecording();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            resetRecording();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    }
            );
        }
        // Clearing reviewOpened here lets openReview run again on the next take.
        restored = false;
        reviewOpened = false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_71);
        setToolbarBackEnabled(true);

        // Arguments are read before showAnswerContent so content is set when it is drawn.
        Bundle arg = getArguments();
        if (null != arg) {
            questionId = arg.getString("QuestionId", "");
            questionName = arg.getString("QuestionName", "");
            answerId = arg.getString("AnswerId", "");
            content = arg.getString("Content", "");
        }

        TextView tvQuestion = findView(R.id.question);
        if (null != tvQuestion) {
            tvQuestion.setText(questionName);
        }

        showAnswerContent();

        View vgTimerContainer = findView(R.id.timer_container);
        if (null != vgTimerContainer) {
            vgTimerContainer.setVisibility(View.GONE);
        }
        // Timer container starts hidden and the countdown starts from 3 so the first tap shows 3,
        // 2, 1.
        countdown = 3;

        // 录音相关
        AudioSession.getInstance().open();
        initRecordTimer();
        bindRecordClick();

        // The guide dialog shows only with a network connection, and only when the SP setting
        // allows it.
        maybeShowTipDialog();
    }

    @Override
    public boolean onBackPressed() {
        hideTimer();
        // With a take in progress or finished, back stops recording and asks whether to keep or
        // discard it; otherwise the screen closes. Both paths return true, so back is always
        // handled here.
        if (isRecording || recordStopped) {
            stopRecordingIfActive();
            dialogShowing = true;
            showConfirmDialog(
                    getResString(R.string.dialog_text_a),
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
                            resetRecording();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    }
            );
            return true;
        }
        finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also quits the ticker's HandlerThread; initRecordTimer creates a new one for the next
        // view.
        AudioSession.getInstance().close();
        if (null != recordTimeThread) {
            recordTimeThread.quit();
            recordTimeThread = null;
        }
    }

    private void hideTimer() {

        View vgTimerContainer = findView(R.id.timer_container);
        if (null != vgTimerContainer) {
            vgTimerContainer.setVisibility(View.GONE);
        }

        // Cancelling and nulling the Timer stops further countdown ticks and lets
        // restoreRecordingState tell whether a countdown was running.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

    }

    private void maybeShowTipDialog() {
        if (hasConnectedNetwork() && SP.getInstance().consumeShowRecordGuide()) {
            PermissionTipDialog dialog = new PermissionTipDialog();
            dialog.show(getFragmentManager(), getClass().getName());
        }
    }

    private void restoreRecordingState() {
        // Read before hideTimer nulls countdownTimer; an interrupted countdown leaves the button
        // and labels half-switched, so resetRecording puts them back.
        boolean wasCounting = countdownTimer != null;
        hideTimer();
        if (wasCounting) {
            resetRecording();
        }
    }

    private void setStopIcon() {
        TextView btnRecord = findView(R.id.action_record);
        if (null != btnRecord) {
            Drawable icon = getResources().getDrawable(R.drawable.btn_ws_stop_record);
            // setCompoundDrawables draws nothing without bounds, so the icon's intrinsic size is
            // applied first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            btnRecord.setCompoundDrawables(null, icon, null, null);
            btnRecord.setText(R.string.ws_record_tip5);
        }
    }

    private void setRecordIcon() {
        TextView btnRecord = findView(R.id.action_record);
        if (null != btnRecord) {
            Drawable icon = getResources().getDrawable(R.drawable.btn_ws_record);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            btnRecord.setCompoundDrawables(null, icon, null, null);
            btnRecord.setText(R.string.ws_record_tip2);
        }
    }

    private void bindRecordClick() {
        TextView btnRecord = findView(R.id.action_record);
        if (null != btnRecord) {
            btnRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored once a take is stopped or while the permission check fails;
                    // recorder state 0 starts the countdown and state 1 ends the take.
                    if (!recordStopped && AudioRecorder.getInstance().checkPermission(WSAnswerRequiredVoiceFragment.this)) {
                        if (AudioRecorder.getInstance().getState() == 0) {
                            if (!hasConnectedNetwork()) {
                                // Without a network connection a toast is shown and no countdown
                                // starts.
                                WSAnswerRequiredVoiceFragment.this.toast(getResString(R.string.dialog_text_m2));
                            } else {
                                startCountdown();
                                final View vgQuestionPass = findView(R.id.question_pass_container);
                                if (null != vgQuestionPass) {
                                    vgQuestionPass.setVisibility(View.GONE);
                                }
                                trackEvent("g_0005");
                            }
                        } else if (AudioRecorder.getInstance().getState() == 1) {
                            stopRecordingIfActive();
                            finishRecording();
                            trackEvent("g_0006");
                        }
                    }
                }
            });
        }
    }

    private void startRecording() {
        // Skipped if the recorder is already running, so a late countdown post cannot start a
        // second take.
        if (!AudioRecorder.getInstance().isRecording()) {
            BaseApplication app = null;
            Activity activity = getActivity();
            if (null != activity) {
                Application application = activity.getApplication();
                if (application instanceof BaseApplication) {
                    app = (BaseApplication) application;
                }
            }
            // Without a BaseApplication the recorder cannot be initialised, so the method returns
            // with no state changed.
            if (null == app) {
                return;
            }
            AudioRecorder.getInstance().init(app, getRecordPath(), getSampleRate(), getRecordConfig());
            // Builds a unique name in the record directory, e.g. "arr" + current millis + user
            // file tag + ".mp3".
            audioFile = String.format(Locale.CHINESE, "%s/arr%d%s.mp3", SP.getInstance().getRecordDir(), System.currentTimeMillis(), SP.getInstance().getUserFileTag());
            setOutputFile(audioFile);
            // Flags and the ticker are set before startRecord so the stop icon and time label are
            // already in place when audio starts.
            isRecording = true;
            recordStopped = false;
            setStopIcon();
            recordTimer.start();
            TextView tvRecordTip = findView(R.id.record_tip);
            if (null != tvRecordTip) {
                tvRecordTip.setVisibility(View.INVISIBLE);
            }
            TextView tvRecordTipB = findView(R.id.record_tip_b);
            if (null != tvRecordTipB) {
                tvRecordTipB.setVisibility(View.INVISIBLE);
            }
            TextView tvRecordTime = findView(R.id.record_time);
            if (null != tvRecordTime) {
                tvRecordTime.setVisibility(View.VISIBLE);
            }
            startRecord();
        }
    }

    private void stopRecording() {
        stopRecord();
        setRecordIcon();
        // The duration is read from the file rather than the ticker, so the label shows the saved
        // length; showElapsedTime treats it as milliseconds.
        long duration = AudioUtils.getAudioDuration(audioFile);
        showElapsedTime(duration);
        if (null != recordTimer) {
            recordTimer.stop();
        }
        isRecording = false;
        // recordStopped blocks further record taps until resetRecording or a new fragment instance
        // clears it.
        recordStopped = true;
        releaseScreenOn();
    }

    private void stopRecordingIfActive() {
        if (AudioRecorder.getInstance().isRecording()) {
            stopRecording();
        }
    }

    /**
     * Releases the recorder and puts every label, icon and the countdown back as they were before
     * the first tap; the old audioFile path is left as is.
     */
    private void resetRecording() {
        recordTimer.stop();
        releaseRecorder();
        isRecording = false;
        recordStopped = false;
        releaseScreenOn();
        setRecordIcon();
        TextView tvRecordTip = findView(R.id.record_tip);
        if (null != tvRecordTip) {
            tvRecordTip.setVisibility(View.VISIBLE);
        }
        TextView tvRecordTipB = findView(R.id.record_tip_b);
        if (null != tvRecordTipB) {
            tvRecordTipB.setVisibility(View.VISIBLE);
        }
        TextView tvRecordTime = findView(R.id.record_time);
        if (null != tvRecordTime) {
            tvRecordTime.setVisibility(View.INVISIBLE);
        }
        View vgTimerContainer = findView(R.id.timer_container);
        if (null != vgTimerContainer) {
            vgTimerContainer.setVisibility(View.GONE);
        }
        // Restored so the next tap counts down from 3 again.
        countdown = 3;
    }

    private void showAnswerContent() {
        UIHighlightTextLineView tvAnswerContent = findView(R.id.answer_content);
        if (null != tvAnswerContent) {
            int paddingL = dp2px(15);
            int paddingT = dp2px(15);
            int paddingR = dp2px(15);
            int paddingB = dp2px(15);
            tvAnswerContent.setPadding(paddingL, paddingT, paddingR, paddingB);

            // No extra highlight padding and a highlight at least 40dp tall.
            int hlPadding = 0, hlMinHeight = dp2px(40);
            tvAnswerContent.setHighlightRect(hlPadding, hlMinHeight);

            // Lines are set as a 17dp font with 1.5 times line spacing.
            float fontLineDp = 17f;
            float lineSpacingRate = 1.5f;
            tvAnswerContent.setTextLineSpacingDp(fontLineDp, lineSpacingRate);

            float letterSpacing = 0.085f;
            tvAnswerContent.setTextLetterSpacing(letterSpacing);

            tvAnswerContent.setText(content);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showElapsedTime(long elapsedTime) {
        TextView tvRecordTime = findView(R.id.record_time);
        if (null != tvRecordTime) {
            // Milliseconds are split into zero-padded minutes and seconds: 75500 becomes 75 s,
            // shown as "01:15"; at 100 minutes or more the minute part has three digits.
            int seconds = (int) (elapsedTime / 1000);
            int minute = (seconds / 60);
            int second = (seconds % 60);
            tvRecordTime.setText(
                    (minute < 10 ? ("0" + minute) : minute) +
                            ":" +
                            (second < 10 ? ("0" + second) : second)
            );
        }
    }

    private void initRecordTimer() {
        TextView tvRecordTip = findView(R.id.record_tip);
        if (null != tvRecordTip) {
            tvRecordTip.setVisibility(View.VISIBLE);
        }
        TextView tvRecordTipB = findView(R.id.record_tip_b);
        if (null != tvRecordTipB) {
            tvRecordTipB.setVisibility(View.VISIBLE);
        }
        TextView tvRecordTime = findView(R.id.record_time);
        if (null != tvRecordTime) {
            tvRecordTime.setVisibility(View.INVISIBLE);
        }
        // The timestamp in the name keeps threads from separate view lifetimes apart in debugging.
        String threadName = "RecordTimeThread-" + System.currentTimeMillis();
        recordTimeThread = new HandlerThread(threadName);
        recordTimeThread.start();
        recordTimer = new RecordTimeTicker(recordTimeThread.getLooper(), tvRecordTime, new RecordTimeListener() {
            @Override
            public void onTick(int ms) {
            }

            @Override
            public void onTimeUp() {
                // onTimeUp is delivered through the ticker's looper, so the stop and finish steps
                // are posted to the view to run on the UI thread; with no record_time view,
                // time-up does nothing.
                final TextView finalTimer = tvRecordTime;
                if (null != finalTimer) {
                    finalTimer.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecordingIfActive();
                            finishRecording();
                        }
                    });
                }
            }

            @Override
            public void onReset() {
            }
        });
    }

    private void startCountdown() {
        // No countdown while recording, so a second tap cannot restart it.
        if (AudioRecorder.getInstance().isRecording()) {
            return;
        }
        TextView tvRecordTip = findView(R.id.record_tip);
        if (null != tvRecordTip) {
            tvRecordTip.setVisibility(View.INVISIBLE);
        }
        TextView tvRecordTipB = findView(R.id.record_tip_b);
        if (null != tvRecordTipB) {
            tvRecordTipB.setVisibility(View.INVISIBLE);
        }
        TextView tvRecordTime = findView(R.id.record_time);
        if (null != tvRecordTime) {
            tvRecordTime.setVisibility(View.VISIBLE);
        }
        showElapsedTime(0);
        // The stop icon and "00:00" show during the countdown, before audio starts.
        setStopIcon();

        View vgTimerContainer = findView(R.id.timer_container);
        if (null != vgTimerContainer) {
            vgTimerContainer.setVisibility(View.VISIBLE);
        }
        showCountdownNumber();
        hideTimerAnimation();

        // Any earlier Timer is cancelled first so only one countdown ticks at a time.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so all view work is posted to the UI thread; with
                // countdown at 3, ticks at 1 s and 2 s show 2 and 1, and the tick at 3 s hides the
                // timer and starts recording.
                countdown--;
                if (countdown == 0) {
                    final View view = getView();
                    if (null != view) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // hideTimer also cancels this Timer, so no tick follows zero.
                                hideTimer();
                            }
                        });
                    }
                    // Posted after hideTimer, so the countdown overlay is gone before recording
                    // starts.
                    if (null != view) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                startRecording();
                            }
                        });
                    }
                } else {
                    final View view = getView();
                    if (null != view) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                showCountdownNumber();
                                hideTimerAnimation();
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);
    }

    private void hideTimerAnimation() {
        TextView tvTimer = findView(R.id.timer_a);
        if (null != tvTimer) {
            // Each number fades and shrinks toward its centre over one second, matching the Timer
            // period.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(1000);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.addAnimation(new AlphaAnimation(1f, 0f));
            animationSet.addAnimation(new ScaleAnimation(
                    1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            ));
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden at the end so the shrunken number does not stay on screen;
                    // showCountdownNumber makes it visible again for the next number.
                    tvTimer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tvTimer.startAnimation(animationSet);
        }
    }

    private void showCountdownNumber() {
        TextView tvTimer = findView(R.id.timer_a);
        if (null != tvTimer) {
            tvTimer.setText(String.valueOf(countdown));
            tvTimer.setVisibility(View.VISIBLE);
        }
        TextView tvTimerB = findView(R.id.timer_b);
        if (null != tvTimerB) {
            // Clears any animation left on timer_b before its text is replaced with the count.
            tvTimerB.clearAnimation();
            tvTimerB.setText(formatResString(R.string.ws_record_tip25, countdown));
        }
    }

    private void finishRecording() {
        // The setting is scaled by 1000 for comparison with the duration in milliseconds, and
        // divided by 60 for the minute count shown in the message.
        double durationMin = SP.getInstance().getVoiceDurationMin();
        double durationMillis = MathUtil.multiply(durationMin, 1000);
        String minute = "" + MathUtil.divide(durationMin, 60);

        Logger2.debug("录音", "WSAnswerRequiredVoiceFragment++++++++++++");

        // A take shorter than the minimum can only be re-recorded; a long enough one shows the
        // success dialog, whose dismissal opens the review.
        if (AudioUtils.getAudioDuration(audioFile) < durationMillis) {
            showConfirmDialog("录音时长不能少于" + NumberFormatUtil.format(minute) + "分钟，请重录",
                    getResString(R.string.dialog_text_b5),
                    new Runnable() {
                        @Override
                        public void run() {
                            resetRecording();
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }
            );
        } else {
            // Shown in the child fragment manager, and its dismissal is the only path here to
            // openReview.
            WSAnswerRequiredRecordSuccessDialog dialog = new WSAnswerRequiredRecordSuccessDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openReview();
                }
            });
            dialog.show(getChildFragmentManager(), "WSAnswerRequiredRecordSuccessDialog");
        }
    }

    private void openReview() {
        // Guards against the dismiss listener opening the review twice.
        if (reviewOpened) {
            return;
        }
        reviewOpened = true;
        // The average level is read and formatted to two decimals before the delayed reset
        // releases the recorder.
        String avgPCMdB = String.format(Locale.CHINESE, "%.2f", AudioRecorder.getInstance().getAveragePCMdB());
        Bundle arg = new Bundle();
        arg.putString("QuestionId", questionId);
        arg.putString("QuestionName", questionName);
        arg.putString("AnswerId", answerId);
        arg.putString("AudioFile", audioFile);
        arg.putString("AudioAveragePCMdB", avgPCMdB);
        arg.putString("Content", content);
        startFragment(WSAnswerRequiredVoiceReviewFragment.class, arg);
        View view = getView();
        if (null != view) {
            // The screen resets one second after the review starts; the file path has already been
            // copied into the arguments, so the reset does not affect it.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetRecording();
                }
            }, 1000);
        }
    }

    public void onStatusChanged(int status) {
    }

    /**
     * Returns true for every code, and onStatusChanged above ignores its status.
     */
    public boolean isAllowed(int code) {
        return true;
    }
}
