package com.dalritec.core.im;

/**
 * Told by IM when the connection state of the IM client or the unread count changes.
 */
public interface IMStatusChangedListener {
    void onIMConnecting();

    void onIMConnected();

    void onIMDisConnected();

    void onIMOffline();

    void onUnReadMessageCountChanged(int count);
}
