/*
 * Enumerates the subunit choices: none, points, inches and millimetres.
 */
package cn.fenvatec.common.autosize.unit;

/**
 * ================================================
 * 亚单位英文缩写:
 * pt(point/磅):
 * in(Inch/英寸):
 * mm(Millimeter/毫米)
 * ================================================
 */
public enum Subunits {
    /**
     * 无亚单位
     */
    NONE,
    /**
     * PT单位(磅)
     */
    PT,
    /**
     * IN单位(英寸)
     */
    IN,
    /**
     * MM单位(毫米)
     */
    MM;

    public static Subunits[] all() {
        // A new array is built on every call, in declaration order, so a caller may change it
        // without affecting later calls.
        return new Subunits[]{Subunits.NONE, Subunits.PT, Subunits.IN, Subunits.MM};
    }
}
