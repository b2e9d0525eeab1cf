/*
 * Web page screen for a single notice, opened through the static launchers. They pass the URL
 * under the base web fragment's load-URL key, along with a ShowAllAction flag. When the flag is
 * set, onViewCreated adds a toolbar menu whose all-notices item opens WSNoticeListFragment hosted
 * in WSNoticeListActivity and records a tracking event.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;

public class WSNoticeDetailFragment extends SimpleWebFragment {
    public static void launchWebPageFrom(@Nullable BaseFragment<?> fragment, @Nullable String url) {
        openNoticeWithAction(fragment, url, false);
    }

    public static void openNoticeWithAction(@Nullable BaseFragment<?> fragment, @Nullable String url, boolean showAll) {
        // A null fragment or a null or empty URL opens nothing.
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("BaseWebFragment.LoadUrl", url);
            bundle.putBoolean("ShowAllAction", showAll);
            fragment.startFragment(WSNoticeDetailFragment.class, bundle);
        }
    }

    @Override
    public void onMenuItemClick(int type, int resId) {
        // The base menu handling runs first for every item, then the all-notices case is added.
        super.onMenuItemClick(type, resId);
        if (resId == R.id.menu_id_all_notice) {
            startFragment(WSNoticeListFragment.class, WSNoticeListActivity.class);
            trackEvent("270003");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        boolean showAll = bundle != null && bundle.getBoolean("ShowAllAction", false);
        if (showAll) {
            setToolbarMenu(R.menu.menu_all_notice_label);
        }
    }
}
