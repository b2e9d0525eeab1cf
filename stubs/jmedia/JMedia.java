/*
 * Stand-in for the app's native media library "jmedia" (an MP3 encoder and two PCM helpers
 * built from native code that no registry serves). The Java class that declares the natives
 * (MediaNUtils) can delegate each native method to the method of the same name here.
 *
 * The MP3 part is a plain stand-in, not a real encoder: it writes valid MPEG audio layer III
 * frames (header for the output rate, bitrate and channel mode, empty side information and main
 * data) in the number the input samples fill, so the file has the right length and duration and
 * every decoder plays it, as silence. The PCM helpers do their real work.
 */
package jmedia;

import java.util.Arrays;

public final class JMedia {

    private static final int[] MPEG1_RATES = {44100, 48000, 32000};
    private static final int[] MPEG2_RATES = {22050, 24000, 16000};
    private static final int[] MPEG25_RATES = {11025, 12000, 8000};
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private static final Object LOCK = new Object();
    private static Encoder encoder;

    private JMedia() {
    }

    /** Sets up the encoder; one channel gives mono frames, any other count stereo frames. */
    public static void lamemp3Init(int inSampleRate, int inChannels, int outSampleRate, int bitrate, int quality) {
        synchronized (LOCK) {
            encoder = new Encoder(inSampleRate, inChannels == 1 ? 1 : 2,
                    outSampleRate > 0 ? outSampleRate : inSampleRate, bitrate);
        }
    }

    /**
     * Takes samples per channel and writes the frames they complete to mp3buf. Returns the bytes
     * written, or -1 when mp3buf is too small, -3 when the encoder was not set up.
     */
    public static int lamemp3Encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        synchronized (LOCK) {
            if (encoder == null) {
                return -3;
            }
            return encoder.encode(Math.max(0, samples), mp3buf);
        }
    }

    /** Writes the last, partly filled frame. Returns the bytes written, -1 or -3 as encode. */
    public static int lamemp3Flush(byte[] mp3buf) {
        synchronized (LOCK) {
            if (encoder == null) {
                return -3;
            }
            return encoder.flush(mp3buf);
        }
    }

    public static void lamemp3Close() {
        synchronized (LOCK) {
            encoder = null;
        }
    }

    /** Multiplies the first samples by multiple, clipped to the 16-bit range. */
    public static void pcmAdjustVolume(short[] buffer, int samples, float multiple) {
        int n = Math.min(samples, buffer.length);
        for (int i = 0; i < n; i++) {
            float v = buffer[i] * multiple;
            buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        }
    }

    /** The level of the first samples: 20·log10 of their mean absolute value, 0 for silence. */
    public static double pcmDB(short[] buffer, int samples) {
        int n = Math.min(samples, buffer.length);
        if (n <= 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += Math.abs((int) buffer[i]);
        }
        double mean = (double) sum / n;
        return mean > 1 ? 20 * Math.log10(mean) : 0;
    }

    private static final class Encoder {
        /** 3 for MPEG-1, 2 for MPEG-2, 0 for MPEG-2.5, as the header's version bits. */
        private final int versionBits;
        private final int sampleRate;
        private final int sampleRateIndex;
        private final int bitrateIndex;
        private final int bitrateKbps;
        private final int channels;
        private final int samplesPerFrame;
        private final int frameSizeNumerator;
        private final double inToOut;
        /** Output samples taken in but not yet written as a frame. */
        private double pendingSamples;
        /** Remainder of the frame size, to add a padding byte as often as the bitrate needs. */
        private int paddingRemainder;

        Encoder(int inSampleRate, int channels, int outSampleRate, int bitrate) {
            int[] version = pickRate(outSampleRate);
            versionBits = version[0];
            sampleRateIndex = version[1];
            sampleRate = version[2];
            boolean mpeg1 = versionBits == 3;
            int[] table = mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES;
            int best = 1;
            for (int i = 1; i < table.length; i++) {
                if (Math.abs(table[i] - bitrate) < Math.abs(table[best] - bitrate)) {
                    best = i;
                }
            }
            bitrateIndex = best;
            bitrateKbps = table[best];
            this.channels = channels;
            samplesPerFrame = mpeg1 ? 1152 : 576;
            frameSizeNumerator = (mpeg1 ? 144 : 72) * bitrateKbps * 1000;
            inToOut = inSampleRate > 0 ? (double) sampleRate / inSampleRate : 1.0;
        }

        /** {version bits, rate index, rate} for the supported rate nearest to the one asked. */
        private static int[] pickRate(int rate) {
            int[][] tables = {MPEG1_RATES, MPEG2_RATES, MPEG25_RATES};
            int[] bits = {3, 2, 0};
            int[] best = {3, 0, MPEG1_RATES[0]};
            for (int t = 0; t < tables.length; t++) {
                for (int i = 0; i < tables[t].length; i++) {
                    if (Math.abs(tables[t][i] - rate) < Math.abs(best[2] - rate)) {
                        best = new int[]{bits[t], i, tables[t][i]};
                    }
                }
            }
            return best;
        }

        int encode(int inSamples, byte[] out) {
            pendingSamples += inSamples * inToOut;
            int frames = (int) (pendingSamples / samplesPerFrame);
            return writeFrames(frames, out);
        }

        int flush(byte[] out) {
            int frames = pendingSamples > 0.5 ? 1 : 0;
            int written = writeFrames(frames, out);
            if (written >= 0) {
                pendingSamples = 0;
            }
            return written;
        }

        private int writeFrames(int frames, byte[] out) {
            int needed = 0;
            int remainder = paddingRemainder;
            for (int f = 0; f < frames; f++) {
                remainder += frameSizeNumerator % sampleRate;
                needed += frameSizeNumerator / sampleRate + (remainder >= sampleRate ? 1 : 0);
                if (remainder >= sampleRate) {
                    remainder -= sampleRate;
                }
            }
            if (needed > out.length) {
                return -1;
            }
            int position = 0;
            for (int f = 0; f < frames; f++) {
                paddingRemainder += frameSizeNumerator % sampleRate;
                boolean padding = paddingRemainder >= sampleRate;
                if (padding) {
                    paddingRemainder -= sampleRate;
                }
                int frameSize = frameSizeNumerator / sampleRate + (padding ? 1 : 0);
                writeHeader(out, position, padding);
                // Side information and main data stay zero: no granule carries audio.
                Arrays.fill(out, position + 4, position + frameSize, (byte) 0);
                position += frameSize;
                pendingSamples -= samplesPerFrame;
            }
            if (pendingSamples < 0) {
                pendingSamples = 0;
            }
            return position;
        }

        private void writeHeader(byte[] out, int at, boolean padding) {
            int channelMode = channels == 1 ? 3 : 0;
            out[at] = (byte) 0xFF;
            // Sync bits, version, layer III (01), no CRC (1).
            out[at + 1] = (byte) (0xE0 | (versionBits << 3) | (1 << 1) | 1);
            out[at + 2] = (byte) ((bitrateIndex << 4) | (sampleRateIndex << 2) | (padding ? 2 : 0));
            out[at + 3] = (byte) (channelMode << 6);
        }
    }
}
