// Part of the stand-in for the short-video SDK, which no registry serves: a bit writer for the
// small H.264 and AAC bitstreams the stand-in recorder writes.
package com.qiniu.pili.droid.shortvideo;

import java.io.ByteArrayOutputStream;

final class StandInBits {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current;
    private int count;

    void bit(int b) {
        current = (current << 1) | (b & 1);
        if (++count == 8) {
            out.write(current);
            current = 0;
            count = 0;
        }
    }

    /** Writes the low {@code bits} bits of value, most significant first. */
    void u(int bits, long value) {
        for (int i = bits - 1; i >= 0; i--) {
            bit((int) ((value >>> i) & 1L));
        }
    }

    /** Unsigned Exp-Golomb code. */
    void ue(long value) {
        long x = value + 1;
        int len = 64 - Long.numberOfLeadingZeros(x);
        u(len - 1, 0);
        u(len, x);
    }

    /** Signed Exp-Golomb code. */
    void se(long value) {
        ue(value <= 0 ? -2 * value : 2 * value - 1);
    }

    /** H.264 rbsp_trailing_bits: a one, then zeros to the byte boundary. */
    void trailing() {
        bit(1);
        align();
    }

    /** Zeros to the byte boundary. */
    void align() {
        while (count != 0) {
            bit(0);
        }
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
