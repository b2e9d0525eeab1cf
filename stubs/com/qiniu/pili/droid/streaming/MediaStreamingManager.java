// Stand-in for the live-streaming SDK, which no registry serves: a plain camera and streaming
// server. The "camera" is a flat picture drawn into the GLSurfaceView, the "stream" publishes
// nothing, and the manager reports the states its owner waits for:
//   resume()          -> PREPARING, READY   (OPEN_CAMERA_FAIL without the CAMERA permission)
//   startStreaming()  -> CONNECTING, STREAMING, then a StreamStatus every few seconds
//                        (IOERROR when the publish address has no scheme or host)
//   stopStreaming()/pause() while streaming -> SHUTDOWN
// Callbacks arrive on the main thread; durations follow SystemClock.
package com.qiniu.pili.droid.streaming;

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

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaStreamingManager {
    /** Frame rate of the stand-in camera. */
    private static final int CAMERA_FPS = 25;
    /** fps ranges the stand-in camera offers to StreamingSessionListener.onPreviewFpsSelected. */
    private static final int[][] CAMERA_FPS_RANGES = {{15000, 15000}, {CAMERA_FPS * 1000, CAMERA_FPS * 1000}};
    private static final long STATUS_INTERVAL_MS = 3000L;
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_FRAME_SAMPLES = 1024;
    /** Code handed to onRecordAudioFailedHandled when RECORD_AUDIO is not granted. */
    private static final int ERROR_AUDIO_PERMISSION = -1;

    /** A GLSurfaceView takes one renderer for its lifetime; later managers reuse it. */
    private static final WeakHashMap<GLSurfaceView, PreviewRenderer> RENDERERS = new WeakHashMap<>();

    private final Context context;
    private final GLSurfaceView preview;
    private final AVCodecType codecType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreviewRenderer renderer;

    private CameraStreamingSetting cameraSetting;
    private StreamingProfile profile;
    private volatile StreamingStateChangedListener stateListener;
    private volatile StreamingSessionListener sessionListener;
    private volatile StreamStatusCallback statusCallback;
    private volatile AudioSourceCallback audioCallback;

    private boolean prepared;
    private boolean cameraOpen;
    private boolean streaming;
    private boolean audioAvailable;
    private boolean destroyed;
    private int cameraId;
    private int cameraFps = CAMERA_FPS;
    private long streamStartMs;
    private long audioSamplesSent;
    private final Runnable statusTick = this::onStatusTick;

    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType codecType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preview = preview;
        this.codecType = codecType;
        if (preview != null) {
            synchronized (RENDERERS) {
                renderer = RENDERERS.get(preview);
                if (renderer == null) {
                    renderer = new PreviewRenderer();
                    preview.setEGLContextClientVersion(2);
                    preview.setRenderer(renderer);
                    preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    RENDERERS.put(preview, renderer);
                }
            }
        }
    }

    public synchronized boolean prepare(CameraStreamingSetting cameraSetting, StreamingProfile profile) {
        if (destroyed) return false;
        this.cameraSetting = cameraSetting != null ? cameraSetting : new CameraStreamingSetting();
        this.profile = profile;
        this.cameraId = this.cameraSetting.cameraId;
        prepared = true;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        this.stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
        this.sessionListener = listener;
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        this.statusCallback = callback;
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
        this.audioCallback = callback;
    }

    /** Opens the camera; READY follows once it is open. */
    public synchronized boolean resume() {
        if (!prepared || destroyed || cameraOpen) return cameraOpen;
        if (!granted(Manifest.permission.CAMERA)) {
            post(StreamingState.OPEN_CAMERA_FAIL, cameraId);
            return false;
        }
        cameraOpen = true;
        showCamera();
        post(StreamingState.PREPARING, null);
        handler.post(() -> {
            synchronized (MediaStreamingManager.this) {
                if (!cameraOpen || destroyed) return;
            }
            selectFps();
            notifyState(StreamingState.READY, null);
        });
        return true;
    }

    /** Closes the camera; a running stream stops with SHUTDOWN. */
    public synchronized void pause() {
        if (destroyed) return;
        if (streaming) {
            stopInternal();
        }
        cameraOpen = false;
    }

    /** Starts publishing; only possible while the camera is open (after READY). */
    public synchronized boolean startStreaming() {
        if (destroyed || !cameraOpen) return false;
        if (streaming) return true;
        URI uri = profile == null ? null : profile.publishUri;
        if (uri == null || uri.getScheme() == null || uri.getHost() == null || uri.getHost().isEmpty()) {
            post(StreamingState.IOERROR, uri == null ? null : uri.toString());
            return false;
        }
        streaming = true;
        audioAvailable = granted(Manifest.permission.RECORD_AUDIO);
        streamStartMs = SystemClock.elapsedRealtime();
        audioSamplesSent = 0;
        post(StreamingState.CONNECTING, null);
        handler.post(() -> {
            synchronized (MediaStreamingManager.this) {
                if (!streaming || destroyed) return;
            }
            if (!audioAvailable) {
                StreamingSessionListener l = sessionListener;
                if (l != null) l.onRecordAudioFailedHandled(ERROR_AUDIO_PERMISSION);
            }
            notifyState(StreamingState.STREAMING, null);
            handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
        });
        return true;
    }

    public synchronized boolean stopStreaming() {
        if (destroyed || !streaming) return false;
        stopInternal();
        return true;
    }

    public synchronized boolean switchCamera() {
        if (destroyed) return false;
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (cameraOpen) showCamera();
        return true;
    }

    /** Releases everything; no callback follows. */
    public synchronized void destroy() {
        destroyed = true;
        streaming = false;
        cameraOpen = false;
        handler.removeCallbacksAndMessages(null);
        if (renderer != null) {
            renderer.setShade(0f);
            if (preview != null) preview.requestRender();
        }
        stateListener = null;
        sessionListener = null;
        statusCallback = null;
        audioCallback = null;
    }

    // ------------------------------------------------------------------------------------------

    private void stopInternal() {
        streaming = false;
        handler.removeCallbacks(statusTick);
        post(StreamingState.SHUTDOWN, null);
    }

    private void onStatusTick() {
        long now = SystemClock.elapsedRealtime();
        int fps;
        synchronized (this) {
            if (!streaming || destroyed) return;
            // The stand-in camera delivers cameraFps frames a second while it is open.
            fps = cameraOpen ? cameraFps : 0;
        }
        deliverAudio(now);
        StreamStatusCallback cb = statusCallback;
        if (cb != null) {
            StreamingProfile.StreamStatus status = new StreamingProfile.StreamStatus();
            status.videoFps = fps;
            // The stand-in publishes no encoded bytes.
            status.videoBitrate = 0;
            cb.notifyStreamStatusChanged(status);
        }
        handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
    }

    /** Hands the microphone's (silent) PCM for the time passed since streaming started. */
    private void deliverAudio(long now) {
        AudioSourceCallback cb = audioCallback;
        if (cb == null || !audioAvailable) return;
        long due = (now - streamStartMs) * AUDIO_SAMPLE_RATE / 1000L;
        byte[] silence = new byte[AUDIO_FRAME_SAMPLES * 2];
        while (due - audioSamplesSent >= AUDIO_FRAME_SAMPLES) {
            long tsNs = streamStartMs * 1000000L + audioSamplesSent * 1000000000L / AUDIO_SAMPLE_RATE;
            cb.onAudioSourceAvailable(ByteBuffer.wrap(silence), silence.length, tsNs, false);
            audioSamplesSent += AUDIO_FRAME_SAMPLES;
        }
    }

    private void selectFps() {
        StreamingSessionListener l = sessionListener;
        if (l == null) return;
        List<int[]> ranges = new ArrayList<>();
        for (int[] r : CAMERA_FPS_RANGES) ranges.add(r.clone());
        int index = l.onPreviewFpsSelected(ranges);
        if (index >= 0 && index < CAMERA_FPS_RANGES.length) {
            synchronized (this) {
                cameraFps = CAMERA_FPS_RANGES[index][1] / 1000;
            }
        }
    }

    private void showCamera() {
        if (renderer == null) return;
        // Front and back cameras show slightly different greys, so a switch is visible.
        renderer.setShade(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0.32f : 0.24f);
        if (preview != null) preview.requestRender();
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void post(final StreamingState state, final Object extra) {
        handler.post(() -> {
            synchronized (MediaStreamingManager.this) {
                if (destroyed) return;
            }
            notifyState(state, extra);
        });
    }

    private void notifyState(StreamingState state, Object extra) {
        StreamingStateChangedListener l = stateListener;
        if (l != null) l.onStateChanged(state, extra);
    }

    /** Draws the stand-in camera picture: a flat grey, black when closed. */
    private static final class PreviewRenderer implements GLSurfaceView.Renderer {
        private volatile float shade;

        void setShade(float shade) {
            this.shade = shade;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            float s = shade;
            GLES20.glClearColor(s, s, s, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }
}
