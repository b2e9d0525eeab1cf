package unnamed;

/**
 * 关于 {@link StringBuilder} 的简单辅助类。
 */
public final class StringBuilders {

    /**
     * 按预期元素数量创建一个 {@code StringBuilder}，初始容量为数量的 8 倍，最多 2^30。
     */
    public static StringBuilder newStringBuilder(int expectedSize) {
        com.google.common.collect.c.b(expectedSize, "size");
        // Multiplying as long avoids int overflow: 300000000 * 8 would wrap in int, but as a long
        // it is capped at 1073741824.
        return new StringBuilder((int) Math.min((long) expectedSize * 8L, 1073741824L));
    }
}
