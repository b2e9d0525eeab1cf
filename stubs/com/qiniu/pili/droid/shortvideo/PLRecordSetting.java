// Stand-in for the short-video SDK, which no registry serves: where and how long the recorder
// records.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    /** No limit unless one is set. */
    long maxRecordDurationMs = Long.MAX_VALUE;
    String videoCacheDir;
    String videoFilepath;

    /** In milliseconds. */
    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        this.maxRecordDurationMs = durationMs > 0 ? durationMs : Long.MAX_VALUE;
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        this.videoCacheDir = dir;
        return this;
    }

    /** The file concatSections writes. */
    public PLRecordSetting setVideoFilepath(String path) {
        this.videoFilepath = path;
        return this;
    }
}
