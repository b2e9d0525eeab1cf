package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.media.audio.AudioRecorder;

import java.util.Locale;

/**
 * Polls the recorder every 50 ms on its looper while started: the tip shows the time left
 * (mm:ss.cc) up to the longest voice recording (SP.getVoiceDurationMax), the listener hears the
 * time recorded, the last ten seconds and the limit.
 */
public class RecordTimer extends Handler {
    private static final int MSG_TICK = 1;

    private final TextView tipView;
    private final RecordTimerListener listener;
    private boolean counting;

    public RecordTimer(Looper looper, TextView tipView, RecordTimerListener listener) {
        super(looper);
        this.tipView = tipView;
        this.listener = listener;
    }

    public void start() {
        // Pending ticks are cleared first, so repeated starts never run two polling loops.
        removeMessages(MSG_TICK);
        sendEmptyMessage(MSG_TICK);
    }

    public void stop() {
        removeMessages(MSG_TICK);
        // Posted rather than run at once, so the flag is cleared on the timer's looper, where
        // handleMessage sets it.
        post(new Runnable() {
            @Override
            public void run() {
                if (counting) {
                    counting = false;
                    if (listener != null) {
                        listener.onHideCountdown();
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_TICK) {
            return;
        }
        // Read on every tick, so a changed limit applies at once. The limit is in seconds; the
        // recorder gives fractional seconds.
        long max = SP.getInstance().getVoiceDurationMax() * 1000L;
        long elapsed = (long) (AudioRecorder.getInstance().getRecordSeconds() * 1000);
        // Never below zero. E.g. limit 60 s, recorded 52.345 s: left is 7655 ms, shown as
        // 00:07.65.
        final long left = Math.max(0, max - elapsed);
        if (tipView != null) {
            tipView.post(new Runnable() {
                @Override
                public void run() {
                    long s = left / 1000;
                    tipView.setText(String.format(Locale.CHINESE, "%02d:%02d.%02d", s / 60, s % 60, left % 1000 / 10));
                }
            });
        }
        if (listener != null) {
            listener.onTick(elapsed);
            // With a listener, reaching the limit ends the loop: no further tick is scheduled.
            if (left <= 0) {
                counting = false;
                listener.onTimeLimitReached();
                return;
            }
            if (left <= 10000) {
                counting = true;
                // Rounds up, so 7655 ms left gives 8 and 1 ms gives 1; the countdown never reports
                // 0.
                listener.onCountdown((int) ((left + 999) / 1000));
            }
        }
        sendEmptyMessageDelayed(MSG_TICK, 50);
    }
}
