package cn.fenvatec.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalritec.core.media.audio.AudioRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * The oscilloscope of a recording: bars of the recorder's volume messages scrolling in from the
 * right. Its handler (getOSCHandler) takes the recorder's messages; a new handler is made each
 * time the view is attached, and the listener hears that change.
 */
public class UIAudioOSCView extends View {

    /** Hears that the view's handler was replaced (prev is the one before, or null). */
    public interface OnOSCDrawHandlerChangeListener {
        void onOSCDrawHandlerChanged(Handler prev);
    }

    /** The quietest level drawn, in dB full scale; the bars grow from it up to 0 dB. */
    static final float MIN_DB = -60f;

    private final List<Float> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced on every attach. Messages sent to an older handler still add levels to this view.
     */
    private Handler handler;
    private OnOSCDrawHandlerChangeListener changeListener;

    public UIAudioOSCView(Context context) {
        this(context, null);
    }

    public UIAudioOSCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIAudioOSCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0xFFFF9440);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A handler exists before attach, so getOSCHandler never returns null.
        handler = newHandler();
    }

    private Handler newHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AudioRecorder.MSG_VOLUME) {
                    // arg1 is read as hundredths of a dB: -3000 becomes -30 dB.
                    addLevel(msg.arg1 / 100f);
                }
            }
        };
    }

    public Handler getOSCHandler() {
        return handler;
    }

    public void setOnOSCDrawHandlerChangeListener(OnOSCDrawHandlerChangeListener listener) {
        changeListener = listener;
    }

    /** The levels drawn so far (dB full scale), oldest first. */
    public List<Float> getOSCItems() {
        // A copy, so callers cannot change the levels being drawn.
        return new ArrayList<>(items);
    }

    /** Adds a level (dB full scale) at the right end. */
    public void addLevel(float db) {
        // Levels are never dropped; the list grows for the whole recording, and only the last ones
        // that fit are drawn.
        items.add(db);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Handler prev = handler;
        handler = newHandler();
        // The listener gets the old handler so it can move the recorder over to the new one.
        if (changeListener != null) {
            changeListener.onOSCDrawHandlerChanged(prev);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas, items, getWidth(), getHeight(), paint);
    }

    /**
     * Draws the last bars that fit (60 across the width), right-aligned, from the centre line up
     * and down by their level.
     */
    static void drawBars(Canvas canvas, List<Float> levels, int width, int height, Paint paint) {
        // The bar step is at least 4 px, so a view under 240 px wide fits fewer than 60 bars. At
        // 600 px the step is 10, the stroke 5 and 60 bars fit.
        float step = Math.max(4f, width / 60f);
        paint.setStrokeWidth(step / 2);
        int fit = (int) (width / step);
        int from = Math.max(0, levels.size() - fit);
        float centerY = height / 2f;
        for (int i = from; i < levels.size(); i++) {
            // Maps -60..0 dB onto 0..1: -30 dB gives 0.5; quieter is 0 and louder is 1.
            float v = Math.max(0f, Math.min(1f, (levels.get(i) - MIN_DB) / -MIN_DB));
            // At least 1 px each way, so silence still draws a short mark.
            float half = Math.max(1f, v * height / 2f);
            // The newest bar is centred step/2 from the right edge: at width 600 and step 10, x =
            // 595, then 585 for the one before.
            float x = width - (levels.size() - i) * step + step / 2;
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
