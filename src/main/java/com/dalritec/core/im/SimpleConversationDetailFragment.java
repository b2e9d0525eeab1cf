/*
 * Extends the library conversation screen with a replaceable message adapter, a hidden emoticon
 * toggle, optional remote history loading and public methods that show, hide or blank the input
 * area. onResolveAdapter stores the adapter in mMessageListAdapter, and filterMessage and the
 * history callback both work on that field, so they depend on it having been set. onViewCreated
 * hides the emoticon toggle, reports the view to a hosting BaseActivity and, when AppConfig
 * enables it, fetches recent remote history. That history is de-duplicated against the adapter and
 * inserted at the top of the list.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dalritec.core.base.BaseActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.voiceMessageDownload.AutoDownloadEntry;
import io.rong.imkit.voiceMessageDownload.HQVoiceMsgDownloadManager;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;

public class SimpleConversationDetailFragment extends ConversationFragment {
    /**
     * Optional factory for the message adapter. It is read only inside onResolveAdapter, so
     * setting it later does not replace an adapter that was already resolved.
     */
    private IMCreateMessageListAdapterListener mIMCreateMessageListAdapterListener;
    /**
     * The adapter in use, shared by onResolveAdapter, filterMessage and the history callback.
     */
    private MessageListAdapter mMessageListAdapter;

    /**
     * Returns the messages in list whose id is not already in the adapter, and also drops entries
     * equal to one already kept. With an empty adapter the input list is returned as it is,
     * without that second check. For example, with adapter ids 5 and 6 and input ids 4, 5 and 7,
     * the result holds 4 and 7.
     */
    private List<UIMessage> filterMessage(List<UIMessage> list) {
        if (mMessageListAdapter.getCount() <= 0) {
            return list;
        } else {
            List<UIMessage> messages = new ArrayList<>();

            // keep only messages that are not already in the adapter
            for (UIMessage message : list) {
                boolean exists = false;
                for (int i = 0; i < mMessageListAdapter.getCount(); ++i) {
                    if (message.getMessageId() == mMessageListAdapter.getItem(i).getMessageId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists && !messages.contains(message)) {
                    messages.add(message);
                }
            }

            return messages;
        }
    }

    private void getRemoteHistoryMessages() {
        // Requests up to 10 remote messages for this conversation, passing 0L as the time
        // argument.
        getRemoteHistoryMessages(getConversationType(), getTargetId(), 0L, 10, new IHistoryDataResultCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> list) {
                if (list != null && list.size() > 0) {
                    Message firstUnreadMessage = null;
                    // The first fetched message is remembered only when the adapter is still
                    // empty, and it is posted on the event bus after insertion.
                    if (mMessageListAdapter.getCount() == 0) {
                        firstUnreadMessage = list.get(0);
                    }

                    List<UIMessage> uiMessageList = new ArrayList<>();
                    for (Message message : list) {
                        // Every fetched message is queued for high-priority voice download,
                        // including those skipped just below.
                        HQVoiceMsgDownloadManager.getInstance().enqueue(SimpleConversationDetailFragment.this, new AutoDownloadEntry(message, AutoDownloadEntry.DownloadPriority.HIGH));
                        // Messages with a non-positive id are not shown. The rest are wrapped and
                        // given the user info carried in their content.
                        if (message.getMessageId() > 0) {
                            UIMessage uiMessage = UIMessage.obtain(message);
                            if (message.getContent() != null && message.getContent().getUserInfo() != null) {
                                uiMessage.setUserInfo(message.getContent().getUserInfo());
                            }
                            uiMessageList.add(uiMessage);
                        }
                    }

                    List<UIMessage> uiMessages = filterMessage(uiMessageList);
                    if (uiMessages != null && uiMessages.size() > 0) {
                        for (UIMessage message : uiMessages) {
                            // Each message is marked read and inserted at position 0, so the batch
                            // lands at the top in reverse order: fetched A, B and C end up as C,
                            // B, A above the older rows.
                            message.setSentStatus(Message.SentStatus.READ);
                            mMessageListAdapter.add(message, 0);
                        }

                        // A single notify after the loop refreshes the list once for the whole
                        // batch.
                        mMessageListAdapter.notifyDataSetChanged();

                        if (firstUnreadMessage != null) {
                            RongContext.getInstance().getEventBus().post(firstUnreadMessage);
                        }
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context mContext) {
        // Uses the listener's adapter when it returns one. It falls back to the library default
        // when there is no listener or the listener returns null.
        if (mIMCreateMessageListAdapterListener == null) {
            mMessageListAdapter = super.onResolveAdapter(mContext);
        } else {
            mMessageListAdapter = mIMCreateMessageListAdapterListener.onIMCreateMessageListAdapter(mContext);
            if (mMessageListAdapter == null) {
                mMessageListAdapter = super.onResolveAdapter(mContext);
            }
        }

        return mMessageListAdapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View extensionView = view.findViewById(R.id.rc_extension);
        if (extensionView != null) {
            // The emoticon toggle is always hidden. The whole input area is forced visible only
            // when the is_debug argument is true; otherwise its visibility stays as the base class
            // left it.
            View emotionView = extensionView.findViewById(R.id.rc_emoticon_toggle);
            if (emotionView != null) {
                emotionView.setVisibility(View.GONE);
            }

            boolean isDebug = false;
            Bundle args = getArguments();
            if (args != null) {
                isDebug = args.getBoolean("is_debug", false);
            }
            if (isDebug) {
                extensionView.setVisibility(View.VISIBLE);
            }
        }

        FragmentActivity activity = getActivity();
        // Only a hosting BaseActivity is told the view was created; other activities are not
        // notified.
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).rootFragmentViewCreated(this, view, savedInstanceState);
        }

        if (AppConfig.getInstance().isRemoteHistoryEnabled()) {
            getRemoteHistoryMessages();
        }
    }

    public void setIMCreateMessageListAdapterListener(IMCreateMessageListAdapterListener listener) {
        mIMCreateMessageListAdapterListener = listener;
    }

    public void updateConsultationInputBarVisibility(final boolean visible) {
        // Does nothing before the view exists or after it has been destroyed.
        View view = getView();
        if (view == null) {
            return ;
        }
        final View extensionView = view.findViewById(R.id.rc_extension);
        if (extensionView != null) {
            extensionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        final ListView listView = (ListView) view.findViewById(R.id.rc_list);
        // A blank footer 30 pixels high is appended on every call, adding space below the last
        // row.
        View footerView = new View(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        footerView.setLayoutParams(layoutParams);
        listView.addFooterView(footerView);
        // The selection is posted, so it runs on a later pass of the UI thread. The adapter count
        // now includes the footer, so the last position selected is the footer itself.
        listView.post(() -> {
            listView.setSelection(listView.getAdapter().getCount()-1);
        });
    }

    public void updateIMSilent(final boolean silent) {
        final View view = getView();
        if (view == null) {
            return ;
        }
        View extensionView = view.findViewById(R.id.rc_extension);
        if (extensionView != null) {
            // Silent mode uses INVISIBLE rather than GONE, so the input area keeps its space while
            // hidden.
            extensionView.setVisibility(silent ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
