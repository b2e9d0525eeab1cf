package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;

import com.google.android.material.tabs.TabLayout;

/**
 * The binding of fragment_uc_caseshare_list that DataBinderMapperImpl makes for its
 * "layout/fragment_uc_caseshare_list_0" root; the included filter layout is bound by its own
 * views.
 */
public class FragmentUcCaseshareListBindingImpl extends UCCaseShareListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.filter_bar, 1);
        sViewsWithIds.put(R.id.filter_layout, 2);
        sViewsWithIds.put(R.id.tablayout_caseshare, 3);
        sViewsWithIds.put(R.id.vp_caseshare, 4);
    }

    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets the single flag.
     */
    private long mDirtyFlags = -1L;

    public FragmentUcCaseshareListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root and the four ids above, each filled by mapBindings at its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentUcCaseshareListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[1]
                , LayoutCaseshareFilterBinding.bind((View) bindings[2])
                , (TabLayout) bindings[3]
                , (ViewPager) bindings[4]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Schedules a first, empty binding pass; hasPendingBindings is true until it runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag because the layout has no variables to track.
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
