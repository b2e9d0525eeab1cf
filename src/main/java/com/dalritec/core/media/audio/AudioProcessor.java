package com.dalritec.core.media.audio;

import android.content.Context;

import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Noise suppression of a video's sound (16-bit mono PCM): a noise gate whose floor follows the
 * quietest blocks heard, so steady background hiss between words is turned down. The mode (0..3)
 * sets how strongly the gated parts are attenuated. writeWav stores processed PCM as a WAV file.
 */
public final class AudioProcessor {
    private static final AudioProcessor INSTANCE = new AudioProcessor();
    /** Attenuation of gated samples for modes 0..3. */
    private static final float[] MODE_GAIN = {0.5f, 0.3f, 0.15f, 0.05f};
    private static final int BLOCK_SAMPLES = 160;

    private Context context;
    private String audioFilePath;
    private int audioSource;
    private AudioEncodeConfig config;
    private int sampleRate = 44100;
    private int mode = 2;
    private boolean prepared;
    private double noiseFloor = -1;
    private float gain = 1f;

    private AudioProcessor() {
    }

    public static AudioProcessor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String audioFilePath, int audioSource, AudioEncodeConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.audioFilePath = audioFilePath;
        this.audioSource = audioSource;
        this.config = config;
    }

    public synchronized void prepare(int sampleRate, int mode) {
        this.sampleRate = sampleRate;
        this.mode = Math.max(0, Math.min(MODE_GAIN.length - 1, mode));
        this.noiseFloor = -1;
        this.gain = 1f;
        this.prepared = true;
    }

    /**
     * Processes length bytes of little-endian 16-bit PCM in place. Without prepare the data is left
     * as it is.
     */
    public synchronized void denoise(byte[] data, int length) {
        if (!prepared || data == null) {
            return;
        }
        int samples = Math.min(length, data.length) / 2;
        float gatedGain = MODE_GAIN[mode];
        for (int start = 0; start < samples; start += BLOCK_SAMPLES) {
            int end = Math.min(samples, start + BLOCK_SAMPLES);
            double sum = 0;
            for (int i = start; i < end; i++) {
                short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
                sum += (double) s * s;
            }
            double rms = Math.sqrt(sum / Math.max(1, end - start));
            // The floor drops at once to a quieter block and rises slowly, so speech does not
            // lift it.
            if (noiseFloor < 0 || rms < noiseFloor) {
                noiseFloor = rms;
            } else {
                noiseFloor += (rms - noiseFloor) * 0.002;
            }
            float target = rms < noiseFloor * 2.0 + 30 ? gatedGain : 1f;
            for (int i = start; i < end; i++) {
                // Smooth the gain so the gate does not click.
                gain += (target - gain) * 0.01f;
                short s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
                int v = Math.round(s * gain);
                v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                data[2 * i] = (byte) v;
                data[2 * i + 1] = (byte) (v >> 8);
            }
        }
    }

    /** Writes 16-bit mono PCM as a WAV file; false when the file cannot be written. */
    public boolean writeWav(String path, int sampleRate, byte[] data, int length) {
        int size = Math.max(0, Math.min(length, data == null ? 0 : data.length));
        try (OutputStream out = new FileOutputStream(path)) {
            int byteRate = sampleRate * 2;
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + size);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, sampleRate);
            writeInt(out, byteRate);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, size);
            if (size > 0) {
                out.write(data, 0, size);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void stop() {
        prepared = false;
    }

    public synchronized void release() {
        prepared = false;
        context = null;
        config = null;
        audioFilePath = null;
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
