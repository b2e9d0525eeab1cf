/*
 * Records a spoken answer to one question, lets the user play it back and scrub through it, then
 * uploads the audio file and submits its URL as the answer. The flags isRecording and isPlayback
 * decide what the single record button does: it starts and stops recording until a take exists,
 * then it plays and pauses that take. A RecordTimer runs on its own HandlerThread, drives the
 * ruler and countdown, and stops recording at the time limit. Player and recorder events arrive as
 * JSON strings in onPlayerEvent and onMessage and are routed to playerCallback. Submitting goes
 * through an optional mobile-data confirmation, then uploadRecord, then addAnswer; passing asks
 * the server for the next question and resets the screen for it.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.dialog.WSNetworkMobileConfirmDialog;
import cn.fenvatec.app.dialog.WSRecordGuideDialog;
import cn.fenvatec.app.dialog.WSVoiceCommitFailDialog;
import cn.fenvatec.app.dialog.WSVoiceCommitSuccessDialog;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.UserInfoResult;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import cn.fenvatec.ui.UIAudioOSCView;
import cn.fenvatec.ui.UIAudioPlayOSCView;
import com.dalritec.core.ui.UIRecorderRulerView;

import com.baidubce.BceServiceException;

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

/**
 * Screen for one question; its arguments supply the question id and title, an existing answer id,
 * whether the pass menu appears, and a keyword id sent when passing.
 */
public class WSVoiceRecordFragment extends BaseAudioRecorderFragment<RecordSettings> {

    /**
     * Absolute path of the current take, set in startRecording; used for playback, duration lookup
     * and upload, and to match player events to this take. Empty until the first recording.
     */
    private String recordPath = "";
    /**
     * CDN URL of the last successful upload with its query removed; a commit retried after
     * addAnswer fails reuses it instead of uploading again. resetRecord clears it so a new take is
     * uploaded.
     */
    private String uploadedUrl = "";
    /**
     * Built in initRecordTimer on the looper of recordTimeThread; started by startRecording and
     * stopped by stopRecording.
     */
    private RecordTimer recordTimer;
    /**
     * Kept so onDestroyView can quit the timer's looper thread.
     */
    private HandlerThread recordTimeThread;
    /**
     * True from startRecording until stopRecording or resetRecord; read by onBackPressed.
     */
    private boolean isRecording = false;
    /**
     * True once a take has been recorded; the record button then plays and pauses instead of
     * recording, and resetPlaybackUi only acts while it is set.
     */
    private boolean isPlayback = false;
    /**
     * View reset built by resetRecord; when playback was active it waits here until onPlayerEvent
     * sees the "Stoped" event for recordPath, then runs once and is cleared.
     */
    private Runnable pendingAction;

    /**
     * Sent as qid and questionId; passQuestion and addAnswer do nothing while it is 0 or less.
     */
    private int questionId;
    private String questionName;
    /**
     * Sent to addAnswer only when positive.
     */
    private int answerId;
    private boolean showPassAction;
    private String keywordId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_voice_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarBackEnabled(true);
        // Without arguments the fields keep their Java defaults, so questionId stays 0 and
        // showPassAction false, and the empty menu is used; with arguments but no ShowPassAction
        // key the default is true.
        Bundle extArgs = getArguments();
        if (extArgs != null) {
            questionId = extArgs.getInt("QuestionId", 0);
            questionName = extArgs.getString("QuestionName", "");
            answerId = extArgs.getInt("AnswerId", 0);
            showPassAction = extArgs.getBoolean("ShowPassAction", true);
            keywordId = extArgs.getString("KeywordId", "");
        }
        if (showPassAction) {
            setToolbarMenu(R.menu.menu_pass_label);
        } else {
            setToolbarMenu(R.menu.menu_empty);
        }
        TextView question = findView(R.id.question);
        if (question != null)
            question.setText(questionName);
        // Clears the shared LocalRecordManager before this screen plays anything, since the record
        // button and startPlayback decide what to do from its isPlaying and isPaused state.
        LocalRecordManager.getInstance().reset();
        initRecordTimer();
        initActionButtons();
        // Both help links stop recording and pause playback first, so no audio keeps running while
        // the web page is open.
        findView(R.id.record_how).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                pausePlayback();
                SimpleWebFragment.launchWebPageFrom(WSVoiceRecordFragment.this, WebUrls.RECORD_HOW_TO);
            }
        });
        findView(R.id.record_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                pausePlayback();
                SimpleWebFragment.launchWebPageFrom(WSVoiceRecordFragment.this, WebUrls.RECORD_RULE);
                trackEvent("210010");
            }
        });

        // The seek bar starts empty (max 0) and hidden; stopRecording shows it once a take exists.
        SeekBar seekBar = findView(R.id.play_progress);
        View seekContainer = findView(R.id.play_progress_container);
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekContainer.setVisibility(View.INVISIBLE);

        findView(R.id.action_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
                trackEvent("210018");
            }
        });

        // Runs after the views are set up so the guide dialog appears over the finished screen.
        showRecordGuideIfNeeded();
    }

    @Override
    public void onFragmentResult(String action, Bundle args) {
        super.onFragmentResult(action, args);
        stopRecording();
        pausePlayback();
    }

    @Override
    public void onMenuItemClick(int resultCode, int menuId) {
        // Only the pass item is handled; audio is stopped before the request so the screen is idle
        // while the next question loads.
        if (menuId == R.id.menu_id_pass) {
            stopRecording();
            pausePlayback();
            passQuestion();
        }
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        // Stopping recording here turns a running take into a playable one; playback is paused,
        // not stopped, so it can resume.
        stopRecording();
        pausePlayback();
    }

    @Override
    public void onDestroyView() {
        // Quits the timer's looper thread; the field is nulled so a later call does not quit it
        // again, and initRecordTimer creates a new thread when the view is rebuilt.
        super.onDestroyView();
        if (recordTimeThread != null) {
            recordTimeThread.quit();
            recordTimeThread = null;
        }
    }

    @Override
    public String getRecordPath() {
        return AppConfig.getInstance().getRecordDir();
    }

    protected String getRecordTempDir() {
        return AppConfig.getInstance().getRecordTempDir();
    }

    /**
     * RecordTimer delivers its callbacks on the background HandlerThread, so each callback posts
     * its view change to the UI thread with View.post instead of touching views directly.
     */
    private void initRecordTimer() {
        final TextView timeout = findView(R.id.record_timeout);
        final TextView tip = findView(R.id.record_tip);
        final UIRecorderRulerView ruler = findView(R.id.record_ruler);

        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
        tip.setTextColor(0xFFFF9440);
        // The tip view doubles as the time display: RecordTimer receives it and showPlayTime later
        // writes playback time into it; this sets its idle text and style.
        tip.setText(Html.fromHtml(AppConfig.getInstance().getVoiceRecordTip()));

        HandlerThread handlerThread = new HandlerThread("RecordTimeThread");
        handlerThread.start();
        recordTimeThread = handlerThread;

        recordTimer = new RecordTimer(handlerThread.getLooper(), tip, new RecordTimerListener() {
            @Override
            public void onTick(final long milliseconds) {
                ruler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the ruler to the elapsed recording time in milliseconds.
                        ruler.setTime(milliseconds);
                    }
                });
            }

            @Override
            public void onCountdown(final int timeoutSeconds) {
                timeout.post(new Runnable() {
                    @Override
                    public void run() {
                        timeout.setVisibility(View.VISIBLE);
                        // Shows the remaining seconds of the countdown as plain digits.
                        timeout.setText(timeoutSeconds + "");
                    }
                });
            }

            @Override
            public void onHideCountdown() {
                timeout.post(new Runnable() {
                    @Override
                    public void run() {
                        timeout.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onTimeLimitReached() {
                // At the limit the countdown is hidden, the time shows zero, and stopRecording
                // runs 200 ms later on the UI thread, which turns the take into a playable one.
                tip.post(new Runnable() {
                    @Override
                    public void run() {
                        timeout.setVisibility(View.INVISIBLE);
                        tip.setText("00:00.00");
                        timeout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording();
                            }
                        }, 200);
                    }
                });
            }
        });
    }

    /**
     * The record button dispatches on isPlayback. Without a take it checks the recorder: state 0
     * starts recording, state 1 stops it, and any other state or an unavailable recorder does
     * nothing. With a take it toggles play and pause according to LocalRecordManager.isPlaying.
     */
    private void initActionButtons() {
        TextView actionRecord = findView(R.id.action_record);
        actionRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlayback) {
                    if (AudioRecorderManager.getInstance().isAvailable()) {
                        if (AudioRecorderManager.getInstance().getState() == 0) {
                            startRecording();
                            // Once recording starts the pass item is replaced by the empty menu.
                            setToolbarMenu(R.menu.menu_empty);
                            trackEvent("210015");
                        } else if (AudioRecorderManager.getInstance().getState() == 1) {
                            stopRecording();
                        }
                    }
                } else {
                    if (!LocalRecordManager.getInstance().isPlaying()) {
                        startPlayback();
                        trackEvent("210017");
                    } else {
                        pausePlayback();
                    }
                }
            }
        });
        TextView actionDelete = findView(R.id.action_delete);
        actionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete discards the take and returns the screen to its initial recording state.
                resetRecord();
                trackEvent("210016");
            }
        });
    }

    /**
     * Clears the seek bar and uploadedUrl, stops the player and recorder, and clears both flags.
     * The view reset is deferred when playback was active: onPlayerEvent runs
     * playerCallback.onStopped first, which shows the play button, then runs pendingAction, so the
     * record button and idle tip end up on screen. Without active playback the reset runs at once.
     */
    private void resetRecord() {
        final View howRule = findView(R.id.record_how_rule);
        final UIAudioOSCView osc = findView(R.id.record_osc);
        final UIRecorderRulerView ruler = findView(R.id.record_ruler);
        final SeekBar seekBar = findView(R.id.play_progress);
        final View seekContainer = findView(R.id.play_progress_container);
        final TextView actionDelete = findView(R.id.action_delete);
        final TextView actionCommit = findView(R.id.action_commit);
        seekBar.setMax(0);
        seekBar.setProgress(0);
        uploadedUrl = "";
        // Read before stopPlay, so it reflects whether playback was active when reset was asked
        // for.
        final boolean hasRecord = LocalRecordManager.getInstance().isPlaying();
        stopPlay();
        stopRecord();
        isRecording = false;
        isPlayback = false;
        pendingAction = new Runnable() {
            @Override
            public void run() {
                howRule.setVisibility(View.VISIBLE);
                osc.setVisibility(View.INVISIBLE);
                actionDelete.setVisibility(View.INVISIBLE);
                actionCommit.setVisibility(View.INVISIBLE);
                seekContainer.setVisibility(View.INVISIBLE);
                ruler.setVisibility(View.VISIBLE);
                ruler.setTime(0L);
                showRecordButton();
                TextView tip = findView(R.id.record_tip);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
                tip.setTextColor(0xFFFF9440);
                tip.setText(Html.fromHtml(AppConfig.getInstance().getVoiceRecordTip()));
            }
        };
        if (!hasRecord) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void startRecording() {
        if (!AudioRecorderManager.getInstance().isRecording()) {
            // Does nothing while the recorder is already recording, so a second tap cannot start a
            // second take.
            AudioRecorderManager.getInstance().prepare(getRecordPath(), getRecordTempDir());
            //Need change osc handler to our custom handler
            final UIAudioOSCView osc = findView(R.id.record_osc);
            // Whenever the waveform view swaps its draw handler, the new handler is passed to
            // setOSCHandler again so recorder data keeps reaching the view that draws it.
            osc.setOnOSCDrawHandlerChangeListener(new UIAudioOSCView.OnOSCDrawHandlerChangeListener() {
                @Override
                public void onOSCDrawHandlerChanged(Handler prev) {
                    setOSCHandler(osc.getOSCHandler());
                }
            });
            setOSCHandler(osc.getOSCHandler());
            final UIRecorderRulerView ruler = findView(R.id.record_ruler);
            final View seekContainer = findView(R.id.play_progress_container);
            final View howRule = findView(R.id.record_how_rule);
            ruler.setVisibility(View.VISIBLE);
            howRule.setVisibility(View.INVISIBLE);
            // The live waveform appears and the seek area hides 100 ms later, on the UI thread.
            osc.postDelayed(new Runnable() {
                @Override
                public void run() {
                    osc.setVisibility(View.VISIBLE);
                    seekContainer.setVisibility(View.INVISIBLE);
                }
            }, 100);

            // Every take gets a fresh name from the current time, such as
            // answer_record_<millis>.mp3 in the record directory; earlier files are not removed
            // here.
            recordPath = AppConfig.getInstance().getRecordDir() + "/answer_record_" + System.currentTimeMillis() + ".mp3";
            startRecordTo(recordPath, null);
            isRecording = true;
            isPlayback = false;
            showStopRecordButton();
            // Started after the flags and button are set, so timer callbacks see the recording
            // state.
            recordTimer.start();
        }
    }

    /**
     * Does nothing unless the recorder is recording, so the many callers can call it at any time.
     * It moves the screen into playback mode: the recorded waveform items are copied to the
     * playback waveform, the seek listener is attached, duration and seek max come from the file,
     * and delete and commit appear.
     */
    private void stopRecording() {
        if (AudioRecorderManager.getInstance().isRecording()) {
            final TextView actionDelete = findView(R.id.action_delete);
            final TextView actionCommit = findView(R.id.action_commit);
            final UIAudioOSCView osc = findView(R.id.record_osc);
            final UIRecorderRulerView ruler = findView(R.id.record_ruler);
            final UIAudioPlayOSCView playOSC = findView(R.id.play_progress_osc);
            final View seekContainer = findView(R.id.play_progress_container);
            final SeekBar seekBar = findView(R.id.play_progress);
            // The seek listener is attached only once a take exists, so dragging before that does
            // not seek.
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            playOSC.setOSCItems(osc.getOSCItems());
            updatePlayDuration();
            stopRecord();
            showPlayButton();
            actionDelete.setVisibility(View.VISIBLE);
            actionCommit.setVisibility(View.VISIBLE);
            osc.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            seekContainer.setVisibility(View.VISIBLE);
            recordTimer.stop();
            isRecording = false;
            isPlayback = true;
        }
    }

    /**
     * Hides the recording views and either resumes a paused take or starts recordPath from the
     * beginning, then turns the button into pause.
     */
    private void startPlayback() {
        UIAudioOSCView osc = findView(R.id.record_osc);
        UIRecorderRulerView ruler = findView(R.id.record_ruler);
        UIAudioPlayOSCView playOSC = findView(R.id.play_progress_osc);
        View seekContainer = findView(R.id.play_progress_container);

        osc.setVisibility(View.INVISIBLE);
        ruler.setVisibility(View.INVISIBLE);
        seekContainer.setVisibility(View.VISIBLE);

        // A paused player resumes where it stopped; any other state starts a new play of
        // recordPath.
        if (LocalRecordManager.getInstance().isPaused()) {
            resumePlay();
        } else {
            startPlay(recordPath);
        }
        showPauseButton();
    }

    private void pausePlayback() {
        // recover=false makes resetPlaybackUi also pause the player.
        resetPlaybackUi(false);
    }

    /**
     * Only acts while a take exists. It restores the playback layout, refreshes the duration label
     * and seek max from the file, and shows the play button. recover=true is used when the player
     * has already completed or errored, so pausePlay is skipped and only the views are restored.
     */
    private void resetPlaybackUi(boolean recover) {
        if (isPlayback) {
            UIAudioOSCView osc = findView(R.id.record_osc);
            UIRecorderRulerView ruler = findView(R.id.record_ruler);
            View seekContainer = findView(R.id.play_progress_container);

            osc.setVisibility(View.INVISIBLE);
            ruler.setVisibility(View.INVISIBLE);
            seekContainer.setVisibility(View.VISIBLE);

            updatePlayDuration();
            if (!recover)
                pausePlay();
            showPlayButton();
        }
    }

    /**
     * setCompoundDrawables draws nothing unless the drawable has bounds, so each button variant
     * sets them to the drawable's intrinsic size first.
     */
    private void showRecordButton() {
        TextView actionRecord = findView(R.id.action_record);
        Drawable d = getResources().getDrawable(R.drawable.btn_ws_record);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        actionRecord.setCompoundDrawables(null, d, null, null);
        actionRecord.setText(R.string.ws_record_tip2);
    }

    /**
     * Button variant shown while recording.
     */
    private void showStopRecordButton() {
        TextView actionRecord = findView(R.id.action_record);
        Drawable d = getResources().getDrawable(R.drawable.btn_ws_stop_record);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        actionRecord.setCompoundDrawables(null, d, null, null);
        actionRecord.setText(R.string.ws_record_tip5);
    }

    /**
     * Button variant shown when a take exists and is not playing.
     */
    private void showPlayButton() {
        TextView actionRecord = findView(R.id.action_record);
        Drawable d = getResources().getDrawable(R.drawable.btn_ws_play_record);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        actionRecord.setCompoundDrawables(null, d, null, null);
        actionRecord.setText(R.string.ws_record_tip6);
    }

    /**
     * Button variant shown while the take is playing.
     */
    private void showPauseButton() {
        TextView actionRecord = findView(R.id.action_record);
        Drawable d = getResources().getDrawable(R.drawable.btn_ws_pause_play_record);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        actionRecord.setCompoundDrawables(null, d, null, null);
        actionRecord.setText(R.string.ws_record_tip7);
    }

    /**
     * Formats milliseconds as mm:ss.cc in the tip view. For 75430 ms: x = 430 / 10 = 43, seconds =
     * 75, m = 1, s = 15, giving "01:15.43". Minutes are not capped, so 100 minutes or more print
     * three digits.
     */
    private void showPlayTime(int ms) {
        TextView tip = findView(R.id.record_tip);
        int x = ms % 1000;
        x /= 10;
        int seconds = ms / 1000;
        int m = seconds / 60;
        int s = seconds % 60;
        tip.setText(("" + (m < 10 ? "0" + m : m)) + ":" + (s < 10 ? "0" + s : s) + "." + (x < 10 ? "0" + x : x));
    }

    /**
     * Reads the file's duration metadata in milliseconds and divides by 1000 into whole seconds
     * before formatting mm:ss; "125900" gives 125 seconds, m = 2, s = 5, "02:05". A missing file
     * or missing metadata throws inside the try and yields "".
     */
    private String getRecordDurationText() {
        String duration = "";
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(recordPath);
            String dura = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int msDua = (int) (Long.parseLong(dura) / 1000);
            int m = msDua / 60;
            int s = msDua % 60;
            duration = (m < 10 ? ("0" + m) : m) + ":" + (s < 10 ? "0" + s : s + "");
        } catch (Exception ignore) {
        }
        return duration;
    }

    /**
     * Duration of recordPath in milliseconds, or -1 when the file or its metadata cannot be read
     * or parsed.
     */
    private int getRecordDurationMs() {
        int ms = -1;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(recordPath);
            String dura = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            ms = Integer.parseInt(dura);
        } catch (Exception ignore) {
        }
        return ms;
    }

    /**
     * Each value is applied only when it is valid, so a failed metadata read leaves the previous
     * label and seek max in place.
     */
    private void updatePlayDuration() {
        TextView durationRight = findView(R.id.play_progress_time_right);
        String duration = getRecordDurationText();
        if (durationRight != null && !TextUtils.isEmpty(duration)) {
            durationRight.setText(duration);
        }
        SeekBar seekBar = findView(R.id.play_progress);
        int maxDuration = getRecordDurationMs();
        if (seekBar != null && maxDuration >= 0) {
            seekBar.setMax(maxDuration);
        }
    }

    private void showRecordGuideIfNeeded() {
        // Skipped when the fragment is not attached, since there is no fragment manager to show
        // the dialog with.
        if (isAdded()) {
            boolean shouldShow = AppConfig.getInstance().consumeShowRecordGuide();
            if (shouldShow) {
                new WSRecordGuideDialog().show(getFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * Any id that is not a decimal int, including null, becomes 0, which makes switchQuestion
     * close the screen.
     */
    private static int toInt(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Takes over the server's next question only when its id is positive and its title non-empty,
     * then resets the take for it; otherwise, for example id 0 or an empty title, the screen
     * closes. answerId and keywordId keep their old values.
     */
    private void switchQuestion(int newQuestId, String newQuestName) {
        if (newQuestId > 0 && !TextUtils.isEmpty(newQuestName)) {
            questionId = newQuestId;
            questionName = newQuestName;
            TextView question = findView(R.id.question);
            if (question != null)
                question.setText(questionName);
            resetRecord();
        } else {
            finish();
        }
    }

    /**
     * Asks the server to skip this question; no request is made without user info or with
     * questionId of 0 or less. keyword_id is sent even when it is the empty default.
     */
    private void passQuestion() {
        UserInfoResult.UserStatusInfo userInfo = AppConfig.getInstance().getUserStatusInfo();
        if (userInfo != null && questionId > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userInfo.getDoctorId());
            params.put("qid", String.valueOf(questionId));
            params.put("keyword_id", keywordId);
            request(AppCBSApi.class, "passQuestion", params, new ApiCallback<PassQuestionResult>() {
                @Override
                public void onWaiting(Call<PassQuestionResult> call) {
                }

                @Override
                public void onNoNetwork(Call<PassQuestionResult> call) {
                    // No network is handled as a failure, so it gets the same network-error toast.
                    onFailure(call, new java.io.IOException("no network"));
                }

                @Override
                public void onRequest(Call<PassQuestionResult> call) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    showLoading();
                }

                @Override
                public void onResponse(Call<PassQuestionResult> call, @Nullable PassQuestionResult passQuestionResult) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    hideLoading();
                    if (passQuestionResult != null) {
                        if (passQuestionResult.isSuccess()) {
                            // The list is told to refresh before the screen switches to the
                            // returned question.
                            sendLocalBroadcast("RefreshVoiceList", null);
                            switchQuestion(toInt(passQuestionResult.getId()), passQuestionResult.getTitle());
                        } else {
                            toast(passQuestionResult.getMsg());
                        }
                    } else {
                        toast(getString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<PassQuestionResult> call, Throwable throwable) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    hideLoading();
                    toast(getString(R.string.error_network_error_tip));
                }
            });
        }
    }

    /**
     * On mobile data with confirmation enabled, the user sees the file size and uploading only
     * starts from the dialog's confirm action. Sizes above 1024 KB are shown in MB: 1,572,864
     * bytes is 1536.0 KB, which gives "1.5M", while 512,000 bytes gives "500.0K". A missing file
     * shows "0.0K".
     */
    private void commit() {
        if (isMobileNetwork() && AppConfig.getInstance().isMobileNetworkConfirmEnabled()) {
            String fileSize = "0.0K";
            File file = new File(recordPath);
            if (file.exists() && file.isFile()) {
                float size = file.length() / 1024.0f;
                if (size > 1024) {
                    size = size / 1024f;
                    fileSize = String.format(Locale.CHINESE, "%.1fM", size);
                } else {
                    fileSize = String.format(Locale.CHINESE, "%.1fK", size);
                }
            }
            Bundle args = new Bundle();
            args.putString("Size", fileSize);
            WSNetworkMobileConfirmDialog dialog = new WSNetworkMobileConfirmDialog();
            dialog.setArguments(args);
            dialog.setConfirmAction(new Runnable() {
                @Override
                public void run() {
                    commitAnswer();
                }
            });
            dialog.show(getChildFragmentManager(), "WSNetworkMobileConfirmDialog");
        } else {
            commitAnswer();
        }
    }

    private void commitAnswer() {
        // A non-empty uploadedUrl means the file was already uploaded, so only the answer is sent
        // again.
        if (!TextUtils.isEmpty(uploadedUrl)) {
            addAnswer(uploadedUrl);
        } else {
            uploadRecord();
        }
    }

    private void uploadRecord() {
        // Loading is shown when the upload starts; addAnswer's request takes over the loading
        // state after a successful upload.
        ApiClient.getInstance().upload(recordPath, new UploadListener() {

            @Override
            public void onStart(String localPath) {
                showLoading();
            }

            @Override
            public void onProgress(String localPath, long transferredBytes, long totalBytes) {
            }

            // Every upload error hides loading, but only a service error with status 403 shows a
            // toast.
            @Override
            public void onError(String localPath, Exception exception) {
                hideLoading();
                if (exception instanceof BceServiceException) {
                    if (((BceServiceException) exception).getStatusCode() == 403) {
                        toast(getResString(R.string.tip_text_bcs_error));
                    }
                }
            }

            @Override
            public void onSuccess(String localPath, String key, String cdnUrl) {
                try {
                    // For a URL ending in a.mp3?sig=1, getQuery gives sig=1; removing that text
                    // and the question mark leaves the URL ending in a.mp3. A URL without a query
                    // is kept whole.
                    URL url = new URL(cdnUrl);
                    String qs = url.getQuery();
                    // strip the query string from the uploaded file's URL
                    uploadedUrl = qs == null ? url.toString() : url.toString().replace(qs, "").replace("?", "");
                } catch (MalformedURLException e) {
                    // A URL that java.net.URL cannot parse is stored as given.
                    uploadedUrl = cdnUrl;
                }
                // uploadedUrl is already stored here, so if addAnswer fails a later commit skips
                // the upload.
                addAnswer(uploadedUrl);
            }
        });
    }

    /**
     * Sends the answer only with user info, a positive questionId and a non-empty URL; otherwise
     * nothing happens and no feedback is shown. localId carries the CDN URL and source_voice_len
     * the mm:ss duration, or "" if it cannot be read.
     */
    private void addAnswer(String cdnUrl) {
        UserInfoResult.UserStatusInfo userInfo = AppConfig.getInstance().getUserStatusInfo();
        if (userInfo != null && questionId > 0 && !TextUtils.isEmpty(cdnUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userInfo.getDoctorId());
            params.put("questionId", String.valueOf(questionId));
            if (answerId > 0)
                params.put("answerId", String.valueOf(answerId));
            params.put("localId", cdnUrl);
            params.put("source_voice_len", getRecordDurationText());
            request(AppCBSApi.class, "addAnswer", params, new ApiCallback<AddAnswerResult>() {
                @Override
                public void onWaiting(Call<AddAnswerResult> call) {
                }

                @Override
                public void onNoNetwork(Call<AddAnswerResult> call) {
                    onFailure(call, new java.io.IOException("no network"));
                }

                @Override
                public void onRequest(Call<AddAnswerResult> call) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    showLoading();
                }

                @Override
                public void onResponse(Call<AddAnswerResult> call, @Nullable AddAnswerResult addAnswerResult) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    hideLoading();
                    if (addAnswerResult != null) {
                        if (addAnswerResult.isSuccess()) {
                            // On success the list is told to refresh, and dismissing the success
                            // dialog closes the screen.
                            sendLocalBroadcast("RefreshVoiceList", null);
                            WSVoiceCommitSuccessDialog dialog = new WSVoiceCommitSuccessDialog();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show(getChildFragmentManager(), "WSVoiceCommitSuccessDialog");
                        } else {
                            // A rejected answer shows the server message in a dialog and keeps the
                            // screen open, so the user can commit again without uploading again.
                            Bundle args = new Bundle();
                            args.putString("Text", addAnswerResult.getMsg());
                            WSVoiceCommitFailDialog dialog = new WSVoiceCommitFailDialog();
                            dialog.setArguments(args);
                            dialog.show(getChildFragmentManager(), "WSVoiceCommitFailDialog");
                        }
                    } else {
                        toast(getString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<AddAnswerResult> call, Throwable throwable) {
                    Logger2.debug("WSVoiceRecordFragment", call.toString());
                    hideLoading();
                    toast(getString(R.string.error_network_error_tip));
                }
            });
        }
    }

    /**
     * Player events are JSON strings with a type, a URL-encoded path in data, and position and
     * duration in milliseconds; they are ignored unless the fragment is resumed. The first block
     * restores the playback layout on Completed or Errored without pausing; the second passes
     * progress to playerCallback and reacts to stop, complete and error events only when the
     * decoded path matches recordPath.
     */
    @Override
    public void onPlayerEvent(int what, int arg1, int arg2, Object obj) {
        super.onPlayerEvent(what, arg1, arg2, obj);
        if (isResumed() && obj instanceof String) {
            try {
                String json = (String) obj;
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.optString("type");
                if ("Completed".equals(type) || "Errored".equals(type)) {
                    resetPlaybackUi(true);
                }
            } catch (JSONException ignore) {
            }
        }
        if (playerCallback != null && isResumed() && obj instanceof String) {
            try {
                String json = (String) obj;
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.optString("type");
                String absPath = URLDecoder.decode(jsonObject.optString("data"));
                if ("Started".equals(type)) {
                    // The seek bar's max is set from the duration the player reports.
                    playerCallback.onStarted(jsonObject.optInt("duration"));
                } else if ("Playing".equals(type)) {
                    playerCallback.onProgress(jsonObject.optInt("position"), jsonObject.optInt("duration"), false);
                } else if ("SeekCompleted".equals(type)) {
                    // After a seek the position is shown first, then onSeekCompleted resumes
                    // playback.
                    playerCallback.onProgress(jsonObject.optInt("position"), jsonObject.optInt("duration"), false);
                    playerCallback.onSeekCompleted();
                } else if ("Stoped".equals(type)) {
                    if (absPath.equals(recordPath)) {
                        playerCallback.onProgress(0, 0, true);
                        playerCallback.onStopped();
                        // Runs after onStopped so the reset done by resetRecord wins over the play
                        // button that onStopped shows.
                        if (pendingAction != null) {
                            pendingAction.run();
                            pendingAction = null;
                        }
                    }
                } else if ("Completed".equals(type)) {
                    if (absPath.equals(recordPath)) {
                        playerCallback.onProgress(0, 0, true);
                        playerCallback.onStopped();
                    }
                } else if ("Errored".equals(type)) {
                    if (absPath.equals(recordPath)) {
                        playerCallback.onProgress(0, 0, true);
                        playerCallback.onStopped();
                    }
                }
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Recorder messages use the same JSON form; a "Stoped" message moves the screen into playback
     * mode through stopRecording, which does nothing unless the recorder is still recording. The
     * other types are ignored.
     */
    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        if (isResumed() && obj instanceof String) {
            try {
                String json = (String) obj;
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.optString("type");
                if ("Stoped".equals(type)) {
                    stopRecording();
                } else if ("ProcessStarted".equals(type)) {
                } else if ("ProcessCompleted".equals(type)) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // While recording or with a take, back is consumed: audio is stopped and a dialog asks
        // first. Its first action and its dismiss listener do nothing, and its second action
        // discards the take and closes the screen.
        if (isRecording || isPlayback) {
            pausePlayback();
            stopRecording();
            showConfirmDialog(getResString(R.string.dialog_text_a), getResString(R.string.dialog_text_c), getResString(R.string.dialog_text_b), new Runnable() {
                @Override
                public void run() {

                }
            }, new Runnable() {
                @Override
                public void run() {
                    resetRecord();
                    finish();
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Applies player progress to the seek bar and the time in the tip view; onPlayerEvent calls it
     * only while the fragment is resumed.
     */
    private PlayProgressListener playerCallback = new PlayProgressListener() {

        @Override
        public void onStarted(int duration) {
            SeekBar seekBar = findView(R.id.play_progress);
            // The player's duration replaces the max that updatePlayDuration read from the file.
            seekBar.setMax(duration);
        }

        @Override
        public void onProgress(int timestamp, int duration, boolean finished) {
            SeekBar seekBar = findView(R.id.play_progress);
            seekBar.setProgress(timestamp);
            // Position and label move together, both in milliseconds.
            showPlayTime(timestamp);
        }

        @Override
        public void onSeekCompleted() {
            // Completes the drag cycle: onStopTrackingTouch seeks and shows play, then the player
            // reports SeekCompleted and playback resumes with the pause button.
            resumePlay();
            showPauseButton();
        }

        @Override
        public void onStopped() {
            // Zeroes the bar and time, then updatePlayDuration restores the seek max and duration
            // label from the file, so the next play starts from a full-length bar.
            SeekBar seekBar = findView(R.id.play_progress);
            seekBar.setMax(0);
            seekBar.setProgress(0);
            showPlayTime(0);
            showPlayButton();
            updatePlayDuration();
        }
    };

    /**
     * Starting a drag pauses the player; while dragging the time follows the finger only for user
     * changes; releasing seeks recordPath to the chosen millisecond.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlay();
            showPlayButton();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                showPlayTime(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekPlay(recordPath, seekBar.getProgress());
            showPlayButton();
        }
    };

}
