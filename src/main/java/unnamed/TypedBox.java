/*
 * Container box of a given four-character type that writes its own size header and then its
 * children. The header holds a 32-bit size when the box fits. Otherwise, or when largeSize is set,
 * it holds the marker value 1 followed by a 64-bit size. getSize and getHeader agree on which form
 * is used.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class TypedBox extends ContainerBoxBase implements IsoBox {

    public String type;
    public boolean largeSize;

    public TypedBox(String type) {
        this.type = type;
    }

    public ByteBuffer getHeader() {

        ByteBuffer bb;
        // The type must be at least four bytes, since bytes 0 to 3 are copied into the header.
        if (!largeSize && getSize() < 4294967296L) {
            bb = ByteBuffer.wrap(new byte[]{0, 0, 0, 0, type.getBytes()[0], type.getBytes()[1], type.getBytes()[2], type.getBytes()[3]});
            IsoWriter.writeUInt32(bb, getSize());
        } else {
            // The large form is 16 bytes: a size field of 1, the type, and the real size written
            // at offset 8.
            bb = ByteBuffer.wrap(new byte[]{0, 0, 0, 1, type.getBytes()[0], type.getBytes()[1], type.getBytes()[2], type.getBytes()[3], 0, 0, 0, 0, 0, 0, 0, 0});
            ((Buffer) bb).position(8);
            IsoWriter.writeUInt64(bb, getSize());
        }

        ((Buffer) bb).rewind();
        return bb;

    }

    @Override
    public void getBox(WritableByteChannel channel) throws IOException {
        channel.write(getHeader());
        writeContainer(channel);
    }

    @Override
    public long getSize() {
        long t = getContainerSize();
        // The header length is added to the content size: 100 bytes of content give 108. Content
        // near 4 GiB, or largeSize, gives content plus 16.
        return t + (8 + t >= 4294967296L || largeSize ? 16 : 8);
    }

    @Override
    public void setParent(BoxParent parent) {

    }

}
