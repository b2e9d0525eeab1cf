package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers as text for people: at most two decimals, "3.0" shows as "3", "1.50" as "1.5",
 * "0.1666666667" as "0.17"; text that is not a number is returned as it is.
 */
public final class NumberFormatUtil {
    private NumberFormatUtil() {
    }

    public static String format(String number) {
        // No text at all gives empty text rather than "null".
        if (number == null) {
            return "";
        }
        try {
            // Rounds HALF_UP, so "2.345" becomes "2.35". Trimming lets " 3 " parse instead of
            // coming back unchanged.
            BigDecimal value = new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            // A whole number such as "100.00" comes out as "100" and never in exponent form.
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
