/*
 * A base fragment that connects to the shared AudioPlayer and AudioRecorder singletons and turns
 * their state messages into callbacks. onContentViewCreated registers main-looper handlers with
 * both, resets the recorder, and initialises it when the host application is a BaseApplication.
 * onDestroyView unregisters both handlers, stops any playback, releases the player and resets the
 * recorder. Player messages carrying a JSON string are decoded by type and forwarded to a
 * PlayProgressListener, recorder messages can trigger onRecordingFinished, and the playback
 * helpers call straight into the player.
 */
package cn.fenvatec.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.fenvatec.common.result.YLResult;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AudioPlayerStateCallback;
import unnamed.AudioRecorderStateCallback;
import unnamed.PlayProgressListener;
import unnamed.Logger2;
import unnamed.ActivityViewModel;

public abstract class SimpleAudioRecorderFragment<
        REFRESH extends YLResult, LOADMORE extends YLResult
        > extends BaseSimpleFragment<ActivityViewModel, REFRESH, LOADMORE>
        implements AudioPlayerStateCallback, AudioRecorderStateCallback {

    /**
     * Delivers recorder messages on the main looper, passing what, arg1, arg2 and obj to the
     * callback; the callback is held through a SoftReference, and once that is cleared, messages
     * are dropped.
     */
    public static class RecorderStateHandler extends Handler {
        public SoftReference<AudioRecorderStateCallback> listenerRef;

        public RecorderStateHandler(Looper mainLooper, AudioRecorderStateCallback listener) {
            super(mainLooper);
            listenerRef = new SoftReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioRecorderStateCallback listener = listenerRef.get();
            if (null != listener) {
                listener.onAudioRecorderStateChanged(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    }

    /**
     * Player counterpart of RecorderStateHandler, with the same main-looper delivery and
     * SoftReference hold on the callback.
     */
    public static class PlayerStateHandler extends Handler {
        public SoftReference<AudioPlayerStateCallback> listenerRef;

        public PlayerStateHandler(Looper mainLooper, AudioPlayerStateCallback listener) {
            super(mainLooper);
            listenerRef = new SoftReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayerStateCallback listener = listenerRef.get();
            if (null != listener) {
                listener.onAudioPlayerStateChanged(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    }

    public PlayerStateHandler playerHandler;
    public RecorderStateHandler recorderHandler;

    /**
     * Receives decoded playback events; while it is null, player messages are only logged.
     */
    public PlayProgressListener playerListener;

    public void startRecording() {
        AudioPlayer.getInstance().resume();
    }

    /**
     * 播放音频
     * <br>
     * Play audio
     *
     * @param url 音频链接地址
     */
    public void startPlayback(String url) {
        AudioPlayer.getInstance().play(url);
    }

    /**
     * 停止多媒体播放
     * <br>
     * Stop Multimedia Playback
     */
    public void stopPlayback() {
        AudioPlayer.getInstance().stop();
    }

    /**
     * 播放音频，从指定位置开始播放
     * <br>
     * Play audio from the specified position.
     *
     * @param url      音频链接地址
     *                 <br>
     *                 Audio Link Address
     * @param position 音频播放起始位置
     *                 <br>
     *                 Audio playback starting position
     */
    public void startPlaybackAt(String url, int position) {
        AudioPlayer.getInstance().playFrom(url, position);
    }

    /**
     * 设置音频播放时间及状态监听器
     * <br>
     * Setting Audio Playback Time and Status Listener
     *
     * @param listener 音频播放时间及状态监听器
     *                 <br>
     *                 Audio playback time and status listener
     */
    public void setPlayerListener(PlayProgressListener listener) {
        playerListener = listener;
    }

    /**
     * 若有正在播放的音频，则尝试将其停止并重置为初始化状态
     * <br>
     * If there is audio playing, try to stop it and reset it to an initialized state.
     */
    public void stopPlaybackIfActive() {
        // Resets only when a track is playing or paused, leaving an idle player untouched.
        if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPaused()) {
            AudioPlayer.getInstance().reset();
        }
    }

    /**
     * Hook for subclasses, called on the main looper when the recorder reports
     * MSG_RECORD_FINISHED; it does nothing by default.
     */
    public void onRecordingFinished() {

    }

    @Override
    public void onAudioRecorderStateChanged(int what, int arg1, int arg2, Object obj) {
        Logger2.log("SimpleAudioRecorderFragment", "onAudioRecorderStateChanged what: " + what + "; obj:" + obj);
        // MSG_RECORD_FINISHED is treated as recording finished; other states are only logged.
        if (what == AudioRecorder.MSG_RECORD_FINISHED) {
            onRecordingFinished();
        }
    }

    @Override
    public void onAudioPlayerStateChanged(int what, int arg1, int arg2, Object obj) {
        Logger2.log("SimpleAudioRecorderFragment", "onAudioPlayerStateChanged what: " + what + "; obj:" + obj);
        // Events are forwarded only while the fragment is resumed and a listener is set, and only
        // string payloads are parsed; anything else is just logged.
        if (null != playerListener && isResumed() && obj instanceof String) {
            // A payload that is not valid JSON is caught below and ignored.
            try {
                String json = (String) obj;
                JSONObject jsonObject = new JSONObject(json);
                // Dispatches on the type string, and unknown types produce no callback. optInt
                // gives 0 for a missing key; {"type":"Playing","position":1500,"duration":6000}
                // becomes onProgress(1500, 6000, false).
                String type = jsonObject.optString("type");
                if ("Started".equals(type)) {
                    int duration = jsonObject.optInt("duration");
                    playerListener.onStarted(duration);
                } else if ("Playing".equals(type)) {
                    int position = jsonObject.optInt("position");
                    int duration = jsonObject.optInt("duration");
                    playerListener.onProgress(position, duration, false);
                } else if ("SeekCompleted".equals(type)) {
                    int position = jsonObject.optInt("position");
                    int duration = jsonObject.optInt("duration");
                    playerListener.onProgress(position, duration, false);
                    playerListener.onSeekCompleted();
                } else if ("Stoped".equals(type)) {
                    // The three terminal types each report progress 0 of 0 with the flag true,
                    // then call onStopped.
                    playerListener.onProgress(0, 0, true);
                    playerListener.onStopped();
                } else if ("Completed".equals(type)) {
                    playerListener.onProgress(0, 0, true);
                    playerListener.onStopped();
                } else if ("Errored".equals(type)) {
                    playerListener.onProgress(0, 0, true);
                    playerListener.onStopped();
                }
            } catch (JSONException e) {
                //no op
            }
        }

    }

    @Override
    public void onNetworkChanged(String netInfo, boolean networkOk) {
        super.onNetworkChanged(netInfo, networkOk);
        if (networkOk) {
            // Only a working network is forwarded to the recorder; a lost network reaches the
            // superclass alone.
            AudioRecorder.getInstance().onNetworkRestored();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        //播放器初始化
        playerHandler = new PlayerStateHandler(Looper.getMainLooper(), this);
        AudioPlayer.getInstance().addStateHandler(playerHandler);
        //录音器初始化
        recorderHandler = new RecorderStateHandler(Looper.getMainLooper(), this);
        // Resetting before registering and initialising gives each view a fresh recorder state.
        AudioRecorder.getInstance().reset();
        AudioRecorder.getInstance().addStateHandler(recorderHandler);
        BaseApplication app = null;
        Activity host = getActivity();
        if (null != host) {
            Application app2 = host.getApplication();
            if (app2 instanceof BaseApplication) {
                app = (BaseApplication) app2;
            }
        }
        // Without a BaseApplication host, the recorder handler is still registered, but the
        // recorder is not initialised here.
        if (null != app) {
            AudioRecorder.getInstance().init(app, SP.getInstance().getRecordPath(), SP.getInstance().getSampleRate(), SP.getInstance().getRecordConfig());
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors onContentViewCreated in reverse: the player handler is removed before playback
        // is stopped and the player released, and super.onDestroyView runs only after both
        // singletons are cleaned up.
        AudioPlayer.getInstance().removeStateHandler(playerHandler);
        stopPlaybackIfActive();
        AudioPlayer.getInstance().release();
        AudioRecorder.getInstance().removeStateHandler(recorderHandler);
        AudioRecorder.getInstance().reset();
        super.onDestroyView();
    }
}
