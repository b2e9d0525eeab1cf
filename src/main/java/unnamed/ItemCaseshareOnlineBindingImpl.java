package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * The binding of item_caseshare_online that DataBinderMapperImpl makes for its
 * "layout/item_caseshare_online_0" root.
 */
public class ItemCaseshareOnlineBindingImpl extends OnlineItemBinding {
    /**
     * No include tags in this layout, so mapBindings has no sub-bindings to build.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each slot number is the index the private constructor reads from bindings, so the table
        // and the casts there change together.
        sViewsWithIds.put(R.id.top_space, 1);
        sViewsWithIds.put(R.id.horizontal_layout, 2);
        sViewsWithIds.put(R.id.horizontal_cover, 3);
        sViewsWithIds.put(R.id.vertical_layout, 4);
        sViewsWithIds.put(R.id.vertical_cover, 5);
        sViewsWithIds.put(R.id.seq_title, 6);
        sViewsWithIds.put(R.id.title_text, 7);
        sViewsWithIds.put(R.id.shot_time_start, 8);
        sViewsWithIds.put(R.id.shot_time_end, 9);
    }

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll narrows it to the single bit
     * this layout uses.
     */
    private long mDirtyFlags = -1L;

    public ItemCaseshareOnlineBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 10 slots: the root in slot 0 plus the nine ids above; the count must grow with the
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ItemCaseshareOnlineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed, so the local field count is 0.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[3]
                , (LinearLayout) bindings[4]
                , (ImageView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        // Lets DataBindingUtil.getBinding(root) return this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags can be set from any thread; the lock keeps them consistent with hasPendingBindings
        // and executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        // The layout has no variables: nothing to write to the views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so it takes none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed.
        return false;
    }
}
