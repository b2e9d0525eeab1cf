/*
 * Subclass of BaseDialog that adds no members and inherits all of its behavior.
 */
package unnamed;

public class PlaceholderDialog extends BaseDialog {
}
