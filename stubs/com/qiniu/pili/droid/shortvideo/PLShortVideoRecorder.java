// Stand-in for the short-video SDK, which no registry serves: a plain camera recorder. Its camera
// shows a flat grey picture in the GLSurfaceView (through the owner's PLVideoFilterListener), its
// microphone hands silent PCM to PLAudioFrameListener, and concatSections writes a real MP4 (grey
// H.264 video and silent AAC audio, as long as the recorded sections) at the record setting's
// video file path. It reports:
//   resume()        -> onReady                (onError without the CAMERA permission)
//   beginSection()  -> onRecordStarted, then onSectionRecording every TICK_MS
//   endSection()    -> onRecordStopped, onSectionIncreased (onDurationTooShort for an empty section)
//   the maximum record duration reached -> onRecordStopped, onSectionIncreased, onRecordCompleted
//   concatSections  -> onProgressUpdate..., onSaveVideoSuccess(path) or onSaveVideoFailed(code)
// Callbacks arrive on the main thread; durations follow SystemClock.
package com.qiniu.pili.droid.shortvideo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PLShortVideoRecorder {
    private static final long TICK_MS = 100L;
    private static final int AUDIO_FRAME_SAMPLES = 1024;
    /** The stand-in camera: fps ranges offered to PLCameraParamSelectListener, and its focus modes. */
    private static final int[][] CAMERA_FPS_RANGES = {{15000, 30000}, {30000, 30000}};
    private static final List<String> CAMERA_FOCUS_MODES = Collections.singletonList(Camera.Parameters.FOCUS_MODE_FIXED);

    private static final int ERROR_CAMERA_PERMISSION = -1;
    private static final int ERROR_AUDIO_PERMISSION = -2;
    private static final int ERROR_NO_SECTION = -3;
    private static final int ERROR_WRITE_FAILED = -4;

    /** A GLSurfaceView takes one renderer for its lifetime; later recorders reuse it. */
    private static final WeakHashMap<GLSurfaceView, PreviewRenderer> RENDERERS = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;

    private GLSurfaceView preview;
    private PreviewRenderer renderer;
    private PLCameraSetting cameraSetting;
    private PLMicrophoneSetting microphoneSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioEncodeSetting;
    private PLRecordSetting recordSetting;

    private volatile PLRecordStateListener stateListener;
    volatile PLVideoFilterListener filterListener;
    private volatile PLAudioFrameListener audioFrameListener;
    private volatile PLFocusListener focusListener;
    private volatile PLCameraParamSelectListener cameraParamSelectListener;

    private boolean prepared;
    private boolean destroyed;
    volatile boolean cameraOpen;
    private PLCameraSetting.CAMERA_FACING_ID facing = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
    volatile boolean mirrorForPreview;
    private boolean mirrorForEncode;
    private double recordSpeed = 1.0;
    private int cameraFps = 30;
    private String focusMode = Camera.Parameters.FOCUS_MODE_FIXED;

    private final List<Long> sections = new ArrayList<>();
    private boolean sectionRecording;
    private long sectionStartMs;
    private long audioSamplesSent;
    private boolean audioAvailable;

    public PLShortVideoRecorder() {
    }

    public void setRecordStateListener(PLRecordStateListener listener) {
        this.stateListener = listener;
    }

    public void setVideoFilterListener(PLVideoFilterListener listener) {
        this.filterListener = listener;
    }

    public void setAudioFrameListener(PLAudioFrameListener listener) {
        this.audioFrameListener = listener;
    }

    public void setFocusListener(PLFocusListener listener) {
        // The stand-in camera has a fixed focus, so no focus event is ever reported.
        this.focusListener = listener;
    }

    public void setCameraParamSelectListener(PLCameraParamSelectListener listener) {
        this.cameraParamSelectListener = listener;
    }

    /** Playback speed of what is recorded: a section recorded for t ms lasts t / speed ms. */
    public synchronized void setRecordSpeed(double speed) {
        if (speed > 0) this.recordSpeed = speed;
    }

    /**
     * @param faceBeautySetting unused: the owner passes null and beautifies through its filter
     */
    public synchronized void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                                     PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                                     Object faceBeautySetting, PLRecordSetting recordSetting) {
        if (destroyed) return;
        this.preview = preview;
        this.cameraSetting = cameraSetting != null ? cameraSetting : new PLCameraSetting();
        this.microphoneSetting = microphoneSetting != null ? microphoneSetting : new PLMicrophoneSetting();
        this.videoEncodeSetting = videoEncodeSetting != null ? videoEncodeSetting : new PLVideoEncodeSetting(null);
        this.audioEncodeSetting = audioEncodeSetting != null ? audioEncodeSetting : new PLAudioEncodeSetting();
        this.recordSetting = recordSetting != null ? recordSetting : new PLRecordSetting();
        this.facing = this.cameraSetting.cameraId;
        if (this.recordSetting.videoCacheDir != null) {
            //noinspection ResultOfMethodCallIgnored
            new File(this.recordSetting.videoCacheDir).mkdirs();
        }
        if (preview != null) {
            synchronized (RENDERERS) {
                renderer = RENDERERS.get(preview);
                if (renderer == null) {
                    renderer = new PreviewRenderer();
                    preview.setEGLContextClientVersion(2);
                    preview.setRenderer(renderer);
                    RENDERERS.put(preview, renderer);
                }
                renderer.owner = this;
            }
        }
        sections.clear();
        sectionRecording = false;
        prepared = true;
    }

    /** Opens the camera; onReady follows. */
    public synchronized boolean resume() {
        if (!prepared || destroyed || cameraOpen) return cameraOpen;
        if (!granted(Manifest.permission.CAMERA)) {
            dispatch(() -> {
                PLRecordStateListener l = stateListener;
                if (l != null) l.onError(ERROR_CAMERA_PERMISSION);
            });
            return false;
        }
        cameraOpen = true;
        if (preview != null) preview.requestRender();
        dispatch(() -> {
            synchronized (PLShortVideoRecorder.this) {
                if (!cameraOpen || destroyed) return;
            }
            selectCameraParams();
            PLRecordStateListener l = stateListener;
            if (l != null) l.onReady();
        });
        return true;
    }

    /** Closes the camera; a running section ends. */
    public synchronized void pause() {
        if (destroyed) return;
        if (sectionRecording) finishSection(false);
        cameraOpen = false;
    }

    public synchronized boolean beginSection() {
        if (!prepared || destroyed || !cameraOpen || sectionRecording) return false;
        if (totalMs() >= recordSetting.maxRecordDurationMs) return false;
        sectionRecording = true;
        sectionStartMs = SystemClock.elapsedRealtime();
        audioSamplesSent = 0;
        audioAvailable = granted(Manifest.permission.RECORD_AUDIO);
        dispatch(() -> {
            if (!audioAvailable) {
                PLAudioFrameListener a = audioFrameListener;
                if (a != null) a.onAudioRecordFailed(ERROR_AUDIO_PERMISSION);
            }
            PLRecordStateListener l = stateListener;
            if (l != null) l.onRecordStarted();
        });
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    public synchronized boolean endSection() {
        if (!sectionRecording) return false;
        finishSection(false);
        return true;
    }

    /** Writes all sections, one after the other, to the record setting's video file. */
    public synchronized void concatSections(final PLVideoSaveListener listener) {
        if (destroyed) return;
        if (sectionRecording) finishSection(false);
        final long totalMs = totalMs();
        final int count = sections.size();
        final File file = outputFile();
        final int[] size = encodeSize();
        final int fps = videoEncodeSetting == null ? 25 : videoEncodeSetting.fps;
        final int sampleRate = microphoneSetting == null ? 44100 : microphoneSetting.sampleRate;
        final int channels = microphoneSetting == null ? 1 : microphoneSetting.channels();
        dispatch(() -> {
            if (listener == null) return;
            if (count == 0 || file == null) {
                listener.onSaveVideoFailed(ERROR_NO_SECTION);
                return;
            }
            listener.onProgressUpdate(0f);
            File part = new File(file.getPath() + ".part");
            try {
                StandInMovies.writeRecording(part, size[0], size[1], fps, totalMs, sampleRate, channels);
                if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);
                if (!part.renameTo(file)) throw new IOException("cannot rename " + part);
            } catch (IOException | RuntimeException e) {
                //noinspection ResultOfMethodCallIgnored
                part.delete();
                listener.onSaveVideoFailed(ERROR_WRITE_FAILED);
                return;
            }
            listener.onProgressUpdate(1f);
            listener.onSaveVideoSuccess(file.getAbsolutePath());
        });
    }

    public synchronized void switchCamera(PLCameraSetting.CAMERA_FACING_ID id) {
        if (id != null) facing = id;
        if (preview != null) preview.requestRender();
    }

    public void setMirrorForPreview(boolean mirror) {
        this.mirrorForPreview = mirror;
        if (preview != null) preview.requestRender();
    }

    /** The recorded picture is uniform, so mirroring it changes nothing. */
    public synchronized void setMirrorForEncode(boolean mirror) {
        this.mirrorForEncode = mirror;
    }

    /** The stand-in camera has no exposure compensation (both limits 0, as the camera API reports). */
    public int getMinExposureCompensation() {
        // Fixed at 0 here; the SDK reports the open camera's limits.
        return 0;
    }

    public int getMaxExposureCompensation() {
        return 0;
    }

    /** Releases the camera and microphone; no callback follows. */
    public synchronized void destroy() {
        destroyed = true;
        cameraOpen = false;
        sectionRecording = false;
        handler.removeCallbacksAndMessages(null);
        if (renderer != null && renderer.owner == this) {
            final PreviewRenderer r = renderer;
            r.owner = null;
            if (preview != null) {
                preview.queueEvent(r::releaseFilter);
                preview.requestRender();
            }
        }
        stateListener = null;
        audioFrameListener = null;
        focusListener = null;
        cameraParamSelectListener = null;
    }

    // ------------------------------------------------------------------------------------------

    private long totalMs() {
        long total = 0;
        for (long s : sections) total += s;
        return total;
    }

    private long sectionMs(long now) {
        return (long) ((now - sectionStartMs) / recordSpeed);
    }

    private void onTick() {
        PLRecordStateListener l;
        long sectionMs;
        long total;
        int index;
        boolean reachedMax;
        synchronized (this) {
            if (!sectionRecording || destroyed) return;
            long now = SystemClock.elapsedRealtime();
            deliverAudio(now);
            long done = totalMs();
            sectionMs = sectionMs(now);
            reachedMax = done + sectionMs >= recordSetting.maxRecordDurationMs;
            if (reachedMax) sectionMs = recordSetting.maxRecordDurationMs - done;
            total = done + sectionMs;
            index = sections.size() + 1;
            l = stateListener;
        }
        if (l != null) l.onSectionRecording(sectionMs, total, index);
        synchronized (this) {
            if (!sectionRecording || destroyed) return;
            if (reachedMax) {
                finishSection(true);
                return;
            }
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /** Hands the microphone's PCM (silence) for the time the section has run. */
    private void deliverAudio(long now) {
        PLAudioFrameListener a = audioFrameListener;
        if (a == null || !audioAvailable || microphoneSetting == null) return;
        int rate = microphoneSetting.sampleRate;
        int frameBytes = AUDIO_FRAME_SAMPLES * microphoneSetting.channels() * microphoneSetting.bytesPerSample();
        long due = (now - sectionStartMs) * rate / 1000L;
        while (due - audioSamplesSent >= AUDIO_FRAME_SAMPLES) {
            byte[] frame = new byte[frameBytes];
            if (microphoneSetting.bytesPerSample() == 1) Arrays.fill(frame, (byte) 0x80); // 8-bit PCM silence
            a.onAudioFrameAvailable(frame, frame.length);
            audioSamplesSent += AUDIO_FRAME_SAMPLES;
        }
    }

    /** Ends the running section; the callbacks follow on the main thread. */
    private void finishSection(final boolean completed) {
        long now = SystemClock.elapsedRealtime();
        deliverAudio(now);
        long done = totalMs();
        long length = Math.min(sectionMs(now), recordSetting.maxRecordDurationMs - done);
        sectionRecording = false;
        handler.removeCallbacks(tick);
        int fps = videoEncodeSetting == null ? 25 : videoEncodeSetting.fps;
        final boolean tooShort = length < 1000L / Math.max(1, fps);
        if (!tooShort) sections.add(length);
        final long inc = length;
        final long total = totalMs();
        final int count = sections.size();
        dispatch(() -> {
            PLRecordStateListener l = stateListener;
            if (l == null) return;
            l.onRecordStopped();
            if (tooShort) {
                l.onDurationTooShort();
            } else {
                l.onSectionIncreased(inc, total, count);
            }
            if (completed) l.onRecordCompleted();
        });
    }

    private void selectCameraParams() {
        PLCameraParamSelectListener p = cameraParamSelectListener;
        if (p == null) return;
        List<int[]> ranges = new ArrayList<>();
        for (int[] r : CAMERA_FPS_RANGES) ranges.add(r.clone());
        int[] range = p.onPreviewFpsSelected(ranges);
        // onPreviewSizeSelected is never called here, so the preview size always comes from
        // PLCameraSetting. The SDK also lets the owner pick from the camera's sizes.
        String mode = p.onFocusModeSelected(new ArrayList<>(CAMERA_FOCUS_MODES));
        synchronized (this) {
            if (range != null && range.length == 2 && range[1] > 0) cameraFps = range[1] / 1000;
            if (mode != null && CAMERA_FOCUS_MODES.contains(mode)) focusMode = mode;
        }
    }

    private File outputFile() {
        if (recordSetting != null && recordSetting.videoFilepath != null && !recordSetting.videoFilepath.isEmpty()) {
            return new File(recordSetting.videoFilepath);
        }
        File dir = null;
        if (recordSetting != null && recordSetting.videoCacheDir != null) {
            dir = new File(recordSetting.videoCacheDir);
        } else {
            Context context = context();
            if (context != null) dir = context.getCacheDir();
        }
        return dir == null ? null : new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
    }

    /** The encode size, turned to landscape when the preview is wider than high. */
    private int[] encodeSize() {
        int w = videoEncodeSetting == null ? 720 : videoEncodeSetting.width;
        int h = videoEncodeSetting == null ? 1280 : videoEncodeSetting.height;
        boolean landscapePreview = preview != null && preview.getWidth() > preview.getHeight();
        if (landscapePreview != (w > h)) {
            int t = w;
            w = h;
            h = t;
        }
        return new int[]{w, h};
    }

    private Context context() {
        if (preview != null) return preview.getContext();
        return PLShortVideoEnv.context();
    }

    private boolean granted(String permission) {
        Context context = context();
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void dispatch(Runnable r) {
        handler.post(r);
    }

    /** Preview size of the open camera, portrait. */
    int previewWidth() {
        return cameraSetting == null ? 720 : cameraSetting.previewWidth();
    }

    int previewHeight() {
        return cameraSetting == null ? 1280 : cameraSetting.previewHeight();
    }

    boolean frontFacing() {
        return facing == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
    }

    /**
     * Draws the stand-in camera's picture: a grey GL_TEXTURE_2D of the preview size, handed to the
     * owner's filter, and the texture the filter returns drawn over the whole view.
     */
    private static final class PreviewRenderer implements GLSurfaceView.Renderer {
        private static final String VERTEX =
                "attribute vec4 aPos;\nattribute vec2 aTex;\nvarying vec2 vTex;\n"
                        + "void main() { gl_Position = aPos; vTex = aTex; }\n";
        private static final String FRAGMENT =
                "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D uTex;\n"
                        + "void main() { gl_FragColor = texture2D(uTex, vTex); }\n";
        private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

        volatile PLShortVideoRecorder owner;
        private int program;
        private int sourceTexture;
        private int framebuffer;
        private int textureWidth;
        private int textureHeight;
        private float textureShade = -1f;
        private int surfaceWidth;
        private int surfaceHeight;
        private PLVideoFilterListener filter;
        private final FloatBuffer positions = floats(-1, -1, 1, -1, -1, 1, 1, 1);
        private final FloatBuffer coords = floats(0, 0, 1, 0, 0, 1, 1, 1);
        private final FloatBuffer mirroredCoords = floats(1, 0, 0, 0, 1, 1, 0, 1);

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new EGL context: every GL object of the previous one is gone, and a filter that
            // worked on it starts again.
            releaseFilter();
            program = buildProgram();
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            sourceTexture = 0;
            textureShade = -1f;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            GLES20.glViewport(0, 0, width, height);
            if (filter != null) filter.onSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            PLShortVideoRecorder o = owner;
            if (o == null || !o.cameraOpen) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                return;
            }
            updateSourceTexture(o.previewWidth(), o.previewHeight(), o.frontFacing() ? 0.5f : 0.42f);
            PLVideoFilterListener f = o.filterListener;
            if (f != filter) {
                releaseFilter();
                filter = f;
                if (f != null) {
                    f.onSurfaceCreated();
                    f.onSurfaceChanged(surfaceWidth, surfaceHeight);
                }
            }
            int texture = sourceTexture;
            if (f != null) {
                int out = f.onDrawFrame(sourceTexture, textureWidth, textureHeight, System.nanoTime(), IDENTITY.clone());
                if (out > 0) texture = out;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLES20.glUseProgram(program);
            int aPos = GLES20.glGetAttribLocation(program, "aPos");
            int aTex = GLES20.glGetAttribLocation(program, "aTex");
            GLES20.glEnableVertexAttribArray(aPos);
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(aTex);
            GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 0, o.mirrorForPreview ? mirroredCoords : coords);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPos);
            GLES20.glDisableVertexAttribArray(aTex);
        }

        /** Runs on the GL thread. */
        void releaseFilter() {
            if (filter != null) {
                filter.onSurfaceDestroy();
                filter = null;
            }
        }

        private void updateSourceTexture(int width, int height, float shade) {
            if (sourceTexture == 0 || width != textureWidth || height != textureHeight) {
                if (sourceTexture != 0) GLES20.glDeleteTextures(1, new int[]{sourceTexture}, 0);
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                sourceTexture = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                textureWidth = width;
                textureHeight = height;
                textureShade = -1f;
            }
            if (shade != textureShade) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, sourceTexture, 0);
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(shade, shade, shade, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                textureShade = shade;
            }
        }

        private static int buildProgram() {
            int vs = shader(GLES20.GL_VERTEX_SHADER, VERTEX);
            int fs = shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
            int p = GLES20.glCreateProgram();
            GLES20.glAttachShader(p, vs);
            GLES20.glAttachShader(p, fs);
            GLES20.glLinkProgram(p);
            return p;
        }

        private static int shader(int type, String source) {
            int s = GLES20.glCreateShader(type);
            GLES20.glShaderSource(s, source);
            GLES20.glCompileShader(s);
            return s;
        }

        private static FloatBuffer floats(float... values) {
            FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            b.put(values).position(0);
            return b;
        }
    }
}
