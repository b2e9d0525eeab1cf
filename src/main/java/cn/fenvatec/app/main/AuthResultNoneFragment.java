/*
 * Shows a result screen built from optional "Name" and "Money" arguments. When both are present,
 * five resource strings are interleaved with the two values into one HTML string. The second label
 * and the name are wrapped in font tags so they appear in a highlight color. Otherwise a single
 * fixed message is shown. The title view is looked up directly on the passed view instead of
 * through findView.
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

public class AuthResultNoneFragment extends RegisterResultFragment {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_none, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.auth_result_title);
        setToolbarBackEnabled(true);
        // 解析 Bundle
        String name = "";
        String money = "";
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("Name", "");
            money = args.getString("Money", "");
        }
        // 显示
        TextView title = (TextView) view.findViewById(R.id.register_result_title);
        if (title != null) {
            // Both values must be non-empty; if either is missing the plain fallback text is used,
            // so a half-filled sentence is never built.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(money)) {
                title.setText(Html.fromHtml(getResString(R.string.register_result_tip_label1) + "<font color='#ef8447'>"
                        + getResString(R.string.register_result_tip_label2) + "</font>" + getResString(R.string.register_result_tip_label3)
                        + "<font color='#ef8447'>" + name + "</font>" + getResString(R.string.register_result_tip_label4)
                        + money +  getResString(R.string.register_result_tip_label5)));
            } else {
                title.setText(getResString(R.string.register_result_tip_label));
            }
        }
    }
}
