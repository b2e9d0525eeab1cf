package unnamed;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Hears the dragging in a category grid of mine and recommended categories: a category dragged
 * from mine into the recommended ones (removed), from the recommended ones into mine (added),
 * moved within mine, and a drag to start on a cell.
 */
public interface CategoryDragListener {
    /**
     * From the recommended categories into mine: the category is added.
     */
    void onItemMovedAcross(int fromPosition, int toPosition);

    void onItemMoved(int fromPosition, int toPosition);

    /**
     * From mine into the recommended categories: the category is removed.
     */
    void onItemRemoved(int fromPosition, int toPosition);

    void onDragStart(BaseViewHolder holder);
}
