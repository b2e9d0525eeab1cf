/*
 * Array pool adapter for int arrays that reports a fixed maximum size of 4, measures and allocates
 * int arrays, and names itself IntegerArrayPool.
 */
package unnamed;

public final class IntegerArrayPool implements ArrayPool<int[]> {
    @Override public int getMaxSize() {
        return 0x4;
    }

    @Override public int getLength(
            final int[] array) {
        return array.length;
    }

    @Override public int[] newArray(final int length) {
        return new int[length];
    }

    @Override public String getTag() {
        return "IntegerArrayPool";
    }
}
