package com.dalritec.core.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;

/**
 * Shows a TipMessage as a centred tip with no portrait: the text, and the desc line when the
 * extra has one.
 */
@ProviderTag(messageContent = TipMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false, showSummaryWithName = false, showProgress = false)
public class TipMessageItemProvider extends TipItemProvider<TipMessage> {

    @Override
    public void bindView(View v, int position, TipMessage content, UIMessage message) {
        TipMessage tipMessage = (TipMessage) message.getContent();
        showTip(v, tipMessage.getContent(), tipMessage.getDesc());
    }

    @Override
    public Spannable getContentSummary(Context context, TipMessage data) {
        if (data == null || data.getContent() == null) {
            return null;
        }
        return new SpannableString(data.getContent());
    }
}
