package com.dalritec.core.im;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * Draws a message as a centred tip (view_tip_message_content): a small text on a grey ground, and
 * a desc line under it when there is one. Nothing happens on a click.
 */
public abstract class TipItemProvider<T extends MessageContent> extends IContainerItemProvider.MessageProvider<T> {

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

    /** Shows the text, and the desc line when desc is not empty. */
    protected static void showTip(View v, CharSequence text, String desc) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.message.setText(text);
        holder.message.setTextSize(12);
        holder.message.setBackgroundColor(Color.parseColor("#1E999999"));
        if (TextUtils.isEmpty(desc)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        }
    }

    @Override
    public Spannable getContentSummary(T data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, T content, UIMessage message) {
    }
}
