// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: told the total unread count.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
