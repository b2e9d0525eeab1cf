/*
 * Wraps the RongIM client as a process-wide singleton. init picks an app key and configures push.
 * It then registers the custom message types and their item providers, and installs hooks for
 * connection status, received messages, sent messages and unread counts. Each hook fans its events
 * out to listener lists held through SoftReferences. check is the connect entry point: when not
 * connected, it either reconnects with the token cached in the "AppIM" preferences or, with no
 * cached token, asks the server for one after a one-second main-thread delay, saves it and loops
 * back. init must run before check or disconnect, because those read mSP without a null check.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.result.IMInfoResult;

import cn.fenvatec.common.AudioUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.QuestionerCallback;

public final class IM {
    /**
     * Static cache of UserInfo by user id. It is shared by the receive hook, putUserInfo and the
     * user-info provider given to RongIM in initRongIM. Entries are never removed, and putUserInfo
     * replaces any placeholder the receive hook stored with an empty name.
     */
    private static final Map<String, UserInfo> sUserInfos = new HashMap<>();
    /**
     * Conversation types whose unread count the observer tracks and whose conversations logout
     * clears.
     */
    private static final Conversation.ConversationType[] sConversationTypes = new Conversation.ConversationType[]{
            Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP,
            Conversation.ConversationType.CHATROOM,
            Conversation.ConversationType.DISCUSSION
    };
    /**
     * Held softly, so requestRongUserIdToken gives up with a warning if the questioner has been
     * collected. logout sets it to null.
     */
    private SoftReference<QuestionerCallback> mQuestioner;
    /**
     * Builds the server call that returns the IM app key, user id and token. It is set by check
     * and used only by requestRongUserIdToken.
     */
    private OnCreateCallListener mOnCreateCallListener;
    /**
     * The "AppIM" preferences, set in init. They hold RongAppKey, RongUserId and RongToken. An
     * empty RongToken is the signal that a new token must be fetched.
     */
    private SharedPreferences mSP;
    /**
     * The push credentials are copied in init before initRongIM builds the PushConfig from them.
     */
    private String mMiAppId;
    private String mMiAppKey;
    private String mOppoAppKey;
    private String mOppoAppSecret;
    /**
     * True only after every setup call in initRongIM has returned. logout calls RongIM teardown
     * only when it is set, then resets it.
     */
    private boolean mInited;

    /**
     * The lists keep only SoftReferences, so a listener the caller no longer holds may disappear
     * without any remove call. Dispatch loops skip cleared entries, and the checkNull methods drop
     * them. The lists are plain ArrayLists with no locking.
     */
    private final List<SoftReference<IMStatusChangedListener>> mIMStatusChangedListeners = new ArrayList<>();
    private final List<SoftReference<IMReceiveMessageListener>> mIMReceiveMessageListeners = new ArrayList<>();
    private final List<SoftReference<IMSendMessageListener>> mIMSendMessageListeners = new ArrayList<>();
    /**
     * There is a single optional provider of the outgoing message extra. It stays null until
     * setIMCreateMessageExtraListener is called.
     */
    private SoftReference<IMCreateMessageExtraListener> mIMCreateMessageExtraListener = null;

    public interface OnIMConnectSuccessListener {
        void onIMConnectSuccess(String userId);
    }

    public interface OnCreateCallListener {
        Call<IMInfoResult> onCreateCall();
    }

    /**
     * Called from the connect callback with the user id that RongIM reports on success.
     */
    private OnIMConnectSuccessListener mOnIMConnectSuccessListener;

    public void setOnIMConnectSuccessListener(OnIMConnectSuccessListener l) {
        mOnIMConnectSuccessListener = l;
    }

    /**
     * Maps each RongIM status onto one of three listener callbacks (connected, connecting,
     * disconnected) or onIMOffline. requestConnectionStatus also calls it directly to replay the
     * current status on demand. Statuses not listed in the switch produce no callback.
     */
    private final RongIMClient.ConnectionStatusListener mRongConnectionStatusListener =
            new RongIMClient.ConnectionStatusListener() {
                @Override
                public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                    // Drops cleared references first, so listeners that have been collected don't
                    // build up in the list.
                    checkNullIMStatusChangedListener();
                    switch (connectionStatus) {
                        case CONNECTED:
                            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                                IMStatusChangedListener l = reference.get();
                                if (l != null) {
                                    l.onIMConnected();
                                }
                            }
                            Logger2.debug("IM", "RongIM ConnectionStatus: CONNECTED.");
                            break;
                        case CONNECTING:
                            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                                IMStatusChangedListener l = reference.get();
                                if (l != null) {
                                    l.onIMConnecting();
                                }
                            }
                            Logger2.debug("IM", "RongIM ConnectionStatus: CONNECTING.");
                            break;
                        // Blanks the cached token so that the next check fetches a new one. There
                        // is no break, so this case falls through and listeners also receive
                        // onIMDisConnected.
                        case TOKEN_INCORRECT:
                            mSP.edit().putString("RongToken", "").apply();
                        case UNCONNECTED:
                        case NETWORK_UNAVAILABLE:
                        case TIMEOUT:
                            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                                IMStatusChangedListener l = reference.get();
                                if (l != null) {
                                    l.onIMDisConnected();
                                }
                            }
                            Logger2.debug("IM", "RongIM ConnectionStatus: DISCONNECTED.");
                            break;
                        // Being kicked by another client, blocked or signed out is reported
                        // through onIMOffline, separately from the disconnected group above.
                        case KICKED_OFFLINE_BY_OTHER_CLIENT:
                        case CONN_USER_BLOCKED:
                        case SIGN_OUT:
                            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                                IMStatusChangedListener l = reference.get();
                                if (l != null) {
                                    l.onIMOffline();
                                }
                            }
                            Logger2.debug("IM", "RongIM ConnectionStatus: OFFLINE.");
                            break;
                    }
                }
            };

    /**
     * Private constructor: the only instance is created by SingletonHolder.
     */
    private IM() {

    }

    // 默认消息接收监听
    private final RongIMClient.OnReceiveMessageListener mOnReceiveMessageListener = (message, left) -> {
        // Flow: reads the extra of the app's TextMessage and, when it parses as JSON, makes sure
        // the target id has a cached UserInfo. Messages from the fixed target id or admin messages
        // are then marked read. Finally every live receive listener is notified. The listener
        // returns false on every path.
        if (message == null) {
            return false;
        }

        MessageContent messageContent = null;
        MessageContent content = message.getContent();
        if (content != null) {
            // Only TextMessage, the type registered in initRongIM, has its extra read here. Any
            // other content type leaves extra empty and skips the user-info step.
            if (content instanceof TextMessage) {
                messageContent = content;
            }
        }

        String extra = "";
        if (messageContent != null) {
            extra = ((TextMessage) messageContent).getExtra();
        }
        Logger2.debug("IM", "Message Extra is " + extra);

        // A parse failure leaves extraJson null, so malformed extra is treated the same as no
        // extra.
        JSONObject extraJson = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraJson = new JSONObject(extra);
            } catch (JSONException e) {
            }
        }

        // Only the fact that extra is valid JSON matters here; none of its fields are read. For
        // example, an unknown target "u42" gets UserInfo("u42", "", null), which is cached and
        // handed to RongUserInfoManager. Later messages from "u42" reuse the cached entry.
        if (extraJson != null) {
            String userId = message.getTargetId();
            UserInfo userInfo = sUserInfos.get(userId);
            if (userInfo == null) {
                userInfo = new UserInfo(userId, "", null);
                sUserInfos.put(userId, userInfo);
            }
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
        }

        // Messages for this fixed target id, or messages that isAdminMessage flags, are marked
        // read at once. The local object gets a read time, the stored message's read time is
        // updated, and the private conversation's unread status is cleared.
        if ("fenvatec_mine".equals(message.getTargetId()) || isAdminMessage(message)) {
            message.setReadTime(System.currentTimeMillis());

            RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), System.currentTimeMillis(), null);

            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE,
                    message.getTargetId(), null);
        }

        // Receive listeners run after the read marking, so those messages already carry a read
        // time when listeners see them.
        checkNullIMReceiveMessageListener();
        for (SoftReference<IMReceiveMessageListener> reference : IM.this.mIMReceiveMessageListeners) {
            IMReceiveMessageListener l = reference.get();
            if (l != null) {
                l.onRongMessageReceived(message);
            }
        }

        return false;
    };

    // 默认消息发送监听
    private final RongIM.OnSendMessageListener mOnSendMessageListener = new RongIM.OnSendMessageListener() {
        // Asks the extra provider for a string. When the string is non-empty, it is set on the
        // Message and also on the content, whichever content class that is. Send listeners are
        // then notified, and the same message object is returned to RongIM.
        @Override
        public Message onSend(Message message) {
            if (message == null) {
                return message;
            }

            // If the provider reference is set but its listener has been collected, extra stays
            // empty and the message is left unchanged.
            if (mIMCreateMessageExtraListener != null) {
                IMCreateMessageExtraListener l = mIMCreateMessageExtraListener.get();
                String extra = "";
                if (l != null) {
                    extra = l.onCreateIMMessageExtra(message);
                }
                if (!TextUtils.isEmpty(extra)) {
                    message.setExtra(extra);
                    MessageContent content = message.getContent();
                    if (content != null) {
                        // Reflection lets the extra reach any content class that exposes
                        // setExtra(String). Classes without that method keep only the
                        // Message-level extra, and reflection failures are ignored in the same
                        // way.
                        Method setExtra = AudioUtils.findMethod(content.getClass(), "setExtra", String.class);
                        if (setExtra != null) {
                            try {
                                setExtra.setAccessible(true);
                                setExtra.invoke(content, extra);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                            }
                        }
                    }
                }
            }

            checkNullIMReceiveMessageListener();
            for (SoftReference<IMSendMessageListener> reference : IM.this.mIMSendMessageListeners) {
                IMSendMessageListener l = reference.get();
                if (l != null) {
                    l.onIMSendMessage(message);
                }
            }

            return message;
        }

        // Reports completion, with the error code, to each live send listener, and always returns
        // false.
        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            checkNullIMReceiveMessageListener();
            for (SoftReference<IMSendMessageListener> reference : IM.this.mIMSendMessageListeners) {
                IMSendMessageListener l = reference.get();
                if (l != null) {
                    l.onIMSendMessageCompleted(message, sentMessageErrorCode);
                }
            }
            return false;
        }
    };


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call by JVM class initialization,
     * which is thread-safe with no explicit lock.
     */
    public static class SingletonHolder {
        private static final IM INSTANCE = new IM();

        private SingletonHolder() {
        }
    }

    /**
     * The last count delivered by RongIM's observer. It is stored even while disconnected and
     * reset to 0 by logout.
     */
    private int mUnReadMessageCount = 0;
    /**
     * Listeners hear about a count change only while isConnected reports connecting or connected.
     * The stored value still updates when they are not told.
     */
    private final IUnReadMessageObserver mIUnReadMessageObserver = i -> {
        IM.this.mUnReadMessageCount = i;
        if (IM.isConnected()) {
            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                IMStatusChangedListener l = reference.get();
                if (l != null) {
                    l.onUnReadMessageCountChanged(mUnReadMessageCount);
                }
            }
        }
    };

    public static IM getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copies the push credentials before calling initRongIM, because initRongIM reads them.
     */
    public void init(BaseApplication app, String buildType, String rongAppKeyDev, String rongAppKeyRelease,
                     String miAppId, String miAppKey, String oppoAppKey, String oppoAppSecret) {
        mMiAppId = miAppId;
        mMiAppKey = miAppKey;
        mOppoAppKey = oppoAppKey;
        mOppoAppSecret = oppoAppSecret;

        Context context = app.getApplicationContext();
        // 获取本地融云key
        mSP = context.getSharedPreferences("AppIM", Context.MODE_PRIVATE);
        String rongAppKey = mSP.getString("RongAppKey", "");
        // A key saved from an earlier token response wins. Otherwise the release key is used if
        // Logger2.isRelease() or buildType is exactly "release", and the dev key if not. For
        // example, a fresh install with buildType "debug" and a non-release logger uses
        // rongAppKeyDev.
        if (TextUtils.isEmpty(rongAppKey)) {
            if (Logger2.isRelease() || "release".equals(buildType)) {
                rongAppKey = rongAppKeyRelease;
            } else {
                rongAppKey = rongAppKeyDev;
            }
        }

        // 初始化融云
        initRongIM(context, rongAppKey);
    }

    /**
     * Removes every registered DefaultExtensionModule, including subclasses because of instanceof,
     * and then registers an IMExtensionModule wrapping l. Matches are collected into a separate
     * list first, so the manager's list is never changed while it is being iterated. If the
     * manager returns null, nothing is removed or registered.
     */
    public void updateExtensionModule(IMExtensionModuleListener l) {
        List<IExtensionModule> modules =
                RongExtensionManager.getInstance().getExtensionModules();
        if (modules != null) {
            List<IExtensionModule> found = new ArrayList<>();
            for (IExtensionModule module : modules) {
                if (module instanceof DefaultExtensionModule) {
                    found.add(module);
                }
            }
            for (IExtensionModule module : found) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
            }

            IMExtensionModule extensionModule = new IMExtensionModule(l);
            RongExtensionManager.getInstance().registerExtensionModule(extensionModule);
        }
    }

    private void initRongIM(Context context, String appKey) {
        // The push config is built from the credentials saved in init. It is handed to
        // RongPushClient before RongIM.init runs.
        PushConfig config = new PushConfig.Builder()
                .setAppKey(appKey)
                .enableHWPush(true)
                .enableMiPush(mMiAppId, mMiAppKey)
                .enableOppoPush(mOppoAppKey, mOppoAppSecret)
                .build();
        RongPushClient.setPushConfig(config);

        // 初始化
        RongIM.init(context, appKey);

        // 注册自定义消息类型
        RongIM.registerMessageType(TextMessage.class);
        RongIM.registerMessageType(TextMultiImageMessage.class);
        RongIM.registerMessageType(TipMessage.class);
        RongIM.registerMessageType(TipVideoMessage.class);
        RongIM.registerMessageType(MedRecoMessage.class);
        RongIM.registerMessageType(PatientInfoMessage.class);
        RongIM.registerMessageType(RecallMessage.class);
        RongIM.registerMessageType(VideoThumbMessage.class);
        RongIM.registerMessageType(TelephoneRecordingThumbMessage.class);
        RongIM.registerMessageType(VideoPatientInfoMessage.class);
        RongIM.registerMessageType(VideoAdviseMessage.class);
        RongIM.registerMessageType(MedicalReportMessage.class);

        // 注册自定义消息模板
        RongIM.registerMessageTemplate(new TextMessageItemProvider());
        RongIM.registerMessageTemplate(new TextMultiImageMessageItemProvider());
        RongIM.registerMessageTemplate(new TipMessageItemProvider());
        RongIM.registerMessageTemplate(new TipVideoMessageItemProvider());
        RongIM.registerMessageTemplate(new MedRecoMessageItemProvider());
        RongIM.registerMessageTemplate(new PatientInfoMessageItemProvider());
        RongIM.registerMessageTemplate(new RecallMessageItemProvider());
        RongIM.registerMessageTemplate(new ConsVideoCallEndMessageItemProvider());
        RongIM.registerMessageTemplate(new VideoThumbMessageItemProvider());
        RongIM.registerMessageTemplate(new TelephoneRecordingMessageItemProvider());
        RongIM.registerMessageTemplate(new VideoPatientInfoMessageItemProvider());
        RongIM.registerMessageTemplate(new VideoAdviseMessageItemProvider());
        RongIM.registerMessageTemplate(new MedicalReportMessageItemProvider());

        // 设置连接状态监听器
        RongIM.setConnectionStatusListener(mRongConnectionStatusListener);

        // 设置消息接收监听器
        RongIM.setOnReceiveMessageListener(mOnReceiveMessageListener);

        // 设置用户信息的提供者，供RongIM调用获取用户名称和头像信息。
        RongIM.setUserInfoProvider(userId -> IM.sUserInfos.get(userId), false);

        // 设置消息未读数监听
        RongIM.getInstance().addUnReadMessageCountChangedObserver(mIUnReadMessageObserver, sConversationTypes);

        // 设置需要发送已读消息回执的会话类型
        RongIM.getInstance().setReadReceiptConversationTypeList(new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE});

        // 设置语音消息类型
        RongIM.getInstance().setVoiceMessageType(RongIM.VoiceMessageType.HighQuality);

        // 设置消息发送监听器
        RongContext.getInstance().setOnSendMessageListener(mOnSendMessageListener);

        // Set last, so a failure in any setup call above leaves mInited false.
        mInited = true;
    }

    /**
     * Returns 0 before the first observer callback and after logout.
     */
    public int getUnReadMessageCount() {
        return mUnReadMessageCount;
    }

    /**
     * Null is ignored. There is no duplicate check, so adding the same listener twice makes it
     * receive every event twice.
     */
    public void addStatusChangedListener(IMStatusChangedListener l) {
        if (l != null) {
            mIMStatusChangedListeners.add(new SoftReference<>(l));
        }
    }

    /**
     * Prunes cleared entries, then removes every entry whose referent is l by identity, so
     * duplicates are all removed. Matches are collected before removal, so the list is not changed
     * inside its own for-each loop, which would throw ConcurrentModificationException.
     */
    public void removeStatusChangedListener(IMStatusChangedListener l) {
        if (l != null) {
            checkNullIMStatusChangedListener();
            List<SoftReference<IMStatusChangedListener>> found = new ArrayList<>();
            for (SoftReference<IMStatusChangedListener> reference : IM.this.mIMStatusChangedListeners) {
                if (reference.get() == l) {
                    found.add(reference);
                }
            }
            for (SoftReference<IMStatusChangedListener> reference : found) {
                mIMStatusChangedListeners.remove(reference);
            }
        }
    }

    /**
     * Null is ignored. Duplicates are kept, as with status listeners.
     */
    public void addReceiveMessageListener(IMReceiveMessageListener l) {
        if (l != null) {
            mIMReceiveMessageListeners.add(new SoftReference<>(l));
        }
    }

    /**
     * Removes every entry holding l by identity, using the same two-pass removal as
     * removeStatusChangedListener.
     */
    public void removeReceiveMessageListener(IMReceiveMessageListener l) {
        if (l != null) {
            checkNullIMReceiveMessageListener();
            List<SoftReference<IMReceiveMessageListener>> found = new ArrayList<>();
            for (SoftReference<IMReceiveMessageListener> reference : IM.this.mIMReceiveMessageListeners) {
                if (reference.get() == l) {
                    found.add(reference);
                }
            }
            for (SoftReference<IMReceiveMessageListener> reference : found) {
                mIMReceiveMessageListeners.remove(reference);
            }
        }
    }

    /**
     * Null is ignored. Duplicates are kept, and each copy is called on send and on completion.
     */
    public void addSendMessageListener(IMSendMessageListener l) {
        if (l != null) {
            mIMSendMessageListeners.add(new SoftReference<>(l));
        }
    }

    /**
     * Removes every entry holding l by identity, after dropping cleared references.
     */
    public void removeSendMessageListener(IMSendMessageListener l) {
        if (l != null) {
            checkNullIMSendMessageListener();
            List<SoftReference<IMSendMessageListener>> found = new ArrayList<>();
            for (SoftReference<IMSendMessageListener> reference : IM.this.mIMSendMessageListeners) {
                if (reference.get() == l) {
                    found.add(reference);
                }
            }
            for (SoftReference<IMSendMessageListener> reference : found) {
                mIMSendMessageListeners.remove(reference);
            }
        }
    }

    /**
     * Replaces any earlier provider. Passing null stores a SoftReference to null, which onSend
     * treats as having no extra.
     */
    public void setIMCreateMessageExtraListener(IMCreateMessageExtraListener l) {
        mIMCreateMessageExtraListener = new SoftReference<>(l);
    }

    /**
     * Two passes: cleared references are gathered first and removed afterwards, so the list is not
     * changed while it is being iterated.
     */
    private void checkNullIMStatusChangedListener() {
        List<SoftReference<IMStatusChangedListener>> needRemoved = new ArrayList<>();
        for (SoftReference<IMStatusChangedListener> reference : mIMStatusChangedListeners) {
            if (reference.get() == null) {
                needRemoved.add(reference);
            }
        }

        for (SoftReference<IMStatusChangedListener> reference : needRemoved) {
            mIMStatusChangedListeners.remove(reference);
        }
    }

    /**
     * Same two-pass pruning, for the receive listener list.
     */
    private void checkNullIMReceiveMessageListener() {
        List<SoftReference<IMReceiveMessageListener>> needRemoved = new ArrayList<>();
        for (SoftReference<IMReceiveMessageListener> reference : mIMReceiveMessageListeners) {
            if (reference.get() == null) {
                needRemoved.add(reference);
            }
        }

        for (SoftReference<IMReceiveMessageListener> reference : needRemoved) {
            mIMReceiveMessageListeners.remove(reference);
        }
    }

    /**
     * Same two-pass pruning, for the send listener list.
     */
    private void checkNullIMSendMessageListener() {
        List<SoftReference<IMSendMessageListener>> needRemoved = new ArrayList<>();
        for (SoftReference<IMSendMessageListener> reference : mIMSendMessageListeners) {
            if (reference.get() == null) {
                needRemoved.add(reference);
            }
        }

        for (SoftReference<IMSendMessageListener> reference : needRemoved) {
            mIMSendMessageListeners.remove(reference);
        }
    }

    /**
     * Stores the questioner softly and the call factory, then starts a reconnect if needed. It
     * then replays the current status to listeners, so callers get a status callback right away
     * even when nothing changes.
     */
    public void check(QuestionerCallback questioner,
                      OnCreateCallListener onCreateCallListener) {
        mQuestioner = new SoftReference<>(questioner);
        mOnCreateCallListener = onCreateCallListener;
        checkIMConnection();
        requestConnectionStatus();
    }

    private void checkIMConnection() {
        checkReconnectRongIM();
    }

    /**
     * isConnected counts CONNECTING as connected, so a check during a connect attempt does not
     * start another one.
     */
    private void checkReconnectRongIM() {
        if (!isConnected()) {
            updateRongIMTokenAndConnect();
        }
    }

    /**
     * Feeds RongIM's current status through the same listener, as if RongIM had just reported it.
     */
    public void requestConnectionStatus() {
        mRongConnectionStatusListener.onChanged(RongIM.getInstance().getCurrentConnectionStatus());
    }

    /**
     * Static. True only for CONNECTING or CONNECTED; every other status, including
     * TOKEN_INCORRECT, gives false.
     */
    public static boolean isConnected() {
        boolean ret = false;

        RongIMClient.ConnectionStatusListener.ConnectionStatus status =
                RongIM.getInstance().getCurrentConnectionStatus();
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING ||
                status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            ret = true;
        }

        return ret;
    }

    /**
     * With no cached token, requestRongUserIdToken is posted to the main looper 1000 ms later. A
     * successful response saves the token and calls this method again, which then takes the else
     * branch. With a cached token, any existing session is dropped before connecting again.
     */
    private void updateRongIMTokenAndConnect() {
        String rongToken = mSP.getString("RongToken", "");
        if (TextUtils.isEmpty(rongToken)) {
            // 在主线程中延时请求融云 token
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::requestRongUserIdToken, 1000);
        } else {
            RongIM.getInstance().disconnect();
            reconnectRongIM();
        }
    }

    private void reconnectRongIM() {
        String rongToken = mSP.getString("RongToken", "");
        if (!TextUtils.isEmpty(rongToken)) {
            // The connection uses the token just re-read from preferences, with 300 passed as
            // RongIM's connect time limit argument.
            RongIM.connect(rongToken, 300, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    if (mOnIMConnectSuccessListener != null) {
                        mOnIMConnectSuccessListener.onIMConnectSuccess(s);
                    }
                    Logger2.debug("IM", "RongIM onSuccess: " + s);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    // An incorrect token is blanked and the status is replayed to listeners. The
                    // replay fetches nothing by itself; the next check does. Other error codes are
                    // only logged.
                    if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                        mSP.edit().putString("RongToken", "").apply();
                        requestConnectionStatus();
                        Logger2.debug("IM", "RongIM onTokenIncorrect ...");
                    }
                    Logger2.debug("IM", "RongIM onError: " + errorCode);
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                }
            });
        } else {
            Logger2.warn("IM", "ReconnectRongIM Token is Empty.");
        }
    }

    /**
     * Stops with a warning if the questioner has been collected, or if the factory is missing or
     * returns null. Waiting, no-network and failure callbacks do nothing, so a failed fetch is
     * retried only on the next check.
     */
    private void requestRongUserIdToken() {
        QuestionerCallback questioner = null;
        if (mQuestioner != null) {
            questioner = mQuestioner.get();
        }
        if (questioner == null) {
            Logger2.warn("IM", "RequestRongUserIdToken Questioner is null");
            return;
        }

        Call<IMInfoResult> call = null;
        if (mOnCreateCallListener != null) {
            call = mOnCreateCallListener.onCreateCall();
        }
        if (call == null) {
            Logger2.warn("IM", "RequestRongUserIdToken Call is null");
            return;
        }

        ApiClient.getInstance().request(questioner, call, new ApiCallback<IMInfoResult>() {
            @Override
            public void onResponse(Call<IMInfoResult> call, IMInfoResult result) {
                // The key, user id and token are written in a single apply. The saved key takes
                // effect only at the next init, because the running RongIM keeps the key it was
                // initialized with.
                if (result != null && result.isSuccess()) {
                    String rongAppKey = result.getRongAppKey();
                    String rongUserId = result.getRongUserId();
                    String rongToken = result.getRongToken();
                    mSP.edit().putString("RongAppKey", rongAppKey)
                            .putString("RongUserId", rongUserId)
                            .putString("RongToken", rongToken)
                            .apply();
                    updateRongIMTokenAndConnect();
                }
            }

            @Override
            public void onRequest(Call<IMInfoResult> call) {
            }

            @Override
            public void onWaiting(Call<IMInfoResult> call) {
            }

            @Override
            public void onNoNetwork(Call<IMInfoResult> call) {
            }

            @Override
            public void onFailure(Call<IMInfoResult> call, Throwable t) {
            }
        });
    }

    /**
     * Blanks only the stored user id. The token stays cached, so a later check reconnects without
     * fetching a new one.
     */
    public void disconnect() {
        clearUserId();
        RongIM.getInstance().disconnect();
    }

    /**
     * RongIM teardown runs only after a successful init. The whole preferences file is then wiped,
     * so the next init falls back to the build-type key and the next check fetches a new token.
     * Listener lists and sUserInfos are kept.
     */
    public void logout() {
        if (mInited) {
            RongIM.getInstance().disconnect();
            RongIM.getInstance().clearConversations(null, sConversationTypes);
            RongIM.getInstance().logout();
        }
        clearAll();
        mUnReadMessageCount = 0;
        mQuestioner = null;
        mInited = false;
    }

    private void clearUserId() {
        mSP.edit().putString("RongUserId", "").apply();
    }

    /**
     * The null check lets this run safely before init.
     */
    public void clearAll() {
        if (mSP != null) {
            mSP.edit().clear().apply();
        }
    }

    /**
     * Static. Returns "" before init, after disconnect and after logout.
     */
    public static String getUserId() {
        SharedPreferences sp = IM.getInstance().mSP;
        if (sp != null) {
            return sp.getString("RongUserId", "");
        }
        return "";
    }

    /**
     * Replaces any cached entry for userId, including a placeholder from the receive hook, with
     * the given name and a null portrait. An empty or null id is ignored.
     */
    public static void putUserInfo(String userId, String name) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserInfo userInfo = new UserInfo(userId, name, null);
        IM.sUserInfos.put(userId, userInfo);
    }

    /**
     * An empty or null id is ignored. The value 20 is passed as joinExistChatRoom's default
     * message count argument, and the result is only logged.
     */
    public void joinChatRoom(String chatRoomId) {
        if (TextUtils.isEmpty(chatRoomId)) {
            return;
        }
        RongIM.getInstance().joinExistChatRoom(chatRoomId, 20, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Logger2.debug("IM", "joinExistChatRoom success.");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger2.debug("IM", "joinExistChatRoom fail. " + errorCode);
            }
        });
    }

    /**
     * Reads extra by reflection on getExtra(), so this works for any content type. A missing
     * method or a reflection failure leaves extra empty. Returns true only when extra parses as
     * JSON and userType equals 3: {"userType":3} gives true, {"userType":"3"} also gives true
     * because optInt parses the string, and a missing key defaults to 0, giving false.
     */
    public boolean isAdminMessage(Message message) {
        boolean ret = false;
        if (message == null) return ret;

        MessageContent content = message.getContent();

        String extra = "";
        if (content != null) {
            Method getExtra = AudioUtils.findMethod(content.getClass(), "getExtra");
            if (getExtra != null) {
                try {
                    getExtra.setAccessible(true);
                    extra = (String) getExtra.invoke(content);
                } catch (IllegalAccessException | InvocationTargetException e) {
                }
            }
        }

        Logger2.debug("MessageListAdapter", "Message Extra is " + extra);
        JSONObject extraJson = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraJson = new JSONObject(extra);
            } catch (JSONException e) {
            }
        }

        if (extraJson != null) {
            int userType = extraJson.optInt("userType", 0);
            ret = userType == 3;
        }
        return ret;
    }

    /**
     * True when either the extra's "source" or the message's object name equals one of three fixed
     * names; the two checks are independent. For example, object name "YL:VideoCallAdvicesMsg"
     * with an empty extra gives true. A missing "source" gives "", which matches none of the
     * names.
     */
    public boolean isShowVideoHead(Message message) {
        boolean ret = false;
        if (message == null) return ret;

        MessageContent content = message.getContent();

        String extra = "";
        if (content != null) {
            Method getExtra = AudioUtils.findMethod(content.getClass(), "getExtra");
            if (getExtra != null) {
                try {
                    getExtra.setAccessible(true);
                    extra = (String) getExtra.invoke(content);
                } catch (IllegalAccessException | InvocationTargetException e) {
                }
            }
        }

        Logger2.debug("isShowVideoHead", "Message Extra is " + extra);
        JSONObject extraJson = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraJson = new JSONObject(extra);
            } catch (JSONException e) {
            }
        }

        if (extraJson != null) {
            String source = extraJson.optString("source");
            if (source.equals("YL:VideoCallConsultInfoMsg") || source.equals("YL:VideoCallAdvicesMsg") || source.equals("YL:MZLaboratoryReportMsg")) {
                ret = true;
            }
        }

        // The object-name check runs even when the extra is missing or malformed.
        String objName = message.getObjectName();
        if (!objName.isEmpty()) {
            if (objName.equals("YL:VideoCallConsultInfoMsg") || objName.equals("YL:VideoCallAdvicesMsg") || objName.equals("YL:MZLaboratoryReportMsg")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when extra parses as JSON and "send" has a non-empty string form. {"send":"x"} and
     * {"send":0} ("0") give true; {"send":""} and a missing key give false.
     */
    public boolean isDiseDescMessage(Message message) {
        boolean ret = false;
        if (message == null) return ret;

        MessageContent content = message.getContent();

        String extra = "";
        if (content != null) {
            Method getExtra = AudioUtils.findMethod(content.getClass(), "getExtra");
            if (getExtra != null) {
                try {
                    getExtra.setAccessible(true);
                    extra = (String) getExtra.invoke(content);
                } catch (IllegalAccessException | InvocationTargetException e) {
                }
            }
        }

        Logger2.debug("MessageListAdapter", "Message Extra is " + extra);
        JSONObject extraJson = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraJson = new JSONObject(extra);
            } catch (JSONException e) {
            }
        }

        if (extraJson != null) {
            String send = extraJson.optString("send", "");
            ret = !TextUtils.isEmpty(send);
        }
        return ret;
    }

    /**
     * Lists only private conversations, with the map value false. A null context is ignored, and
     * any Throwable is swallowed, so a failed launch gives the caller no sign.
     */
    public void startIMConsListFragment(Context context) {
        if (context != null) {
            Map<String, Boolean> supportedTypes = new HashMap<>();
            supportedTypes.put(Conversation.ConversationType.PRIVATE.getName(), false);
            try {
                RongIM.getInstance().startConversationList(context, supportedTypes);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Opens the private conversation whose target id is consId, with an empty title and the
     * caller's bundle. A null context is ignored and any Throwable is swallowed.
     */
    public void startIMConsDetailFragment(Context context, String consId, Bundle bundle) {
        if (context != null) {
            try {
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, consId, "", bundle);
            } catch (Throwable t) {
            }
        }
    }
}
