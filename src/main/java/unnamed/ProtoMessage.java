/*
 * Base for generated protobuf-style messages. Subclasses supply size computation, field writing
 * and field reading. toByteArray allocates exactly getSerializedSize bytes and writes into them.
 * mergeFrom(byte[]) wraps the bytes in a CodedInput, merges the fields, and verifies the last tag
 * read. IOExceptions, which should not occur with in-memory buffers, are turned into
 * RuntimeException.
 */
package unnamed;

import java.io.IOException;

public abstract class ProtoMessage {



    public abstract int getCachedSize();


    public abstract int getSerializedSize();

    public abstract void writeTo(com.xiaomi.push.c out)
            throws IOException;

    public abstract ProtoMessage mergeFrom(
            CodedInput in);


    public boolean parseUnknownField(
            CodedInput input, int tag) {
        // The default skips any unrecognized field. Subclasses override this to keep unknown data.
        return input.skipField(tag);
    }


    public byte[] toByteArray() {
        // The array is sized from getSerializedSize, so writeTo must produce exactly that many
        // bytes.
        final byte[] result = new byte[getSerializedSize()];
        writeToArray(result, 0, result.length);
        return result;
    }


    public void writeToArray(byte[] data, int offset, int length) {
        try {
            final com.xiaomi.push.c output = com.xiaomi.push.c.p(data, offset, length);
            writeTo(output);
            output.K();
        } catch (java.io.IOException e) {
            // The cause is dropped, and only a fixed message is kept.
            throw new RuntimeException(
                    "Serializing to a byte array threw an IOException " +
                            "(should never happen).");
        }
    }


    public ProtoMessage mergeFrom(byte[] data) {
        return mergeFrom(data, 0, data.length);
    }


    public ProtoMessage mergeFrom(byte[] data, int off, int len) {
        try {
            try {
                // lets the checked parse exception be caught and passed on unchanged
                if (false) {
                    throw (com.xiaomi.push.d) null;
                }
                CodedInput input = CodedInput.newInstance(data, off, len);
                mergeFrom(input);
                // Called after the merge, so the tag check runs on input that has been fully
                // consumed.
                input.checkLastTagWas(0);
                return this;
            } catch (com.xiaomi.push.d e) {
                throw e;
            } catch (IOException e) {
                // Any other IOException becomes a RuntimeException. The outer catch rethrows every
                // throwable unchanged.
                throw new RuntimeException(
                        "Reading from a byte array threw an IOException (should " +
                                "never happen).");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable, including checked ones, without declaring it. The unchecked cast to
     * T is erased at runtime, and the return type lets callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
