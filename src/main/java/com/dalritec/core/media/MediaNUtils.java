/*
 * Exposes native MP3 encoding and PCM volume and level routines from the jmedia library, which is
 * loaded when the class is first initialised.
 */
package com.dalritec.core.media;

public final class MediaNUtils {
    static {
        // A missing or incompatible library makes this throw UnsatisfiedLinkError, and the class
        // then fails on every use.
        System.loadLibrary("jmedia");
    }

    public static void initEncoder(int inSampleRate, int inChannels, int outSampleRate, int bitrate) {
        // Passes 7 as the quality argument; call lamemp3Init directly to choose another value.
        lamemp3Init(inSampleRate, inChannels, outSampleRate, bitrate, 7);
    }

    /************************************ ABOUT Mp3 ****************************************/

    public static native void lamemp3Init(int inSampleRate, int inChannels, int outSampleRate, int bitrate, int quality);

    public static native int lamemp3Encode(short buffer_l[], short buffer_r[], int samples, byte mp3buf[]);

    public static native int lamemp3Flush(byte mp3buf[]);

    public static native void lamemp3Close();

    /************************************** PCM *******************************************/

    // 调节PCM音量
    public static native void pcmAdjustVolume(short buffer[], int samples, float multiple);

    // 计算PCM的分贝
    public static native double pcmDB(short buffer[], int samples);
}
