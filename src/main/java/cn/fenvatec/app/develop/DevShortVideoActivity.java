package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;

import com.dalritec.core.live.BaseShortVideoActivity;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

/**
 * Developer tool: the short-video recorder with the app's video and sound settings; the button
 * starts a section, stops it and saves the video, and the output path is shown.
 */
public class DevShortVideoActivity extends BaseShortVideoActivity {
    public TextView recordAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mask = setContentMaskView(R.layout.activity_dev_short_video);
        showContentMaskView();
        // With no mask view there is no button, and the rest of this method sets nothing up.
        recordAction = mask == null ? null : (TextView) mask.findViewById(R.id.dev_short_record_action);
        if (recordAction != null) {
            recordAction.setText(R.string.dev_short_video_start);
            recordAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording needs the permissions and a ready recorder. Otherwise the user
                    // only gets a toast and the label stays.
                    if (!permissionsGranted || !isRecordReady()) {
                        toast(getString(R.string.dev_short_video_not_ready));
                    } else if (isRecording()) {
                        // The section is stopped before its state is saved, and the label goes
                        // back to start.
                        stopRecording();
                        saveRecordState();
                        recordAction.setText(R.string.dev_short_video_start);
                    } else {
                        // The label switches only after the session has been started.
                        startRecordingSession();
                        recordAction.setText(R.string.dev_short_video_stop);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveVideoSuccess(String file) {
        super.onSaveVideoSuccess(file);
        toast(getString(R.string.dev_short_video_saved, file));
    }

    @Override
    public void onSaveVideoFailed(int error) {
        super.onSaveVideoFailed(error);
        toast(getString(R.string.dev_short_video_failed, error));
    }

    @Override
    public String getMusicPath() {
        return null;
    }

    @Override
    public int getVideoBitrate() {
        // This is read from SP on every call, so a changed value applies whenever the base class
        // asks again.
        return SP.getInstance().getVideoBitrate();
    }

    @Override
    public AudioEncodeConfig getAudioConfig() {
        // This is read from SP on every call rather than cached here.
        return SP.getInstance().getAudioEncodeConfig();
    }
}
