package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles, so durations like 0.1 minutes turn into whole milliseconds
 * without binary rounding noise.
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static double multiply(double a, double b) {
        // Going through Double.toString keeps the short decimal form, so multiply(0.1, 60000)
        // gives exactly 6000.0.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /**
     * Rounded half up to ten decimal places; a zero divisor gives 0.
     */
    public static double divide(double a, double b) {
        if (b == 0) return 0;
        // For example, divide(1, 3) gives 0.3333333333.
        return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
