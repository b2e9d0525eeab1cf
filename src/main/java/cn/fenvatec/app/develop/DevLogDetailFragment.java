/*
 * Opens a web page and sets the toolbar title from a "Title" argument, falling back to "Log" when
 * that key is absent. A static launcher packs the title and URL into arguments and starts this
 * fragment from another fragment.
 */
package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class DevLogDetailFragment extends SimpleWebFragment {
    public static void launchWebPageWithBannerFrom(BaseFragment<?> from, String title, String url) {
        // Nothing starts if there is no source fragment or the URL is empty; an empty title is
        // still passed through.
        if (from != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            args.putString("Title", title);
            from.startFragment(DevLogDetailFragment.class, args);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // ToolBar
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("Title", "Log");
            setToolbarTitle(title);
        }
    }
}
