// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the UI-level entry of the IM client.
// It sets up the stand-in client (RongIMClient) and the message type/template registries, sends messages
// through the app's OnSendMessageListener into the store and the open conversation, and opens the
// conversation screens by a rong://<package>/conversation/<type>?targetId=... link.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.UnknownMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** Called before a message is sent; return the message to send (possibly changed) or null to cancel. */
        Message onSend(Message message);

        /** Called after sending; errorCode is null on success. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED, UNKNOWN
    }

    public enum VoiceMessageType {
        Ordinary, HighQuality
    }

    private static final RongIM INSTANCE = new RongIM();
    private static final String LINK_SCHEME = "rong";

    private VoiceMessageType voiceMessageType = VoiceMessageType.Ordinary;
    private final Set<Conversation.ConversationType> readReceiptTypes = EnumSet.noneOf(Conversation.ConversationType.class);
    private final Map<IUnReadMessageObserver, RongIMClient.MessageObserver> unreadObservers = new HashMap<>();

    protected RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------
    // Static set-up

    public static void init(Context context, String appKey) {
        RongIMClient.getInstance().init(context, appKey);
        RongIMClient.getInstance().registerMessageType(TextMessage.class);
        RongIMClient.getInstance().registerMessageType(ImageMessage.class);
        RongIMClient.getInstance().registerMessageType(CommandMessage.class);
        RongIMClient.getInstance().registerMessageType(CallSTerminateMessage.class);
        RongContext.getInstance().registerMessageTemplate(new io.rong.imkit.widget.provider.TextMessageItemProvider());
        RongContext.getInstance().registerMessageTemplate(new ImageMessageItemProvider());
        RongContext.getInstance().registerMessageTemplate(new UnknownMessageItemProvider());
        RongExtensionManager.getInstance().ensureDefaultModule();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<? extends MessageContent> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    /** Signs in with the token the app server issued; an empty token is refused (see RongIMClient.connect). */
    public static void connect(String token, int timeLimit, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, timeLimit, callback);
    }

    // ---------------------------------------------------------------------------------------------
    // Connection and session

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void setVoiceMessageType(VoiceMessageType type) {
        voiceMessageType = type == null ? VoiceMessageType.Ordinary : type;
    }

    public VoiceMessageType getVoiceMessageType() {
        return voiceMessageType;
    }

    /** Conversation types in which the screens show whether a sent message has been read. */
    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        readReceiptTypes.clear();
        if (types != null) readReceiptTypes.addAll(Arrays.asList(types));
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        return type != null && readReceiptTypes.contains(type);
    }

    // ---------------------------------------------------------------------------------------------
    // Unread counts and conversations

    /** Reports the total unread count of the given types now and whenever it changes. */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     final Conversation.ConversationType... types) {
        if (observer == null) return;
        removeUnReadMessageCountChangedObserver(observer);
        final Conversation.ConversationType[] wanted = types == null ? new Conversation.ConversationType[0] : types.clone();
        RongIMClient.MessageObserver o = new RongIMClient.MessageObserver() {
            @Override
            public void onConversationsChanged() {
                observer.onCountChanged(RongIMClient.getInstance().getTotalUnreadCount(wanted));
            }
        };
        unreadObservers.put(observer, o);
        RongIMClient.getInstance().addMessageObserver(o);
        RongIMClient.getInstance().runOnMain(o::onConversationsChanged);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        RongIMClient.MessageObserver o = unreadObservers.remove(observer);
        if (o != null) RongIMClient.getInstance().removeMessageObserver(o);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        if (callback != null) RongIMClient.getInstance().runOnMain(() -> callback.onSuccess(true));
    }

    public void clearConversations(RongIMClient.ResultCallback<Boolean> callback,
                                   Conversation.ConversationType... types) {
        RongIMClient.getInstance().clearConversations(types);
        if (callback != null) RongIMClient.getInstance().runOnMain(() -> callback.onSuccess(true));
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinChatRoom(chatRoomId, defMessageCount, callback);
    }

    // ---------------------------------------------------------------------------------------------
    // Screens

    /** Opens the conversation list (an activity whose intent filter takes rong://<package>/conversationlist). */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        if (context == null) return;
        Uri.Builder builder = new Uri.Builder().scheme(LINK_SCHEME).authority(context.getPackageName())
                .appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> e : supportedConversation.entrySet()) {
                builder.appendQueryParameter(e.getKey(), String.valueOf(Boolean.TRUE.equals(e.getValue())));
            }
        }
        start(context, new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * Opens a conversation: an activity whose intent filter takes
     * rong://<package>/conversation/<type name>?targetId=...&title=..., with extras from the bundle.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
                                  Bundle bundle) {
        if (context == null || type == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException("context, type and targetId are required");
        }
        Uri uri = new Uri.Builder().scheme(LINK_SCHEME).authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (bundle != null) intent.putExtras(bundle);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /**
     * Puts a message of this user into a conversation without sending it (no send listener is called).
     * sentTime 0 means now.
     */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(getCurrentUserId());
        message.setSentStatus(sentStatus == null ? Message.SentStatus.SENT : sentStatus);
        message.setSentTime(sentTime > 0 ? sentTime : System.currentTimeMillis());
        RongIMClient.getInstance().runOnMain(() -> {
            RongIMClient.getInstance().insertAndNotify(message);
            if (callback != null) callback.onSuccess(message);
        });
    }

    /**
     * Sends a message: the app's OnSendMessageListener may change or cancel it, then it is stored as
     * SENDING, shown in its conversation, and (when connected) becomes SENT on the next main-loop turn;
     * onSent is called with null, or with NOT_CONNECTED when the client is not connected (FAILED).
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final RongIMClient.ResultCallback<Message> callback) {
        // pushContent and pushData are ignored in this stub, while the SDK passes them on for the
        // push notification shown to an offline receiver.
        if (message == null || message.getContent() == null) return;
        final RongIMClient client = RongIMClient.getInstance();
        client.runOnMain(() -> {
            OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
            Message toSend = message;
            toSend.setMessageDirection(Message.MessageDirection.SEND);
            toSend.setSenderUserId(client.getCurrentUserId());
            toSend.setSentTime(System.currentTimeMillis());
            toSend.setSentStatus(Message.SentStatus.SENDING);
            if (listener != null) {
                toSend = listener.onSend(toSend);
                if (toSend == null) return;
            }
            final Message sending = toSend;
            client.storeAndNotify(sending);
            if (!client.isConnected()) {
                sending.setSentStatus(Message.SentStatus.FAILED);
                client.notifyMessageChanged(sending);
                if (listener != null) listener.onSent(sending, SentMessageErrorCode.NOT_CONNECTED);
                if (callback != null) callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                return;
            }
            // Nothing is transmitted here. The SDK sends through its server and reports that
            // server's answer, but this stub marks the message SENT on the next main-loop turn
            // whenever the client counts as connected.
            client.postOnMain(() -> {
                sending.setSentStatus(Message.SentStatus.SENT);
                client.notifyMessageChanged(sending);
                OnSendMessageListener l = RongContext.getInstance().getOnSendMessageListener();
                if (l != null) l.onSent(sending, null);
                if (callback != null) callback.onSuccess(sending);
            }, 0);
        });
    }

    /**
     * The body the input bar sends for typed text: the class registered under the text object name
     * (the app's own text class when it registers one under that name), built from {"content": text}.
     */
    public MessageContent createTextContent(String text) {
        String name = TextMessage.TEXT_OBJECT_NAME;
        Class<? extends MessageContent> type = RongIMClient.getInstance().getRegisteredType(name);
        if (type != null && type != TextMessage.class) {
            JSONObject json = new JSONObject();
            try {
                json.put("content", text);
            } catch (JSONException ignored) {
            }
            MessageContent content = RongIMClient.getInstance().decode(name, json.toString().getBytes(StandardCharsets.UTF_8));
            if (content != null && !(content instanceof UnknownMessage)) return content;
        }
        return TextMessage.obtain(text);
    }

    /** Conversations of the given types, newest first (used by the conversation list screen). */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return new ArrayList<>(RongIMClient.getInstance().getConversationList(types));
    }
}
