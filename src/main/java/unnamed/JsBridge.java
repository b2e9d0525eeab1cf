package unnamed;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between a web page and the app. The page sends {"action": name, "data": ...} either
 * through the JavaScript interface (window.&lt;bridge name&gt;.postMessage(json)) or as the text
 * of a prompt() that the chrome client hands to onMessage; the handler registered for the action
 * runs on the UI thread with the data as text. invoke calls a function of the page.
 */
public class JsBridge {
    public final Handler handler;
    public final Map<String, JsBridgeHandler> handlers = new HashMap<>();
    public WebView webView;

    public JsBridge(Handler handler) {
        this.handler = handler;
    }

    public void attachWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * The handler replaces any earlier one for the action; null removes it.
     */
    public void registerHandler(String action, JsBridgeHandler actionHandler) {
        // Messages arrive on another thread than registration, so both sides take this lock.
        synchronized (handlers) {
            if (actionHandler == null) {
                handlers.remove(action);
            } else {
                handlers.put(action, actionHandler);
            }
        }
    }

    @JavascriptInterface
    public void postMessage(String message) {
        onMessage(message);
    }

    /**
     * A message from the page; text that is not such a JSON object, or names no registered
     * action, is dropped.
     */
    public void onMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        final String action;
        final String data;
        try {
            JSONObject json = new JSONObject(message);
            action = json.optString("action", "");
            Object value = json.opt("data");
            // Absent or JSON null data becomes an empty string; objects and arrays arrive as their
            // JSON text, a number such as 3 as "3".
            data = value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (JSONException e) {
            return;
        }
        final JsBridgeHandler target;
        synchronized (handlers) {
            target = handlers.get(action);
        }
        if (target == null) return;
        // postMessage runs on the WebView's bridge thread; posting moves the handler call to the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The action is passed along so one handler can serve several actions.
                target.onCall(action, data);
            }
        });
    }

    /**
     * Calls the page's function (a name, called without arguments, or a whole call expression)
     * on the UI thread; the callback, if any, gets its result.
     */
    public void invoke(final String function, final JsCallback callback) {
        if (TextUtils.isEmpty(function)) return;
        // Any "(" counts as a call: "refresh" runs as "refresh()", "show(1)" as given.
        final String script = function.contains("(") ? function : function + "()";
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no WebView attached the call is dropped and the callback never runs.
                if (webView == null) return;
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The result comes as JSON text, "null" when the script gives undefined.
                        if (callback != null) callback.onResult(value);
                    }
                });
            }
        });
    }
}
