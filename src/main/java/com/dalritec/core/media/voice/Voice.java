package com.dalritec.core.media.voice;

import speech.SpeechEngine;
import unnamed.VoiceRecognizerListener;

/**
 * The app's speech recognition: one session at a time on the recognizer engine (KDXF), fed with
 * the recorder's PCM. In DWA mode (dynamic correction) each result holds the whole text of its
 * session; otherwise results are increments.
 */
public final class Voice {
    private static final Voice INSTANCE = new Voice();
    /**
     * Volatile: read and set from any thread without the instance lock.
     */
    private static volatile boolean useKDXFDWAParameter = true;

    private SpeechEngine.Session session;
    private VoiceRecognizerListener listener;

    private Voice() {
    }

    public static Voice getInstance() {
        return INSTANCE;
    }

    public static boolean isUseKDXFDWAParameter() {
        return useKDXFDWAParameter;
    }

    public static void setUseKDXFDWAParameter(boolean use) {
        useKDXFDWAParameter = use;
    }

    /** Starts a session for PCM at the sample rate; a running one is stopped first. */
    public synchronized void start(int sampleRate, final VoiceRecognizerListener l) {
        // The old session is cancelled before the listener changes, so its results never reach the
        // new listener.
        stop();
        listener = l;
        session = SpeechEngine.open(sampleRate, new SpeechEngine.Callback() {
            @Override
            public void onBegin() {
                if (l != null) l.onRecognizeStart(VoiceRecognizer.KDXF);
            }

            @Override
            public void onReady() {
                if (l != null) l.onReady(VoiceRecognizer.KDXF);
            }

            @Override
            public void onPartialResult(String text) {
                // Results arrive only while l is still the current listener; clearResult or a new
                // start silences them, while begin, error, stop and end still reach l.
                if (l != null && listener == l) l.onPartialResult(VoiceRecognizer.KDXF, text);
            }

            @Override
            public void onResult(String text) {
                if (l != null && listener == l) l.onResult(VoiceRecognizer.KDXF, text);
            }

            @Override
            public void onError(int code, String message) {
                if (l != null) l.onError(VoiceRecognizer.KDXF, code, message);
            }

            @Override
            public void onStop() {
                if (l != null) l.onStop(VoiceRecognizer.KDXF);
            }

            @Override
            public void onEnd() {
                if (l != null) l.onEnd(VoiceRecognizer.KDXF);
            }
        });
    }

    /** Feeds the session the next samples. */
    public synchronized void write(short[] pcm, int count) {
        // Samples written before start, or after finish or stop, are dropped.
        if (session != null) {
            session.write(pcm, count);
        }
    }

    /** The audio has ended: the session reports its result and ends. */
    public synchronized void finish() {
        if (session != null) {
            session.finish();
            // Forgotten here, though the engine may still report the result to the listener.
            session = null;
        }
    }

    /** Stops the running session without a result. */
    public synchronized void stop() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    /** Drops the results not yet delivered to the listener. */
    public synchronized void clearResult() {
        listener = null;
    }

    public synchronized boolean isRecognizing() {
        return session != null;
    }
}
