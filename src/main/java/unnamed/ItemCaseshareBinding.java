package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

public abstract class ItemCaseshareBinding extends ViewDataBinding {

    public final CardView firstCard;

    public final CardView secondCard;

    public final ImageView firstImage;

    public final ImageView secondImage;

    public final TextView firstText;

    public final TextView secondText;

    public final TextView thirdText;

    public final TextView fourthText;

    public final TextView fifthText;

    public final TextView sixthText;

    public final TextView seventhText;

    public final Space spacer;

    // unusedText is accepted but not kept in a field
    public ItemCaseshareBinding(final Object bindingComponent, final View root,
            final int localFieldCount, final CardView firstCard, final CardView secondCard,
            final ImageView firstImage, final ImageView secondImage,
            final TextView firstText, final TextView secondText,
            final TextView thirdText, final TextView fourthText,
            final TextView fifthText, final TextView unusedText,
            final TextView sixthText, final TextView seventhText,
            final Space spacer) {
        // The local field count is passed through unchanged to the data binding base class.
        super(bindingComponent,
                root,
                localFieldCount);
        // Every view except the unused text view is kept; the sixth text field takes the argument
        // that follows the unused one.
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.spacer = spacer;
    }

    public static ItemCaseshareBinding bind(
            final View view) {
        // Uses the shared default binding component; this is the same as calling the two-argument
        // overload with that component.
        return ItemCaseshareBinding.bind(view,
                DataBindingDefaults.getDefaultComponent());
    }

    @Deprecated
    public static ItemCaseshareBinding bind(
            final View view,
            final Object bindingComponent) {
        // The cast succeeds only if the view was inflated from item_caseshare_re; a view from any
        // other layout fails here.
        return (ItemCaseshareBinding) ViewDataBinding.bind(bindingComponent,
                view,
                R.layout.item_caseshare_re);
    }
}
