/*
 * Lists the two playback targets; all() returns a fresh array holding CURRENT and MEDIA.
 */
package com.dalritec.core.media.audio;

public enum AudioPlayProcess {
    CURRENT, MEDIA;

    public static AudioPlayProcess[] all(){
        return new AudioPlayProcess[]{CURRENT, MEDIA};
    }
}
