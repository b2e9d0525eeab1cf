// Part of the stand-in for the short-video SDK, which no registry serves: writes and reads the
// plain MP4 files (ISO base media) of the stand-in recorder and editor. The writer puts the movie
// header before the media data; each track's samples are stored contiguously.
package com.qiniu.pili.droid.shortvideo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class StandInMp4 {
    private StandInMp4() {
    }

    /** A track to write. */
    static final class Track {
        boolean audio;
        int timescale;
        /** In timescale units. */
        long duration;
        /** One sample entry box (avc1, mp4a, sowt...). */
        byte[] sampleEntry;
        int width;
        int height;
        int sampleCount;
        /** Per-sample sizes, or null when every sample has fixedSampleSize bytes. */
        int[] sampleSizes;
        int fixedSampleSize;
        /** Time-to-sample runs: sttsCounts[i] samples lasting sttsDeltas[i] each. */
        long[] sttsCounts;
        long[] sttsDeltas;
        /** 1-based sync sample numbers, or null when every sample is a sync sample. */
        int[] syncSamples;
        /** The track's data is cut into chunks of this many samples. */
        int samplesPerChunk;

        long dataSize() {
            if (sampleSizes == null) return (long) fixedSampleSize * sampleCount;
            long total = 0;
            for (int s : sampleSizes) total += s;
            return total;
        }

        int sampleSize(int i) {
            return sampleSizes == null ? fixedSampleSize : sampleSizes[i];
        }
    }

    /** Writes the samples of track {@code index}, in order, exactly {@link Track#dataSize()} bytes. */
    interface Data {
        void write(int index, OutputStream out) throws IOException;
    }

    static void write(File file, List<Track> tracks, Data data) throws IOException {
        byte[] ftyp = box("ftyp", new Out().fourcc("isom").u32(0x200)
                .fourcc("isom").fourcc("iso2").fourcc("avc1").fourcc("mp41").toByteArray());
        long payload = 0;
        for (Track t : tracks) payload += t.dataSize();
        int moovSize = moov(tracks, 0).length;
        long base = ftyp.length + moovSize + 8L;
        if (base + payload > 0xFFFFFFFFL) throw new IOException("movie too large");
        byte[] moov = moov(tracks, base);

        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 64 * 1024)) {
            out.write(ftyp);
            out.write(moov);
            out.write(new Out().u32(8 + payload).fourcc("mdat").toByteArray());
            for (int i = 0; i < tracks.size(); i++) {
                Counting counting = new Counting(out);
                data.write(i, counting);
                if (counting.count != tracks.get(i).dataSize()) {
                    throw new IOException("track " + i + ": wrote " + counting.count + " of " + tracks.get(i).dataSize() + " bytes");
                }
            }
        }
    }

    private static byte[] moov(List<Track> tracks, long base) {
        long movieMs = 0;
        for (Track t : tracks) movieMs = Math.max(movieMs, t.duration * 1000L / Math.max(1, t.timescale));
        Out mvhd = new Out().u32(0).u32(0).u32(1000).u32(movieMs).u32(0x00010000).u16(0x0100).zeros(10);
        matrix(mvhd);
        mvhd.zeros(24).u32(tracks.size() + 1);
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        write(moov, fullBox("mvhd", 0, 0, mvhd.toByteArray()));
        long offset = base;
        for (int i = 0; i < tracks.size(); i++) {
            Track t = tracks.get(i);
            write(moov, trak(t, i + 1, movieMs, offset));
            offset += t.dataSize();
        }
        return box("moov", moov.toByteArray());
    }

    private static byte[] trak(Track t, int trackId, long movieMs, long dataOffset) {
        long trackMs = t.duration * 1000L / Math.max(1, t.timescale);
        Out tkhd = new Out().u32(0).u32(0).u32(trackId).u32(0).u32(trackMs).zeros(8)
                .u16(0).u16(t.audio ? 1 : 0).u16(t.audio ? 0x0100 : 0).u16(0);
        matrix(tkhd);
        tkhd.u32((long) t.width << 16).u32((long) t.height << 16);

        byte[] mdhd = fullBox("mdhd", 0, 0, new Out().u32(0).u32(0).u32(t.timescale).u32(t.duration)
                .u16(0x55C4).u16(0).toByteArray());
        String handlerName = t.audio ? "SoundHandler" : "VideoHandler";
        byte[] hdlr = fullBox("hdlr", 0, 0, new Out().u32(0).fourcc(t.audio ? "soun" : "vide").zeros(12)
                .bytes(handlerName.getBytes(StandardCharsets.US_ASCII)).zeros(1).toByteArray());
        byte[] mediaHeader = t.audio
                ? fullBox("smhd", 0, 0, new Out().u16(0).u16(0).toByteArray())
                : fullBox("vmhd", 0, 1, new Out().zeros(8).toByteArray());
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, new Out().u32(1)
                .bytes(fullBox("url ", 0, 1, new byte[0])).toByteArray()));

        ByteArrayOutputStream stbl = new ByteArrayOutputStream();
        write(stbl, fullBox("stsd", 0, 0, new Out().u32(1).bytes(t.sampleEntry).toByteArray()));
        Out stts = new Out().u32(t.sttsCounts.length);
        for (int i = 0; i < t.sttsCounts.length; i++) stts.u32(t.sttsCounts[i]).u32(t.sttsDeltas[i]);
        write(stbl, fullBox("stts", 0, 0, stts.toByteArray()));
        if (t.syncSamples != null) {
            Out stss = new Out().u32(t.syncSamples.length);
            for (int s : t.syncSamples) stss.u32(s);
            write(stbl, fullBox("stss", 0, 0, stss.toByteArray()));
        }
        int perChunk = Math.max(1, Math.min(t.samplesPerChunk, Math.max(1, t.sampleCount)));
        int chunks = t.sampleCount == 0 ? 0 : (t.sampleCount + perChunk - 1) / perChunk;
        int last = t.sampleCount - (chunks - 1) * perChunk;
        Out stsc = new Out();
        if (chunks == 0) {
            stsc.u32(0);
        } else if (last == perChunk || chunks == 1) {
            stsc.u32(1).u32(1).u32(chunks == 1 ? t.sampleCount : perChunk).u32(1);
        } else {
            stsc.u32(2).u32(1).u32(perChunk).u32(1).u32(chunks).u32(last).u32(1);
        }
        write(stbl, fullBox("stsc", 0, 0, stsc.toByteArray()));
        Out stsz = new Out();
        if (t.sampleSizes == null) {
            stsz.u32(t.fixedSampleSize).u32(t.sampleCount);
        } else {
            stsz.u32(0).u32(t.sampleCount);
            for (int s : t.sampleSizes) stsz.u32(s);
        }
        write(stbl, fullBox("stsz", 0, 0, stsz.toByteArray()));
        Out stco = new Out().u32(chunks);
        long offset = dataOffset;
        for (int c = 0; c < chunks; c++) {
            stco.u32(offset);
            int first = c * perChunk;
            int end = Math.min(t.sampleCount, first + perChunk);
            if (t.sampleSizes == null) {
                offset += (long) t.fixedSampleSize * (end - first);
            } else {
                for (int s = first; s < end; s++) offset += t.sampleSizes[s];
            }
        }
        write(stbl, fullBox("stco", 0, 0, stco.toByteArray()));

        byte[] minf = box("minf", concat(mediaHeader, dinf, box("stbl", stbl.toByteArray())));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        return box("trak", concat(fullBox("tkhd", 0, 3, tkhd.toByteArray()), mdia));
    }

    private static void matrix(Out out) {
        out.u32(0x00010000).u32(0).u32(0).u32(0).u32(0x00010000).u32(0).u32(0).u32(0).u32(0x40000000);
    }

    // ----------------------------------- audio sample entries -----------------------------------

    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** One AAC-LC raw frame (1024 samples) of silence: channel elements without spectral data. */
    static byte[] silentAacFrame(int channels) {
        StandInBits b = new StandInBits();
        if (channels == 2) {
            b.u(3, 1);   // ID_CPE
            b.u(4, 0);   // element_instance_tag
            b.u(1, 0);   // common_window
            silentChannel(b);
            silentChannel(b);
        } else {
            b.u(3, 0);   // ID_SCE
            b.u(4, 0);
            silentChannel(b);
        }
        b.u(3, 7);       // ID_END
        b.align();
        return b.toByteArray();
    }

    private static void silentChannel(StandInBits b) {
        b.u(8, 100);     // global_gain
        b.u(1, 0);       // ics_reserved_bit
        b.u(2, 0);       // window_sequence: ONLY_LONG_SEQUENCE
        b.u(1, 0);       // window_shape
        b.u(6, 0);       // max_sfb: no scale factor bands, so no section, scale factor or spectral data
        b.u(1, 0);       // predictor_data_present
        b.u(1, 0);       // pulse_data_present
        b.u(1, 0);       // tns_data_present
        b.u(1, 0);       // gain_control_data_present
    }

    static byte[] aacSampleEntry(int sampleRate, int channels) {
        StandInBits asc = new StandInBits();
        asc.u(5, 2);     // AAC LC
        int index = -1;
        for (int i = 0; i < AAC_RATES.length; i++) if (AAC_RATES[i] == sampleRate) index = i;
        if (index >= 0) {
            asc.u(4, index);
        } else {
            asc.u(4, 15);
            asc.u(24, sampleRate);
        }
        asc.u(4, channels);
        asc.u(3, 0);     // frameLengthFlag, dependsOnCoreCoder, extensionFlag
        asc.align();
        byte[] config = asc.toByteArray();

        Out dsi = new Out().u8(5).u8(config.length).bytes(config);
        Out dcd = new Out().u8(0x40).u8(0x15).u24(0).u32(0).u32(0).bytes(dsi.toByteArray());
        byte[] dcdBytes = dcd.toByteArray();
        Out es = new Out().u16(0).u8(0).u8(4).u8(dcdBytes.length).bytes(dcdBytes).u8(6).u8(1).u8(2);
        byte[] esBytes = es.toByteArray();
        byte[] esds = fullBox("esds", 0, 0, new Out().u8(3).u8(esBytes.length).bytes(esBytes).toByteArray());
        return box("mp4a", soundEntryFields(sampleRate, channels).bytes(esds).toByteArray());
    }

    /** Uncompressed 16-bit little-endian PCM. */
    static byte[] pcmSampleEntry(int sampleRate, int channels) {
        return box("sowt", soundEntryFields(sampleRate, channels).toByteArray());
    }

    private static Out soundEntryFields(int sampleRate, int channels) {
        return new Out().zeros(6).u16(1).zeros(8).u16(channels).u16(16).u16(0).u16(0).u32((long) sampleRate << 16);
    }

    // ----------------------------------------- reading -----------------------------------------

    /** A track read from a file: its tables, and where each sample lies. */
    static final class SourceTrack {
        String handler;
        int timescale;
        long duration;
        int width;
        int height;
        byte[] sampleEntry;
        long[] sttsCounts = new long[0];
        long[] sttsDeltas = new long[0];
        int[] syncSamples;
        int[] sampleSizes = new int[0];
        long[] sampleOffsets = new long[0];
    }

    static List<SourceTrack> read(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long pos = 0;
            while (pos + 8 <= length) {
                in.seek(pos);
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                if (size < header) throw new IOException("bad box size");
                if ("moov".equals(new String(type, StandardCharsets.US_ASCII))) {
                    if (size > 64L * 1024 * 1024) throw new IOException("movie header too large");
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    return readMoov(ByteBuffer.wrap(moov));
                }
                pos += size;
            }
        }
        throw new IOException("no movie header");
    }

    private static List<SourceTrack> readMoov(ByteBuffer moov) throws IOException {
        List<SourceTrack> tracks = new ArrayList<>();
        for (ByteBuffer trak : children(moov, "trak")) {
            SourceTrack t = new SourceTrack();
            ByteBuffer tkhd = child(trak, "tkhd");
            if (tkhd != null) {
                int version = tkhd.get(0) & 0xFF;
                int at = version == 1 ? 4 + 32 + 52 : 4 + 20 + 52;
                if (tkhd.limit() >= at + 8) {
                    t.width = tkhd.getInt(at) >>> 16;
                    t.height = tkhd.getInt(at + 4) >>> 16;
                }
            }
            ByteBuffer mdia = child(trak, "mdia");
            if (mdia == null) continue;
            ByteBuffer mdhd = child(mdia, "mdhd");
            if (mdhd != null) {
                if ((mdhd.get(0) & 0xFF) == 1) {
                    t.timescale = mdhd.getInt(4 + 16);
                    t.duration = mdhd.getLong(4 + 20);
                } else {
                    t.timescale = mdhd.getInt(4 + 8);
                    t.duration = mdhd.getInt(4 + 12) & 0xFFFFFFFFL;
                }
            }
            ByteBuffer hdlr = child(mdia, "hdlr");
            if (hdlr != null && hdlr.limit() >= 12) {
                byte[] h = new byte[4];
                hdlr.position(8);
                hdlr.get(h);
                t.handler = new String(h, StandardCharsets.US_ASCII);
            }
            ByteBuffer minf = child(mdia, "minf");
            ByteBuffer stbl = minf == null ? null : child(minf, "stbl");
            if (stbl == null) continue;
            readSampleTable(stbl, t);
            tracks.add(t);
        }
        return tracks;
    }

    private static void readSampleTable(ByteBuffer stbl, SourceTrack t) throws IOException {
        ByteBuffer stsd = child(stbl, "stsd");
        if (stsd != null && stsd.limit() >= 16) {
            int entrySize = stsd.getInt(8);
            if (entrySize < 8 || 8 + entrySize > stsd.limit()) throw new IOException("bad sample entry");
            t.sampleEntry = new byte[entrySize];
            stsd.position(8);
            stsd.get(t.sampleEntry);
        }
        ByteBuffer stts = child(stbl, "stts");
        if (stts != null) {
            int n = stts.getInt(4);
            t.sttsCounts = new long[n];
            t.sttsDeltas = new long[n];
            for (int i = 0; i < n; i++) {
                t.sttsCounts[i] = stts.getInt(8 + i * 8) & 0xFFFFFFFFL;
                t.sttsDeltas[i] = stts.getInt(12 + i * 8) & 0xFFFFFFFFL;
            }
        }
        ByteBuffer stss = child(stbl, "stss");
        if (stss != null) {
            int n = stss.getInt(4);
            t.syncSamples = new int[n];
            for (int i = 0; i < n; i++) t.syncSamples[i] = stss.getInt(8 + i * 4);
        }
        ByteBuffer stsz = child(stbl, "stsz");
        if (stsz == null) throw new IOException("no sample sizes");
        int fixed = stsz.getInt(4);
        int count = stsz.getInt(8);
        t.sampleSizes = new int[count];
        for (int i = 0; i < count; i++) t.sampleSizes[i] = fixed != 0 ? fixed : stsz.getInt(12 + i * 4);

        long[] chunkOffsets;
        ByteBuffer stco = child(stbl, "stco");
        ByteBuffer co64 = child(stbl, "co64");
        if (stco != null) {
            chunkOffsets = new long[stco.getInt(4)];
            for (int i = 0; i < chunkOffsets.length; i++) chunkOffsets[i] = stco.getInt(8 + i * 4) & 0xFFFFFFFFL;
        } else if (co64 != null) {
            chunkOffsets = new long[co64.getInt(4)];
            for (int i = 0; i < chunkOffsets.length; i++) chunkOffsets[i] = co64.getLong(8 + i * 8);
        } else {
            throw new IOException("no chunk offsets");
        }
        ByteBuffer stsc = child(stbl, "stsc");
        if (stsc == null) throw new IOException("no sample-to-chunk table");
        int entries = stsc.getInt(4);
        int[] firstChunk = new int[entries];
        int[] perChunk = new int[entries];
        for (int i = 0; i < entries; i++) {
            firstChunk[i] = stsc.getInt(8 + i * 12);
            perChunk[i] = stsc.getInt(12 + i * 12);
        }
        t.sampleOffsets = new long[count];
        int sample = 0;
        int entry = 0;
        for (int chunk = 1; chunk <= chunkOffsets.length && sample < count; chunk++) {
            while (entry + 1 < entries && firstChunk[entry + 1] <= chunk) entry++;
            long offset = chunkOffsets[chunk - 1];
            int n = entries == 0 ? 0 : perChunk[entry];
            for (int k = 0; k < n && sample < count; k++) {
                t.sampleOffsets[sample] = offset;
                offset += t.sampleSizes[sample];
                sample++;
            }
        }
        if (sample < count) throw new IOException("sample table shorter than the sample count");
    }

    /** The payloads (after the header) of the direct children of type {@code type}. */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) throws IOException {
        List<ByteBuffer> result = new ArrayList<>();
        int pos = 0;
        int limit = parent.limit();
        while (pos + 8 <= limit) {
            long size = parent.getInt(pos) & 0xFFFFFFFFL;
            String t = new String(new byte[]{parent.get(pos + 4), parent.get(pos + 5), parent.get(pos + 6), parent.get(pos + 7)},
                    StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = parent.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = limit - pos;
            }
            if (size < header || pos + size > limit) throw new IOException("bad box " + t);
            if (t.equals(type)) {
                ByteBuffer slice = parent.duplicate();
                slice.position(pos + header);
                slice.limit((int) (pos + size));
                result.add(slice.slice());
            }
            pos += (int) size;
        }
        return result;
    }

    private static ByteBuffer child(ByteBuffer parent, String type) throws IOException {
        List<ByteBuffer> list = children(parent, type);
        return list.isEmpty() ? null : list.get(0);
    }

    // ----------------------------------------- helpers -----------------------------------------

    static byte[] box(String type, byte[] payload) {
        return new Out().u32(8L + payload.length).fourcc(type).bytes(payload).toByteArray();
    }

    static byte[] fullBox(String type, int version, int flags, byte[] payload) {
        return box(type, new Out().u8(version).u24(flags).bytes(payload).toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) write(out, p);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** Big-endian byte builder. */
    static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Out u8(int v) {
            out.write(v & 0xFF);
            return this;
        }

        Out u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Out u24(int v) {
            return u8(v >> 16).u8(v >> 8).u8(v);
        }

        Out u32(long v) {
            return u8((int) (v >> 24)).u8((int) (v >> 16)).u8((int) (v >> 8)).u8((int) v);
        }

        Out fourcc(String s) {
            return bytes(s.getBytes(StandardCharsets.US_ASCII));
        }

        Out zeros(int n) {
            for (int i = 0; i < n; i++) out.write(0);
            return this;
        }

        Out bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    private static final class Counting extends FilterOutputStream {
        long count;

        Counting(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }

        @Override
        public void close() {
            // The file stream is closed by write().
        }
    }
}
