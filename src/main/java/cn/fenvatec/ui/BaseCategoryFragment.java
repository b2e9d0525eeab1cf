/*
 * Shows two category sections in a three-column grid, a "mine" section and a "recommend" section,
 * and lets the user reorder items by dragging. setCategories flattens both lists into one list
 * with a header row before each section. It then builds a new adapter and drag helper and wires
 * both to an internal listener. Drag events come back through that listener, which moves the entry
 * in the list, tells the adapter, and forwards the move to an optional outside listener with
 * positions shifted past the header rows. The view must exist before setCategories is called.
 */
package cn.fenvatec.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.core.BaseFragment;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.DragListener;
import unnamed.FragmentConfig;
import unnamed.ResourceIds;

/**
 *  类别
 *
 */


public abstract class BaseCategoryFragment< Config extends FragmentConfig> extends BaseFragment< Config> {

    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;


    /**
     * The titles and the hint are read only when setCategories builds the layout, so their setters
     * take effect only if called before it.
     */
    private String mineTitle = "我的";
    private String emptyHint = "";

    private String recommendTitle = "推荐";
    private CategoryAdapter adapter;
    private List<Category> categories = new ArrayList<>();
    private DragListener dragListener;
    public void setOnCategoryDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected final View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.layout.fragment_category,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) findView(ResourceIds.id.recyclerView);
    }

    public void setMineTitle(String mineTitle) {
        this.mineTitle = mineTitle;
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public void setCategories(List<Category> mineCategories, List<Category> recommendCategories) {
        // Clearing first keeps the headers from being added twice when categories are set again;
        // each call also builds a new adapter and drag helper.
        categories.clear();
        setupLayout(mineCategories, recommendCategories);
    }

    public ArrayList<Category> getFixedCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        for (Category itemCategory : this.categories) {
            // Type 3 is what setupLayout gives the "mine" items, so this returns those entries, in
            // their current list order, as a new list.
            if (itemCategory.itemType == 3) {
                categories.add(itemCategory);
            }
        }
        return categories;
    }

    /**
     * Changes the type on the caller's own Category objects, not on copies made here.
     */
    private void setItemType(List<Category> categories, int type) {
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setItemType(type);
        }
    }

    private void setupLayout(List<Category> mineCategories, List<Category> recommendCategories) {
        // header "mine" (1), mine items (3), header "recommend" (2), recommended items (4)
        categories.add(new Category(1, mineTitle, ""));
        setItemType(mineCategories, 3);
        setItemType(recommendCategories, 4);
        // With two mine and two recommended items the list becomes [header, m0, m1, header, r0,
        // r1], so the mine items sit at positions 1 and 2.
        categories.addAll(mineCategories);
        categories.add(new Category(2, recommendTitle, ""));
        categories.addAll(recommendCategories);

        adapter = new CategoryAdapter(categories);
        adapter.setEmptyHint(emptyHint);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any view type other than 3 or 4 that the adapter reports also fills the whole
                // row of three columns.
                int viewType = adapter.getItemViewType(position);
                // items take one cell, headers take the whole row
                return (viewType == 3 || viewType == 4) ? 1 : 3;
            }
        });

        // The touch callback and the adapter both report through innerDragListener, so each drag
        // changes the list here before any outside listener hears of it.
        ItemTouchHelper.Callback callback = new ItemDragHelperCallBack(innerDragListener);
        itemTouchHelper = new ItemTouchHelper(callback);
        adapter.setOnCategoryDragListener(innerDragListener);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Forwarded positions subtract 1 for the "mine" header at position 0; in the list above,
     * onMove(1, 2) is forwarded as (0, 1). onStartDrag needs itemTouchHelper, which exists only
     * after setupLayout has run.
     */
    private DragListener innerDragListener = new DragListener() {
        @Override
        public void onStartDrag(BaseViewHolder viewHolder) {
            itemTouchHelper.startDrag(viewHolder);
        }

        @Override
        public void onMove(int oldPosition, int newPosition) {
            // A move whose target is position 1, the first slot after the "mine" header, is
            // dropped: the list stays unchanged and nothing is forwarded.
            if (newPosition != 1) {
                moveItem(oldPosition, newPosition);
                if (dragListener != null) {
                    dragListener.onMove(oldPosition - 1, newPosition - 1);
                }
            }
        }

        @Override
        public void onMoveToMine(int oldPosition, int newPosition) {
            moveItem(oldPosition, newPosition);
            if (dragListener != null) {
                // The old position is also reduced by the adapter's getFixedCount(); for example,
                // old 4 with a count of 2 is reported as 1.
                dragListener.onMoveToMine(
                        oldPosition - 1 - adapter.getFixedCount(),
                        newPosition - 1);
            }
        }

        @Override
        public void onMoveToRecommend(int oldPosition, int newPosition) {
            moveItem(oldPosition, newPosition);
            if (dragListener != null) {
                // The new position drops 2 for both headers plus getFixedCount(); for example, new
                // 5 with a count of 2 gives 1.
                dragListener.onMoveToRecommend(oldPosition - 1, newPosition - 2 - adapter.getFixedCount());
            }
        }
    };

    /**
     * Removing first and then inserting at newPosition leaves the item exactly at newPosition in
     * either direction; moving 1 to 3 in [a, b, c, d] gives [a, c, d, b].
     */
    private void moveItem(int oldPosition, int newPosition) {
        Category category = categories.get(oldPosition);
        categories.remove(oldPosition);
        categories.add(newPosition, category);
        // notifyItemMoved lets the RecyclerView animate this one move instead of rebinding the
        // whole list.
        adapter.notifyItemMoved(oldPosition, newPosition);
    }
}
