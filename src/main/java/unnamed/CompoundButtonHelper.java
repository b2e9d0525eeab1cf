/*
 * Applies the button drawable and the button tint of a CompoundButton from XML attributes and from
 * later setter calls. loadFromAttributes picks the drawable, preferring the compat attribute and
 * then the platform one, and forwards any tint and tint mode through ButtonCompat. The tint
 * setters record their values and flags. applyButtonDrawable then wraps the current drawable,
 * tints it and sets it back on the view. The helper also widens the left compound padding on old
 * API levels and offers a toggle that reapplies the drawable on alternate calls.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;

public class CompoundButtonHelper {
    public final CompoundButton view;

    public ColorStateList buttonTintList = null;
    public PorterDuff.Mode buttonTintMode = null;

    /**
     * These two flags, not null checks, decide whether a tint list or tint mode is applied. An
     * explicit null tint therefore still counts as set.
     */
    public boolean hasButtonTint = false;
    public boolean hasButtonTintMode = false;

    /**
     * Flips on each toggleRefresh call. When set, the next toggleRefresh does nothing.
     */
    public boolean skipNextRefresh;

    public CompoundButtonHelper(CompoundButton view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        final Context context = view.getContext();
        final int[] attrsArray = R.styleable.CompoundButton;
        final TintedAttributes a = TintedAttributes.obtainStyledAttributes(
                context,
                attrs,
                attrsArray, defStyleAttr, 0);



        // Records the resolved attribute data for the view before any value is read.
        ViewAttributeUtils.saveAttributeDataForStyleable(view, view.getContext(), attrsArray, attrs, a.getWrappedTypeArray(), defStyleAttr, 0);

        try {
            boolean useDefaultButtonTint = false;
            // The compat button attribute wins when it names a drawable that loads. If it is
            // absent, is 0 or throws NotFoundException, the flag stays false and android:button is
            // tried instead.
            if (a.hasValue(R.styleable.CompoundButton_buttonCompat)) {
                int resourceId = a.getResourceId(R.styleable.CompoundButton_buttonCompat, 0);
                if (resourceId != 0) {
                    try {
                        view.setButtonDrawable(ResourceLoader.getDrawable(view.getContext(), resourceId));
                        useDefaultButtonTint = true;
                    } catch(Resources.NotFoundException e) {
                    }
                }
            }

            if (useDefaultButtonTint == false) {
                if (a.hasValue(R.styleable.CompoundButton_android_button)) {
                    int resourceId = a.getResourceId(R.styleable.CompoundButton_android_button, 0);
                    if (resourceId != 0) {
                        view.setButtonDrawable(ResourceLoader.getDrawable(view.getContext(), resourceId));
                    }
                }
            }

            if (a.hasValue(R.styleable.CompoundButton_buttonTint)) {
                ButtonCompat.setButtonTintList(view, a.getColorStateList(R.styleable.CompoundButton_buttonTint));
            }

            if (a.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                // A tint mode value of -1, or one that cannot be parsed, maps to null through
                // parseTintMode's fallback.
                ButtonCompat.setButtonTintMode(view
        , TintUtils.parseTintMode(a.getInt(R.styleable.CompoundButton_buttonTintMode, -1)
                        , null));
            }
        } finally {
            // The styled attributes are recycled in finally, so they are released even if setting
            // a drawable throws.
            a.recycle();
        }
    }

    public void setButtonTintList(ColorStateList tint) {
        this.buttonTintList = tint;
        this.hasButtonTint = true;

        applyButtonDrawable();
    }

    public ColorStateList getButtonTintList() {
        return buttonTintList;
    }

    public void setButtonTintMode(PorterDuff.Mode tintMode) {
        this.buttonTintMode = tintMode;
        this.hasButtonTintMode = true;

        applyButtonDrawable();
    }

    public PorterDuff.Mode getButtonTintMode() {
        return buttonTintMode;
    }

    public void applyButtonDrawable() {
        Drawable buttonDrawable = ButtonCompat.getButtonDrawable(view);
        // Does nothing when there is no drawable or when neither tint nor mode was set. In those
        // cases the view keeps its drawable untouched.
        if (buttonDrawable != null && (hasButtonTint || hasButtonTintMode)) {
            // mutate() gives the wrapped drawable its own state, so tinting it does not change
            // other users of the same drawable.
            buttonDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(buttonDrawable).mutate();
            if (hasButtonTint) {
                androidx.core.graphics.drawable.DrawableCompat.setTintList(buttonDrawable, buttonTintList);
            }
            if (hasButtonTintMode) {
                androidx.core.graphics.drawable.DrawableCompat.setTintMode(buttonDrawable, buttonTintMode);
            }
            if (buttonDrawable.isStateful()) {
                // Copies the view's current drawable state so the tint matches states such as
                // checked or pressed right away.
                buttonDrawable.setState(view.getDrawableState());
            }
            view.setButtonDrawable(buttonDrawable);
        }
    }

    public int adjustCompoundPaddingLeft(int superResult) {
        // Only below API 17 is the drawable's intrinsic width added. For example, a 20 px button
        // on a padding of 8 gives 28. On newer levels the value is returned unchanged.
        if (Build.VERSION.SDK_INT < 17) {
            Drawable buttonDrawable = ButtonCompat.getButtonDrawable(view);
            if (buttonDrawable != null) {
                superResult += buttonDrawable.getIntrinsicWidth();
            }
        }
        return superResult;
    }

    public void toggleRefresh() {
        // Calls alternate: the first applies the drawable and sets the flag, the second only
        // clears it, the third applies again, and so on.
        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            skipNextRefresh = true;
            applyButtonDrawable();
        }
    }
}
