// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the conversation screen, built in
// code: the message list (a ListView with id rc_list, driven by the adapter onResolveAdapter gives) over
// the input bar (RongExtension, id rc_extension). The conversation comes from the hosting activity's
// rong://<package>/conversation/<type>?targetId=... link (or the arguments "conversationType"/"targetId").
// It shows the stored messages, then each message sent or received in this conversation as it happens,
// and keeps the conversation's unread count at zero while it is showing.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFragment extends Fragment implements RongIMClient.MessageObserver {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private RongExtension extension;
    private MessageListAdapter adapter;
    private boolean showing;

    private final RongContext.EventBus.Subscriber eventSubscriber = event -> {
        if (event instanceof Message && isMine((Message) event) && adapter != null && listView != null) {
            int position = adapter.findPosition(((Message) event).getMessageId());
            if (position >= 0) listView.setSelection(position + listView.getHeaderViewsCount());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        resolveConversation();

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EDEDED"));

        listView = new ListView(c);
        listView.setId(RongUtils.viewId(c, "rc_list"));
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        extension = new RongExtension(c);
        extension.setId(RongUtils.viewId(c, "rc_extension"));
        extension.bind(this, conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = onResolveAdapter(view.getContext());
        if (adapter == null) adapter = new MessageListAdapter(view.getContext());
        listView.setAdapter(adapter);

        List<UIMessage> history = new ArrayList<>();
        if (targetId != null) {
            // All stored messages of the conversation are loaded at once. The SDK's screen loads
            // history in pages as the list is scrolled up.
            for (Message m : RongIMClient.getInstance().getMessages(conversationType, targetId)) {
                history.add(UIMessage.obtain(m));
            }
        }
        adapter.addCollection(history);
        adapter.notifyDataSetChanged();
        RongIMClient.getInstance().addMessageObserver(this);
        RongContext.getInstance().getEventBus().register(eventSubscriber);
    }

    /** The list adapter; subclasses may return their own. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public Conversation.ConversationType getConversationType() {
        if (conversationType == null) resolveConversation();
        return conversationType;
    }

    public String getTargetId() {
        if (targetId == null) resolveConversation();
        return targetId;
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    private void resolveConversation() {
        Conversation.ConversationType type = null;
        String target = null;
        FragmentActivity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            List<String> segments = data.getPathSegments();
            if (segments.size() >= 2 && "conversation".equals(segments.get(0))) {
                type = Conversation.ConversationType.fromName(segments.get(1));
            }
            target = data.getQueryParameter("targetId");
        }
        Bundle args = getArguments();
        if (TextUtils.isEmpty(target) && args != null) target = args.getString("targetId");
        if (type == null && args != null && args.getString("conversationType") != null) {
            type = Conversation.ConversationType.fromName(args.getString("conversationType"));
        }
        if (TextUtils.isEmpty(target) && intent != null) target = intent.getStringExtra("targetId");
        conversationType = type == null ? Conversation.ConversationType.PRIVATE : type;
        targetId = TextUtils.isEmpty(target) ? null : target;
    }

    /**
     * Messages of a conversation sent before dateTime (0: now), newest first, at most count, from the
     * message store on this machine. Answered on a later main-loop turn.
     */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         IHistoryDataResultCallback<List<Message>> callback) {
        if (callback == null) return;
        if (type == null || TextUtils.isEmpty(targetId)) {
            RongIMClient.getInstance().postOnMain(callback::onError, 0);
            return;
        }
        long before = dateTime <= 0 ? Long.MAX_VALUE : dateTime;
        List<Message> older = new ArrayList<>();
        for (Message m : RongIMClient.getInstance().getMessages(type, targetId)) {
            if (m.getSentTime() < before) older.add(m);
        }
        Collections.reverse(older);
        final List<Message> page = new ArrayList<>(older.subList(0, Math.min(Math.max(count, 0), older.size())));
        RongIMClient.getInstance().postOnMain(() -> callback.onResult(page), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        showing = true;
        if (targetId != null) {
            RongIMClient.getInstance().setConversationOpen(conversationType, targetId, true);
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
    }

    @Override
    public void onPause() {
        showing = false;
        if (targetId != null) RongIMClient.getInstance().setConversationOpen(conversationType, targetId, false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeMessageObserver(this);
        RongContext.getInstance().getEventBus().unregister(eventSubscriber);
        super.onDestroyView();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Store events

    private boolean isMine(Message m) {
        return m != null && targetId != null && targetId.equals(m.getTargetId())
                && m.getConversationType() == conversationType;
    }

    @Override
    public void onMessageAdded(Message message) {
        if (!isMine(message) || adapter == null) return;
        if (adapter.findPosition(message.getMessageId()) >= 0) return;
        adapter.add(UIMessage.obtain(message));
        adapter.notifyDataSetChanged();
        if (listView != null) listView.setSelection(listView.getCount() - 1);
        if (showing && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
    }

    @Override
    public void onMessageChanged(Message message) {
        if (!isMine(message) || adapter == null) return;
        int position = adapter.findPosition(message.getMessageId());
        if (position >= 0) {
            UIMessage item = adapter.getItem(position);
            item.setMessage(message);
            item.setSentStatus(message.getSentStatus());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessageRemoved(Message message) {
        if (!isMine(message) || adapter == null) return;
        int position = adapter.findPosition(message.getMessageId());
        if (position >= 0) {
            adapter.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
