/*
 * Lets the user review a recorded voice answer before committing it: it plays the recording whose
 * path arrives in the fragment arguments, shows the answer text, and offers re-record and commit
 * actions. Player events arrive in onPlayerEvent as JSON strings and are routed to playerListener,
 * which switches the play button between its play and pause looks. A commit runs
 * checkAndConfirmCommit, then showCommitConfirmDialog, an optional mobile-data size dialog, then
 * handleUploadState. From there it calls uploadRecording, which runs only while localId is empty,
 * and then submitAnswer. Because localId keeps the uploaded file address, a second commit after a
 * failed submit skips the upload.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.UserInfoResult;

import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.media.audio.BaseAudioPlayerFragment;
import com.dalritec.core.ui.UIHighlightTextLineView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.AnswerCommitFailDialog;
import unnamed.AnswerCommitSuccessDialog;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.PlayProgressListener;
import unnamed.CommitConfirmDialog;
import unnamed.NetworkMobileConfirmDialog;
import unnamed.UploadListener;

public class WSAnswerRequiredVoiceReviewFragment extends BaseAudioPlayerFragment<ActivityViewModel> {

    /**
     * Filled from the "QuestionId" argument and required by submitAnswer; it stays null when the
     * fragment has no arguments.
     */
    public String questionId;
    /**
     * Optional; submitAnswer sends it only when it is non-empty.
     */
    public String answerId;
    /**
     * Local recording path, used for playback, for the size and duration values sent with the
     * answer, and to match the data field of player events.
     */
    public String audioFilePath = "";
    /**
     * Address of the uploaded recording with its query part removed. It is empty until an upload
     * succeeds, and handleUploadState uses that emptiness to decide whether to upload first.
     */
    public String localId = "";
    /**
     * Passed through unchanged as voice_average_db in submitAnswer.
     */
    public String averagePcmDb = "";
    /**
     * Answer text shown in the highlight view. When it is non-empty it also enables the commit
     * bar.
     */
    public String content = "";
    /**
     * 音频播放状态监听器
     */
    public PlayProgressListener playerListener = new PlayProgressListener() {
        @Override
        public void onStarted(int duration) {
            // 开始播放
        }

        @Override
        public void onProgress(int position, int duration, boolean isFinish) {
            // 播放进度变化
        }

        // Reached from onPlayerEvent only for stop, completion or error events whose data matches
        // audioFilePath, so the icon resets only for this fragment's own recording.
        @Override
        public void onStopped() {
            // 停止播放
            showPlayIcon();
        }

        // A finished seek also resumes playback and shows the pause icon, so seeking always ends
        // in the playing state.
        @Override
        public void onSeekCompleted() {
            resumePlay();
            showPauseIcon();
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_required_voice_review, container, false);
    }

    /**
     * Stops playback whenever the fragment pauses, so audio does not keep playing once the screen
     * is no longer active.
     */
    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        super.onFragmentPause(savedInstanceState);
        /**
         * 停止播放
         */
        resetPlayback(false);
    }

    /**
     * Events are handled only while the fragment is resumed and obj is a String holding JSON with
     * a "type" field. Anything that fails to parse is ignored by both blocks.
     */
    @Override
    public void onPlayerEvent(int what, int arg1, int arg2, Object obj) {
        super.onPlayerEvent(what, arg1, arg2, obj);
        if (isResumed() && obj instanceof String) {
            try {
                String type = new JSONObject((String) obj).optString("type");
                // This first pass resets the UI on completion or error for any file. It passes
                // true so stopPlay is skipped, because the player has already ended.
                if ("Completed".equals(type) || "Errored".equals(type)) {
                    resetPlayback(true);
                }
            } catch (JSONException e) {
                // 非 JSON 消息，忽略
            }
        }
        if (playerListener != null && isResumed() && obj instanceof String) {
            try {
                JSONObject json = new JSONObject((String) obj);
                String type = json.optString("type");
                String data = "";
                try {
                    // The data field holds the URL-encoded file path of the event. A missing field
                    // gives "" from optString, which decodes to "", so it never matches a
                    // non-empty audioFilePath.
                    data = URLDecoder.decode(json.optString("data"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // 解码失败时 data 保持为空
                }
                // Start, progress and seek events are forwarded without checking data. Only the
                // stop, completion and error branches are limited to audioFilePath.
                if ("Started".equals(type)) {
                    playerListener.onStarted(json.optInt("duration"));
                } else if ("Playing".equals(type)) {
                    playerListener.onProgress(json.optInt("position"), json.optInt("duration"), false);
                } else if ("SeekCompleted".equals(type)) {
                    playerListener.onProgress(json.optInt("position"), json.optInt("duration"), false);
                    playerListener.onSeekCompleted();
                } else if ("Stoped".equals(type)) {
                    if (data.equals(audioFilePath)) {
                        playerListener.onProgress(0, 0, true);
                        playerListener.onStopped();
                    }
                } else if ("Completed".equals(type)) {
                    if (data.equals(audioFilePath)) {
                        playerListener.onProgress(0, 0, true);
                        playerListener.onStopped();
                    }
                } else if ("Errored".equals(type) && data.equals(audioFilePath)) {
                    playerListener.onProgress(0, 0, true);
                    playerListener.onStopped();
                }
            } catch (JSONException e) {
                // 非 JSON 消息，忽略
            }
        }
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle args) {
        super.onContentViewCreated(rootView, args);
        showToolbar();
        setToolbarTitle(R.string.ws_str_72);
        setToolbarVisible(true);
        // Each key defaults to "" when absent. Without any arguments, questionId and answerId stay
        // null while the other fields keep their "" initial values.
        Bundle bundle = getArguments();
        if (null != bundle) {
            questionId = bundle.getString("QuestionId", "");
            answerId = bundle.getString("AnswerId", "");
            audioFilePath = bundle.getString("AudioFile", "");
            averagePcmDb = bundle.getString("AudioAveragePCMdB", "");
            content = bundle.getString("Content", "");
        }

        UIHighlightTextLineView answerContentView = rootView.findViewById(R.id.answer_content);
        if (null != answerContentView) {
            // Uses 15dp padding on all sides, with the highlight rectangle from the top edge down
            // to 40dp.
            int padding = dp2px(15);
            answerContentView.setPadding(padding, padding, padding, padding);
            answerContentView.setHighlightRect(0, dp2px(40));
            answerContentView.setTextLineSpacingDp(17, 1.5f);
            answerContentView.setTextLetterSpacing(0.085f);

            answerContentView.setText(content);
            // This local shadows the field, but only inside this if block. It falls back to ""
            // when the field is null or empty, so the view never receives null.
            String content = "";
            if (!TextUtils.isEmpty(this.content)) {
                content = this.content;
            }
            answerContentView.setText(content);
        }

        TextView actionRecord = findView(R.id.action_record_play);
        if (null != actionRecord) {
            actionRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping while audio plays stops and resets playback instead of pausing it.
                    // Otherwise togglePlaybackState resumes a paused track or starts
                    // audioFilePath.
                    if (!AudioPlayer.getInstance().isPlaying()) {
                        togglePlaybackState();
                        trackEvent("g_0007");
                    } else {
                        stopAndResetPlayback();
                    }
                }
            });
        }
        // This content is the field, not the local above. The commit bar therefore appears only
        // when the answer text is non-empty.
        bindCommitView(!TextUtils.isEmpty(content));
        bindRerecordAction();

        // Prepares the shared player here; onDestroyView releases it.
        AudioPlayer.getInstance().prepare();
    }

    /**
     * Without a connection the user only sees a toast and no dialog opens.
     */
    public final void checkAndConfirmCommit() {
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
        } else {
            showCommitConfirmDialog();
        }
    }

    public final void handleUploadState() {
        // An empty localId means no successful upload yet. uploadRecording calls submitAnswer
        // itself when the upload succeeds.
        if (TextUtils.isEmpty(localId)) {
            // 尚未上传，先上传录音
            uploadRecording();
        } else {
            submitAnswer();
        }
    }

    public final void showCommitConfirmDialog() {
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                // This runs when the confirm dialog's finish action fires. On mobile data with the
                // confirmation setting on, a second dialog shows the file size, and only its
                // confirm action continues to handleUploadState. In every other case it continues
                // directly.
                if (isMobileNetwork()) {
                    if (SP.getInstance().isMobileNetworkConfirmEnabled()) {
                        boolean fileExists = false;
                        File file = new File(audioFilePath);
                        if (file.exists() && file.isFile()) {
                            fileExists = true;
                        }
                        String sizeString = "0.0K";
                        if (fileExists) {
                            // Bytes are turned into KB, and into MB only above 1024 KB. For
                            // example, 3,145,728 bytes is 3072.0 KB, shown as "3.0M", while
                            // 512,000 bytes shows as "500.0K". Exactly 1,048,576 bytes stays
                            // "1024.0K", and a missing file keeps "0.0K".
                            float size = file.length() / 1024.0f;
                            if (size > 1024.0f) {
                                size = size / 1024.0f;
                                sizeString = String.format(Locale.CHINESE, "%.1fM", size);
                            } else {
                                sizeString = String.format(Locale.CHINESE, "%.1fK", size);
                            }
                        }
                        Runnable confirmRunnable = new Runnable() {
                            @Override
                            public void run() {
                                handleUploadState();
                            }
                        };
                        Bundle bundle = new Bundle();
                        bundle.putString("Size", sizeString);
                        NetworkMobileConfirmDialog networkConfirmDialog = new NetworkMobileConfirmDialog();
                        networkConfirmDialog.setArguments(bundle);
                        networkConfirmDialog.setConfirmAction(confirmRunnable);
                        networkConfirmDialog.show(getChildFragmentManager(), "WSNetworkMobileConfirmDialog");
                    } else {
                        handleUploadState();
                    }
                } else {
                    handleUploadState();
                }
                // Tracked once per confirmed commit, whichever path was taken, even if the
                // mobile-data dialog is later dismissed.
                trackEvent("g_0011");
            }
        };
        // Cancelling the commit confirm dialog has no effect beyond closing it.
        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };
        CommitConfirmDialog confirmDialog = new CommitConfirmDialog();
        confirmDialog.showConfirm(getChildFragmentManager(), "WSVoiceRequiredCommitConfirmDialog", finishRunnable, cancelRunnable);
    }

    /**
     * 上传录音文件
     */
    public final void uploadRecording() {
        // Assumes the host activity is a BaseActivity. The target directory is the daily folder
        // path, passed through buildDirPath.
        BaseActivity activity = (BaseActivity)getActivity();
        String dailyDir = SP.getInstance().getDailyFolderPath(activity);
        dailyDir = SP.getInstance().buildDirPath(dailyDir);
        ApiClient.getInstance().upload(dailyDir, audioFilePath, new UploadListener() {
            @Override
            public void onStart(String path) {
                // The loading indicator shown here is not hidden on success. It stays visible
                // through submitAnswer, whose callbacks hide it.
                showLoading();
            }

            @Override
            public void onSuccess(String path, String key, String fileUrl) {
                try {
                    URL url = new URL(fileUrl);
                    String query = url.getQuery();
                    // Removes the query text and then every "?" from the address. For example, an
                    // address ending "/a.mp3?t=1" loses "t=1" and then "?", leaving it ending
                    // "/a.mp3". If the address cannot be parsed, the raw fileUrl is kept.
                    localId = (query == null ? url.toString() : url.toString().replace(query, "")).replace("?", "");
                } catch (MalformedURLException e) {
                    localId = fileUrl;
                }
                submitAnswer();
            }

            @Override
            public void onProgress(String path, long progress, long total) {

            }

            @Override
            public void onError(String path, Exception e) {
                hideLoading();
                toast(getResString(R.string.tip_text_bcs_error));
            }
        });
    }

    public final void submitAnswer() {
        // Does nothing at all, not even a toast, unless user status info exists and both
        // questionId and localId are non-empty.
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (null != userStatusInfo && !TextUtils.isEmpty(questionId) && !TextUtils.isEmpty(localId)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("questionId", String.valueOf(questionId));
            if (!TextUtils.isEmpty(answerId)) {
                params.put("answerId", String.valueOf(answerId));
            }
            params.put("localId", localId);
            // Duration is sent as "mm:ss" text and size as a byte count, both read from the local
            // file at submit time.
            params.put("source_voice_len", getVoiceDurationText());
            params.put("voice_size", String.valueOf(getVoiceFileSize()));
            params.put("voice_average_db", averagePcmDb);
            params.put("content", content);
            params.put("version_code", "2");
            request(AppCBSApi.class, "addAnswer", params, new ApiCallback<AddAnswerResult>() {
                @Override
                public void onWaiting(Call<AddAnswerResult> call) {
                    showLoading();
                }

                @Override
                public void onRequest(Call<AddAnswerResult> call) {
                    showLoading();
                }

                @Override
                public void onResponse(Call<AddAnswerResult> call, AddAnswerResult results) {
                    hideLoading();
                    if (null != results) {
                        if (results.isSuccess()) {
                            // Broadcasts the list refresh before the success dialog opens. The
                            // screen closes, with a second broadcast, only when that dialog is
                            // dismissed.
                            sendLocalBroadcast("RefreshQuestionList", null);
                            AnswerCommitSuccessDialog successDialog = new AnswerCommitSuccessDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("Tip", results.getMsg());
                            successDialog.setArguments(bundle);
                            successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    sendLocalBroadcast("FinishAnswerRequiredVoiceFragment", null);
                                    finish();
                                }
                            });
                            successDialog.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("Text", results.getMsg());
                            AnswerCommitFailDialog failDialog = new AnswerCommitFailDialog();
                            failDialog.setArguments(bundle);
                            failDialog.show(getChildFragmentManager(), "WSAnswerCommitFailDialog");
                        }
                    } else {
                        toast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onNoNetwork(Call<AddAnswerResult> call) {
                }

                @Override
                public void onFailure(Call<AddAnswerResult> call, Throwable throwable) {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            });
        }
    }

    /**
     * 获取时间
     */
    public final String getVoiceDurationText() {
        // Milliseconds are truncated to whole seconds, then split into zero-padded minutes and
        // seconds. For example, 125,400 ms gives 125 s, which becomes "02:05". Minutes are not
        // capped at 59, so 6000 s becomes "100:00".
        int seconds = (int) (AudioUtils.getAudioDuration(audioFilePath) / 1000L);
        int minute = seconds / 60;
        int second = seconds % 60;
        String minString = minute < 10 ? "0" + minute : String.valueOf(minute);
        String secString = second < 10 ? "0" + second : String.valueOf(second);
        return minString + ":" + secString;
    }

    /**
     * 获取文件大小
     */
    public final long getVoiceFileSize() {
        // A missing file reports 0 bytes instead of failing.
        File file = new File(audioFilePath);
        return file.exists() ? file.length() : 0;
    }

    /**
     * 绑定重新录音操作
     */
    public final void bindRerecordAction() {
        // A tap stops playback and asks for confirmation. The confirming action broadcasts
        // "RerecordRequiredVoice" and then closes this screen. The other two callbacks do nothing.
        View rerecordAction = findView(R.id.rerecord_action);
        if (null != rerecordAction) {
            rerecordAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAndResetPlayback();
                    Runnable confirmDo = new Runnable() {
                        @Override
                        public void run() {

                        }
                    };
                    Runnable confirmSure = new Runnable() {
                        @Override
                        public void run() {
                            sendLocalBroadcast("RerecordRequiredVoice", null);
                            finish();
                            trackEvent("g_0009");
                        }
                    };
                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    };
                    showConfirmDialog(
                            getResString(R.string.ws_str_37),
                            getString(R.string.ws_str_39),
                            getString(R.string.ws_str_38),
                            confirmDo, confirmSure, onDismissListener);
                    // Tracked on every tap of re-record, before the user answers the dialog.
                    trackEvent("g_0008");
                }
            });
        }
    }

    public final void stopAndResetPlayback() { resetPlayback(false);}

    @Override
    public boolean onBackPressed() {
        // Returns true so the back press is always consumed. The screen closes only through the
        // dialog action that calls finish.
        stopAndResetPlayback();
        showConfirmDialog(getResString(R.string.dialog_text_a),
                getResString(R.string.dialog_text_c),
                getResString(R.string.dialog_text_b),
                new Runnable() {
                    @Override
                    public void run() {

                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }
        );
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the prepare call made in onContentViewCreated.
        AudioPlayer.getInstance().release();
    }

    /**
     * 重置播放状态
     */
    public final void resetPlayback(boolean stopPlayFlag) {
        // True means the player already ended by itself, so stopPlay is skipped. The icon reset
        // and the cancelling of the scheduled play event happen in both cases.
        if (!stopPlayFlag) {
            stopPlay(); // 停止播放
        }
        showPlayIcon();
        cancelPlayEvent(); // 取消播放事件

    }

    /**
     * 展示暂停图标
     */
    public final void showPauseIcon() {
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // intrinsic size first. Without them the top icon would not show at its proper size.
        TextView actionRecord = findView(R.id.action_record_play);
        if (null != actionRecord) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_ws_pause_record_required);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            actionRecord.setCompoundDrawables(null, drawable, null, null);
            actionRecord.setText(R.string.ws_record_tip31);
        }
    }

    /**
     * 切换为播放图标
     */
    public final void showPlayIcon() {
        // Same bounds handling as showPauseIcon, but with the play drawable and label.
        TextView actionRecord = findView(R.id.action_record_play);
        if (null != actionRecord) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_ws_play_record_required);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            actionRecord.setCompoundDrawables(null, drawable, null, null);
            actionRecord.setText(R.string.ws_record_tip30);
        }
    }

    /**
     * 切换播放状态
     */
    public final void togglePlaybackState() {
        // Resumes only when the player reports paused; otherwise it plays audioFilePath from the
        // start. The periodic play event scheduled afterwards is cancelled again by resetPlayback.
        if (AudioPlayer.getInstance().isPaused()) {
            // 暂停中 -> 播放
            resumePlay(); // 恢复播放
        } else {
            // 未播放状态 -> 播放
            startPlay(audioFilePath);
        }
        showPauseIcon();
        schedulePlayEvent(); // 播放事件
    }

    /**
     * 绑定提交按钮
     */
    public final void bindCommitView(boolean bind) {
        // The commit bar is inflated without being attached and is then handed to setBottomBar. If
        // bind is false or there is no activity, the bottom bar is cleared with null.
        FragmentActivity activity = getActivity();
        if (null != activity && bind) {
            View viewCommit = LayoutInflater.from(activity).inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View actionCommit = viewCommit.findViewById(R.id.commit_action);
            if (null != actionCommit) {
                actionCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback is stopped before the network check and confirm dialog, so
                        // audio does not play during the commit flow.
                        stopAndResetPlayback();
                        checkAndConfirmCommit();
                        trackEvent("g_0010");
                    }
                });
            }
            setBottomBar(viewCommit);
        } else {
            setBottomBar(null);
        }
    }
}
