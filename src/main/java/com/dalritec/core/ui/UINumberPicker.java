/*
 * Customizes the platform NumberPicker. Every constructor runs init, which blocks focus on the
 * inner text field and uses reflection to make the selection divider transparent and zero pixels
 * high. The addView overrides restyle each EditText child to black 18 dip text as it is attached.
 * The two divider setters search NumberPicker's own declared fields by name, so they depend on
 * those private fields existing; when a field is absent, the loop ends and nothing changes.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class UINumberPicker extends NumberPicker {

    public UINumberPicker(Context context) {
        super(context);
        init();
    }

    public UINumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UINumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Replaces the private divider drawable with a solid color; any reflection failure is printed
     * and the picker keeps its existing divider.
     */
    private void setDividerColor(int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Writes the private divider height in pixels; init passes 0 together with the transparent
     * color.
     */
    private void setDividerHeight(int height) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, height);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Declared final so the constructors can call it without a subclass override changing what
     * runs during construction. Blocking descendant focus keeps the inner EditText from being
     * focused.
     */
    public final void init() {
        // block focus on the inner edit text
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // custom divider
        setDividerColor(Color.TRANSPARENT);
        setDividerHeight(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    /**
     * Style number pickers child edittext
     */
    public final void styleEditText(View child) {
        if (child instanceof EditText) {
            final EditText np = (EditText) child;
            np.setTextColor(Color.BLACK);
            np.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        }
    }
}
