package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;

/**
 * Binding of item_wait_modify, a note sent back for changes: its title, submit time and time left,
 * and the list of reasons it was sent back.
 */
public abstract class ItemWaitModifyBinding extends ViewDataBinding {

    public final RecyclerView recycleItemPass;

    public final TextView tvTitle;

    public final TextView tvSubmitTime;

    public final TextView tvExpireTime;

    public final LinearLayout layoutItem;

    /**
     * The view parameters are filled by position from ItemWaitModifyBindingImpl; their order must
     * match its casts.
     */
    protected ItemWaitModifyBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView recycleItemPass,
            TextView tvTitle,
            TextView tvSubmitTime,
            TextView tvExpireTime,
            LinearLayout layoutItem) {
        super(bindingComponent, root, localFieldCount);
        this.recycleItemPass = recycleItemPass;
        this.tvTitle = tvTitle;
        this.tvSubmitTime = tvSubmitTime;
        this.tvExpireTime = tvExpireTime;
        this.layoutItem = layoutItem;
    }

    /**
     * The cast holds only when view is the root of an item_wait_modify layout.
     */
    public static ItemWaitModifyBinding bind(View view) {
        return (ItemWaitModifyBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_wait_modify);
    }
}
