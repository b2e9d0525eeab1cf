/*
 * Shows the failed-authentication result screen, set up like the account variant: a titled toolbar
 * with a back button, then an optional "Reason" argument shown under a label. Unlike that variant,
 * the label and reason are set as plain text, so any markup in the reason appears literally.
 */
package cn.fenvatec.app.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

public class AuthResultFailFragment extends RegisterResultFragment {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_fail, container, false);
    }

    /**
     * Suppresses the lint warning about concatenated text in setText, which the label-plus-reason
     * line triggers.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.auth_result_title);
        setToolbarBackEnabled(true);
        // 解析 Bundle
        String reason = "";
        Bundle args = getArguments();
        if (args != null) {
            reason = args.getString("Reason", "");
        }
        // 显示
        TextView reasonView = (TextView) findView(R.id.reason);
        if (reasonView != null) {
            // An empty or absent reason hides the view entirely instead of showing a bare label.
            if (TextUtils.isEmpty(reason)) {
                reasonView.setVisibility(View.GONE);
            } else {
                reasonView.setText(getResString(R.string.auth_result_reason_label) + reason);
                reasonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
