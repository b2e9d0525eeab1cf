package cn.org.bjca.sdk.core.utils.network;

import android.os.AsyncTask;
import android.util.Log;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台执行一次 HTTP 请求，在主线程回调 IHttpResult（2xx 为 onSuccess）。
 * method：0 GET（参数放在查询串），2 POST 表单，3 POST JSON（参数 Map 序列化为 JSON 对象），
 * 其他按表单 POST。每个请求带 NetHeaderManager 的公共请求头。
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, HttpResult> {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST_FORM = 2;
    public static final int METHOD_POST_JSON = 3;

    private static final String TAG = "HttpAsyncTask";
    private static final int TIMEOUT_MS = 15000;

    private final int method;
    private final String url;
    private final Map<String, String> params;
    private final IHttpResult result;
    /**
     * Copied once in the constructor; header changes after the task is built do not reach it.
     */
    private final Map<String, String> headers = new HashMap<>();

    public HttpAsyncTask(int method, String url, Map<String, String> params, IHttpResult result) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.result = result;
        try {
            headers.putAll(NetHeaderManager.getStance().getNetHeaderMap());
        } catch (RuntimeException e) {
            // 公共请求头尚未初始化（SdkBase.init 之前）
        }
    }

    @Override
    protected HttpResult doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            String target = url;
            byte[] body = null;
            String contentType = null;
            if (method == METHOD_GET) {
                String query = formEncode(params);
                if (!query.isEmpty()) {
                    target = target + (target.contains("?") ? "&" : "?") + query;
                }
            } else if (method == METHOD_POST_JSON) {
                Map<String, String> map = params == null ? new HashMap<String, String>() : params;
                body = new GsonBuilder().disableHtmlEscaping().create().toJson(map).getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=utf-8";
            } else {
                // Any method other than 0 and 3 lands here. Empty params still give a POST, with
                // an empty body.
                body = formEncode(params).getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded; charset=utf-8";
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method == METHOD_GET ? "GET" : "POST");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which may be null;
            // content is then null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResult(code, readAll(in));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "request failed: " + url, e);
            // Every failure, a bad URL included, ends as status -1, which onPostExecute reports
            // through onFailure.
            return new HttpResult(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(HttpResult httpResult) {
        if (result == null) {
            return;
        }
        // Only 2xx counts as success; 3xx and -1 go to onFailure. httpResult is never null,
        // because doInBackground always returns one.
        if (httpResult.getStatus() >= 200 && httpResult.getStatus() < 300) {
            result.onSuccess(httpResult);
        } else {
            result.onFailure(httpResult);
        }
    }

    private static String formEncode(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries with a null key or value are left out. Pairs follow the map's iteration
            // order.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
