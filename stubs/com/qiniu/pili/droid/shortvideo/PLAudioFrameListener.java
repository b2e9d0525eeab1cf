// Stand-in for the short-video SDK, which no registry serves: each microphone buffer while a
// section records; the owner may change the bytes in place.
package com.qiniu.pili.droid.shortvideo;

public interface PLAudioFrameListener {
    /** size: the number of bytes in data. */
    void onAudioFrameAvailable(byte[] data, long size);

    void onAudioRecordFailed(int code);
}
