// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the UI-side registry of message
// templates (providers, keyed by the content class of their @ProviderTag), the app's send listener and a
// small event bus the conversation screen listens to.
package io.rong.imkit;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongContext {
    /** Delivers posted objects to registered subscribers, on the caller's thread. */
    public static class EventBus {
        public interface Subscriber {
            void onEvent(Object event);
        }

        private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

        public void register(Subscriber subscriber) {
            if (subscriber != null && !subscribers.contains(subscriber)) subscribers.add(subscriber);
        }

        public void unregister(Subscriber subscriber) {
            subscribers.remove(subscriber);
        }

        public void post(Object event) {
            for (Subscriber s : subscribers) s.onEvent(event);
        }
    }

    private static final RongContext INSTANCE = new RongContext();

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private final EventBus eventBus = new EventBus();
    private RongIM.OnSendMessageListener onSendMessageListener;

    protected RongContext() {
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    /**
     * Registers a provider for the content class named by its @ProviderTag (without a tag: the class it
     * declares as MessageProvider's type argument); a later one for the same class wins.
     */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        if (provider == null) return;
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        // Without a @ProviderTag, this stub falls back to MessageProvider's type argument. IMKit
        // throws a RuntimeException for an untagged provider instead.
        Class<? extends MessageContent> type = tag != null ? tag.messageContent() : contentTypeOf(provider.getClass());
        if (type == null) return;
        synchronized (templates) {
            templates.put(type, provider);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends MessageContent> contentTypeOf(Class<?> providerClass) {
        for (Class<?> c = providerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType
                    && ((ParameterizedType) t).getRawType() == IContainerItemProvider.MessageProvider.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class && MessageContent.class.isAssignableFrom((Class<?>) arg)) {
                    return (Class<? extends MessageContent>) arg;
                }
            }
        }
        return null;
    }

    /** The provider registered for this content class (or its nearest registered superclass), or null. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (templates) {
            for (Class<?> c = type; c != null && MessageContent.class.isAssignableFrom(c); c = c.getSuperclass()) {
                IContainerItemProvider.MessageProvider<?> p = templates.get(c);
                if (p != null) return p;
            }
        }
        return null;
    }

    /** The @ProviderTag of the provider registered for this content class, or null. */
    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider<?> p = getMessageTemplate(type);
        return p == null ? null : p.getClass().getAnnotation(ProviderTag.class);
    }
}
