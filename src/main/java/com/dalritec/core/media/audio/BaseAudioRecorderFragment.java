/*
 * Ties the view lifecycle of a player fragment to the recorder returned by
 * AudioRecorder.getInstance(). onViewCreated resets the recorder, registers a main-looper
 * RecorderHandler and, when the application is a BaseApplication, initializes it with the path,
 * sample rate and encode config from AppConfig. onDestroyView undoes this by removing both
 * registered handlers and resetting again. Recorder messages come back through RecorderHandler to
 * onMessage, which passes only the finished event on to the empty onRecordEvent hook. The other
 * methods forward recording and recognition commands to AudioRecorder and Voice.
 */
package com.dalritec.core.media.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.voice.Voice;

import java.lang.ref.SoftReference;

import unnamed.AppConfig;
import unnamed.MessageCallback;
import unnamed.PlayerConfig;
import unnamed.VoiceRecognizerListener;

public abstract class BaseAudioRecorderFragment<Config extends PlayerConfig> extends BaseAudioPlayerFragment<Config> implements MessageCallback {

    /**
     * Null until onViewCreated runs; replaced with a new handler each time the view is created.
     */
    public RecorderHandler recorderHandler;
    /**
     * Kept so a later setOSCHandler call and onDestroyView can unregister it; null until
     * setOSCHandler is called.
     */
    private Handler oscHandler;

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            // Only the recording-finished message is handled; every other code is ignored.
            case AudioRecorder.MSG_RECORD_FINISHED:
                onRecordEvent();
                break;
        }
    }

    /** The raw PCM file of the recording (or the folder it goes in). */
    public String getRecordPath() {
        return AppConfig.getInstance().getRecordPath();
    }

    public int getSampleRate() {
        return AppConfig.getInstance().getSampleRate();
    }

    public AudioRecorder.AudioEncodeConfig getRecordConfig() {
        return AppConfig.getInstance().getRecordConfig();
    }

    public void startRecord() {
        AudioRecorder.getInstance().start();
    }

    public void stopRecord() {
        AudioRecorder.getInstance().stop();
    }

    public void pauseAudioRecord() {
        AudioRecorder.getInstance().pause();
    }

    public void resumeAudioRecord() {
        AudioRecorder.getInstance().resume();
    }

    /** Stops the speech recognition of the recording; no result follows. */
    public void stopVoiceRecognize() {
        Voice.getInstance().stop();
    }

    /** Drops the recognition results not yet delivered. */
    public void clearVoiceResult() {
        Voice.getInstance().clearResult();
    }

    /**
     * The handler of the oscilloscope view that draws the recording: it gets the recorder's volume
     * messages instead of the one set before.
     */
    public void setOSCHandler(Handler handler) {
        // The previous handler is removed before the new one is added, so a handler replaced
        // through this method stops receiving recorder messages.
        AudioRecorder.getInstance().removeStateHandler(oscHandler);
        oscHandler = handler;
        AudioRecorder.getInstance().addStateHandler(handler);
    }

    public void setOutputFile(String path) {
        AudioRecorder.getInstance().setOutputFile(path);
    }

    @Override
    public void onPlaybackStateChanged(String playbackState, boolean playWhenReady) {
        super.onPlaybackStateChanged(playbackState, playWhenReady);
        // Pauses recording whenever playback is set to play, whatever the state string, after the
        // parent has handled the change.
        if (playWhenReady) AudioRecorder.getInstance().pause();
    }

    public void startRecordTo(String path, VoiceRecognizerListener l) {
        AudioRecorder.getInstance().startRecordTo(path, l);
    }

    public void onRecordEvent() {

    }

    public void releaseRecorder() {
        AudioRecorder.getInstance().release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity a = getActivity();
        BaseApplication app = null;
        // With no activity or a different Application class, app stays null and init below is
        // skipped, leaving the recorder only reset.
        if (a != null && a.getApplication() instanceof BaseApplication) {
            app = (BaseApplication)a.getApplication();
        }

        // Bound to the main looper so onMessage and onRecordEvent run on the UI thread.
        recorderHandler = new RecorderHandler(Looper.getMainLooper(), this);
        // The reset comes before the handler is added, so the new handler only sees messages sent
        // after the reset.
        AudioRecorder.getInstance().reset();
        AudioRecorder.getInstance().addStateHandler(recorderHandler);
        if (app != null) AudioRecorder.getInstance().init(app, getRecordPath(), getSampleRate(), getRecordConfig());
    }

    public void setMuted(boolean mute) {
        AudioRecorder.getInstance().setMuted(mute);
    }

    @Override
    public void onDestroyView() {
        AudioRecorder.getInstance().removeStateHandler(recorderHandler);
        AudioRecorder.getInstance().removeStateHandler(oscHandler);
        // Handlers are removed first so the reset sends nothing to this fragment's handlers.
        AudioRecorder.getInstance().reset();
        super.onDestroyView();
    }

    /**
     * 停止录音
     */
    public void stopAudioRecord(AudioRecorder.RecordListener rl) {
        AudioRecorder.getInstance().stopAudioRecord(rl);
    }

    /**
     * 通过软引用持有回调，在指定线程中将消息分发给回调
     */
    public static class RecorderHandler extends Handler {
        public SoftReference<MessageCallback> listener;

        public RecorderHandler(Looper looper, MessageCallback listener) {
            super(looper);
            // A soft reference keeps the handler from holding the fragment strongly reachable; the
            // garbage collector may clear it under memory pressure.
            this.listener = new SoftReference<MessageCallback>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCallback l = listener.get();
            // Once the reference is cleared, messages are dropped silently.
            if (l == null) return;
            l.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
}
