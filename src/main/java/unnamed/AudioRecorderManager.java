package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioRecorder;

import java.io.File;

/**
 * The recorder as the voice-library screens see it (the app's AudioRecorder).
 */
public final class AudioRecorderManager {
    /**
     * Holds no state of its own; every call goes to AudioRecorder.
     */
    private static final AudioRecorderManager INSTANCE = new AudioRecorderManager();

    private AudioRecorderManager() {
    }

    public static AudioRecorderManager getInstance() {
        return INSTANCE;
    }

    /** Whether the app may record (the microphone permission is granted). */
    public boolean isAvailable() {
        // Before the application exists, recording counts as unavailable.
        BaseApplication app = BaseApplication.getInstance();
        return app != null && ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 0 idle, 1 recording, 2 paused. */
    public int getState() {
        return AudioRecorder.getInstance().getState();
    }

    public boolean isRecording() {
        return AudioRecorder.getInstance().isRecording();
    }

    /**
     * Sets up the next recording: its raw audio goes in workDir, tempDir is made for the
     * recorder's scratch files.
     */
    public void prepare(String workDir, String tempDir) {
        // A null tempDir makes no folder; mkdirs also makes missing parents, and its result is not
        // checked.
        if (tempDir != null) {
            new File(tempDir).mkdirs();
        }
        // Sample rate and record config are read on every prepare, so AppConfig changes apply from
        // the next recording.
        AudioRecorder.getInstance().init(BaseApplication.getInstance(), workDir,
                AppConfig.getInstance().getSampleRate(), AppConfig.getInstance().getRecordConfig());
    }
}
