/*
 * Drives a screen for re-recording a spoken answer. It shows the question and answer text, then
 * starts, pauses, ends and discards a take through the inherited recorder helpers and the shared
 * AudioRecorder, while a RecordTimeTicker on its own HandlerThread drives the time display. The
 * lifecycle callbacks, the back handler and the dialogs share the flags recording, paused,
 * dialogShowing, created and isNavigatedToReview to decide which prompt to show. Each finished
 * take goes through checkRecordDuration: a file shorter than the configured minimum leads to a
 * re-record prompt, and a longer one leads to a success dialog whose dismissal opens the review
 * fragment. Results from the review fragment either reset this screen or close it.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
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
import unnamed.AnswerRecordSuccessDialog;
import unnamed.MathUtil;
import unnamed.NumberFormatUtil;
import unnamed.PermissionTipDialog;
import unnamed.RecordPauseDialog;
import unnamed.RecordTimeListener;
import unnamed.RecordTimeTicker;
import unnamed.Logger2;

public class WSAnswerWithVoiceRerecordFragment
        extends BaseAudioRecorderFragment<ActivityViewModel> {

    /**
     * Created in setupRecordTimer during onContentViewCreated, so every start, pause, resume and
     * stop call on it assumes the view has already been set up.
     */
    private RecordTimeTicker recordTimer;
    /**
     * Looper thread for the ticker. onDestroyView quits and clears it, and each new view creation
     * starts a fresh one.
     */
    private HandlerThread recordTimeThread;
    private String answerId;
    private String questionId;
    private String questionName;
    private String content;
    /**
     * Output file of the current take, built in startRecorderSession. It stays empty until the
     * first take starts and is passed to the duration check and to the review page.
     */
    private String audioFilePath = "";
    /**
     * recording is true from startRecorderSession until pauseRecording or resetRecording. paused
     * is set only by pauseRecording. When both are false there is no take to keep, so back closes
     * the screen at once.
     */
    private boolean recording = false;
    private boolean paused = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice_rerecord, parent, false);
    }

    /**
     * Stops onFragmentResume from stacking a second confirm dialog. It is set when a confirm
     * dialog opens and cleared by that dialog's dismiss listener.
     */
    private boolean dialogShowing;
    /**
     * True from onCreate until the next onFragmentResume, so the resume prompt can appear only on
     * the first resume after creation.
     */
    private boolean created;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        hideCountdown();
        // If the shared recorder is still recording at creation, the take is paused and the pause
        // dialog opens. If the screen has already moved to review, that is undone: a pending
        // countdown is cancelled, the dialog is dismissed and the take is ended.
        if (AudioRecorder.getInstance().isRecording()) {
            pauseAndShowPauseDialog();
            if (isNavigatedToReview) {
                cancelCountdownAndReset();
                dismissPauseDialog();
                pauseIfRecording();
            }
        } else {
            // With no active recording, any pending countdown is cancelled, a leftover pause
            // dialog is dropped, and pauseIfRecording does nothing because the recorder is idle.
            cancelCountdownAndReset();
            dismissPauseDialog();
            pauseIfRecording();
        }
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);
        // Prompts only on the first resume after creation, and only when a take is ended but kept,
        // no confirm dialog is open and the screen is not returning from review. The first action
        // checks the take's length; the second discards it.
        if (created && paused && !dialogShowing && !isNavigatedToReview) {
            dialogShowing = true;
            showConfirmDialog(getResString(R.string.dialog_text_a3), getResString(R.string.dialog_text_b3), getResString(R.string.dialog_text_c3), new Runnable() {
                @Override
                public void run() {
                    checkRecordDuration();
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
            });
        }
        // Both flags are cleared on every resume. After this, openReviewPage can navigate again
        // and later resumes skip the prompt.
        created = false;
        isNavigatedToReview = false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.ws_str_71);
        setToolbarBackEnabled(true);

        // 读取参数
        Bundle args = getArguments();
        // Without arguments the four fields stay null and are forwarded to the review bundle as
        // they are. Missing keys inside present arguments become empty strings.
        if (args != null) {
            questionId = args.getString("QuestionId", "");
            questionName = args.getString("QuestionName", "");
            answerId = args.getString("AnswerId", "");
            content = args.getString("Content", "");
        }

        // 题目
        TextView question = findView(R.id.question);
        if (question != null) {
            question.setText(questionName);
        }

        showAnswerContent();

        // The countdown overlay starts hidden, and the counter is set to its starting value of 3.
        View timerContainer = findView(R.id.timer_container);
        if (timerContainer != null) {
            timerContainer.setVisibility(View.GONE);
        }
        countdown = 3;

        // Opened here and closed in onDestroyView, so each view creation has one matching open and
        // close.
        AudioSession.getInstance().open();

        // The ticker must exist before the button listener is wired, because the first tap calls
        // recordTimer.start().
        setupRecordTimer();
        setupRecordButtonListener();

        showPermissionTipIfNeeded();
    }

    private void showPermissionTipIfNeeded() {
        // The tip appears only when a network connection exists and the preference still asks for
        // it.
        if (hasConnectedNetwork() && SP.getInstance().needShowPermissionTip()) {
            new PermissionTipDialog().show(getFragmentManager(), getClass().getName());
        }
    }

    /**
     * Returns true for every state, and state changes are ignored.
     */
    public boolean isRecordEnabled(int recordState) {
        return true;
    }

    public void onRecordStateChanged(int recordState) {}

    @Override
    public String getRecordPath() {
        return SP.getInstance().getRecordPath();
    }

    @Override
    public int getSampleRate() {
        return SP.getInstance().getSampleRate();
    }

    @Override
    public AudioRecorder.AudioEncodeConfig getRecordConfig() {
        return SP.getInstance().getRecordConfig();
    }

    @Override
    public boolean onBackPressed() {
        hideCountdown();

        // With no take in progress or kept, the screen closes. Otherwise the take is ended before
        // the confirm dialog opens, and back is always consumed.
        if (!recording && !paused) {
            finish();
            return true;
        }

        // 如果录音中点返回
        pauseIfRecording();

        dialogShowing = true;
        // The first action checks the recorded length, leading to review or to a re-record prompt.
        // The second discards the take.
        showConfirmDialog(
                getResString(R.string.dialog_text_a),
                getResString(R.string.dialog_text_c),
                getResString(R.string.dialog_text_b),
                new Runnable() {
                    @Override
                    public void run() {
                        checkRecordDuration();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        resetRecording();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });

        return true;
    }

    @Override
    public void onDestroyView() {
        // Releases the audio session opened in onContentViewCreated and stops the ticker's looper
        // thread.
        super.onDestroyView();
        AudioSession.getInstance().close();
        if (recordTimeThread != null) {
            recordTimeThread.quit();
            recordTimeThread = null;
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        // Only String payloads received while resumed are parsed as JSON. A "type" of
        // LossAudioFocus ends the take, and malformed JSON is only printed.
        if (isResumed() && obj instanceof String) {
            String notifyData = (String) obj;
            try {
                JSONObject json = new JSONObject(notifyData);
                String cmdType = json.optString("type");
                if ("LossAudioFocus".equals(cmdType)) {
                    onAudioFocusLost();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentResult(String name, Bundle extras) {
        // Result names from the review page: the re-record result clears the take and redraws the
        // answer text, and the finish result closes this screen too.
        if ("AnswerWithVoiceRerecordVoice".equals(name)) {
            resetRecording();
            showAnswerContent();
        } else if ("AnswerWithVoiceRerecordFinish".equals(name)) {
            finish();
        }
    }

    private void setupRecordTimer() {
        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }

        TextView recordTipB = findView(R.id.record_tip_b);
        if (recordTipB != null) {
            recordTipB.setVisibility(View.VISIBLE);
        }

        TextView timeView = findView(R.id.record_time);
        if (timeView != null) {
            timeView.setVisibility(View.INVISIBLE);
        }

        HandlerThread thread = new HandlerThread("RecordTimeThread-" + System.currentTimeMillis());
        thread.start();
        recordTimeThread = thread;
        // The ticker is bound to the background looper. The ticker ignores ticks and resets.
        recordTimer = new RecordTimeTicker(thread.getLooper(), timeView, new RecordTimeListener() {
            @Override
            public void onTick(int recordingState) {
            }

            @Override
            public void onTimeUp() {
                // On time-up, the end of the take and the length check are posted through timeView
                // so they run on the UI thread. If timeView is null, time-up does nothing.
                if (timeView != null) {
                    timeView.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseIfRecording();
                            checkRecordDuration();
                        }
                    });
                }
            }

            @Override
            public void onReset() {
            }
        });
    }

    private void setupRecordButtonListener() {
        TextView actionRecord = findView(R.id.action_record);
        if (actionRecord != null) {
            actionRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // paused is set only after pauseRecording has ended the take, so the button
                    // does nothing until resetRecording clears the flag.
                    if (paused) {
                        return;
                    }
                    boolean granted = AudioRecorder.getInstance().checkPermission(WSAnswerWithVoiceRerecordFragment.this);
                    if (granted) {
                        // When the recorder's state is 0, a new take starts, provided a network
                        // connection exists. When it is 1, the take is paused and the pause dialog
                        // opens. Any other state does nothing.
                        if (AudioRecorder.getInstance().getState() == 0) {
                            // The value comes from hasConnectedNetwork, so a tap without a
                            // connection only shows a toast.
                            boolean hasRecordAudioPermission = hasConnectedNetwork();
                            if (!hasRecordAudioPermission) {
                                toast(getResString(R.string.dialog_text_m2));
                                return;
                            }

                            startRecording();

                            // Hidden only once a take has been started from state 0.
                            View questionPassContainer = findView(R.id.question_pass_container);
                            if (questionPassContainer != null) {
                                questionPassContainer.setVisibility(View.GONE);
                            }
                        } else if (AudioRecorder.getInstance().getState() == 1) {
                            pauseAndShowPauseDialog();
                        }
                    }
                }
            });
        }
    }
    
    private void startRecording() {
        // Does nothing while recording; startRecorderSession repeats the same check.
        if (AudioRecorder.getInstance().isRecording()) return;

        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setVisibility(View.INVISIBLE);
        }

        TextView recordTipB = findView(R.id.record_tip_b);
        if (recordTipB != null) {
            recordTipB.setVisibility(View.INVISIBLE);
        }

        TextView recordTime = findView(R.id.record_time);
        if (recordTime != null) {
            recordTime.setVisibility(View.VISIBLE);
        }

        // The display resets to "00:00" with the restart look. startRecorderSession switches to
        // the pause look if it goes on.
        showRecordTime(0);
        showRestartButton();

        startRecorderSession();
    }

    private void startRecorderSession() {
        if (!AudioRecorder.getInstance().isRecording()) {
            // AudioRecorder.init needs a BaseApplication. If the fragment is detached or the
            // application is another type, the method returns without starting.
            BaseApplication baseApplication = null;
            Activity activity = getActivity();
            if (activity != null) {
                Application application = activity.getApplication();
                if (application instanceof BaseApplication) {
                    baseApplication = (BaseApplication) application;
                }
            }

            if (baseApplication == null) return;

            AudioRecorder.getInstance().init(baseApplication, getRecordPath(), getSampleRate(), getRecordConfig());

            // Builds the file name from the record directory, "ar", the current milliseconds and
            // the user tag. For example, dir "/r", time 123 and tag "u" give "/r/ar123u.mp3".
            audioFilePath = String.format(Locale.CHINESE, "%s/ar%d%s.mp3",
                    SP.getInstance().getRecordDir(),
                    System.currentTimeMillis(),
                    SP.getInstance().getUserFileTag());

            // The output file and flags are set and the ticker is started before startRecord,
            // which comes last.
            setOutputFile(audioFilePath);

            recording = true;
            paused = false;

            showPauseButton();
            recordTimer.start();

            TextView recordTip = findView(R.id.record_tip);
            if (recordTip != null) {
                recordTip.setVisibility(View.INVISIBLE);
            }

            TextView recordTipB = findView(R.id.record_tip_b);
            if (recordTipB != null) {
                recordTipB.setVisibility(View.INVISIBLE);
            }

            TextView recordTime = findView(R.id.record_time);
            if (recordTime != null) {
                recordTime.setVisibility(View.VISIBLE);
            }

            startRecord();
        }
    }

    /**
     * A resumable pause: the ticker and recorder are paused, but paused is left false. The dialog
     * then offers to resume after a countdown or to finish.
     */
    private void pauseAndShowPauseDialog() {
        pauseRecordingIfActive();
        showPauseDialog();
    }

    /**
     * Ends the take through pauseRecording, but only while the recorder reports recording.
     */
    private void pauseIfRecording() {
        if (AudioRecorder.getInstance().isRecording()) {
            pauseRecording();
        }
    }

    /**
     * Keeps the take resumable, unlike pauseRecording, which stops the recorder.
     */
    private void pauseRecordingIfActive() {
        if (AudioRecorder.getInstance().isRecording()) {
            recordTimer.pause();
            pauseAudioRecord();
            showRestartButton();
        }
    }

    private void resumeAfterCountdown() {
        // Acts only in state 2. resumeRecording checks the state again after the three-second
        // countdown, so a state change during the countdown cancels the resume.
        if (AudioRecorder.getInstance().getState() == 2) {
            startCountdown(new Runnable() {
                @Override
                public void run() {
                    resumeRecording();
                }
            });
        }
    }

    private void resumeRecording() {
        if (AudioRecorder.getInstance().getState() == 2) {
            recordTimer.resume();
            resumeAudioRecord();
            showPauseButton();
        }
    }

    private void pauseRecording() {
        // Ends the take and shows its real length read from the file. For example, 75000 gives
        // "01:15". paused is then set so the take is kept for checking or discarding.
        stopRecord();

        showStartButton();
        showRecordTime(AudioUtils.getAudioDuration(audioFilePath));
        recordTimer.stop();

        recording = false;
        paused = true;

        releaseScreenOn();
    }

    private void onAudioFocusLost() {
        // Ends the take without checking isRecording first, unlike pauseIfRecording.
        pauseRecording();
    }

    /**
     * Idle look: the start icon and its tip text. The pause and restart looks below change the
     * same two views.
     */
    private void showStartButton() {
        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setText(getResources().getString(R.string.ws_record_tip33));
        }

        TextView actionRecord = findView(R.id.action_record);
        if (actionRecord != null) {
            actionRecord.setBackgroundResource(R.drawable.btn_ws_record_action_start);
        }
    }

    private void showPauseButton() {
        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setText(R.string.ws_record_tip111);
        }

        TextView actionRecord = findView(R.id.action_record);
        if (actionRecord != null) {
            actionRecord.setBackgroundResource(R.drawable.btn_ws_record_action_pause);
        }
    }

    private void showRestartButton() {
        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setText("");
        }

        TextView actionRecord = findView(R.id.action_record);
        if (actionRecord != null) {
            actionRecord.setBackgroundResource(R.drawable.btn_ws_record_action_restart);
        }
    }

    private void showAnswerContent() {
        UIHighlightTextLineView answerContent = findView(R.id.answer_content);
        if (answerContent != null) {
            // 15dp padding, a highlight band from 0 to 40dp, and 1.5x line spacing with letter
            // spacing applied before the text is set.
            int padding = dp2px(15);

            answerContent.setPadding(padding, padding, padding, padding);

            int _40 = dp2px(40);
            answerContent.setHighlightRect(0, _40);

            answerContent.setTextLineSpacingDp(17, 1.5f);
            answerContent.setTextLetterSpacing(0.085f);
            answerContent.setText(content);
        }
    }

    /**
     * Shows the overlay at 3 and cancels any previous timer, so only one countdown runs. Timeline:
     * 3 at t=0, 2 at 1s, 1 at 2s; at 3s the overlay hides and onFinish runs.
     */
    private void startCountdown(final Runnable onFinish) {
        View timerContainer = findView(R.id.timer_container);
        if (timerContainer != null) {
            timerContainer.setVisibility(View.VISIBLE);
        }

        countdown = 3;
        updateCountdownText();
        animateCountdownTick();

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so every view change is posted to the root
        // view. When the view is gone, nothing is posted.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                // The two posts run in order, so the overlay is hidden and the timer cancelled
                // before onFinish resumes the take.
                if (countdown == 0) {
                    View root = getView();
                    if (root != null) {
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                hideCountdown();
                            }
                        });
                    }
                    if (root != null) {
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                            }
                        });
                    }
                } else {
                    View root = getView();
                    if (root != null) {
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCountdownText();
                                animateCountdownTick();
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);
    }
    
    /**
     * Also cancels the timer. cancelCountdownAndReset treats a non-null timer as the sign that a
     * countdown is pending.
     */
    private void hideCountdown() {
        View timerContainer = findView(R.id.timer_container);
        if (timerContainer != null) {
            timerContainer.setVisibility(View.GONE);
        }
        
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the count as a large digit and inside a formatted string, and clears any animation on
     * the second view.
     */
    private void updateCountdownText() {
        TextView timerA = findView(R.id.timer_a);
        if (timerA != null) {
            timerA.setText(String.valueOf(countdown));
            timerA.setVisibility(View.VISIBLE);
        }

        TextView timerB = findView(R.id.timer_b);
        if (timerB != null) {
            timerB.clearAnimation();
            timerB.setText(formatResString(R.string.ws_record_tip25, countdown));
        }
    }

    /**
     * Over 1000 ms, the digit fades from opaque to clear and shrinks to nothing about its centre,
     * speeding up. At the end it is hidden until updateCountdownText shows the next number.
     */
    private void animateCountdownTick() {
        final TextView timerA = findView(R.id.timer_a);
        if (timerA == null) return;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(1000);
        animationSet.setInterpolator(new AccelerateInterpolator());

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timerA.setVisibility(View.INVISIBLE);
            }
        });

        timerA.startAnimation(animationSet);
    }

    @SuppressLint("SetTextI18n")
    private void showRecordTime(long pcmTime) {
        TextView recordTime = findView(R.id.record_time);
        if (recordTime != null) {
            int minute = (int) (pcmTime / 1000 / 60);
            int second = (int) ((pcmTime / 1000) % 60);
            recordTime.setText((minute < 10 ? "0" + minute : minute)
                    + ":" + (second < 10 ? "0" + second : second));
        }
    }

    private void checkRecordDuration() {
        // The minimum comes from SP in seconds. It is turned into milliseconds for the comparison
        // and into minutes for the message; for example, 90 gives 90000 ms and 1.5 minutes.
        double minDurationSecond = SP.getInstance().getVoiceDurationMin();
        double minDurationMs = MathUtil.multiply(minDurationSecond, 1000);
        double minDurationMin = MathUtil.divide(minDurationSecond, 60);
        Logger2.log("录音", "WSAnswerWithVoiceRerecordFragment++++++++++++");
        String min = NumberFormatUtil.format(minDurationMin + "");

        // A take that is too short gets a single-action prompt that discards it. A take of enough
        // length gets the success dialog, and dismissing that dialog opens the review page.
        if (AudioUtils.getAudioDuration(audioFilePath) < minDurationMs) {
            showConfirmDialog("录音时长不能少于" + min + "分钟，请重录",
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
                    });
        } else {
            AnswerRecordSuccessDialog dialog = new AnswerRecordSuccessDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openReviewPage();
                }
            });
            dialog.show(getChildFragmentManager(), "WSAnswerRequiredRecordSuccessDialog");
        }
    }

    private void openReviewPage() {
        // Guards against a second navigation until onFragmentResume clears the flag, which also
        // keeps showPauseDialog from reopening.
        if (isNavigatedToReview) return;
        isNavigatedToReview = true;

        double afPCMdB = AudioRecorder.getInstance().getAveragePCMdB();
        // The average level is formatted to two decimals; for example, -23.456 becomes "-23.46".
        String averageAfPCMdBString = String.format(Locale.CHINESE, "%.2f", afPCMdB);

        Bundle bundle = new Bundle();
        bundle.putString("QuestionId", questionId);
        bundle.putString("QuestionName", questionName);
        bundle.putString("AnswerId", answerId);
        bundle.putString("AudioFile", audioFilePath);
        bundle.putString("AudioAveragePCMdB", averageAfPCMdBString);
        bundle.putString("Content", content);

        startFragment(WSAnswerWithVoiceRerecordReviewFragment.class, bundle);

        View root = getView();
        if (root != null) {
            // The take is cleared one second after the review page opens, and only if the view
            // still exists.
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetRecording();
                }
            }, 1000);
        }
    }

    /**
     * Set by openReviewPage and cleared by onFragmentResume. While set, it stops new pause dialogs
     * and the resume prompt.
     */
    private boolean isNavigatedToReview = false;

    /**
     * Tracks at most one pause dialog. countdownTimer is non-null only while a countdown is
     * pending, and countdown holds the number shown.
     */
    private RecordPauseDialog pauseDialog;
    private Timer countdownTimer;
    private int countdown;

    private void showPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismissAllowingStateLoss();
            pauseDialog = null;
        }

        // Any old dialog is dropped first, and no new one opens once the review page has been
        // reached.
        if (isNavigatedToReview) return;

        pauseDialog = new RecordPauseDialog();
        // Cancel resumes after the countdown. Confirm ends the take and runs the length check.
        pauseDialog.setCancelAction(new Runnable() {
            @Override
            public void run() {
                resumeAfterCountdown();
            }
        });
        pauseDialog.setConfirmAction(new Runnable() {
            @Override
            public void run() {
                pauseIfRecording();
                checkRecordDuration();
            }
        });
        pauseDialog.show(getChildFragmentManager(), "WSRecordPauseDialog");
    }

    private void dismissPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismissAllowingStateLoss();
            pauseDialog = null;
        }
    }

    /**
     * Stops and releases the recorder, clears both flags and restores the idle view with the tips
     * visible and the time hidden. The countdown value returns to 3, but a running timer is not
     * cancelled here.
     */
    private void resetRecording() {
        stopRecord();
        releaseRecorder();

        recording = false;
        paused = false;

        releaseScreenOn();

        showStartButton();

        TextView recordTip = findView(R.id.record_tip);
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }

        TextView recordTipB = findView(R.id.record_tip_b);
        if (recordTipB != null) {
            recordTipB.setVisibility(View.VISIBLE);
        }

        TextView recordTime = findView(R.id.record_time);
        if (recordTime != null) {
            recordTime.setVisibility(View.INVISIBLE);
        }

        View timerContainer = findView(R.id.timer_container);
        if (timerContainer != null) {
            timerContainer.setVisibility(View.GONE);
        }
        countdown = 3;
    }

    private void cancelCountdownAndReset() {
        // The take is discarded only if a countdown was pending when this was called.
        boolean hadCountdown = countdownTimer != null;
        hideCountdown();
        if (hadCountdown) {
            resetRecording();
        }
    }
}
