/*
 * A screen for composing a spoken answer: the user types a question, records audio, plays it back
 * with seeking, and submits both to the server. The flags recording and hasRecording, with
 * recordPath, hold the recording state; the record button moves from idle to recording, then
 * toggles play and pause. enterPlayMode turns a live recording into a playable one. Player events
 * arrive as JSON strings in onPlayerEvent and are passed to playProgressListener, which drives the
 * seek bar and time text. Submitting runs onCommitClicked, commitWithValidation, uploadVoice
 * (skipped once uploadedUrl is cached) and then submitKnowledge.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.dialog.WSKnowledgeGuideDialog;
import cn.fenvatec.app.dialog.WSNetworkMobileConfirmDialog;
import cn.fenvatec.app.dialog.WSVoiceCommitFailDialog;
import cn.fenvatec.app.dialog.WSVoiceCommitSuccessDialog;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.UserAnswerAmountResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthFragment;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import cn.fenvatec.ui.UIAudioOSCView;
import cn.fenvatec.ui.UIAudioPlayOSCView;
import com.dalritec.core.ui.UIRecorderRulerView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RecordSettings;
import unnamed.WebUrls;
import unnamed.AppConfig;
import unnamed.PlayProgressListener;
import retrofit2.Call;
import unnamed.RecordTimer;
import unnamed.RecordTimerListener;
import com.dalritec.core.base.ApiClient;
import unnamed.ApiCallback;
import unnamed.UploadListener;
import unnamed.Logger2;
import unnamed.LocalRecordManager;
import unnamed.AudioRecorderManager;

public class WSNewKnowledgeFragment extends BaseAudioRecorderFragment<RecordSettings> {
    /**
     * True only from startRecording until enterPlayMode or resetRecordingUi; with hasRecording it
     * decides whether back press asks for confirmation before leaving.
     */
    private boolean recording;
    /**
     * Set when a live recording is stopped into play mode; while true the record button plays or
     * pauses instead of recording, and updatePlaybackPanel does nothing while it is false.
     */
    private boolean hasRecording;
    /**
     * Read from the "Modify" argument; when true the submit request also carries id and
     * questionId, and a successful submit closes the screen instead of clearing it.
     */
    private boolean modifyMode;
    /**
     * Makes the input-focus event fire only on the first focus during this fragment instance's
     * life.
     */
    private boolean focusReported;
    /**
     * voiceId and questionId default to 0 without arguments and are sent only in modify mode.
     */
    private int voiceId;
    private int questionId;

    /**
     * Path of the current recording file, empty until the first recording; the decoded "data" of
     * player events is compared with it so events for other files are ignored, and it is also read
     * for duration and file size.
     */
    private String recordPath;
    /**
     * Trimmed contents of the question input, kept in sync by the TextWatcher and validated at
     * each submit step.
     */
    private String questionText;
    /**
     * URL of the uploaded audio with its query string removed; when non-empty a retry skips the
     * upload, and resetRecordingUi clears it so a new recording is uploaded again.
     */
    private String uploadedUrl;
    /**
     * Built in initRecordTimer on timeThread's looper; started by startRecording and stopped by
     * enterPlayMode.
     */
    private RecordTimer recordTimer;
    /**
     * Background thread that owns the timer's looper; created at most once per instance and quit
     * in onDestroy.
     */
    private HandlerThread timeThread;
    /**
     * Deferred view reset: resetRecordingUi stores it when playback was active, and the "Stoped"
     * player event for recordPath runs it once and clears it.
     */
    private Runnable resetRunnable;
    /**
     * Receives the events onPlayerEvent filters for this screen; positions and durations are in
     * milliseconds, and the seek bar's range is kept equal to the duration.
     */
    private PlayProgressListener playProgressListener = new PlayProgressListener() {
        @Override
        public void onStarted(int duration) {
            // The bar's max becomes the reported duration so progress values map directly to
            // milliseconds.
            SeekBar progressBar = (SeekBar) findView(R.id.play_progress);
            progressBar.setMax(duration);
        }

        @Override
        public void onProgress(int position, int duration, boolean finished) {
            SeekBar progressBar = (SeekBar) findView(R.id.play_progress);
            // Moving the bar here does not refresh the text through seekBarListener, because that
            // listener only reacts to user changes; setTimeText is called explicitly instead.
            progressBar.setProgress(position);
            setTimeText(position);
        }

        @Override
        public void onSeekCompleted() {
            // After a seek finishes, playback continues from the new position and the button shows
            // pause.
            resumePlay();
            setRecordButtonPause();
        }

        @Override
        public void onStopped() {
            SeekBar progressBar = (SeekBar) findView(R.id.play_progress);
            // Zeroes the bar, then refreshDurationUi restores the max from the file's duration so
            // the bar can still be dragged after playback ends.
            progressBar.setMax(0);
            progressBar.setProgress(0);
            setTimeText(0);
            setRecordButtonPlay();
            refreshDurationUi();
        }
    };
    /**
     * Attached to the seek bar only in enterPlayMode, so dragging has effect only once a recording
     * exists.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the text here; programmatic progress updates already set the
            // text in onProgress.
            if (fromUser) {
                setTimeText(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback is paused while the thumb is held so incoming progress events do not move
            // it under the finger.
            pausePlay();
            setRecordButtonPlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 跳转到拖动位置
            int offset = seekBar.getProgress();
            // The progress is a millisecond offset, because the bar's max was set from the
            // duration in milliseconds.
            seekPlay(recordPath, offset);
            setRecordButtonPlay();
        }
    };

    /**
     * Strings start empty, not null, so length, equals and isEmpty calls are valid before
     * arguments are parsed or anything is recorded.
     */
    public WSNewKnowledgeFragment() {
        recording = false;
        hasRecording = false;
        questionText = "";
        recordPath = "";
        uploadedUrl = "";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_new_knowledge, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        showToolbar();
        //菜单
        setToolbarMenu(R.menu.menu_sample_label);
        // 显示 Home Menu 图标
        setToolbarBackEnabled(true);
        // 解析传入的参数
        Bundle args = getArguments();
        if (args != null) {
            // "Input" pre-fills the question; without it the field starts empty.
            questionText = args.getString("Input", "");
            // 追加和修改知识
            modifyMode = args.getBoolean("Modify", false);
            voiceId = args.getInt("VoiceId", 0);
            questionId = args.getInt("QuestionId", 0);
        }

        // 输入框
        final TextView questionInputCount = (TextView) findView(R.id.question_input_count);
        final EditText inputView = (EditText) findView(R.id.question_input);
        // The 50 matches the upper bound that every submit step checks.
        NUtils.setNoSpaceLengthFilter(inputView, 50);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, so "  abc  " displays 3/50.
                questionText = s.toString().trim();
                questionInputCount.setText(Html.fromHtml("<font color='#ff4000'>" + questionText.length() + "</font>/50"));
            }
        });
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !focusReported) {
                    focusReported = true;
                    trackEvent("220003");
                }
            }
        });
        // setText runs the watcher at once, so questionText and the counter reflect the pre-filled
        // text before the user types.
        inputView.setText(questionText);
        inputView.setSelection(questionText.length());

        findView(R.id.question_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any live recording and pauses playback before leaving for the rule page.
                enterPlayMode();
                collapseRecordPanel();
                // 加载Web内容
                SimpleWebFragment.launchWebPageFrom(WSNewKnowledgeFragment.this, WebUrls.QUESTION_RULE);
            }
        });

        View scrollContainerView = findView(R.id.scroll_container);
        if (null != scrollContainerView) {
            scrollContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击消除输入法
                    Activity activity = getActivity();
                    if (null != activity) {
                        // Tapping empty space hides the keyboard of whichever view currently holds
                        // focus; each lookup is null-checked because the fragment may be detached.
                        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (null != inputMgr) {
                            View focusView = activity.getCurrentFocus();
                            if (null != focusView)
                                inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            });
        }

        // 录音OSC波形
        findView(R.id.record_osc_container).setVisibility(View.INVISIBLE);
        // 播放OSC波形
        SeekBar playSeekBar = (SeekBar) findView(R.id.play_progress);
        View progressSeekBarHost = findView(R.id.play_progress_container);
        // The play bar starts with an empty range; its real max comes from the file duration once
        // a recording exists.
        playSeekBar.setMax(0);
        playSeekBar.setProgress(0);
        progressSeekBarHost.setVisibility(View.INVISIBLE);

        // 中间文字
        TextView tipText = (TextView) findView(R.id.record_tip);
        tipText.setText(Html.fromHtml(AppConfig.getInstance().getKnowledgeRecordTip()));

        LocalRecordManager.getInstance().reset();
        // Must come before bindActionButtons, because the record button calls startRecording,
        // which needs recordTimer.
        initRecordTimer();
        bindActionButtons();


        final TextView correctRecordText = (TextView) findView(R.id.action_commit);
        correctRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitClicked();
                trackEvent("220007");
            }
        });

        // The guide dialog, the auth tip and the reward label are set up after the views are
        // bound.
        showGuideDialog();
        refreshAuthTip();
        loadRewardAmount();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Both calls do nothing unless audio is active: enterPlayMode acts only while the recorder
        // reports recording, and collapseRecordPanel only while hasRecording is set.
        enterPlayMode();
        collapseRecordPanel();
    }

    @Override
    public void onMenuItemClick(int groupId, int menuId) {
        // Any recording or playback is stopped before the sample page opens over this screen.
        if (menuId == R.id.menu_id_sample) {
            enterPlayMode();
            collapseRecordPanel();
            // 加载Web内容
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.KNOWLEDGE_SAMPLE);
            trackEvent("220002");
        }
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        // Leaving the screen stops a live recording into play mode and pauses playback.
        enterPlayMode();
        collapseRecordPanel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quits the timer's background thread; a later initRecordTimer would create a new one
        // because the field is nulled.
        if (timeThread != null) {
            timeThread.quit();
            timeThread = null;
        }
    }

    @Override
    public void onFragmentResult(String resultName, Bundle result) {
        // Both status results re-run refreshAuthTip so the top tip matches the updated user state;
        // "DoctorAuthSuccess" is accepted but changes nothing.
        if ("UpdateUserStatusInfoSuccess".equals(resultName)) {
            // 刷新状态
            refreshAuthTip();
        } else if ("HideAuthingTip".equals(resultName)) {
            // 隐藏认证提示
            refreshAuthTip();
        } else if ("DoctorAuthSuccess".equals(resultName)) {
        }
    }

    protected String getUploadUrl() {
        // Upload endpoint and secret come from AppConfig on each call.
        return AppConfig.getInstance().getUploadUrl();
    }

    protected String getUploadSecret() {
        return AppConfig.getInstance().getSecretKey();
    }

    @Override
    public void onPlayerEvent(int what, int arg1, int arg2, Object obj) {
        // The event is handled in two passes: one refreshes the panel at the end of playback, the
        // other feeds playProgressListener.
        super.onPlayerEvent(what, arg1, arg2, obj);

        if (isResumed()) {
            if (obj instanceof String) {
                String json = (String) obj;
                try {
                    JSONObject object = new JSONObject(json);
                    String type = object.optString("type");
                    // "Completed" or "Errored" for any file refreshes the panel with played=true,
                    // so pausePlay is not called on a player that has already stopped.
                    if ("Completed".equals(type) || "Errored".equals(type)) {
                        updatePlaybackPanel(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (playProgressListener == null) {
            return;
        }

        if (isResumed()) {
            if (obj instanceof String) {
                try {
                    String json = (String) obj;
                    JSONObject object = new JSONObject(json);
                    String type = object.optString("type");
                    // The target is URL-decoded before comparing with recordPath; for example
                    // "%2F" in the data becomes "/".
                    String playTarget = URLDecoder.decode(object.optString("data"));
                    // "Started" sets the bar range, "Playing" advances it, and "SeekCompleted"
                    // updates the position and then resumes playback.
                    if ("Started".equals(type)) {
                        playProgressListener.onStarted(object.optInt("duration"));
                    } else if ("Playing".equals(type)) {
                        playProgressListener.onProgress(object.optInt("position"), object.optInt("duration"), false);
                    } else if ("SeekCompleted".equals(type)) {
                        playProgressListener.onProgress(object.optInt("position"), object.optInt("duration"), false);
                        playProgressListener.onSeekCompleted();
                    } else if ("Stoped".equals(type)) {
                        // A stop for this file resets the bar and then runs any reset that
                        // resetRecordingUi deferred while playback was active.
                        if (playTarget.equals(recordPath)) {
                            playProgressListener.onProgress(0, 0, true);
                            playProgressListener.onStopped();
                            if (resetRunnable != null) {
                                resetRunnable.run();
                                resetRunnable = null;
                            }
                        }
                    } else if ("Completed".equals(type)) {
                        // Completion and error reset the bar and button the same way but leave any
                        // deferred reset in place.
                        if (playTarget.equals(recordPath)) {
                            playProgressListener.onProgress(0, 0, true);
                            playProgressListener.onStopped();
                        }
                    } else if ("Errored".equals(type)) {
                        if (playTarget.equals(recordPath)) {
                            playProgressListener.onProgress(0, 0, true);
                            playProgressListener.onStopped();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        if (isResumed()) {
            if (obj instanceof String) {
                try {
                    String json = (String) obj;
                    JSONObject object = new JSONObject(json);
                    String type = object.optString("type");
                    // A "Stoped" message moves the screen to play mode through enterPlayMode,
                    // which acts only if the recorder still reports recording.
                    if ("Stoped".equals(type)) {
                        enterPlayMode();
                    } else if ("ProcessStarted".equals(type)) {
                    } else if ("ProcessCompleted".equals(type)) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // With audio in progress, recording is stopped and playback paused before asking; one
        // choice keeps the screen, the other clears the recording UI and closes it. Returning true
        // consumes the back press.
        if (recording || hasRecording) {
            // 停止录音和播放
            collapseRecordPanel();
            enterPlayMode();

            showConfirmDialog(getResString(R.string.dialog_text_a),
                    getResString(R.string.dialog_text_c), getResString(R.string.dialog_text_b),
                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            resetRecordingUi();// 清空录音界面
                            finish();
                        }
                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The timer runs on the background thread's looper, and every listener callback posts its view
     * change through View.post so it runs on the main thread.
     */
    private void initRecordTimer() {
        final TextView timeoutText = (TextView) findView(R.id.record_timeout);
        final TextView tipText = (TextView) findView(R.id.record_tip);
        final UIRecorderRulerView ruler = (UIRecorderRulerView) findView(R.id.record_ruler);
        // The thread is created only once and reused by later calls.
        if (timeThread == null) {
            timeThread = new HandlerThread("RecordTimeThread");
            timeThread.start();
        }
        recordTimer = new RecordTimer(timeThread.getLooper(), tipText, new RecordTimerListener() {
            @Override
            public void onHideCountdown() {
                timeoutText.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutText.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onTick(final long time) {
                ruler.post(new Runnable() {
                    @Override
                    public void run() {
                        ruler.setTime(time);
                    }
                });
            }

            @Override
            public void onCountdown(final int counter) {
                timeoutText.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutText.setVisibility(View.VISIBLE);
                        // The countdown number is shown in the timeout text; onHideCountdown hides
                        // it again.
                        timeoutText.setText("" + counter);
                    }
                });
            }

            @Override
            public void onTimeLimitReached() {
                // At the time limit the countdown is hidden, the tip shows zero, and 200 ms later
                // enterPlayMode stops the recorder and switches to playback.
                tipText.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutText.setVisibility(View.INVISIBLE);
                        tipText.setText("00:00.00");
                        timeoutText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 进入播放模式
                                enterPlayMode();
                            }
                        }, 200);
                    }
                });
            }
        });
    }

    /**
     * The record button has two branches chosen by hasRecording: record or stop before a recording
     * exists, play or pause after.
     */
    private void bindActionButtons() {
        TextView recordText = (TextView) findView(R.id.action_record);
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasRecording) {
                    // Per the inline comments, recorder state 0 starts a recording and state 1
                    // stops it into play mode; other states or an unavailable recorder ignore the
                    // tap.
                    if (AudioRecorderManager.getInstance().isAvailable()) {
                        if (AudioRecorderManager.getInstance().getState() == 0) {
                            // 没有录音
                            startRecording();
                            trackEvent("220004");
                        } else if (AudioRecorderManager.getInstance().getState() == 1) {
                            // 正在录音, 停止并进入播放模式
                            enterPlayMode();
                        }
                    }
                } else {
                    // If nothing is playing, finishRecording starts or resumes playback; otherwise
                    // the tap pauses it.
                    if (!LocalRecordManager.getInstance().isPlaying()) {
                        // 播放录音
                        finishRecording();
                        trackEvent("220006");
                    } else {
                        // 正在播放, 暂停
                        collapseRecordPanel();
                    }
                }
            }
        });


        TextView deleteText = (TextView) findView(R.id.action_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete discards the recording through resetRecordingUi and logs the event.
                resetRecordingUi();
                trackEvent("220005");
            }
        });
    }

    /**
     * Clearing the text runs the watcher, so questionText becomes empty; the recording UI and
     * cached upload URL are then reset as well.
     */
    private void resetInput() {
        EditText inputText = (EditText) findView(R.id.question_input);
        if (inputText != null) {
            inputText.setText("");
        }

        // 录音按钮
        resetRecordingUi();
    }

    private void resetRecordingUi() {
        final TextView ruleText = (TextView) findView(R.id.question_rule);
        final UIRecorderRulerView recordRuler = (UIRecorderRulerView) findView(R.id.record_ruler);
        final View recordOscContainer = findView(R.id.record_osc_container);
        final UIAudioOSCView recordOSCView = (UIAudioOSCView) findView(R.id.record_osc);
        final SeekBar seekBar = (SeekBar) findView(R.id.play_progress);
        final View progressHost = findView(R.id.play_progress_container);
        final TextView deleteText = (TextView) findView(R.id.action_delete);
        final TextView correctRecordText = (TextView) findView(R.id.action_commit);

        // Resets the bar, the cached upload, the recorder, the player and both flags, then
        // restores the idle views either now or once playback reports it stopped.
        seekBar.setMax(0);
        seekBar.setProgress(0);

        // 重置时将上传的结果释放掉
        uploadedUrl = "";

        // Whether playback was active is read before stopPlay; if it was, the view reset waits for
        // the "Stoped" event, which matches because recordPath is unchanged here.
        boolean isSaved = LocalRecordManager.getInstance().isPlaying();
        stopPlay();
        stopRecord();
        recording = false;
        hasRecording = false;

        // 执行重置
        resetRunnable = new Runnable() {
            @Override
            public void run() {
                ruleText.setVisibility(View.VISIBLE);

                recordOscContainer.setVisibility(View.INVISIBLE);
                recordOSCView.setVisibility(View.INVISIBLE);
                deleteText.setVisibility(View.INVISIBLE);
                correctRecordText.setVisibility(View.INVISIBLE);
                progressHost.setVisibility(View.INVISIBLE);
                // 标尺归零
                recordRuler.setTime(0L);

                // 设置开始录制按钮
                setRecordButtonIdle();

                // 设置时间显示
                TextView timeText = (TextView) findView(R.id.record_tip);
                // The tip text gets back its idle size, colour and HTML prompt, replacing the time
                // shown during recording or playback.
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                timeText.setTextColor(0xFFFF9440);
                timeText.setText(Html.fromHtml(AppConfig.getInstance().getKnowledgeRecordTip()));
            }
        };
        // When nothing was playing, no stop event will come, so the reset runs immediately.
        if (!isSaved) {
            // 未在播放时立即重置, 否则等播放停止后再执行
            resetRunnable.run();
            resetRunnable = null;
        }
    }

    private void startRecording() {


        // Guarded so a tap while the recorder is already recording does not start a second
        // recording.
        if (!AudioRecorderManager.getInstance().isRecording()) {
            // 开启录音模式
            AudioRecorderManager.getInstance().prepare(getRecordPath(), AppConfig.getInstance().getRecordTempDir());
            final UIAudioOSCView recordOSCView = (UIAudioOSCView) findView(R.id.record_osc);
            // Whenever the waveform view replaces its drawing handler, the new one is registered
            // so recording keeps feeding the visible view.
            recordOSCView.setOnOSCDrawHandlerChangeListener(new UIAudioOSCView.OnOSCDrawHandlerChangeListener() {
                @Override
                public void onOSCDrawHandlerChanged(Handler handler) {
                    setOSCHandler(recordOSCView.getOSCHandler());
                }
            });
            setOSCHandler(recordOSCView.getOSCHandler());

            final TextView ruleText = (TextView) findView(R.id.question_rule);
            final View recordOscContainer = findView(R.id.record_osc_container);
            final View progressHost = findView(R.id.play_progress_container);
            ruleText.setVisibility(View.INVISIBLE);

            // 延迟100毫秒显示波形
            recordOscContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordOscContainer.setVisibility(View.VISIBLE);
                    recordOSCView.setVisibility(View.VISIBLE);
                    progressHost.setVisibility(View.INVISIBLE);
                }
            }, 100);

            // 设置录音保存路径
            recordPath = AppConfig.getInstance().getRecordDir() + "/knowledge_record_"
                    + System.currentTimeMillis()
                    + ".mp3";
            startRecordTo(recordPath, null);

            // Flags and button switch to recording state, and the timer begins the tick and
            // countdown callbacks.
            recording = true;
            hasRecording = false;
            setRecordButtonStop();
            recordTimer.start();
        }
    }

    /**
     * Does nothing unless the recorder reports recording, so pause, back, menu and rule handlers
     * can call it freely.
     */
    private void enterPlayMode() {
        // 正在录音
        if (AudioRecorderManager.getInstance().isRecording()) {
            TextView deleteText = (TextView) findView(R.id.action_delete);
            TextView correctRecordText = (TextView) findView(R.id.action_commit);
            UIAudioOSCView recordOSCView = (UIAudioOSCView) findView(R.id.record_osc);
            View recordOscContainer = findView(R.id.record_osc_container);
            UIAudioPlayOSCView playOSCView = (UIAudioPlayOSCView) findView(R.id.play_progress_osc);
            View progressHost = findView(R.id.play_progress_container);
            SeekBar seekBar = (SeekBar) findView(R.id.play_progress);
            // The seek listener is attached here, the first point at which a playable file exists.
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // 更新播放器数据
            playOSCView.setOSCItems(recordOSCView.getOSCItems());

            // 更新播放器时间
            refreshDurationUi();

            // 停止录音
            stopRecord();

            // 播放按钮
            setRecordButtonPlay();
            recordOscContainer.setVisibility(View.INVISIBLE);
            progressHost.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            correctRecordText.setVisibility(View.VISIBLE);
            // 停止计时
            recordTimer.stop();

            recording = false;
            hasRecording = true;
        }
    }

    /**
     * Shows the play bar in place of the recording waveform and plays recordPath, resuming from
     * the paused position if the player is paused.
     */
    private void finishRecording() {
        UIAudioOSCView recordOSCView = (UIAudioOSCView) findView(R.id.record_osc);
        View recordOscContainer = findView(R.id.record_osc_container);
        UIAudioPlayOSCView playOSCView = (UIAudioPlayOSCView) findView(R.id.play_progress_osc);
        View progressHost = findView(R.id.play_progress_container);

        recordOscContainer.setVisibility(View.INVISIBLE);
        progressHost.setVisibility(View.VISIBLE);

        if (LocalRecordManager.getInstance().isPaused()) {
            // 暂停中则继续播放
            resumePlay();
        } else {
            startPlay(recordPath);
        }

        setRecordButtonPause();
    }

    /**
     * Pauses playback and shows the play button; used wherever the screen loses attention.
     */
    private void collapseRecordPanel() {
        // 更新到暂停模式（同时更新了时间显示）
        updatePlaybackPanel(false);
    }

    /**
     * played is true when playback has already ended, so only the views are refreshed; false also
     * pauses the player. Nothing happens without a finished recording.
     */
    private void updatePlaybackPanel(boolean played) {
        if (hasRecording) {
            final View recordOscContainer = findView(R.id.record_osc_container);
            final View progressHost = findView(R.id.play_progress_container);
            recordOscContainer.setVisibility(View.INVISIBLE);
            progressHost.setVisibility(View.VISIBLE);
            refreshDurationUi();
            if (!played) {
                pausePlay();
            }
            setRecordButtonPlay();
        }
    }

    private void setRecordButtonIdle() {
        TextView recordText = (TextView) findView(R.id.action_record);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_ws_record);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each button setter
        // sizes the icon to its intrinsic width and height first.
        iconDrawable.setBounds(0, 0,
                iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight());
        recordText.setCompoundDrawables(null, iconDrawable, null, null);
        recordText.setText(R.string.ws_record_tip2);
    }

    private void setRecordButtonStop() {
        TextView recordText = (TextView) findView(R.id.action_record);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_ws_stop_record);
        iconDrawable.setBounds(0, 0,
                iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight());
        recordText.setCompoundDrawables(null, iconDrawable, null, null);
        recordText.setText(R.string.ws_record_tip5);
    }

    private void setRecordButtonPlay() {
        TextView recordText = (TextView) findView(R.id.action_record);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_ws_play_record);
        iconDrawable.setBounds(0, 0,
                iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight());
        recordText.setCompoundDrawables(null, iconDrawable, null, null);
        recordText.setText(R.string.ws_record_tip6);
    }

    private void setRecordButtonPause() {
        TextView recordText = (TextView) findView(R.id.action_record);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.btn_ws_pause_play_record);
        iconDrawable.setBounds(0, 0,
                iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight());
        recordText.setCompoundDrawables(null, iconDrawable, null, null);
        recordText.setText(R.string.ws_record_tip7);
    }

    /**
     * Formats milliseconds as mm:ss.cc, for example 75230 gives centiseconds 23, seconds 75, which
     * splits into minute 1 and second 15, so "01:15.23".
     */
    private void setTimeText(int time) {
        TextView timeText = (TextView) findView(R.id.record_tip);
        int millis = (time % 1000) / 10;
        int seconds = time / 1000;
        int minute = seconds / 60;
        seconds %= 60;
        timeText.setText((minute < 10 ? "0" + minute : minute) + ":"
                + (seconds < 10 ? "0" + seconds : seconds) + "."
                + (millis < 10 ? "0" + millis : millis));
    }

    /**
     * Reads the file's duration metadata in milliseconds and truncates it to whole seconds, for
     * example "125400" gives 125 seconds, shown as "02:05"; any failure, including a missing file,
     * returns "".
     */
    private String readDurationText() {
        String durationText = "";
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(recordPath);
            long duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            int min = (int) duration / 60;
            int sec = (int) duration % 60;
            durationText = (min < 10 ? ("0" + min) : min) + ":" + (sec < 10 ? ("0" + sec) : sec);
        } catch (Exception e) {
        }
        return durationText;
    }

    /**
     * Same metadata as a millisecond integer, or -1 when it cannot be read; callers skip negative
     * values.
     */
    private int readDurationMillis() {
        int millisTime = -1;
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(recordPath);
            String durationText = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            millisTime = Integer.parseInt(durationText);
        } catch (Exception e) {
        }
        return millisTime;
    }

    private void refreshDurationUi() {
        final TextView rightTimeText = (TextView) findView(R.id.play_progress_time_right);
        String durationText = readDurationText();
        // Each control is updated only when its value was read, so an unreadable file leaves the
        // previous text and range in place.
        if (rightTimeText != null && !TextUtils.isEmpty(durationText)) {
            rightTimeText.setText(durationText);
        }

        final SeekBar seekBar = (SeekBar) findView(R.id.play_progress);
        int millisTime = readDurationMillis();
        if (seekBar != null && millisTime >= 0) {
            seekBar.setMax(millisTime);
        }
    }

    private void showGuideDialog() {
        // The guide appears only while the fragment is attached and the config enables it.
        if (isAdded() && AppConfig.getInstance().isKnowledgeGuideEnabled()) {
            WSKnowledgeGuideDialog dialog = new WSKnowledgeGuideDialog();
            dialog.show(getFragmentManager(), getClass().getName());
        }
    }

    private void refreshAuthTip() {
        final View authTapContainer = findView(R.id.auth_container);
        final TextView authTapText = (TextView) findView(R.id.auth_tip);
        final TextView authTapGoto = (TextView) findView(R.id.auth_goto);
        final ImageView authTapClose = (ImageView) findView(R.id.auth_close);

        // The tip's click handler stops audio first, then chooses its target from the clicked
        // view's tag: "Auth" opens doctor authentication and "BindWx" opens a web page.
        AppConfig.getInstance().bindTopTip(this, authTapContainer, authTapText, authTapGoto, authTapClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 停止播放
                enterPlayMode();
                collapseRecordPanel();

                // 目标页面
                String target = (String) v.getTag();
                if ("Auth".equals(target)) {
                    // 跳转到认证
                    startFragment(UCDoctorAuthFragment.class);
                    trackEvent("210011");
                } else if ("BindWx".equals(target)) {
                    // 跳转到关注公众号
                    SimpleWebFragment.launchWebPageFrom(WSNewKnowledgeFragment.this, WebUrls.BIND_WX);
                    trackEvent("210013");
                }
            }
        });
    }

    /**
     * The label shows a zero amount first and is replaced by the server's amount on success;
     * without a status info or label, nothing is requested.
     */
    private void loadRewardAmount() {
        final TextView rmbLabel = (TextView) findView(R.id.rmb_label);

        UserInfoResult.UserStatusInfo statusInfo = AppConfig.getInstance().getUserStatusInfo();
        if (statusInfo != null && rmbLabel != null) {
            rmbLabel.setText("+" + getResString(R.string.rmb) + "0");
            Map<String, String> param = new HashMap<String, String>();
            param.put("doctor_id", statusInfo.getDoctorId());
            request(AppCBSApi.class,
                    "getUserAnswerAmount",
                    param, new ApiCallback<UserAnswerAmountResult>() {
                        @Override
                        public void onWaiting(Call<UserAnswerAmountResult> apiCall) {
                        }

                        @Override
                        public void onNoNetwork(Call<UserAnswerAmountResult> apiCall) {
                            // No network is passed to onFailure, which does nothing, so the label
                            // keeps its zero amount.
                            onFailure(apiCall, new java.io.IOException("no network"));
                        }

                        @Override
                        public void onRequest(Call<UserAnswerAmountResult> apiCall) {

                        }

                        @Override
                        public void onFailure(Call<UserAnswerAmountResult> apiCall, Throwable error) {

                        }

                        @Override
                        public void onResponse(Call<UserAnswerAmountResult> apiCall, @Nullable UserAnswerAmountResult object) {
                            if (object != null && object.isSuccess()) {
                                rmbLabel.setText("+" + getResString(R.string.rmb) + object.getAmount());
                            }
                        }
                    });
        }
    }

    private void onCommitClicked() {
        // On mobile data, with the config option on, the user first confirms a dialog that shows
        // the recording size.
        if (isMobileNetwork() && AppConfig.getInstance().isMobileNetworkConfirmEnabled()) {
            // 连接了移动网络
            String sizeText = "0.0K";
            File file = new File(recordPath);
            if (file.exists() && file.isFile()) {
                // Size is shown in K up to 1024 K and in M above it, for example 1572864 bytes is
                // 1536.0 K and shows "1.5M", and 512000 bytes shows "500.0K"; a missing file shows
                // "0.0K".
                float sizeFloat = file.length() / 1024.0f;
                if (sizeFloat > 1024) {
                    sizeText = String.format(Locale.CHINESE, "%.1fM", sizeFloat / 1024.0f);
                } else {
                    sizeText = String.format(Locale.CHINESE, "%.1fK", sizeFloat);
                }
            }

            Bundle args = new Bundle();
            args.putString("Size", sizeText);
            WSNetworkMobileConfirmDialog dialog = new WSNetworkMobileConfirmDialog();
            dialog.setArguments(args);
            dialog.setConfirmAction(new Runnable() {
                @Override
                public void run() {
                    // The confirm action continues to the same validation path as the non-mobile
                    // branch.
                    commitWithValidation();
                }
            });
            dialog.show(getChildFragmentManager(), "WSNetworkMobileConfirmDialog");
        } else {
            commitWithValidation();
        }
    }

    private void commitWithValidation() {
        // The trimmed question must be 5 to 50 characters; the same check repeats in uploadVoice
        // and submitKnowledge, which can run later from callbacks after the text has changed.
        if (TextUtils.isEmpty(questionText)
                || questionText.length() < 5
                || questionText.length() > 50) {
            toast(getResString(R.string.tip_text_h));
            return;
        }

        // The upload is skipped when an earlier attempt already stored the URL, so a failed submit
        // can be retried without uploading again.
        if (TextUtils.isEmpty(uploadedUrl)) {
            uploadVoice();
        } else {
            submitKnowledge(uploadedUrl);
        }
    }

    private void uploadVoice() {
        if (TextUtils.isEmpty(questionText)
                || questionText.length() < 5
                || questionText.length() > 50) {
            toast(getResString(R.string.tip_text_h));
            return;
        }

        // 执行上传
        ApiClient.getInstance().upload(recordPath, new UploadListener() {
            @Override
            public void onStart(String path) {
                showLoading();
            }

            @Override
            public void onProgress(String path, long number, long count) {
            }

            @Override
            public void onSuccess(String path, String key, String url) {
                try {
                    URL uploadUrl = new URL(url);
                    // The query string is cut off, so ".../a.mp3?t=1" becomes ".../a.mp3"; a URL
                    // without a query is kept as is.
                    String uploadParam = uploadUrl.getQuery();
                    if (uploadParam == null) {
                        uploadedUrl = uploadUrl.toString();
                    } else {
                        uploadedUrl = uploadUrl.toString().replace(uploadParam, "").replace("?", "");
                    }
                } catch (MalformedURLException e) {
                    // A URL that cannot be parsed is stored unchanged.
                    uploadedUrl = url;
                }
                submitKnowledge(uploadedUrl);
            }

            @Override
            public void onError(String path, Exception e) {
                // On error only the loading is hidden; uploadedUrl stays empty, so the next commit
                // uploads again.
                hideLoading();
            }
        });
    }

    private void submitKnowledge(String localRemoteId) {
        if (TextUtils.isEmpty(questionText)
                || questionText.length() < 5
                || questionText.length() > 50) {
            toast(getResString(R.string.tip_text_h));
            return;
        }

        UserInfoResult.UserAuthInfo authInfo = AppConfig.getInstance().getUserAuthInfo();
        UserInfoResult.UserStatusInfo statusInfo = AppConfig.getInstance().getUserStatusInfo();
        // Without auth or status info, or without an upload URL, the submit returns without a
        // request or a message.
        if (authInfo == null || statusInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(localRemoteId)) {
            return;
        }

        // 执行服务请求
        Map<String, String> param = new HashMap<String, String>();
        param.put("doctor_id", statusInfo.getDoctorId());
        param.put("title", questionText);
        param.put("localId", localRemoteId);
        // The voice length is sent as "mm:ss" from readDurationText, or "" if the file cannot be
        // read.
        param.put("source_voice_len", readDurationText());
        // In modify mode the existing item's ids are added to the request.
        if (modifyMode) {
            param.put("id", String.valueOf(voiceId));
            param.put("questionId", String.valueOf(questionId));
        }
        request(AppCBSApi.class,
                "addOutpatient",
                param, new ApiCallback<AddAnswerResult>() {
                    @Override
                    public void onWaiting(Call<AddAnswerResult> apiCall) {
                    }

                    @Override
                    public void onNoNetwork(Call<AddAnswerResult> apiCall) {
                        onFailure(apiCall, new java.io.IOException("no network"));
                    }

                    @Override
                    public void onRequest(Call<AddAnswerResult> apiCall) {
                        Logger2.debug("WSNewKnowledgeFragment", apiCall.toString());
                        showLoading();
                    }

                    @Override
                    public void onFailure(Call<AddAnswerResult> apiCall, Throwable error) {
                        Logger2.debug("WSNewKnowledgeFragment", apiCall.toString());
                        hideLoading();
                        toast(getString(R.string.error_network_error_tip));
                    }

                    @Override
                    public void onResponse(Call<AddAnswerResult> apiCall, @Nullable AddAnswerResult object) {
                        Logger2.debug("WSNewKnowledgeFragment", apiCall.toString());
                        hideLoading();
                        // On success a local broadcast reports the change, then the success dialog
                        // closes the screen in modify mode or clears the form for another entry.
                        if (object != null) {
                            if (object.isSuccess()) {
                                //更新
                                if (modifyMode) {
                                    sendLocalBroadcast("VoiceKnowledgeModifySuccess", null);
                                } else {
                                    sendLocalBroadcast("VoiceKnowledgeAppendSuccess", null);
                                }

                                // 提交成功
                                WSVoiceCommitSuccessDialog dialog = new WSVoiceCommitSuccessDialog();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (modifyMode) {
                                            finish();
                                        } else {
                                            // resetInput clears the question, the recording and
                                            // the cached upload URL, so the next entry starts
                                            // fresh.
                                            resetInput();
                                        }
                                    }
                                });
                                dialog.show(getChildFragmentManager(), "WSVoiceCommitSuccessDialog");
                            } else {
                                // 提交失败
                                Bundle args = new Bundle();
                                args.putString("Text", object.getMsg());
                                WSVoiceCommitFailDialog dialog = new WSVoiceCommitFailDialog();
                                dialog.setArguments(args);
                                dialog.show(getChildFragmentManager(), "WSVoiceCommitFailDialog");
                            }
                        } else {
                            // A null response body is reported like a network error.
                            toast(getString(R.string.error_network_error_tip));
                        }
                    }
                });
    }
}
