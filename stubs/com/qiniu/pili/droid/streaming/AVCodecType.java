// Stand-in for the live-streaming SDK, which no registry serves: the codec choice handed to
// MediaStreamingManager. The stand-in encodes nothing, so the value is only kept.
package com.qiniu.pili.droid.streaming;

/**
 * The SDK also offers hardware codec constants.
 */
public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
