/*
 * Draws outlined text by stacking a second TextView, painted with a 6-pixel white stroke,
 * underneath this view's own filled text. The inner view is built from the same XML attributes, so
 * it starts with the same text size and font. Each measure pass copies this view's text into it,
 * and layout bounds and layout params are forwarded, so both views place the same glyphs in the
 * same box. onDraw paints the stroke first and the normal fill over it.
 */
package cn.fenvatec.app.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 描边TextView
 */
public class StrokeTextView extends AppCompatTextView {
    public TextView textView;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing the same AttributeSet lets the inner view read the same text attributes as this
        // view, so the outline matches the fill glyph for glyph.
        textView = new TextView(context, attrs);
        initPaint(attrs);
    }

    @SuppressLint("ResourceType")
    public void initPaint(AttributeSet attrs) {
        TextPaint tp = textView.getPaint();
        tp.setStrokeWidth(6);
        tp.setStyle(Paint.Style.STROKE);
        textView.setTextColor(Color.WHITE);
        // Gravity is copied once here; a later setGravity on this view does not reach the inner
        // view.
        textView.setGravity(getGravity());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is drawn first so the normal fill painted by super covers the inner half of
        // the outline, leaving only the outer edge visible.
        textView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text0 = textView.getText();
        CharSequence text1 = getText();
        // The inner view's text is only reset when it differs from this view's text, and a redraw
        // is queued so the outline follows text changed after construction.
        if (text0 == null || (! text0.equals(text1))) {
            textView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }
}
