/*
 * Base for voice-answer fragments; sample rate, encoder settings and record directory all come
 * from AppConfig. uploadAnswerAudio encodes a recorded file together with a text header built from
 * the doctor, question, content and device details. Encoding and upload are chained, because
 * ApiClient.upload is called only inside onEncoded with the base64 result.
 */
package cn.fenvatec.common;

import android.text.TextUtils;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ActivityViewModel;
import unnamed.UploadListener;

public abstract class CommonAnswerWithVoiceFragment
        extends BaseAudioRecorderFragment<ActivityViewModel> {

    @Override
    public int getSampleRate() { return AppConfig.getInstance().getSampleRate(); }

    @Override
    public AudioRecorder.AudioEncodeConfig getRecordConfig() { return AppConfig.getInstance().getRecordConfig(); }

    public void uploadAnswerAudio(final String url, final String filePath,
                                  final String doctorId, final String questionId,
                                  final String questionName, final String tContent) {
        // A null or empty path returns at once, so nothing is encoded or uploaded.
        if (TextUtils.isEmpty(filePath)) return;
        // Any Throwable raised while starting the encode is caught and dropped, so the caller gets
        // no error signal.
        try {
            // Each header field sits on its own line. With doctorId 7 and questionId 3, the header
            // begins DoctorId:7, then a newline, then QuestionId:3.
            AudioRecorder.getInstance().encodeAnswer(AppConfig.getInstance().getRecordDir(), filePath,
                    String.format(Locale.CHINESE, "DoctorId:%s\nQuestionId:%s\nQuestionName:%s\nTContent:%s\nDeviceInfo:%s",
                            doctorId, questionId, questionName, tContent, ApiClient.getInstance().getDeviceInfo()),
                    new AudioRecorder.EncodeCallback() {
                        @Override
                        public void onEncoded(String base64Data) {
                            // All four listener methods are empty, so upload start, progress,
                            // success and errors are not reported back to the fragment.
                            ApiClient.getInstance().upload(url, base64Data, new UploadListener() {
                                @Override
                                public void onStart(String path) {}

                                @Override
                                public void onSuccess(String path, String key, String url) {}

                                @Override
                                public void onProgress(String path, long progress, long total) {}

                                @Override
                                public void onError(String path, Exception e) {}
                            });
                        }
                    });
        } catch (Throwable e) {
        }
    }
}
