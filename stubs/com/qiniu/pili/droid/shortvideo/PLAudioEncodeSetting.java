// Stand-in for the short-video SDK, which no registry serves: audio encoder options. The stand-in
// writes AAC whatever the choice.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    boolean hwCodec;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        this.hwCodec = enabled;
        return this;
    }
}
