package com.dalritec.core.base;

import android.os.Handler;
import android.os.Looper;

import com.dalritec.core.base.api.FileApi;
import com.dalritec.core.base.result.DetectRouterResult;

import java.util.concurrent.TimeUnit;

import cn.fenvatec.app.BuildConfig;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.Logger2;

/**
 * Where recorded videos are uploaded: the object store (its endpoint and bucket) and the upload
 * router on the local network. The store's endpoint is the app's server setting under /oss (the
 * same server the API calls go to), so no outside host is named here; the bucket is the app's
 * video bucket.
 */
public final class RouterUploader {
    private static final String TAG = "RouterUploader";
    private static final RouterUploader INSTANCE = new RouterUploader();

    /** The result of checkRouterAsync, on the main thread. */
    public interface CheckCallback {
        void onStart();

        void onResult(boolean existRouter);
    }

    /**
     * Results go through this handler, so onResult always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RouterUploader() {
    }

    public static RouterUploader getInstance() {
        return INSTANCE;
    }

    /** The object store's endpoint: the app's server, under /oss. */
    public String getEndpoint() {
        // Same endpoint as UploadBase, so both name the same store.
        return UploadBase.getInstance().getEndpoint();
    }

    public String getBucketName() {
        return BuildConfig.AVBN;
    }

    /**
     * Asks the router (ApiClient's router address) whether it is there, on a worker thread; the
     * callback hears onStart at once and onResult when the router answered or not (3 s at most).
     */
    public void checkRouterAsync(final CheckCallback callback) {
        // onStart runs on the caller's thread, before the request starts.
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                try {
                    // A new client for each check, with connect and read limits of 3 s each.
                    // Retrofit requires a base URL ending in "/", hence the appended slash.
                    FileApi router = new Retrofit.Builder()
                            .baseUrl(ApiClient.getInstance().getRouterBaseUrl() + "/")
                            .client(new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS)
                                    .readTimeout(3, TimeUnit.SECONDS).build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build().create(FileApi.class);
                    Response<DetectRouterResult> detected = router.detectRouter().execute();
                    // The router counts as present only when the HTTP call succeeds and the body's
                    // own code is 200; anything else means absent.
                    found = detected.isSuccessful() && detected.body() != null && detected.body().getCode() == 200;
                } catch (Exception e) {
                    // Any failure, a timeout or bad address included, is logged and reported as
                    // false rather than thrown.
                    Logger2.debug(TAG, "checkRouter: " + e);
                }
                final boolean result = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }, "RouterUploader-check").start();
    }
}
