/*
 * Shows a VideoAdviseMessage in a conversation as two lines, one for the suggestion pair and one
 * for the case pair. newView inflates the layout and keeps both text views in a ViewHolder set as
 * the view tag. bindView reads that tag back to fill them.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = VideoAdviseMessage.class, showReadState = true)
public class VideoAdviseMessageItemProvider extends IContainerItemProvider.MessageProvider<VideoAdviseMessage> {

    public static class ViewHolder {
        public TextView tv_czjy;
        public TextView tv_blzy;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_advise_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_czjy = (TextView) view.findViewById(R.id.tv_czjy);
        holder.tv_blzy = (TextView) view.findViewById(R.id.tv_blzy);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, VideoAdviseMessage content, UIMessage message) {
        // The cast relies on the ProviderTag registering this provider for VideoAdviseMessage.
        VideoAdviseMessage chat = (VideoAdviseMessage) message.getContent();
        ViewHolder holder = (ViewHolder) v.getTag();
        // Each line is built as HTML so that the key is bold and the value follows it directly,
        // both in #212121. Any spacing between key and value must come from the message text
        // itself.
        holder.tv_czjy.setText(Html.fromHtml("<b><font color='#212121'>"+chat.getSuggest_key()+"</font></b><font color='#212121'>"+chat.getSuggest_val()+"</font>"));
        holder.tv_blzy.setText(Html.fromHtml("<b><font color='#212121'>"+chat.getCase_key()+"</font></b><font color='#212121'>"+chat.getCase_val()+"</font>"));
    }

    @Override
    public Spannable getContentSummary(VideoAdviseMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, VideoAdviseMessage content, UIMessage uiMessage) {

    }

    @Override
    public Spannable getContentSummary(Context context, VideoAdviseMessage data) {
        return null;
    }
}
