package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The video players' engine: a MediaPlayer that reports its events to the page as JSON messages
 * {"type": ...}: Prepared (width, height, duration), Started (duration), Playing (position,
 * duration, every 250 ms while playing), Paused, Resumed, Completed, Stoped, Errored (what,
 * extra). getState() is 0 before the video is prepared, 1 when it can be started (prepared or
 * paused), 2 while it plays, 3 when it completed, stopped or failed. The finished action runs
 * once playback completes.
 */
public class VideoPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_ENDED = 3;
    private static final long PROGRESS_MS = 250L;

    public interface MessageListener {
        void onMessage(String message);
    }

    private final Context context;
    private final MessageListener listener;
    private final Runnable finishedAction;
    /**
     * All listener calls and progress ticks reach the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean autoStart;
    private boolean prepared;
    private boolean paused;
    private boolean released;
    private int state = STATE_IDLE;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once playback leaves PLAYING or the player is
            // released. Pause, completion and errors also remove it.
            if (state == STATE_PLAYING && !released) {
                send("Playing", "position", getCurrentPosition(), "duration", getDuration());
                handler.postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public VideoPlayer(Context context, MessageListener listener, Runnable finishedAction) {
        // The application context keeps no Activity alive. With a null context, URLs are handed to
        // MediaPlayer as plain strings.
        this.context = context == null ? null : context.getApplicationContext();
        this.listener = listener;
        this.finishedAction = finishedAction;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            state = STATE_READY;
            send("Prepared", "width", mp.getVideoWidth(), "height", mp.getVideoHeight(), "duration", getDuration());
            // A start() called before preparation only set autoStart, so it takes effect here.
            if (autoStart) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // A looping video never ends, so there is no Completed message and no finished action.
            if (mp.isLooping()) {
                return;
            }
            state = STATE_ENDED;
            handler.removeCallbacks(progress);
            send("Completed", "duration", getDuration());
            if (finishedAction != null) {
                finishedAction.run();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            state = STATE_ENDED;
            handler.removeCallbacks(progress);
            send("Errored", "what", what, "extra", extra);
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) ->
                send("SizeChanged", "width", width, "height", height));
    }

    public void setAudioStreamType(int streamType) {
        // The legacy stream type is turned into audio attributes. setAudioAttributes needs API 21.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    /** Starts playing as soon as the video is prepared. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /** A file path, a file:// URL, a content:// URI or an http(s) URL. */
    public void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IOException("no video");
        }
        if (path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:")) {
            if (path.startsWith("file://")) {
                mediaPlayer.setDataSource(Uri.parse(path).getPath());
            } else if (context != null) {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
        } else {
            mediaPlayer.setDataSource(path);
        }
    }

    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    /** Prepares at once (for local files); Prepared is reported before this returns. */
    public void prepare() throws IOException {
        mediaPlayer.prepare();
    }

    public void start() {
        // Before preparation the start is remembered and runs when Prepared arrives. After release
        // it only sets the flag.
        if (!prepared || released) {
            autoStart = true;
            return;
        }
        boolean wasPaused = paused;
        mediaPlayer.start();
        paused = false;
        state = STATE_PLAYING;
        if (wasPaused) {
            send("Resumed", "position", getCurrentPosition(), "duration", getDuration());
        } else {
            send("Started", "duration", getDuration());
        }
        // Removing first keeps a single progress loop when start is called again.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void resume() {
        // Only a paused player resumes. A new, stopped or finished one is left alone.
        if (paused) {
            start();
        }
    }

    public void pause() {
        if (state == STATE_PLAYING && !released) {
            mediaPlayer.pause();
            paused = true;
            state = STATE_READY;
            handler.removeCallbacks(progress);
            send("Paused", "position", getCurrentPosition(), "duration", getDuration());
        }
    }

    public void stop() {
        if (released) {
            return;
        }
        handler.removeCallbacks(progress);
        if (prepared) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started: nothing to stop
            }
        }
        // Once stopped, the player needs a new prepare before start plays again. Until then,
        // position and duration read 0.
        prepared = false;
        paused = false;
        state = STATE_ENDED;
        send("Stoped");
    }

    public void release() {
        handler.removeCallbacks(progress);
        // From here on, start only sets autoStart, and pause, stop and seekTo leave the
        // MediaPlayer alone. No message is sent.
        released = true;
        prepared = false;
        state = STATE_IDLE;
        mediaPlayer.release();
    }

    public void seekTo(int msec) {
        // Seeks made before preparation are dropped, not kept for later.
        if (prepared && !released) {
            mediaPlayer.seekTo(msec);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public int getCurrentPosition() {
        return prepared && !released ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared && !released ? mediaPlayer.getDuration() : 0;
    }

    private void send(String type, Object... pairs) {
        if (listener == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            // pairs runs key, value, key, value, and a trailing key without a value is skipped.
            // send("Paused", "position", 1200, "duration", 5000) gives
            // {"type":"Paused","position":1200,"duration":5000}.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                message.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        final String text = message.toString();
        // Called directly on the main thread, otherwise posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onMessage(text);
        } else {
            handler.post(() -> listener.onMessage(text));
        }
    }
}
