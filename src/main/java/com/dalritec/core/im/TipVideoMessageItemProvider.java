/*
 * Renders a TipVideoMessage as a centered tip line in a conversation, with no portrait. newView
 * inflates the layout once and keeps its two text views in a ViewHolder stored as the view's tag.
 * bindView reads that tag back, so it only works on views made by newView. Only the message text
 * is shown: the description view is hidden, and the text gets a small size and a translucent grey
 * background.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = TipVideoMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false, showSummaryWithName = false)
public class TipVideoMessageItemProvider extends IContainerItemProvider.MessageProvider<TipVideoMessage> {

    public static class ViewHolder {
        public TextView message;
        public TextView desc;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tip_message_content, null);
        TipVideoMessageItemProvider.ViewHolder holder = new TipVideoMessageItemProvider.ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.msg);
        holder.desc = (TextView) view.findViewById(R.id.desc);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, TipVideoMessage content, UIMessage message) {
        // The text comes from the UIMessage, not from the content parameter. The cast relies on
        // the ProviderTag binding this provider to TipVideoMessage.
        TipVideoMessage tipMessage = (TipVideoMessage) message.getContent();
        TipVideoMessageItemProvider.ViewHolder holder = (TipVideoMessageItemProvider.ViewHolder) v.getTag();

        holder.message.setText(tipMessage.getContent());
        holder.desc.setVisibility(View.GONE);
        holder.message.setTextSize(12);
        holder.message.setBackgroundColor(Color.parseColor("#1E999999"));
    }

    @Override
    public Spannable getContentSummary(TipVideoMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, TipVideoMessage content, UIMessage message) {

    }

    @Override
    public Spannable getContentSummary(Context context, TipVideoMessage data) {
        return null;
    }
}
