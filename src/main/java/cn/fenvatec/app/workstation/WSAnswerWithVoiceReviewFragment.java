/*
 * Runs the review screen for a recorded voice answer: the user plays back the recording on a seek
 * bar, edits its text and submits it as an answer. Launch arguments fill the fields, and
 * modifyText picks one of two modes: editing an existing answer, where the audio is downloaded
 * from audioUrl and commit appears only once the text differs from the original, or a new
 * recording, where commit appears once the text is non-empty. Commit runs a chain of dialogs
 * (network check, optional content-ratio dialog, text confirmation, optional mobile-data size
 * prompt), uploads the file if audioUrl is still empty, then sends the addAnswer request. Player
 * events arrive as JSON strings in onPlayerEvent and are routed to playbackListener, which moves
 * the seek bar. For long recordings with short text, a re-recognize action reruns speech
 * recognition and can replace the text.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.media.RecordTestVolumeActivity;
import cn.fenvatec.app.media.RecordTestVolumeFragment;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.CommonAnswerWithVoiceReviewFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.AudioPlayerManager;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.voice.Voice;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.AnswerCommitConfirmDialog;
import unnamed.AnswerCommitFailDialog;
import unnamed.AnswerCommitSuccessDialog;
import unnamed.AnswerUseHelper;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.PlayProgressListener;
import unnamed.DownloadListener;
import unnamed.Logger2;
import unnamed.NetworkMobileConfirmDialog;
import unnamed.TextActionListener;
import unnamed.UploadListener;
import unnamed.VoiceRecognizerListener;
import unnamed.VoiceTextCommitConfirmDialog;
import unnamed.WebUrls;

/**
 * 进入工作站回答中
 */
public class WSAnswerWithVoiceReviewFragment extends CommonAnswerWithVoiceReviewFragment {
    private String questionId;
    private String questionName;
    private String answerId;
    /**
     * Local path of the recording, used for playback, duration, size and upload; downloadAudio
     * swaps in a new path when the audio is fetched from the server.
     */
    private String audioFile = "";
    /**
     * Empty means the recording is not uploaded yet, so submitOrUpload uploads first; after upload
     * it holds the returned URL without its query; in modify mode it is the download source.
     */
    private String audioUrl = "";
    /**
     * Passed on unchanged as voice_average_db and to uploadReviewAudio.
     */
    private String audioAveragePcmDb = "";
    /**
     * When false, and SP.isShowVolumeLowTip allows it, the low-volume banner with its volume-test
     * action is shown.
     */
    private boolean recordVolumeNormal = true;
    /**
     * Mode switch read only through isVoiceModifyText; it decides the title, the download, when
     * commit shows, answerType and the back-press dialogs.
     */
    private boolean modifyText;
    /**
     * Text the screen opened with; it is the baseline for hasContentChanged and the minimum length
     * that recognized text must exceed to replace the input.
     */
    private String originalContent = "";
    /**
     * Trimmed current input text, kept up to date by the watcher in setupEditText and sent as
     * content.
     */
    private String editedContent = "";
    /**
     * Length of editedContent after the previous edit, so the commit bar is toggled only when the
     * length crosses zero.
     */
    private int textLength = 0;
    /**
     * In modify mode this holds the last changed-or-not state, so setCommitVisible runs only when
     * that state flips.
     */
    private boolean hasText = false;//是否软键盘输入文字
    /**
     * Not used on this screen beyond being forwarded to openVoiceAnswer on re-record.
     */
    private String seekCount = "";
    /**
     * Snapshot of recognizedText taken in onEnd when the DWA parameter is on; the next result is
     * appended to this snapshot.
     */
    private String kdxfText = "";//科大讯飞识别结果结合DWA
    /**
     * Accumulated recognition text; retryClickListener clears it before a new run.
     */
    private String recognizedText = "";//科大讯飞识别结果
    /**
     * Falls back to SP's voice record tip when the argument is missing; forwarded on re-record.
     */
    private String voiceHint;
    /**
     * True from launchVolumeTest until onVolumeTestFinished; while set, back press ends the test
     * instead of leaving, and onActivityCreated skips pausing.
     */
    private boolean volumeTesting = false;

    /**
     * 声明周期 - 加载布局
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned without being added to container here.
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice_review, container, false);
    }

    /**
     * 声明周期 - 绘制布局
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        //init
        setStatusBarColor(new ColorDrawable(-460552));
        setToolbarBackground(new ColorDrawable(-460552));

        //toolbar
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View toolbar = inflater.inflate(R.layout.view_answer_voice_review_toolbar_center, (ViewGroup) view, false);
        setToolbarCustomView(toolbar);

        // With no arguments every field keeps its initializer; questionId stays null, so
        // submitAnswerRequest returns early on TextUtils.isEmpty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            modifyText = bundle.getBoolean("ModifyText", false);
            questionId = bundle.getString("QuestionId", "");
            questionName = bundle.getString("QuestionName", "");
            answerId = bundle.getString("AnswerId", "");
            audioFile = bundle.getString("AudioFile", "");
            audioUrl = bundle.getString("AudioUrl", "");
            audioAveragePcmDb = bundle.getString("AudioAveragePCMdB", "");
            recordVolumeNormal = bundle.getBoolean("RecordVolumeNormal", true);
            originalContent = bundle.getString("Content", "");
            // Starting equal means hasContentChanged is false until the user edits.
            editedContent = originalContent;
            seekCount = bundle.getString("SeekCount", "");
            voiceHint = bundle.getString("voiceHint", SP.getInstance().getVoiceRecordTip());
        }

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity() == null ? null : getActivity().getWindow();
            if (window != null) {
                window.setStatusBarColor(-460552);
            }
        }

        //title
        TextView title = findView(R.id.title);
        // The title string is chosen by mode.
        if (isVoiceModifyText()) {
            if (title != null) title.setText(R.string.ws_record_title_3);
        } else {
            if (title != null) title.setText(R.string.ws_record_title_2a);
        }

        //question
        TextView question = findView(R.id.question);
        if (question != null) question.setText(questionName);

        //record rule
        View record_rule = findView(R.id.record_rule);
        if (record_rule != null) {
            record_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleWebFragment.launchWebPageFrom(WSAnswerWithVoiceReviewFragment.this, WebUrls.RECORD_RULE);
                    trackEvent("210023");//点击何为高质量
                }
            });
        }

        //audio play progress and action
        SeekBar play_progress = findView(R.id.play_progress);
        if (play_progress != null) {
            play_progress.setOnSeekBarChangeListener(seekBarListener);
            // Max stays 0 until updateProgressMax or a Started event supplies the duration.
            play_progress.setMax(0);
            play_progress.setProgress(0);
        }
        TextView action_record_play = findView(R.id.action_record_play);
        if (action_record_play != null) {
            action_record_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not playing starts or resumes via togglePlayback; while playing,
                    // stopPlayback pauses.
                    if (!AudioPlayerManager.getInstance().isPlaying()) {
                        togglePlayback();
                        trackEvent("210017");//点击录音听听
                    } else {
                        stopPlayback();
                    }
                }
            });
        }

        //Recognize
        if (checkRecognizeTip()) {
            BaseActivity activity = (BaseActivity) getActivity();
            String path = SP.getInstance().getDailyFolderPath(activity);
            uploadAudioPcm(SP.getInstance().buildDirPath(path), audioFile);
        }

        //Text
        setupEditText();

        //audio rerecord
        setupRerecordAction();

        //view
        updateRecordViews();

        //play
        AudioPlayerManager.getInstance().prepare();

        //recordVolumeNormal
        View volume_low_container = findView(R.id.record_volume_low_container);
        if (volume_low_container != null) {
            // Hidden when the recorded volume was normal or the tip is turned off.
            volume_low_container.setVisibility((recordVolumeNormal || !SP.isShowVolumeLowTip()) ? View.GONE : View.VISIBLE);
            TextView volume_low_tip = volume_low_container.findViewById(R.id.record_volume_low_tip);
            if (volume_low_tip != null) {
                showVolumeLowTip(volume_low_tip);
            }
        }

        //volume test finish
        onVolumeTestFinished();

        //devTool
        if (Logger2.isDebug()) {
            if (title != null) title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startFragment(DevToolFragment.class, ResizeActivity.class);
                    return true;
                }
            });
        }
    }

    private void showVolumeLowTip(TextView textView) {
        final JSONObject obj = new JSONObject();
        final JSONArray arr = new JSONArray();

        try {
            obj.put("text", getResString(R.string.str_27));

            JSONObject action = new JSONObject();
            action.put("name", getResString(R.string.str_27_));
            action.put("url", "test-record://state-normal");
            arr.put(action);

            obj.put("actions", arr);

            AudioUtils.setActionText(textView, obj.toString(), "", false, new TextActionListener() {
                @Override
                public boolean onAction(String url) {
                    boolean handled = false;
                    if ("test-record://state-normal".equals(url)) {
                        handled = true;
                        launchVolumeTest();
                        trackEvent("yl_013");//点击测试音量
                    }
                    return handled;
                }
            });
        } catch (JSONException e) {
            textView.setText(R.string.str_28);
        }
    }

    /**
     * Playback is reset first so no audio continues under the test screen; the flag is cleared by
     * onFragmentResult with RecordTestVolumeFinish or by back press.
     */
    private void launchVolumeTest() {
        resetPlayerState();
        volumeTesting = true;
        startFragment(RecordTestVolumeFragment.class, RecordTestVolumeActivity.class);
    }

    /**
     * Stops the player, zeroes the seek bar, shows the play icon and cancels the scheduled play
     * event, so the UI matches an idle player.
     */
    private void resetPlayerState() {
        stopPlay();
        SeekBar progressBar = findView(R.id.play_progress);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        showPlayButton();
        cancelPlayEvent();
    }

    /**
     * 测试音量界面退出恢复
     */
    private void onVolumeTestFinished() {
        resetPlayerState();

        setLightMode(true);

        volumeTesting = false;
    }

    /**
     * true inflates a new bottom bar with its own click handler each call; false removes the bar.
     * Callers call it only when visibility flips, so the bar is not rebuilt on every keystroke.
     */
    private void setCommitVisible(boolean show) {
        FragmentActivity activity = getActivity();
        if (show && activity != null) {
            View commit = LayoutInflater.from(activity).inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View action = commit.findViewById(R.id.commit_action);
            if (action != null) {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback is paused before the commit dialogs open.
                        stopPlayback();
                        confirmCommit();
                        trackEvent("210018");//点击提交回答
                    }
                });
            }
            setBottomBar(commit);
        } else {
            setBottomBar(null);
        }
    }

    private void confirmCommit() {
        // Without a connection the chain stops with a toast and nothing is sent.
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
            return;
        }

        // When checkContentRatio returns true for the text with 0.05f, an extra confirm dialog
        // must be accepted before the text confirmation.
        if (AudioUtils.getInstance().checkContentRatio(editedContent, 0.05f)) {
            AnswerCommitConfirmDialog dialog = new AnswerCommitConfirmDialog();
            dialog.setConfirmAction(new Runnable() {
                @Override
                public void run() {
                    showCommitConfirm();
                }
            });
            dialog.show(getChildFragmentManager(), "WSAnswerCommitConfirmDialog");
        } else {
            showCommitConfirm();
        }
    }

    /**
     * The first Runnable continues the commit; the second does nothing, so declining just closes
     * the dialog.
     */
    private void showCommitConfirm() {
        VoiceTextCommitConfirmDialog dialog = new VoiceTextCommitConfirmDialog();
        dialog.showConfirm(getChildFragmentManager(), "WSVoiceTextCommitConfirmDialog", new Runnable() {
            @Override
            public void run() {
                // The mobile-data prompt is shown only on a mobile network with the setting
                // enabled and only in new mode; otherwise the commit goes straight on.
                if (isMobileNetwork() && SP.getInstance().isMobileNetworkConfirmEnabled() && !isVoiceModifyText()) {
                    String size;

                    File file = new File(audioFile);
                    if (file.exists() && file.isFile()) {
                        // Bytes to KB, then to MB above 1024 KB: 1,572,864 bytes gives K=1536 and
                        // "1.5M"; 512,000 bytes gives "500.0K"; exactly 1024 KB stays "1024.0K"; a
                        // missing file shows "0.0K".
                        long length = file.length();
                        float K = (float) length / 1024.0f;
                        if (K > 1024) {
                            float M = K / 1024.0f;
                            // A fixed locale keeps the decimal separator the same whatever the
                            // device locale is.
                            size = String.format(Locale.CHINESE, "%.1fM", M);
                        } else {
                            size = String.format(Locale.CHINESE, "%.1fK", K);
                        }
                    } else {
                        size = "0.0K";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Size", size);
                    NetworkMobileConfirmDialog dialog = new NetworkMobileConfirmDialog();
                    dialog.setArguments(bundle);
                    dialog.setConfirmAction(new Runnable() {
                        @Override
                        public void run() {
                            submitOrUpload();
                        }
                    });
                    dialog.show(getChildFragmentManager(), "WSNetworkMobileConfirmDialog");
                } else {
                    submitOrUpload();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * An empty audioUrl means upload first; the upload's success handler sets audioUrl and
     * submits. Otherwise the answer is submitted directly.
     */
    private void submitOrUpload() {
        if (TextUtils.isEmpty(audioUrl)) {
            uploadVoiceFile();
        } else {
            submitAnswerRequest();
        }
    }

    /**
     * Touch start pauses; on release, seekPlay jumps to the bar position, and the SeekCompleted
     * event then resumes through playbackListener.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Progress is in the bar's own units, which updateProgressMax sets from
            // getAudioDuration in milliseconds (formatDuration divides it by 1000 to get seconds).
            seekPlay(audioFile, progress);
        }
    };

    /**
     * Receives the calls that onPlayerEvent decodes from player events and keeps the seek bar and
     * play button in step.
     */
    private PlayProgressListener playbackListener = new PlayProgressListener() {
        @Override
        public void onStarted(int duration) {
            SeekBar progressBar = findView(R.id.play_progress);
            if (progressBar != null) {
                progressBar.setMax(duration);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onProgress(int position, int duration, boolean force) {
            SeekBar progressBar = findView(R.id.play_progress);
            if (progressBar != null) progressBar.setProgress(position);
        }

        @Override
        public void onStopped() {
            SeekBar progressBar = findView(R.id.play_progress);
            if (progressBar != null) {
                // After the max is cleared, updateProgressMax restores it from the file, so the
                // bar can still be dragged while stopped.
                progressBar.setMax(0);
                progressBar.setProgress(0);
            }
            showPlayButton();
            updateProgressMax();
        }

        @Override
        public void onSeekCompleted() {
            // Ends the pause started in onStartTrackingTouch.
            resumePlay();
            showPauseButton();
        }
    };

    /**
     * Idle look: play drawable and its label.
     */
    private void showPlayButton() {
        TextView record_play = findView(R.id.action_record_play);
        if (record_play != null) {
            record_play.setBackgroundResource(R.drawable.btn_ws_play_record_small);
        }
        TextView recordPlayText = (TextView) findView(R.id.record_play_text);
        if (recordPlayText != null) {
            recordPlayText.setText(R.string.ws_record_tip21);
        }
    }

    /**
     * Playing look: pause drawable and its label.
     */
    private void showPauseButton() {
        TextView record_play = findView(R.id.action_record_play);
        if (record_play != null) {
            record_play.setBackgroundResource(R.drawable.btn_ws_pause_play_record_small);
        }
        TextView recordPlayText = (TextView) findView(R.id.record_play_text);
        if (recordPlayText != null) {
            recordPlayText.setText(R.string.ws_record_tip22);
        }
    }

    /**
     * 更新录音控件的显示
     */
    private void updateRecordViews() {
        if (isVoiceModifyText()) {
            View recordPlayText = findView(R.id.record_play_text);
            if (recordPlayText != null) {
                recordPlayText.setVisibility(View.GONE);
            }
            View recordBg = findView(R.id.action_record_play);
            if (recordBg != null) {
                recordBg.setVisibility(View.GONE);
            }
            View recordLoading = findView(R.id.record_loading);
            if (recordLoading != null) {
                recordLoading.setVisibility(View.VISIBLE);
            }
            View recordRedownload = findView(R.id.record_redownload);
            if (recordRedownload != null) {
                recordRedownload.setVisibility(View.GONE);
                recordRedownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAudio();
                    }
                });
            }

            downloadAudio();
        } else {
            View recordPlayText = findView(R.id.record_play_text);
            if (recordPlayText != null) {
                recordPlayText.setVisibility(View.VISIBLE);
            }
            View recordBg = findView(R.id.action_record_play);
            if (recordBg != null) {
                recordBg.setVisibility(View.VISIBLE);
            }
            View recordLoading = findView(R.id.record_loading);
            if (recordLoading != null) {
                recordLoading.setVisibility(View.GONE);
            }
            View record_redownload = findView(R.id.record_redownload);
            if (record_redownload != null) {
                record_redownload.setVisibility(View.GONE);
            }

            updateProgressMax();
        }
    }

    /**
     * A negative duration from getAudioDuration leaves the max unchanged.
     */
    private void updateProgressMax() {
        SeekBar progressBar = findView(R.id.play_progress);
        long duration = AudioUtils.getAudioDuration(audioFile);
        if (progressBar != null && duration >= 0) {
            progressBar.setMax((int) duration);
        }
    }

    private boolean isVoiceModifyText() {
        return modifyText;
    }

    private boolean hasContentChanged() {
        // Compares the trimmed edited text with the stored original.
        return !originalContent.equals(editedContent);
    }

    private void setupEditText() {
        EditText input = findView(R.id.answer_input);
        if (input != null) {
            input.requestFocus();
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so text that is only whitespace counts as empty for the commit bar.
                    editedContent = s.toString().trim();
                    if (isVoiceModifyText()) {
                        boolean changed = hasContentChanged();
                        // Acts only when the changed state flips, e.g. the first edit away from
                        // the original shows commit, and typing back to it hides commit.
                        if (changed != hasText) {
                            hasText = changed;

                            //显示或者隐藏提交按钮
                            if (hasText) {
                                setCommitVisible(true);
                            } else {
                                setCommitVisible(false);
                            }
                        }
                    } else {
                        //显示或者隐藏提交按钮
                        if ((textLength == 0 && editedContent.length() > 0) || (textLength > 0 && editedContent.length() == 0)) {
                            if (editedContent.length() > 0) {
                                setCommitVisible(true);
                            } else {
                                setCommitVisible(false);
                            }
                        }
                        textLength = editedContent.length();
                    }
                }
            });
            // Set after the watcher is attached, so the watcher runs for the initial content too.
            input.setText(originalContent);
            // Moves the cursor to the end after 200 ms; any error from the selection is ignored.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        input.setSelection(input.getText().toString().length());
                    } catch (Throwable ignored) {
                    }
                }
            }, 200);
            // Applies the 1000-character input limit.
            NUtils.limitInput(input, 1000, false, false, false);
        }
    }

    /**
     * Re-record asks for confirmation; on confirm, modify mode first opens a new voice answer
     * screen with the same question, answer and hint, then both modes close this screen. The other
     * Runnable and the dismiss listener do nothing.
     */
    private void setupRerecordAction() {
        View rerecord = findView(R.id.record_rerecord_action);
        if (rerecord != null) {
            rerecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(getResString(R.string.ws_str_37),
                            getString(R.string.ws_str_38),
                            getString(R.string.ws_str_39),
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (isVoiceModifyText()) {
                                        AnswerUseHelper.openVoiceAnswer(
                                                WSAnswerWithVoiceReviewFragment.this,
                                                questionId,
                                                questionName,
                                                originalContent,
                                                answerId,
                                                seekCount,
                                                false,
                                                voiceHint);
                                    }
                                    finish();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                    trackEvent("210026");//点击再录一次
                }
            });
        }
    }

    /**
     * Uploads the recording to the daily folder. Loading shows at start; on error it is hidden
     * with a toast; on success the submit request's callbacks take over the loading state.
     */
    private void uploadVoiceFile() {
        BaseActivity activity = (BaseActivity) getActivity();
        String path = SP.getInstance().getDailyFolderPath(activity);
        ApiClient.getInstance().upload(SP.getInstance().buildDirPath(path), audioFile, new UploadListener() {
            @Override
            public void onStart(String localFile) {
                showLoading();
            }

            @Override
            public void onSuccess(String localFile, String uploadedPath, String url) {
                try {
                    // Removes the query text and then every '?': a URL ending in a.mp3?k=v becomes
                    // one ending in a.mp3. A malformed URL is kept as received.
                    URL urlU = new URL(url);
                    String query = urlU.getQuery();
                    audioUrl = (query == null ? urlU.toString() : urlU.toString().replace(query, "")).replace("?", "");
                } catch (MalformedURLException ignored) {
                    audioUrl = url;
                }

                // Once audioUrl is set, the review audio upload is started, then the answer
                // request is sent, which needs audioUrl to be non-empty.
                uploadAudioFile();//上传音频文件
                submitAnswerRequest();//提交回答
            }

            @Override
            public void onError(String localFile, Exception e) {
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
            }

            @Override
            public void onProgress(String localFile, long current, long total) {

            }
        });
    }

    private void submitAnswerRequest() {
        final UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        // Returns without any message when user info, questionId or audioUrl is missing, so
        // nothing is sent.
        if (info == null || TextUtils.isEmpty(questionId) || TextUtils.isEmpty(audioUrl)) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", info.getDoctorId());
        map.put("questionId", String.valueOf(questionId));
        if (!TextUtils.isEmpty(answerId)) map.put("answerId", String.valueOf(answerId));
        // answerType is sent only in modify mode.
        if (isVoiceModifyText()) map.put("answerType", "1");//录音修改

        map.put("localId", audioUrl);
        // Duration as mm:ss from formatDuration.
        map.put("source_voice_len", formatDuration());
        map.put("voice_size", String.valueOf(getAudioFileSize()));
        map.put("voice_average_db", audioAveragePcmDb);
        // The recorder is initialized before its beat type is read; type 1 picks the high volume
        // beat, any other the normal one, and the same value fills both beat fields.
        AudioRecorder.getInstance().init(getActivity());
        float voiceRateWhenRecord = AudioRecorder.getInstance().getBeatType() == 1 ? AppConfig.getInstance().getHighVolumeBeat() : AppConfig.getInstance().getNormalVolumeBeat();
        map.put("real_volume_beat", String.valueOf(voiceRateWhenRecord));//WS-变速比例
        map.put("toshow_volume_beat", String.valueOf(voiceRateWhenRecord));//WS-变速比例

        map.put("content", editedContent);
        map.put("version_code", "2");
        request(AppCBSApi.class, "addAnswer", map, new ApiCallback<AddAnswerResult>() {
            @Override
            public void onResponse(Call<AddAnswerResult> call, AddAnswerResult r) {
                Logger2.debug("WSAnswerWithVoiceReviewFragment", call.toString());
                hideLoading();
                if (r != null) {
                    if (r.isSuccess()) {
                        sendLocalBroadcast("RefreshQuestionList", null);//刷新回答
                        AnswerCommitSuccessDialog dialog = new AnswerCommitSuccessDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("Tip", r.getMsg());
                        dialog.setArguments(bundle);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendLocalBroadcast("FinishAnswerWithVoiceFragment", null);//关闭Stack
                                finish();//回到问题列表界面
                            }
                        });
                        dialog.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("Text", r.getMsg());
                        AnswerCommitFailDialog dialog = new AnswerCommitFailDialog();
                        dialog.setArguments(bundle);
                        dialog.show(getChildFragmentManager(), "WSAnswerCommitFailDialog");
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<AddAnswerResult> call, Throwable t) {
                Logger2.debug("WSAnswerWithVoiceReviewFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(Call<AddAnswerResult> call) {
                Logger2.debug("WSAnswerWithVoiceReviewFragment", call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<AddAnswerResult> call) {
                Logger2.debug("WSAnswerWithVoiceReviewFragment", call.toString());
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<AddAnswerResult> call) {

            }
        });
    }

    /**
     * Does nothing without audioUrl. Each call writes to a new file in the record directory named
     * from the current time and the user file tag, and audioFile points there before the download
     * starts, so playback, duration and size use the downloaded copy.
     */
    private void downloadAudio() {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        audioFile = String.format(Locale.CHINESE, "%s/rar%d%s.mp3", SP.getInstance().getRecordDir(),
                System.currentTimeMillis(), SP.getInstance().getUserFileTag());
        ApiClient.getInstance().download(this, audioUrl, audioFile, new ApiCallback<ResponseBody>() {
            @Override
            public void onRequest(Call<ResponseBody> call) {
                View recordPlayText = findView(R.id.record_play_text);
                if (recordPlayText != null) {
                    recordPlayText.setVisibility(View.GONE);
                }
                View recordBg = findView(R.id.action_record_play);
                if (recordBg != null) {
                    recordBg.setVisibility(View.GONE);
                }
                View recordLoading = findView(R.id.record_loading);
                if (recordLoading != null) {
                    recordLoading.setVisibility(View.VISIBLE);
                }
                View recordRedownload = findView(R.id.record_redownload);
                if (recordRedownload != null) {
                    recordRedownload.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWaiting(Call<ResponseBody> call) {
                onRequest(call);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody responseBody) {
                // A null body leaves play hidden and offers only redownload; a body sets the bar
                // max from the new file and shows the play controls.
                if (responseBody == null) {
                    View recordPlayText = findView(R.id.record_play_text);
                    if (recordPlayText != null) {
                        recordPlayText.setVisibility(View.GONE);
                    }
                    View recordBg = findView(R.id.action_record_play);
                    if (recordBg != null) {
                        recordBg.setVisibility(View.GONE);
                    }
                    View recordLoading = findView(R.id.record_loading);
                    if (recordLoading != null) {
                        recordLoading.setVisibility(View.GONE);
                    }
                    View recordRedownload = findView(R.id.record_redownload);
                    if (recordRedownload != null) {
                        recordRedownload.setVisibility(View.VISIBLE);
                    }
                } else {
                    updateProgressMax();
                    View recordPlayText = findView(R.id.record_play_text);
                    if (recordPlayText != null) {
                        recordPlayText.setVisibility(View.VISIBLE);
                    }
                    View recordBg = findView(R.id.action_record_play);
                    if (recordBg != null) {
                        recordBg.setVisibility(View.VISIBLE);
                    }
                    View recordLoading = findView(R.id.record_loading);
                    if (recordLoading != null) {
                        recordLoading.setVisibility(View.GONE);
                    }
                    View recordRedownload = findView(R.id.record_redownload);
                    if (recordRedownload != null) {
                        recordRedownload.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                View recordPlayText = findView(R.id.record_play_text);
                if (recordPlayText != null) {
                    recordPlayText.setVisibility(View.VISIBLE);
                }
                View recordBg = findView(R.id.action_record_play);
                if (recordBg != null) {
                    recordBg.setVisibility(View.VISIBLE);
                }
                View recordLoading = findView(R.id.record_loading);
                if (recordLoading != null) {
                    recordLoading.setVisibility(View.GONE);
                }
                View recordRedownload = findView(R.id.record_redownload);
                if (recordRedownload != null) {
                    recordRedownload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNoNetwork(Call<ResponseBody> call) {
                toast(getResString(R.string.dialog_text_m2));
                View recordPlayText = findView(R.id.record_play_text);
                if (recordPlayText != null) {
                    recordPlayText.setVisibility(View.VISIBLE);
                }
                View recordBg = findView(R.id.action_record_play);
                if (recordBg != null) {
                    recordBg.setVisibility(View.VISIBLE);
                }
                View recordLoading = findView(R.id.record_loading);
                if (recordLoading != null) {
                    recordLoading.setVisibility(View.GONE);
                }
                View recordRedownload = findView(R.id.record_redownload);
                if (recordRedownload != null) {
                    recordRedownload.setVisibility(View.VISIBLE);
                }
            }
        }, new DownloadListener() {
            @Override
            public void onStart(String localFile) {

            }

            @Override
            public void onProgress(String localFile, long current, long total) {

            }

            @Override
            public void onFinish(String localFile) {

            }

            @Override
            public void onError(String localFile, Exception e) {

            }
        });
    }

    /**
     * Uses an empty doctorId when no user info is stored, then hands the file, its URL, the
     * question and the original text to uploadReviewAudio.
     */
    private void uploadAudioFile() {
        final UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        String doctorId = info == null ? "" : info.getDoctorId();

        BaseActivity activity = (BaseActivity) getActivity();
        String path = SP.getInstance().getDailyFolderPath(activity);
        uploadReviewAudio(SP.getInstance().buildDirPath(path),
                audioFile, audioUrl, doctorId, questionId, questionName, audioAveragePcmDb, originalContent);
    }

    /**
     * 0 when the file is missing; sent as voice_size.
     */
    private long getAudioFileSize() {
        File file = new File(audioFile);
        if (!file.exists()) {
            return 0l;
        }
        return file.length();
    }

    /**
     * Milliseconds to mm:ss with whole seconds: 125,400 ms gives 125 s and "02:05"; 3,725,000 ms
     * gives "62:05", as minutes are not capped; -1 gives 0 s and "00:00".
     */
    private String formatDuration() {
        long duration = AudioUtils.getAudioDuration(audioFile);
        int seconds = (int) (duration / 1000);
        int minute = (seconds / 60);
        int second = (seconds % 60);
        String minuteS = minute < 10 ? "0" + minute : minute + "";
        String secondS = second < 10 ? "0" + second : second + "";
        return minuteS + ":" + secondS;
    }

    //STOP LOGIC-----------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Pauses playback unless a volume test is running.
        super.onActivityCreated(savedInstanceState);

        if (!volumeTesting) {
            //停止播放
            stopPlayback();
        }
    }

    @Override
    public boolean onBackPressed() {
        // During a volume test, back only ends the test state and stays on this screen.
        if (volumeTesting) {
            onVolumeTestFinished();
            return true;
        }
        // 停止播放
        stopPlayback();
        // Modify mode without changes closes at once; with changes, or in new mode always, a
        // dialog asks first, and only its second Runnable closes. The method always returns true,
        // so the back press is always consumed here.
        if (isVoiceModifyText()) {
            if (hasContentChanged()) {
                showConfirmDialog(getResString(R.string.dialog_text_a4), getResString(R.string.dialog_text_c4), getResString(R.string.dialog_text_b4), new Runnable() {
                    @Override
                    public void run() {
                        //取消
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        //继续
                        finish();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            } else {
                finish();
            }
        } else {
            showConfirmDialog(getResString(R.string.dialog_text_a), getResString(R.string.dialog_text_c), getResString(R.string.dialog_text_b), new Runnable() {
                @Override
                public void run() {
                    //取消
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioPlayerManager.getInstance().release();
    }

    /**
     * 开始或继续播放
     */
    private void togglePlayback() {
        if (AudioPlayerManager.getInstance().isPaused()) {
            resumePlay();
        } else {
            startPlay(audioFile);
        }
        showPauseButton();
        schedulePlayEvent();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        stopPlaybackAndReset(false);
    }

    /**
     * reset=true skips pausePlay, for when the player has already completed or errored, and only
     * resets the button and the scheduled event.
     */
    private void stopPlaybackAndReset(boolean reset) {
        if (!reset) {
            pausePlay();
        }
        showPlayButton();
        cancelPlayEvent();
    }

    //Recognize------------------------------------------------------------------------------------

    private void startVoiceRecognition() {
        // Runs recognition on the PCM audio through AudioRecorder; results build up in
        // recognizedText and may replace the input text.
        AudioRecorder.getInstance().voiceRecognizePCMFile(new VoiceRecognizerListener() {

            @Override
            public void onRecognizeStart(VoiceRecognizer voiceRecognizer) {

            }

            @Override
            public void onPartialResult(VoiceRecognizer voiceRecognizer, String results) {
            }

            @Override
            public void onResult(VoiceRecognizer voiceRecognizer, String repeatedResults) {
                // Empty results are ignored.
                if (TextUtils.isEmpty(repeatedResults)) return;

                // For KDXF with the DWA parameter, each result is added to the snapshot from the
                // last onEnd; without it, results are appended to recognizedText. Results from
                // other recognizers leave recognizedText as it is.
                if (voiceRecognizer == VoiceRecognizer.KDXF) {
                    if (Voice.isUseKDXFDWAParameter()) {
                        recognizedText = kdxfText + repeatedResults;
                    } else {
                        recognizedText = recognizedText + repeatedResults;
                    }
                }

                final EditText input = findView(R.id.answer_input);
                if (null != input) {
                    // Replaces the input only when the recognized text is longer than the
                    // original: with 80 original chars, 120 recognized chars replace it, and 60 do
                    // not.
                    if (!TextUtils.isEmpty(recognizedText) && recognizedText.length() > originalContent.length()) {
                        // The input limit is loosened with other flags around setText and then
                        // restored to the usual 1000-character setting.
                        NUtils.limitInput(input, 1000, true, true, true);
                        input.setText(recognizedText);
                        input.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    input.setSelection(input.getText().toString().length());
                                } catch (Throwable ignored) {
                                }
                            }
                        }, 200);
                        NUtils.limitInput(input, 1000, false, false, false);
                    }
                }
            }

            @Override
            public void onError(VoiceRecognizer voiceRecognizer, int code, String description) {
                // On error the tip is rebuilt, so the re-recognize action is offered again when
                // its condition holds.
                checkRecognizeTip();
            }

            @Override
            public void onStop(VoiceRecognizer voiceRecognizer) {

            }

            @Override
            public void onEnd(VoiceRecognizer voiceRecognizer) {
                if (Voice.isUseKDXFDWAParameter()) {
                    if (voiceRecognizer == VoiceRecognizer.KDXF) {
                        // Saves the text so the next run's results build on it.
                        kdxfText = recognizedText;
                    }
                }

                // At the end, the running-state tip is shown when the long-audio condition holds,
                // otherwise the default tip.
                refreshRecognizeTip();
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, int extra, int progress, Object data) {
        super.onPlayerEvent(eventCode, extra, progress, data);

        // The first pass handles only Completed and Errored, resetting the button without pausing,
        // for any file.
        if (isResumed() && data instanceof String) {
            String event = (String) data;

            try {
                JSONObject obj = new JSONObject(event);
                String type = obj.optString("type");
                if ("Completed".equals(type) || "Errored".equals(type)) {
                    //因为结束了播放，此时要重置进度界面信息
                    stopPlaybackAndReset(true);
                }
            } catch (JSONException ignored) {

            }
        }

        // The second pass decodes the event type and the URL-decoded data field and forwards them
        // to playbackListener; missing number fields read as 0.
        if (playbackListener != null) {
            boolean resumed = isResumed();
            if (resumed && data instanceof String) {
                try {
                    String event = (String) data;
                    JSONObject obj = new JSONObject(event);

                    // 解析事件
                    String decodeData = "";
                    String type = obj.optString("type");
                    try {
                        decodeData = URLDecoder.decode(obj.optString("data"), "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }

                    // Started sets the bar max to the reported duration.
                    if ("Started".equals(type)) {
                        playbackListener.onStarted(obj.optInt("duration"));
                    } else if ("Playing".equals(type)) {
                        playbackListener.onProgress(obj.optInt("position"), obj.optInt("duration"), false);
                    } else if ("SeekCompleted".equals(type)) {
                        playbackListener.onProgress(obj.optInt("position"), obj.optInt("duration"), false);
                        playbackListener.onSeekCompleted();
                    } else if ("Stoped".equals(type)) {
                        // Stop, completion and error count only when the decoded data equals
                        // audioFile, so events for other files are ignored.
                        if (decodeData.equals(audioFile)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    } else if ("Completed".equals(type)) {
                        if (decodeData.equals(audioFile)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    } else if ("Errored".equals(type)) {
                        if (decodeData.equals(audioFile)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    }
                } catch (JSONException ignored) {

                }
            }
        }
    }


    /**
     * Shows the re-recognize action and returns true only in new mode for a recording of at least
     * 60 s whose original text is empty or under 100 chars; e.g. 75 s with 40 chars gives true, 45
     * s gives false. Otherwise, or if the tip view is missing, it shows the default tip or nothing
     * and returns false.
     */
    private boolean checkRecognizeTip() {
        boolean tip = false;
        TextView answerTip = findView(R.id.answer_tip);
        if (answerTip != null) {
            if (!isVoiceModifyText() && !TextUtils.isEmpty(audioFile) && (AudioUtils.getAudioDuration(audioFile) / 1000) >= 60
                    && (TextUtils.isEmpty(originalContent) || originalContent.length() < 100)) {
                tip = true;
            }
            if (tip) {
                showReRecognizeTip(answerTip);
            } else {
                answerTip.setText(R.string.ws_str_34);
            }
        }
        return tip;
    }

    /**
     * Same condition as checkRecognizeTip, but shows the running-state tip and returns nothing.
     */
    private void refreshRecognizeTip() {
        boolean tip = false;
        TextView answerTip = findView(R.id.answer_tip);
        if (answerTip != null) {
            if (!isVoiceModifyText() && !TextUtils.isEmpty(audioFile) && (AudioUtils.getAudioDuration(audioFile) / 1000) >= 60
                    && (TextUtils.isEmpty(originalContent) || originalContent.length() < 100)) {
                tip = true;
            }
            if (tip) {
                showRunningRecognizeTip(answerTip);
            } else {
                answerTip.setText(R.string.ws_str_34);
            }
        }
    }

    private void showReRecognizeTip(TextView textView) {
        final JSONObject obj = new JSONObject();
        final JSONArray arr = new JSONArray();

        try {
            obj.put("text", getResString(R.string.ws_str_34_));

            JSONObject action = new JSONObject();
            action.put("name", getResString(R.string.uc_doctor_auth_rerecognize));
            action.put("url", "re-recognize://state-normal");
            arr.put(action);

            obj.put("actions", arr);

            AudioUtils.setActionText(textView, obj.toString(), "", false, new TextActionListener() {
                @Override
                public boolean onAction(String url) {
                    boolean handled = false;
                    if ("re-recognize://state-normal".equals(url)) {
                        handled = true;
                        if (retryClickListener != null) {
                            retryClickListener.onClick(null);
                        }
                    }
                    return handled;
                }
            });
        } catch (JSONException e) {
            textView.setText(R.string.ws_str_34);
        }
    }

    /**
     * The running-state action is reported as handled but starts nothing, so taps during
     * recognition do nothing.
     */
    private void showRunningRecognizeTip(TextView textView) {
        final JSONObject obj = new JSONObject();
        final JSONArray arr = new JSONArray();

        try {
            obj.put("text", getResString(R.string.ws_str_34_1));

            JSONObject action = new JSONObject();
            action.put("name", getResString(R.string.uc_doctor_auth_rerecognize_ing));
            action.put("url", "re-recognize://state-running");
            arr.put(action);

            obj.put("actions", arr);

            AudioUtils.setActionText(textView, obj.toString(), "", false, new TextActionListener() {
                @Override
                public boolean onAction(String url) {
                    boolean handled = false;
                    if ("re-recognize://state-running".equals(url)) {
                        handled = true;
                    }
                    return handled;
                }
            });
        } catch (JSONException e) {
            textView.setText(R.string.ws_str_34);
        }
    }

    /**
     * Clears recognizedText before restarting; kdxfText is kept, so with the DWA parameter new
     * results build on the last saved text.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recognizedText = "";
            startVoiceRecognition();
        }
    };

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // The volume test screen reports its end under this key, which resets the player UI and
        // clears volumeTesting.
        if ("RecordTestVolumeFinish".equals(requestKey)) {
            onVolumeTestFinished();
        }
    }
}
