/*
 * Runs a screen where the user types an answer to one question, or dictates it through the
 * inherited audio recorder and its voice recognizer, and then either passes the question or
 * submits the answer through AppCBSApi. The fragment arguments give the question, length limits
 * and starting text. checkQuestion must succeed before initViews draws the controls; if it fails,
 * the screen closes. A TextWatcher keeps content and contentLength current. Those two fields and
 * the recording, recordPaused and recordStopped flags decide which toolbar view, pass button,
 * voice buttons and record actions are shown. Passing loads the next question in place, and a
 * successful submit closes the screen once its dialog is dismissed.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleAudioRecorderButton;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import com.dalritec.core.media.voice.Voice;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.AnswerCommitConfirmDialog;
import unnamed.ApiCallback;
import unnamed.AnswerCommitSuccessDialog;
import unnamed.SimpleWithTitleShowDialog;
import unnamed.TextCommitConfirmDialog;
import unnamed.VoiceRecognizerListener;
import unnamed.Logger2;
import unnamed.WebUrls;

/**
 * The recording primitives called here (startRecordTo, pauseAudioRecord, resumeAudioRecord,
 * stopRecord, stopVoiceRecognize) are inherited from BaseAudioRecorderFragment. This class wraps
 * each of them with its own flag updates and UI changes.
 */
public class WSAnswerWithTextFragment extends BaseAudioRecorderFragment<ActivityViewModel> {
    /**
     * Set by onFragmentPause and read once by onFragmentResume, so the keyboard is reopened after
     * the user comes back to the screen.
     */
    public boolean pendingShowKeyboard = false;
    /**
     * True from startRecording or resumeRecording until applyRecordEnd or resetRecordState(false).
     * While true, afterTextChanged keeps the delete and commit buttons hidden.
     */
    public boolean recording = false;
    /**
     * Set only by a pausing end, endRecording(true). When it is true, the record button resumes
     * the recording instead of starting a new one.
     */
    public boolean recordPaused = false;
    /**
     * applyRecordEnd(false) sets this to true. endRecording always follows that call with
     * resetRecordState(false), which clears it again. While it is true, the record button ignores
     * taps.
     */
    public boolean recordStopped = false;
    public String questionId;
    public String questionName;
    /**
     * Added to the submit request only when it is non-empty, so an empty value sends no answerId
     * key.
     */
    public String answerId;
    /**
     * Read from ShowPassAction (default true). When the input is empty, it decides whether the
     * help menu and pass button appear or the toolbar's right side is cleared.
     */
    public boolean passActionEnabled;
    /**
     * Sent only with the pass request.
     */
    public String keywordId;
    /**
     * The starting text the screen opened with. isContentChanged compares content against it.
     * loadNextQuestion does not change it.
     */
    public String originalContent = "";
    /**
     * The trimmed text of the input, kept current by the TextWatcher. This is the value that is
     * submitted.
     */
    public String content = "";
    /**
     * The input text captured when KDXF recognition starts in DWA mode. onResult rebuilds the
     * input as this prefix plus the latest result.
     */
    public String recognizePrefix = "";
    public String seekCount = "";
    /**
     * The contentLength from the previous afterTextChanged call. It lets the toolbar switch only
     * when the text goes from empty to non-empty or back.
     */
    public int lastLength = 0;
    /**
     * Set on the first voice-button tap and cleared for each new question. When set,
     * onKeyboardHidden brings back the action container after a short delay.
     */
    public boolean voiceActionUsed;
    /**
     * Makes the keyboard-shown event fire once per question. loadNextQuestion resets it.
     */
    public boolean keyboardShownTracked;
    /**
     * minLength and maxLength are compared against NUtils.countLength(content), not
     * String.length(). The minNum and maxNum arguments override these defaults of 150 and 1000.
     */
    public int minLength = 150;
    public int maxLength = 1000;
    /**
     * When this equals 1, the help button opens BEST_HELP_URL; any other value opens
     * TEXT_HELP_URL.
     */
    public int isBest = 0;
    /**
     * When null or empty, the layout's own hint is kept.
     */
    public String hintMsg = null;
    /**
     * The count for the trimmed content. Most visibility decisions test whether it is greater than
     * zero.
     */
    public int contentLength = 0;
    /**
     * Handed to startRecordTo on every start. Only KDXF results and errors change the screen;
     * callbacks from other recognizers are logged or ignored.
     */
    public VoiceRecognizerListener recognizerListener = new VoiceRecognizerListener() {
        @Override
        public void onError(VoiceRecognizer voiceRecognizer, int i, String s) {
            Logger2.debug("WSAnswerWithTextFragment", "Voice error: " + i + ":" + s);
            // A KDXF error pauses rather than stops the recording, so the record button can resume
            // it. Errors from other engines are only logged.
            if (voiceRecognizer == VoiceRecognizer.KDXF) {
                endRecording(true);
            }
        }

        @Override
        public void onResult(VoiceRecognizer voiceRecognizer, String s) {
            // Empty results would not change the text, so they are dropped before the input is
            // looked up.
            if (TextUtils.isEmpty(s)) return;
            final EditText answerInput = findView(R.id.answer_input);
            if (answerInput == null) return;
            if (voiceRecognizer == VoiceRecognizer.KDXF) {
                // In DWA mode, each result replaces everything after the captured prefix. For
                // example, with prefix "Hi " and results "a" then "ab", the input reads "Hi a" and
                // then "Hi ab". Outside DWA mode, each result is appended to the current text, so
                // "Hi " then "a" then "b" gives "Hi ab".
                if (Voice.isUseKDXFDWAParameter()) {
                    answerInput.setText(recognizePrefix + s);
                    // setText replaces the whole text, so the cursor is moved to the end, where
                    // the next result or keystroke goes. setText also runs the TextWatcher, which
                    // updates the counts.
                    answerInput.setSelection(answerInput.getText().length());
                } else {
                    Editable editable = answerInput.getText();
                    if (editable == null) return;
                    answerInput.setText(editable.toString() + s);
                    answerInput.setSelection(answerInput.getText().length());
                }
            }
        }

        @Override
        public void onPartialResult(VoiceRecognizer voiceRecognizer, String s) {
        }

        @Override
        public void onStop(VoiceRecognizer voiceRecognizer) {
        }

        @Override
        public void onEnd(VoiceRecognizer voiceRecognizer) {
            Logger2.debug("WSAnswerWithTextFragment", "Voice Recogn Last.");
        }

        @Override
        public void onRecognizeStart(VoiceRecognizer voiceRecognizer) {
            // With no input view, the prefix is cleared so a stale prefix cannot be used.
            final EditText answerInput = findView(R.id.answer_input);
            if (answerInput == null) {
                recognizePrefix = "";
                return;
            }
            // The prefix is captured only for KDXF in DWA mode, which is the only path in onResult
            // that reads it.
            if (Voice.isUseKDXFDWAParameter()) {
                if (voiceRecognizer == VoiceRecognizer.KDXF) {
                    recognizePrefix = answerInput.getText().toString();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The AudioPlayer singleton is released along with the view.
        com.dalritec.core.media.audio.AudioPlayer.getInstance().release();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ws_answer_with_text, container, false);
        return view;
    }

    @Override
    public void onFragmentPause(Bundle outState) {
        super.onFragmentPause(outState);
        // Leaving the screen marks the keyboard to reopen on resume and stops any live recording.
        // stopRecordingIfNeeded ends the recording without the pause option.
        pendingShowKeyboard = true;
        stopRecordingIfNeeded();
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);
        // The DWA setting is read again on every resume, so a change made elsewhere applies to the
        // next recognition.
        Voice.setUseKDXFDWAParameter(SP.getInstance().isVoiceKdxfDwaOpen());
        if (pendingShowKeyboard) {
            showKeyboardDelayed();
        }
        // Cleared after each resume so the keyboard reopens only after a real pause.
        pendingShowKeyboard = false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_menu_text_text);
        setToolbarBackEnabled(true);

        // Any missing key keeps its default. If there is no bundle at all, every field keeps its
        // initializer, and questionId stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            questionId = arguments.getString("QuestionId", "");
            questionName = arguments.getString("QuestionName", "");
            answerId = arguments.getString("AnswerId", "");
            passActionEnabled = arguments.getBoolean("ShowPassAction", true);
            keywordId = arguments.getString("KeywordId", "");
            originalContent = arguments.getString("Content", "");
            seekCount = arguments.getString("SeekCount", "");
            minLength = arguments.getInt("minNum", minLength);
            maxLength = arguments.getInt("maxNum", maxLength);
            isBest = arguments.getInt("isBest", isBest);
            hintMsg = arguments.getString("hintMsg", hintMsg);
            // content starts equal to originalContent, so isContentChanged is false until the text
            // actually changes.
            content = originalContent;
        }

        final View questionContainer = findView(R.id.question_container);
        if (questionContainer != null) {
            // INVISIBLE rather than GONE, so the question area keeps its space while the server
            // check runs.
            questionContainer.setVisibility(View.INVISIBLE);
        }

        // The controls are drawn only after the server accepts the question. Any failure shows a
        // toast and closes the screen instead.
        checkQuestion(questionId, new Runnable() {
            @Override
            public void run() {
                // 控件绘制
                initViews();
                if (questionContainer != null) {
                    questionContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Nothing happens on a state change.
     */
    public void onStateChanged(int state) {

    }

    @Override
    public boolean canHandle(int state) {
        return true;
    }

    /**
     * Hides both voice buttons. If the voice button has been used, the action container comes back
     * after 100 ms. In that delayed branch, existing text clears the toolbar's right side instead
     * of showing the commit menu. Without voice use, the toolbar choice follows contentLength and
     * passActionEnabled.
     */
    public void onKeyboardHidden() {
        View voiceAction = findView(R.id.answer_voice_action);
        if (voiceAction != null) {
            voiceAction.setVisibility(View.GONE);
        }
        View voiceAction2 = findView(R.id.answer_voice_action2);
        if (voiceAction2 != null) {
            voiceAction2.setVisibility(View.GONE);
        }
        if (voiceActionUsed) {
            final View actionContainer = findView(R.id.action_container);
            if (actionContainer != null) {
                actionContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionContainer.setVisibility(View.VISIBLE);
                        if (contentLength > 0) {
                            setToolbarRightView(null);
                        } else if (passActionEnabled) {
                            showHelpMenu();
                            setPassActionVisible(true);
                        } else {
                            setToolbarRightView(null);
                            setPassActionVisible(false);
                        }
                    }
                }, 100);
            }
        } else if (contentLength > 0) {
            showCommitMenu();
            setPassActionVisible(false);
        } else if (passActionEnabled) {
            showHelpMenu();
            setPassActionVisible(true);
        } else {
            setToolbarRightView(null);
            setPassActionVisible(false);
        }
    }

    /**
     * The first time the keyboard shows for each question, an event is tracked. Next, the toolbar
     * view is chosen from the text length. After 100 ms, answer_voice_action appears if there is
     * text, or answer_voice_action2 if there is none. The action container is hidden right away.
     */
    public void onKeyboardShown() {
        if (!keyboardShownTracked) {
            keyboardShownTracked = true;
            trackEvent("280013");
        }
        if (contentLength > 0) {
            showCommitMenu();
            setPassActionVisible(false);
        } else if (passActionEnabled) {
            showHelpMenu();
            setPassActionVisible(true);
        } else {
            setToolbarRightView(null);
            setPassActionVisible(false);
        }
        if (contentLength > 0) {
            final View voiceAction = findView(R.id.answer_voice_action);
            if (voiceAction != null) {
                voiceAction.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceAction.setVisibility(View.VISIBLE);
                        View voiceAction2 = findView(R.id.answer_voice_action2);
                        if (voiceAction2 != null) {
                            voiceAction2.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        } else {
            final View voiceAction2 = findView(R.id.answer_voice_action2);
            if (voiceAction2 != null) {
                voiceAction2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceAction2.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }
        View actionContainer = findView(R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The recording state is captured before stopRecordingIfNeeded clears it, so a recording
        // in progress still leads to the dialog check.
        boolean wasRecording = recording;
        if (wasRecording) {
            stopRecordingIfNeeded();
        }

        if (wasRecording || contentLength > 0) {
            // The dialog appears only when the text differs from originalContent. Unchanged text,
            // even if non-empty, falls through to the default back handling.
            if (isContentChanged()) {
                showConfirmDialog(getResString(R.string.dialog_text_r),
                        getResString(R.string.dialog_text_r2),
                        getResString(R.string.dialog_text_r1),
                        new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, new Runnable() {
                            // The second action discards the work: it stops recording, clears the
                            // flags and closes the screen. The first action does nothing.
                            @Override
                            public void run() {
                                resetRecordState(false);
                                finish();
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });
                // Returning true consumes the back press, so the screen stays open while the
                // dialog is up.
                return true;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        // Messages are ignored unless the fragment is resumed. Only a JSON string whose type is
        // LossAudioFocus has an effect. Any other object, or malformed JSON, is printed and
        // otherwise ignored.
        if (isResumed()) {
            if (obj instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) obj);
                    String type = jsonObject.optString("type");
                    if ("LossAudioFocus".equals(type)) {
                        onAudioFocusLost();
                    } else if ("Stoped".equals(type)) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 回答状态管理
    public final boolean isContentChanged() {
        // Because the TextWatcher trims content, a starting text with leading or trailing spaces
        // counts as changed once initViews puts it into the input. For example, "abc " becomes
        // "abc".
        return !originalContent.equals(content);
    }

    /**
     * Runs only after checkQuestion succeeds. The TextWatcher is attached before setText(content),
     * so that setText already runs it and fills contentLength before the selection and visibility
     * steps below use it.
     */
    public final void initViews() {
        final TextView questionView = findView(R.id.question);
        if (questionView != null) {
            questionView.setText(questionName);
        }
        updateSeekTip();
        setPassActionVisible(passActionEnabled);

        final TextView inputCountView = findView(R.id.answer_input_count);
        final EditText answerInput = findView(R.id.answer_input);
        if (answerInput != null && inputCountView != null) {
            // An empty hint from the question leaves the layout's own hint in place.
            if (!TextUtils.isEmpty(hintMsg)) {
                answerInput.setHint(hintMsg);
            }
            // Caps the input at maxLength through NUtils.
            NUtils.limitInput(
                    answerInput, maxLength,
                    false, true, true);
            answerInput.requestFocus();
            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The text is trimmed before counting, so spaces at either end do not count
                    // toward minLength.
                    content = editable.toString().trim();
                    contentLength = NUtils.countLength(content);
                    // The count reads contentLength/maxLength. It uses one color below minLength
                    // and another at or above it. For example, with minLength 150, "120/1000" is
                    // drawn in the first color and "150/1000" in the second.
                    if (contentLength < minLength) {
                        inputCountView.setText(Html.fromHtml("<font color='#ff4400'>" + contentLength + "</font>/" + maxLength));
                    } else {
                        inputCountView.setText(Html.fromHtml("<font color='#333333'>" + contentLength + "</font>/" + maxLength));
                    }
                    inputCountView.setVisibility(contentLength > 0 ? View.VISIBLE : View.INVISIBLE);
                    boolean showAction2 = false;
                    View actionContainer = findView(R.id.action_container);
                    // showAction2 is true while the action container is visible. In that case
                    // answer_voice_action stays hidden even when there is text.
                    showAction2 = actionContainer != null && actionContainer.getVisibility() == View.VISIBLE;
                    View voiceAction = findView(R.id.answer_voice_action);
                    if (voiceAction != null) {
                        voiceAction.setVisibility(contentLength > 0 && !recording && !showAction2 ? View.VISIBLE : View.INVISIBLE);
                    }
                    View voiceAction2 = findView(R.id.answer_voice_action2);
                    if (voiceAction2 != null) {
                        // The empty-state voice button and the text-state voice button never show
                        // together.
                        voiceAction2.setVisibility(contentLength > 0 ? View.GONE : View.VISIBLE);
                    }
                    // Delete and commit need text and no active recording. Commit is also enabled
                    // only at minLength or more, so with minLength 150 a count of 149 leaves it
                    // disabled and 150 enables it.
                    boolean showAction1 = contentLength > 0 && !recording;
                    View deleteButton = findView(R.id.action_delete);
                    if (deleteButton != null) {
                        deleteButton.setVisibility(showAction1 ? View.VISIBLE : View.INVISIBLE);
                    }
                    View commitButton = findView(R.id.action_commit);
                    if (commitButton != null) {
                        commitButton.setVisibility(showAction1 ? View.VISIBLE : View.INVISIBLE);
                        commitButton.setEnabled(contentLength >= minLength);
                    }

                    // Reaching maxLength ends any recording so recognition cannot push the text
                    // further.
                    if (contentLength >= maxLength) {
                        stopRecordingIfNeeded();
                    }

                    // The toolbar changes only when the text goes from empty to non-empty or back.
                    // For example, 0 to 5 switches it, while 5 to 6 leaves it alone. During a
                    // recording the right side is cleared instead of showing the commit menu.
                    if ((lastLength == 0 && contentLength > 0) || (lastLength > 0 && contentLength == 0)) {
                        if (contentLength > 0) {
                            if (recording) {
                                setToolbarRightView(null);
                                setPassActionVisible(false);
                            } else {
                                showCommitMenu();
                                setPassActionVisible(false);
                            }
                        } else {
                            if (passActionEnabled) {
                                showHelpMenu();
                                setPassActionVisible(true);
                            } else {
                                setToolbarRightView(null);
                                setPassActionVisible(false);
                            }
                        }
                    }
                    lastLength = contentLength;
                }
            });
            // This setText runs the TextWatcher above, which sets content and contentLength for
            // the steps that follow.
            answerInput.setText(content);
            answerInput.setSelection(contentLength);

            inputCountView.setVisibility(contentLength > 0 ? View.VISIBLE : View.INVISIBLE);
            View voiceAction = findView(R.id.answer_voice_action);
            if (voiceAction != null) {
                voiceAction.setVisibility(contentLength > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            View voiceAction2 = findView(R.id.answer_voice_action2);
            if (voiceAction2 != null) {
                voiceAction2.setVisibility(contentLength > 0 ? View.GONE : View.VISIBLE);
            }
        }
        // Sets the initial toolbar state, because the watcher's crossing test does nothing when
        // the starting text is empty and lastLength is already 0.
        if (contentLength > 0) {
            showCommitMenu();
            setPassActionVisible(false);
        } else {
            if (passActionEnabled) {
                showHelpMenu();
                setPassActionVisible(true);
            } else {
                setToolbarRightView(null);
                setPassActionVisible(false);
            }
        }

        // The mask over the input is shown only while recording, so it starts hidden.
        View answerInputMack = findView(R.id.answer_input_mask);
        if (answerInputMack != null) {
            answerInputMack.setVisibility(View.GONE);
        }

        // Both voice buttons end up GONE here, whatever was set above. The keyboard callbacks
        // bring the right one back.
        View voiceAction = findView(R.id.answer_voice_action);
        if (voiceAction != null) {
            voiceAction.setVisibility(View.GONE);
            voiceAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVoiceActionClick(view);
                }
            });
        }
        View voiceAction2 = findView(R.id.answer_voice_action2);
        if (voiceAction2 != null) {
            voiceAction2.setVisibility(View.GONE);
            voiceAction2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVoiceActionClick(view);
                }
            });
        }

        View actionContainer = findView(R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }

        // Wires the record and delete buttons.
        initRecordActions();

        View commitButton = findView(R.id.action_commit);
        if (commitButton != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitAnswer();
                }
            });
        }

        // The input has already requested focus, so toggling the soft keyboard here normally opens
        // it.
        toggleKeyboard();
    }

    /**
     * The recorder's path, sample rate and encoding all come from SP. startRecording passes them
     * to AudioRecorder.init on each start.
     */
    @Override
    public String getRecordPath() {
        return SP.getInstance().getRecordPath();
    }

    @Override
    public int getSampleRate() {
        return SP.getInstance().getSampleRate();
    }

    @Override
    public com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig getRecordConfig() {
        return SP.getInstance().getRecordConfig();
    }

    /**
     * Losing audio focus stops the recording instead of pausing it, so it cannot be resumed.
     */
    public final void onAudioFocusLost() {
        endRecording(false);
    }

    /**
     * The click listener is attached each time the button is shown. Hiding it uses GONE, so it
     * takes no space.
     */
    public final void setPassActionVisible(boolean show) {
        final View itemView = findView(R.id.question_pass);
        if (show) {
            if (itemView != null) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(passClickListener);
            }
        } else {
            if (itemView != null) {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built as the instance is constructed, so it is set before any call to setPassActionVisible.
     */
    public View.OnClickListener passClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPassClick();
        }
    };

    public final void updateSeekTip() {
        final TextView textView = findView(R.id.question_get_tip);
        if (textView != null) {
            // seekCount is put into the ws_str_6 format as it is, even when it is empty.
            String q = formatResString(R.string.ws_str_6, seekCount);
            textView.setText(q);
        }
    }

    /**
     * Toggles the soft keyboard instead of starting recognition. The IME is taken from the tapped
     * view's context and may be missing.
     */
    public final void onVoiceActionClick(View voiceAction) {
        final EditText answerInput = findView(R.id.answer_input);
        if (answerInput != null) {
            InputMethodManager imm = (InputMethodManager) voiceAction.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        if (!voiceActionUsed) {
            voiceActionUsed = true;
        }
        trackEvent("280014");
    }

    /**
     * Inflates a fresh help view into the toolbar on every call, without attaching it.
     * setToolbarRightView replaces whatever right view was there. Nothing happens without an
     * activity.
     */
    public final void showHelpMenu() {
        final FragmentActivity activity = getActivity();
        View v = null;
        if (activity != null) {
            v = LayoutInflater.from(activity).inflate(R.layout.view_answer_text_help, getToolbar(), false);
            if (v != null) {
                v.setOnClickListener(helpClickListener);
            }
            setToolbarRightView(v);
        }
    }

    public View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isBest == 1) {
                SimpleWebFragment.launchWebPageFrom(WSAnswerWithTextFragment.this, WebUrls.BEST_HELP_URL);
            } else {
                SimpleWebFragment.launchWebPageFrom(WSAnswerWithTextFragment.this, WebUrls.TEXT_HELP_URL);
            }
            // The event is tracked after the web page is launched, whichever page was chosen.
            trackEvent("280025");
        }
    };

    /**
     * The check asks the AudioRecorder singleton, not the recording flag, so it also catches a
     * recording the flags do not reflect.
     */
    public final void stopRecordingIfNeeded() {
        if (com.dalritec.core.media.audio.AudioRecorder.getInstance().isRecording()) {
            endRecording(false);
        }
    }

    /**
     * Ends any recording before the pass request, so audio does not keep running while the next
     * question loads.
     */
    public final void onPassClick() {
        stopRecordingIfNeeded();
        passQuestion();
    }

    /**
     * Does nothing without user status info or a questionId. On success, it broadcasts a list
     * refresh and loads the question the server returns. A failed or null response shows a toast
     * and keeps the current question.
     */
    public final void passQuestion() {
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null && !TextUtils.isEmpty(questionId)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("question_id", questionId);
            params.put("keyword_id", keywordId);
            request(AppCBSApi.class, "passTextQuestion", params, new ApiCallback<PassQuestionResult>() {
                @Override
                public void onResponse(Call<PassQuestionResult> call, PassQuestionResult response) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                    if (response != null) {
                        if (response.isSuccess()) {
                            sendLocalBroadcast("RefreshQuestionList", null);
                            loadNextQuestion(response.getId(), response.getTitle(), response.getSeekCount());
                        } else {
                            toast(response.getMsg());
                        }
                    } else {
                        toast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<PassQuestionResult> call, Throwable t) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                    toast(getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onRequest(Call<PassQuestionResult> call) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                }

                @Override
                public void onWaiting(Call<PassQuestionResult> call) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                }

                @Override
                public void onNoNetwork(Call<PassQuestionResult> call) {
                    toast(getResString(R.string.dialog_text_m2));
                }
            });
            // The event is tracked as soon as the request is issued, not when it succeeds.
            trackEvent("280012");
        }
    }

    /**
     * Both the id and the title must be non-empty, otherwise the screen closes. The question is
     * swapped in place. keywordId, answerId, passActionEnabled, originalContent and the length
     * limits keep their argument values.
     */
    public final void loadNextQuestion(String newQuestionId, String newQuestionName, String newSeekCount) {
        if (!TextUtils.isEmpty(newQuestionId) && !TextUtils.isEmpty(newQuestionName)) {
            keyboardShownTracked = false;
            questionId = newQuestionId;
            questionName = newQuestionName;
            seekCount = newSeekCount;
            final View questionContainer = findView(R.id.question_container);
            if (questionContainer != null) {
                questionContainer.setVisibility(View.INVISIBLE);
            }
            // The new question goes through the same server check as the first one, so a rejected
            // next question also closes the screen.
            checkQuestion(questionId, new Runnable() {
                @Override
                public void run() {
                    final TextView questionView = findView(R.id.question);
                    if (questionView != null) {
                        questionView.setText(questionName);
                    }
                    updateSeekTip();
                    setPassActionVisible(passActionEnabled);
                    // Clears recording first. Clearing the input then runs the TextWatcher, which
                    // sets contentLength to 0 and switches the toolbar back.
                    resetRecordState(false);
                    final EditText answerInput = findView(R.id.answer_input);
                    if (answerInput != null) {
                        answerInput.setText("");
                    }
                    final View voiceAction = findView(R.id.answer_voice_action);
                    if (voiceAction != null) {
                        voiceAction.setVisibility(View.GONE);
                    }
                    final View voiceAction2 = findView(R.id.answer_voice_action2);
                    if (voiceAction2 != null) {
                        voiceAction2.setVisibility(View.GONE);
                    }
                    voiceActionUsed = false;
                    final View actionContainer = findView(R.id.action_container);
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    if (questionContainer != null) {
                        questionContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            finish();
        }
    }

    // 问题
    public final void checkQuestion(String quesId, final Runnable runnable) {
        Map<String, String> params = new HashMap<>();
        params.put("question_id", quesId);
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null) {
            params.put("doctor_id", userStatusInfo.getDoctorId());
        }
        request(AppCBSApi.class, "checkTextQuestion", params, new ApiCallback<CheckTextQuestionResult>() {
            @Override
            public void onResponse(Call<CheckTextQuestionResult> call, CheckTextQuestionResult response) {
                hideLoading();
                if (response != null && response.isSuccess()) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    if (response == null) {
                        toast(getResString(R.string.error_network_error_tip), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        toast(response.getMsg(), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckTextQuestionResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onRequest(Call<CheckTextQuestionResult> call) {
                // Loading is shown on both request and waiting, and hidden by every end path
                // except onRequest and onWaiting.
                showLoading();
            }

            @Override
            public void onWaiting(Call<CheckTextQuestionResult> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<CheckTextQuestionResult> call) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Acts only when the recorder's getState() returns 2 and the application is a BaseApplication.
     * Otherwise the tap does nothing. After resuming, it applies the same flags, mask, toolbar and
     * event as startRecording.
     */
    public final void resumeRecording() {
        int recordResult = com.dalritec.core.media.audio.AudioRecorder.getInstance().getState();
        if (recordResult == 2) {
            Activity activity = getActivity();
            BaseApplication baseApplication = null;
            if (activity != null) {
                Application application = activity.getApplication();
                if (application instanceof BaseApplication) {
                    baseApplication = (BaseApplication) application;
                }
            }
            if (baseApplication == null) return;

            resumeAudioRecord();

            recording = true;
            recordPaused = false;
            recordStopped = false;
            updateRecordingUi();
            keepScreenOn();

            View answerInputMack = findView(R.id.answer_input_mask);
            if (answerInputMack != null) {
                answerInputMack.setVisibility(View.VISIBLE);
            }
            setToolbarRightView(null);
            setPassActionVisible(false);

            trackEvent("280015");
        }
    }

    /**
     * Does nothing while the recorder is already recording, or if the application is not a
     * BaseApplication. The recorder is initialised again with the SP settings before each new
     * start.
     */
    public final void startRecording() {
        if (!com.dalritec.core.media.audio.AudioRecorder.getInstance().isRecording()) {
            Activity activity = getActivity();
            BaseApplication baseApplication = null;
            if (activity != null) {
                Application application = activity.getApplication();
                if (application instanceof BaseApplication) {
                    baseApplication = (BaseApplication) application;
                }
            }
            if (baseApplication == null) return;

            com.dalritec.core.media.audio.AudioRecorder.getInstance().init(baseApplication, getRecordPath(), getSampleRate(), getRecordConfig());

            // The file name is the record directory, "/tr", the current time in milliseconds, the
            // user file tag and ".mp3". For example, directory "/r", time 1000 and tag "u" give
            // "/r/tr1000u.mp3".
            String key = String.format(Locale.CHINESE, "%s/tr%d%s.mp3",
                    SP.getInstance().getRecordDir(), System.currentTimeMillis(), SP.getInstance().getUserFileTag());
            startRecordTo(key, recognizerListener);

            recording = true;
            recordPaused = false;
            recordStopped = false;
            updateRecordingUi();
            keepScreenOn();

            View answerInputMack = findView(R.id.answer_input_mask);
            if (answerInputMack != null) {
                answerInputMack.setVisibility(View.VISIBLE);
            }
            setToolbarRightView(null);
            setPassActionVisible(false);

            trackEvent("280015");
        }
    }

    /**
     * With pause true, the recording is paused, recognition stops, recordPaused stays true and
     * recording is false. With pause false, the recorder is stopped and resetRecordState leaves
     * all three flags false.
     */
    public final void endRecording(boolean pause) {
        applyRecordEnd(pause);
        resetRecordState(pause);
    }

    /**
     * Updates the flags, button, screen-on state and mask for either kind of end. With text
     * present, only the pass button is hidden, and the toolbar's right view stays as the recording
     * left it.
     */
    public final void applyRecordEnd(boolean pause) {
        if (pause) {
            pauseAudioRecord();

            recordPaused = true;
            recordStopped = false;
        } else {
            stopRecord();

            recordPaused = false;
            recordStopped = true;
        }
        recording = false;
        updateStoppedUi();

        releaseScreenOn();

        View answerInputMack = findView(R.id.answer_input_mask);
        if (answerInputMack != null) {
            answerInputMack.setVisibility(View.GONE);
        }

        if (contentLength > 0) {
            setPassActionVisible(false);
        } else if (passActionEnabled) {
            showHelpMenu();
            setPassActionVisible(true);
        } else {
            setToolbarRightView(null);
            setPassActionVisible(false);
        }

        trackEvent("280016");
    }

    /**
     * The checks run in order: network, changed text, then length in range. The first one that
     * fails shows a toast and stops. For example, with minLength 150 and maxLength 1000, a count
     * of 149 shows the range toast and reopens the keyboard. When
     * AudioUtils.checkContentRatio(content, 0.05f) returns true, an extra dialog comes first, and
     * confirming it leads to showCommitConfirm.
     */
    public final void commitAnswer() {
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
            return;
        }

        if (!isContentChanged()) {
            toast(getResString(R.string.ws_record_tip15));
            return;
        }

        if (!TextUtils.isEmpty(content) && contentLength >= minLength && contentLength <= maxLength) {
            if (AudioUtils.getInstance().checkContentRatio(content, 0.05f)) {
                AnswerCommitConfirmDialog dlg = new AnswerCommitConfirmDialog();
                dlg.setConfirmAction(new Runnable() {
                    @Override
                    public void run() {
                        showCommitConfirm();
                    }
                });
                dlg.show(getChildFragmentManager(), "WSAnswerCommitConfirmDialog");
                return;
            }
            showCommitConfirm();
            return;
        }
        toast(formatResString(R.string.ws_record_input_tip, minLength, maxLength),
                new Runnable() {
                    @Override
                    public void run() {
                        showKeyboardDelayed();
                    }
                });
    }

    /**
     * The first action submits and tracks an event. The second only tracks an event. Another event
     * is tracked when the dialog is shown.
     */
    public final void showCommitConfirm() {
        new TextCommitConfirmDialog().showConfirm(getChildFragmentManager(), "WSTextCommitConfirmDialog", new Runnable() {
            @Override
            public void run() {
                submitAnswer();
                trackEvent("280027");
            }
        }, new Runnable() {
            @Override
            public void run() {
                trackEvent("280026");
            }
        });
        trackEvent("280017");
    }

    /**
     * Does nothing without user info, a questionId or content. On success, it broadcasts a refresh
     * and shows a dialog with the server message; dismissing that dialog closes the screen. An
     * unsuccessful response shows the message in a titled dialog, and the screen stays open.
     */
    public final void submitAnswer() {
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null && !TextUtils.isEmpty(questionId) && !TextUtils.isEmpty(content)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("questionId", String.valueOf(questionId));
            params.put("userstatus", String.valueOf(userStatusInfo.getUserStatus()));
            params.put("content", content);
            if (!TextUtils.isEmpty(answerId)) {
                params.put("answerId", answerId);
            }
            request(AppCBSApi.class, "addTextAnswer", params, new ApiCallback<AddAnswerResult>() {
                @Override
                public void onResponse(Call<AddAnswerResult> call, AddAnswerResult response) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                    hideLoading();
                    if (response != null) {
                        if (response.isSuccess()) {
                            sendLocalBroadcast("RefreshQuestionList", null);
                            AnswerCommitSuccessDialog dialog = new AnswerCommitSuccessDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("Tip", response.getMsg());
                            dialog.setArguments(bundle);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("Action", getResString(R.string.video_record_str_32));
                            bundle.putString("Title", getResString(R.string.textbest_submit_title));
                            bundle.putString("Message", response.getMsg());
                            SimpleWithTitleShowDialog dialog = new SimpleWithTitleShowDialog();
                            dialog.setArguments(bundle);
                            dialog.show(getChildFragmentManager(), "SimpleWithTitleShowDialog");
                        }
                    } else {
                        toast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<AddAnswerResult> call, Throwable t) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onRequest(Call<AddAnswerResult> call) {
                    Logger2.debug("WSAnswerWithTextFragment", call.toString());
                    showLoading();
                }

                @Override
                public void onWaiting(Call<AddAnswerResult> call) {
                    showLoading();
                }

                @Override
                public void onNoNetwork(Call<AddAnswerResult> call) {
                }
            });
        }
    }

    /**
     * Recognition always stops. With pause false, the recorder is also stopped and all three flags
     * are cleared. With pause true, the recorder and flags are left as they are. Either way the
     * record button returns to its stopped look.
     */
    public final void resetRecordState(boolean pause) {
        stopVoiceRecognize();
        if (!pause) {
            stopRecord();

            recording = false;
            recordPaused = false;
            recordStopped = false;
        }
        updateStoppedUi();
    }

    /**
     * Waits 150 ms so the view is ready before the keyboard is toggled. Does nothing when the view
     * is gone.
     */
    public final void showKeyboardDelayed() {
        final View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleKeyboard();
                }
            }, 150);
        }
    }

    // 控制
    public final void toggleKeyboard() {
        Context context = getActivity();
        if (context == null) return;

        final EditText answerInput = findView(R.id.answer_input);
        if (answerInput == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(answerInput.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Like showHelpMenu, but the inflated view's commit_action runs the same checks as the bottom
     * commit button.
     */
    public final void showCommitMenu() {
        final FragmentActivity activity = getActivity();
        View v = null;
        if (activity != null) {
            v = LayoutInflater.from(activity).inflate(R.layout.view_answer_voice_commit, getToolbar(), false);
            View commitAction = v.findViewById(R.id.commit_action);

            if (commitAction != null) {
                commitAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commitAnswer();
                    }
                });
            }
            setToolbarRightView(v);
        }
    }

    /**
     * Puts the record button into its recording look and hides delete and commit, so nothing can
     * be deleted or submitted mid-recording.
     */
    public final void updateRecordingUi() {
        SimpleAudioRecorderButton recorderButton = findView(R.id.action_record);
        if (recorderButton != null) {
            recorderButton.startRecording();
        }
        TextView tipView = findView(R.id.action_record_tip);
        if (tipView != null) {
            tipView.setText(R.string.ws_record_tip12);
        }
        View deleteButton = findView(R.id.action_delete);
        if (deleteButton != null) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
        View commitButton = findView(R.id.action_commit);
        if (commitButton != null) {
            commitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delete and commit come back only when there is text. Commit's enabled state is left to the
     * TextWatcher.
     */
    public final void updateStoppedUi() {
        SimpleAudioRecorderButton recorderButton = findView(R.id.action_record);
        if (recorderButton != null) {
            recorderButton.stopRecording();
        }
        TextView tipView = findView(R.id.action_record_tip);
        if (tipView != null) {
            tipView.setText(R.string.ws_record_tip11);
        }
        boolean showAction = contentLength > 0;
        View deleteButton = findView(R.id.action_delete);
        if (deleteButton != null) {
            deleteButton.setVisibility(showAction ? View.VISIBLE : View.INVISIBLE);
        }
        View commitButton = findView(R.id.action_commit);
        if (commitButton != null) {
            commitButton.setVisibility(showAction ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The record button is ignored while recordStopped is set or the permission check fails. When
     * paused, a tap resumes. Otherwise it acts on getState(): 0 starts a new recording unless the
     * text has reached maxLength, 1 pauses, and any other value does nothing.
     */
    public final void initRecordActions() {
        final SimpleAudioRecorderButton recorderButton = findView(R.id.action_record);
        if (recorderButton != null) {
            recorderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!recordStopped && com.dalritec.core.media.audio.AudioRecorder.getInstance().checkPermission(WSAnswerWithTextFragment.this)) {
                        if (recordPaused) {
                            resumeRecording();
                        } else {
                            int recordResult = com.dalritec.core.media.audio.AudioRecorder.getInstance().getState();
                            if (recordResult == 0) {
                                if (contentLength >= maxLength) {
                                    toast(getResString(R.string.ws_record_tip14));
                                    return;
                                }
                                startRecording();
                            } else if (recordResult == 1) {
                                endRecording(true);
                            }
                        }
                    }
                }
            });
        }

        // Delete first asks for confirmation. Confirming stops recording, clears the input and
        // hides both voice buttons. Clearing the input runs the TextWatcher, which resets the
        // counts and the toolbar.
        TextView deleteButton = findView(R.id.action_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(getResString(R.string.dialog_text_s),
                            getResString(R.string.dialog_text_s2),
                            getResString(R.string.dialog_text_s1),
                            new Runnable() {
                                @Override
                                public void run() {
                                    trackEvent("280020");
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    resetRecordState(false);
                                    final EditText answerInput = findView(R.id.answer_input);
                                    if (answerInput != null) {
                                        answerInput.setText("");
                                    }
                                    final View voiceAction = findView(R.id.answer_voice_action);
                                    if (voiceAction != null) {
                                        voiceAction.setVisibility(View.GONE);
                                    }
                                    final View voiceAction2 = findView(R.id.answer_voice_action2);
                                    if (voiceAction2 != null) {
                                        voiceAction2.setVisibility(View.GONE);
                                    }
                                    trackEvent("280019");
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                    // Tracked when the dialog opens, separately from the confirm and cancel
                    // events.
                    trackEvent("280018");
                }
            });
        }
    }

}
