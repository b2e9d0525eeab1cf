/*
 * Builds the settings screen as a fixed set of rows instead of loaded data: a menu row, an
 * advanced-settings row, an exit row and, outside release builds, a developer-tools row.
 * getItemCount and getItemViewType decide how many rows there are and which type sits at each
 * position. onCreateViewHolder turns each type into its holder, and onBindViewHolder runs that
 * holder's bind step. Each holder wires its click listeners once in its constructor and asks
 * getFragment() for the host only when a click happens.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.result.SettingResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ActivityViewModel;
import unnamed.Logger2;
import unnamed.WebUrls;

@SuppressWarnings("unused")
public class UCSettingFragment extends BaseSimpleFragment<ActivityViewModel, SettingResult, SettingResult> {
    @Override
    public int getItemCount() {
        // Must stay in step with getItemViewType: the extra non-release row is the developer-tools
        // type.
        return Logger2.isRelease() ? 3 : 4;
    }

    // View types: 1 = menu, 2 = advanced, 3 = exit, 4 = developer tools (non-release builds only)
    @Override
    public int getItemViewType(int position) {
        // iz++ compares before incrementing, so the checks match positions 0, 1, 2, 3 in order; in
        // a non-release build position 2 gives type 4 and the exit row moves to position 3.
        int iz = 0;
        if (Logger2.isRelease()) {
            if (position == iz++) return 1;
            if (position == iz++) return 2;
            if (position == iz++) return 3;
            return super.getItemViewType(position);
        } else {
            if (position == iz++) return 1;
            if (position == iz++) return 2;
            if (position == iz++) return 4;
            if (position == iz++) return 3;
            return super.getItemViewType(position);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The menu row recomputes cache size and version text on every bind, so returning to the
        // screen shows current values; the other holders' bind methods are empty.
        if (holder instanceof MenuViewHolder) ((MenuViewHolder) holder).refreshInfo();
        else if (holder instanceof AdvancedViewHolder) ((AdvancedViewHolder) holder).bind();
        else if (holder instanceof ExitViewHolder) ((ExitViewHolder) holder).bind();
        else if (holder instanceof DevViewHolder) ((DevViewHolder) holder).bind();
        else super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.view_setting_item_menu, parent, false);
            return new MenuViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.view_setting_item_advanced, parent, false);
            return new AdvancedViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.view_setting_item_exit, parent, false);
            return new ExitViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.view_setting_item_develop, parent, false);
            return new DevViewHolder(view);
        }
        // Any other view type falls back to the base fragment's holder.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.setting_title);
        setToolbarBackEnabled(true);
        // Refresh, load-more and auto-refresh are turned off because the rows are fixed and
        // nothing is fetched for the list.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        setAutoRefresh(false);
    }

    /**
     * Row holding the plain menu entries; each entry is looked up by id and skipped when the
     * layout lacks it, so layouts may leave entries out.
     */
    public static class MenuViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public MenuViewHolder(View view) {
            super(view);
            View xy = view.findViewById(R.id.user_xieyi_click);
            if (null != xy) xy.setOnClickListener(v -> {
                // getFragment() is called at click time, not when the holder is built.
                SimpleWebFragment.launchWebPageFrom(getFragment(), WebUrls.USER_AGREEMENT_URL);
                getFragment().trackEvent("sz_001");
            });
            xy = view.findViewById(R.id.terms_click);
            if (null != xy) xy.setOnClickListener(v -> {
                SimpleWebFragment.launchWebPageFrom(getFragment(), WebUrls.TERMS_URL);
                getFragment().trackEvent("sz_003");
            });
            xy = view.findViewById(R.id.about_click);
            if (null != xy) xy.setOnClickListener(this::openAboutPage);
            xy = view.findViewById(R.id.notification_click);
            if (null != xy) xy.setOnClickListener(this::openNotificationSettings);
            xy = view.findViewById(R.id.cache_click);
            if (null != xy) xy.setOnClickListener(v -> confirmClearCache(view, v));
            xy = view.findViewById(R.id.change_pwd_click);
            if (null != xy) xy.setOnClickListener(this::openChangePassword);
            xy = view.findViewById(R.id.user_privacy_click);
            if (null != xy) xy.setOnClickListener(this::openPrivacyPolicy);
            xy = view.findViewById(R.id.version_click);
            if (null != xy) xy.setOnClickListener(this::showPopupInfo);
            xy = view.findViewById(R.id.tv_closeaccount);
            if (null != xy) xy.setOnClickListener(this::closeAccount);
        }

        private void confirmClearCache(View view, View v) {
            // The first runnable passed leads to showing the loading indicator, the second to
            // refreshing the size and hiding it.
            SP.getInstance().clearCache(() -> onClearCacheConfirmed(view),
                    () -> onClearCacheCancelled(view));
        }

        private void openChangePassword(View view) {
            BaseFragment f = getFragment();
            if (null != f) f.startFragment(UCChangePasswordFragment.class);
        }

        private void openPrivacyPolicy(View view) {
            BaseFragment f = getFragment();
            if (null != f) {
                SimpleWebFragment.launchWebPageFrom(f, WebUrls.PRIVACY_POLICY_URL);
                f.trackEvent("sz_002");
            }
        }

        private void showPopupInfo(View view) {
            Fragment f = getFragment();
            if (f != null && f.getActivity() != null) {
                PopupCallback cb = new PopupCallback(this);
                BaseActivity a = (BaseActivity) f.getActivity();
                // The holder is handed to PopupCallback so the reply can reach this row's
                // fragment; the request carries an empty parameter map.
                a.request(AppCBSApi.class, "getPopupInfo", new HashMap(), cb);
            }
        }

        private void openAboutPage(View view) {
            // Unlike most handlers here, this one passes getFragment() on without a null check.
            SimpleWebFragment.launchWebPageFrom(getFragment(), "http://about.example/m/introduce");
        }

        private void openNotificationSettings(View view) {
            BaseFragment f = getFragment();
            if (null != f) f.startFragment(UCNotificationSettingFragment.class);
        }

        private void closeAccount(View view) {
            BaseSimpleFragment f = getFragment();
            // Only runs when the holder is still attached to a fragment.
            if (null != f) SP.getInstance().closeAccount(f);
        }

        private void onClearCacheDone() {
            BaseFragment f = getFragment();
            if (null != f) f.showLoading();
        }

        private void onClearCacheConfirmed(View view) {
            // Posting to the view queues the step on the view's UI thread instead of running it
            // inside the caller's callback.
            view.post(this::onClearCacheDone);
        }

        /**
         * Refreshes the shown cache size before hiding the loading indicator.
         */
        private void onCacheCleared() {
            refreshInfo();
            BaseFragment f = getFragment();
            if (null != f) f.hideLoading();
        }

        private void onClearCacheCancelled(View view) {
            // Same posting as onClearCacheConfirmed, so the UI changes happen on the main thread.
            view.post(this::onCacheCleared);
        }

        public void refreshInfo() {
            // cache
            TextView cacheText = itemView.findViewById(R.id.cache_text);
            // Skipped when no cache path is set, leaving the text as it was.
            if (null != cacheText && null != SP.getInstance().getCachePath()) {
                float f = SP.getDirectorySizeMb(new File(SP.getInstance().getCachePath()));
                // Two decimals with a fixed locale, so a size of 3.456 shows as "3.46M" whatever
                // the device locale is.
                cacheText.setText(String.format(Locale.CHINESE, "%.2fM", f));
            }

            // version
            TextView versionText = itemView.findViewById(R.id.version_text);
            if (null != versionText) {
                // release builds show only the version name, without the build time
                if (Logger2.isRelease()) {
                    versionText.setText("1.9.81");
                } else {
                    // The line break tag only works because the string goes through Html.fromHtml,
                    // putting the build time on its own line under the version name.
                    String versionHtml = String.format(Locale.CHINESE,
                            "%s<br/>(%s)",
                            "1.9.81",
                            "2026.06.08 22:35");
                    versionText.setText(Html.fromHtml(versionHtml));
                }
            }
        }
    }

    public static class AdvancedViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public AdvancedViewHolder(View view) {
            super(view);
            View xy = view.findViewById(R.id.advanced_click);
            // A single entry that opens the advanced settings page.
            if (null != xy) xy.setOnClickListener(this::openAdvancedSettings);
        }

        private void openAdvancedSettings(View view) {
            BaseFragment f = getFragment();
            if (null != f) f.startFragment(UCSettingAdvancedFragment.class);
        }

        public void bind() {
        }
    }

    public static class ExitViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public ExitViewHolder(View view) {
            super(view);
            View xy = view.findViewById(R.id.exit);
            // exitApp is static and takes one View, so the method reference fits the click
            // listener directly.
            if (null != xy) xy.setOnClickListener(ExitViewHolder::exitApp);
            TextView icp = view.findViewById(R.id.tv_icp);
            if (null != icp) {
                String iv = "京ICP备16049935号-16A";
                SpannableString ss = new SpannableString(iv);
                // The underline covers the whole text, from index 0 to its length, to mark it as
                // clickable.
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                icp.setText(ss);
                // Tapping the registration text opens its web page through the same web fragment
                // as the menu links.
                icp.setOnClickListener(this::openBeianPage);
            }
        }

        public static void exitApp(View view) {
            YLApplication.exitApp();
        }

        public void bind() {
        }

        private void openBeianPage(View view) {
            String url = "https://beian.miit.gov.cn/#/Integrated/index";
            SimpleWebFragment.launchWebPageFrom(getFragment(), url);
        }
    }

    public static class DevViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public DevViewHolder(View view) {
            super(view);
            View xy = view.findViewById(R.id.dev_action);
            // This holder is only created in non-release builds, since type 4 is never returned in
            // release.
            if (null != xy) xy.setOnClickListener(this::openDevTool);
        }

        private void openDevTool(View view) {
            BaseFragment f = getFragment();
            // ResizeActivity.class is passed alongside the tool fragment class, unlike the
            // single-argument startFragment calls elsewhere.
            if (null != f) f.startFragment(DevToolFragment.class, ResizeActivity.class);
        }

        public void bind() {
        }
    }
}
