package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of item_caseshare_online, an online case-share video: its cover in the horizontal or the
 * vertical frame, its titles and its shooting times.
 */
public abstract class OnlineItemBinding extends ViewDataBinding {

    public final View topSpace;

    public final LinearLayout horizontalLayout;

    public final ImageView horizontalCover;

    public final LinearLayout verticalLayout;

    public final ImageView verticalCover;

    public final TextView seqTitle;

    public final TextView titleText;

    public final TextView shotTimeStart;

    public final TextView shotTimeEnd;

    /**
     * The generated implementation passes in the views of item_caseshare_online already found.
     * These fields never change afterwards.
     */
    protected OnlineItemBinding(Object bindingComponent, View root, int localFieldCount,
            View topSpace,
            LinearLayout horizontalLayout,
            ImageView horizontalCover,
            LinearLayout verticalLayout,
            ImageView verticalCover,
            TextView seqTitle,
            TextView titleText,
            TextView shotTimeStart,
            TextView shotTimeEnd) {
        super(bindingComponent, root, localFieldCount);
        this.topSpace = topSpace;
        this.horizontalLayout = horizontalLayout;
        this.horizontalCover = horizontalCover;
        this.verticalLayout = verticalLayout;
        this.verticalCover = verticalCover;
        this.seqTitle = seqTitle;
        this.titleText = titleText;
        this.shotTimeStart = shotTimeStart;
        this.shotTimeEnd = shotTimeEnd;
    }

    public static OnlineItemBinding bind(View view) {
        // Uses the default binding component. The view must be the root of an inflated
        // item_caseshare_online for the cast to hold.
        return (OnlineItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_caseshare_online);
    }
}
