package com.dalritec.core.im;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a TipMessage as a centred tip with no portrait: the text, and the desc line when the
 * extra has one.
 */
@ProviderTag(messageContent = TipMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false, showSummaryWithName = false, showProgress = false)
public class TipMessageItemProvider extends IContainerItemProvider.MessageProvider<TipMessage> {

    public static class ViewHolder {
        public TextView message;
        public TextView desc;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tip_message_content, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.msg);
        holder.desc = (TextView) view.findViewById(R.id.desc);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, TipMessage content, UIMessage message) {
        TipMessage tipMessage = (TipMessage) message.getContent();
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.message.setText(tipMessage.getContent());
        holder.message.setTextSize(12);
        holder.message.setBackgroundColor(Color.parseColor("#1E999999"));
        String desc = tipMessage.getDesc();
        if (TextUtils.isEmpty(desc)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        }
    }

    @Override
    public Spannable getContentSummary(TipMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, TipMessage data) {
        if (data == null || data.getContent() == null) {
            return null;
        }
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TipMessage content, UIMessage message) {
    }
}
