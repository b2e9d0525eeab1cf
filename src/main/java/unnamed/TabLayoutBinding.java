/*
 * Data-binding class for a layout with a root LinearLayout, a TabLayout and a ViewPager2. The
 * first constructor maps the root view into three slots, and the second hands the tab and pager
 * slots to the parent class and keeps the root. The layout has no variables or observed fields.
 * The dirty flag is therefore the only state: invalidateAll sets it and requests a rebind, and
 * executeBindings clears it.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.app.R;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutBinding extends FragmentMyNotesListBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Maps view ids to binding slots 1 and 2. Slot 0 is the root, found without an id.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.tabLayout_note, 1);
        VIEWS_WITH_IDS.put(R.id.viewPager_note, 2);
    }

    /**
     * Starts with all bits set, so the binding reports pending work until the first
     * executeBindings call.
     */
    public long dirtyFlags = -1L;

    public final LinearLayout rootLayout;


    public TabLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: root, tab layout and view pager.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root,
                        3, INCLUDES, VIEWS_WITH_IDS));
    }


    public TabLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TabLayout) bindings[1]
                , (ViewPager2) bindings[2]
        );

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag after binding.
        this.rootLayout.setTag(null);

        setRootTag(root);

        invalidateAll();
    }



    @Override
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, executing bindings only clears the dirty flag, under the same
            // lock that writers use.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets a single bit, so hasPendingBindings returns true until the next execution.
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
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
