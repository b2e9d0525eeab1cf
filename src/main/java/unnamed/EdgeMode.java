/*
 * Six shared constants. The constructor ignores its string, so instances differ only by identity
 * and are compared with ==.
 */
package unnamed;

public class EdgeMode {

    public EdgeMode(String nativeInt) {
    }

    public static final EdgeMode NONE = new EdgeMode("none");
    public static final EdgeMode ALL = new EdgeMode("all");
    public static final EdgeMode TOP = new EdgeMode("top");
    public static final EdgeMode BOTTOM = new EdgeMode("bottom");
    public static final EdgeMode LEFT = new EdgeMode("left");
    public static final EdgeMode RIGHT = new EdgeMode("right");
}
