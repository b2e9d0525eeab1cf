/*
 * Static counter starting at 900000000, raised to 900000004 when the class initializes.
 */
package unnamed;

public class IdSeed {
    public static final int START_VALUE = 900000000;

    public static int counter = START_VALUE;

    static {
        counter++;
        counter++;
        counter++;
        counter++;
    }
}
