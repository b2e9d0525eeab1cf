package com.dalritec.core.media.image.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dalritec.core.base.BaseActivity;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.PlayerConfig;

/**
 * Crops an image: the picture (intent extra {@link #EXTRA_INPUT_URI}) is shown with a frame of the
 * asked aspect ratio ({@link #EXTRA_ASPECT_X} : {@link #EXTRA_ASPECT_Y}, square by default) that the
 * user drags; {@link #completeCrop()} writes the framed part as JPEG to {@link #EXTRA_OUTPUT_URI}
 * and finishes with RESULT_OK and that URI as the result's data.
 */
public class UCropActivity<Config extends PlayerConfig> extends BaseActivity<Config> {
    public static final String EXTRA_INPUT_URI = "UCrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "UCrop.OutputUri";
    public static final String EXTRA_ASPECT_X = "UCrop.AspectRatioX";
    public static final String EXTRA_ASPECT_Y = "UCrop.AspectRatioY";
    /** The longest side the picture is decoded at. */
    public static final int MAX_SIDE = 2048;

    public Uri inputUri;
    public Uri outputUri;
    public Bitmap bitmap;
    public CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(EXTRA_ASPECT_X, 1);
        float ratioY = intent.getFloatExtra(EXTRA_ASPECT_Y, 1);
        bitmap = decode(inputUri);
        // The ratio is width over height, e.g. 16:9 gives 1.78; a zero or negative side falls back
        // to square.
        cropView = new CropView(this, bitmap, ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 1f);
        setContentView(cropView);
        // A picture that cannot be read ends the screen with RESULT_CANCELED.
        if (bitmap == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public final Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size; no pixels are decoded.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // Doubles until the longest side fits MAX_SIDE, e.g. 5000 px: 5000/2 = 2500 is still
            // over, so the sample is 4 and the side is 1250.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The stream is opened again because the first pass consumed it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts the framed part out of the picture and writes it (off the UI thread); the activity then
     * finishes with the output URI, or RESULT_CANCELED when it could not be written.
     */
    public void completeCrop() {
        if (bitmap == null || cropView == null || outputUri == null) {
            closeSimpleLoadDialog();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The frame is read on the UI thread before the worker starts, so it is the one shown at
        // the tap.
        final Rect area = cropView.getCropArea();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // The cut is in bitmap pixels; getCropArea keeps it inside the bitmap and at
                    // least 1 px each way.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
                    try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
                        // The result is OK only if the stream opened and compress reported
                        // success.
                        ok = out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (Exception ignored) {
                }
                final boolean done = ok;
                // The result and finish go back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeSimpleLoadDialog();
                        if (done) {
                            Intent data = new Intent();
                            data.setData(outputUri);
                            // The URI is given both as the result's data and as an extra.
                            data.putExtra(EXTRA_OUTPUT_URI, outputUri);
                            setResult(Activity.RESULT_OK, data);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The picture fitted into the view with the crop frame over it; dragging moves the frame.
     */
    public static class CropView extends View {
        public final Bitmap bitmap;
        public final float ratio;
        public final RectF imageRect = new RectF();
        public final RectF frame = new RectF();
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint maskPaint = new Paint();
        public float lastX, lastY;

        public CropView(Context context, Bitmap bitmap, float ratio) {
            super(context);
            this.bitmap = bitmap;
            this.ratio = ratio;
            setBackgroundColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            maskPaint.setColor(0x99000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (bitmap == null || w == 0 || h == 0) {
                return;
            }
            // Fit scale, e.g. a 1000x500 view and a 2000x2000 picture give 0.25, so the picture is
            // 500x500 and centered at x 250 to 750.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            float fw = imageRect.width();
            // The frame starts as wide as the picture and is shrunk to its height when too tall,
            // e.g. 500x500 at 16:9 gives 500x281.
            float fh = fw / ratio;
            if (fh > imageRect.height()) {
                fh = imageRect.height();
                fw = fh * ratio;
            }
            frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
                    imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, imageRect, null);
            Path mask = new Path();
            // Even-odd filling dims the part of the picture outside the frame and leaves the frame
            // clear.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(imageRect, Path.Direction.CW);
            mask.addRect(frame, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // The last point takes the raw position, so a move clamped away at an edge is
                    // not carried into the next one.
                    lastX = event.getX();
                    lastY = event.getY();
                    // Clamps the move so the frame never leaves the picture on either axis.
                    dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
                    dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /** The frame in the picture's pixels. */
        public Rect getCropArea() {
            if (bitmap == null || imageRect.width() <= 0) {
                // Before layout, the whole picture (or 1x1 without one).
                return new Rect(0, 0, bitmap == null ? 1 : bitmap.getWidth(), bitmap == null ? 1 : bitmap.getHeight());
            }
            // Converts view pixels to bitmap pixels, e.g. 2000 / 500 gives 4.
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
            int right = Math.min(bitmap.getWidth(), Math.round((frame.right - imageRect.left) * scale));
            int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - imageRect.top) * scale));
            // At least one pixel wide and high, as createBitmap requires.
            return new Rect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
        }
    }
}
