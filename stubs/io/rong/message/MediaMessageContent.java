// Stand-in for the io.rong IM SDK (message types), which no registry serves: the base of message bodies
// that carry a file (a local path and/or a URL) and an "extra" text.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    // Transient for the same reason as in MessageContent: subclasses declare fields of their own.
    private transient String rcLocalPath;
    private transient String rcMediaUrl;
    private transient String rcExtra;

    protected MediaMessageContent() {
    }

    public Uri getLocalPath() {
        return rcLocalPath == null ? null : Uri.parse(rcLocalPath);
    }

    public void setLocalPath(Uri uri) {
        rcLocalPath = uri == null ? null : uri.toString();
    }

    public Uri getMediaUrl() {
        return rcMediaUrl == null ? null : Uri.parse(rcMediaUrl);
    }

    public void setMediaUrl(Uri uri) {
        rcMediaUrl = uri == null ? null : uri.toString();
    }

    public String getExtra() {
        return rcExtra;
    }

    public void setExtra(String extra) {
        rcExtra = extra;
    }
}
