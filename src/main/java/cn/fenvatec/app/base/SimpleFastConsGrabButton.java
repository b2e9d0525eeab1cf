/*
 * A TextureView that animates a round, orange, pulsing button on a background HandlerThread at
 * roughly 60 frames per second. The view creates the handler at construction and re-creates it if
 * a surface arrives after a release. Surface callbacks forward size changes and the SurfaceTexture
 * to the handler through its static helpers. Each frame message locks the surface canvas, draws
 * one frame and schedules the next frame until quit sets stopped. The radii follow the view's
 * size, and the animation state lives only in the handler.
 */
package cn.fenvatec.app.base;

import android.content.Context;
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

public class SimpleFastConsGrabButton extends TextureView implements TextureView.SurfaceTextureListener {
	public DrawHandler drawHandler;

	public SimpleFastConsGrabButton(Context context) {
		super(context);
		init();
	}

	public SimpleFastConsGrabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimpleFastConsGrabButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public final void init() {
		setSurfaceTextureListener(this);
		startDrawThread();
	}

	public final void startDrawThread() {
		HandlerThread drawARThread = new HandlerThread("DrawARThread");
		drawARThread.start();
		drawHandler = new DrawHandler(drawARThread.getLooper(), getContext());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The sizes from both specs are used whatever their mode, so with wrap_content the view
		// fills all the space its parent offers.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// drawHandler is null after onSurfaceTextureDestroyed, so a surface that becomes available
		// again starts a fresh thread.
		if (drawHandler == null) {
			startDrawThread();
		}
		DrawHandler.resize(drawHandler, getContext(), width, height);
		DrawHandler.bindSurface(drawHandler, surfaceTexture);

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (drawHandler != null) {
			DrawHandler.release(drawHandler);
			drawHandler = null;
		}
		// Returning true lets the framework release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		DrawHandler.resize(drawHandler, getContext(), width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}

	public static class DrawHandler extends Handler {
		public Surface surface;
		public boolean stopped;
		public Rect clipRect = new Rect();
		public Paint fillPaint;
		public Paint strokePaint;
		public Point center;
		public float baseRadius;
		public float smallRadius;
		public float largeRadius;
		public boolean running;
		public float wavePhase;
		public int alpha;

		/**
		 * Static, so the style and both radius limits are shared by every instance and are
		 * overwritten by each constructor and by updateSize.
		 */
		public static boolean pulseStyle = true; // true: pulse; false: drip
		public static float minRadius;
		public static float maxRadius;


		public DrawHandler(Looper looper, Context context) {
			super(looper);
			minRadius = dpToPx(context, 3.f);
			maxRadius = dpToPx(context, 15.f);

			center = new Point();

			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(0xFFFC983C);

			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(dpToPx(context, 0.5f));
			strokePaint.setColor(0xFFFC983C);
			strokePaint.setAlpha(30);
		}

		public static void resize(DrawHandler handler, Context context, int width, int height) {
			handler.updateSize(context, width, height);
		}

		public static void bindSurface(DrawHandler handler, SurfaceTexture surfaceTexture) {
			handler.startDrawing(surfaceTexture);
		}

		public static void release(DrawHandler handler) {
			handler.quit();
		}

		public final void updateSize(Context context, int width, int height) {
			clipRect.set(0, 0, width, height);
			center.set(width / 2, height / 2);

			// For a 200x100 surface, baseRadius is 40 and maxRadius is 16.
			baseRadius = Math.min(width, height) * 0.4f;
			maxRadius = baseRadius * 0.4f;
			dpToPx(context, 3.f);
			dpToPx(context, 4.f);
		}

		/**
		 * Rounds to the nearest pixel: at density 2.0, 3dp gives 3*2+0.5 = 6.5, which truncates to
		 * 6.
		 */
		public final int dpToPx(Context context, float dp) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dp * scale + 0.5f);
		}

		public final void draw(Canvas canvas) {
			if (canvas == null) {
				return;
			}
			int sc = canvas.save();
			canvas.drawColor(0xFFF2F3F3);
			canvas.restoreToCount(sc);

			if (running) {
				if (pulseStyle) {
					// wavePhase falls by 0.375 each frame from +minRadius to -minRadius and then
					// jumps back, so the inner ring shrinks by |phase| while the outer ring grows
					// by half of it.
					smallRadius = baseRadius - Math.abs(wavePhase);
					largeRadius = 0.86f * baseRadius + Math.abs(wavePhase / 2);

					// draw animation
					sc = canvas.save();
					fillPaint.setAlpha(76);
					canvas.drawCircle(center.x, center.y, smallRadius, fillPaint);
					fillPaint.setAlpha(255);
					canvas.drawCircle(center.x, center.y, largeRadius, fillPaint);
					canvas.restoreToCount(sc);

					if (running) {
						wavePhase -= 0.375f;
						if (wavePhase < -minRadius) {
							wavePhase = minRadius;
						}
					}
				} else {
					// Drip mode keeps the inner circle fixed and grows the outer one by 0.5 per
					// frame while its alpha fades from 140 by 1 per frame. With maxRadius 16 it
					// resets after 32 frames.
					smallRadius = baseRadius - maxRadius;
					largeRadius = baseRadius - maxRadius + wavePhase;

					// draw animation
					sc = canvas.save();
					fillPaint.setAlpha(alpha);
					canvas.drawCircle(center.x, center.y, largeRadius, fillPaint);
					fillPaint.setAlpha(255);
					canvas.drawCircle(center.x, center.y, smallRadius, fillPaint);

					canvas.restoreToCount(sc);

					if (running) {
						alpha -= 1f;
						alpha = (alpha < 0 ? 0 : alpha);
						wavePhase += 0.5f;
						if (wavePhase >= maxRadius) {
							resetAnimation();
						}
					}
				}
			} else {
				// When not running, the phase is forced to 0, so the rings sit still at their base
				// sizes.
				wavePhase = 0;
				smallRadius = baseRadius - Math.abs(wavePhase);
				largeRadius = 0.86f * baseRadius + Math.abs(wavePhase / 2);

				// draw animation
				sc = canvas.save();
				fillPaint.setAlpha(76);
				canvas.drawCircle(center.x, center.y, smallRadius, fillPaint);
				fillPaint.setAlpha(255);
				canvas.drawCircle(center.x, center.y, largeRadius, fillPaint);
				canvas.restoreToCount(sc);
			}
		}

		public final void quit() {
			// stopped is set first so that a frame being handled does not post the next frame.
			// quitSafely still lets messages that are already due finish.
			stopped = true;
			removeMessages(100);
			getLooper().quitSafely();
			resetAnimation();
		}

		/**
		 * Restores the start of a drip cycle: the ring at its smallest size and partly
		 * transparent.
		 */
		public final void resetAnimation() {
			wavePhase = 0;
			alpha = 140;
		}

		public final void startDrawing(SurfaceTexture surfaceTexture) {
			surface = new Surface(surfaceTexture);
			stopped = false;
			resetAnimation();
			// Removing any pending frame first keeps a single frame loop running when a surface is
			// bound again.
			removeMessages(100);
			sendEmptyMessage(100);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Canvas canvas = null;
				try {
					canvas = surface.lockCanvas(clipRect);
					// A null canvas returns before rescheduling, so frames stop until startDrawing
					// posts a new message.
					if (canvas == null) {
						return;
					}
					draw(canvas);
					// The canvas is not posted once stopped or after the surface becomes invalid.
					if (!stopped && surface.isValid()) {
						surface.unlockCanvasAndPost(canvas);
					}
				} catch (Throwable t) {
				}
				if (!stopped) {
					removeMessages(100);
					// 1000/60 is integer division, giving a 16 ms delay between frames. Exceptions
					// are ignored above, so a failed frame still schedules the next one.
					sendEmptyMessageDelayed(100, 1000 / 60);
				}
			}
		}
	}
}
