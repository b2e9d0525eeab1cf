/*
 * Abstract and empty, so it can only be used through a concrete subclass.
 */
package cn.fenvatec.common;

public abstract class SingleTaskResizeInputActivity extends ResizeInputActivity {
}
