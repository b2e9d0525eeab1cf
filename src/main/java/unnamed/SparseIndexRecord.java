/*
 * Record that sizes two arrays from valueCount, collects end offset and length pairs through
 * addEntry, and writes them after a two-byte chunk count in B().
 */
package unnamed;

public class SparseIndexRecord extends jxl.biff.t {
   public int entryCount;
   public int[] ends;
   public int valueCount;
   public int[] lengths;

   public SparseIndexRecord(int valueCount) {
      super(MessageTypes.SPARSE_INDEX_RECORD);
      this.entryCount = 0;
      this.valueCount = valueCount;
      int blockCount = this.getBlockCount();
      this.ends = new int[blockCount];
      this.lengths = new int[blockCount];
      this.entryCount = 0;
   }

   @Override
   public byte[] B() {
      int blockCount = this.getBlockCount();
      // Each block takes 8 bytes: a four-byte end at +2 and a two-byte length at +6, with the last
      // two bytes left zero.
      byte[] data = new byte[blockCount * 8 + 2];
      IntegerBytes.writeTwoBytes(this.getChunkCount(), data, 0);

      for(int i = 0; i < blockCount; ++i) {
         IntegerBytes.writeFourBytes(this.ends[i], data, i * 8 + 2);
         IntegerBytes.writeTwoBytes(this.lengths[i], data, i * 8 + 6);
      }

      return data;
   }

   public void addEntry(int offset, int length) {
      // Stores the end, not the start; at most getBlockCount entries fit, and slots never added
      // serialize as zeros.
      this.ends[this.entryCount] = offset + length;
      this.lengths[this.entryCount] = length;
      ++this.entryCount;
   }

   public int getBlockCount() {
      int chunkCount = this.getChunkCount();
      // For valueCount 300: chunks are (300+127)/128 = 3 and blocks (300+2)/3 = 100; valueCount 0
      // gives 0 blocks and a 2-byte record.
      return chunkCount != 0 ? (this.valueCount + chunkCount - 1) / chunkCount : 0;
   }

   public int getChunkCount() {
      return (this.valueCount + 128 - 1) / 128;
   }
}
