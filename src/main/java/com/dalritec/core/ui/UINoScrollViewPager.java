package com.dalritec.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that the finger does not page: its pages change only through setCurrentItem (the
 * tab bar).
 */
public class UINoScrollViewPager extends ViewPager {

    public UINoScrollViewPager(Context context) {
        super(context);
    }

    public UINoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so a page's own views still get every touch.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes nothing, so a swipe neither pages nor is swallowed here.
        return false;
    }
}
