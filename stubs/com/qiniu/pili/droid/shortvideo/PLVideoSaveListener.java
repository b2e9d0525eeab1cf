// Stand-in for the short-video SDK, which no registry serves: outcome of writing a video file.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    /** 0 to 1. */
    void onProgressUpdate(float progress);
}
