/*
 * Extends qb0 with checked and selected callbacks, each given a boolean.
 */
package unnamed;

public interface ToggleListener extends qb0 {
    void onChecked(boolean z);
    void onSelected(boolean z);
}
