// Stand-in for the short-video SDK, which no registry serves: the microphone's PCM format.
package com.qiniu.pili.droid.shortvideo;

import android.media.AudioFormat;

public class PLMicrophoneSetting {
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    int sampleRate = 44100;
    boolean aecEnabled;
    boolean nsEnabled;

    public PLMicrophoneSetting setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }

    public PLMicrophoneSetting setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /** Acoustic echo cancellation. */
    public PLMicrophoneSetting setAECEnabled(boolean enabled) {
        this.aecEnabled = enabled;
        return this;
    }

    /** Noise suppression. */
    public PLMicrophoneSetting setNSEnabled(boolean enabled) {
        this.nsEnabled = enabled;
        return this;
    }

    int channels() {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    int bytesPerSample() {
        return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
    }
}
