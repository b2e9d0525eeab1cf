package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The screens that listen for app events while their views exist (register in
 * onContentViewCreated, unregister in onDestroyView). Registering the same object twice keeps it
 * once; subscribers are held weakly.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<Object, Boolean> mSubscribers = Collections.synchronizedMap(new WeakHashMap<>());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (subscriber != null) {
            mSubscribers.put(subscriber, Boolean.TRUE);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null) {
            mSubscribers.remove(subscriber);
        }
    }
}
