package com.dalritec.core.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * The bar that BaseActivity and BaseFragment show at the top of a screen: a Toolbar with a
 * centred title (or a custom centre view), an optional back icon, a right-hand container and
 * menu, and a one-pixel bottom line. Built in code; the owner decides where it sits.
 */
public class BaseToolbar extends LinearLayout {
    /**
     * Receives the toolbar's navigation and menu clicks.
     */
    public interface Callback {
        void onToolbarNavigationClick();

        void onToolbarMenuItemClick(int groupId, int itemId);
    }

    private final Toolbar toolbar;
    private final TextView titleView;
    private final FrameLayout centerContainer;
    private final LinearLayout rightContainer;
    private final View bottomLine;
    private Callback callback;
    private View centerCustomView;
    private View rightView;
    private boolean backEnabled;

    public BaseToolbar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        toolbar = new Toolbar(context);
        // Both kinds of inset are zeroed so the theme's default start inset can't push the custom
        // views over and put the centred title off the bar's middle.
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        // The theme's action bar size is both the minimum and the layout height, so the Toolbar
        // never shrinks below it.
        toolbar.setMinimumHeight(actionBarSize(context));
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, actionBarSize(context)));

        centerContainer = new FrameLayout(context);
        Toolbar.LayoutParams centerParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The title sits in this container so a custom centre view can take the same slot with the
        // same gravity.
        toolbar.addView(centerContainer, centerParams);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Caps the title at two thirds of the screen width (e.g. 720 px on a 1080 px screen), so a
        // long title ends in an ellipsis before it reaches the right-hand views.
        titleView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        centerContainer.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        Toolbar.LayoutParams rightParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
        toolbar.addView(rightContainer, rightParams);

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE5E5E5);
        // One pixel, not 1 dp, so the line stays a hairline at any density.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        // Both listeners read the callback at click time, so setCallback may come before or after
        // them; with no callback the click is ignored.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onToolbarNavigationClick();
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.onToolbarMenuItemClick(item.getGroupId(), item.getItemId());
                    return true;
                }
                // Without a callback the menu click is reported as unhandled.
                return false;
            }
        });
    }

    /**
     * The theme's actionBarSize in pixels. When the theme lacks it or it resolves to 0 or less, 48
     * dp rounded is used, e.g. 132 px at density 2.75.
     */
    public static int actionBarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            int size = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            if (size > 0) {
                return size;
            }
        }
        return (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Centres the title (the default), or puts it at the start.
     */
    public void setTitleCentered(boolean centered) {
        // The centre container is always added with Toolbar.LayoutParams, so this cast holds.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) centerContainer.getLayoutParams();
        params.gravity = centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        // Setting the params back makes the new gravity take effect at the next layout.
        centerContainer.setLayoutParams(params);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /**
     * Puts a view in the centre in place of the title; null brings the title back.
     */
    public void setCenterCustomView(View view) {
        // Only the view added here is removed; the title stays in the container and is hidden or
        // shown instead.
        if (centerCustomView != null) {
            centerContainer.removeView(centerCustomView);
            centerCustomView = null;
        }
        if (view != null) {
            // addView throws for a view that still has a parent, so the view is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            centerCustomView = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Keeps the view's own width and height when it has them, else wraps the width and
            // fills the bar's height; gravity is always centre.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    lp != null ? lp.width : FrameLayout.LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            centerContainer.addView(view, params);
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts a view at the right end; null clears it.
     */
    public void setRightView(View view) {
        // Replaces rather than stacks: the previous right view goes first. Views added directly
        // through getRightContainer are left alone.
        if (rightView != null) {
            rightContainer.removeView(rightView);
            rightView = null;
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            rightView = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    lp != null ? lp.width : LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            rightContainer.addView(view, params);
        }
    }

    public void setBackEnabled(boolean enabled) {
        // Records what was asked for; isBackEnabled reports this flag, not the icon.
        backEnabled = enabled;
        if (enabled) {
            Drawable icon = ContextCompat.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            if (icon != null) {
                // Mutating before tinting keeps the tint off other users of the same drawable.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, 0xFF333333);
            }
            toolbar.setNavigationIcon(icon);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public void setMenu(int menuRes) {
        // Clearing first stops a new menu from adding to the old items; menuRes 0 only clears.
        toolbar.getMenu().clear();
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The drawable covers the whole bar (toolbar and line area).
     */
    public void setBarBackground(Drawable drawable) {
        // This replaces the white background set in the constructor.
        setBackground(drawable);
    }
}
