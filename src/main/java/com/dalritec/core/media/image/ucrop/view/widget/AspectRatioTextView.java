/*
 * Shows an aspect ratio as text and, while the view is selected, draws a dot under it. The ratio
 * comes from XML attributes in the constructor or from setAspectRatio. Either way it is stored as
 * ratioX, ratioY and ratio, and updateTitle rebuilds the label from them. updateColors sets one
 * color for both the selected text and the dot paint.
 */
package com.dalritec.core.media.image.ucrop.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dalritec.core.R;
import com.dalritec.core.media.image.ucrop.model.AspectRatio;

import java.util.Locale;

import unnamed.ResourceHelper;

/**
 * TextView that shows an aspect ratio and draws a dot below the text while selected.
 */
@SuppressLint("AppCompatCustomView")
public class AspectRatioTextView extends TextView {

    public Paint paint;

    /**
     * ratio is ratioX / ratioY, or 0 when either side is 0; swapRatio also uses it briefly as a
     * temporary.
     */
    public float ratioX, ratioY, ratio;
    public String title;
    public int dotSize;
    /**
     * Reused by onDraw to receive the clip bounds, so no Rect is allocated per frame.
     */
    public final Rect bounds = new Rect();

    public AspectRatioTextView(Context context) {
        this(context, null);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context.obtainStyledAttributes(attrs, R.styleable.ucrop_AspectRatioTextView));
    }

    public final void updateColors(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
        // The selected state comes first because {0} ends its state spec at once and so matches
        // any state; swapping the rows would make every state use the fallback widget color.
        final ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{0}
                },
                new int[]{
                        color,
                        ResourceHelper.getColor(getContext(), R.color.ucrop_color_widget)
                });
        setTextColor(csl);
    }

    public float getRatio(boolean isInitialLayout) {
        if (isInitialLayout) {
            // Each call with true swaps again, so 16:9 becomes 9:16 (ratio 0.5625) and a second
            // call restores 16:9.
            swapRatio();
            updateTitle();
        }
        return ratio;
    }

    public final void readAttributes(TypedArray typedArray) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        title = typedArray.getString(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_title);

        ratioX = typedArray.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_x, 0);
        ratioY = typedArray.getFloat(R.styleable.ucrop_AspectRatioTextView_ucrop_artv_ratio_y, 0);
        ratio = (ratioX == 0 || ratioY == 0) ? 0 : ratioX / ratioY;

        dotSize = getContext().getResources().getDimensionPixelSize(R.dimen.ucrop_size_dot_scale_text_view);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        updateTitle();
        updateColors(getResources().getColor(R.color.ucrop_color_widget_active));

        // Recycling must be the last step, because the array cannot be read afterwards.
        typedArray.recycle();
    }

    public final void updateTitle() {
        if (!TextUtils.isEmpty(title)) {
            setText(title);
        } else {
            // The casts truncate, so 16.0 and 9.0 give "16:9" but 1.5 gives "1"; Locale.US keeps
            // the digits ASCII.
            setText(String.format(Locale.US, "%d:%d", (int) ratioX, (int) ratioY));
        }
    }

    /**
     * Swap ratio X and Y and recalculate ratio.
     */
    public final void swapRatio() {
        // Skipped when ratio is 0, so ratioX / ratioY is never computed with a zero side. Example
        // 4:3: ratio holds 4, ratioX becomes 3, ratioY 4, ratio 0.75.
        if (ratio != 0) {
            ratio = ratioX;
            ratioX = ratioY;
            ratioY = ratio;
            ratio = ratioX / ratioY;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected()) {
            canvas.getClipBounds(bounds);
            final float x = (bounds.right - bounds.left) / 2.0f;
            // The dot's center sits dotSize above the bottom edge, and its radius uses integer
            // division, so a dotSize of 5 gives a radius of 2.
            canvas.drawCircle(x, bounds.bottom - dotSize, dotSize / 2, paint);
        }
    }

    public void setActiveColor(int color) {
        updateColors(color);
        // Invalidation redraws the dot with the new paint color.
        invalidate();
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        title = aspectRatio.getTitle();
        ratioX = aspectRatio.getRatioX();
        ratioY = aspectRatio.getRatioY();
        ratio = (ratioX == 0 || ratioY == 0) ? 0 : ratioX / ratioY;
        updateTitle();
    }
}
