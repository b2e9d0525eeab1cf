/*
 * Filters the consultation chat's message list and shows custom avatars in each row. Every add
 * path runs its messages through filterAdminMessages, which drops messages that were both sent
 * from this side and recognised by IM as admin messages. The filter also hands each message, kept
 * or dropped, to dispatchUserType, which reads user and admin types from a text message's JSON
 * extra and reports them to the listener. newView builds a ConsultationViewHolder with two extra
 * avatar views, and bindView fills them in after the base class has bound the standard row.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;

import com.google.gson.Gson;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.TextMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * 问诊会话消息列表的Adapter。
 * 过滤掉自己发送的管理员消息，并为消息显示自定义头像。
 */
public class ConsultationMessageListAdapter extends MessageListAdapter {
    /**
     * Shared by every row that newView creates.
     */
    public LayoutInflater inflater;
    /**
     * Passed to the right-hand avatar of every bound row.
     */
    public String targetId;
    /**
     * May be null, in which case dispatchUserType reports nothing.
     */
    public OnUserTypeListener listener;

    public ConsultationMessageListAdapter(Context context, String targetId, OnUserTypeListener listener) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.targetId = targetId;
        this.listener = listener;
    }

    /**
     * 本方法重载Adapter的add方法。新增消息时去除自己发送的管理员消息。
     *
     * @param message 消息实体。
     */
    @Override
    public void add(UIMessage message) {
        // For a single message the filter returns a list of one element if the message is kept and
        // an empty list if it is dropped.
        List<UIMessage> checkAddMessages = filterAdminMessages(message);
        if (checkAddMessages != null && checkAddMessages.size() > 0) {
            super.add(checkAddMessages.get(0));
        }
    }


    /**
     * 将一个消息集合过滤后增加至列表中。
     */
    @Override
    public void addCollection(Collection<UIMessage> collection) {
        if (collection == null) return;
        // The collection is copied into an array so it can go through the varargs filter, which
        // also reports each message's user type.
        List<UIMessage> checkAddMessages = filterAdminMessages(collection.toArray(new UIMessage[collection.size()]));
        super.addCollection(checkAddMessages);
    }

    /**
     * 本方法重载Adapter的add方法。新增消息时去除自己发送的管理员消息。
     *
     * @param message 消息实体。
     * @param index   消息的位置。
     */
    @Override
    public void add(UIMessage message, int index) {
        // Same as the single-message add, but the message is inserted at the given index only if
        // it survives the filter.
        List<UIMessage> checkAddMessages = filterAdminMessages(message);
        if (checkAddMessages != null && checkAddMessages.size() > 0) {
            super.add(checkAddMessages.get(0), index);
        }
    }

    /**
     * Reports a message's user type only when its content is a TextMessage whose extra holds valid
     * JSON. An empty extra or a parse failure returns without calling the listener. A missing key
     * defaults to 0, so an extra of {"userType":2} gives onUserType(2, 0).
     */
    public final void dispatchUserType(UIMessage message) {
        if (listener == null) return;
        if (message == null) return;
        Message origin = message.getMessage();
        String extra = "";
        if (origin != null) {
            MessageContent content = origin.getContent();
            if (content != null && content instanceof TextMessage) {
                extra = ((TextMessage)content).getExtra();
            }
        }

        if (TextUtils.isEmpty(extra)) return;

        JSONObject jse = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                jse = new JSONObject(extra);
            } catch (JSONException e) {
                jse = null;
            }
        }

        if (jse == null) return;
        int userType = jse.optInt("userType", 0);
        int adminType = jse.optInt("adminType", 0);
        listener.onUserType(userType, adminType);
    }

    /**
     * 通过此方法在消息列表中隐藏自己发送的管理员消息。
     *
     * @param newMessages 新收到的消息Arrays。
     * @return filter 后的消息List。
     */
    public final List<UIMessage> filterAdminMessages(UIMessage... newMessages) {
        // Returns null only for a null or empty argument; otherwise it returns a list, which may
        // be empty.
        if (newMessages != null && newMessages.length > 0) {
            List<UIMessage> checkedMessages = new ArrayList<>();
            for (UIMessage message : newMessages) {
                // A message is dropped only when both flags are true. A received admin message and
                // a sent ordinary message are both kept.
                boolean messageSend = message.getMessage().getMessageDirection() == Message.MessageDirection.SEND;
                boolean messageAdmin = IM.getInstance().isAdminMessage(message.getMessage());
                if (!messageSend || !messageAdmin) checkedMessages.add(message);

                // Runs for dropped messages too, so the listener still hears about admin messages
                // sent from this side.
                dispatchUserType(message);
            }
            // Serialises the whole kept list with Gson for the debug log each time the filter
            // runs.
            Log.d("IM", "checkRemoveSendAdminMessage: " + new Gson().toJson(checkedMessages));
            return checkedMessages;
        }
        return null;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // Inflates the consultation row layout, which adds the con_rc_left and con_rc_right
        // avatars next to the standard row views.
        final View view = inflater.inflate(R.layout.rc_item_message_yl, parent, false);
        // bindView casts the tag back to this subclass, so each view this adapter creates must
        // carry a ConsultationViewHolder.
        final ConsultationViewHolder holder = new ConsultationViewHolder();
        holder.leftAvatar = findViewById(view, R.id.con_rc_left);
        holder.rightAvatar = findViewById(view, R.id.con_rc_right);

        holder.leftIconView = findViewById(view, R.id.rc_left);
        holder.rightIconView = findViewById(view, R.id.rc_right);
        holder.nameView = findViewById(view, R.id.rc_title);
        holder.contentView = findViewById(view, R.id.rc_content);
        holder.layout = findViewById(view, R.id.rc_layout);
        holder.progressBar = findViewById(view, R.id.rc_progress);
        holder.warning = findViewById(view, R.id.rc_warning);
        holder.readReceipt = findViewById(view, R.id.rc_read_receipt);
        holder.readReceiptRequest = findViewById(view, R.id.rc_read_receipt_request);
        holder.readReceiptStatus = findViewById(view, R.id.rc_read_receipt_status);
        holder.message_check = findViewById(view, R.id.message_check);
        holder.checkboxLayout = findViewById(view, R.id
                .ll_message_check);
        holder.time = findViewById(view, R.id.rc_time);
        holder.sentStatus = findViewById(view, R.id.rc_sent_status);
        holder.layoutItem = findViewById(view, R.id.rc_layout_item_message);

        // Records whether the layout's time view starts out GONE.
        timeGone = holder.time.getVisibility() == View.GONE;

        holder.leftIconView.setCircle(true);
        holder.rightIconView.setCircle(true);

        holder.leftAvatar.setCircle(true);
        holder.rightAvatar.setCircle(true);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, UIMessage data) {
        // The base bind runs first, so the visibility it gives the standard icon views can be
        // copied onto the custom avatars below.
        super.bindView(v, position, data);
        if (data != null) {
            final ConsultationViewHolder holder = (ConsultationViewHolder) v.getTag();
            if (holder == null) {
                Logger2.log("MessageListAdapter", "view holder is null !");
            } else {
                boolean adminMessage = IM.getInstance().isAdminMessage(data.getMessage());
                boolean showVideoHead = IM.getInstance().isShowVideoHead(data.getMessage());

                // The left avatar follows the left icon's visibility. It uses the yl_avatar
                // drawable for admin messages and the patient_avatar drawable for all others.
                if (adminMessage) {
                    holder.leftAvatar.setVisibility(holder.leftIconView.getVisibility());
                    holder.leftAvatar.setAvatar("", R.drawable.yl_avatar);
                } else {
                    holder.leftAvatar.setVisibility(holder.leftIconView.getVisibility());
                    holder.leftAvatar.setAvatar("", R.drawable.patient_avatar);
                }

                // The right avatar follows the right icon's visibility and is given targetId with
                // the yl_avatar drawable.
                holder.rightAvatar.setVisibility(holder.rightIconView.getVisibility());
                holder.rightAvatar.setAvatar(targetId, R.drawable.yl_avatar);

                // Video-head messages hide all four avatar and icon views, overriding the
                // visibilities copied above.
                if (showVideoHead) {
                    holder.leftAvatar.setVisibility(View.GONE);
                    holder.rightAvatar.setVisibility(View.GONE);
                    holder.leftIconView.setVisibility(View.GONE);
                    holder.rightIconView.setVisibility(View.GONE);
                }
            }
        }

        if (data != null) {
            // Looks up the provider registered for the content's class and inflates its view into
            // the content area.
            IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
            ViewHolder holder = (ConsultationViewHolder) v.getTag();
            if (provider != null && holder != null) {
                View view = holder.contentView.inflate(provider);
                if (view != null) {
                    // Returning false leaves the long press unconsumed, so it can still be handled
                    // elsewhere.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Extends the base holder with the two avatar views that newView sets and bindView fills.
     */
    public class ConsultationViewHolder extends ViewHolder {
        public AsyncImageView leftAvatar;
        public AsyncImageView rightAvatar;

        public ConsultationViewHolder() {
            super();
        }
    }

    /**
     * Receives the userType and adminType values parsed from a message's extra JSON, with 0 for
     * any missing key.
     */
    public interface OnUserTypeListener {
        void onUserType(int userType, int adminType);
    }
}
