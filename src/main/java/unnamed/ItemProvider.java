/*
 * Exposes GridCell items by x and y, with layer, count, type and name.
 */
package unnamed;

public interface ItemProvider {
    GridCell getItem(int x, int y);

    Layer getLayer();

    int getCount();

    int getType();

    String getName();
}
