// Stand-in for the live-streaming SDK, which no registry serves.
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
