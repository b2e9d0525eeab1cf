/*
 * Converts bytes to uppercase hex, two characters per byte, optionally with '-' between groups of
 * a given byte count.
 */
package unnamed;

public class HexUtils {

  public static final char[] hexDigits = {
          '0', '1', '2', '3', '4', '5', '6', '7',
          '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  public static String toHex(byte[] data) {
    return toGroupedHex(data, 0);
  }

  public static String toGroupedHex(byte[] data, int group) {
    int length = data.length;
    // One dash per group boundary: 5 bytes in groups of 2 give 10 digits plus (5-1)/2 = 2 dashes.
    char[] hex = new char[(length << 1) + (group > 0 && length > 0 ? (length - 1)/group : 0)];
    int j = 0;
    for (int i=0; i<length; i++) {
      // The j > 0 check prevents a dash before the first byte.
      if (group > 0 && (i%group) == 0 && j > 0) {
        hex[j++] = '-';
      }
      hex[j++] = hexDigits[(data[i] & 0xF0) >>> 4];
      hex[j++] = hexDigits[data[i] & 0x0F];
    }
    return new String(hex);
  }
}
