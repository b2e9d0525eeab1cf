package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * The binding of view_search_disease_list_item that DataBinderMapperImpl makes for its
 * "layout/view_search_disease_list_item_0" root.
 */
public class ViewSearchDiseaseListItemBindingImpl extends DiseaseItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // disease_name fills slot 1, which the constructor passes to DiseaseItemBinding.
        sViewsWithIds.put(R.id.disease_name, 1);
    }

    /**
     * All bits are set until the constructor's invalidateAll narrows this to the single flag.
     */
    private long mDirtyFlags = -1L;

    public ViewSearchDiseaseListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // There are 2 slots: the root and disease_name.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ViewSearchDiseaseListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The disease_name view must be a TextView, or this cast fails.
        super(bindingComponent, root, 0
                , (TextView) bindings[1]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are only read or written under this lock.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings, which clears the flag.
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
