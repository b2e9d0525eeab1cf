/*
 * Stand-in for the zoomable image view library (com.github.chrisbanes.photoview), of which Maven
 * Central serves only the older 1.2.4, under another package (uk.co.senab.photoview): a small
 * working ImageView that shows its image fitted to the view and lets the user zoom it (pinch, or
 * double tap to toggle) and pan it while zoomed. While zoomed, a drag stays with the image until
 * it reaches the image's edge, so a surrounding pager can still turn pages.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    /**
     * Zoom here runs from 1 to 4, and a double tap toggles between 1 and 2.5. PhotoView's defaults
     * are 1, 1.75 and 3, and its double tap steps through all three.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private static final float MAX_SCALE = 4f;

    /** Fits the drawable into the view, centred. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > MIN_SCALE + 0.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return true;
                }
                float before = currentRect().left;
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                ViewParent parent = getParent();
                if (parent != null && Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(currentRect().left - before) < 0.5f) {
                    // At the image's edge: let the parent (a pager) take the drag.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
    }

    /** The current zoom, 1 when the image is fitted. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix == null) {
            // Called from ImageView's constructor (android:src), before this view's fields exist.
            return;
        }
        suppMatrix.reset();
        updateBaseMatrix();
    }

    /**
     * Every scale type is ignored here, so the image is always fitted and centred. PhotoView fits
     * the image by the scale type it is given.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Zooming works on the image matrix, so the scale type stays MATRIX.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Keep the gesture while zoomed; when fitted, a pager may take horizontal drags.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF currentRect() {
        Drawable d = getDrawable();
        if (d == null) {
            displayRect.setEmpty();
            return displayRect;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image on screen (centred where smaller than the view), then shows it. */
    private void applyMatrix() {
        RectF rect = currentRect();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
