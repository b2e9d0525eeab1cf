/*
 * Base for custom view groups that call the onInit and onInitAttributes hooks from every
 * constructor, passing null attrs from the code-only one. It draws, but it lays out no children
 * unless a subclass overrides onLayout.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class BaseViewGroup extends ViewGroup {

    public BaseViewGroup(Context context) {
        super(context);
        initialize();
        initAttributes(null);
    }

    private void initialize() {
        // ViewGroup skips onDraw by default, so drawing is switched on here.
        setWillNotDraw(false);
        // Runs inside the constructor before subclass field initializers, so any initializer a
        // subclass declares overwrites fields set here.
        onInit();
    }

    private void initAttributes(AttributeSet attrs) {
        onInitAttributes(attrs);
    }

    /** @noinspection EmptyMethod*/
    public void onInit() {
        // do nothing...
    }

    /** @noinspection EmptyMethod*/
    public void onInitAttributes(@Nullable AttributeSet attrs) {
        // do nothing...
    }

    /** @noinspection EmptyMethod*/
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // do nothing...
    }

    public int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        initAttributes(attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        initAttributes(attrs);
    }
}
