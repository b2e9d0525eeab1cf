/*
 * Binds a note row that has no data variables. The constructor maps the row's views by id into a
 * three-slot array and hands them to the parent's fields, then marks the binding dirty. Because
 * nothing is bound, executeBindings only clears that flag, so hasPendingBindings reports true from
 * construction until the first execution.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

public class NoteItemBindingImpl extends NoteItemBinding {
   /**
    * Null because the row includes no other layouts, so mapBindings has none to resolve.
    */
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * Maps view ids to slots in the bindings array; slot 0 is the root container.
    */
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   /**
    * Every read and write of this flag below happens while holding this object's monitor.
    */
   public long mDirtyFlags;

   static {
      sViewsWithIds.put(R.id.tv_note_title, 1);
      sViewsWithIds.put(R.id.tv_note_date, 2);
   }

   public NoteItemBindingImpl(DataBindingComponent bindingComponent, View root) {
      // 3 bindings slots: the root plus the two views registered above.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
   }

   public NoteItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slot 2 is tv_note_date and slot 1 is tv_note_title.
      super(bindingComponent, root, 0, (LinearLayout)bindings[0], (TextView)bindings[2], (TextView)bindings[1]);
      // Starts dirty; invalidateAll then sets the single flag.
      this.mDirtyFlags = -1L;
      // Slot 0 is the root view itself; its tag is cleared, and setRootTag then ties this binding
      // to the root.
      this.container.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   public void invalidateAll() {
      synchronized(this) {
         // There are no variables, so any non-zero value means a rebind is pending.
         this.mDirtyFlags = 1L;
      }

      // Runs after the lock is released, so scheduling the rebind never happens while the monitor
      // is held.
      this.requestRebind();
   }

   public void executeBindings() {
      // There is nothing to bind; this only clears the dirty flag.
      synchronized(this) {
         this.mDirtyFlags = 0L;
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
