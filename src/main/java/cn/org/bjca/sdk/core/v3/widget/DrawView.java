package cn.org.bjca.sdk.core.v3.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class provides a simple view to be used as a canvas to sketch a signature on the screen.
 * It provides a way to export the signature to a Bitmap object via the <b>getBitmap</b> method,
 * and provides a way to set a background image resource in the <b>setBackgroundImage</b> method.
 */
public class DrawView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    private Touch touchListener;
    private Context context;

    private Canvas canvas;
    private Bitmap bitmap;

    // current paint width
    private int paintWidth = 6;
    // current paint color
    private int paintColor = Color.BLACK;
    // canvas colour
    private int canvasColor = Color.WHITE;

    private float lastX, lastY;

    // 是否存在笔迹
    private boolean hasContent = false;

    public float minX = -1, minY = -1, maxX = -1, maxY = -1;

    /**
     * Create the view and set up the paint.
     *
     * @param context
     *            the Context
     */
    public DrawView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Initialize paint parameters.
     *
     * @param context
     *            Context
     */
    private void init(Context context) {
        this.context = context;

        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setColor(paintColor);
        this.paint.setStrokeWidth(paintWidth);
    }

    /**
     * On finger move.
     *
     * @param event
     *            MotionEvent
     */
    private void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Distances from the last recorded point; moves under 3 pixels on both axes are skipped so
        // tiny jitter does not add curve segments.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 3 || dy >= 3) {
            // The curve ends at the midpoint between the previous and current touch, using the
            // previous touch as control point; e.g. last (10,10) and now (20,14) gives control
            // (10,10) and end (15,12), which smooths joins between segments.
            float cX = (x + lastX) / 2;
            float cY = (y + lastY) / 2;

            path.quadTo(lastX, lastY, cX, cY);

            // The last point advances only when a segment was added, so skipped small moves
            // accumulate until one reaches 3 pixels.
            this.lastX = x;
            this.lastY = y;
        }
        // Bounds grow from the last accepted point, not the raw event, so a skipped move does not
        // widen them.
        updateBounds(lastX, lastY);
    }

    /**
     * Extract the sketch, in the form of a bitmap.
     *
     * @return the backing <b>Bitmap</b>, or null if nothing has been drawn
     */
    public Bitmap getBitmap() {
        // Nothing counts as drawn until the first finger lift sets hasContent, so a stroke still
        // in progress returns null here.
        if (!hasContent) {
            return null;
        }
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        this.setDrawingCacheEnabled(false);
        this.destroyDrawingCache();
        // The returned object is the view's own backing bitmap, which later drawing and clear()
        // keep changing.
        return bitmap;
    }

    /**
     * 获取裁剪区域的bitmap
     */
    public Bitmap getResizeBitmap() {
        // Null means nothing was drawn, and the crop is skipped.
        Bitmap bmp = getBitmap();
        if (bmp == null) {
            return null;
        }
        Log.e("TAG", String.format("minX= %s\tminY= %s\tmaxX= %s\tmaxY= %s\t", minX, minY, maxX, maxY));
        // Crops to the tracked stroke bounds. Fractions are dropped on each edge separately; e.g.
        // minX 12.7 and maxX 80.2 give x 12 and width 68.
        return Bitmap.createBitmap(bmp,
                (int) minX,
                (int) minY,
                (int) maxX - (int) minX,
                (int) maxY - (int) minY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The finished strokes on the bitmap go first, then the stroke in progress on top, since
        // that stroke is not on the bitmap until the finger lifts.
        canvas.drawBitmap(this.bitmap, 0, 0, paint);
        canvas.drawPath(path, paint); // 绘图路径
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Every size change replaces the backing bitmap and canvas with an empty one of the new
        // size, so earlier strokes are lost and hasContent is cleared. The bounds fields are reset
        // as well.
        bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true); // 设置位图透明度
        canvas = new Canvas(bitmap);
        hasContent = false;
        minX = minY = maxX = maxY = -1;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            // Called with true on every event, including moves, so a move reports true and then
            // false.
            touchListener.OnTouch(true);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchListener != null) {
                    touchListener.OnTouch(false);
                }
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                hasContent = true;
                // On lift the stroke is committed to the bitmap and the path emptied, so onDraw
                // stops drawing it separately.
                canvas.drawPath(path, paint);
                path.reset();
                // A point is drawn at the lift spot so that a tap with no move still leaves a dot.
                canvas.drawPoint(event.getX(), event.getY(), paint);
                updateBounds(event.getX(), event.getY());
                break;
        }

        invalidate();
        return true;
    }

    /**
     * Change the background image with the specified resource.
     *
     * @param resId
     *            the image resource id
     */
    public void setBackgroundImage(int resId) {
        super.setBackgroundResource(resId);
    }

    /**
     * Set the canvas colour.
     *
     * @param canvasColor
     *            {@link Color}
     */
    public void setCanvasColor(int canvasColor) {
        // Stored only; nothing here reads it when drawing or clearing.
        this.canvasColor = canvasColor;
    }

    /**
     * Change the drawing color of the paint.
     *
     * @param color
     *            {@link Color}
     */
    public void setPaintColor(int color) {
        this.paintColor = color;
        paint.setColor(color);
    }

    /**
     * Change the drawing width of the paint.
     *
     * @param width
     *            paint stroke width
     */
    public void setPaintWidth(int width) {
        this.paintWidth = width;
        paint.setStrokeWidth(width);
    }

    private void touchDown(MotionEvent event) {
        // Starts a fresh path at the touch point; the earlier strokes already live on the bitmap.
        path.reset();
        float x = event.getX();
        float y = event.getY();

        lastX = x;
        lastY = y;

        this.path.moveTo(x, y);
    }

    /**
     * Expands the crop box around a point by the stroke width and clamps it to the canvas. A value
     * of -1 means the bound is not set yet. Points outside the canvas on one axis are ignored for
     * that axis only; e.g. width 6 and x 3 give minX 0 and maxX 9.
     */
    public void updateBounds(float x, float y) {
        //更新边界值
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if ((x >= 0) && (x <= width)) {
            if (((x - paintWidth) < minX) || (minX == -1))//根据画笔宽度来最终优化minx，也就是左边距影响画的位置，所以必须优化
            {
                minX = (x - paintWidth);
                if (minX < 0) {
                    minX = 0;//不能超出边界
                }
            }
            if (((x + paintWidth) > maxX) || (maxX == -1))//根据画笔宽度来最终优化maxx，也就是右边距影响画的位置，所以必须优化
            {
                maxX = (x + paintWidth);
                if (maxX > width) {
                    maxX = width;
                }
            }

        }

        if ((y >= 0) && (y <= height)) {
            if (((y - paintWidth) < minY) || (minY == -1))//根据画笔宽度来最终优化miny，也就是上面边距影响画的位置，所以必须优化
            {
                minY = (y - paintWidth);
                if (minY < 0) {
                    minY = 0;
                }
            }
            if (((y + paintWidth) > maxY) || (maxY == -1))//根据画笔宽度来最终优化maxy，也就是下面边距影响画的位置，所以必须优化
            {
                maxY = (y + paintWidth);
                if (maxY > height) {
                    maxY = height;
                }
            }
        }
    }


    /**
     * Clear canvas & variable(s).
     */
    public void clear() {
        if (canvas != null) {
            hasContent = false;
            paint.setColor(paintColor);
            paint.setStrokeWidth(paintWidth);
            // Clearing with CLEAR mode makes every pixel transparent, so the view background shows
            // through. The bounds fields are not reset here, so a later crop still covers earlier
            // strokes.
            canvas.drawColor(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public interface Touch {
        void OnTouch(boolean isDown);
    }
}
