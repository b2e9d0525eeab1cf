package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The consultation service guide, shown the first time the consultation list opens: the page of
 * the "Url" argument, closed with "我知道了". The dismiss listener runs however it is closed.
 */
public class ConsServiceTipDialog extends DialogFragment {
    private Runnable mOnDismissListener;

    public void setOnDismissListener(Runnable listener) {
        mOnDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String url = getArguments() == null ? "" : getArguments().getString("Url", "");
        WebView webView = new WebView(requireContext());
        webView.setWebViewClient(new WebViewClient());
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360,
                getResources().getDisplayMetrics()));
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("问诊服务指引")
                .setView(webView)
                .setPositiveButton("我知道了", null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            Runnable l = mOnDismissListener;
            mOnDismissListener = null;
            l.run();
        }
    }
}
