package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * The binding of note_home_layout that DataBinderMapperImpl makes for its
 * "layout/note_home_layout_0" root.
 */
public class NoteHomeLayoutBindingImpl extends NoteHomeBinding {
    /**
     * The layout includes no other layouts that have their own bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /** View ids and their binding slots; slot 0 is the root. */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each number is the bindings[] index that a constructor argument reads. mapBindings puts
        // the view with this id at that index.
        sViewsWithIds.put(R.id.tv_amount, 1);
        sViewsWithIds.put(R.id.tv_audit_num, 2);
        sViewsWithIds.put(R.id.tv_update_num, 3);
        sViewsWithIds.put(R.id.tv_pass_num, 4);
        sViewsWithIds.put(R.id.tv_online_num, 5);
        sViewsWithIds.put(R.id.btn_get_note, 6);
        sViewsWithIds.put(R.id.btn_edit_note, 7);
        sViewsWithIds.put(R.id.ll_btn_dsh, 8);
        sViewsWithIds.put(R.id.ll_btn_dxg, 9);
        sViewsWithIds.put(R.id.ll_btn_pass, 10);
        sViewsWithIds.put(R.id.ll_btn_online, 11);
    }

    /**
     * Stays -1 (all bits set) only until the constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;

    public NoteHomeLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the root plus the 11 mapped views. A new id needs this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private NoteHomeLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[11]);
        // The layout tag has done its work (finding this binding); the root keeps the binding
        // instead.
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough, since there are no variables to track one by one.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        // The layout has no variables: nothing to write to the views.
        synchronized (this) {
            // Clearing the flag is all it takes for hasPendingBindings to turn false.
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
