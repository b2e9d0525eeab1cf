/*
 * Shows a recorded voice answer beside its text so the user can play it back, then uploads the
 * audio file and submits it as an answer, or sends the user back to record again. Arguments read
 * when the view is created supply the question, the optional answer id, the local audio path, the
 * average dB and the text. Player events arrive through onPlayerEvent, which resets the play
 * button and forwards events to playbackListener. Committing runs in a fixed order: a network
 * check, then a confirm dialog, then an optional mobile-data prompt, then upload, then the
 * addAnswer request. The player is prepared when the view is built and released when it is
 * destroyed.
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

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AnswerCommitFailDialog;
import unnamed.AnswerCommitSuccessDialog;
import unnamed.PlayProgressListener;
import unnamed.CommitConfirmDialog;
import unnamed.NetworkMobileConfirmDialog;
import unnamed.UploadListener;

public class WSAnswerWithVoiceRerecordReviewFragment extends BaseAudioPlayerFragment<ActivityViewModel> {

    public String questionId;
    public String answerId;
    /**
     * Local path of the recording. Stopped, completed and errored events count only when their
     * decoded data matches this path.
     */
    public String audioFilePath = "";
    /**
     * Stays empty until an upload succeeds. uploadOrSubmit checks it, so a retry after a failed
     * submit reuses the uploaded file instead of uploading again.
     */
    public String remoteAudioUrl = "";
    public String audioAveragePcmDb = "";
    public String content = "";

    /**
     * Gets the events parsed in onPlayerEvent. Only stop and seek change the UI; started and
     * progress events are ignored.
     */
    public PlayProgressListener playbackListener = new PlayProgressListener() {
        @Override
        public void onStarted(int duration) {
        }

        @Override
        public void onProgress(int position, int duration, boolean stopped) {
        }

        @Override
        public void onStopped() {
            showPlayButton();
        }

        // After a seek, playback is resumed and the button switches to pause, so seeking never
        // leaves the player idle.
        @Override
        public void onSeekCompleted() {
            resumePlay();
            showPauseButton();
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_with_voice_rerecord_review, container, false);
    }

    @Override
    public void onFragmentPause(Bundle outState) {
        super.onFragmentPause(outState);
        // Leaving the screen fully stops playback and restores the play button.
        stopAndResetPlayback();
    }

    @Override
    public void onPlayerEvent(int sessionId, int errorCode, int errorSubCode, Object eventData) {
        super.onPlayerEvent(sessionId, errorCode, errorSubCode, eventData);
        // Events are handled only while the fragment is resumed and the payload is a JSON string.
        // Unparseable payloads are dropped.
        if (isResumed() && (eventData instanceof String)) {
            String eventText = (String) eventData;
            try {
                JSONObject event = new JSONObject(eventText);
                String type = event.optString("type");
                if ("Completed".equals(type) || "Errored".equals(type)) {
                    // Passes true so stopPlay is skipped, because the player has already finished
                    // or failed. Only the button and the scheduled play event are reset.
                    resetPlayback(true);
                }
            } catch (JSONException e) {
                // ignore
            }
        }

        if (playbackListener != null) {
            if (isResumed() && (eventData instanceof String)) {
                try {
                    String eventText = (String) eventData;
                    JSONObject event = new JSONObject(eventText);
                    String type = event.optString("type");
                    String data = "";
                    try {
                        // The "data" field is URL-decoded before it is compared with
                        // audioFilePath. If decoding fails, data stays empty and the path checks
                        // below do not match.
                        data = URLDecoder.decode(event.optString("data"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // ignore
                    }

                    if ("Started".equals(type)) {
                        int duration = event.optInt("duration");
                        playbackListener.onStarted(duration);
                    } else if ("Playing".equals(type)) {
                        int position = event.optInt("position");
                        int duration = event.optInt("duration");
                        playbackListener.onProgress(position, duration, false);
                    } else if ("SeekCompleted".equals(type)) {
                        int position = event.optInt("position");
                        int duration = event.optInt("duration");
                        playbackListener.onProgress(position, duration, false);
                        playbackListener.onSeekCompleted();
                    } else if ("Stoped".equals(type)) {
                        // Events for other audio sources are ignored. For this file the listener
                        // gets a zero progress with stopped set to true, then onStopped.
                        if (data.equals(audioFilePath)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    } else if ("Completed".equals(type)) {
                        if (data.equals(audioFilePath)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    } else if ("Errored".equals(type)) {
                        if (data.equals(audioFilePath)) {
                            playbackListener.onProgress(0, 0, true);
                            playbackListener.onStopped();
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.ws_str_72);
        setToolbarBackEnabled(true);

        // The argument keys must match whatever builds this fragment's Bundle. Missing keys fall
        // back to empty strings, and if the Bundle is absent the fields keep their defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            questionId = arguments.getString("QuestionId", "");
            answerId = arguments.getString("AnswerId", "");
            audioFilePath = arguments.getString("AudioFile", "");
            audioAveragePcmDb = arguments.getString("AudioAveragePCMdB", "");
            content = arguments.getString("Content", "");
        }

        UIHighlightTextLineView answerContent = (UIHighlightTextLineView) view.findViewById(R.id.answer_content);
        if (answerContent != null) {
            int pd = dp2px(15f);
            answerContent.setPadding(pd, pd, pd, pd);
            answerContent.setHighlightRect(0, dp2px(40f));
            answerContent.setTextLineSpacingDp(17f, 1.5f);
            answerContent.setTextLetterSpacing(0.085f);
            answerContent.setText(content);
            // This second call replaces an empty content with "".
            answerContent.setText(!TextUtils.isEmpty(content) ? content : "");
        }

        TextView recordPlay = (TextView) findView(R.id.action_record_play);
        if (recordPlay != null) {
            recordPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while audio is playing stops it completely. Otherwise togglePlayback
                    // resumes a paused player or starts this file from the beginning.
                    if (!AudioPlayer.getInstance().isPlaying()) {
                        togglePlayback();
                    } else {
                        stopAndResetPlayback();
                    }
                }
            });
        }

        // The commit bar appears only when there is answer text. With empty content the bottom bar
        // is cleared.
        setupCommitButton(!TextUtils.isEmpty(content));
        setupRerecordAction();

        // Paired with release in onDestroyView.
        AudioPlayer.getInstance().prepare();
    }

    /**
     * Without a connection, only a toast is shown and no dialog opens.
     */
    public final void confirmCommit() {
        if (!hasConnectedNetwork()) {
            toast(getResString(R.string.dialog_text_m2));
            return;
        }
        showCommitConfirmDialog();
    }

    /**
     * Uploads first when no remote URL exists yet. Otherwise it goes straight to submitting.
     */
    public final void uploadOrSubmit() {
        if (TextUtils.isEmpty(remoteAudioUrl)) {
            uploadAudio();
        } else {
            submitAnswer();
        }
    }

    public final void showCommitConfirmDialog() {
        new CommitConfirmDialog().showConfirm(getChildFragmentManager(), "WSVoiceRequiredCommitConfirmDialog", new Runnable() {
            @Override
            public void run() {
                // On mobile data, with the confirm setting on, the user first sees the file size.
                // The upload continues only through that dialog's confirm action.
                if (isMobileNetwork() && SP.getInstance().isMobileNetworkConfirmEnabled()) {
                    File file = new File(audioFilePath);
                    String sizeText = "0.0K";
                    if (file.exists() && file.isFile()) {
                        // Bytes become KB, then MB above 1024 KB. For example, 1572864 bytes is
                        // 1536 KB and gives "1.5M", while 512000 bytes gives "500.0K". A missing
                        // file shows "0.0K".
                        float kb = (float) file.length() / 1024;
                        if (kb > 1024) {
                            float mb = kb / 1024;
                            sizeText = String.format(Locale.CHINESE, "%.1fM", mb);
                        } else {
                            sizeText = String.format(Locale.CHINESE, "%.1fK", kb);
                        }
                    }

                    Bundle arguments = new Bundle();
                    arguments.putString("Size", sizeText);

                    NetworkMobileConfirmDialog confirmDialog = new NetworkMobileConfirmDialog();
                    confirmDialog.setArguments(arguments);
                    confirmDialog.setConfirmAction(new Runnable() {
                        @Override
                        public void run() {
                            uploadOrSubmit();
                        }
                    });
                    confirmDialog.show(getChildFragmentManager(), "WSNetworkMobileConfirmDialog");
                } else {
                    uploadOrSubmit();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public final void uploadAudio() {
        BaseActivity ba = (BaseActivity) getActivity();
        // The upload goes to a per-day folder path built from shared preferences. It needs the
        // hosting activity to be a BaseActivity.
        String path = SP.getInstance().buildDirPath(SP.getInstance().getDailyFolderPath(ba));
        ApiClient.getInstance().upload(path, audioFilePath, new UploadListener() {
            @Override
            public void onStart(String path) {
                showLoading();
            }

            @Override
            public void onSuccess(String path, String key, String url) {
                try {
                    URL u = new URL(url);
                    String query = u.getQuery();
                    // keep the address without its query string
                    remoteAudioUrl = (query != null ? u.toString().replace(query, "") : u.toString()).replace("?", "");
                } catch (MalformedURLException e) {
                    remoteAudioUrl = url;
                }
                // The loading indicator shown in onStart stays up. submitAnswer's callbacks hide
                // it.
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
        UserInfoResult.UserStatusInfo usi = SP.getInstance().getUserStatusInfo();
        // Does nothing when the user status is missing, or when the question id or remote URL is
        // empty.
        if (usi != null && !TextUtils.isEmpty(questionId) && !TextUtils.isEmpty(remoteAudioUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", usi.getDoctorId());
            params.put("questionId", String.valueOf(questionId));
            // answerId is sent only when present.
            if (!TextUtils.isEmpty(answerId)) {
                params.put("answerId", String.valueOf(answerId));
            }
            // The key "localId" carries the uploaded remote URL, not a local path.
            params.put("localId", remoteAudioUrl);
            // Length is sent as mm:ss text, and size as the byte count of the local file.
            params.put("source_voice_len", getAudioDurationText());
            params.put("voice_size", String.valueOf(getAudioFileSize()));
            params.put("voice_average_db", audioAveragePcmDb);
            params.put("content", content);
            params.put("version_code", "2");

            request(AppCBSApi.class, "addAnswer", params, new ApiCallback<AddAnswerResult>() {
                @Override
                public void onResponse(Call<AddAnswerResult> call, AddAnswerResult body) {
                    hideLoading();
                    if (body != null) {
                        if (body.isSuccess()) {
                            sendLocalBroadcast("RefreshQuestionList", null);
                            AnswerCommitSuccessDialog acsd = new AnswerCommitSuccessDialog();
                            Bundle arguments = new Bundle();
                            arguments.putString("Tip", body.getMsg());
                            acsd.setArguments(arguments);
                            // Dismissing the success dialog broadcasts that the rerecord flow is
                            // done, then closes this screen. A failed result shows the server
                            // message and keeps the screen open for a retry.
                            acsd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    sendLocalBroadcast("AnswerWithVoiceRerecordFinish", null);
                                    finish();
                                }
                            });
                            acsd.show(getChildFragmentManager(), "WSAnswerCommitSuccessDialog");
                        } else {
                            Bundle arguments = new Bundle();
                            arguments.putString("Text", body.getMsg());
                            AnswerCommitFailDialog acfd = new AnswerCommitFailDialog();
                            acfd.setArguments(arguments);
                            acfd.show(getChildFragmentManager(), "WSAnswerCommitFailDialog");
                        }

                    } else {
                        toast(getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<AddAnswerResult> call, Throwable t) {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onRequest(Call<AddAnswerResult> call) {
                    showLoading();
                }

                @Override
                public void onNoNetwork(Call<AddAnswerResult> call) {

                }

                @Override
                public void onWaiting(Call<AddAnswerResult> call) {
                    showLoading();
                }
            });
        }
    }

    public final String getAudioDurationText() {
        // The duration is divided by 1000 into whole seconds, then split into two-digit minutes
        // and seconds. For example, 125000 gives 125 s, which becomes "02:05". Minutes of 100 or
        // more print in full.
        int allSecond = (int) (AudioUtils.getAudioDuration(audioFilePath) / 1000);
        int minute = allSecond / 60;
        int second = allSecond % 60;
        String minuteText = (minute < 10 ? "0" + minute : String.valueOf(minute));
        String secondText = (second < 10 ? "0" + second : String.valueOf(second));
        return minuteText + ":" + secondText;
    }

    /**
     * Returns 0 when the file is missing, so the request still carries a size.
     */
    public final long getAudioFileSize() {
        File file = new File(audioFilePath);
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }

    public final void setupRerecordAction() {
        View action = findView(R.id.rerecord_action);
        if (action != null) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAndResetPlayback();
                    // The first action does nothing. The second one broadcasts a request to record
                    // again and closes this screen, so the recorder screen can take over.
                    showConfirmDialog(getResString(R.string.ws_str_37), getString(R.string.ws_str_39), getString(R.string.ws_str_38), new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            sendLocalBroadcast("AnswerWithVoiceRerecordVoice", null);
                            finish();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Full stop: the player is stopped, the play button is restored and the scheduled play event
     * is cancelled.
     */
    public final void stopAndResetPlayback() {
        resetPlayback(false);
    }

    @Override
    public boolean onBackPressed() {
        stopAndResetPlayback();
        // Returning true always consumes the back press. The screen closes only through the
        // dialog's second action.
        showConfirmDialog(getResString(R.string.dialog_text_a), getResString(R.string.dialog_text_c), getResString(R.string.dialog_text_b), new Runnable() {
            @Override
            public void run() {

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
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player prepared in onContentViewCreated.
        AudioPlayer.getInstance().release();
    }

    /**
     * When pauseOnly is false, playback is stopped first. Either way the button returns to play
     * and the event scheduled by togglePlayback is cancelled.
     */
    public final void resetPlayback(boolean pauseOnly) {
        if (!pauseOnly) {
            stopPlay();
        }
        showPlayButton();
        cancelPlayEvent();
    }

    public final void showPauseButton() {
        TextView recordPlay = (TextView) findView(R.id.action_record_play);
        if (recordPlay != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_ws_pause_record_required);
            // setCompoundDrawables uses the bounds as given, so without setBounds the icon would
            // have zero size and not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            recordPlay.setCompoundDrawables(null, drawable, null, null);
            recordPlay.setText(R.string.ws_record_tip31);
        }
    }

    public final void showPlayButton() {
        TextView recordPlay = (TextView) findView(R.id.action_record_play);
        if (recordPlay != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_ws_play_record_required);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            recordPlay.setCompoundDrawables(null, drawable, null, null);
            recordPlay.setText(R.string.ws_record_tip30);
        }
    }

    /**
     * Resumes when the player reports paused, otherwise starts audioFilePath. It then schedules
     * the play event that resetPlayback later cancels.
     */
    public final void togglePlayback() {
        boolean paused = AudioPlayer.getInstance().isPaused();
        if (paused) {
            resumePlay();
        } else {
            startPlay(audioFilePath);
        }
        showPauseButton();
        schedulePlayEvent();
    }

    public final void setupCommitButton(boolean enabled) {
        FragmentActivity fa = getActivity();
        if (fa != null && enabled) {
            // Inflated against the container only for layout params (attach is false).
            // setBottomBar places it.
            View action = LayoutInflater.from(fa).inflate(R.layout.view_answer_voice_commit, getContainer(), false);
            View commit = action.findViewById(R.id.commit_action);
            if (commit != null) {
                commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAndResetPlayback();
                        confirmCommit();
                    }
                });
            }
            setBottomBar(action);
        } else {
            setBottomBar(null);
        }
    }
}
