// Part of the stand-in for the short-video SDK, which no registry serves: the two files it makes.
// writeRecording: what the stand-in camera and microphone recorded (a grey picture and silence)
// for a given length. mixAudio: a copy of a movie's video with its sound replaced by a WAV file.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

final class StandInMovies {
    private static final int AAC_FRAME_SAMPLES = 1024;
    private static final int PCM_FRAMES_PER_CHUNK = 4096;

    interface Progress {
        void onProgress(float fraction);
    }

    private StandInMovies() {
    }

    static void writeRecording(File file, int width, int height, int fps, long durationMs,
                               int sampleRate, int channels) throws IOException {
        final StandInAvc avc = new StandInAvc(width, height, fps);
        int frames = (int) Math.max(1L, (durationMs * avc.fps + 500L) / 1000L);

        StandInMp4.Track video = new StandInMp4.Track();
        video.timescale = avc.fps * 1000;
        video.duration = (long) frames * 1000L;
        video.sampleEntry = avc.sampleEntry();
        video.width = avc.width;
        video.height = avc.height;
        video.sampleCount = frames;
        video.sampleSizes = new int[frames];
        List<Integer> sync = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            video.sampleSizes[i] = 4 + avc.frame(i).length;
            if (avc.isSync(i)) sync.add(i + 1);
        }
        video.syncSamples = new int[sync.size()];
        for (int i = 0; i < sync.size(); i++) video.syncSamples[i] = sync.get(i);
        video.sttsCounts = new long[]{frames};
        video.sttsDeltas = new long[]{1000L};
        video.samplesPerChunk = frames;

        final byte[] silence = StandInMp4.silentAacFrame(channels);
        long audioFrames = Math.max(1L, (durationMs * sampleRate / 1000L + AAC_FRAME_SAMPLES - 1) / AAC_FRAME_SAMPLES);
        StandInMp4.Track audio = new StandInMp4.Track();
        audio.audio = true;
        audio.timescale = sampleRate;
        audio.duration = audioFrames * AAC_FRAME_SAMPLES;
        audio.sampleEntry = StandInMp4.aacSampleEntry(sampleRate, channels);
        audio.sampleCount = (int) audioFrames;
        audio.fixedSampleSize = silence.length;
        audio.sttsCounts = new long[]{audioFrames};
        audio.sttsDeltas = new long[]{AAC_FRAME_SAMPLES};
        audio.samplesPerChunk = audio.sampleCount;

        List<StandInMp4.Track> tracks = new ArrayList<>();
        tracks.add(video);
        tracks.add(audio);
        final int videoFrames = frames;
        final int aacFrames = audio.sampleCount;
        StandInMp4.write(file, tracks, (index, out) -> {
            if (index == 0) {
                for (int i = 0; i < videoFrames; i++) {
                    byte[] nal = avc.frame(i);
                    writeInt(out, nal.length);
                    out.write(nal);
                }
            } else {
                for (int i = 0; i < aacFrames; i++) out.write(silence);
            }
        });
    }

    /**
     * Copies the video track of source to dest and gives it the WAV's sound (16-bit PCM, scaled by
     * mixVolume), cut or, when looping, repeated to the video's length. The source's own sound
     * is not decoded: the stand-in recorder records silence, so it adds nothing to the mix.
     */
    static void mixAudio(File source, File dest, File wavFile, float mixVolume, boolean looping,
                         Progress progress) throws IOException {
        StandInMp4.SourceTrack src = null;
        for (StandInMp4.SourceTrack t : StandInMp4.read(source)) {
            if ("vide".equals(t.handler)) {
                src = t;
                break;
            }
        }
        if (src == null || src.sampleEntry == null || src.timescale <= 0) throw new IOException("no video track in " + source);
        final StandInWav wav = StandInWav.open(wavFile);

        StandInMp4.Track video = new StandInMp4.Track();
        video.timescale = src.timescale;
        long duration = 0;
        for (int i = 0; i < src.sttsCounts.length; i++) duration += src.sttsCounts[i] * src.sttsDeltas[i];
        video.duration = duration > 0 ? duration : src.duration;
        video.sampleEntry = src.sampleEntry;
        video.width = src.width;
        video.height = src.height;
        video.sampleCount = src.sampleSizes.length;
        video.sampleSizes = src.sampleSizes;
        video.sttsCounts = src.sttsCounts;
        video.sttsDeltas = src.sttsDeltas;
        video.syncSamples = src.syncSamples;
        video.samplesPerChunk = Math.max(1, video.sampleCount);

        final long pcmFrames = Math.max(1L, Math.round(video.duration * (double) wav.sampleRate / video.timescale));
        if (pcmFrames > Integer.MAX_VALUE) throw new IOException("movie too long");
        StandInMp4.Track audio = new StandInMp4.Track();
        audio.audio = true;
        audio.timescale = wav.sampleRate;
        audio.duration = pcmFrames;
        audio.sampleEntry = StandInMp4.pcmSampleEntry(wav.sampleRate, wav.channels);
        audio.sampleCount = (int) pcmFrames;
        audio.fixedSampleSize = wav.channels * 2;
        audio.sttsCounts = new long[]{pcmFrames};
        audio.sttsDeltas = new long[]{1L};
        audio.samplesPerChunk = PCM_FRAMES_PER_CHUNK;

        List<StandInMp4.Track> tracks = new ArrayList<>();
        tracks.add(video);
        tracks.add(audio);
        final StandInMp4.SourceTrack from = src;
        final long total = video.dataSize() + audio.dataSize();
        try (RandomAccessFile videoIn = new RandomAccessFile(source, "r");
             RandomAccessFile wavIn = new RandomAccessFile(wavFile, "r")) {
            StandInMp4.write(dest, tracks, new StandInMp4.Data() {
                long written;
                float reported = -1f;

                @Override
                public void write(int index, OutputStream out) throws IOException {
                    if (index == 0) {
                        byte[] buf = new byte[64 * 1024];
                        for (int i = 0; i < from.sampleSizes.length; i++) {
                            int size = from.sampleSizes[i];
                            if (size > buf.length) buf = new byte[size];
                            videoIn.seek(from.sampleOffsets[i]);
                            videoIn.readFully(buf, 0, size);
                            out.write(buf, 0, size);
                            advance(size);
                        }
                    } else {
                        writePcm(out);
                    }
                }

                private void writePcm(OutputStream out) throws IOException {
                    int inFrame = wav.frameBytes();
                    long wavFrames = wav.frames();
                    byte[] in = new byte[PCM_FRAMES_PER_CHUNK * inFrame];
                    byte[] pcm = new byte[PCM_FRAMES_PER_CHUNK * wav.channels * 2];
                    long done = 0;
                    long position = 0; // frame position in the WAV
                    while (done < pcmFrames) {
                        int n = (int) Math.min(PCM_FRAMES_PER_CHUNK, pcmFrames - done);
                        int have = 0;
                        if (position >= wavFrames && looping && wavFrames > 0) position = 0;
                        if (position < wavFrames) {
                            have = (int) Math.min(n, wavFrames - position);
                            wavIn.seek(wav.dataOffset + position * inFrame);
                            wavIn.readFully(in, 0, have * inFrame);
                            position += have;
                        }
                        int o = 0;
                        for (int s = 0; s < n * wav.channels; s++) {
                            int value = 0;
                            if (s < have * wav.channels) {
                                value = wav.bitsPerSample == 8
                                        ? ((in[s] & 0xFF) - 128) << 8
                                        : (short) ((in[2 * s] & 0xFF) | (in[2 * s + 1] << 8));
                                value = Math.round(value * mixVolume);
                                value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                            }
                            pcm[o++] = (byte) value;
                            pcm[o++] = (byte) (value >> 8);
                        }
                        out.write(pcm, 0, o);
                        done += n;
                        advance(o);
                    }
                }

                private void advance(long bytes) {
                    written += bytes;
                    float f = total == 0 ? 1f : (float) written / total;
                    if (progress != null && f - reported >= 0.05f) {
                        reported = f;
                        progress.onProgress(Math.min(1f, f));
                    }
                }
            });
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
