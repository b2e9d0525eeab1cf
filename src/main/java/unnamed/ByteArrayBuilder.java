/*
 * Collects bytes in a growable array, with count marking how many are in use; each write first
 * ensures room, and toByteArray returns a copy trimmed to count.
 */
package unnamed;

public class ByteArrayBuilder {
    public int growthSize;

    public byte[] buffer;

    public int count;

    public ByteArrayBuilder() {
        this(1024);
    }

    public ByteArrayBuilder(int growthSize) {
        this.growthSize = growthSize;
        // The first array is always 1024 bytes; growthSize only sets how much each expansion adds.
        this.buffer = new byte[1024];
        this.count = 0;
    }

    public final void ensureCapacity(int extra) {
        while (true) {
            int current = this.count;
            byte[] oldBuffer = this.buffer;
            // Grows while count + extra is not strictly below the length, so one slot stays free;
            // with count 1020, extra 10 and growth 1024 it grows once, to 2048.
            if (current + extra >= oldBuffer.length) {
                byte[] newBuffer = new byte[oldBuffer.length + this.growthSize];
                System.arraycopy(oldBuffer, 0, newBuffer, 0, current);
                this.buffer = newBuffer;
            } else {
                return;
            }
        }
    }

    public void writeByte(byte value) {
        ensureCapacity(1);
        byte[] target = this.buffer;
        int position = this.count;
        target[position] = value;
        this.count = position + 1;
    }

    public void writeBytes(byte[] data) {
        ensureCapacity(data.length);
        System.arraycopy(data, 0, this.buffer, this.count, data.length);
        this.count += data.length;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[this.count];
        System.arraycopy(this.buffer, 0, result, 0, this.count);
        return result;
    }
}
