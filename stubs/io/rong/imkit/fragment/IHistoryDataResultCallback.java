// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: answers a history request.
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);

    void onError();
}
