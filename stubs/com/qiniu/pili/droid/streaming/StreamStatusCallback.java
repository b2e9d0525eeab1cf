// Stand-in for the live-streaming SDK, which no registry serves: periodic status of a running stream.
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
