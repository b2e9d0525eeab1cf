/*
 * Stand-in for the online speech-recognition service that the app's voice answers use, which no
 * registry serves and which can't be reached from here. It cannot turn speech into text: a session
 * takes the recorder's PCM like the real engine, reports the states its owner waits for (begin,
 * ready, end) and, when the session finishes, one final result: the text that was said into it
 * through say() (what a speaker or a test dictates), or an empty result when nothing was said.
 * Results arrive on the main thread.
 */
package speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SpeechEngine {

    /** The error a session reports when it gets no audio at all. */
    public static final int ERROR_NO_SPEECH = 10118;

    /** What a session reports, on the main thread. */
    public interface Callback {
        void onBegin();

        void onReady();

        void onPartialResult(String text);

        void onResult(String text);

        void onError(int code, String message);

        /** The session was stopped before it finished: no result follows. */
        void onStop();

        /** The last result has been delivered. */
        void onEnd();
    }

    private static final Deque<String> SPOKEN = new ArrayDeque<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SpeechEngine() {
    }

    /** Queues what the speaker says in the next session that finishes. */
    public static void say(String text) {
        synchronized (SPOKEN) {
            SPOKEN.addLast(text == null ? "" : text);
        }
    }

    /** Drops what was said and not yet recognized. */
    public static void clearSpoken() {
        synchronized (SPOKEN) {
            SPOKEN.clear();
        }
    }

    private static String takeSpoken() {
        synchronized (SPOKEN) {
            return SPOKEN.isEmpty() ? "" : SPOKEN.pollFirst();
        }
    }

    /** Opens a session for 16-bit mono PCM at the sample rate. */
    public static Session open(int sampleRate, Callback callback) {
        Session session = new Session(sampleRate, callback);
        session.post(new Runnable() {
            @Override
            public void run() {
                callback.onBegin();
                callback.onReady();
            }
        });
        return session;
    }

    /** One recognition session. */
    public static final class Session {
        private final int sampleRate;
        private final Callback callback;
        private long samples;
        private boolean closed;

        Session(int sampleRate, Callback callback) {
            this.sampleRate = sampleRate;
            this.callback = callback;
        }

        void post(Runnable r) {
            MAIN.post(r);
        }

        /** Takes the next samples of the audio. */
        public synchronized void write(short[] pcm, int count) {
            if (!closed && count > 0) {
                samples += count;
            }
        }

        /** The seconds of audio taken so far. */
        public synchronized double getSeconds() {
            return sampleRate > 0 ? (double) samples / sampleRate : 0;
        }

        /** The audio has ended: the final result, then the end, are reported. */
        public void finish() {
            final long taken;
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                taken = samples;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (taken <= 0) {
                        callback.onError(ERROR_NO_SPEECH, "未检测到语音");
                    } else {
                        callback.onResult(takeSpoken());
                    }
                    callback.onEnd();
                }
            });
        }

        /** Stops the session without a result. */
        public void cancel() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop();
                }
            });
        }

        public synchronized boolean isClosed() {
            return closed;
        }
    }
}
