// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: draws the stand-in's own
// TextMessage (a text bubble, built in code).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        int pad = RongUtils.dip2px(context, 10);
        text.setPadding(pad, pad, pad, pad);
        text.setMaxWidth(RongUtils.dip2px(context, 252));
        text.setTextColor(Color.BLACK);
        text.setTextIsSelectable(false);
        return text;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView text = (TextView) v;
        text.setText(content.getContent());
        v.setBackground(bubble(message.getMessageDirection() == Message.MessageDirection.SEND));
    }

    static GradientDrawable bubble(boolean sent) {
        // A plain rounded rectangle in this stub; the SDK draws its own left and right bubble
        // images.
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(RongUtils.dip2px(8));
        d.setColor(sent ? Color.parseColor("#9FE870") : Color.WHITE);
        return d;
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return data == null || data.getContent() == null ? null : new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
