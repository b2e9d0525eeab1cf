/*
 * Holds the three views of a note row in final fields, each set once by the constructor from views
 * the implementation has already looked up.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of a note row: its title and date in a container. NoteItemBindingImpl is its
 * implementation.
 */
public abstract class NoteItemBinding extends ViewDataBinding {

    public final LinearLayout container;

    public final TextView tvNoteDate;

    public final TextView tvNoteTitle;

    /**
     * localFieldCount goes straight to ViewDataBinding; NoteItemBindingImpl passes 0 because its
     * layout observes nothing.
     */
    protected NoteItemBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout container,
            TextView tvNoteDate,
            TextView tvNoteTitle) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.tvNoteDate = tvNoteDate;
        this.tvNoteTitle = tvNoteTitle;
    }
}
