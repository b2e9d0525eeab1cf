/*
 * A WebChromeClient that forwards almost every callback to an optional ChromeClientBase delegate
 * and falls back to the WebChromeClient base behaviour when there is none. Callbacks that return a
 * value use the delegate's result instead of the base result. Notification callbacks call super
 * first and then the delegate. Custom-view (fullscreen) callbacks go to a CustomViewListener first
 * when one is set. When interception is enabled, a JavaScript prompt whose text parses as a JSON
 * object is handed to the JsBridge instead of the delegate. Progress reports drive a ProgressBar
 * and run a finish callback. All routing reads the public fields on each call, so reassigning a
 * field changes behaviour immediately.
 */
package com.dalritec.core.bridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChromeClientBase;
import unnamed.JsBridge;

public final class BridgeWebChromeClient extends WebChromeClient {

    /**
     * Delegate for forwarded callbacks; when null, each override uses the WebChromeClient base
     * implementation instead.
     */
    public ChromeClientBase chromeClient = null;
    public JsBridge jsBridge = null;
    /**
     * When true, onJsPrompt first tries to treat the prompt message as a JSON bridge message
     * before falling back to the delegate.
     */
    public boolean jsPromptIntercept = false;
    /**
     * Takes precedence over chromeClient for showing and hiding custom views and for supplying the
     * video loading view.
     */
    public CustomViewListener customViewListener = null;
    public ProgressBar progressBar = null;
    /**
     * Run on every progress report of 100 or more, not once per load, so it must tolerate repeated
     * calls.
     */
    public Runnable finishCallback = null;

    /**
     * Any argument may be null; each is stored in a public field that the callbacks read later.
     */
    public BridgeWebChromeClient(ChromeClientBase client, final JsBridge jsBridge,
                                 final boolean jspi, final ProgressBar pgBar,
                                 final CustomViewListener customViewListener,
                                 final Runnable finishCallback) {
        super();
        this.chromeClient = client;
        this.jsBridge = jsBridge;
        this.jsPromptIntercept = jspi;
        this.customViewListener = customViewListener;
        this.progressBar = pgBar;
        this.finishCallback = finishCallback;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The delegate's return value fully replaces the base result; the base is not consulted
        // when a delegate exists.
        if (chromeClient == null) {
            return super.getDefaultVideoPoster();
        }
        return chromeClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Priority is listener, then delegate, then base, matching the routing of the show and
        // hide custom-view callbacks.
        if (customViewListener == null) {
            if (chromeClient == null) {
                return super.getVideoLoadingProgressView();
            }
            return chromeClient.getVideoLoadingProgressView();
        }
        return customViewListener.getLoadingView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Base handling runs first, then the delegate sees the same callback object.
        super.getVisitedHistory(callback);
        if (chromeClient != null) {
            chromeClient.getVisitedHistory(callback);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (chromeClient != null) {
            chromeClient.onCloseWindow(window);
        }
    }

    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        if (chromeClient != null) {
            chromeClient.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        if (chromeClient == null) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return chromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                estimatedSize, totalUsedQuota, quotaUpdater);
        if (chromeClient != null) {
            chromeClient.onExceededDatabaseQuota(url, databaseIdentifier,
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (chromeClient != null) {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (chromeClient != null) {
            chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customViewListener == null) {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        } else {
            customViewListener.hideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (chromeClient == null) {
            return super.onJsAlert(view, url, message, result);
        }
        return chromeClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (chromeClient == null) {
            return super.onJsBeforeUnload(view, url, message, result);
        }
        return chromeClient.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (chromeClient == null) {
            return super.onJsConfirm(view, url, message, result);
        }
        return chromeClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        // Three routes: no interception and no delegate uses the base; no interception uses the
        // delegate; interception parses the message. With interception, "{"a":1}" goes to
        // jsBridge.onMessage and returns true, while "hello" fails to parse and takes the fallback
        // below.
        if (chromeClient == null && !jsPromptIntercept) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        if (!jsPromptIntercept) {
            return chromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        try {
            // Only a JSON object parses here; text such as "[1]" or "abc" throws and falls
            // through. The bridge receives jo.toString(), a re-serialised form, not the raw
            // message.
            JSONObject jo = new org.json.JSONObject(message);
            if (jsBridge != null) {
                jsBridge.onMessage(jo.toString());
            }
            // Confirming completes the page's prompt() call, which then returns an empty string
            // instead of staying blocked. This happens even when jsBridge is null.
            result.confirm("");
            return true;
        } catch (JSONException e) {
            // Non-JSON prompts get the same delegate-or-base handling as when interception is off.
            if (chromeClient == null) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return chromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    @Deprecated
    public boolean onJsTimeout() {
        if (chromeClient == null) {
            return super.onJsTimeout();
        }
        return chromeClient.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Without a delegate the base handles the request; with a delegate, only the delegate
        // handles it, and only on Lollipop or later.
        if (chromeClient == null) {
            super.onPermissionRequest(request);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (chromeClient != null) {
                chromeClient.onPermissionRequest(request);
            }
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (chromeClient != null) {
                chromeClient.onPermissionRequestCanceled(request);
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The bar is visible only strictly between 0 and 100: 0 and 100 hide it, while 45 shows it
        // at 45.
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress > 0 && newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
        }

        // The finish callback runs before the delegate's onProgressChanged for the same report.
        if (newProgress >= 100 && finishCallback != null) {
            finishCallback.run();
        }

        if (chromeClient != null) {
            chromeClient.onProgressChanged(view, newProgress);
        }
    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        if (chromeClient != null) {
            chromeClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
                    quotaUpdater);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (chromeClient != null) {
            chromeClient.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (chromeClient != null) {
            chromeClient.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (chromeClient != null) {
            chromeClient.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        if (chromeClient != null) {
            chromeClient.onRequestFocus(view);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // super runs even when the listener handles the view.
        super.onShowCustomView(view, callback);
        if (customViewListener == null) {
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback);
            }
        } else {
            customViewListener.showCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> callback,
                                     FileChooserParams fileChooserParams) {
        // The delegate's single showFileChooser serves both chooser paths. Here it gets the real
        // WebView and params with null acceptType and capture. openFileChooser passes the reverse.
        if (chromeClient == null) {
            return super.onShowFileChooser(webView, callback, fileChooserParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return chromeClient.showFileChooser(
                    webView, callback, fileChooserParams, null, null);
        } else {
            return super.onShowFileChooser(webView, callback, fileChooserParams);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // Without a delegate the legacy chooser returns at once and uploadMsg never receives a
        // value.
        if (chromeClient == null) return;

        // Adapts the multi-file callback to the legacy single-file callback
        ValueCallback<Uri[]> _callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // With no legacy callback, the chosen files are dropped.
                if (uploadMsg == null) {
                    return;
                }
                // A null or empty selection is reported as null. Otherwise only the first Uri is
                // passed on, so a selection of [a, b] delivers a.
                if (value == null || value.length <= 0) {
                    uploadMsg.onReceiveValue(null);
                } else {
                    uploadMsg.onReceiveValue(value[0]);
                }
            }
        };
        chromeClient.showFileChooser(null, _callback, null, acceptType, capture);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (chromeClient == null) {
            return super.onConsoleMessage(consoleMessage);
        }
        return chromeClient.onConsoleMessage(consoleMessage);
    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // When the listener handles the view, requestedOrientation is not passed on, because the
        // listener method has no orientation parameter.
        super.onShowCustomView(view, requestedOrientation, callback);
        if (customViewListener == null) {
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, requestedOrientation, callback);
            }
        } else {
            customViewListener.showCustomView(view, callback);
        }
    }

    /**
     * Implemented by the host to take over custom views. showCustomView receives the view and its
     * callback, hideCustomView is called from onHideCustomView, and getLoadingView supplies the
     * video loading view.
     */
    public interface CustomViewListener {

        void showCustomView(View view, CustomViewCallback callback);

        void hideCustomView();

        View getLoadingView();
    }
}
