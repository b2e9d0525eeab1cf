/*
 * Summary editor: saves under type "intro", requiring at least 20 trimmed characters within a
 * 10000 character limit.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;

import cn.fenvatec.app.R;

public class UCUserSummaryFragment extends UCUserSSFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarTitle(R.string.user_summary_title);
    }

    @Override
    public String getInfoType() {
        return "intro";
    }

    @Override
    public int getMaxLength() {
        return 10000;
    }

    @Override
    public int getMinLength() {
        return 20;
    }
}
