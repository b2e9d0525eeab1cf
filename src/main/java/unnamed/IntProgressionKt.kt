/*
 * Finds the last value that a stepped integer range actually reaches, using a modulo that never
 * returns a negative result.
 */
package unnamed

internal fun diffMod(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

internal fun lastProgressionElement(start: Int, end: Int, step: Int): Int = when {
    // Example: start 1, end 10, step 4 gives diffMod(10, 1, 4) = mod(2 - 1, 4) = 1, so the last
    // element is 9.
    step > 0 -> if (start < end) end - diffMod(end, start, step) else end
    step < 0 -> if (start > end) end + diffMod(start, end, -step) else end
    else -> throw IllegalArgumentException("Step is zero.")
}

internal fun mod(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod < 0) mod + b else mod
}
