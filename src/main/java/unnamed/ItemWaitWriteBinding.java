package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_wait_write, a note waiting to be written: its title, the time left, the write
 * row and the delete button.
 */
public abstract class ItemWaitWriteBinding extends ViewDataBinding {

    public final TextView tvTitle;

    public final TextView tvExpireTime;

    public final LinearLayout layoutWrite;

    public final TextView tvDelete;

    /**
     * Views arrive by position from ItemWaitWriteBindingImpl; reorder both or neither.
     */
    protected ItemWaitWriteBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvTitle,
            TextView tvExpireTime,
            LinearLayout layoutWrite,
            TextView tvDelete) {
        super(bindingComponent, root, localFieldCount);
        this.tvTitle = tvTitle;
        this.tvExpireTime = tvExpireTime;
        this.layoutWrite = layoutWrite;
        this.tvDelete = tvDelete;
    }

    /**
     * The cast holds only when view is the root of an item_wait_write layout.
     */
    public static ItemWaitWriteBinding bind(View view) {
        return (ItemWaitWriteBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_wait_write);
    }
}
