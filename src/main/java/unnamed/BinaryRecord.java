/*
 * Holds a record's bytes, taken from a RawRecord or given directly under BINARY_RECORD; B returns
 * them.
 */
package unnamed;

public class BinaryRecord extends jxl.biff.t {
    public byte[] data;

    public BinaryRecord(RawRecord record) {
        super(record);
        data = record.getBytes();
    }

    public BinaryRecord(byte[] d) {
        super(MessageTypes.BINARY_RECORD);
        // The array is stored as passed, not copied.
        data = d;
    }

    @Override
    public RawRecord A() {
        return super.A();
    }

    @Override
    public byte[] B() {
        return data;
    }
}
