/*
 * Runs the app's three-tab home screen and routes push-notification intents to the screens they
 * name. onCreate gives the pager an empty adapter and hides the tabs, then handleIntent runs;
 * handleIntent also runs for each new intent and again when the network comes back while the
 * screen is in the foreground. handleIntent refreshes settings, checks the IM connection and loads
 * the user status, and showMainContent then fills the pager with three fragments and reveals the
 * tabs. currentTab, pendingTab and paused are shared between the pager listener, the tab clicks,
 * the tab switch methods and the lifecycle callbacks. Local broadcasts arriving through
 * onReceiveLocalBroadcastReceiver refresh badges, switch tabs or re-check IM.
 */
package cn.fenvatec.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.income.ICHomeFragment;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.usercenter.UCCaseShareListFragment;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCHomeFragment;
import cn.fenvatec.app.workstation.WSHomeFragment;
import cn.fenvatec.app.workstation.WSOnlineConsListFragment;
import cn.fenvatec.app.workstation.WSVideoRecordListFragment;
import cn.fenvatec.app.workstation.mediavideos.WSLoadingVideoFragment;
import cn.fenvatec.app.workstation.mediavideos.WaitingModifyFragment;
import cn.fenvatec.app.workstation.outpatient.PostDxConsListFragment;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.result.IMInfoResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.im.IM;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.ui.UINoScrollViewPager;

import io.rong.imkit.manager.InternalModuleManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.HomeFragmentAdapter;
import unnamed.LiveShortVideoManager;
import unnamed.Logger2;
import unnamed.MediaControlListener;
import unnamed.NotificationHelper;
import unnamed.PopupFlowHelper;
import unnamed.WebUrls;

public class MainActivity extends BaseActivity<ActivityViewModel> {

    /**
     * 双击退出
     */
    public long lastBackPressTime = 0;

    /**
     * 当前Tab-Index
     */
    public int currentTab = 0;
    /**
     * Tab to select once the pager can take it, or -1 for none; switchToTab sets it and
     * setupViewPager applies it and resets it to -1.
     */
    public int pendingTab = -1;
    /**
     * Starts empty and gets its three fragments only in setupViewPager, so getCount() is 0 until
     * the main content is shown.
     */
    public HomeFragmentAdapter pagerAdapter;

    /**
     * 视频认证引导流程管理
     */
    public PopupFlowHelper videoAuthManager;

    /**
     * 页面已经暂停
     */
    public boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarType(ToolbarType.HIDE);
        this.setContentView(R.layout.activity_main);

        // Debug and test builds turn off stats, crash reports, push and network logs and upgrade
        // checks before any other setup runs.
        if (Logger2.isDebug() || Logger2.isTestMode()) SP.getInstance().setStatsEnabled(false);
        if (Logger2.isDebug() || Logger2.isTestMode()) SP.getInstance().setCrashReportEnabled(false);
        if (Logger2.isDebug() || Logger2.isTestMode()) SP.getInstance().setPushLogEnabled(false);
        if (Logger2.isDebug() || Logger2.isTestMode()) SP.getInstance().setNetLogEnabled(false);
        if (Logger2.isDebug() || Logger2.isTestMode()) SP.getInstance().setUpgradeCheckEnabled(false);

        SP.getInstance().setFfmpegAudioArgs("-af loudnorm=I=-16:tp=-1.5:LRA=11 -ar 44100");
        SP.getInstance().setEnabled(true);
        // mediaControlListener is already set here because the instance initializer runs when the
        // object is built, before onCreate.
        LiveShortVideoManager.getInstance().init(getApplication(), false, mediaControlListener);
        videoAuthManager = new PopupFlowHelper(this);
        pagerAdapter = new HomeFragmentAdapter(this.getSupportFragmentManager());
        // The adapter is attached while it is still empty; its fragments are added later, when
        // showMainContent calls setupViewPager.
        UINoScrollViewPager viewPager = this.findViewById(R.id.view_pager);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        // Tabs, pager and loader stay hidden behind a white background until showMainContent
        // reveals them.
        hideAllTabs();
        handleIntent(getIntent());
        uploadAppInfo();
        InternalModuleManager.getInstance().onLoaded();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this intent, so a later network refresh runs
        // handleIntent on the latest push extras and not on the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String TAG, Bundle data) {
        if ("CheckIMConnectionStatus".equals(TAG)) {
            connectIm();
        } else if ("UpdateAnswerTipNums".equals(TAG)) {
            updateTabBadges();
        } else if ("TabToIncome".equals(TAG)) {
            switchToIncomeTab();
        } else if ("UpdateICRedPoint".equals(TAG)) {
            updateIcRedPoint();
        } else if ("UpdateUserStatusInfoSuccess".equals(TAG)) {
            updateIcRedPoint();
            updateTabBadges();
        } else if ("RefreshICBankAndSingIn".equals(TAG)) {

        } else if ("RefreshVideoAuthTip".equals(TAG)) {
            if (videoAuthManager != null) {
                // 检查视频认证引导
                videoAuthManager.showVideoAuthTip(null);
            }
        }
    }

    @Override
    public boolean checkRefreshAfterNetworkConnected(int requestCode) {
        // Allows the refresh after the network reconnects only while the screen is not paused.
        return !paused;
    }

    @Override
    public void onRefreshAfterNetworkConnected(int requestCode) {
        // Reruns the whole start sequence, so the main content loads once a connection is back.
        handleIntent(getIntent());
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);

        // Runs only on a resume that follows a pause, not on the first resume after onCreate,
        // because paused starts false.
        if (paused) {
            // The user status is fetched again only when the income red point may need to show.
            if (SP.getInstance().shouldShowIcRedpoint()) {
                SP.getInstance().fetchUserStatus(this, null);
            }
            // 刷新App配置信息
            refreshAppSettings();
            paused = false;
        }
    }

    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
        paused = true;
    }

    @Override
    public void onDestroy() {
        // The shared recorder is released and IM disconnected before the base class finishes
        // tearing down.
        AudioRecorder.getInstance().release();
        IM.getInstance().disconnect();
        super.onDestroy();
    }

    /**
     * Runs the start sequence: clear the cache, fetch app constants, check IM, then load content.
     * With a network the user status loads and its callback shows the content. Without one a
     * dialog is shown and the content is shown at once, with no status loaded. Push routing comes
     * last, so any screen it opens appears above the home screen.
     */
    public final void handleIntent(Intent intent) {
        Logger2.log("MainActivity", intent.toString());
        SP.getInstance().checkAndClearCache();
        SP.getInstance().fetchAppConstants(this, null);
        connectIm();
        if (!showNoNetworkDialogIfNeeded()) {
            loadUserStatus();
            SP.getInstance().fetchAuditionConfig();
        } else {
            showMainContent();
        }
        updateIcRedPoint();
        handlePushIntent(intent);
    }

    public final void connectIm() {
        // The callback builds the IM-info request only when IM asks for it.
        IM.getInstance().check(this, new IM.OnCreateCallListener() {
            @Override
            public Call<IMInfoResult> onCreateCall() {
                Map<String, String> params = new HashMap<>();
                UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
                // doctor_id is sent only once a user status is cached; before that the request
                // goes out with no parameters.
                if (info != null) {
                    params.put("doctor_id", info.getDoctorId());
                }
                return ApiClient.getInstance().createCBSRequestCall(MainActivity.this, AppCBSApi.class, "getIMInfos", params, false);
            }
        });
    }

    /**
     * Reads PushType, PushTargetId and PushData from the intent and opens the screen the pair
     * names. Type IM opens the consultation list with both values. Type SYS compares targetId
     * against fixed keys, and most of them open a list screen with a PushType argument that picks
     * the list's starting filter.
     */
    public final void handlePushIntent(Intent intent) {
        // for push IM start
        String type = intent.getStringExtra("PushType");
        String targetId = intent.getStringExtra("PushTargetId");
        String data = intent.getStringExtra("PushData"); // h5地址

        // Both type and targetId must be non-empty, so an ordinary launch intent without push
        // extras returns here.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(targetId)) {
            return;
        }

        // An unknown type, or a SYS targetId that matches no key, does nothing.
        if ("IM".equals(type)) {
            Bundle args = new Bundle();
            args.putString("PushType", type);
            args.putString("PushTargetId", targetId);
            startFragment(ConsListFragment.class, args);
        } else if ("SYS".equals(type)) {
            if ("fenvatec_mine".equals(targetId)) {
                switchToUserCenterTab();
            } else if ("fenvatec_hongbao".equals(targetId) && !TextUtils.isEmpty(data)) {
                SimpleWebFragment.launchWebPage(this, data);
            } else if ("fenvatec_consult_activity".equals(targetId)) {
                SimpleWebFragment.launchWebPage(this, WebUrls.CONSULT_ACTIVITY_URL);
            } else if ("fenvatec_authen_video".equals(targetId)) {
                UCDoctorAuthVideoFragment.openWebPageByType(this, 2);
            } else if ("fenvatec_ugc_notshot_question".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "VideoRecordListWait");
                startFragment(WSVideoRecordListFragment.class, args);
            } else if ("fenvatec_ugc_shot_list".equals(targetId) || "fenvatec_ugc_shot_deny_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "VideoRecordListDoneRerecord");
                startFragment(WSVideoRecordListFragment.class, args);
            } else if ("fenvatec_ugc_shot_accept_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "VideoRecordListDoneDone");
                startFragment(WSVideoRecordListFragment.class, args);
            } else if ("fenvatec_ugc_pending".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "VideoRecordListDoneIng");
                startFragment(WSVideoRecordListFragment.class, args);
            } else if ("fenvatec_ugc_online_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "VideoRecordListDoneOnline");
                startFragment(WSVideoRecordListFragment.class, args);
            } else if ("fenvatec_bingli_shot_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "CaseShareAuditReject");
                startFragment(UCCaseShareListFragment.class, args);
            } else if ("fenvatec_bingli_online_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "CaseShareOnlineReminder");
                startFragment(UCCaseShareListFragment.class, args);
            } else if ("fenvatec_bingli_shot_accept_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "CaseShareApproved");
                startFragment(UCCaseShareListFragment.class, args);
            } else if ("fenvatec_bingli_shot_deny_list".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "CaseShareAuditFailed");
                startFragment(UCCaseShareListFragment.class, args);
            } else if ("fenvatec_bingli_pending".equals(targetId)) {
                Bundle args = new Bundle();
                args.putString("PushType", "CaseShareWithdrawalApplicationRejected");
                startFragment(UCCaseShareListFragment.class, args);
            } else if ("fenvatec_media_shot_list".equals(targetId)) {// 媒体-待审核
                startFragment(WaitingModifyFragment.class, new Bundle());
            } else if ("fenvatec_media_download_list".equals(targetId)) {//   媒体-生成中
                startFragment(WSLoadingVideoFragment.class, new Bundle());
            } else if ("fenvatec_menzhen_list".equals(targetId)) {//门诊页面
                startFragment(PostDxConsListFragment.class, new Bundle());
            } else if ("give_num_push_content".equals(targetId)) {//视频直播排班给号
                startFragment(WSOnlineConsListFragment.class, new Bundle());
            }
        }
        // for push IM end
    }

    public final void updateIcRedPoint() {
        View view;

        // The view is shown or hidden from the cached bank-prompt flag alone; nothing is fetched
        // here.
        view = findViewById(R.id.bar_ic_count);
        if (view != null) {
            boolean showRedPoint = SP.getInstance().shouldShowBankPrompt();
            view.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true after showing the dialog when there is no connection; the message is two string
     * resources joined with an HTML line break.
     */
    public boolean showNoNetworkDialogIfNeeded() {
        if (!hasConnectedNetwork()) {
            CharSequence message = Html.fromHtml(getString(R.string.dialog_text_m1) +
                    "<br />" + getString(R.string.dialog_text_m2));
            showConfirmDialog(message, getString(R.string.dialog_text_m3), null, null);
            return true;
        }
        return false;
    }

    /**
     * Tab 0 is the only tab that refetches the user status when it becomes selected.
     */
    public final void fetchUserStatusIfHomeTab() {
        if (currentTab == 0) {
            SP.getInstance().fetchUserStatus(this, null);
        }
    }

    public final void loadUserStatus() {
        // Success and failure are handled the same way: hide the loader, show the content and
        // start the video-auth flow, so a failed status call still opens the home screen.
        SP.getInstance().fetchUserStatus(this, new ApiCallback<UserStatusResult>() {
            @Override
            public void onResponse(Call<UserStatusResult> call, UserStatusResult result) {
                hideMainLoading();
                showMainContent();
                videoAuthManager.startFlow();
            }

            @Override
            public void onFailure(Call<UserStatusResult> call, Throwable t) {
                hideMainLoading();
                showMainContent();
                videoAuthManager.startFlow();
            }

            @Override
            public void onRequest(Call<UserStatusResult> call) {
                // Shows the loader only while the pager has no pages; see updateLoadingVisibility.
                updateLoadingVisibility();
            }

            @Override
            public void onWaiting(Call<UserStatusResult> call) {
                updateLoadingVisibility();
            }

            @Override
            public void onNoNetwork(Call<UserStatusResult> call) {
            }
        });
    }

    public final void hideMainLoading() {
        View loading = findViewById(R.id.main_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public final void hideUcCountBadge() {
        TextView bar_new_count = this.findViewById(R.id.bar_uc_count);
        if (bar_new_count != null) {
            bar_new_count.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the screen into its waiting state: a white background, the pager INVISIBLE so it keeps
     * its layout, the three tabs GONE, and no badge or loader showing. showMainContent undoes
     * this.
     */
    public final void hideAllTabs() {
        View bg = this.findViewById(R.id.container);
        if (bg != null) {
            bg.setBackgroundColor(Color.WHITE);
        }

        UINoScrollViewPager viewPager = this.findViewById(R.id.view_pager);
        if (viewPager != null) {
            viewPager.setVisibility(View.INVISIBLE);
        }

        TextView ws = this.findViewById(R.id.tab_ws);
        if (ws != null) {
            ws.setVisibility(View.GONE);
        }

        TextView ic = this.findViewById(R.id.tab_ic);
        if (ic != null) {
            ic.setVisibility(View.GONE);
        }

        TextView uc = this.findViewById(R.id.tab_uc);
        if (uc != null) {
            uc.setVisibility(View.GONE);
        }

        hideUcCountBadge();
        hideMainLoading();
    }

    /**
     * Opens a one-shot image picker in a dialog and uploads the first image chosen; an empty or
     * null selection uploads nothing.
     */
    public void pickImageFromGallery() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SelectOnce", true);
        final ImageSelector fragment = new ImageSelector();
        fragment.setArguments(bundle);
        fragment.setOnImageSelectListener(new ImageSelector.ImageSelectListener() {
            @Override
            public void onImageSelected(List<Uri> uris) {
                if (uris != null && uris.size() > 0) {
                    // Turns the provider content URI into a file path by swapping its fixed prefix
                    // for the external storage root. For example the prefix followed by /a%20b.jpg
                    // becomes <storage root>/a%20b.jpg, and the decode below turns it into
                    // <storage root>/a b.jpg.
                    String picPath = uris.get(0).toString()
                            .replace("content://cn.fenvatec.app.FileProvider/fenvatec_images",
                                    Environment.getExternalStorageDirectory().getAbsolutePath());
                    try {
                        // If UTF-8 decoding throws, the undecoded path is uploaded as it is.
                        picPath = URLDecoder.decode(picPath, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                        // ignored
                    }
                    uploadImageFile(picPath);
                }
            }
        });
        showPushDialog(fragment);
    }

    public final void uploadAppInfo() {
        final Map<String, String> params = new HashMap<>();
        // Reports whether notifications are enabled for this app, as "1" or "0"; the reply is not
        // handled.
        params.put("is_open_msg_push", NotificationHelper.isNotificationEnabled(this) ? "1" : "0");
        request(AppCBSApi.class, "uploadAppInfo", params, null);
    }

    /**
     * Wires the pager: it sets the page listener, adds the three fragments, tags and shows each
     * tab, and finally applies any tab requested through pendingTab. Each tab's tag is its page
     * index as a string, which tabClickListener parses back.
     */
    public final void setupViewPager(final UINoScrollViewPager viewPager) {
        // Clears any earlier listener first, so a second call does not leave two listeners on the
        // pager.
        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 change currentTab; any other position leaves it as it was.
                if (position == 0) {
                    currentTab = 0;
                } else if (position == 1) {
                    currentTab = 1;
                } else if (position == 2) {
                    currentTab = 2;
                }
                // Each page change refreshes settings and the tab highlight, and refetches the
                // user status when the home tab is selected.
                refreshAppSettings();
                updateTabSelection(viewPager);
                fetchUserStatusIfHomeTab();
            }
        });

        // Page order is fixed here: home is 0, income is 1, user center is 2, matching the tags
        // set below.
        pagerAdapter.addFragments(new WSHomeFragment(), new ICHomeFragment(), new UCHomeFragment());

        TextView tab_ws = this.findViewById(R.id.tab_ws);
        if (tab_ws != null) {
            tab_ws.setTag("0");
            tab_ws.setOnClickListener(tabClickListener);
            tab_ws.setVisibility(View.VISIBLE);
        }

        TextView tab_ic = this.findViewById(R.id.tab_ic);
        if (tab_ic != null) {
            tab_ic.setTag("1");
            tab_ic.setOnClickListener(tabClickListener);
            tab_ic.setVisibility(View.VISIBLE);
        }

        TextView tab_uc = this.findViewById(R.id.tab_uc);
        if (tab_uc != null) {
            tab_uc.setTag("2");
            tab_uc.setOnClickListener(tabClickListener);
            tab_uc.setVisibility(View.VISIBLE);
        }

        // A tab requested before the pages existed is applied now without animation, then cleared.
        if (pendingTab >= 0) {
            viewPager.setCurrentItem(pendingTab, false);
            pendingTab = -1;
        }
    }

    /**
     * Held here because LiveShortVideoManager keeps the listener only by a soft reference.
     */
    public MediaControlListener mediaControlListener;

    {
        mediaControlListener = new MediaControlListener() {
            @Override
            public void playPause() {
                sendLocalBroadcast("ShortVideoMediaControlPlayPause", null);
            }

            @Override
            public void play() {
                sendLocalBroadcast("ShortVideoMediaControlPlay", null);
            }

            @Override
            public void pause() {
                sendLocalBroadcast("ShortVideoMediaControlPause", null);
            }
        };
    }

    /**
     * The loader shows only while the pager is missing, has no adapter, or has an adapter with no
     * pages. For example a count of 0 before setupViewPager shows it, and 3 afterwards hides it.
     */
    public final void updateLoadingVisibility() {
        View loading = findViewById(R.id.main_loading);
        if (loading != null) {
            UINoScrollViewPager viewPager = this.findViewById(R.id.view_pager);
            if (viewPager != null && viewPager.getAdapter() != null) {
                int itemCount = viewPager.getAdapter().getCount();
                if (itemCount > 0) {
                    loading.setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.VISIBLE);
                }
            } else {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the page index string set in setupViewPager, so "1" becomes 1.
            int index = Integer.valueOf((String) v.getTag());
            // A click on the tab that is already selected does nothing; only a real change moves
            // the pager.
            if (v.getId() == R.id.tab_ws && currentTab != 0) {
                ViewPager viewPager = MainActivity.this.findViewById(R.id.view_pager);
                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                }
            } else if (v.getId() == R.id.tab_ic && currentTab != 1) {
                ViewPager viewPager = MainActivity.this.findViewById(R.id.view_pager);
                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                }
                // Only the income and user-center tabs log an analytics event when chosen.
                analysisEvent("300001");
            } else if (v.getId() == R.id.tab_uc && currentTab != 2) {
                ViewPager viewPager = MainActivity.this.findViewById(R.id.view_pager);
                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                }
                analysisEvent("400001");
            }
        }
    };


    /**
     * 刷新App配置信息
     */
    public final void refreshAppSettings() {
        SP.getInstance().fetchAppConstants(this, null);
    }

    /**
     * 显示主页面内容
     */
    public final void showMainContent() {
        View bg = this.findViewById(R.id.container);
        if (bg != null) {
            // Color 0 is fully transparent and replaces the white set by hideAllTabs.
            bg.setBackgroundColor(0);
        }
        UINoScrollViewPager viewPager = this.findViewById(R.id.view_pager);
        // Without a pager there is nothing to show, so the screen stays in its hidden state.
        if (viewPager == null) {
            hideAllTabs();
            return;
        }

        // 设置 Viewpager
        setupViewPager(viewPager);

        // With three pages, a limit of 2 keeps every page alive whichever one is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setVisibility(View.VISIBLE);

        refreshAppSettings();
        updateTabSelection(viewPager);
    }

    /**
     * Highlights the tab for currentTab and tells the first WSHomeFragment in the adapter whether
     * it is on screen. setPendingRefresh gets true only when tab 0 (the default case) is selected.
     * The badges are redrawn in every case, but nothing happens if any of the three tab views is
     * missing.
     */
    public final void updateTabSelection(ViewPager viewPager) {
        WSHomeFragment homeFragment = null;
        if (viewPager != null && viewPager.getAdapter() instanceof HomeFragmentAdapter) {
            HomeFragmentAdapter adapter = (HomeFragmentAdapter) viewPager.getAdapter();
            // getItem returns the adapter's fragment at each index; the first home fragment found
            // stops the search.
            for (int i = 0; i < adapter.getCount(); i ++) {
                Fragment fragment = adapter.getItem(i);
                if (fragment instanceof WSHomeFragment) {
                    homeFragment = (WSHomeFragment) fragment;
                    break;
                }
            }
        }

        TextView bar_ws = (TextView) this.findViewById(R.id.tab_ws);
        TextView bar_ic = (TextView) this.findViewById(R.id.tab_ic);
        TextView bar_uc = (TextView) this.findViewById(R.id.tab_uc);

        if (bar_ws != null && bar_ic != null && bar_uc != null) {
            switch (currentTab) {
                case 1:
                    bar_ws.setSelected(false);
                    bar_ic.setSelected(true);
                    bar_uc.setSelected(false);
                    if (homeFragment != null) {
                        homeFragment.setPendingRefresh(this, false);
                    }
                    updateTabBadges();
                    break;
                case 2:
                    bar_ws.setSelected(false);
                    bar_ic.setSelected(false);
                    bar_uc.setSelected(true);
                    if (homeFragment != null) {
                        homeFragment.setPendingRefresh(this, false);
                    }
                    updateTabBadges();
                    break;
                default:
                    bar_ws.setSelected(true);
                    bar_ic.setSelected(false);
                    bar_uc.setSelected(false);
                    if (homeFragment != null) {
                        homeFragment.setPendingRefresh(this, true);
                    }
                    updateTabBadges();
                    break;
            }
        }
    }

    /**
     * Draws the two user-center badges from cached data only. The count badge shows the total when
     * it is above 0, and "•••" when it is above 99: 5 shows "5", 120 shows "•••" and 0 hides it.
     * The dot shows only when the count badge is not shown and the cached status asks for the
     * video-auth red point.
     */
    public final void updateTabBadges() {
        boolean tabUcHasBadge = false;
        TextView bar_new_count = this.findViewById(R.id.bar_uc_count);
        if (bar_new_count != null) {
            // redpoint.
            int num = SP.getInstance().getTotalNum();
            boolean hasBadge = num > 0; // 有效有未处理数
            tabUcHasBadge = hasBadge;
            bar_new_count.setText(num > 99 ? "•••" : String.valueOf(num));
            bar_new_count.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        }

        TextView bar_new_dot = this.findViewById(R.id.bar_uc_count1);
        if (bar_new_dot != null) {
            boolean hasBadge = false;
            // When the count view is missing tabUcHasBadge stays false, so the dot can still show.
            if (!tabUcHasBadge) {
                UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
                if (info != null && info.showVideoAuthenRedPoint()) {
                    // 视频认证待认证
                    hasBadge = true;
                }
            }
            bar_new_dot.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 切换 To 收益账户 Tab
     */
    public final void switchToIncomeTab() {
        switchToTab(1);
    }

    /**
     * 切换 To 个人中心 Tab
     */
    public final void switchToUserCenterTab() {
        switchToTab(2);
    }

    /**
     * 切换 To Tab
     */
    public final void switchToTab(int index) {
        UINoScrollViewPager viewPager = this.findViewById(R.id.view_pager);
        if (viewPager != null) {
            pendingTab = index;
            if (viewPager.getAdapter() != null) {
                viewPager.setCurrentItem(pendingTab, false);
            }
        }
    }

    public static void doNothing() {
    }

    /**
     * Uploads the file at the given path and reports the result in a toast; an empty path returns
     * without a request.
     */
    public final void uploadImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        ApiClient.getInstance().uploadFile(this, filePath, new ApiCallback<UploadFileResult>() {
            @Override
            public void onRequest(Call<UploadFileResult> call) {
                Logger2.log("WSHomeFragment-updateUserLitpit", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(Call<UploadFileResult> call) {
                // Waiting is treated like a new request, so the loading dialog shows in both
                // cases.
                onRequest(call);
            }

            @Override
            public void onResponse(Call<UploadFileResult> call, UploadFileResult response) {
                Logger2.log("WSHomeFragment-updateUserLitpit", call.toString());
                // A null response counts as a network error, and the dialog is closed on that path
                // too.
                if (response != null) {
                    MainActivity.this.closeSimpleLoadDialog();
                    if (response.isSuccess()) {
                        Logger2.log("WSHomeFragment-updateUserLitpit", "url: " + response.getFileUrl());
                        // On success the server message is shown when there is one, otherwise a
                        // fixed success string.
                        if (!TextUtils.isEmpty(response.getMsg())) {
                            toast(response.getMsg());
                        } else {
                            toast(getString(R.string.video_record_str_16));
                        }
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    MainActivity.this.closeSimpleLoadDialog();
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<UploadFileResult> call, Throwable t) {
                Logger2.log("WSHomeFragment-updateUserLitpit", call.toString());
                MainActivity.this.closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<UploadFileResult> call) {
                // The toast here uses the same no-network string that the start dialog shows.
                toast(getString(R.string.dialog_text_m2));
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Exiting takes two presses within one second. A press at 5000 ms shows the toast and
        // stores 5000; a second press at 5600 ms is 600 ms later, 1000 or less, so the default
        // back handling runs. A second press at 6200 ms is 1200 ms later, so it shows the toast
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 1000L) {
            Toast toast = Toast.makeText(this, getString(R.string.app_exit_tip), Toast.LENGTH_SHORT);
            // The toast gets a custom layout, and its text view, if present, gets the same exit
            // message.
            View view = this.getLayoutInflater().inflate(R.layout.view_toast,
                    getRootContainer(), false);
            TextView textView = (TextView) view.findViewById(R.id.text);
            if (textView != null) {
                textView.setText(getString(R.string.app_exit_tip));
            }
            toast.setView(view);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
