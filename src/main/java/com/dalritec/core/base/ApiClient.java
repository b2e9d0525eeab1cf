package com.dalritec.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalritec.core.base.result.BaseResult;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.Logger2;
import unnamed.QuestionerCallback;

/**
 * The client of the app's server. A request names a method of a Retrofit interface; its business
 * parameters travel as the form fields c (client and session), b (the parameters) and sign (a
 * digest of both), as encodeClient, encodeBusiness and sign build them.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static ApiClient sInstance;

    private final Gson gson = new Gson();
    private Retrofit retrofit;
    private String retrofitBaseUrl;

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
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public synchronized Retrofit getRetrofit() {
        String baseUrl = getBaseUrl() + "/";
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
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
        Map<String, String> client = new TreeMap<>();
        client.put("uid", TextUtils.isEmpty(config.getUid()) ? "" : config.getUid());
        client.put("token", TextUtils.isEmpty(config.getToken()) ? "" : config.getToken());
        client.put("platform", "android");
        client.put("version", String.valueOf(config.getVersionCode()));
        client.put("ts", String.valueOf(System.currentTimeMillis()));
        return new Gson().toJson(client);
    }

    /**
     * The b field: the business parameters.
     */
    public static String encodeBusiness(Map<String, String> params) {
        return new Gson().toJson(params == null ? new TreeMap<String, String>() : new TreeMap<>(params));
    }

    /**
     * The sign field: the MD5 of c, b and the app's secret key, in upper-case hex.
     */
    public static String sign(String c, String b, String secretKey) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((c + b + secretKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                sb.append(String.format("%02X", d & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the call of the api's method, without sending it.
     */
    @SuppressWarnings("unchecked")
    public <T> Call<T> createCBSRequestCall(QuestionerCallback questioner, Class<?> api, String method, Map<String, String> params, boolean cache) {
        String c = encodeClient();
        String b = encodeBusiness(params);
        String sign = sign(c, b, AppConfig.getInstance().getSecretKey());
        Object service = getRetrofit().create(api);
        for (Method m : api.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == 3) {
                try {
                    return (Call<T>) m.invoke(service, c, b, sign);
                } catch (Exception e) {
                    throw new IllegalArgumentException(api.getName() + "." + method, e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + method + " in " + api.getName());
    }

    public <T> void request(QuestionerCallback questioner, Class<?> api, String method, Map<String, String> params, ApiCallback<T> callback) {
        Call<T> call = createCBSRequestCall(questioner, api, method, params, false);
        request(questioner, call, callback);
    }

    /**
     * Sends the call. The callback hears onRequest, then onNoNetwork when there is no network, or
     * onWaiting and later onResponse or onFailure, on the main thread, while the questioner still
     * takes answers. A 400, 401 or 402 result is reported to a responsible questioner as well.
     */
    public <T> void request(final QuestionerCallback questioner, Call<T> call, final ApiCallback<T> callback) {
        if (callback != null) {
            callback.onRequest(call);
        }
        if (!hasNetwork()) {
            if (callback != null) {
                callback.onNoNetwork(call);
            }
            return;
        }
        if (callback != null) {
            callback.onWaiting(call);
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new RuntimeException("HTTP " + response.code()));
                    return;
                }
                T body = response.body();
                if (questioner != null && !questioner.responseCallbackable()) {
                    return;
                }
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

    public boolean hasNetwork() {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void loadImage(SimpleDraweeView view, String uri) {
        if (view != null) {
            view.setImageURI(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
        }
    }

    public void loadImage(SimpleDraweeView view, String uri, int width, int height) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(uri) || width <= 0 || height <= 0) {
            loadImage(view, uri);
            return;
        }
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
        info.put("IMEI", AppConfig.getInstance().getCuid());
        info.put("Model", Build.MODEL);
        info.put("Brand", Build.BRAND);
        info.put("OS", "Android " + Build.VERSION.RELEASE);
        return new JSONObject(info).toString();
    }
}
