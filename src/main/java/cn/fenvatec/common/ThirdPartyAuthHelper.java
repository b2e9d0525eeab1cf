package cn.fenvatec.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;

import unnamed.ChromeClientBase;

/**
 * The chrome client of the app's web pages: a page that asks for files gets the system's file
 * picker (its result comes back through onActivityResult, which the web fragment forwards), and
 * each loaded page is handed to handlePage.
 */
public class ThirdPartyAuthHelper extends ChromeClientBase {
    public static final int REQUEST_FILE_CHOOSER = 0x3E9;

    /**
     * The activity is not kept alive by this client; once it is cleared, pages are no longer
     * handled and no picker opens.
     */
    public final SoftReference<BaseActivity> activityRef;
    public ValueCallback<Uri[]> fileCallback;

    public ThirdPartyAuthHelper(BaseActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    /**
     * A page finished loading; subclasses handle pages that need the app (none by default).
     */
    public void handlePage(WebView view, BaseActivity activity, String url) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        BaseActivity activity = activityRef.get();
        // handlePage runs each time progress reports 100 while the activity is alive, with the URL
        // the view reports then.
        if (newProgress >= 100 && view != null && activity != null) {
            handlePage(view, activity, view.getUrl());
        }
    }

    @Override
    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                   WebChromeClient.FileChooserParams params, String acceptType, String capture) {
        Activity activity = activityRef.get();
        if (activity == null || callback == null) {
            return false;
        }
        // The earlier pending request is answered null before it is replaced, so no callback is
        // left unanswered.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        Intent intent;
        if (params != null) {
            // The page's own params set the accepted types; without them acceptType is used, or
            // any type when it is empty.
            intent = params.createIntent();
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        }
        try {
            // The picker's result comes back under REQUEST_FILE_CHOOSER, which onActivityResult
            // checks.
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
            return true;
        } catch (RuntimeException e) {
            // No picker could start: the callback is dropped unanswered and false is returned.
            fileCallback = null;
            return false;
        }
    }

    /**
     * The result of the file picker: the chosen files go to the page, a cancel answers null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || fileCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            // A single chosen file that parseResult does not give back is sent from the intent's
            // data.
            if (result == null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // Answered exactly once, then cleared; a cancel or an empty result sends null.
        fileCallback.onReceiveValue(result);
        fileCallback = null;
    }
}
