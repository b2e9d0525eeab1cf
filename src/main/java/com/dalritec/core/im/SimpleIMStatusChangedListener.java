package com.dalritec.core.im;

/**
 * Gives empty bodies for the connecting, connected, disconnected, offline and unread-count
 * callbacks, so a subclass overrides only the ones it needs.
 */
public abstract class SimpleIMStatusChangedListener implements IMStatusChangedListener {
    @Override public void onIMConnecting() {}
    @Override public void onIMConnected() {}
    @Override public void onIMDisConnected() {}
    @Override public void onIMOffline() {}
    @Override public void onUnReadMessageCountChanged(int count) {}
}
