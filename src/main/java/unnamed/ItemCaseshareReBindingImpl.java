package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * The binding of item_caseshare_re (a case-share video sent back) that DataBinderMapperImpl makes
 * for its "layout/item_caseshare_re_0" root; the layout has no view for the unused text.
 */
public class ItemCaseshareReBindingImpl extends ItemCaseshareBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 12 must match the bindings indices the private constructor casts, in that
        // order.
        sViewsWithIds.put(R.id.card_primary, 1);
        sViewsWithIds.put(R.id.card_secondary, 2);
        sViewsWithIds.put(R.id.image_left, 3);
        sViewsWithIds.put(R.id.image_right, 4);
        sViewsWithIds.put(R.id.content_text, 5);
        sViewsWithIds.put(R.id.name_text, 6);
        sViewsWithIds.put(R.id.price_text, 7);
        sViewsWithIds.put(R.id.status_text, 8);
        sViewsWithIds.put(R.id.tag_text, 9);
        sViewsWithIds.put(R.id.time_text, 10);
        sViewsWithIds.put(R.id.title_text, 11);
        sViewsWithIds.put(R.id.spacer, 12);
    }

    /**
     * -1 marks everything dirty; the constructor's invalidateAll narrows it to bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public ItemCaseshareReBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 13 slots: the root in slot 0 plus the twelve ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private ItemCaseshareReBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The eleventh view argument is null, so from there the slot number runs one behind the
        // argument position; that field of ItemCaseshareBinding is always null for this layout and
        // must be checked before use.
        super(bindingComponent, root, 0
                , (CardView) bindings[1]
                , (CardView) bindings[2]
                , (ImageView) bindings[3]
                , (ImageView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[9]
                , null
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (Space) bindings[12]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        // Keeps the binding reachable through DataBindingUtil.getBinding(root).
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags may be touched from more than one thread; reads and writes share this lock.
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
