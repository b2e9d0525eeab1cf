package unnamed;

import retrofit2.Call;

/**
 * Callback of a request made through ApiClient: onRequest before it is sent, onWaiting while the
 * questioner waits, then onResponse, onFailure or onNoNetwork.
 */
public interface ApiCallback<T> {
    void onRequest(Call<T> call);

    void onWaiting(Call<T> call);

    void onResponse(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable throwable);

    /**
     * Comes in place of onResponse or onFailure when there is no network.
     */
    void onNoNetwork(Call<T> call);
}
