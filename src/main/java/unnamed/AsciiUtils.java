package unnamed;

import com.facebook.common.internal.Preconditions;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("unused")
public class AsciiUtils {

    /**
     * Converts the given string to ascii bytes.
     *
     * @param s The string to convert.
     * @return The ascii representation of the given string.
     */
    public static byte[] toAsciiBytes(String s) {
        Preconditions.checkNotNull(s);

        try {
            return s.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII not found!", e);
        }
    }

    /**
     * Returns true if data begins with prefix.
     *
     * @param data The full data array to check for prefix.
     * @param pre  The prefix to check for.
     * @return True if data begins with prefix.
     */
    public static boolean startsWith(byte[] data, byte[] pre) {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(pre);

        if (pre.length > data.length) {
            return false;
        }

        for (int i = 0; i < pre.length; i++) {
            if (data[i] != pre[i]) {
                return false;
            }
        }

        return true;
    }
}
