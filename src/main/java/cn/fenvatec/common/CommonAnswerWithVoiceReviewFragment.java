/*
 * Base for review fragments built on the audio player. It offers two uploads. uploadReviewAudio
 * encodes a recording with a header that adds averagedDb and the mp3 URL, then uploads the base64
 * result once onEncoded fires. uploadAudioPcm creates a short-lived HandlerThread per call and
 * posts one upload of the PCM file at AppConfig's record path.
 */
package cn.fenvatec.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.audio.BaseAudioPlayerFragment;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.ActivityViewModel;
import unnamed.UploadListener;

public abstract class CommonAnswerWithVoiceReviewFragment
        extends BaseAudioPlayerFragment<ActivityViewModel> {

    public void uploadReviewAudio(final String url, final String filePath,
                                  final String mp3Url, final String doctorId, final String questionId,
                                  final String questionName, final String averagedDb, final String tContent) {
        // Both the file path and mp3Url must be non-empty; if either is missing, the method
        // returns before any encoding.
        if (TextUtils.isEmpty(filePath)) return;
        if (TextUtils.isEmpty(mp3Url)) return;
        try {
            AudioRecorder.getInstance().encodeAnswer(AppConfig.getInstance().getRecordDir(), filePath,
                    String.format(Locale.CHINESE, "DoctorId:%s\nQuestionId:%s\nQuestionName:%s\nAveragedB:%s\nTContent:%s\nMp3:%s\nDeviceInfo:%s",
                            doctorId, questionId, questionName, averagedDb, tContent, mp3Url, ApiClient.getInstance().getDeviceInfo()),
                    new AudioRecorder.EncodeCallback() {
                        @Override
                        public void onEncoded(String base64Data) {
                            // As in the answer upload, the listener ignores every callback, so
                            // failures stay silent.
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

    /**
     * filePath only supplies the name segment of the URL. The posted task uploads whatever
     * AppConfig.getRecordPath returns, not filePath itself.
     */
    public void uploadAudioPcm(String host, String filePath) {
        HandlerThread uploadAudioRecordPCMThread = null;
        Handler uploadAudioRecordPCMHandler = null;
        try {
            uploadAudioRecordPCMThread = new HandlerThread(
                    "UploadAudioRecordPCMThread@" + System.currentTimeMillis());
            uploadAudioRecordPCMThread.start();
            uploadAudioRecordPCMHandler = new Handler(uploadAudioRecordPCMThread.getLooper());

            // When filePath is null or empty, the name segment falls back to 0.
            String fileName = "0";
            if (!TextUtils.isEmpty(filePath)) {
                int length = filePath.length();
                // Keeps the seven characters before the last four. For a path ending in
                // x1234567.pcm, this yields 1234567. A path shorter than 11 characters throws
                // here, and the catch below swallows it, so nothing is posted.
                fileName = filePath.substring(length - 11, length - 4);
            }

            final int sampleRateInHz = 100;
            // With fileName 1234567, the part after host is /voice-low100-pcm/1234567, and the
            // constant 100 is formatted into the segment name.
            final String url = String.format(Locale.CHINESE,
                    "%s/voice-low%d-pcm/%s", host, sampleRateInHz, fileName);
            uploadAudioRecordPCMHandler.post(new Runnable() {
                @Override
                public void run() {
                    String pcm = AppConfig.getInstance().getRecordPath();
                    // The upload runs on the new thread only if the record path is non-empty. It
                    // passes a null listener, so no result is reported.
                    if (!TextUtils.isEmpty(pcm)) {
                        ApiClient.getInstance().upload(url, pcm, null);
                    }
                }
            });
        } catch (Throwable e) {
        } finally {
            // quitSafely still runs the upload posted above before the looper stops
            if (uploadAudioRecordPCMHandler != null) uploadAudioRecordPCMHandler.getLooper().quitSafely();
        }
    }
}
