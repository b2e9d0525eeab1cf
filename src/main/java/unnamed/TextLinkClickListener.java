package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalritec.core.base.BaseActivity;

import cn.fenvatec.common.SimpleWebFragment;

/**
 * What a tap on a link inside a message's text (AudioUtils.setActionText) does: a web address
 * opens in the app's web page (in a new screen from a BaseActivity), any other link goes to the
 * app that handles it. It is made for one message (its text and extra).
 */
public class TextLinkClickListener implements TextActionListener {
    private final Context mContext;
    private final String mContent;
    private final String mExtra;

    public TextLinkClickListener(Context context, String content, String extra) {
        mContext = context;
        mContent = content;
        mExtra = extra;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onAction(String link) {
        // With no link or no context nothing can be opened, so the tap is reported as unhandled.
        if (TextUtils.isEmpty(link) || mContext == null) {
            return false;
        }
        String url = link.trim();
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        // Web addresses tapped from a context that is not a BaseActivity fall through to the
        // system viewer below.
        if ((url.startsWith("http://") || url.startsWith("https://")) && mContext instanceof BaseActivity) {
            SimpleWebFragment.launchWebPage((BaseActivity<ActivityViewModel>) mContext, url);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
    }
}
