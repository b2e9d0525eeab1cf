// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: the conversation screen's
// list adapter. Each item has a ViewHolder (portraits, name, time, status views and a
// ProviderContainerView); bindView lays the item out from the provider's @ProviderTag and the message's
// direction/status, then lets the provider registered for the body draw it. newView builds the default
// item in code; subclasses may inflate their own layout and fill a ViewHolder from it.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {
    /** Gap after which an item shows its time again. */
    private static final long TIME_GAP_MILLIS = 3 * 60 * 1000L;

    public static class ViewHolder {
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public TextView nameView;
        public ProviderContainerView contentView;
        public ViewGroup layout;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public TextView readReceiptRequest;
        public TextView readReceiptStatus;
        public CheckBox message_check;
        public ViewGroup checkboxLayout;
        public TextView time;
        public TextView sentStatus;
        public ViewGroup layoutItem;

        public ViewHolder() {
        }
    }

    protected final Context mContext;
    private final List<UIMessage> items = new ArrayList<>();
    /** True when the item layout hides the time view (then bindView leaves it alone). */
    protected boolean timeGone;

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    // ---------------------------------------------------------------------------------------------
    // Items

    public void add(UIMessage message) {
        if (message != null) items.add(message);
    }

    public void add(UIMessage message, int index) {
        if (message != null) items.add(Math.max(0, Math.min(index, items.size())), message);
    }

    public void addCollection(Collection<UIMessage> collection) {
        if (collection == null) return;
        for (UIMessage m : collection) {
            if (m != null) items.add(m);
        }
    }

    public void remove(int position) {
        items.remove(position);
    }

    public void removeAll() {
        items.clear();
    }

    /** The position of the item with this message id, or -1. */
    public int findPosition(int messageId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getMessageId() == messageId) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        UIMessage m = getItem(position);
        return m == null ? -1 : m.getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = newView(mContext, position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    /** Builds the default item in code and tags it with its ViewHolder. */
    public View newView(Context context, int position, ViewGroup group) {
        int dp4 = RongUtils.dip2px(context, 4);
        int avatar = RongUtils.dip2px(context, 40);
        ViewHolder h = new ViewHolder();

        // The item is built in code here; the SDK inflates its own item layout resource instead.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp4 * 2, dp4, dp4 * 2, dp4);
        h.layoutItem = root;

        h.time = new TextView(context);
        h.time.setTextSize(11);
        h.time.setTextColor(Color.GRAY);
        h.time.setGravity(Gravity.CENTER);
        root.addView(h.time, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        h.layout = row;

        h.checkboxLayout = new LinearLayout(context);
        h.message_check = new CheckBox(context);
        h.checkboxLayout.addView(h.message_check);
        h.checkboxLayout.setVisibility(View.GONE);
        row.addView(h.checkboxLayout);

        h.leftIconView = new AsyncImageView(context);
        h.leftIconView.setImageResource(android.R.drawable.sym_def_app_icon);
        row.addView(h.leftIconView, new LinearLayout.LayoutParams(avatar, avatar));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp4 * 2, 0, dp4 * 2, 0);
        h.nameView = new TextView(context);
        h.nameView.setTextSize(12);
        h.nameView.setTextColor(Color.GRAY);
        column.addView(h.nameView);

        LinearLayout bubbleRow = new LinearLayout(context);
        bubbleRow.setOrientation(LinearLayout.HORIZONTAL);
        bubbleRow.setGravity(Gravity.CENTER_VERTICAL);
        h.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bubbleRow.addView(h.progressBar);
        h.warning = new ImageView(context);
        h.warning.setImageResource(android.R.drawable.stat_notify_error);
        bubbleRow.addView(h.warning);
        h.contentView = new ProviderContainerView(context);
        bubbleRow.addView(h.contentView, new LinearLayout.LayoutParams(-2, -2));
        column.addView(bubbleRow);

        h.readReceipt = new TextView(context);
        h.readReceipt.setTextSize(11);
        h.readReceipt.setTextColor(Color.GRAY);
        h.readReceipt.setText("已读");
        column.addView(h.readReceipt);
        h.readReceiptRequest = new TextView(context);
        h.readReceiptRequest.setVisibility(View.GONE);
        column.addView(h.readReceiptRequest);
        h.readReceiptStatus = new TextView(context);
        h.readReceiptStatus.setVisibility(View.GONE);
        column.addView(h.readReceiptStatus);
        h.sentStatus = new TextView(context);
        h.sentStatus.setVisibility(View.GONE);
        column.addView(h.sentStatus);
        row.addView(column, new LinearLayout.LayoutParams(-2, -2));

        h.rightIconView = new AsyncImageView(context);
        h.rightIconView.setImageResource(android.R.drawable.sym_def_app_icon);
        row.addView(h.rightIconView, new LinearLayout.LayoutParams(avatar, avatar));

        root.addView(row, new LinearLayout.LayoutParams(-1, -2));
        h.leftIconView.setCircle(true);
        h.rightIconView.setCircle(true);
        root.setTag(h);
        return root;
    }

    /** Lays the item out for this message and has the body's provider draw it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void bindView(View v, int position, UIMessage data) {
        if (v == null || data == null || !(v.getTag() instanceof ViewHolder)) return;
        ViewHolder h = (ViewHolder) v.getTag();
        Message message = data.getMessage();
        RongContext rc = RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = data.getContent() == null
                ? null : rc.getMessageTemplate(data.getContent().getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);

        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        boolean center = tag != null && tag.centerInHorizontal();
        boolean portrait = (tag == null || tag.showPortrait()) && !center;
        boolean hidden = tag != null && tag.hide();
        if (h.layoutItem != null) h.layoutItem.setVisibility(hidden ? View.GONE : View.VISIBLE);

        if (h.layout instanceof LinearLayout) {
            ((LinearLayout) h.layout).setGravity(center ? Gravity.CENTER_HORIZONTAL
                    : (send ? Gravity.END : Gravity.START));
        }

        UserInfo user = data.getUserInfo();
        if (user == null) user = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
        String portraitUri = null;
        if (user != null) {
            Uri p = user.getPortraitUri();
            portraitUri = p == null ? null : p.toString();
        }
        if (h.leftIconView != null) {
            h.leftIconView.setVisibility(portrait && !send ? View.VISIBLE : View.GONE);
            if (portrait && !send && portraitUri != null) h.leftIconView.setAvatar(portraitUri, 0);
        }
        if (h.rightIconView != null) {
            h.rightIconView.setVisibility(portrait && send ? View.VISIBLE : View.GONE);
            if (portrait && send && portraitUri != null) h.rightIconView.setAvatar(portraitUri, 0);
        }

        if (h.nameView != null) {
            Conversation.ConversationType type = data.getConversationType();
            boolean showName = !send && !center
                    && (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION);
            h.nameView.setVisibility(showName ? View.VISIBLE : View.GONE);
            if (showName) {
                h.nameView.setText(user != null && user.getName() != null ? user.getName() : data.getSenderUserId());
            }
        }

        if (h.time != null && !timeGone) {
            UIMessage previous = getItem(position - 1);
            boolean showTime = previous == null || data.getSentTime() - previous.getSentTime() > TIME_GAP_MILLIS;
            h.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            if (showTime) h.time.setText(formatTime(data.getSentTime()));
        }

        Message.SentStatus status = data.getSentStatus();
        if (h.progressBar != null) {
            h.progressBar.setVisibility(send && (tag == null || tag.showProgress())
                    && status == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        }
        if (h.warning != null) {
            h.warning.setVisibility(send && (tag == null || tag.showWarning())
                    && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        }
        if (h.readReceipt != null) {
            h.readReceipt.setVisibility(send && tag != null && tag.showReadState()
                    && status == Message.SentStatus.READ
                    && RongIM.getInstance().isReadReceiptConversationType(message.getConversationType())
                    ? View.VISIBLE : View.GONE);
        }
        // The checkbox always stays hidden in this stub, unlike the SDK, which shows it in its
        // multi-select mode.
        if (h.checkboxLayout != null) h.checkboxLayout.setVisibility(View.GONE);

        if (provider != null && h.contentView != null) {
            final View contentView = h.contentView.inflate(provider);
            if (contentView != null) {
                final IContainerItemProvider.MessageProvider p = provider;
                provider.bindView(contentView, position, data.getContent(), data);
                contentView.setOnClickListener(view -> p.onItemClick(view, position, data.getContent(), data));
                contentView.setOnLongClickListener(view -> {
                    p.onItemLongClick(view, position, data.getContent(), data);
                    return true;
                });
            }
        }
    }

    private static String formatTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
