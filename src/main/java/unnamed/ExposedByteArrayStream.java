/*
 * A ByteArrayOutputStream that hands out its internal buffer itself. Only the first size() bytes
 * of getBuffer() hold written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * 可直接访问内部缓冲区和已写入字节数的 ByteArrayOutputStream
 *
 */
public class ExposedByteArrayStream extends ByteArrayOutputStream {

    public ExposedByteArrayStream(int size) {
        super(size);
    }

    public int size() {
        return count;
    }

    public byte[] getBuffer() {
        return buf;
    }
}
