/*
 * Looks up the material calendar style from the theme once and turns its day and year style
 * references into ResourceStyle objects, held in final fields. It also builds a Paint set to the
 * range fill color. The constructor reads every attribute from one TypedArray and recycles it
 * last, so each instance is a fixed snapshot of the theme of the context passed in.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.google.android.material.R;
import com.google.android.material.datepicker.MaterialCalendar;

public final class CalendarStyles {
    public final ResourceStyle dayInvalidStyle;
    public final ResourceStyle dayStyle;
    public final ResourceStyle daySelectedStyle;
    public final ResourceStyle dayTodayStyle;
    public final ResourceStyle yearStyle;
    public final ResourceStyle yearSelectedStyle;
    public final ResourceStyle yearTodayStyle;
    public final Paint rangeFillPaint;

    public CalendarStyles(Context context) {
        TypedArray obtainStyledAttributes =
                context.obtainStyledAttributes(
                        AttrResolver.resolve(context, R.attr.materialCalendarStyle, MaterialCalendar.class.getCanonicalName()),
                        R.styleable.MaterialCalendar);
        // getResourceId returns 0 when the style lacks the attribute, and that 0 goes to
        // ResourceStyle.create as is.
        dayStyle =
                ResourceStyle.create(
                        context, obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_dayStyle, 0));
        dayInvalidStyle =
                ResourceStyle.create(
                        context,
                        obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_dayInvalidStyle, 0));
        daySelectedStyle =
                ResourceStyle.create(
                        context,
                        obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_daySelectedStyle, 0));
        dayTodayStyle =
                ResourceStyle.create(
                        context,
                        obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_dayTodayStyle, 0));
        // The color list has to be read before recycle; only its default color is kept for the
        // paint, so state-specific colors are dropped.
        ColorStateList colorStateList =
                ColorStateUtils.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendar_rangeFillColor);
        yearStyle =
                ResourceStyle.create(
                        context, obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_yearStyle, 0));
        yearSelectedStyle =
                ResourceStyle.create(
                        context,
                        obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_yearSelectedStyle, 0));
        yearTodayStyle =
                ResourceStyle.create(
                        context,
                        obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendar_yearTodayStyle, 0));
        rangeFillPaint = new Paint();
        rangeFillPaint.setColor(colorStateList.getDefaultColor());
        // Recycling hands the array back for reuse, so no attribute may be read from it after this
        // line.
        obtainStyledAttributes.recycle();
    }
}
