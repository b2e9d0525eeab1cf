/*
 * Opens a clicked log file from the inherited file list in the log detail page, using the item's
 * name as the title and a file URL built from its path.
 */
package cn.fenvatec.app.develop;

import android.text.TextUtils;

import com.dalritec.core.base.BaseDataLogFileListFragment;
import com.dalritec.core.base.LogManager;

import java.util.Locale;

import unnamed.ActivityViewModel;

public class DevLogListFragment extends BaseDataLogFileListFragment<ActivityViewModel> {
    @Override
    public void onLogFileItemClick(LogManager.LogFileItem item) {
        if (item == null) return;
        final String filepath = item.path;
        if (TextUtils.isEmpty(filepath)) return;
        DevLogDetailFragment.launchWebPageWithBannerFrom(this, item.name, String.format(Locale.CHINESE, "file://%s", filepath));
    }
}
