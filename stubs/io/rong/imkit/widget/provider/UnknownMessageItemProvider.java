// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: draws a message whose body no
// provider handles (a centred note naming its object name).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = MessageContent.class, centerInHorizontal = true, showPortrait = false,
        showProgress = false, showWarning = false)
public class UnknownMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        int pad = RongUtils.dip2px(context, 4);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setTextSize(12);
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        ((TextView) v).setText("[当前版本不支持此消息: " + message.getObjectName() + "]");
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return new SpannableString("[消息]");
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
