// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: an ImageView that can be
// clipped to a circle and shows an avatar from a URI (file/content/resource directly; http(s) fetched on a
// background thread), with a default image meanwhile or on failure.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {
    private String loading;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircle(boolean circle) {
        if (circle) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        } else {
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            setClipToOutline(false);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        loading = null;
        setImageBitmap(bitmap);
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri == null ? null : uri.toString(), 0);
    }

    /** Shows defaultResId (when not 0) and then the image at url, when there is one. */
    public void setAvatar(String url, int defaultResId) {
        loading = null;
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        }
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            fetch(url);
        } else if (scheme != null) {
            // Decoded here (not setImageURI, which reads lazily while measuring), so an unreadable
            // image only leaves the default.
            try (InputStream in = "file".equalsIgnoreCase(scheme) ? new FileInputStream(uri.getPath())
                    : getContext().getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) setImageBitmap(bitmap);
            } catch (Exception ignored) {
                // unreadable: the default stays
            }
        }
    }

    private void fetch(final String url) {
        loading = url;
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception ignored) {
                // the default stays
            } finally {
                if (conn != null) conn.disconnect();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (result != null && url.equals(loading)) {
                    setImageBitmap(result);
                }
            });
        }, "AsyncImageView");
        t.setDaemon(true);
        t.start();
    }
}
