package unnamed;

import java.math.BigDecimal;

/**
 * Numbers as text for people: "3.0" shows as "3", "1.50" as "1.5"; text that is not a number is
 * returned as it is.
 */
public final class NumberFormatUtil {
    private NumberFormatUtil() {
    }

    public static String format(String number) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
