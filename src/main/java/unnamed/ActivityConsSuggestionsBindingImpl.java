package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * The binding of activity_cons_suggestions that DataBinderMapperImpl makes for its
 * "layout/activity_cons_suggestions_0" root.
 */
public class ActivityConsSuggestionsBindingImpl extends SuggestionBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These slots give the constructor's bindings[1] to [5].
        sViewsWithIds.put(R.id.suggestion_edit, 1);
        sViewsWithIds.put(R.id.suggestion_count, 2);
        sViewsWithIds.put(R.id.summary_edit, 3);
        sViewsWithIds.put(R.id.summary_count, 4);
        sViewsWithIds.put(R.id.submit, 5);
    }

    /**
     * Every bit is set until the constructor's invalidateAll; only 0 means nothing is pending.
     */
    private long mDirtyFlags = -1L;

    public ActivityConsSuggestionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root plus the five views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityConsSuggestionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[1]
                , (TextView) bindings[2]
                , (EditText) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        // Lets the binding be found again from its root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written only under this binding's lock.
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
            // Clearing the flags is all a rebind does here.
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
