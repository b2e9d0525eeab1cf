/*
 * Stand-in for the push SDK's internals (com.xiaomi.push), which no registry serves: the
 * protocol-buffer writer into a byte array that the app's copy of that code uses. It writes
 * string fields (tag, length, UTF-8 bytes) and computes their encoded size.
 *   p(buffer, offset, length)  a writer over that part of buffer
 *   x(field, value)            writes a string field
 *   g(field, value)            the encoded size of that string field
 *   K()                        checks that the writer filled its space exactly
 */
package com.xiaomi.push;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class c {

    private static final int WIRETYPE_LENGTH_DELIMITED = 2;

    private final byte[] buffer;
    private final int limit;
    private int position;

    private c(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static c p(byte[] buffer, int offset, int length) {
        return new c(buffer, offset, length);
    }

    public void x(int fieldNumber, String value) throws IOException {
        writeRawVarint32((fieldNumber << 3) | WIRETYPE_LENGTH_DELIMITED);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public static int g(int fieldNumber, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return varint32Size(fieldNumber << 3) + varint32Size(length) + length;
    }

    public void K() {
        if (limit - position != 0) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    private void writeRawVarint32(int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            writeRawByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte(value);
    }

    private void writeRawByte(int value) throws IOException {
        if (position == limit) {
            throw new IOException("Out of space: position " + position + ", limit " + limit);
        }
        buffer[position++] = (byte) value;
    }

    private void writeRawBytes(byte[] bytes) throws IOException {
        if (limit - position < bytes.length) {
            throw new IOException("Out of space: position " + position + ", limit " + limit);
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private static int varint32Size(int value) {
        if ((value & (~0 << 7)) == 0) {
            return 1;
        }
        if ((value & (~0 << 14)) == 0) {
            return 2;
        }
        if ((value & (~0 << 21)) == 0) {
            return 3;
        }
        if ((value & (~0 << 28)) == 0) {
            return 4;
        }
        return 5;
    }
}
