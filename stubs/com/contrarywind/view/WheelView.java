/*
 * Stand-in for the wheel view of the picker library (com.contrarywind), which no registry
 * serves: a small working wheel. It draws the adapter's items in rows around the selected one,
 * scrolls by drag and fling, settles on the nearest row and reports that row's index to the
 * OnItemSelectedListener. Items are shown with toString().
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    /** How the selected row is marked: lines above and below it, or a rectangle around it. */
    public enum DividerType {
        FILL, RECT
    }

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private DividerType dividerType = DividerType.FILL;
    private boolean cyclic;
    private int itemsVisibleCount = 7;
    private int currentItem;
    private int lastReported;

    /** Scroll position in pixels; row i is centred when scrollOffset == i * itemHeight. */
    private float scrollOffset;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextSize(textSize);
        outPaint.setColor(0xFFA8A8A8);
        outPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        dividerPaint.setStyle(Paint.Style.STROKE);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                scrollOffset = clampOffset(scrollOffset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int h = itemHeight();
                int count = itemsCount();
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (count - 1) * h);
                scroller.fling(0, Math.round(scrollOffset), 0, Math.round(-velocityY), 0, 0, min, max);
                dragging = false;
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row above or below the centre moves that row to the centre.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                if (rows != 0) {
                    smoothScrollTo(Math.round(scrollOffset / itemHeight()) + rows);
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        // The first row is selected without being reported; only the user's changes are.
        lastReported = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Selects index without telling the listener, as a programmatic selection. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            currentItem = 0;
        } else {
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        lastReported = currentItem;
        scroller.forceFinished(true);
        scrollOffset = currentItem * (float) itemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Rows shown at once; an even number is raised to the next odd one so a row is centred. */
    public void setItemsVisibleCount(int count) {
        if (count < 1) {
            return;
        }
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType == null ? DividerType.FILL : dividerType;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        return Math.max(1, Math.round((fm.descent - fm.ascent) * 1.8f));
    }

    private float clampOffset(float offset) {
        if (cyclic) {
            return offset;
        }
        float max = Math.max(0, (itemsCount() - 1) * itemHeight());
        return Math.max(0, Math.min(max, offset));
    }

    private int wrap(int index) {
        int count = itemsCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private String label(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = itemHeight() * itemsVisibleCount + getPaddingTop() + getPaddingBottom();
        int desiredWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < itemsCount(); i++) {
            desiredWidth = Math.max(desiredWidth,
                    Math.round(centerPaint.measureText(label(i))) + getPaddingLeft() + getPaddingRight());
        }
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - h / 2f;
        float bottom = centerY + h / 2f;
        if (dividerType == DividerType.RECT) {
            canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom, dividerPaint);
        } else {
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, dividerPaint);
            canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, dividerPaint);
        }
        if (itemsCount() == 0) {
            return;
        }
        int centerRow = (int) Math.floor(scrollOffset / h + 0.5f);
        float shift = scrollOffset - centerRow * h;
        int half = itemsVisibleCount / 2 + 1;
        for (int r = -half; r <= half; r++) {
            int index = wrap(centerRow + r);
            if (index < 0) {
                continue;
            }
            String text = label(index);
            float rowCenter = centerY + r * h - shift;
            Paint paint = Math.abs(rowCenter - centerY) < h / 2f ? centerPaint : outPaint;
            // An item wider than the wheel is drawn smaller, so that it shows whole.
            float size = paint.getTextSize();
            float room = getWidth() - getPaddingLeft() - getPaddingRight();
            paint.setTextSize(Math.min(size, size * room / Math.max(1f, paint.measureText(text))));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, centerX, rowCenter - textBounds.exactCenterY(), paint);
            paint.setTextSize(size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            dragging = false;
            smoothScrollTo(Math.round(scrollOffset / itemHeight()));
        }
        return handled || super.onTouchEvent(event);
    }

    private void smoothScrollTo(int row) {
        int count = itemsCount();
        if (!cyclic) {
            row = Math.max(0, Math.min(count - 1, row));
        }
        int target = row * itemHeight();
        scroller.forceFinished(true);
        scroller.startScroll(0, Math.round(scrollOffset), 0, target - Math.round(scrollOffset), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                settle();
            }
        } else if (!dragging && itemsCount() > 0) {
            int h = itemHeight();
            if (Math.abs(scrollOffset - Math.round(scrollOffset / h) * h) > 0.5f) {
                smoothScrollTo(Math.round(scrollOffset / h));
            } else {
                settle();
            }
        }
    }

    /** Fixes currentItem from the scroll position and reports it once when it changed. */
    private void settle() {
        int row = Math.round(scrollOffset / itemHeight());
        int index = wrap(row);
        if (index < 0) {
            return;
        }
        currentItem = index;
        if (index != lastReported) {
            lastReported = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }
}
