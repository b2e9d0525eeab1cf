// Stand-in for the io.rong IM SDK (IMLib), which no registry serves. It keeps the IM "server" on this
// machine: connection state, the token table, registered message types and an in-memory store of
// conversations and messages. Everything is reported on the main thread.
//
// Entry points for the stand-in backend (or a test) that plays the other side:
//  - registerToken(token, userId) / issueToken(userId): the token table connect() checks.
//  - injectReceivedMessage(...): a message arrives from another user; it is stored (when its
//    @MessageTag says so), shown in an open conversation and handed to the receive listener.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    // ---------------------------------------------------------------------------------------------
    // Types used by the callers

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, UNCONNECTED, NETWORK_UNAVAILABLE, TIMEOUT, TOKEN_INCORRECT,
            KICKED_OFFLINE_BY_OTHER_CLIENT, CONN_USER_BLOCKED, SIGN_OUT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many more messages of the same batch follow
         * @return true when the listener handled the message itself
         */
        boolean onReceived(Message message, int left);
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_CONN_NOT_INITIALIZED, RC_CONN_TIMEOUT
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public enum ErrorCode {
        UNKNOWN("未知错误"),
        NOT_CONNECTED("未连接"),
        PARAMETER_ERROR("参数错误"),
        NOT_IN_CHATROOM("不在聊天室中"),
        MESSAGE_NOT_FOUND("消息不存在");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface DestructCountDownTimerListener {
        /** @param untilFinished seconds left before the message is deleted */
        void onTick(long untilFinished, String messageUId);

        void onStop(String messageUId);
    }

    public enum TimestampOrder {
        RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC
    }

    /** Store events, used by the stand-in's screens (conversation, conversation list, unread count). */
    public interface MessageObserver {
        default void onMessageAdded(Message message) {
        }

        default void onMessageChanged(Message message) {
        }

        default void onMessageRemoved(Message message) {
        }

        /** Unread counts or the set of conversations changed. */
        default void onConversationsChanged() {
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appKey;

    private final Map<String, Class<? extends MessageContent>> messageTypes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private String currentUserId;
    private final Set<String> joinedChatRooms = new HashSet<>();

    private int nextMessageId = 1;
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private final Set<String> openConversations = new HashSet<>();
    private final List<MessageObserver> observers = new CopyOnWriteArrayList<>();

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    // Set-up

    public void init(Context context, String appKey) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Registers a content class under its @MessageTag object name (its class name when it has no tag);
     * a later class with the same name wins.
     */
    public void registerMessageType(Class<? extends MessageContent> type) {
        if (type == null) return;
        String name = Message.objectNameOf(type);
        // A class without @MessageTag is kept under its class name here, unlike the SDK, which
        // throws AnnotationNotFoundException for it.
        messageTypes.put(name.isEmpty() ? type.getName() : name, type);
    }

    public Class<? extends MessageContent> getRegisteredType(String objectName) {
        return messageTypes.get(objectName);
    }

    /** Builds the registered content class for objectName from its JSON body (its byte[] constructor). */
    public MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = messageTypes.get(objectName);
        if (type == null) return null;
        try {
            Constructor<? extends MessageContent> c = type.getDeclaredConstructor(byte[].class);
            c.setAccessible(true);
            return c.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Connection

    /** The stand-in server's token table: connect(token) signs in as userId. */
    public static void registerToken(String token, String userId) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            synchronized (INSTANCE.tokens) {
                INSTANCE.tokens.put(token, userId);
            }
        }
    }

    /** Issues and registers a fresh token for userId. */
    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "") + ":" + userId;
        registerToken(token, userId);
        return token;
    }

    /** The user a token signs in: the registered one, else the text before the first ':' (or the whole token). */
    static String userIdOfToken(String token) {
        synchronized (INSTANCE.tokens) {
            String id = INSTANCE.tokens.get(token);
            if (id != null) return id;
        }
        int colon = token.indexOf(':');
        return colon > 0 ? token.substring(0, colon) : token;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public boolean isConnected() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        ConnectionStatusListener l = statusListener;
        if (l != null) l.onChanged(s);
        java.util.function.Consumer<String> online = onlineListener;
        if (s == ConnectionStatusListener.ConnectionStatus.CONNECTED && online != null) online.accept(currentUserId);
    }

    private static volatile java.util.function.Consumer<String> onlineListener;

    /**
     * The IM server's online-status notice to the app's server (the stand-in backend): the user id
     * of each connection that comes up, on the main thread, so messages waiting for that user can
     * be handed over.
     */
    public static void setOnlineListener(java.util.function.Consumer<String> listener) {
        onlineListener = listener;
    }

    /** Signs in with a token; an empty token is refused. Answers on the main thread (success posted). */
    public void connect(final String token, int timeLimit, final ConnectCallback callback) {
        // timeLimit is ignored, so this stub never reports RC_CONN_TIMEOUT, unlike the SDK, which
        // gives up once the limit runs out.
        runOnMain(() -> {
            if (TextUtils.isEmpty(token)) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                if (callback != null) callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                return;
            }
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
            mainHandler.post(() -> {
                if (status != ConnectionStatusListener.ConnectionStatus.CONNECTING) {
                    return; // disconnected meanwhile
                }
                // Any non-empty token signs in here, even one never registered, unlike the SDK,
                // whose server refuses an unknown token with RC_CONN_TOKEN_INCORRECT.
                currentUserId = userIdOfToken(token);
                if (callback != null) callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) callback.onSuccess(currentUserId);
            });
        });
    }

    public void disconnect() {
        runOnMain(() -> {
            if (status != ConnectionStatusListener.ConnectionStatus.UNCONNECTED) {
                setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
            }
            joinedChatRooms.clear();
        });
    }

    public void logout() {
        runOnMain(() -> {
            disconnect();
            currentUserId = null;
        });
    }

    /**
     * A fresh IM server: drops the connection, the tokens, every conversation and message and the
     * screens' observers (the stand-in backend's reset, so its messages are delivered anew).
     */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
            INSTANCE.currentUserId = null;
            INSTANCE.joinedChatRooms.clear();
            INSTANCE.messages.clear();
            INSTANCE.unread.clear();
            INSTANCE.openConversations.clear();
            INSTANCE.observers.clear();
        }
        synchronized (INSTANCE.tokens) {
            INSTANCE.tokens.clear();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Chat rooms

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        runOnMain(() -> {
            if (TextUtils.isEmpty(chatRoomId)) {
                if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
            } else if (!isConnected()) {
                if (callback != null) callback.onError(ErrorCode.NOT_CONNECTED);
            } else {
                // defMessageCount is ignored: joining fetches no room history here, unlike the
                // SDK, which delivers that many recent room messages on join.
                joinedChatRooms.add(chatRoomId);
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public boolean isInChatRoom(String chatRoomId) {
        return joinedChatRooms.contains(chatRoomId);
    }

    /**
     * Up to count stored messages of a chat room sent before recordTime (0: now), in the given order;
     * syncTime is the sent time of the newest one returned.
     */
    public void getChatroomHistoryMessages(String chatRoomId, long recordTime, int count, TimestampOrder order,
                                           IRongCallback.IChatRoomHistoryMessageCallback callback) {
        runOnMain(() -> {
            if (TextUtils.isEmpty(chatRoomId)) {
                if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
                return;
            }
            long before = recordTime <= 0 ? Long.MAX_VALUE : recordTime;
            List<Message> all = getMessages(Conversation.ConversationType.CHATROOM, chatRoomId);
            List<Message> older = new ArrayList<>();
            for (Message m : all) {
                if (m.getSentTime() < before) older.add(m);
            }
            int from = Math.max(0, older.size() - Math.max(count, 0));
            List<Message> page = new ArrayList<>(older.subList(from, older.size()));
            long sync = page.isEmpty() ? 0 : page.get(page.size() - 1).getSentTime();
            if (order == TimestampOrder.RC_TIMESTAMP_DESC) Collections.reverse(page);
            if (callback != null) callback.onSuccess(page, sync);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Receiving (entry for the stand-in backend)

    /**
     * A message from senderUserId arrives in the conversation (type, targetId). It is stored when its
     * @MessageTag says ISPERSISTED, counted as unread when ISCOUNTED and the conversation is not open,
     * shown in an open conversation screen and handed to the app's receive listener. Runs on the main
     * thread (posted when called from another thread).
     */
    public Message injectReceivedMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content) {
        return injectReceivedMessage(type, targetId, senderUserId, content, System.currentTimeMillis());
    }

    public Message injectReceivedMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         MessageContent content, long sentTime) {
        Message message = newReceived(type, targetId, senderUserId, content, sentTime);
        runOnMain(() -> deliverReceived(message));
        return message;
    }

    /**
     * Same as above for a body given as object name + JSON (decoded by the class registered for that
     * object name; an unregistered name arrives as io.rong.message.UnknownMessage).
     */
    public Message injectReceivedMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                         String objectName, String json, long sentTime) {
        byte[] data = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        MessageContent content = decode(objectName, data);
        if (content == null) {
            content = new io.rong.message.UnknownMessage(objectName, json);
        }
        Message message = newReceived(type, targetId, senderUserId, content, sentTime);
        message.setObjectName(objectName);
        runOnMain(() -> deliverReceived(message));
        return message;
    }

    private static Message newReceived(Conversation.ConversationType type, String targetId, String senderUserId,
                                       MessageContent content, long sentTime) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        return message;
    }

    private void deliverReceived(Message message) {
        int flag = flagOf(message);
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            String key = key(message.getConversationType(), message.getTargetId());
            boolean counted = (flag & MessageTag.ISCOUNTED) != 0 && !openConversations.contains(key);
            addToStore(message);
            if (counted) {
                Integer n = unread.get(key);
                unread.put(key, n == null ? 1 : n + 1);
            }
            for (MessageObserver o : observers) o.onMessageAdded(message);
            for (MessageObserver o : observers) o.onConversationsChanged();
        }
        OnReceiveMessageListener l = receiveListener;
        // left is always 0 here, since each injected message counts as its own batch; the SDK
        // counts down through a batch it receives.
        if (l != null) l.onReceived(message, 0);
    }

    private static int flagOf(Message message) {
        MessageContent content = message.getContent();
        if (content == null) return MessageTag.ISPERSISTED;
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISPERSISTED : tag.flag();
    }

    // ---------------------------------------------------------------------------------------------
    // Store (used by the stand-in's IMKit)

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    /** Gives the message an id and keeps it in its conversation (no notification). */
    public synchronized Message addToStore(Message message) {
        if (message.getMessageId() <= 0) message.setMessageId(nextMessageId++);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
        return message;
    }

    /** Stores a message of this device when its @MessageTag says ISPERSISTED and tells the screens (send). */
    public Message storeAndNotify(Message message) {
        runOnMain(() -> {
            if ((flagOf(message) & MessageTag.ISPERSISTED) != 0) {
                insertAndNotify(message);
            }
        });
        return message;
    }

    /** Stores a message whatever its flags and tells the screens (insert). */
    public Message insertAndNotify(Message message) {
        runOnMain(() -> {
            addToStore(message);
            for (MessageObserver o : observers) o.onMessageAdded(message);
            for (MessageObserver o : observers) o.onConversationsChanged();
        });
        return message;
    }

    public void notifyMessageChanged(Message message) {
        runOnMain(() -> {
            for (MessageObserver o : observers) o.onMessageChanged(message);
        });
    }

    public synchronized Message findMessage(int messageId) {
        for (List<Message> list : messages.values()) {
            for (Message m : list) {
                if (m.getMessageId() == messageId) return m;
            }
        }
        return null;
    }

    public synchronized Message findMessageByUId(String uId) {
        for (List<Message> list : messages.values()) {
            for (Message m : list) {
                if (m.getUId().equals(uId)) return m;
            }
        }
        return null;
    }

    /** The stored messages of a conversation, oldest first (a copy). */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void deleteMessage(Message message) {
        runOnMain(() -> {
            boolean removed;
            synchronized (this) {
                List<Message> list = messages.get(key(message.getConversationType(), message.getTargetId()));
                removed = list != null && list.remove(message);
            }
            if (removed) {
                for (MessageObserver o : observers) o.onMessageRemoved(message);
                for (MessageObserver o : observers) o.onConversationsChanged();
            }
        });
    }

    public void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        runOnMain(() -> {
            Message m = findMessage(messageId);
            if (m == null) {
                if (callback != null) callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
                return;
            }
            m.setReadTime(readTime);
            for (MessageObserver o : observers) o.onMessageChanged(m);
            if (callback != null) callback.onSuccess();
        });
    }

    /** Conversations of the given types (all when none given), newest first. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        Set<Conversation.ConversationType> wanted = types == null || types.length == 0
                ? null : new HashSet<>(Arrays.asList(types));
        List<Conversation> result = new ArrayList<>();
        for (Map.Entry<String, List<Message>> e : messages.entrySet()) {
            List<Message> list = e.getValue();
            if (list.isEmpty()) continue;
            Message last = list.get(list.size() - 1);
            if (wanted != null && !wanted.contains(last.getConversationType())) continue;
            Conversation c = new Conversation(last.getConversationType(), last.getTargetId());
            c.setLatestMessage(last);
            Integer n = unread.get(e.getKey());
            c.setUnreadMessageCount(n == null ? 0 : n);
            result.add(c);
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return result;
    }

    public synchronized int getTotalUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        for (Conversation c : getConversationList(types)) total += c.getUnreadMessageCount();
        return total;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        runOnMain(() -> {
            Integer n = unread.remove(key(type, targetId));
            if (n != null && n > 0) {
                for (MessageObserver o : observers) o.onConversationsChanged();
            }
        });
    }

    /** Removes the conversations (and their messages) of the given types, all when none given. */
    public void clearConversations(Conversation.ConversationType... types) {
        runOnMain(() -> {
            Set<String> prefixes = new HashSet<>();
            for (Conversation.ConversationType t : types == null || types.length == 0
                    ? Conversation.ConversationType.values() : types) {
                prefixes.add(t.getName() + "/");
            }
            synchronized (this) {
                List<String> keys = new ArrayList<>(messages.keySet());
                for (String k : keys) {
                    String prefix = k.substring(0, k.indexOf('/') + 1);
                    if (prefixes.contains(prefix)) {
                        messages.remove(k);
                        unread.remove(k);
                    }
                }
            }
            for (MessageObserver o : observers) o.onConversationsChanged();
        });
    }

    /** A conversation screen is showing (type, targetId): messages arriving there are not counted unread. */
    public void setConversationOpen(Conversation.ConversationType type, String targetId, boolean open) {
        if (open) {
            openConversations.add(key(type, targetId));
        } else {
            openConversations.remove(key(type, targetId));
        }
    }

    public void addMessageObserver(MessageObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeMessageObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    // ---------------------------------------------------------------------------------------------

    public void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void postOnMain(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }
}
