package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_wait_pass, a passed (or online) note: its published title, its topic and its
 * submit time.
 */
public abstract class ItemWaitPassBinding extends ViewDataBinding {

    public final TextView tvTitleUp;

    public final TextView tvSubmitTime;

    public final TextView tvTitle;

    public final LinearLayout layoutItem;

    /**
     * Views arrive by position from ItemWaitPassBindingImpl; keep this order in step with its
     * casts.
     */
    protected ItemWaitPassBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvTitleUp,
            TextView tvSubmitTime,
            TextView tvTitle,
            LinearLayout layoutItem) {
        super(bindingComponent, root, localFieldCount);
        this.tvTitleUp = tvTitleUp;
        this.tvSubmitTime = tvSubmitTime;
        this.tvTitle = tvTitle;
        this.layoutItem = layoutItem;
    }

    /**
     * The cast holds only when view is the root of an item_wait_pass layout.
     */
    public static ItemWaitPassBinding bind(View view) {
        return (ItemWaitPassBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_wait_pass);
    }
}
