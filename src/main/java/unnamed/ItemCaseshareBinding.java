/*
 * Data-binding class for the item_caseshare_re layout that holds the layout's cards, images, text
 * views and spacer as final fields. The constructor passes the component, root and local field
 * count to ViewDataBinding and stores the views. bind(view) uses the default binding component.
 * The two-argument bind asks ViewDataBinding to bind the view against that layout and casts the
 * result to this type.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

public abstract class ItemCaseshareBinding extends ViewDataBinding {

    public final CardView cardPrimary;

    public final CardView cardSecondary;

    public final ImageView imageLeft;

    public final ImageView imageRight;

    public final TextView contentText;

    public final TextView nameText;

    public final TextView priceText;

    public final TextView statusText;

    public final TextView tagText;

    public final TextView timeText;

    public final TextView titleText;

    public final Space spacer;

    // unusedText is accepted but not kept in a field
    public ItemCaseshareBinding(final Object bindingComponent, final View root,
            final int localFieldCount, final CardView cardPrimary, final CardView cardSecondary,
            final ImageView imageLeft, final ImageView imageRight,
            final TextView contentText, final TextView nameText,
            final TextView priceText, final TextView statusText,
            final TextView tagText, final TextView unusedText,
            final TextView timeText, final TextView titleText,
            final Space spacer) {
        // The superclass receives the binding component, the root view and the count of local
        // observable fields before any view field is assigned.
        super(bindingComponent,
                root,
                localFieldCount);
        // Every view except the unused text view is kept; timeText takes the argument that follows
        // the unused one.
        this.cardPrimary = cardPrimary;
        this.cardSecondary = cardSecondary;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.contentText = contentText;
        this.nameText = nameText;
        this.priceText = priceText;
        this.statusText = statusText;
        this.tagText = tagText;
        this.timeText = timeText;
        this.titleText = titleText;
        this.spacer = spacer;
    }

    public static ItemCaseshareBinding bind(
            final View view) {
        // Delegates with DataBindingUtil's default component, so callers need not supply one
        // themselves.
        return ItemCaseshareBinding.bind(view,
                DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemCaseshareBinding bind(
            final View view,
            final Object bindingComponent) {
        // The layout id tells ViewDataBinding which binding to produce for the view, and the
        // result is cast to this type.
        return (ItemCaseshareBinding) ViewDataBinding.bind(bindingComponent,
                view,
                R.layout.item_caseshare_re);
    }
}
