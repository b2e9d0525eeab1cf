// Stand-in for the live-streaming SDK, which no registry serves: receives the captured audio
// (the stand-in microphone delivers 16-bit PCM silence while streaming).
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    /**
     * @param buffer      PCM bytes
     * @param size        number of valid bytes in buffer
     * @param timestampNs capture time of the first sample
     * @param eof         true for the last buffer of a stream
     */
    void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestampNs, boolean eof);
}
