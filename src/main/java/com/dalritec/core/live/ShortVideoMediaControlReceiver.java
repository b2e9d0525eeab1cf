/*
 * Handles media-button broadcasts, and is also called directly by the session callback in
 * BaseShortVideoActivity. It logs each intent and, on key-down only, maps play, pause and
 * play/pause keys to the matching LiveShortVideoManager calls; key-up events, other keys and
 * intents without a key event, including a null intent, are ignored.
 */
package com.dalritec.core.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import unnamed.LiveShortVideoManager;
import unnamed.Logger2;

public class ShortVideoMediaControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log("MediaControlReceiver", intent == null ? null : intent.toString());
        KeyEvent keyEvent = (intent == null) ? null : (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int code = keyEvent.getKeyCode();
            if (code == KeyEvent.KEYCODE_MEDIA_PLAY) {
                // 播放
                LiveShortVideoManager.getInstance().onMediaPlay();
            } else if (code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // 暂停
                LiveShortVideoManager.getInstance().onMediaPause();
            } else if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // 播放/暂停
                LiveShortVideoManager.getInstance().onMediaPlayPause();
            }
        }
    }
}
