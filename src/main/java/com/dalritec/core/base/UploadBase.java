package com.dalritec.core.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.BuildConfig;
import unnamed.AppConfig;
import unnamed.Logger2;
import unnamed.OssListCallback;

/**
 * The app's object store (an OSS bucket) as the developer tools see it: listing the objects under
 * a folder. The store's endpoint is the app's server setting (path /oss); requests are signed
 * with the logged-in session (uid and token).
 */
public final class UploadBase {
    private static final String TAG = "UploadBase";
    private static UploadBase sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadBase() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UploadBase getInstance() {
        if (sInstance == null) {
            sInstance = new UploadBase();
        }
        return sInstance;
    }

    /** The store's endpoint: the app's server, under /oss. */
    public String getEndpoint() {
        String host = AppConfig.getInstance().getServerHost();
        // Strips every trailing slash, so a host setting ending in "/" or "//" still yields
        // exactly one slash before "oss".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/oss";
    }

    public String getBucketName() {
        return BuildConfig.ABN;
    }

    /**
     * Lists the objects whose keys start with prefix (at most 1000) on a worker thread; the
     * callback hears them on the main thread, or null when the listing failed.
     */
    public void listObjects(final String prefix, final OssListCallback callback) {
        // The listing runs even with a null callback; only the delivery is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<OSSObjectSummary> objects = null;
                try {
                    ListObjectsRequest request = new ListObjectsRequest(getBucketName());
                    request.setPrefix(prefix);
                    // This is a single request with no paging: past 1000 matching keys, only the
                    // first page comes back.
                    request.setMaxKeys(1000);
                    ListObjectsResult result = createClient().listObjects(request);
                    // A missing summary list becomes empty, so null reaches the callback only on
                    // failure.
                    objects = result.getObjectSummaries() == null
                            ? new ArrayList<OSSObjectSummary>() : result.getObjectSummaries();
                } catch (Exception e) {
                    Logger2.warn(TAG, "listObjects " + prefix + ": " + e);
                }
                final List<OSSObjectSummary> listed = objects;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onObjectsListed(listed);
                        }
                    });
                }
            }
        }, "UploadBase-list").start();
    }

    /**
     * Puts the file into the bucket under the key (on the calling thread, a worker's), and gives
     * the object's URL. The store is the one at getEndpoint(): the endpoints the app names (the
     * OSS regions of its build) stand for it.
     */
    public String putObject(String bucket, String key, String path, OSSProgressCallback<PutObjectRequest> progress) throws Exception {
        // Blocks the calling thread until the upload ends; failures propagate to the caller.
        PutObjectRequest request = new PutObjectRequest(bucket, key, path);
        request.setProgressCallback(progress);
        OSSClient client = createClient();
        client.putObject(request);
        // The URL is built from the bucket and key without another request.
        return client.presignPublicObjectURL(bucket, key);
    }

    private OSSClient createClient() {
        // A new client on each call, so a changed server host is used by the next request.
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style addressing puts the bucket in the path, not the host name, because the
        // endpoint is the app's server.
        conf.setPathStyleAccessEnable(true);
        // Keeps the endpoint's /oss path in every request URL.
        conf.setCustomPathPrefixEnable(true);
        // No retries: a failed request fails at once.
        conf.setMaxErrorRetry(0);
        Context context = BaseApplication.getInstance();
        return new OSSClient(context, getEndpoint(), new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                // The session is read at signing time, so each request uses the current login.
                AppConfig config = AppConfig.getInstance();
                String uid = config.getUid();
                String token = config.getToken();
                // Without a session the request still goes out, carrying this fixed value in place
                // of a signature.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    return "OSS :";
                }
                return OSSUtils.sign(uid, token, content);
            }
        }, conf);
    }
}
