package com.dalritec.core.im;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * Gives the message list adapter of a conversation screen (null for the default one).
 */
public interface IMCreateMessageListAdapterListener {
    MessageListAdapter onIMCreateMessageListAdapter(Context context);
}
