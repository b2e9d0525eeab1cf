package cn.fenvatec.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

import unnamed.WebUrls;

/**
 * The authorization agreement of the doctor authentication (the service agreement page), with a
 * button that closes it.
 */
public class AuthorizationAgreementDialog extends BaseDialog {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_authorization_agreement, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContainerBackgroundColor(Color.TRANSPARENT);
        WebView web = view.findViewById(R.id.agreement_web);
        // If the layout lacks a view, that view is skipped rather than causing a crash.
        if (web != null) {
            // With a WebViewClient set, links the page opens load inside this WebView instead of
            // an outside browser.
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(WebUrls.SERVICE_AGREEMENT_URL);
        }
        View ok = view.findViewById(R.id.agreement_ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This variant does not throw when the click arrives after the state has been
                    // saved, where dismiss() would.
                    dismissAllowingStateLoss();
                }
            });
        }
    }
}
