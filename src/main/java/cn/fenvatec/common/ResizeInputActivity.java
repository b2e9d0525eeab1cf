/*
 * Empty subclass with exactly ResizeActivity's behaviour, distinguished only by its type.
 */
package cn.fenvatec.common;

public class ResizeInputActivity extends ResizeActivity {
}
