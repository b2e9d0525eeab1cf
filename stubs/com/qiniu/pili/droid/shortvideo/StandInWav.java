// Part of the stand-in for the short-video SDK, which no registry serves: reads the header of a
// RIFF/WAVE file (integer PCM, 8 or 16 bits) for the stand-in editor's audio mix.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class StandInWav {
    int channels;
    int sampleRate;
    int bitsPerSample;
    long dataOffset;
    long dataLength;

    int frameBytes() {
        return channels * (bitsPerSample / 8);
    }

    long frames() {
        return dataLength / Math.max(1, frameBytes());
    }

    static StandInWav open(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException("not a RIFF file");
            in.skipBytes(4);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new IOException("not a WAVE file");
            StandInWav wav = null;
            int format = 0;
            long length = in.length();
            while (in.getFilePointer() + 8 <= length) {
                in.readFully(id);
                String chunk = new String(id, "US-ASCII");
                long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                long start = in.getFilePointer();
                if ("fmt ".equals(chunk)) {
                    wav = new StandInWav();
                    format = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    wav.channels = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    wav.sampleRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(6); // byte rate, block align
                    wav.bitsPerSample = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    if (format == 0xFFFE && size >= 26) { // WAVE_FORMAT_EXTENSIBLE: the sub-format follows
                        in.skipBytes(8);
                        format = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    }
                } else if ("data".equals(chunk)) {
                    if (wav == null) throw new IOException("data before fmt");
                    if (format != 1) throw new IOException("not integer PCM: format " + format);
                    if (wav.bitsPerSample != 8 && wav.bitsPerSample != 16) {
                        throw new IOException("unsupported sample size " + wav.bitsPerSample);
                    }
                    if (wav.channels < 1 || wav.channels > 2 || wav.sampleRate <= 0 || wav.sampleRate > 65535) {
                        throw new IOException("unsupported layout " + wav.channels + " ch " + wav.sampleRate + " Hz");
                    }
                    wav.dataOffset = start;
                    // A writer that never patched the size leaves 0 or 0xFFFFFFFF: the data runs to the end.
                    wav.dataLength = size == 0 || start + size > length ? length - start : size;
                    return wav;
                }
                in.seek(start + size + (size & 1));
            }
            throw new IOException("no data chunk");
        }
    }
}
