/*
 * Handler that polls the audio recorder's elapsed seconds every 100 ms on its looper and shows
 * them as mm:ss in a TextView. Through the listener it counts down the last ten seconds and ends
 * the run when the maximum minutes are reached. Message 100 drives the polling loop, 0 removes
 * queued polls, and 200 performs the time-up step.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.media.audio.AudioRecorder;

public class RecordTimeTicker extends Handler {

    public RecordTimeListener listener;

    private static final int msgUpdateTime = 100;
    private static final int msgMaxTime = 200;

    /**
     * Computed once at class load from the stored maximum voice duration in seconds; 180 seconds
     * gives 3.
     */
    public static final int maxMinutes = (int) MathUtil.divide(SP.getInstance().getVoiceDurationMax(), 60.0);

    public TextView timeView;

    public RecordTimeTicker(Looper looper, TextView timeView, RecordTimeListener listener) {
        super(looper);
        this.timeView = timeView;
        this.listener = listener;
    }

    public void start() {
        sendEmptyMessage(msgUpdateTime);
    }

    @SuppressLint("SetTextI18n")
    public void reset() {
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText("00:00");
        }
        if (listener != null) {
            listener.onReset();
        }
        sendEmptyMessage(msgUpdateTime);
    }

    public void resume() {
        sendEmptyMessage(msgUpdateTime);
    }

    public void pause() {
        // Both pause and stop queue message 0, which only removes pending polls.
        sendEmptyMessage(0);
    }

    public void stop() {
        sendEmptyMessage(0);
    }

    public final void updateTime(int minutes, int seconds) {
        if (timeView != null) {
            // Posting to the view runs the text update on the view's thread even when this
            // handler's looper is a different one.
            timeView.post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // Each part below 10 is zero-padded, so 3 minutes 7 seconds shows as 03:07.
                    timeView.setText((minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                removeMessages(msgUpdateTime);
                break;
            case msgUpdateTime:
                // 更新录制时间
                AudioRecorder recorder = AudioRecorder.getInstance();
                int time = (int) recorder.getRecordSeconds();

                int minutes = time / 60;
                int seconds = time % 60;

                updateTime(minutes, seconds);

                if (listener != null) {
                    // In the last ten seconds before the limit, reports the seconds left. With a
                    // 3-minute limit, 2:53 reports 7.
                    if (minutes == (maxMinutes - 1) && seconds >= 50) {
                        listener.onTick(60 - seconds);
                    }

                    // At exactly the limit, schedules time-up 400 ms later and skips the
                    // reschedule below, ending polling. This check runs only when a listener is
                    // set.
                    if (minutes == maxMinutes && seconds == 0) {
                        Message message = obtainMessage(msgMaxTime);
                        message.arg1 = minutes;
                        message.arg2 = seconds;
                        sendMessageDelayed(message, 400);
                        break;
                    }
                }

                sendEmptyMessageDelayed(msgUpdateTime, 100);
                break;
            case msgMaxTime:
                updateTime(msg.arg1, msg.arg2);
                // Queues message 0 to clear any poll still pending.
                pause();
                listener.onTimeUp();
                break;
        }
    }
}
