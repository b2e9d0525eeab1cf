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
 * The binding of item_caseshare_wai that DataBinderMapperImpl makes for its
 * "layout/item_caseshare_wai_0" root.
 */
public class ItemCaseshareWaiBindingImpl extends ItemCaseshareWaiBinding {
    /**
     * No include tags, so mapBindings builds no sub-bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 13 are the bindings indices the private constructor casts, in order; changing
        // one means changing the other.
        sViewsWithIds.put(R.id.top_line, 1);
        sViewsWithIds.put(R.id.horizontal_layout, 2);
        sViewsWithIds.put(R.id.horizontal_thumb, 3);
        sViewsWithIds.put(R.id.horizontal_back_button, 4);
        sViewsWithIds.put(R.id.horizontal_appeal_count, 5);
        sViewsWithIds.put(R.id.vertical_layout, 6);
        sViewsWithIds.put(R.id.vertical_thumb, 7);
        sViewsWithIds.put(R.id.vertical_back_button, 8);
        sViewsWithIds.put(R.id.vertical_appeal_count, 9);
        sViewsWithIds.put(R.id.seq_title_text, 10);
        sViewsWithIds.put(R.id.title_text, 11);
        sViewsWithIds.put(R.id.start_time, 12);
        sViewsWithIds.put(R.id.end_time, 13);
    }

    /**
     * -1 marks all bits dirty before the constructor's invalidateAll leaves only bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public ItemCaseshareWaiBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 14 slots: the root in slot 0 plus the thirteen ids above; the count must grow with the
        // table or a new id has no slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ItemCaseshareWaiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: nothing is observed, as onFieldChange shows.
        super(bindingComponent, root, 0
                , (View) bindings[1]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (LinearLayout) bindings[6]
                , (ImageView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[13]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        // Lets DataBindingUtil.getBinding(root) return this binding later.
        setRootTag(root);
        // Schedules the first pass, after which hasPendingBindings is false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps flag writes from other threads consistent with hasPendingBindings.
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
