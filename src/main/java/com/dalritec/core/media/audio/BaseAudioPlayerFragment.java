package com.dalritec.core.media.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.dalritec.core.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;

import unnamed.PlayerConfig;

/**
 * Base of the screens that play audio through the app's AudioPlayer: play, pause, resume, seek
 * and stop, with the player's messages delivered to onPlayerEvent (and the state to
 * onPlaybackStateChanged) on the main thread while the view exists.
 */
public abstract class BaseAudioPlayerFragment<Config extends PlayerConfig> extends BaseFragment<Config> {

    private PlayerHandler playerHandler;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new handler for each view; onPlayerEvent therefore runs on the main thread.
        playerHandler = new PlayerHandler(Looper.getMainLooper(), this);
        AudioPlayer.getInstance().addStateHandler(playerHandler);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while getView still returns the view, so keep-screen-on
        // is really cleared and no later message reaches this view.
        AudioPlayer.getInstance().removeStateHandler(playerHandler);
        cancelPlayEvent();
        super.onDestroyView();
    }

    /** Plays the file or URL from its start. */
    public void startPlay(String path) {
        // "Preparing" is reported at once, ahead of any message from the player.
        onPlaybackStateChanged("Preparing", true);
        AudioPlayer.getInstance().play(path);
    }

    public void pausePlay() {
        AudioPlayer.getInstance().pause();
    }

    public void resumePlay() {
        // "Resumed" is reported only from a pause; resume on a playing or stopped player reports
        // nothing here.
        if (AudioPlayer.getInstance().isPaused()) {
            onPlaybackStateChanged("Resumed", true);
        }
        AudioPlayer.getInstance().resume();
    }

    public void stopPlay() {
        AudioPlayer.getInstance().stop();
    }

    /** Moves the playing or paused file to the position (ms); plays it from there when it is not loaded. */
    public void seekPlay(String path, int position) {
        // A loaded file seeks in place; otherwise the path is loaded and starts at the position.
        if (AudioPlayer.getInstance().isPlayable()) {
            AudioPlayer.getInstance().seekTo(position);
        } else {
            onPlaybackStateChanged("Preparing", true);
            AudioPlayer.getInstance().playFrom(path, position);
        }
    }

    /**
     * A message of the player: obj is its JSON (type, data, position, duration).
     */
    public void onPlayerEvent(int what, int arg1, int arg2, Object obj) {
        if (obj instanceof String) {
            try {
                String type = new JSONObject((String) obj).optString("type");
                // playWhenReady is true only for Started and Playing; JSON that does not parse is
                // dropped, and a non-String obj is ignored.
                onPlaybackStateChanged(type, "Started".equals(type) || "Playing".equals(type));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * The player's state: its message type, and whether it is about to play or plays.
     */
    public void onPlaybackStateChanged(String playbackState, boolean playWhenReady) {
    }

    /**
     * Keeps the screen on while the audio plays; cancelPlayEvent (or the view going) ends it.
     */
    public void schedulePlayEvent() {
        keepScreenOn();
    }

    public void cancelPlayEvent() {
        releaseScreenOn();
    }

    /** Keeps the screen on while this fragment's view shows. */
    public void keepScreenOn() {
        View view = getView();
        if (view != null) {
            view.setKeepScreenOn(true);
        }
    }

    public void releaseScreenOn() {
        View view = getView();
        if (view != null) {
            view.setKeepScreenOn(false);
        }
    }

    /** Whether the active network is a mobile (metered cellular) one. */
    public boolean isMobileNetwork() {
        Context context = getContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False with no context (fragment detached), no manager, or no connected network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Hands the player's messages to the fragment while it is there.
     */
    public static class PlayerHandler extends Handler {
        /**
         * The handler does not hold the fragment strongly; once the reference is cleared, messages
         * are dropped.
         */
        private final SoftReference<BaseAudioPlayerFragment<?>> fragment;

        public PlayerHandler(Looper looper, BaseAudioPlayerFragment<?> fragment) {
            super(looper);
            this.fragment = new SoftReference<BaseAudioPlayerFragment<?>>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseAudioPlayerFragment<?> f = fragment.get();
            if (f != null) {
                f.onPlayerEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    }
}
