/*
 * Builds a drag-sortable three-column category grid with two groups: a mine header and its cells,
 * then a recommend header and its cells. All of them sit in one flat items list that the adapter
 * shows. Once onViewCreated has found the RecyclerView, setupAdapter fills items, sets span sizes
 * and attaches an ItemTouchHelper. Drag events from the adapter and DragCallback reach
 * dragCallback, which reorders items through moveItem and then passes group-relative positions to
 * an optional outside listener. Item types 1 and 2 mark the headers, and 3 and 4 mark mine and
 * recommend cells.
 */
package com.dalritec.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalritec.core.R;
import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryDragListener;
import unnamed.DragCallback;
import unnamed.PlayerConfig;

public abstract class BaseCategoryFragment<Config extends PlayerConfig> extends BaseFragment<Config> {
    public CategoryAdapter adapter;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouche;
    public String mineTitle = "我的";
    public String subTitle = "";
    public String recommendTitle = "推荐";
    /**
     * Flat backing list shared with the adapter, so any change here must be followed by a notify
     * call; setupAdapter only appends to it, and only resetCategories clears it.
     */
    public List<Category> items = new ArrayList<>();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * Collects the mine cells into a new list in their current on-screen order, so a caller gets
     * the order left by dragging; headers and recommend cells are skipped.
     */
    public ArrayList<Category> getTypeThreeCategories() {
        ArrayList<Category> ret = new ArrayList<>();
        for (Category category : items) {
            if (category.itemType == 3) {
                ret.add(category);
            }
        }
        return ret;
    }

    public final void moveItem(int oldItem, int newItem) {
        Category category = items.get(oldItem);
        items.remove(oldItem);
        items.add(newItem, category);
        adapter.notifyItemMoved(oldItem, newItem);
        // A cell moved across the recommend header changes group: mine (3) above it, recommend (4) below.
        int type = newItem < recommendHeaderIndex() ? 3 : 4;
        // Example: in [header1, A, B, header2, C], moving 4 to 1 gives [header1, C, A, B,
        // header2]; the recommend header is now at 4, so C becomes type 3 and its cell is rebound.
        if (category.itemType != type) {
            category.itemType = type;
            adapter.notifyItemChanged(newItem);
        }
    }

    /**
     * Finds the recommend header by type rather than by a stored index, so the result stays right
     * after any move; with no header it returns size, which puts every position in the mine group.
     */
    private int recommendHeaderIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemType == 2) {
                return i;
            }
        }
        return items.size();
    }

    /**
     * Needs recyclerView from onViewCreated and the titles set beforehand, because the header
     * entries are built from the current title fields; it appends without clearing and rewrites
     * itemType on the caller's own Category objects.
     */
    public final void setupAdapter(List<Category> mineCategories, List<Category> recommendCategories) {
        items.add(new Category(1, mineTitle, ""));
        setItemType(mineCategories, 3);
        setItemType(recommendCategories, 4);
        items.addAll(mineCategories);
        items.add(new Category(2, recommendTitle, ""));
        items.addAll(recommendCategories);
        adapter = new CategoryAdapter(items);
        adapter.setSubTitle(subTitle);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Headers fill a whole row of three columns while each cell takes a single column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type == 3 || type == 4)
                        ? 1 : 3;
            }
        });
        // The same dragCallback is handed to both the touch helper callback and the adapter, so
        // drag events from either path reach one handler.
        DragCallback callback = new DragCallback(dragCallback);
        itemTouche = new ItemTouchHelper(callback);
        adapter.setOnCategoryDragListener(dragCallback);
        itemTouche.attachToRecyclerView(recyclerView);
    }

    public final void setItemType(List<Category> categories, int type) {
        for (int i = 0; i<categories.size(); i++) {
            categories.get(i).setItemType(type);
        }
    }

    public void setMineTitle(String title) {
        this.mineTitle = title;
    }

    public void setSubTitle(String title) {
        this.subTitle = title;
    }

    public void setRecommendTitle(String title) {
        this.recommendTitle = title;
    }

    /**
     * Clears items first so setupAdapter does not append a second copy; a new adapter and touch
     * helper are created on every call.
     */
    public void resetCategories(List<Category> mineCategories, List<Category> recommendCategories) {
        this.items.clear();
        this.setupAdapter(mineCategories, recommendCategories);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    public CategoryDragListener dragListener;
    public void setOnCategoryDragListener(CategoryDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Reads adapter and itemTouche only when an event arrives, so events must not come before
     * setupAdapter has run.
     */
    public CategoryDragListener dragCallback = new CategoryDragListener() {
        @Override
        public void onItemMovedAcross(int fromPosition, int toPosition) {
            moveItem(fromPosition, toPosition);
            if (BaseCategoryFragment.this.dragListener != null) {
                // Converts grid positions to group-relative ones: the source loses 1 for the mine
                // header, and the target also loses the second header and the adapter's mine
                // count.
                BaseCategoryFragment.this.dragListener.onItemMovedAcross(fromPosition - 1, toPosition - 2 - adapter.getMineCount());
            }
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            moveItem(fromPosition, toPosition);
            if (BaseCategoryFragment.this.dragListener != null) {
                // Here the source loses 1 plus the adapter's mine count, while the target loses
                // only 1.
                BaseCategoryFragment.this.dragListener.onItemMoved(fromPosition - 1 - adapter.getMineCount(), toPosition - 1);
            }
        }

        @Override
        public void onItemRemoved(int fromPosition, int toPosition) {
            // A target position of 1 is dropped before any reorder, so neither the list nor the
            // outside listener sees it.
            if (toPosition == 1) return;
            moveItem(fromPosition, toPosition);
            if (BaseCategoryFragment.this.dragListener != null) {
                BaseCategoryFragment.this.dragListener.onItemRemoved(fromPosition - 1, toPosition - 1);
            }
        }

        @Override
        public void onDragStart(BaseViewHolder vh) {
            // Starts a drag by hand for the given holder, letting the adapter decide when a press
            // begins dragging.
            itemTouche.startDrag(vh);
        }
    };
}
