/*
 * Record of type FOUR_BYTE_RECORD whose B() returns the public, mutable four-byte array itself.
 */
package unnamed;

public class FourByteRecord extends jxl.biff.t {
   public byte[] data = new byte[4];

   public FourByteRecord() {
      super(MessageTypes.FOUR_BYTE_RECORD);
   }

   @Override
   public byte[] B() {
      return this.data;
   }
}
