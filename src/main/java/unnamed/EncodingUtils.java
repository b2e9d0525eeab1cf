/*
 * Converts between strings and byte arrays in three ways: default-charset bytes, bytes in the
 * encoding a WorkbookSettings names, and the UnicodeLittle charset with its leading byte order
 * mark removed. It also offers a substring replacement helper. The copy methods encode first and
 * then use System.arraycopy into the caller's array.
 */
package unnamed;

import jxl.WorkbookSettings;
import jxl.common.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 字符串转字节数组的工具类
 */
public final class EncodingUtils {
    public static Logger logger = Logger.getLogger(EncodingUtils.class);

    /**
     * Shared by toUnicodeBytes and fromUnicodeBytes, so changing it alters both directions.
     */
    public static String charsetName = "UnicodeLittle";

    /**
     * Uses the default character set.
     */
    public static byte[] toBytes(String aString) {
        return aString.getBytes();
    }

    public static void copyBytesInto(String aString, byte[] dest, int destPos) {
        byte[] srcArr = toBytes(aString);
        // Throws IndexOutOfBoundsException when dest has fewer than srcArr.length bytes from
        // destPos; nothing is truncated.
        System.arraycopy(srcArr, 0, dest, destPos, srcArr.length);
    }

    public static byte[] toBytesWithCharset(String aString, WorkbookSettings lang) {
        byte[] result = null;
        try {
            result = aString.getBytes(lang.getEncoding());
        } catch (UnsupportedEncodingException uee) {
        }
        // Stays null when the named encoding is unsupported, because the exception is caught
        // without a trace.
        return result;
    }

    public static String fromBytesWithCharset(byte[] bytes, int count, int offset, WorkbookSettings lang) {
        // A zero count returns at once, without reading bytes or asking lang for its encoding.
        if (count == 0) return "";
        String result = "";
        try {
            result = new String(bytes, offset, count, lang.getEncoding());
        } catch (UnsupportedEncodingException uee) {
            logger.warn(uee.toString());
        }
        return result;
    }

    public static void copyUnicodeInto(String aString, byte[] dest, int destPos) {
        byte[] srcArr = toUnicodeBytes(aString);
        System.arraycopy(srcArr, 0, dest, destPos, srcArr.length);
    }

    public static byte[] toUnicodeBytes(String aString) {
        byte[] result = null;
        try {
            result = aString.getBytes(charsetName);
            // For example, "ab" encodes to 6 bytes, a 2-byte mark plus 2 bytes per char, which
            // matches 2*2+2, so it is cut to 4.
            if (result.length == aString.length() * 2 + 2) {
                /*
                 * Get rid of the two leading byte order mark bytes:
                 * FF FE 40 20 34 20 -> 40 20 34 20
                 */
                byte[] result2 = new byte[result.length - 2];
                System.arraycopy(result, 2, result2, 0, result2.length);
                result = result2;
            }
        } catch (UnsupportedEncodingException uee) {
        }
        return result;
    }

    public static String fromUnicodeBytes(byte[] byte_array, int nb_bytes_word,
                                          int starting_position) {
        String string = null;
        // nb_bytes_word counts characters at two bytes each; 3 copies 6 bytes from
        // starting_position.
        byte[] conv_array = new byte[nb_bytes_word * 2];
        System.arraycopy(byte_array, starting_position, conv_array, 0,
                conv_array.length);
        try {
            string = new String(conv_array, charsetName);
        } catch (UnsupportedEncodingException e) {
            string = "";
        }
        return string;
    }

    /**
     * Replaces every occurrence of {@code old} in {@code resource} with {@code replacement}.
     */
    public static final String replaceAll(String resource, String old, String replacement) {
        int o = resource.indexOf(old);
        while (o != -1) {
            resource = (new StringBuffer(resource.substring(0, o)).append(
                    replacement).append(
                    resource.substring(o + old.length(), resource.length())))
                    .toString();
            // Searching resumes after the inserted text, so a replacement that contains old is not
            // replaced again; for example, replacing "X" with "XX" in "aX" gives "aXX" and then
            // stops.
            o = resource.indexOf(old, o + replacement.length());
        }
        return resource;
    }
}
