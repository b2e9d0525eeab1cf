/*
 * Holds a text together with a ratio and an offset, and matches strings against that text,
 * ignoring case and one trailing carriage return.
 */
package unnamed;

public class LineTerminatedText {
    public final float ratio;

    public final float offset;
    public final String text;
    public static String CARRIAGE_RETURN = "\r";

    public LineTerminatedText(String s, float ratio, float offset) {
        text = s;
        this.offset = offset;
        this.ratio = ratio;
    }

    public boolean matches(String s) {
        if (text.equalsIgnoreCase(s) == true) {
            return true;
        }

        if (text.endsWith(CARRIAGE_RETURN) == false) {
            return false;
        }

        // For example, text "OK\r" drops its last character and therefore matches "ok".
        String val = text.substring(0, text.length() - 1);
        return val.equalsIgnoreCase(s);
    }
}
