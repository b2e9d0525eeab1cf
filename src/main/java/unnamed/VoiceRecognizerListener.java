package unnamed;

import com.dalritec.core.media.voice.VoiceRecognizer;

/**
 * What a recognition session reports, on the main thread: start and ready, partial and final
 * results, an error, a stop (no result follows) and the end (the last result was delivered).
 * Each method does nothing unless overridden.
 */
public interface VoiceRecognizerListener {
    default void onRecognizeStart(VoiceRecognizer recognizer) {
    }

    default void onReady(VoiceRecognizer recognizer) {
    }

    default void onPartialResult(VoiceRecognizer recognizer, String result) {
    }

    /**
     * onResult carries the final text; partial texts arrive before it through onPartialResult.
     */
    default void onResult(VoiceRecognizer recognizer, String result) {
    }

    default void onError(VoiceRecognizer recognizer, int code, String msg) {
    }

    default void onStop(VoiceRecognizer recognizer) {
    }

    default void onEnd(VoiceRecognizer recognizer) {
    }
}
