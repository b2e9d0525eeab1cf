package com.dalritec.core.bridge;

import android.webkit.JavascriptInterface;

import unnamed.JsBridge;
import unnamed.MainThreadHandler;

/**
 * The bridge every BaseWebFragment starts with. With the JavaScript interface disabled the page
 * reaches it only through prompt() messages, so calls on the interface object are ignored.
 */
public class BasicBridge extends JsBridge {
    /**
     * Fixed at construction.
     */
    public final boolean jsInterfaceDisabled;

    public BasicBridge(MainThreadHandler handler, boolean jsInterfaceDisabled) {
        super(handler);
        this.jsInterfaceDisabled = jsInterfaceDisabled;
    }

    @Override
    @JavascriptInterface
    public void postMessage(String message) {
        // The method stays annotated either way, so the page can call it. When disabled the call
        // does nothing, and messages reach JsBridge only through prompt().
        if (!jsInterfaceDisabled) {
            super.postMessage(message);
        }
    }
}
