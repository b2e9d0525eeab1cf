/*
 * Sends requests to the app's server and moves files to and from it. Retrofit is built lazily and
 * rebuilt whenever the server host changes. API calls get their c, b and sign fields from
 * encodeClient, encodeBusiness and sign, and are matched by reflection to the interface method.
 * request and announce turn a call into the ApiCallback sequence, with Retrofit's answers
 * delivered through runOnMainThread. Uploads, downloads, bitmap calls and image compression run on
 * one daemon thread pool and post their results back to the main thread the same way.
 */
package com.dalritec.core.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalritec.core.base.api.FileApi;
import com.dalritec.core.base.result.BaseResult;
import com.dalritec.core.base.result.DetectRouterResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.base.result.UploadRouterResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.DownloadListener;
import unnamed.DownloadProgressListener;
import unnamed.ImageSize;
import unnamed.Logger2;
import unnamed.QuestionerCallback;
import unnamed.UploadListener;

/**
 * The client of the app's server. A request names a method of a Retrofit interface; its business
 * parameters travel as the form fields c (client and session), b (the parameters) and sign (a
 * digest of both), as encodeClient, encodeBusiness and sign build them.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiClient sInstance;

    /**
     * Shared by the converters; the static encoders make their own Gson.
     */
    private final Gson gson = new Gson();
    private Retrofit retrofit;
    /**
     * The base URL retrofit was built for; getRetrofit compares against it to spot a changed host.
     */
    private String retrofitBaseUrl;
    /**
     * Created on first use by runOnMainThread, under the instance lock.
     */
    private Handler mainHandler;
    /** Uploads, downloads and image work, off the main thread. */
    private final ExecutorService fileExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApiClient-files");
        t.setDaemon(true);
        return t;
    });
    /** Downloads of the app's new version: id -> the file. */
    private final Map<Long, File> apkDownloads = new ConcurrentHashMap<>();
    /**
     * incrementAndGet gives 1 for the first download of the process, then 2, 3 and so on.
     */
    private final AtomicLong apkDownloadIds = new AtomicLong();

    public static synchronized ApiClient getInstance() {
        if (sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }

    /**
     * The server's address, from the app's server setting, without a trailing slash.
     */
    public String getBaseUrl() {
        String host = AppConfig.getInstance().getServerHost();
        // Strips every trailing slash, so a setting that ends in two slashes loses both.
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public synchronized Retrofit getRetrofit() {
        // Retrofit requires a base URL that ends in a slash, so exactly one is put back here.
        String baseUrl = getBaseUrl() + "/";
        // Rebuilt only when the host setting has changed since the last build; calls created
        // earlier keep the client they were made with.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(this::runOnMainThread)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    /**
     * The c field: who calls, with the session that login saved.
     */
    public static String encodeClient() {
        AppConfig config = AppConfig.getInstance();
        // A TreeMap sorts the keys, so the JSON always lists platform, token, ts, uid and version
        // in that order, and the same values give the same string to sign.
        Map<String, String> client = new TreeMap<>();
        // A missing uid or token is sent as an empty string rather than left out.
        client.put("uid", TextUtils.isEmpty(config.getUid()) ? "" : config.getUid());
        client.put("token", TextUtils.isEmpty(config.getToken()) ? "" : config.getToken());
        client.put("platform", "android");
        client.put("version", String.valueOf(config.getVersionCode()));
        // The current time in ms makes c, and so the signature, differ on every request.
        client.put("ts", String.valueOf(System.currentTimeMillis()));
        return new Gson().toJson(client);
    }

    /**
     * The b field: the business parameters.
     */
    public static String encodeBusiness(Map<String, String> params) {
        // Copied into a TreeMap so that these keys are sorted too; null params give {}.
        return new Gson().toJson(params == null ? new TreeMap<String, String>() : new TreeMap<>(params));
    }

    /**
     * The sign field: the MD5 of c, b and the app's secret key, in upper-case hex.
     */
    public static String sign(String c, String b, String secretKey) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // c, b and the key are joined without separators and hashed as UTF-8.
            byte[] digest = md5.digest((c + b + secretKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // Two upper-case hex digits per byte, 32 in all; the mask turns a negative byte
                // such as -13 into F3.
                sb.append(String.format("%02X", d & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform is required to provide MD5, so this path is not expected; it
            // turns a checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the call of the api's method, without sending it.
     */
    @SuppressWarnings("unchecked")
    public <T> Call<T> createCBSRequestCall(QuestionerCallback questioner, Class<?> api, String method, Map<String, String> params, boolean cache) {
        // Invokes the first public method with that name and exactly three parameters, passing c,
        // b and sign in that order. Overloads with other parameter counts are passed over. If two
        // three-parameter methods share the name, getMethods order, which is unspecified, decides.
        String c = encodeClient();
        String b = encodeBusiness(params);
        String sign = sign(c, b, AppConfig.getInstance().getSecretKey());
        // A new proxy of the interface is made on every call.
        Object service = getRetrofit().create(api);
        for (Method m : api.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == 3) {
                try {
                    return (Call<T>) m.invoke(service, c, b, sign);
                } catch (Exception e) {
                    // A failing invoke or a wrong argument type surfaces as an
                    // IllegalArgumentException naming api.method.
                    throw new IllegalArgumentException(api.getName() + "." + method, e);
                }
            }
        }
        // Thrown on the caller's thread, before any callback fires.
        throw new IllegalArgumentException("No method " + method + " in " + api.getName());
    }

    public <T> void request(QuestionerCallback questioner, Class<?> api, String method, Map<String, String> params, ApiCallback<T> callback) {
        Call<T> call = createCBSRequestCall(questioner, api, method, params, false);
        request(questioner, call, callback);
    }

    /**
     * Tells the callback that the call starts: onRequest, then onNoNetwork (and false: the call is
     * not sent) or onWaiting.
     */
    private <T> boolean announce(Call<T> call, ApiCallback<T> callback) {
        if (callback != null) {
            callback.onRequest(call);
        }
        // Offline, the call is never sent, and onWaiting, onResponse and onFailure never come.
        if (!hasNetwork()) {
            if (callback != null) {
                callback.onNoNetwork(call);
            }
            return false;
        }
        if (callback != null) {
            callback.onWaiting(call);
        }
        return true;
    }

    /**
     * Sends the call. The callback hears onRequest, then onNoNetwork when there is no network, or
     * onWaiting and later onResponse or onFailure, on the main thread, while the questioner still
     * takes answers. A 400, 401 or 402 result is reported to a responsible questioner as well.
     */
    public <T> void request(final QuestionerCallback questioner, Call<T> call, final ApiCallback<T> callback) {
        // announce has already told the callback; false means it heard onNoNetwork and nothing is
        // sent.
        if (!announce(call, callback)) {
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A non-2xx status takes the failure path below as a RuntimeException such as
                // "HTTP 500", so it is logged and gated the same way as other failures.
                if (!response.isSuccessful()) {
                    onFailure(call, new RuntimeException("HTTP " + response.code()));
                    return;
                }
                T body = response.body();
                // A questioner that has stopped taking answers silences the callback completely:
                // it hears neither onResponse nor onFailure.
                if (questioner != null && !questioner.responseCallbackable()) {
                    return;
                }
                // An error result goes to a responsible questioner and afterwards still reaches
                // the callback; any other questioner sees nothing of it.
                if (body instanceof BaseResult && ((BaseResult) body).isError()
                        && questioner != null && questioner.questionerResponsable()) {
                    questioner.onQuestionerError(((BaseResult) body).getCode(), ((BaseResult) body).getMsg());
                }
                if (callback != null) {
                    callback.onResponse(call, body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Logged even when the answer is dropped below.
                Logger2.warn(TAG, call.request().url() + ": " + t);
                if (questioner != null && !questioner.responseCallbackable()) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Runs the task on the main thread: at once when called there, else posted.
     */
    public void runOnMainThread(Runnable task) {
        // On the main thread the task runs at once, before runOnMainThread returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        // The lock only guards the creation of the handler; posting needs no lock.
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(task);
    }

    public FileApi getFileApi() {
        // A new FileApi proxy on every call, on the current Retrofit.
        return getRetrofit().create(FileApi.class);
    }

    /**
     * The address of the router on the local network that takes uploads when the router check
     * is on (FileApi's /yl/upload). No fixed host is called: the app's server setting stands for
     * the router, and the server answers those calls.
     */
    public String getRouterBaseUrl() {
        return getBaseUrl();
    }

    // ---------------------------------------------------------------------------------------
    // Uploads: a multipart POST of c, b, sign and the file to the server's /v1/uploadfile.

    /**
     * Uploads the file into the folder dir of the server's store; the listener hears
     * onSuccess(path, the stored file's key, its URL).
     */
    public void upload(String dir, String path, UploadListener listener) {
        // The tag is the path, and urlFirst false makes onSuccess carry (path, key, url).
        startUpload(null, dir, path, path, false, false, listener);
    }

    /**
     * Uploads the file to the server's store, outside any folder.
     */
    public void upload(String path, UploadListener listener) {
        upload("", path, listener);
    }

    /**
     * Uploads the file into the folder dir, through the router on the local network first when
     * routerCheck is on and the router answers. The listener hears the id (the path when the id
     * is empty) and onSuccess(id, URL, source), the source being "[router]" and the router's path
     * when the router took the file, else "".
     */
    public void upload(String dir, String path, String id, boolean routerCheck, UploadListener listener) {
        // urlFirst true makes onSuccess carry (tag, url, source).
        startUpload(null, dir, path, TextUtils.isEmpty(id) ? path : id, routerCheck, true, listener);
    }

    /**
     * As upload(dir, path, id, routerCheck, listener), into the named bucket of the object store
     * (OSS) the endpoint names; that store is the one UploadBase reaches (the server setting).
     */
    public void upload(String endpoint, String bucket, String dir, String path, String id, boolean routerCheck, UploadListener listener) {
        // A non-empty bucket sends the file to the object store instead of the server; an empty
        // one behaves like the five-argument upload.
        startUpload(bucket, dir, path, TextUtils.isEmpty(id) ? path : id, routerCheck, true, listener);
    }

    /**
     * Uploads the file and answers with the server's UploadFileResult (its file URL), through the
     * callback as request does.
     */
    public void uploadFile(QuestionerCallback questioner, String path, ApiCallback<UploadFileResult> callback) {
        // A null or empty path becomes File(""), which is not a file, so the check below fails.
        File file = new File(TextUtils.isEmpty(path) ? "" : path);
        Map<String, String> params = new TreeMap<>();
        params.put("name", file.getName());
        String c = encodeClient();
        String b = encodeBusiness(params);
        String sign = sign(c, b, AppConfig.getInstance().getSecretKey());
        // The call is built before the file check, so a failure still has a call to report; this
        // body reports no progress.
        Call<UploadFileResult> call = getFileApi().uploadFile(textPart(c), textPart(b), textPart(sign),
                MultipartBody.Part.createFormData("file", file.getName(), new FileBody(file, null)));
        // A missing file skips the network check: the callback hears onRequest, then onFailure
        // with FileNotFoundException, at once on the caller's thread and without onWaiting.
        if (!file.isFile()) {
            if (callback != null) {
                callback.onRequest(call);
                callback.onFailure(call, new FileNotFoundException(path));
            }
            return;
        }
        request(questioner, call, callback);
    }

    private void startUpload(final String bucket, final String dir, final String path, final String tag,
                             final boolean routerCheck, final boolean urlFirst, final UploadListener listener) {
        // onStart, and onError when offline, run at once on the caller's thread; only the later
        // callbacks are posted to the main thread.
        if (listener != null) {
            listener.onStart(tag);
        }
        if (!hasNetwork()) {
            if (listener != null) {
                listener.onError(tag, new IOException("No Network."));
            }
            return;
        }
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(TextUtils.isEmpty(path) ? "" : path);
                    if (!file.isFile()) {
                        throw new FileNotFoundException(path);
                    }
                    // Order: the router when routerCheck is on; if it gave null, the server when
                    // bucket is empty, else the object store. Example: routerCheck on and no
                    // router answering gives null, so the file goes to uploadToServer.
                    final String[] result = routerCheck ? uploadToRouter(dir, file, tag, listener) : null;
                    final String[] done = result != null ? result : TextUtils.isEmpty(bucket)
                            ? uploadToServer(null, dir, file, tag, listener) : uploadToStore(bucket, dir, file, tag, listener);
                    if (listener != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // done: key, URL, source
                                if (urlFirst) {
                                    listener.onSuccess(tag, done[1], done[2]);
                                } else {
                                    listener.onSuccess(tag, done[0], done[1]);
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    Logger2.warn(TAG, "upload " + path + ": " + e);
                    if (listener != null) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(tag, e);
                            }
                        });
                    }
                }
            }
        });
    }

    /** Puts the file into the bucket of the object store; gives its key, URL and source "". */
    private String[] uploadToStore(String bucket, String dir, File file, String tag, UploadListener listener) throws Exception {
        // The key is dir without its outer slashes, a slash and the file name: dir "/notes/" with
        // a.jpg gives notes/a.jpg.
        String key = TextUtils.isEmpty(dir) ? file.getName() : trimSlashes(dir) + "/" + file.getName();
        final ProgressCallback progress = progressOf(tag, listener);
        // The progress adapter exists only when a listener does.
        String url = UploadBase.getInstance().putObject(bucket, key, file.getPath(), progress == null ? null
                : new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long current, long total) {
                        progress.onProgress(current, total);
                    }
                });
        return new String[]{key, url, ""};
    }

    /** Sends the file to the server; gives its key, URL and source "". */
    private String[] uploadToServer(String bucket, String dir, File file, String tag, UploadListener listener) throws IOException {
        Map<String, String> params = new TreeMap<>();
        // A null dir is sent as an empty path.
        params.put("path", dir == null ? "" : dir);
        params.put("name", file.getName());
        if (!TextUtils.isEmpty(bucket)) {
            params.put("bucket", bucket);
        }
        String c = encodeClient();
        String b = encodeBusiness(params);
        String sign = sign(c, b, AppConfig.getInstance().getSecretKey());
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), new FileBody(file, progressOf(tag, listener)));
        // execute blocks this pool thread until the server answers.
        Response<UploadFileResult> response = getFileApi().uploadFile(textPart(c), textPart(b), textPart(sign), part).execute();
        UploadFileResult result = response.body();
        // A non-2xx status or an empty body fails as IOException "HTTP <code>".
        if (!response.isSuccessful() || result == null) {
            throw new IOException("HTTP " + response.code());
        }
        // The body must also say code 200 and carry a file URL; otherwise the server's message, or
        // "upload failed: <code>", becomes the error.
        if (result.getCode() != 200 || TextUtils.isEmpty(result.getFileUrl())) {
            throw new IOException(TextUtils.isEmpty(result.getMsg()) ? "upload failed: " + result.getCode() : result.getMsg());
        }
        // The key is worked out locally by the same rule as in uploadToStore, not taken from the
        // server's answer.
        String key = TextUtils.isEmpty(dir) ? file.getName() : trimSlashes(dir) + "/" + file.getName();
        return new String[]{key, result.getFileUrl(), ""};
    }

    /**
     * Offers the file to the router when it answers FileApi.detectRouter; gives its key, URL and
     * source "[router]" and the router's path, or null when the router is not there or refuses
     * the file (the server takes it then).
     */
    private String[] uploadToRouter(String dir, File file, String tag, UploadListener listener) {
        try {
            // A separate client with a 3-second connect timeout, so a router that is not there
            // fails quickly; the other timeouts are OkHttp's defaults.
            FileApi router = new Retrofit.Builder()
                    .baseUrl(getRouterBaseUrl() + "/")
                    .client(new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build().create(FileApi.class);
            // The router counts as present only for an HTTP success whose body says code 200.
            Response<DetectRouterResult> detected = router.detectRouter().execute();
            if (!detected.isSuccessful() || detected.body() == null || detected.body().getCode() != 200) {
                return null;
            }
            Map<String, RequestBody> fields = new HashMap<>();
            fields.put("path", textPart(dir == null ? "" : dir));
            fields.put("name", textPart(file.getName()));
            Response<UploadRouterResult> response = router.uploadFileRouter(fields,
                    MultipartBody.Part.createFormData("file", file.getName(), new FileBody(file, progressOf(tag, listener)))).execute();
            UploadRouterResult result = response.body();
            // Any refusal, whether no body, a code other than 200 or no path, returns null and the
            // file goes elsewhere.
            if (!response.isSuccessful() || result == null || result.getCode() != 200 || TextUtils.isEmpty(result.getPath())) {
                return null;
            }
            String path = result.getPath();
            // An absolute path is used as the URL; otherwise it is joined to the base, so path
            // /files/a.jpg gives base + /files/a.jpg.
            String url = path.startsWith("http") ? path : getRouterBaseUrl() + "/" + trimSlashes(path);
            // The key drops the outer slashes, while the source keeps the router's path as given.
            return new String[]{trimSlashes(path), url, "[router]" + path};
        } catch (Exception e) {
            // Every exception becomes null, so the file is then sent to the server or store and
            // its progress starts again from zero.
            Logger2.warn(TAG, "router upload: " + e);
            return null;
        }
    }

    /**
     * No listener means no progress object, so FileBody skips reporting.
     */
    private ProgressCallback progressOf(final String tag, final UploadListener listener) {
        if (listener == null) {
            return null;
        }
        return new ProgressCallback() {
            @Override
            public void onProgress(final long progress, final long total) {
                // Every report becomes its own post to the main thread; FileBody's throttling
                // keeps this to about one per percent.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(tag, progress, total);
                    }
                });
            }
        };
    }

    private static RequestBody textPart(String text) {
        // Null text is sent as an empty part.
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text == null ? "" : text);
    }

    private static String trimSlashes(String s) {
        int start = 0;
        int end = s.length();
        // Leading and trailing slashes are removed and inner ones stay: //a/b/ gives a/b, and a
        // string of only slashes gives an empty string.
        while (start < end && s.charAt(start) == '/') {
            start++;
        }
        while (end > start && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(start, end);
    }

    private interface ProgressCallback {
        void onProgress(long progress, long total);
    }

    /** A file as a request body, reporting the bytes written (at most once per percent). */
    private static final class FileBody extends RequestBody {
        private final File file;
        private final ProgressCallback progress;

        FileBody(File file, ProgressCallback progress) {
            this.file = file;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            // File.length, which is 0 for a missing file.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            // Starts at -1, so the first chunk is always reported.
            long reported = -1;
            try (Source source = Okio.source(file)) {
                okio.Buffer buffer = new okio.Buffer();
                long n;
                while ((n = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, n);
                    written += n;
                    // The step is the percent when the length is known: for 1,000,000 bytes read
                    // in 8192-byte chunks, the first chunk reports step 0 and the second, at
                    // 16,384 bytes, reports step 1. With length 0 the byte count itself is the
                    // step, so every chunk reports.
                    long step = total > 0 ? written * 100 / total : written;
                    if (progress != null && step != reported) {
                        reported = step;
                        progress.onProgress(written, total);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Downloads: FileApi.downloadFile, an absolute URL or a path on the app's server.

    public void download(QuestionerCallback questioner, String url, String file, ApiCallback<ResponseBody> callback) {
        download(questioner, url, file, callback, null);
    }

    /**
     * Downloads the URL into the file. The callback hears onRequest, then onNoNetwork, or
     * onWaiting and, once the file is written, onResponse(call, body) (the body is read by then)
     * or onFailure, on the main thread while the questioner takes answers; the listener hears the
     * file's onStart, onProgress, onFinish or onError.
     */
    public void download(final QuestionerCallback questioner, final String url, final String file,
                         final ApiCallback<ResponseBody> callback, final DownloadListener listener) {
        final Call<ResponseBody> call;
        try {
            // A URL that Retrofit refuses, such as null, throws while the call is built.
            call = getFileApi().downloadFile(url);
        } catch (final RuntimeException e) {
            // no URL: nothing to send
            Logger2.warn(TAG, "download " + url + ": " + e);
            // Then only the listener hears it, at once on the caller's thread; the callback gets
            // nothing, not even onRequest.
            if (listener != null) {
                listener.onError(file, e);
            }
            return;
        }
        // Offline, the callback hears onNoNetwork, while the listener hears nothing, not even
        // onStart.
        if (!announce(call, callback)) {
            return;
        }
        if (listener != null) {
            // onStart runs on the caller's thread, after onWaiting.
            listener.onStart(file);
        }
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sent synchronously on the pool thread, so Retrofit's callback executor plays
                    // no part.
                    Response<ResponseBody> response = call.execute();
                    final ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is written and closed before any success is reported.
                    writeBody(body, new File(file), new ProgressCallback() {
                        @Override
                        public void onProgress(final long progress, final long total) {
                            if (listener != null) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(file, progress, total);
                                    }
                                });
                            }
                        }
                    });
                    // onFinish and then onResponse run in one main-thread task; the body given to
                    // onResponse has already been read to the end and closed by writeBody.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinish(file);
                            }
                            // Only the callback is gated by the questioner; the listener always
                            // hears the outcome.
                            if (callback != null && (questioner == null || questioner.responseCallbackable())) {
                                callback.onResponse(call, body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Logger2.warn(TAG, "download " + url + ": " + e);
                    //noinspection ResultOfMethodCallIgnored
                    new File(file).delete();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(file, e);
                            }
                            if (callback != null && (questioner == null || questioner.responseCallbackable())) {
                                callback.onFailure(call, e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads the app's new version into the cache folder under the file name; the listener
     * hears the percent done. Gives the download's id, for installDownloadedApk.
     */
    public long download(String fileName, final String url, final DownloadProgressListener listener) {
        // Ids count up from 1 per process and are kept only in memory, so an id means nothing
        // after a restart.
        final long id = apkDownloadIds.incrementAndGet();
        final File file = new File(AppConfig.getInstance().getCachePath(), fileName);
        // There is no callback, so announce gives no signal: offline, the download simply does not
        // start and the listener hears nothing.
        download(null, url, file.getPath(), null, new DownloadListener() {
            private long percent = -1;

            @Override
            public void onStart(String f) {
            }

            @Override
            public void onProgress(String f, long progress, long total) {
                // Whole percent: 512 KB of 2048 KB gives 25; an unknown length gives 0 throughout.
                long p = total > 0 ? progress * 100 / total : 0;
                // Reported only on change, so many byte reports map to one percent report.
                if (p != percent && listener != null) {
                    percent = p;
                    listener.onProgress(p);
                }
            }

            @Override
            public void onFinish(String f) {
                // Recorded on the main thread only after the file is fully written; from then on
                // installDownloadedApk can open it.
                apkDownloads.put(id, file);
                // Makes sure 100 is reported once, even when the length was unknown and every
                // earlier report said 0.
                if (percent != 100 && listener != null) {
                    percent = 100;
                    listener.onProgress(100);
                }
            }

            @Override
            public void onError(String f, Exception e) {
            }
        });
        return id;
    }

    /**
     * Opens the system installer on the finished download of that id; nothing when it has not
     * finished.
     */
    public void installDownloadedApk(Context context, long downloadId) {
        File file = apkDownloads.get(downloadId);
        // A null context, an unknown id or a file that has since gone does nothing.
        if (context == null || file == null || !file.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider.getUriForFile needs a provider declared under this authority, the package
        // name plus .FileProvider, whose paths cover the cache folder; otherwise it throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void writeBody(ResponseBody body, File file, ProgressCallback progress) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // -1 when the server sends no length.
        long total = body.contentLength();
        long written = 0;
        long reported = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                written += n;
                // Without a length, the step is the number of whole 64 KiB blocks, so progress
                // comes about once per 65,536 bytes: at 70,000 bytes the step is 1.
                long step = total > 0 ? written * 100 / total : written / 65536;
                if (step != reported) {
                    reported = step;
                    progress.onProgress(written, total);
                }
            }
        } finally {
            // Closed even on failure, so the body can never be read afterwards.
            body.close();
        }
    }

    /**
     * Loads the image at the URL; the callback hears it as request's callbacks do (a body that
     * is no image answers null).
     */
    public void requestBitmap(String url, ApiCallback<Bitmap> callback) {
        final Call<ResponseBody> call;
        try {
            call = getFileApi().downloadFile(url);
        } catch (RuntimeException e) {
            // An unusable URL is only logged; the callback hears nothing, not even onRequest.
            Logger2.warn(TAG, "image " + url + ": " + e);
            return;
        }
        // With no questioner the answer is never withheld, and the wrapped call runs on the pool
        // rather than on Retrofit's dispatcher.
        request(null, new BitmapCall(call), callback);
    }

    /** A call of an image: the download decoded to a Bitmap, off the main thread. */
    private final class BitmapCall implements Call<Bitmap> {
        private final Call<ResponseBody> delegate;

        BitmapCall(Call<ResponseBody> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Response<Bitmap> execute() throws IOException {
            Response<ResponseBody> response = delegate.execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A failed status keeps its code; a missing body is replaced by an empty one so
                // that the error response can be built.
                return Response.error(response.code(), body != null ? body
                        : ResponseBody.create(MediaType.parse("text/plain"), ""));
            }
            try (InputStream in = body.byteStream()) {
                // The bitmap response wraps the download's raw OkHttp response, so its code and
                // headers are those of the download.
                return Response.success(BitmapFactory.decodeStream(in), response.raw());
            } finally {
                body.close();
            }
        }

        @Override
        public void enqueue(final Callback<Bitmap> callback) {
            // The work runs on fileExecutor, and the result or IOException is posted to the main
            // thread.
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Response<Bitmap> response = execute();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(BitmapCall.this, response);
                            }
                        });
                    } catch (final IOException e) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(BitmapCall.this, e);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @SuppressWarnings("MethodDoesntCallSuperMethod")
        @Override
        public Call<Bitmap> clone() {
            // Cloning clones the wrapped download, so the copy can be executed again.
            return new BitmapCall(delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Images

    /**
     * Writes the image at path, turned upright and scaled down to fit the size (either way
     * round), as dir/name in the format and quality. Gives the new file's path, or path itself
     * when the image can't be read or written or the work takes longer than timeout ms.
     */
    public String compressImage(Context context, final int quality, ImageSize size, final Bitmap.CompressFormat format,
                                final String path, final String dir, final String name, long timeout) {
        // A null, empty or missing path is returned as it is, with no work done.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return path;
        }
        // A null size counts as 0 on both sides, which means no bound: the image keeps its pixel
        // size and is only turned upright.
        final int boxWidth = size == null ? 0 : size.getWidth().intValue();
        final int boxHeight = size == null ? 0 : size.getHeight().intValue();
        Future<String> work = fileExecutor.submit(() -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Only the dimensions are read here; no pixels are decoded.
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return path;
            }
            // The box is matched to the image's stored orientation: a 1080x1920 box and a
            // 4000x3000 landscape photo give maxW 1920 and maxH 1080.
            int longSide = Math.max(boxWidth, boxHeight);
            int shortSide = Math.min(boxWidth, boxHeight);
            boolean landscape = bounds.outWidth > bounds.outHeight;
            int maxW = boxWidth <= 0 ? bounds.outWidth : landscape ? longSide : shortSide;
            int maxH = boxHeight <= 0 ? bounds.outHeight : landscape ? shortSide : longSide;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while another halving would still cover the bound on both
            // sides: 2000x1500 still covers 1920x1080 but 1000x750 does not, so the sample size is
            // 2.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxW
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxH) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return path;
            }
            // Never enlarges. In the same example, min(1, 1920/2000, 1080/1500) is 0.72, so the
            // 2000x1500 decode ends at 1440x1080.
            float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
            Matrix matrix = new Matrix();
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            // The rotation is added after scaling, and the bound was matched to the stored
            // orientation; a stored 4000x3000 image with EXIF 90 therefore ends as 1080x1440.
            int degrees = exifRotation(path);
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }
            // With no scale and no rotation, the decoded bitmap is written as it is.
            Bitmap out = matrix.isIdentity() ? bitmap
                    : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File target = new File(dir, name);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // FileOutputStream truncates any existing file at dir/name.
            try (OutputStream stream = new FileOutputStream(target)) {
                // A failed compress answers the original path instead of the target.
                if (!out.compress(format, quality, stream)) {
                    return path;
                }
            } finally {
                // Both bitmaps are recycled whatever the outcome; out is the same object as bitmap
                // when no matrix was applied.
                if (out != bitmap) {
                    out.recycle();
                }
                bitmap.recycle();
            }
            return target.getPath();
        });
        try {
            // Blocks the caller until the work ends; a timeout of 0 or less means no limit, while
            // 3000 gives up after 3 seconds.
            return work.get(timeout > 0 ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // On a timeout or any failure, the work is interrupted and the original path is
            // returned.
            work.cancel(true);
            Logger2.warn(TAG, "compress " + path + ": " + e);
            return path;
        }
    }

    private static int exifRotation(String path) {
        try {
            // Only the three plain rotations count; mirrored or transposed orientations, and EXIF
            // that cannot be read, give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public boolean hasNetwork() {
        BaseApplication app = BaseApplication.getInstance();
        // Without an application object, the network is assumed present, so requests go ahead.
        if (app == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs an active network that reports itself connected.
        return info != null && info.isConnected();
    }

    public void loadImage(SimpleDraweeView view, String uri) {
        if (view != null) {
            // An empty URI clears the view.
            view.setImageURI(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
        }
    }

    public void loadImage(SimpleDraweeView view, String uri, int width, int height) {
        if (view == null) {
            return;
        }
        // With no URI, or with a size that is not positive, the image loads at its own size.
        if (TextUtils.isEmpty(uri) || width <= 0 || height <= 0) {
            loadImage(view, uri);
            return;
        }
        // Reuses the view's current controller and asks Fresco to decode at about width by height.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
    }

    /**
     * The device, as JSON: model, system version and the app's device id (IMEI).
     */
    public String getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        // The IMEI entry carries AppConfig's cuid.
        info.put("IMEI", AppConfig.getInstance().getCuid());
        info.put("Model", Build.MODEL);
        info.put("Brand", Build.BRAND);
        info.put("OS", "Android " + Build.VERSION.RELEASE);
        // Built from a HashMap, so the order of keys in the JSON is not fixed.
        return new JSONObject(info).toString();
    }
}
