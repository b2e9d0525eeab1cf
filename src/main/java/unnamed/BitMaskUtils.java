/*
 * True only when every mask bit is set: isSet(0b110, 0b010) is true, isSet(0b010, 0b110) is false.
 */
package unnamed;

public final class BitMaskUtils {
    public static final boolean isSet(int flags, int mask) {
        return (mask == (flags & mask));
    }
}
