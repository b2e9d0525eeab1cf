/*
 * Renders a recall notice as a centred line of text, with no portrait, progress or warning, as the
 * ProviderTag settings declare. newView inflates the layout and stores a ViewHolder in the view's
 * tag, and bindView reads it back and chooses the text. A non-empty recall content is shown first,
 * then a non-empty plain content. Both go through AudioUtils.setActionText, with a link listener
 * built from the same text and extra. Only when both are empty does it fall back to a fixed string
 * chosen by who recalled the message.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.AudioUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import unnamed.TextLinkClickListener;

@ProviderTag(messageContent = RecallMessage.class, centerInHorizontal = true, showPortrait = false, showSummaryWithName = false, showProgress = false, showWarning = false)
public class RecallMessageItemProvider extends IContainerItemProvider.MessageProvider<RecallMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recall_message_content, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, RecallMessage raw, UIMessage message) {
        // The text fields are read from the UIMessage's content, while the operator id and the
        // admin flag come from the raw parameter.
        ViewHolder holder = (ViewHolder) v.getTag();
        RecallMessage recallMessage = (RecallMessage) message.getContent();
        if (TextUtils.isEmpty(recallMessage.getRecallContent())) {
            if (TextUtils.isEmpty(recallMessage.getContent())) {
                if (holder != null && holder.message != null) {
                    String operatorId = raw.getOperatorId();
                    // An admin recall comes before the operator check. With no operator id the
                    // target-side string is used, and the own-side string is used only when the
                    // operator id equals the current user's id.
                    if (raw.isAdmin()) {
                        holder.message.setText(R.string.im_recall_message_text);
                    } else if (TextUtils.isEmpty(operatorId)) {
                        holder.message.setText(R.string.im_recall_message_text_target);
                    } else {
                        if (operatorId.equals(RongIM.getInstance().getCurrentUserId())) {
                            holder.message.setText(R.string.im_recall_message_text_myself);
                        } else {
                            holder.message.setText(R.string.im_recall_message_text_target);
                        }
                    }
                }
            } else {
                AudioUtils.setActionText(holder.message, recallMessage.getContent(), recallMessage.getExtra(), false, new TextLinkClickListener(v.getContext(), recallMessage.getContent(), recallMessage.getExtra()));
            }
        } else {
            AudioUtils.setActionText(holder.message, recallMessage.getRecallContent(), recallMessage.getExtra(), false, new TextLinkClickListener(v.getContext(), recallMessage.getRecallContent(), recallMessage.getExtra()));
        }
    }

    @Override
    public Spannable getContentSummary(RecallMessage recallMessage) {
        // Both summary overloads return null, so this provider supplies no summary text.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, RecallMessage recallMessage, UIMessage uiMessage) {
    }

    @Override
    public Spannable getContentSummary(Context context, RecallMessage recallMessage) {
        return null;
    }

    /**
     * Caches the text view found in newView so that bindView needs no lookup. The private
     * constructor means only this class creates holders.
     */
    public static class ViewHolder {
        public TextView message;

        private ViewHolder() {}
    }
}
