// Stand-in for the short-video SDK, which no registry serves: a plain video editor that can mix
// an audio file into a video. save() copies the source's video track to the destination and
// gives it the mix file's sound (a WAV; the source's own sound, which the stand-in recorder
// records as silence, adds nothing). Without a mix file the source is copied unchanged. It runs on
// its own thread and reports onProgressUpdate..., then onSaveVideoSuccess(dest) or
// onSaveVideoFailed(code) from that thread.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoEditor {
    private static final int ERROR_NO_SOURCE = -1;
    private static final int ERROR_NO_DESTINATION = -2;
    private static final int ERROR_MIX_FILE = -3;
    private static final int ERROR_WRITE_FAILED = -4;

    private final PLVideoEditSetting setting;
    private String audioMixFile;
    private float sourceVolume = 1f;
    private float mixVolume = 1f;
    private boolean mixLooping;
    private volatile PLVideoSaveListener saveListener;

    /** The preview shows nothing while the stand-in saves, so it is not used. */
    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        this.setting = setting != null ? setting : new PLVideoEditSetting();
    }

    public void setAudioMixFile(String path) {
        this.audioMixFile = path;
    }

    /** Volumes from 0 to 1 of the source's sound and of the mix file. */
    public void setAudioMixVolume(float sourceVolume, float mixVolume) {
        // Save uses only the mix volume here, because the source's sound is dropped. The SDK mixes
        // the source's sound in at sourceVolume.
        this.sourceVolume = Math.max(0f, sourceVolume);
        this.mixVolume = Math.max(0f, mixVolume);
    }

    /** Repeat the mix file when it is shorter than the video. */
    public void setAudioMixLooping(boolean looping) {
        this.mixLooping = looping;
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        this.saveListener = listener;
    }

    public void save() {
        final String sourcePath = setting.sourceFilepath;
        final String destPath = setting.destFilepath;
        final boolean keepOrigin = setting.keepOriginFile;
        final String mixPath = audioMixFile;
        final float volume = mixVolume;
        final boolean looping = mixLooping;
        Thread worker = new Thread(() -> run(sourcePath, destPath, keepOrigin, mixPath, volume, looping), "stand-in-video-editor");
        worker.setDaemon(true);
        worker.start();
    }

    private void run(String sourcePath, String destPath, boolean keepOrigin, String mixPath, float volume, boolean looping) {
        File source = sourcePath == null ? null : new File(sourcePath);
        if (source == null || !source.isFile()) {
            failed(ERROR_NO_SOURCE);
            return;
        }
        if (destPath == null || destPath.isEmpty()) {
            failed(ERROR_NO_DESTINATION);
            return;
        }
        File dest = new File(destPath);
        File mix = mixPath == null || mixPath.isEmpty() ? null : new File(mixPath);
        if (mix != null) {
            try {
                StandInWav.open(mix);
            } catch (IOException e) {
                // Missing, or not a WAV file of 8 or 16-bit integer PCM.
                failed(ERROR_MIX_FILE);
                return;
            }
        }
        File part = new File(dest.getPath() + ".part");
        try {
            progress(0f);
            if (mix != null) {
                StandInMovies.mixAudio(source, part, mix, volume, looping, this::progress);
            } else {
                copy(source, part);
            }
            if (dest.exists() && !dest.delete()) throw new IOException("cannot replace " + dest);
            if (!part.renameTo(dest)) throw new IOException("cannot rename " + part);
        } catch (IOException | RuntimeException e) {
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            failed(ERROR_WRITE_FAILED);
            return;
        }
        if (!keepOrigin && !source.getAbsoluteFile().equals(dest.getAbsoluteFile())) {
            //noinspection ResultOfMethodCallIgnored
            source.delete();
        }
        progress(1f);
        PLVideoSaveListener l = saveListener;
        if (l != null) l.onSaveVideoSuccess(dest.getAbsolutePath());
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    private void progress(float fraction) {
        PLVideoSaveListener l = saveListener;
        if (l != null) l.onProgressUpdate(fraction);
    }

    private void failed(int code) {
        PLVideoSaveListener l = saveListener;
        if (l != null) l.onSaveVideoFailed(code);
    }
}
