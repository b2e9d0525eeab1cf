package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding of view_data_time_select (the data time selector) that DataBinderMapperImpl makes
 * for its "layout/view_data_time_select_0" root; no code reaches its views, so it binds the root
 * only.
 */
public class ViewDataTimeSelectBindingImpl extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * All bits are set until the constructor's invalidateAll narrows this to the single flag.
     */
    private long mDirtyFlags = -1L;

    public ViewDataTimeSelectBindingImpl(DataBindingComponent bindingComponent, View root) {
        // There is 1 slot, the root alone, since sViewsWithIds is empty.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ViewDataTimeSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 0 observable fields, matching onFieldChange observing nothing.
        super(bindingComponent, root, 0);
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
        // requestRebind schedules executeBindings, which clears the flag; until then
        // hasPendingBindings is true.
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
