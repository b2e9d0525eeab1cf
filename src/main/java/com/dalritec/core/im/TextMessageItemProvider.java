/*
 * Shows a text chat message as a left or right bubble in the conversation list. newView caps the
 * item at 252dp and keeps the TextView in a ViewHolder stored as the view's tag, so bindView must
 * get a view made by newView, since it casts that tag back. The list summary is the first 100
 * characters of the content.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.ui.UIMaximumWidthView;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import unnamed.TextLinkClickListener;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    public static class ViewHolder {
        public TextView message;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // With a null parent, the layout root's own layout parameters are not applied when
        // inflating.
        View view = LayoutInflater.from(context).inflate(io.rong.imkit.R.layout.rc_item_text_message, null);

        ViewHolder holder = new ViewHolder();
        UIMaximumWidthView containerView = (UIMaximumWidthView) view.findViewById(R.id.message_container);
        if (containerView != null) {
            // The container may be absent from the layout, so the 252dp cap is only set when it is
            // found.
            containerView.setMaxWidth(AudioUtils.dp2px(view.getContext(), 252));
        }
        holder.message = (TextView) view.findViewById(android.R.id.text1);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_left);
        }

        // The text and extra come from the UIMessage's content, which must be a TextMessage for
        // this cast to hold.
        TextMessage tm = ((TextMessage) message.getContent());
        AudioUtils.setActionText(holder.message,
                tm.getContent(),
                tm.getExtra(),
                false,
                new TextLinkClickListener(v.getContext(), tm.getContent(), tm.getExtra()));
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // The context-free summary is always null; the list text comes from the overload below.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, TextMessage data) {
        if (data == null)
            return null;

        String content = data.getContent();
        if (content != null) {
            // Long texts are cut to 100 chars: a 150-char message keeps its first 100.
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));
        }

        return null;
    }

    /**
     * Item clicks do nothing; taps on links are handled by the listener set in bindView.
     */
    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

}
