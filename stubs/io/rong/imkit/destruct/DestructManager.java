// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the countdown of "burn after
// reading" messages. startDestruct counts a read message's destruct time down (each second tells the
// listeners registered for its UId) and then deletes it from the store.
package io.rong.imkit.destruct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

public class DestructManager {
    private static final DestructManager INSTANCE = new DestructManager();
    private static final long DEFAULT_SECONDS = 30;

    private final Map<String, Map<String, RongIMClient.DestructCountDownTimerListener>> listeners = new HashMap<>();
    private final Map<String, Long> remaining = new HashMap<>();

    public static DestructManager getInstance() {
        return INSTANCE;
    }

    /** Registers a listener for the message UId; one listener per tag (a later one replaces it). */
    public synchronized void addListener(String uId, RongIMClient.DestructCountDownTimerListener listener, String tag) {
        if (uId == null || listener == null) return;
        Map<String, RongIMClient.DestructCountDownTimerListener> byTag = listeners.get(uId);
        if (byTag == null) {
            byTag = new HashMap<>();
            listeners.put(uId, byTag);
        }
        byTag.put(tag == null ? "" : tag, listener);
    }

    /** Seconds left (as text) of a running countdown, or "" when none runs. */
    public synchronized String getUnFinishTime(String uId) {
        Long left = remaining.get(uId);
        return left == null ? "" : String.valueOf(left);
    }

    public synchronized void startDestruct(Message message) {
        if (message == null || remaining.containsKey(message.getUId())) return;
        long seconds = message.getContent() != null && message.getContent().getDestructTime() > 0
                ? message.getContent().getDestructTime() : DEFAULT_SECONDS;
        remaining.put(message.getUId(), seconds);
        RongIMClient.getInstance().postOnMain(() -> tick(message), 1000);
    }

    private void tick(Message message) {
        String uId = message.getUId();
        long left;
        Map<String, RongIMClient.DestructCountDownTimerListener> byTag;
        synchronized (this) {
            Long l = remaining.get(uId);
            if (l == null) return;
            left = l - 1;
            byTag = listeners.get(uId) == null ? new HashMap<>() : new HashMap<>(listeners.get(uId));
            if (left > 0) {
                remaining.put(uId, left);
            } else {
                remaining.remove(uId);
                listeners.remove(uId);
            }
        }
        if (left > 0) {
            for (RongIMClient.DestructCountDownTimerListener l : byTag.values()) l.onTick(left, uId);
            RongIMClient.getInstance().postOnMain(() -> tick(message), 1000);
        } else {
            for (RongIMClient.DestructCountDownTimerListener l : byTag.values()) l.onStop(uId);
            RongIMClient.getInstance().deleteMessage(message);
        }
    }
}
