// Stand-in for the short-video SDK, which no registry serves: size, rate and bitrate of the
// recorded video.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    public enum VIDEO_ENCODING_SIZE_LEVEL {
        /** 720 x 1280 */
        VIDEO_ENCODING_SIZE_LEVEL_720P_3
    }

    int width = 720;
    int height = 1280;
    int fps = 25;
    int bitrate = 2000 * 1000;
    boolean constFrameRate;
    boolean hwCodec;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        if (level == VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3) {
            width = 720;
            height = 1280;
        }
        return this;
    }

    /** Portrait width and height of the recorded picture. */
    public PLVideoEncodeSetting setPreferredEncodingSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
        return this;
    }

    public PLVideoEncodeSetting setEncodingFps(int fps) {
        if (fps > 0) this.fps = fps;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public PLVideoEncodeSetting setConstFrameRateEnabled(boolean enabled) {
        this.constFrameRate = enabled;
        return this;
    }

    public boolean IsConstFrameRateEnabled() {
        return constFrameRate;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        this.hwCodec = enabled;
        return this;
    }
}
