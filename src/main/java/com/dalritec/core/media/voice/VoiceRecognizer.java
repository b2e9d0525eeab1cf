package com.dalritec.core.media.voice;

/**
 * The speech recognizers a recognition result can come from; the listener's callbacks name the one
 * that reports.
 */
public enum VoiceRecognizer {
    /**
     * The only recognizer in the enum, so every report names this one.
     */
    KDXF
}
