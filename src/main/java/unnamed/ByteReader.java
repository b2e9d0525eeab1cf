/*
 * Base for byte sources: subclasses implement read and write, the other hooks return fixed
 * defaults (0, null, -1, no-op) for overriding, and readFully loops over read until the requested
 * span is filled.
 */
package unnamed;

/**
 * 对输入IO的一层包装
 */

public abstract class ByteReader {

  public int available() {
    return 0;
  }

  public abstract int read(byte[] b, int offset, int length) throws com.xiaomi.push.jq;

  public void setReadLimit(int limit) {
  }

  public abstract void write(byte[] buffer, int length, int writeRealLen)
      throws com.xiaomi.push.jq;

  public byte[] getBytes() {
    return null;
  }

  public int remaining() {
    return -1;
  }

  /**
   * Returns the number of bytes (total) read
   */
  public int readFully(byte[] buffer, int offset, int length)
      throws com.xiaomi.push.jq {
    int result;
    int total = 0;
    while (total < length) {
      result = read(buffer, offset + total, length - total);
      // A count of zero or less throws jq, since retrying would spin forever; a length of 0
      // returns 0 without reading.
      if (result <= 0) {
        throw new com.xiaomi.push.jq(
            "Cannot read. Remote side has closed. Tried to read "
                + length
                + " bytes, but only got "
                + total
                + " bytes.");
      }
      total += result;
    }
    return total;
  }
}
