/*
 * Animated record button drawn on a TextureView by its own HandlerThread. The view creates a
 * DrawHandler on that thread's looper, sizes it in layoutCircle when the surface appears, and
 * binds the surface. Binding starts a redraw loop driven by message 100, which reposts itself
 * every 8 ms. startRecording and stopRecording switch the handler between a static icon and a
 * pulsing circle with three bobbing dots, resetting the animation state each time. When the
 * surface is destroyed the handler is released and dropped, and a new one is built if the surface
 * comes back.
 */
package cn.fenvatec.app.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import cn.fenvatec.app.R;

/**
 * 带有动效的录音提示
 * <br>
 * Tips on AudioRecorder button with dynamic effects.
 */
public class SimpleAudioRecorderButton extends TextureView implements TextureView.SurfaceTextureListener {

    public static class DrawHandler extends Handler {
        /**
         * Static, so the style choice applies to every button; true selects the two breathing
         * rings, and false selects the expanding, fading ring.
         */
        public static boolean useRingStyle = true;
        /**
         * maxPulse and pulseRadius are static and shared by every DrawHandler, so the most recent
         * constructor or layoutCircle call sets them for all instances.
         */
        public static float maxPulse;
        public static float pulseRadius;
        public Bitmap icon;
        public Paint fillPaint;
        public Paint strokePaint;
        public Paint dotPaint;
        public float dotRadius;
        public float baseRadius;
        public float outerRadius;
        public float ringRadiusA;
        public float ringRadiusB;
        public float centerY;
        public float centerX;
        public float leftX;
        public float rightX;
        public float angleA;
        public float angleB;
        public float angleC;
        public Point center;
        public int alpha;
        /**
         * Ring animation offset: in ring style it sweeps down from maxPulse to -maxPulse by 0.25
         * per frame; in the other style it grows by 0.5 per frame up to pulseRadius.
         */
        public float pulseOffset;

        public Surface surface;
        public boolean stopped;
        public boolean recording;
        /**
         * Latches true once dot A has moved 60 degrees, which starts dot B; wave2Done does the
         * same for dot C, so the three dots are staggered.
         */
        public boolean wave1Done;
        public boolean wave2Done;
        public float waveOffsetA;
        public float waveOffsetB;
        public float waveOffsetC;
        public Rect bounds = new Rect();
        public Rect surfaceRect = new Rect();

        public DrawHandler(Looper looper, Context context) {
            super(looper);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.textrecord);
            maxPulse = dpToPx(context, 3);
            // Initial dp-based sizes; layoutCircle replaces pulseRadius and dotRadius with values
            // proportional to the surface.
            pulseRadius = dpToPx(context, 15);
            dotRadius = dpToPx(context, 3);
            center = new Point();
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0xFF43ADC8);
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(dpToPx(context, 0.5f));
            strokePaint.setColor(0xFF43ADC8);
            strokePaint.setAlpha(0x1E);
            dotPaint = new Paint();
            dotPaint.setAntiAlias(true);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setColor(0xFFFFFFFF);
        }

        public final int dpToPx(Context context, float value) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; for example, 3 dp at density 2.0 gives (int) 6.5 = 6.
            return (int) (value * scale + 0.5f);
        }

        public final void bindSurface(SurfaceTexture surfaceTexture) {
            surface = new Surface(surfaceTexture);
            stopped = false;
            resetAnimation();
            // Clearing pending frames first keeps a single redraw chain; two chains would each
            // draw and advance the animation, so it would run twice as fast.
            removeMessages(100);
            sendEmptyMessage(100);
        }

        /**
         * Derives every size from half the smaller side. For a 200 x 160 surface: radius 80,
         * outerRadius 48, dotRadius 6.4, dots at x = 80, 100 and 120, and an icon square 152 px
         * wide, centred and then shifted 3 dp right and 4 dp down.
         */
        public final void layoutCircle(Context context, int w, int h) {
            surfaceRect.set(0, 0, w, h);
            center.set(w / 2, h / 2);
            float minSize = Math.min(w, h);
            float radius = minSize / 2f;
            baseRadius = radius;
            //抖动的小圆最大半径
            //the Maximum radius of a dithering small circle
            pulseRadius = 0.4f * radius;
            //小波浪点半径
            //small wave point radius
            dotRadius = 0.08f * radius;
            //外层圆半径
            //outer circle radius
            outerRadius = 0.6f * radius;
            centerY = center.y;
            centerX = center.x;
            //左右各间隔
            //separated from each other by
            leftX = centerX - 0.25f * radius;
            rightX = centerX + 0.25f * radius;
            waveOffsetA = 0f;
            waveOffsetB = 0f;
            waveOffsetC = 0f;
            wave1Done = false;
            wave2Done = false;
            angleA = 0;
            angleB = 0;
            angleC = 0;
            float diameter = radius * 2f * 0.95f;
            float left = (w - diameter) / 2f + dpToPx(context, 3);
            float top = (h - diameter) / 2f + dpToPx(context, 4);
            // Rect.set takes right and bottom, so the diameter is added to left and top.
            bounds.set((int) left, (int) top, (int) (left + diameter), (int) (top + diameter));
        }

        public final void release() {
            stopped = true;
            removeMessages(100);
            // quitSafely ends the draw thread after messages already due have run, so this handler
            // cannot be reused; the view discards it and builds a new one for the next surface.
            getLooper().quitSafely();
            waveOffsetA = 0f;
            waveOffsetB = 0f;
            waveOffsetC = 0f;
            wave1Done = false;
            wave2Done = false;
            angleA = 0;
            angleB = 0;
            angleC = 0;
            resetAnimation();
        }

        public final float waveOffset(float angle) {
            // Vertical lift of a dot in pixels, sin(angle) * 1.8 * dotRadius; with dotRadius 6.4,
            // an angle of 90 gives about 11.5 px, and angles past 180 push the dot below centre.
            return (float) Math.sin(angle * Math.PI / 180) * dotRadius * 1.8f;
        }

        public final void drawFrame(Canvas canvas) {
            if (null == canvas) return;
            int layer = canvas.save();
            // Fills the whole frame with the background colour first, because every frame repaints
            // the full locked area.
            canvas.drawColor(0xFFF8F9FB);
            canvas.restoreToCount(layer);
            if (recording) {
                if (useRingStyle) {
                    // The outer ring shrinks by |pulseOffset| and the inner ring, at 0.8 of the
                    // base radius, by half that, so both swell and shrink together as the offset
                    // swings.
                    ringRadiusA = baseRadius - Math.abs(pulseOffset);
                    ringRadiusB = baseRadius * 0.8f - Math.abs(pulseOffset / 2f);

                    layer = canvas.save();

                    fillPaint.setAlpha(0x1E);
                    canvas.drawCircle(center.x, center.y, ringRadiusA, fillPaint);
                    canvas.drawCircle(center.x, center.y, ringRadiusA - 1f, strokePaint);


                    fillPaint.setAlpha(0x1E);
                    canvas.drawCircle(center.x, center.y, ringRadiusB, fillPaint);
                    canvas.drawCircle(center.x, center.y, ringRadiusB - 1f, strokePaint);

                    fillPaint.setAlpha(0xFF);
                    canvas.drawCircle(center.x, center.y, outerRadius, fillPaint);

                    canvas.restoreToCount(layer);
                    if (recording) {
                        pulseOffset -= 0.25f;
                        // Wraps from just below -maxPulse to +maxPulse; |pulseOffset| is the same
                        // at both ends, so the radius does not jump. With maxPulse 6, one full
                        // swing takes 49 frames.
                        if (pulseOffset < -maxPulse) {
                            pulseOffset = maxPulse;
                        }
                    }
                } else {
                    ringRadiusA = baseRadius - pulseRadius;
                    ringRadiusB = baseRadius - pulseRadius + pulseOffset;

                    layer = canvas.save();
                    fillPaint.setAlpha(alpha);
                    canvas.drawCircle(center.x, center.y, ringRadiusB, fillPaint);

                    fillPaint.setAlpha(0xff);
                    canvas.drawCircle(center.x, center.y, ringRadiusA, fillPaint);

                    canvas.restoreToCount(layer);
                    if (recording) {
                        // Fades by one alpha step per frame, floored at 0. With pulseRadius 32 the
                        // ring expands over 64 frames while alpha falls from 140 to 76, and then
                        // resetAnimation starts the cycle again.
                        alpha -= 1f;
                        if (alpha < 0) alpha = 0;
                        pulseOffset += 0.5f;
                        if (pulseOffset >= pulseRadius) {
                            resetAnimation();
                        }
                    }
                }
                layer = canvas.save();
                // Dots are drawn at centerY minus their offset because canvas y grows downward, so
                // a positive sine lifts them.
                canvas.drawCircle(leftX, centerY - waveOffsetA, dotRadius, dotPaint);
                canvas.drawCircle(centerX, centerY - waveOffsetB, dotRadius, dotPaint);
                canvas.drawCircle(rightX, centerY - waveOffsetC, dotRadius, dotPaint);

                canvas.restoreToCount(layer);
                if (recording) {
                    // Each dot advances 6 degrees per frame, one full bob every 60 frames; the
                    // offset is computed before the 360 wrap, and sin 360 is 0, so the wrap is
                    // seamless.
                    angleA += 6f;
                    if (angleA >= 60) wave1Done = true;
                    waveOffsetA = waveOffset(angleA);
                    if (angleA >= 360) angleA = 0;
                    if (wave1Done) {
                        angleB += 6f;
                        if (angleB >= 60) wave2Done = true;
                        waveOffsetB = waveOffset(angleB);
                        if (angleB >= 360) angleB = 0;
                    }
                    if (wave2Done) {
                        angleC += 6f;
                        waveOffsetC = waveOffset(angleC);
                        if (angleC >= 360) angleC = 0;
                    }
                }
            } else {
                layer = canvas.save();
                canvas.drawBitmap(icon, null, bounds, null);
                canvas.restoreToCount(layer);
            }
        }

        public final void setRecording(boolean recording) {
            this.recording = recording;
            waveOffsetA = 0f;
            waveOffsetB = 0f;
            waveOffsetC = 0f;
            wave1Done = false;
            wave2Done = false;
            angleA = 0;
            angleB = 0;
            angleC = 0;
            resetAnimation();
            // Uses the same single-chain restart as bindSurface, so the new mode shows on the very
            // next frame.
            removeMessages(100);
            sendEmptyMessage(100);
        }

        public final void resetAnimation() {
            pulseOffset = 0f;
            alpha = 140;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                try {
                    // Locks the whole surface; a null canvas returns before the reschedule below,
                    // so the loop stays idle until bindSurface or setRecording posts message 100
                    // again.
                    Canvas canvas = surface.lockCanvas(surfaceRect);
                    if (null == canvas) return;
                    drawFrame(canvas);
                    // Skips posting once release has run or the surface is no longer valid; any
                    // exception from locking or drawing is swallowed, and the loop carries on.
                    if (!stopped && surface.isValid()) {
                        surface.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable t) {
                    //nothing
                }
                if (!stopped) {
                    removeMessages(100);
                    sendEmptyMessageDelayed(100, 8);
                }
            }
        }
    }

    public DrawHandler drawHandler;

    public SimpleAudioRecorderButton(Context context) {
        super(context);
        this.initialize();
    }

    public SimpleAudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public SimpleAudioRecorderButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

	public final void initialize() {
		setSurfaceTextureListener(this);
		createDrawHandler();
	}

	// 创建 drawHandler
	public final void createDrawHandler() {

		HandlerThread drawThread = new HandlerThread("DrawARThread");

		drawThread.start();

		drawHandler = new DrawHandler(drawThread.getLooper(), getContext());

	}

    //开始录音
    //start recording
    public void startRecording() {
        if (null != drawHandler) {
            drawHandler.setRecording(true);
        }
    }

    //停止录音
    //stop recording
    public void stopRecording() {
        if (null != drawHandler) {
            drawHandler.setRecording(false);
        }
    }

    @Override
    public void onMeasure(int specWidth, int specHeight) {
        int width = MeasureSpec.getSize(specWidth);
        int height = MeasureSpec.getSize(specHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * @param surface       A valid surface texture
     * @param width         The width of the surface
     * @param height        The height of the surface
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// 如果 drawHandler 被释放，重新创建
		// If drawHandler is released, re-create it.
		if (drawHandler == null) {
			createDrawHandler();
		}

		// Sizes are laid out before binding because bindSurface immediately posts the first frame,
		// which uses them.
		drawHandler.layoutCircle(getContext(), width, height);

        drawHandler.bindSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        drawHandler.layoutCircle(getContext(), width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (null != drawHandler) {
            drawHandler.release();
            drawHandler = null;
        }
        // Returning true tells TextureView it may release the SurfaceTexture, because no more
        // drawing will happen on it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
