/*
 * Adapts an InputStream and an OutputStream to the read and write calls of ByteReader, turning
 * each IOException into a com.xiaomi.push.jq. The constructor sets only the output stream.
 * inputStream stays null unless the public field is assigned, and until then read throws jq with 1
 * and a message.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransport extends ByteReader {
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    public StreamTransport(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws com.xiaomi.push.jq {
        if (this.inputStream == null) {
            throw new com.xiaomi.push.jq(1, "Cannot read from null inputStream");
        } else {
            int iBytesRead;
            try {
                iBytesRead = this.inputStream.read(buf, off, len);
            } catch (IOException e) {
                // The IOException is kept as the cause, under the first argument 0.
                throw new com.xiaomi.push.jq(0, e);
            }

            // End of stream, when read returns -1, throws jq(4) instead of returning, so callers
            // never see a negative count.
            if (iBytesRead < 0) {
                throw new com.xiaomi.push.jq(4);
            } else {
                return iBytesRead;
            }
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws com.xiaomi.push.jq {
        if (this.outputStream == null) {
            throw new com.xiaomi.push.jq(1, "Cannot write to null outputStream");
        } else {
            try {
                this.outputStream.write(buf, off, len);
            } catch (IOException e) {
                throw new com.xiaomi.push.jq(0, e);
            }
        }
    }
}
