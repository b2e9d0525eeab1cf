// Stand-in for the live-streaming SDK, which no registry serves: what is published and where.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    public enum EncoderRCModes {
        QUALITY_PRIORITY
    }

    /** A snapshot of a running stream, handed to StreamStatusCallback. */
    public static class StreamStatus {
        /** Video frames published per second over the last interval. */
        public int videoFps;
        /** Video bits published per second over the last interval. */
        public int videoBitrate;
    }

    int videoQuality;
    int audioQuality;
    int encodingSizeLevel;
    EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
    URI publishUri;

    public StreamingProfile setVideoQuality(int quality) {
        this.videoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        this.audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        this.encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        this.encoderRCMode = mode;
        return this;
    }

    /**
     * @throws URISyntaxException when url is not a valid URI
     */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        this.publishUri = url == null ? null : new URI(url);
        return this;
    }
}
