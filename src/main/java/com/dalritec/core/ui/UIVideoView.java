package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The surface of the video players and of the camera preview: a TextureView that keeps the
 * video's aspect ratio. By default the video fits inside the view (letterboxed); with centerCrop
 * it fills the view and the overflow is cut. When the height may change (portrait), the view
 * takes the height that the video's ratio gives for its width.
 */
public class UIVideoView extends TextureView {
    /**
     * 0 until setVideoSize; onMeasure then falls back to aspectRatio.
     */
    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;
    private boolean centerCrop;
    private boolean heightChangable = true;

    public UIVideoView(Context context) {
        super(context);
    }

    public UIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The size of the video shown, in pixels; the picture is scaled to it. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The new ratio may change the height, and the transform also needs the new size.
        requestLayout();
        updateTransform();
    }

    /** The container's width-to-height ratio, used while no video size is known. */
    public void setAspectRatio(float ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        updateTransform();
    }

    public void setHeightChangable(boolean heightChangable) {
        this.heightChangable = heightChangable;
        requestLayout();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only a height the parent leaves open is changed. An exact height is kept and the
        // transform fits the picture into it.
        if (heightChangable && width > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            float ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : aspectRatio;
            if (ratio > 0) {
                // Example: width 1080 with a 1920x1080 video gives round(607.5) = 608.
                int wanted = Math.round(width / ratio);
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    // The height never exceeds an AT_MOST bound.
                    wanted = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
                }
                height = wanted;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Until both sizes are known the texture fills the view unscaled.
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            setTransform(null);
            return;
        }
        // The texture is stretched to the view; scale it back to the video's ratio.
        float sx = (float) videoWidth / viewWidth;
        float sy = (float) videoHeight / viewHeight;
        // Fit uses the larger factor and crop the smaller. Example: a 1920x1080 video in a
        // 1080x1080 view gives sx 1.78 and sy 1. Fit scales the picture to 1080x608, centred. Crop
        // scales it to 1920x1080 and cuts the sides.
        float scale = centerCrop ? Math.min(sx, sy) : Math.max(sx, sy);
        Matrix matrix = new Matrix();
        // Scaling about the centre keeps the picture centred whichever way it is cut or padded.
        matrix.setScale(sx / scale, sy / scale, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
