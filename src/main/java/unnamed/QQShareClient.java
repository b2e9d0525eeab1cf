/*
 * Builds a send intent aimed at the QQ package from a share Bundle and starts it for a result
 * under REQUEST_SHARE. The caller's activity must then pass its onActivityResult values to the
 * static handleResultData, which maps the result code onto the listener. An install check runs
 * before any intent is built, and a target activity that is missing at launch is reported the same
 * way. The client holds only the app id and a fallback Context.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a web page to QQ: the title, summary, page's URL and image are handed to the QQ app
 * (a send intent to its package), and its answer comes back through the activity's result.
 */
public final class QQShareClient {
    /**
     * Used for both the install check and setPackage, so only that package can receive the intent.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * handleResultData matches this request code and ignores results under any other.
     */
    public static final int REQUEST_SHARE = 10103;

    private final String appId;
    private final Context context;

    private QQShareClient(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static QQShareClient createInstance(String appId, Context context) {
        return new QQShareClient(appId, context);
    }

    /**
     * Shares the page that params describe: "title", "summary", "targetUrl", and the image:
     * "imageLocalUrl" (a file) or "imageUrl" (a link, sent with the text); the listener hears a
     * missing QQ app at once, the rest through handleResultData.
     */
    public void shareToQQ(Activity activity, Bundle params, ShareResultListener listener) {
        // Checked first, so a missing app is reported before an intent is built; the catch below
        // covers a package that exists but has no matching activity.
        if (!isInstalled(activity)) {
            if (listener != null) {
                listener.onError(new ShareError(ShareError.NOT_INSTALLED, "QQ is not installed"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(QQ_PACKAGE);
        String title = params.getString("title", "");
        String url = params.getString("targetUrl", "");
        // The text is the title, then each non-empty part on its own line in the order summary,
        // URL, imageUrl; for example title "A", empty summary and URL "u" give "A\nu".
        StringBuilder text = new StringBuilder(title);
        for (String part : new String[]{params.getString("summary"), url, params.getString("imageUrl")}) {
            if (!TextUtils.isEmpty(part)) {
                text.append('\n').append(part);
            }
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        send.putExtra("app_id", appId);
        send.putExtra("app_name", params.getString("appName", ""));
        String image = params.getString("imageLocalUrl");
        // The stream is attached only when the path names an existing regular file; otherwise the
        // share falls back to plain text even if imageLocalUrl was given.
        if (!TextUtils.isEmpty(image) && new File(image).isFile()) {
            send.setType("image/*");
            // A file: URI may not leave the app from Android 7 on; the app's provider shares it.
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "cn.fenvatec.app.FileProvider", new File(image)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        try {
            // The answer arrives in the activity's onActivityResult under this request code.
            activity.startActivityForResult(send, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new ShareError(ShareError.NOT_INSTALLED, "QQ is not installed"));
            }
        }
    }

    private boolean isInstalled(Context c) {
        // The activity passed to shareToQQ is preferred; the Context given at creation is used
        // only when it is null.
        try {
            (c != null ? c : context).getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the result of a share started by shareToQQ to the listener: OK is done, cancelled is
     * cancelled, anything else failed. Results of other requests are left alone.
     */
    public static void handleResultData(int requestCode, int resultCode, Intent data, ShareResultListener listener) {
        // With a null listener the result is dropped, not kept for later.
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new ShareError(ShareError.FAILED, "share failed: " + resultCode));
        }
    }
}
