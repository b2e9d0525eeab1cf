/*
 * Record of type EMPTY_RECORD_TYPE whose B method returns a new zero-length byte array.
 */
package unnamed;

@SuppressWarnings("unused")
public class EmptyRecord extends jxl.biff.t {
    public EmptyRecord() {
        super(MessageTypes.EMPTY_RECORD_TYPE);
    }

    @Override
    public byte[] B() {
        return new byte[0];
    }
}
