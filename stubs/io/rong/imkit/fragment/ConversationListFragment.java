// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the conversation list screen, built
// in code: one row per stored conversation (title, summary of the latest message, unread count), newest
// first, refreshed as messages come and go; a tap opens the conversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements RongIMClient.MessageObserver {
    private final List<Conversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        ListView list = new ListView(c);
        list.setId(RongUtils.viewId(c, "rc_conversation_list"));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Conversation getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(convertView, parent.getContext(), getItem(position));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conv = conversations.get(position);
            RongIM.getInstance().startConversation(view.getContext(), conv.getConversationType(), conv.getTargetId(),
                    titleOf(conv), null);
        });
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RongIMClient.getInstance().addMessageObserver(this);
        reload();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeMessageObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onConversationsChanged() {
        reload();
    }

    private void reload() {
        conversations.clear();
        conversations.addAll(RongIM.getInstance().getConversationList(Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.SYSTEM));
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private static String titleOf(Conversation conv) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conv.getTargetId());
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : conv.getTargetId();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private View bindRow(View convertView, Context c, Conversation conv) {
        LinearLayout row;
        TextView title;
        TextView summary;
        TextView unread;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView[]) {
            row = (LinearLayout) convertView;
        } else {
            int pad = RongUtils.dip2px(c, 12);
            row = new LinearLayout(c);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(c);
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            summary = new TextView(c);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            texts.addView(title);
            texts.addView(summary);
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            unread = new TextView(c);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            row.addView(unread);
            row.setTag(new TextView[]{title, summary, unread});
        }
        TextView[] views = (TextView[]) row.getTag();
        title = views[0];
        summary = views[1];
        unread = views[2];
        title.setText(titleOf(conv));
        CharSequence text = null;
        Message last = conv.getLatestMessage();
        if (last != null && last.getContent() != null) {
            IContainerItemProvider.MessageProvider provider =
                    RongContext.getInstance().getMessageTemplate(last.getContent().getClass());
            if (provider != null) text = provider.getContentSummary(c, last.getContent());
            if (text == null) text = "[消息]";
        }
        summary.setText(text == null ? "" : text);
        int n = conv.getUnreadMessageCount();
        unread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        unread.setText(n > 99 ? "99+" : String.valueOf(n));
        return row;
    }
}
