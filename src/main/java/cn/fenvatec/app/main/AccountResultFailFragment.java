/*
 * Shows the failed-account result screen. It inflates its own layout, sets up the toolbar with a
 * back button and reads an optional "Reason" string from the fragment arguments. With no reason
 * the reason view is hidden; otherwise a resource label is put in front of it and the combined
 * text is parsed as HTML, so markup in either part is rendered rather than shown literally.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

public class AccountResultFailFragment extends RegisterResultFragment {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_result_fail, container, false);
    }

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
        // findView may yield null if the layout lacks this id, in which case nothing is shown or
        // hidden.
        if (reasonView != null) {
            if (TextUtils.isEmpty(reason)) {
                reasonView.setVisibility(View.GONE);
            } else {
                reasonView.setText(Html.fromHtml(getResString(R.string.account_result_fail_tip_label_11) + reason));
                reasonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
