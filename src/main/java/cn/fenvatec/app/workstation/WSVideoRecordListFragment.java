/*
 * Drives a three-tab workstation list of video records (select, wait and done). Each tab is backed
 * by a paged server request whose results are cached per RecordKey in recordsByKey, with the last
 * requested page kept in pageIndexes. Every tab check compares a Category title with the category1
 * to category3 string resources, and selectCategory and onPageSelected also rely on pager
 * positions, so the three categories must be added in that order before setupCategoryPager runs.
 * Responses flow from requestRecords into updateRecordList, bindRecordAdapter and
 * onCategoryRefreshed. updateCategoryCounts, updateDoneTop and the dirty and end-of-list maps keep
 * the done tab's four status sub-filters and its date range in step. Fragment results, push
 * arguments and ConsultationTimer ticks trigger reloads or adapter updates, and the wait list can
 * be exported to an .xls file on a worker thread using jxl.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.develop.DevShortVideoSetupEffectFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.ShowUGCTipsResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordTellUsResult;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.app.workstation.yaoqi.WSSelectUGCFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.ShowUgcReturnVoiceDialog;
import unnamed.VideoRecordAdapter;
import unnamed.VideoRecordSelectHowDialog;
import unnamed.WebUrls;

/**
 * 工作站-拍问管理
 */
public class WSVideoRecordListFragment extends BaseFragment<ActivityViewModel> implements ConsultationTimerListener {

    /**
     * Static, so one bitmap slot is shared by every instance of this fragment; onDestroyView
     * recycles it only when it is set and not already recycled.
     */
    public static Bitmap cachedBitmap;

    /**
     * Main-looper handler created in onContentViewCreated. writeExcelRows runs on the export
     * worker thread and posts the success dialog through it, so the dialog is built on the main
     * thread.
     */
    public Handler handler;

    /**
     * The three tabs in pager order: index 0 is select, 1 is wait and 2 is done. selectCategory,
     * onPageSelected, handlePushType and handleToSelectLink rely on these positions, while every
     * other branch matches a tab by its title string.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Page number last requested per key. loadCategoryPage and loadWaitPage reset it to 1 or
     * advance it before the request is sent. Done-tab keys include statusFilter, so each of its
     * four sub-filters pages independently.
     */
    public Map<RecordKey, Integer> pageIndexes = new HashMap<>();
    /**
     * Accumulated records per key, appended page by page and cleared by a reset response. On the
     * done tab each sub-filter has its own list, which lets the type buttons switch sub-filters
     * from cache without a request.
     */
    public Map<RecordKey, List<VideoRecordListResult.VideoRecord>> recordsByKey = new HashMap<>();
    /**
     * Recycler view per tab, filled in onRecyclerCreated. Every response handler looks its view up
     * here, and requestRecords drops a response whose tab has no registered view.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();

    /**
     * Time in milliseconds of the last accepted refreshAfterCommit call; a later call less than
     * 200 ms after it is dropped.
     */
    public long lastClickTime;
    /**
     * Done-tab sub-filter, one of "1" to "4", matching type buttons A to D. It is part of the done
     * tab's RecordKey and is translated to the server's review_status in requestRecords, where "1"
     * and "2" are swapped.
     */
    public String statusFilter = "1";
    /**
     * Per done-tab sub-filter: whether its last API page came back empty after earlier pages. This
     * lets the end-of-list footer be restored when that sub-filter is shown again from cache.
     */
    public Map<String, Boolean> loadAlledFlags = new HashMap<>();
    /**
     * Per done-tab sub-filter: whether its cached records are stale. updateDoneNumFlags recomputes
     * all four whenever a done-tab response carries done counts. Some fragment results and every
     * date-range change force flags to true, and a type button refetches when the flag of the
     * sub-filter it selects is set.
     */
    public Map<String, Boolean> dirtyFlags = new HashMap<>();
    /**
     * Last count seen for each sub-filter key "1" to "4". updateDoneNumFlags compares these with
     * the next response to decide which cached lists are stale.
     */
    public Map<String, String> lastNums = new HashMap<>();
    /**
     * Select-tab sort order, sent as the sort parameter: "1" for sort tab A and "2" for sort tab
     * B.
     */
    public String sortOrder = "1";
    /**
     * Sort tabs in the select tab's header, assigned in createSelectTopContainer. selectSortA and
     * selectSortB dereference both, so they must only run after that header has been built.
     */
    public TextView sortTabA;
    public TextView sortTabB;
    /**
     * Done-tab label text built by setDoneTopLabel. updateDoneTop shows it for every sub-filter
     * except "3". It stays null until the first done-tab response with nums arrives.
     */
    public Spanned doneLabelText;
    /**
     * Done-tab date range, sent as dataselect: "all", "today", "yesterday" or "month". It is not
     * part of RecordKey, so a change marks all four sub-filters dirty instead of switching caches.
     */
    public String dateRange = "all";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record_list, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. The categories must exist before setupCategoryPager hands them to
        // the pager. handlePushType needs the pager already set up, because selectCategory looks
        // the pager up to switch tabs.
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.video_record_list_title);
        setToolbarBackEnabled(true);

        handler = new Handler(Looper.getMainLooper());

        // Registers this fragment for onTick; onDestroyView removes it again.
        ConsultationTimer.getInstance().addListener(this);

        // INVISIBLE rather than GONE, so the animation container keeps its layout space while
        // hidden.
        View animContainer = findView(R.id.anim_container);
        if (animContainer != null) {
            animContainer.setVisibility(View.INVISIBLE);
        }

        // Titles come from string resources and are the values every tab check in this class
        // compares against.
        categories.add(new Category(4, getResString(R.string.video_record_list_category1), "1", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category2), "2", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category3), "3", 0));

        getArguments();
        setupCategoryPager();

        // Applied before the first refresh, so the tab and done sub-filter chosen by a push are in
        // place when refreshCurrentCategory reads the current tab.
        handlePushType();

        // Loads page 1 of whichever tab is current. The other tabs load lazily in onPageSelected,
        // and only when they have nothing cached.
        refreshCurrentCategory();
        // With false, the answer dialog appears only if the server response asks for it, and
        // showing it is then reported back to the server.
        checkAnswerDialog(false);
        updateToolbarMenu();

        // Debug builds only: a long press on the first TextView found in the toolbar centre
        // container opens the developer effect-setup screen.
        if (Logger2.isDebug()) {
            TextView targetView = null;
            FrameLayout toolbarCenterContainer = (FrameLayout) findView(R.id.toolbar_center_container);
            if (toolbarCenterContainer != null) {
                for (int i = 0; i < toolbarCenterContainer.getChildCount(); i++) {
                    View child = toolbarCenterContainer.getChildAt(i);
                    if (child instanceof TextView) {
                        targetView = (TextView) child;
                        break;
                    }
                }
            }
            if (targetView != null) {
                targetView.setOnLongClickListener(this::onToolbarLongClick);
            }
        }
    }

    @Override
    public boolean onKeyEvent(int event) {
        return true;
    }

    @Override
    public void onMenuItemClick(int menu, int event) {
        // Menu ids are compared with the second argument. The select item opens the answer dialog
        // unconditionally (isClick true); the example item opens the example web page.
        if (event == R.id.menu_id_video_record_select) {
            checkAnswerDialog(true);
        } else if (event == R.id.menu_id_video_record_example) {
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.VIDEO_RECORD_EXAMPLE);
        }
    }

    @Override
    public void onFragmentResult(String action, Bundle extra) {
        super.onFragmentResult(action, extra);
        // Actions that change the wait list reload it from page 1. Actions that affect done-tab
        // counts also mark sub-filters dirty, so the next type-button switch refetches instead of
        // showing the cache.
        if ("BackToVideoRecordWaitList".equals(action)) {
            selectCategory(1);
        } else if ("BackToVideoRecordDoneListRerecord".equals(action)) {
            statusFilter = "1";
            selectCategory(2);
            refreshDoneTop();
        } else if ("VideoRecordSelectSuccess".equals(action)) {
            reloadWaitCategory();
        } else if ("VideoRecordUnselectLocalSuccess".equals(action)) {
            reloadWaitCategory();
        } else if ("VideoRecordUnselectRemoteSuccess".equals(action)) {
            // Unlike the other wait reloads, this goes through loadWaitPage. Its response updates
            // the cache and counts without rebinding the list adapter.
            reloadWaitCategoryAfterUnselect();
        } else if ("RefreshVideoRecordStatus".equals(action)) {
            reloadWaitCategory();
            reloadDoneCategory(false);
        } else if ("VideoRecordCommitSuccess".equals(action)) {
            refreshAfterCommit();
        } else if ("VideoRecordSearchSelectSuccess".equals(action) || "VideoRecordSearchUnselectLocalSuccess".equals(action)) {
            reloadSelectCategory(false);
            reloadWaitCategory();
        } else if ("VideoRecordHelperPlayCompleted".equals(action)) {
            notifyPlayCompleted();
        } else if ("VideoRecordAppealSuccess".equals(action)) {
            // An appeal marks sub-filters "1" and "2" stale, and a recall marks "1" to "3". The
            // flags hold only until the reload's response arrives: if that response carries done
            // counts, updateDoneNumFlags recomputes all four flags.
            dirtyFlags.put("1", true);
            dirtyFlags.put("2", true);
            reloadDoneCategory(false);
        } else if ("VideoRecordRecallSuccess".equals(action)) {
            dirtyFlags.put("1", true);
            dirtyFlags.put("2", true);
            dirtyFlags.put("3", true);
            reloadDoneCategory(false);
        } else if ("sc_category_change".equals(action)) {
            // A category change from the sort settings screen switches the select tab to sort B
            // and reloads it. The sort tab views must already exist.
            selectSortB();
        } else if ("closeYaoQiRecordList".equals(action)) {
            finish();
        }
    }

    @Override
    public void onReload(int categoryIndex) {
        // Ignores the index passed in and reloads the pager's current tab from page 1.
        refreshCurrentCategory();
    }

    @Override
    public void onTick() {
        // Iterates over a copy of categories. Expiry timers tick on the wait tab always and on the
        // done tab only under sub-filter "1". Each decrement is posted to the recycler view, so
        // the adapter is changed on the main thread whatever thread calls onTick.
        ArrayList<Category> currentCategories = new ArrayList<>(categories);
        for (Category itCategory : currentCategories) {
            if (getResString(R.string.video_record_list_category2).equals(itCategory.title)
                    || (getResString(R.string.video_record_list_category3).equals(itCategory.title)
                    && "1".equals(statusFilter))) {
                UIRecyclerView recyclerView = recyclerViews.get(itCategory);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter instanceof VideoRecordAdapter) {
                                VideoRecordAdapter videoAdapter = (VideoRecordAdapter) adapter;
                                videoAdapter.decrementExpireTimers();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 110 is the one onSortSettingClick passes to startFragmentForResult. A
        // result that carries data reloads the current tab from page 1.
        if (requestCode == 110 && data != null) {
            refreshCurrentCategory();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener first stops the shared timer from calling onTick after this
        // fragment's views are torn down.
        ConsultationTimer.getInstance().removeListener(this);
        // The isRecycled check skips a bitmap that has already been recycled.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        super.onDestroyView();
    }

    public final void setupCategoryPager() {
        // Configures the tab pager with VideoRecordAdapter as the adapter class for each tab, then
        // wires the paging, refresh and load-more callbacks. setCategories is called last, once
        // all listeners are set.
        UICategoryRecyclerView pagerView = (UICategoryRecyclerView) findView(R.id.category);
        if (pagerView != null) {
            pagerView.setFragment(this);
            pagerView.setContentAdapterClass(VideoRecordAdapter.class);
            pagerView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            pagerView.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            pagerView.setSlidingTabIndicatorLRPadding(40);
            pagerView.setCategoryItemEqually();
            pagerView.setRefreshView(R.layout.view_recycler_refresh);
            pagerView.setLoadMoreView(R.layout.view_recycler_loadmore);

            pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position 2 is the done tab; its UGC tips are requested every time it is
                    // selected.
                    if (position == 2) {
                        showUgcTips();
                    }

                    // A tab is fetched on selection only when nothing is cached under its current
                    // key. Switching back to a loaded tab therefore sends no new request.
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        List<VideoRecordListResult.VideoRecord> existingRecords = recordsByKey.get(buildRecordKey(category));
                        if (existingRecords == null || existingRecords.size() <= 0) {
                            loadCategoryPage(category, true, false);
                        }
                        updateToolbarMenu();
                    }
                }
            });

            pagerView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    // Pull-to-refresh always restarts the tab at page 1.
                    loadCategoryPage(category, true, false);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // Chooses the empty-state layout per tab. updateEmptyState later looks up
                    // select_no_data_label and wait_no_data_label inside these layouts.
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_select);
                    } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_wait);
                    } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    } else {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    }
                    // Registering the view here is what lets the response handlers reach it. Until
                    // this runs for a tab, requestRecords drops that tab's responses without
                    // caching them.
                    recyclerViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    // On the select tab with the UGC page closed, reset is true: load more
                    // restarts at page 1, and requestRecords sends page -1. With the UGC page
                    // open, the next page is fetched as on the other tabs.
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        loadCategoryPage(category, !isUgcPageOpen(), false);
                    } else {
                        loadCategoryPage(category, false, false);
                    }
                }
            });

            // Each tab gets a header built by createTopContainer. The tab-load callback given to
            // setCategories is onCategoryTabLoad, which does nothing.
            pagerView.setOnCreateRecyclerTopContainerListener((category, container) -> createTopContainer(category, container));
            pagerView.setCategories(categories, (category, recyclerView) -> onCategoryTabLoad(category, recyclerView));
        }
    }

    public final void handlePushType() {
        // PushType values map to tabs. VideoRecordListWait opens tab 1. DoneRerecord, DoneIng,
        // DoneDone and DoneOnline open tab 2 with sub-filters "1", "2", "3" and "4". statusFilter
        // is set before selectCategory so the done tab's key and request use it. Missing arguments
        // or an unknown value leave the default tab.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String pushType = args.getString("PushType", "");
        if ("VideoRecordListWait".equals(pushType)) {
            selectCategory(1);
        } else if ("VideoRecordListDoneRerecord".equals(pushType)) {
            statusFilter = "1";
            selectCategory(2);
            refreshDoneTop();
        } else if ("VideoRecordListDoneDone".equals(pushType)) {
            statusFilter = "3";
            selectCategory(2);
            refreshDoneTop();
        } else if ("VideoRecordListDoneIng".equals(pushType)) {
            statusFilter = "2";
            selectCategory(2);
            refreshDoneTop();
        } else if ("VideoRecordListDoneOnline".equals(pushType)) {
            statusFilter = "4";
            selectCategory(2);
            refreshDoneTop();
        }
    }

    public final void selectCategory(int index) {
        // Out-of-range indexes are ignored. The switch is animated, and onPageSelected then loads
        // the tab if it has no cache.
        if (index >= 0 && index < categories.size()) {
            UICategoryRecyclerView pagerView = (UICategoryRecyclerView) findView(R.id.category);
            if (pagerView != null) {
                pagerView.setCurrentItem(index, true);
            }
            updateToolbarMenu();
        }
    }

    public final void refreshCurrentCategory() {
        // If the pager, a valid current index or the category is missing, the load is skipped
        // silently.
        UICategoryRecyclerView pagerView = (UICategoryRecyclerView) findView(R.id.category);
        if (pagerView == null) {
            return;
        }
        int currentIndex = pagerView.getCurrentItem();
        if (currentIndex < 0 || currentIndex >= categories.size()) {
            return;
        }
        Category category = categories.get(currentIndex);
        if (category == null) {
            return;
        }
        loadCategoryPage(category, true, false);
    }

    public final void updateToolbarMenu() {
        UICategoryRecyclerView pagerView = (UICategoryRecyclerView) findView(R.id.category);
        if (pagerView == null) {
            return;
        }
        int currentIndex = pagerView.getCurrentItem();
        Category category = null;
        if (currentIndex >= 0 && currentIndex < categories.size()) {
            category = categories.get(currentIndex);
        }
        if (category == null) {
            return;
        }

        // When isYaoqiMode() is true, the toolbar uses menu resources: the select menu on the
        // select tab, the example menu on the wait tab and an empty menu on the done tab.
        if (SP.getInstance().isYaoqiMode()) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                setToolbarMenu(R.menu.menu_video_record_select_label);
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                setToolbarMenu(R.menu.menu_video_record_example_label);
            } else {
                setToolbarMenu(R.menu.menu_empty);
            }
        } else {
            // Otherwise a custom right view is inflated afresh on every call. The change link is
            // always visible, the select button only on the select tab, and the example button
            // only on the wait tab.
            View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_ugc_toolbar_right, getToolbar(), false);
            LinearLayout llChange = (LinearLayout) rightView.findViewById(R.id.ll_change);
            TextView btnSelectTi = (TextView) rightView.findViewById(R.id.btn_select_ti);
            TextView btnPai = (TextView) rightView.findViewById(R.id.btn_pai);
            llChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The change link first fetches the pharma list and only then opens the
                    // selection screen.
                    openYaoQiPharmaList();
                }
            });
            btnSelectTi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAnswerDialog(true);
                }
            });
            btnPai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleWebFragment.launchWebPageFrom(WSVideoRecordListFragment.this, WebUrls.VIDEO_RECORD_EXAMPLE);
                }
            });
            setToolbarRightView(rightView);
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                btnPai.setVisibility(View.GONE);
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                btnSelectTi.setVisibility(View.GONE);
            } else {
                btnPai.setVisibility(View.GONE);
                btnSelectTi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works out the page, stores it in pageIndexes before sending, then picks the endpoint from
     * the tab title. Example: on the wait tab with page 3 stored and reset false, 4 is stored and
     * requested. reset always gives 1. On the select tab with the UGC page closed, a non-reset
     * call also stays at 1. A title that matches no tab still stores a page but sends nothing.
     */
    public final void loadCategoryPage(Category category, boolean reset, boolean showLoading) {
        if (category == null) {
            return;
        }
        RecordKey key = buildRecordKey(category);
        Integer currentPage = pageIndexes.get(key);
        int pageNumber = currentPage != null ? currentPage.intValue() : 1;
        if (!reset) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (!isUgcPageOpen()) {
                    pageNumber = 1;
                    pageIndexes.put(key, pageNumber);
                } else {
                    pageNumber++;
                    pageIndexes.put(key, pageNumber);
                }
            } else {
                pageNumber++;
                pageIndexes.put(key, pageNumber);
            }
        } else {
            pageNumber = 1;
            pageIndexes.put(key, pageNumber);
        }

        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            requestRecords(category, reset, pageNumber, "getVideoRecordSelectList", showLoading);
        } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            requestRecords(category, reset, pageNumber, "getVideoRecordWaitList", showLoading);
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            requestRecords(category, reset, pageNumber, "getVideoRecordDoneList", showLoading);
        }
    }

    public final boolean isUgcPageOpen() {
        // With no cached user status the UGC page counts as open, so the select tab pages
        // normally.
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null) {
            return userStatusInfo.isOpenUgcPage();
        }
        return true;
    }

    /**
     * Builds the query from the tab: the select tab sends page and sort, the other tabs send page
     * only, and the done tab adds review_status and dataselect. The response is merged into
     * recordsByKey and, if its key is still current, rendered through updateRecordList and
     * updateCategoryCounts.
     */
    public final void requestRecords(Category category, boolean reset, int pageNumber, String apiPath, boolean showLoading) {
        if (category == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            // With the UGC page closed, the select tab always asks for page -1 whatever pageNumber
            // is.
            params.put("page", isUgcPageOpen() ? String.valueOf(pageNumber) : "-1");
            params.put("sort", sortOrder);
        } else {
            params.put("page", String.valueOf(pageNumber));
        }
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            // Sub-filter to review_status: "1" gives "2", "2" gives "1", "3" gives "3" and "4"
            // gives "4". Any other statusFilter sends an empty review_status.
            String reviewStatus = "";
            if ("1".equals(statusFilter)) {
                reviewStatus = "2";
            } else if ("2".equals(statusFilter)) {
                reviewStatus = "1";
            } else if ("3".equals(statusFilter)) {
                reviewStatus = "3";
            } else if ("4".equals(statusFilter)) {
                reviewStatus = "4";
            }
            params.put("review_status", reviewStatus);
            params.put("dataselect", dateRange);
        }

        RecordKey requestKey = buildRecordKey(category);
        request(AppCBSApi.class, apiPath, params, new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(retrofit2.Call<VideoRecordListResult> call) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                if (showLoading) {
                    WSVideoRecordListFragment.this.showLoading();
                }
                // An empty list shows the full loading view. A list that already has items hides
                // it, so only the refresh or load-more indicator shows. Both calls are posted to
                // the view's queue.
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    if (recyclerView.getAdapter().getItemCount() <= 0) {
                        recyclerView.post(() -> recyclerView.showLoadingView());
                    } else {
                        recyclerView.post(() -> recyclerView.hideLoadingView());
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoRecordListResult> call, Throwable t) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                // A failure stops the refresh and load-more indicators but does not hide the
                // loading view, and the cached records are left untouched.
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.finishRefresh();
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                if (response != null && response.isSuccess()) {
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    // A missing or detached view drops the page without caching it, after stopping
                    // the indicators on a view that exists.
                    if (recyclerView == null || !recyclerView.isAttachedToWindow()) {
                        if (recyclerView != null) {
                            recyclerView.hideLoadingView();
                            recyclerView.finishRefresh();
                            recyclerView.finishLoadMore();
                        }
                        return;
                    }

                    // The key is the one built when the request was sent. If statusFilter changed
                    // while the request was in flight, the page is cached under its own filter and
                    // not shown.
                    RecordKey key = requestKey;
                    List<VideoRecordListResult.VideoRecord> newRecords = response.getVideoRecords();
                    List<VideoRecordListResult.VideoRecord> cachedRecords = recordsByKey.get(key);
                    if (cachedRecords == null) {
                        cachedRecords = new ArrayList<>();
                    }
                    // A reset clears the cached list in place before appending, so page 1 replaces
                    // all earlier pages. Null records add nothing, but the list is still stored
                    // under the key.
                    if (reset) {
                        cachedRecords.clear();
                    }
                    if (newRecords != null) {
                        cachedRecords.addAll(newRecords);
                    }
                    recordsByKey.put(key, cachedRecords);
                    if (!key.equals(buildRecordKey(category))) {
                        return;
                    }

                    // Only select-tab responses pass getSelectLockNum to setNumericText.
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        SP.getInstance().setNumericText(response.getSelectLockNum());
                    }
                    // fromApi true lets onCategoryRefreshed record the done tab's end-of-list
                    // flag.
                    updateRecordList(newRecords, cachedRecords, category, reset, true);
                    updateCategoryCounts(category, response.getSelectLockNum(), response.getNums(), response.getDoneNums());

                    // Rebuilds the done header after the counts update, because
                    // updateCategoryCounts may have set new dirty flags and new label text.
                    if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                        refreshDoneTop();
                    }
                } else {
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    if (recyclerView != null) {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }
                // Code 45001 is checked after either branch. Only a non-empty message shows the
                // error dialog, whose callback opens MainActivity and finishes this screen.
                if (response != null && response.getCode() == 45001) {
                    String message = response.getMsg();
                    if (!TextUtils.isEmpty(message)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordListFragment.this, message, () -> backToMain());
                    }
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoRecordListResult> call) {
                // Waiting is shown exactly like the start of a request.
                onRequest(call);
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoRecordListResult> call) {
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    // With no network, finishLoading runs on the view's queue and the cached list
                    // is left as it was.
                    recyclerView.post(() -> finishLoading(recyclerView));
                }
            }

            private void backToMain() {
                // Starts MainActivity only while still attached to an activity, but finishes in
                // every case.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }

            public static void finishLoading(UIRecyclerView recyclerView) {
                recyclerView.hideLoadingView();
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
            }
        });
    }

    /**
     * Applies records to a tab. It picks the select tab's load-more footer, restores the done
     * tab's end-of-list state when a cached sub-filter is shown, binds allRecords to the adapter,
     * then posts onCategoryRefreshed for indicators and empty state. With no registered view,
     * nothing happens.
     */
    public final void updateRecordList(List<VideoRecordListResult.VideoRecord> newRecords, List<VideoRecordListResult.VideoRecord> allRecords, Category category, boolean reset, boolean fromApi) {
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (recyclerView != null) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (isUgcPageOpen()) {
                    recyclerView.setLoadMoreView(R.layout.view_recycler_loadmore);
                } else {
                    recyclerView.setLoadMoreView(R.layout.view_recycler_loadmore_vr_list_select);
                }
            }
            // When switching from cache (fromApi false), the end-of-list footer comes from
            // loadAlledFlags for the current sub-filter. A sub-filter never recorded counts as not
            // finished.
            if (!fromApi
                    && getResString(R.string.video_record_list_category3).equals(category.title)) {
                boolean isEnd = false;
                Boolean endFlag = loadAlledFlags.get(statusFilter);
                if (endFlag != null) {
                    isEnd = endFlag.booleanValue();
                }
                if (isEnd) {
                    recyclerView.setLoadAlled();
                } else {
                    recyclerView.enableLoadMore();
                }
            }
            bindRecordAdapter(category, reset, allRecords);
            recyclerView.post(() -> onCategoryRefreshed(recyclerView, category, reset, newRecords, allRecords, fromApi));
        }
    }

    /**
     * The state key passed to the adapter mirrors buildRecordKey: statusFilter on the done tab and
     * "0" elsewhere. An adapter that is not a VideoRecordAdapter is left alone.
     */
    public final void bindRecordAdapter(Category category, boolean reset, List<VideoRecordListResult.VideoRecord> records) {
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof VideoRecordAdapter) {
            VideoRecordAdapter videoAdapter = (VideoRecordAdapter) adapter;
            String stateKey = getResString(R.string.video_record_list_category3).equals(category.title) ? statusFilter : "0";
            videoAdapter.setRecords(records, category.titleCode, stateKey);
        }
    }

    /**
     * Runs posted after binding. A reset of the select or wait tab re-enables load more and
     * scrolls to the top. On the done tab it reveals the header container, which
     * createDoneTopContainer starts hidden.
     */
    private void onCategoryRefreshed(UIRecyclerView recyclerView, Category category, boolean reset, List<VideoRecordListResult.VideoRecord> newRecords, List<VideoRecordListResult.VideoRecord> allRecords, boolean fromApi) {
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        recyclerView.hideLoadingView();
        if ((getResString(R.string.video_record_list_category1).equals(category.title)
                || getResString(R.string.video_record_list_category2).equals(category.title))
                && reset) {
            recyclerView.enableLoadMore();
            recyclerView.scrollToPositionWithOffset(0, 0);
        }
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            View doneTopContainer = findView(R.id.done_top_container);
            if (doneTopContainer != null) {
                doneTopContainer.setVisibility(View.VISIBLE);
            }
        }
        updateEmptyState(recyclerView, category);
        boolean finished = false;
        // End of list means a non-reset page returned no new records while records are already
        // cached. Example: page 3 returns 0 records with 40 cached, so the footer switches to
        // load-all. A reset that returns nothing is treated as empty, not finished.
        if (!reset && (newRecords == null || newRecords.size() <= 0) && allRecords.size() > 0) {
            recyclerView.setLoadAlled();
            finished = true;
        }
        // API results store the flag for the current sub-filter, so a reset fetch always stores
        // false. Cached switches reapply the stored flag instead.
        if (fromApi) {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                loadAlledFlags.put(statusFilter, finished);
            }
        } else {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                boolean cached = false;
                Boolean endFlag = loadAlledFlags.get(statusFilter);
                if (endFlag != null) {
                    cached = endFlag.booleanValue();
                }
                if (cached) {
                    recyclerView.setLoadAlled();
                } else {
                    recyclerView.enableLoadMore();
                }
            }
        }
    }

    /**
     * Without nums nothing changes, including the done type counts when doneNums is present. The
     * wait and done badges and counts are updated whichever tab answered.
     */
    @SuppressLint("SetTextI18n")
    public final void updateCategoryCounts(Category category, String selectLockNum, VideoRecordListResult.Nums nums, VideoRecordListResult.DoneNums doneNums) {
        if (category == null || nums == null) {
            return;
        }
        UICategoryRecyclerView pagerView = (UICategoryRecyclerView) findView(R.id.category);
        if (pagerView != null) {
            // "point" is passed as the badge when the red-notice flag is set, an empty string
            // otherwise.
            pagerView.setCategoryBadge(getResString(R.string.video_record_list_category2), nums.isWaitShotRedNotice() ? "point" : "", true);
            pagerView.setCategoryCount(getResString(R.string.video_record_list_category2), nums.getWaitShotNum());
            pagerView.setCategoryBadge(getResString(R.string.video_record_list_category3), nums.isReviewShotRedNotice() ? "point" : "", true);
            pagerView.setCategoryCount(getResString(R.string.video_record_list_category3), nums.getReviewShotNum());
        }

        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            setSelectCount(selectLockNum);
        } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            // The wait header receives getLockTime for both of its first two values and
            // getWaitShotExpireSoon for the third.
            setWaitLabels(nums.getLockTime(), nums.getLockTime(), nums.getWaitShotExpireSoon());
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            setDoneLabel(nums.getReviewDenyLockTime(), nums.getReviewDenyLockTime());
            if (doneNums != null) {
                // Dirty flags are computed from these counts against the last ones seen, before
                // the type button texts change.
                updateDoneNumFlags(doneNums);
                TextView typeA = (TextView) findView(R.id.done_top_container_type_a);
                if (typeA != null) {
                    // Each type button shows its count on one line and its caption below. Example:
                    // a deny count of 12 shows 12 above the str_5 caption.
                    typeA.setText(doneNums.getDenyNum() + "\n" + getResString(R.string.video_record_list_str_5));
                }
                TextView typeB = (TextView) findView(R.id.done_top_container_type_b);
                if (typeB != null) {
                    typeB.setText(doneNums.getWaitNum() + "\n" + getResString(R.string.video_record_list_str_6));
                }
                TextView typeC = (TextView) findView(R.id.done_top_container_type_c);
                if (typeC != null) {
                    typeC.setText(doneNums.getAcceptNum() + "\n" + getResString(R.string.video_record_list_str_7));
                }
                TextView typeD = (TextView) findView(R.id.done_top_container_type_d);
                if (typeD != null) {
                    typeD.setText(doneNums.getOnlineNum() + "\n" + getResString(R.string.video_record_list_str_8));
                }
            }
        }
    }

    /**
     * Returns null for a title that matches no tab.
     */
    private View createTopContainer(Category category, ViewGroup container) {
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            return createSelectTopContainer(category, container);
        }
        if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            return createWaitTopContainer(category, container);
        }
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            return createDoneTopContainer(category, container);
        }
        return null;
    }

    /**
     * Sort tab A starts selected, matching the default sortOrder "1". The count label starts
     * invisible and becomes visible once the list has items or the lock count is above zero.
     */
    public final View createSelectTopContainer(Category category, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View selectTopContainer = inflater.inflate(R.layout.view_video_record_category_select_top_container, container, false);

        sortTabA = (TextView) selectTopContainer.findViewById(R.id.sort_a);
        sortTabB = (TextView) selectTopContainer.findViewById(R.id.sort_b);
        TextView sortSetting = (TextView) selectTopContainer.findViewById(R.id.sort_b_setting);
        sortTabA.setSelected(true);
        if (sortTabA != null) {
            sortTabA.setOnClickListener(this::onSortAClick);
        }
        if (sortTabB != null) {
            sortTabB.setOnClickListener(this::onSortBClick);
        }
        if (sortSetting != null) {
            sortSetting.setOnClickListener(this::onSortSettingClick);
        }

        View selectTopContainerLabel = selectTopContainer.findViewById(R.id.select_top_container_label);
        if (selectTopContainerLabel != null) {
            selectTopContainerLabel.setVisibility(View.INVISIBLE);
        }
        return selectTopContainer;
    }


    private void onSortAClick(View view) {
        selectSortA();
    }

    private void onSortBClick(View view) {
        selectSortB();
    }

    /**
     * Request code 110 brings the result back to onActivityResult, which reloads the current tab.
     */
    private void onSortSettingClick(View view) {
        startFragmentForResult(WSAddCategoryFragment.class, 110);
    }

    /**
     * Stores the sort order before reloading, so requestRecords sends sort "2". The reload starts
     * at page 1 and shows the loading dialog.
     */
    public final void selectSortB() {
        sortOrder = "2";
        sortTabB.setSelected(true);
        sortTabA.setSelected(false);
        reloadSelectCategory(true);
    }

    /**
     * Redraws the select tab's adapter without fetching. Nothing happens until the select tab's
     * view is registered.
     */
    public void notifySelectListChanged() {
        Category category = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(itCategory.title)) {
                category = itCategory;
                break;
            }
        }
        if (category != null) {
            UIRecyclerView recyclerView = recyclerViews.get(category);
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Same as selectSortB, but for sort "1" with tab A selected.
     */
    public final void selectSortA() {
        sortOrder = "1";
        sortTabA.setSelected(true);
        sortTabB.setSelected(false);
        reloadSelectCategory(true);
    }

    /**
     * Finds the select tab by title. If none matches, loadCategoryPage receives null and returns.
     */
    public final void reloadSelectCategory(boolean showLoading) {
        Category category = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(itCategory.title)) {
                category = itCategory;
                break;
            }
        }
        loadCategoryPage(category, true, showLoading);
    }

    /**
     * Takes the given record out of the select tab's adapter through removeRecord. A null record
     * or an unregistered view is ignored.
     */
    public void addSelectRecord(VideoRecordListResult.VideoRecord record) {
        if (record == null) {
            return;
        }
        Category selectCategory = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(itCategory.title)) {
                selectCategory = itCategory;
                break;
            }
        }
        if (selectCategory != null) {
            UIRecyclerView recyclerView = recyclerViews.get(selectCategory);
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof VideoRecordAdapter) {
                    VideoRecordAdapter videoAdapter = (VideoRecordAdapter) adapter;
                    videoAdapter.removeRecord(record);
                }
            }
        }
    }

    /**
     * Takes the given record out of the wait tab's adapter through removeRecord. A null record or
     * an unregistered view is ignored.
     */
    public void addWaitRecord(VideoRecordListResult.VideoRecord record) {
        if (record == null) {
            return;
        }
        Category waitCategory = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(itCategory.title)) {
                waitCategory = itCategory;
                break;
            }
        }
        if (waitCategory != null) {
            UIRecyclerView recyclerView = recyclerViews.get(waitCategory);
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof VideoRecordAdapter) {
                    VideoRecordAdapter videoAdapter = (VideoRecordAdapter) adapter;
                    videoAdapter.removeRecord(record);
                }
            }
        }
    }

    /**
     * The wait header starts gone. updateEmptyState makes it visible after the first refresh,
     * whether or not the list is empty, so the export button appears once data has been checked.
     */
    public final View createWaitTopContainer(Category category, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View waitTopContainer = inflater.inflate(R.layout.view_video_record_category_wait_top_container, container, false);

        View wtc = waitTopContainer.findViewById(R.id.wait_top_container);
        if (wtc != null) {
            wtc.setVisibility(View.GONE);
        }

        if (wtc != null) {
            View export = wtc.findViewById(R.id.export);
            if (export != null) {
                export.setOnClickListener(this::onExportClick);
            }
        }
        return waitTopContainer;
    }

    /**
     * The host activity must be a BaseActivity. The export starts only when PermissionUtils.check
     * returns true for this request; otherwise nothing happens here.
     */
    private void onExportClick(View view) {
        PermissionRequest permissionRequest = new PermissionRequest((BaseActivity) getActivity());
        if (PermissionUtils.check(permissionRequest)) {
            exportWaitRecords();
        }
    }

    /**
     * Asks the wait-list endpoint with export=1 instead of a page. The record count is shown in a
     * confirmation whose accept button writes the titles to the .xls file. An empty result only
     * shows a toast.
     */
    public final void exportWaitRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("export", "1");
        request(AppCBSApi.class, "getVideoRecordWaitList", params, new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(retrofit2.Call<VideoRecordListResult> call) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.showLoading();
            }

            @Override
            public void onFailure(retrofit2.Call<VideoRecordListResult> call, Throwable t) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.hideLoading();
                WSVideoRecordListFragment.this.toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onResponse(retrofit2.Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        List<VideoRecordListResult.VideoRecord> records = response.getVideoRecords();
                        int exportNum = 0;
                        if (records != null && !records.isEmpty()) {
                            exportNum = records.size();
                        }
                        if (exportNum > 0) {
                            // The count is formatted with Locale.CHINESE rather than the device
                            // locale.
                            String message = String.format(Locale.CHINESE, "将为您导出%d条待拍问题。", exportNum);
                            WSVideoRecordListFragment.this.showConfirmDialog(message, "立即导出", "不导了", () -> startExport(records), () -> onCancelExport(), null);
                        } else {
                            WSVideoRecordListFragment.this.toast("无待拍问题");
                        }
                    } else {
                        // A failed response shows the server message as a toast.
                        WSVideoRecordListFragment.this.toast(response.getMsg());
                    }
                } else {
                    WSVideoRecordListFragment.this.hideLoading();
                    WSVideoRecordListFragment.this.toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoRecordListResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoRecordListResult> call) {
                WSVideoRecordListFragment.this.hideLoading();
                WSVideoRecordListFragment.this.toast(getResString(R.string.dialog_text_m2));
            }

            private void startExport(List<VideoRecordListResult.VideoRecord> records) {
                exportRecordsToFile(records);
            }

            public static void onCancelExport() {
            }
        });
    }

    /**
     * Shows the loading dialog on the calling thread and does the file work on a new thread. A
     * null or empty list returns before either.
     */
    public final void exportRecordsToFile(List<VideoRecordListResult.VideoRecord> records) {
        if (records == null || records.size() <= 0) {
            return;
        }
        showLoading();
        new Thread(() -> exportRecordTitles(records)).start();
    }

    /**
     * Order matters: createExcelFile builds the formats and a fresh workbook holding the header,
     * then writeExcelRows reopens that file and adds one title per row. Only record titles are
     * exported.
     */
    private void exportRecordTitles(List<VideoRecordListResult.VideoRecord> records) {
        createExcelFile(exportPath);
        List<String> tempList = new ArrayList<>();
        for (VideoRecordListResult.VideoRecord record : records) {
            tempList.add(record.getTitle());
        }
        writeExcelRows(tempList, exportPath);
        hideLoading();
    }

    /**
     * Computed once, when the fragment object is constructed, from getFileDir() plus a fixed .xls
     * file name. createExcelFile deletes and recreates this file on each export, and the success
     * dialog and openExportedFile use the same path.
     */
    public final String exportPath = SP.getInstance().getFileDir() + "/待拍问题.xls";

    /**
     * The sort button's text reflects the current dateRange. The header container and label start
     * gone: onCategoryRefreshed shows the container, and updateDoneTop or updateEmptyState set the
     * label's visibility. Each type button switches the done sub-filter.
     */
    public final View createDoneTopContainer(Category category, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.view_video_record_category_done_top_container, container, false);

        TextView sort = (TextView) root.findViewById(R.id.done_top_container_sort);
        if (sort != null) {
            if ("today".equals(dateRange)) {
                sort.setText(R.string.video_record_list_str_70);
            } else if ("yesterday".equals(dateRange)) {
                sort.setText(R.string.video_record_list_str_71);
            } else if ("month".equals(dateRange)) {
                sort.setText(R.string.video_record_list_str_72);
            } else {
                sort.setText(R.string.video_record_list_str_69);
            }
            sort.setOnClickListener(v -> showSortPopup(root, inflater, sort, v));
        }

        View doneTopContainer = root.findViewById(R.id.done_top_container);
        if (doneTopContainer != null) {
            doneTopContainer.setVisibility(View.GONE);
        }

        View doneTopContainerLabel = root.findViewById(R.id.done_top_container_label);
        if (doneTopContainerLabel != null) {
            doneTopContainerLabel.setVisibility(View.GONE);
        }

        TextView typeA = (TextView) root.findViewById(R.id.done_top_container_type_a);
        if (typeA != null) {
            typeA.setOnClickListener(v -> onDoneTypeAClick(category, v));
        }
        TextView typeB = (TextView) root.findViewById(R.id.done_top_container_type_b);
        if (typeB != null) {
            typeB.setOnClickListener(v -> onDoneTypeBClick(category, v));
        }
        TextView typeC = (TextView) root.findViewById(R.id.done_top_container_type_c);
        if (typeC != null) {
            typeC.setOnClickListener(v -> onDoneTypeCClick(category, v));
        }
        TextView typeD = (TextView) root.findViewById(R.id.done_top_container_type_d);
        if (typeD != null) {
            typeD.setOnClickListener(v -> onDoneTypeDClick(category, v));
        }
        return root;
    }

    /**
     * Switches to sub-filter "1" before building the key, so the lookup reads that sub-filter's
     * cache. A dirty or empty cache clears the list and refetches page 1; otherwise the cached
     * list is shown without a request. Example: if the last response changed the deny count, dirty
     * flag "1" is true and the list reloads.
     */
    private void onDoneTypeAClick(Category category, View view) {
        statusFilter = "1";
        refreshDoneTop();
        List<VideoRecordListResult.VideoRecord> records = recordsByKey.get(buildRecordKey(category));
        if (isDirty() || records == null || records.size() <= 0) {
            updateRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            updateRecordList(records, records, category, true, false);
        }
    }

    /**
     * Same as onDoneTypeAClick, for sub-filter "2" behind button B.
     */
    private void onDoneTypeBClick(Category category, View view) {
        statusFilter = "2";
        refreshDoneTop();
        List<VideoRecordListResult.VideoRecord> records = recordsByKey.get(buildRecordKey(category));
        if (isDirty() || records == null || records.size() <= 0) {
            updateRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            updateRecordList(records, records, category, true, false);
        }
    }

    /**
     * Same as onDoneTypeAClick, for sub-filter "3" behind button C.
     */
    private void onDoneTypeCClick(Category category, View view) {
        statusFilter = "3";
        refreshDoneTop();
        List<VideoRecordListResult.VideoRecord> records = recordsByKey.get(buildRecordKey(category));
        if (isDirty() || records == null || records.size() <= 0) {
            updateRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            updateRecordList(records, records, category, true, false);
        }
    }

    /**
     * Same as onDoneTypeAClick, for sub-filter "4" behind button D.
     */
    private void onDoneTypeDClick(Category category, View view) {
        statusFilter = "4";
        refreshDoneTop();
        List<VideoRecordListResult.VideoRecord> records = recordsByKey.get(buildRecordKey(category));
        if (isDirty() || records == null || records.size() <= 0) {
            updateRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            updateRecordList(records, records, category, true, false);
        }
    }

    /**
     * The popup is focusable (last constructor argument true) and drops down under
     * done_top_container_top. The option matching dateRange is preselected, and the sort button
     * stays selected until dismissal clears it. Without that container no popup is shown.
     */
    private void showSortPopup(View root, LayoutInflater inflater, TextView sort, View anchor) {
        ViewGroup topContainer = (ViewGroup) root.findViewById(R.id.done_top_container_top);
        if (topContainer != null) {
            View popupView = inflater.inflate(R.layout.dialog_vr_list_sort_items, topContainer, false);
            final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setOnDismissListener(() -> clearSelected(sort));
            View sortAll = popupView.findViewById(R.id.sort_all);
            if (sortAll != null) {
                sortAll.setSelected("all".equals(dateRange));
                sortAll.setOnClickListener(v -> applySortAll(sort, pw, v));
            }
            View sortToday = popupView.findViewById(R.id.sort_today);
            if (sortToday != null) {
                sortToday.setSelected("today".equals(dateRange));
                sortToday.setOnClickListener(v -> applySortToday(sort, pw, v));
            }
            View sortYesterday = popupView.findViewById(R.id.sort_yesterday);
            if (sortYesterday != null) {
                sortYesterday.setSelected("yesterday".equals(dateRange));
                sortYesterday.setOnClickListener(v -> applySortYesterday(sort, pw, v));
            }
            View sortMonth = popupView.findViewById(R.id.sort_month);
            if (sortMonth != null) {
                sortMonth.setSelected("month".equals(dateRange));
                sortMonth.setOnClickListener(v -> applySortMonth(sort, pw, v));
            }
            pw.showAsDropDown(topContainer, 0, 0);
            if (sort != null) {
                sort.setSelected(true);
            }
        }
    }

    public static void clearSelected(TextView sort) {
        if (sort != null) {
            sort.setSelected(false);
        }
    }

    /**
     * Sets the range, updates the button text and closes the popup. It then marks all four
     * sub-filters dirty, because every cached done list was fetched under the old range. Only the
     * current sub-filter is reloaded now, with the loading dialog.
     */
    private void applySortAll(TextView sort, PopupWindow pw, View v) {
        dateRange = "all";
        if (sort != null) {
            // The switch runs on the value just assigned, so it always picks that range's caption,
            // using the same mapping as createDoneTopContainer.
            switch (dateRange) {
                case "today":
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                case "all":
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (pw != null) {
            pw.dismiss();
        }
        dirtyFlags.put("1", true);
        dirtyFlags.put("2", true);
        dirtyFlags.put("3", true);
        dirtyFlags.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Same steps as applySortAll, with range "today".
     */
    private void applySortToday(TextView sort, PopupWindow pw, View v) {
        dateRange = "today";
        if (sort != null) {
            switch (dateRange) {
                case "today":
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                case "all":
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (pw != null) {
            pw.dismiss();
        }
        dirtyFlags.put("1", true);
        dirtyFlags.put("2", true);
        dirtyFlags.put("3", true);
        dirtyFlags.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Same steps as applySortAll, with range "yesterday".
     */
    private void applySortYesterday(TextView sort, PopupWindow pw, View v) {
        dateRange = "yesterday";
        if (sort != null) {
            switch (dateRange) {
                case "today":
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                case "all":
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (pw != null) {
            pw.dismiss();
        }
        dirtyFlags.put("1", true);
        dirtyFlags.put("2", true);
        dirtyFlags.put("3", true);
        dirtyFlags.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Same steps as applySortAll, with range "month".
     */
    private void applySortMonth(TextView sort, PopupWindow pw, View v) {
        dateRange = "month";
        if (sort != null) {
            switch (dateRange) {
                case "today":
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                case "all":
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (pw != null) {
            pw.dismiss();
        }
        dirtyFlags.put("1", true);
        dirtyFlags.put("2", true);
        dirtyFlags.put("3", true);
        dirtyFlags.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Builds a fresh key on each call. Lookups still match across instances because RecordKey
     * compares by value. Example: the done tab under sub-filter "3" gives (done, "3"), while
     * select and wait always use state "0". A null category gives null.
     */
    public final RecordKey buildRecordKey(Category category) {
        if (category == null) {
            return null;
        }
        RecordKey key = new RecordKey();
        key.category = category;
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            key.state = statusFilter;
        } else {
            key.state = "0";
        }
        return key;
    }

    /**
     * Builds the done label text and applies it to views found from the fragment root.
     */
    public final void setDoneLabel(String denyLockNum, String denyMaxNum) {
        setDoneTopLabel(null, denyLockNum, denyMaxNum);
    }

    public final void setDoneTopLabel(View doneTopContainer, String denyLockNum, String denyMaxNum) {
        // The lock value is wrapped in an orange font tag and parsed with Html.fromHtml; the max
        // value is inserted without markup.
        doneLabelText = Html.fromHtml(formatResString(R.string.video_record_list_str_9, "<font color='#fc983c'>" + denyLockNum + "</font>", denyMaxNum));
        updateDoneTop(doneTopContainer);
    }

    public final void refreshDoneTop() {
        updateDoneTop(null);
    }

    /**
     * Syncs the done header with statusFilter: label text, type buttons and label visibility. With
     * a null root, views are found from the fragment, otherwise from root. Label visibility always
     * uses the fragment lookup.
     */
    public final void updateDoneTop(View root) {
        TextView doneLabel = (TextView) (root == null ? findView(R.id.done_top_container_label) : root.findViewById(R.id.done_top_container_label));
        if ("3".equals(statusFilter)) {
            if (doneLabel != null) {
                doneLabel.setText(R.string.video_record_list_str_68);
            }
        } else {
            if (doneLabel != null) {
                doneLabel.setText(doneLabelText);
            }
        }

        TextView typeA = (TextView) (root == null ? findView(R.id.done_top_container_type_a) : root.findViewById(R.id.done_top_container_type_a));
        TextView typeB = (TextView) (root == null ? findView(R.id.done_top_container_type_b) : root.findViewById(R.id.done_top_container_type_b));
        TextView typeC = (TextView) (root == null ? findView(R.id.done_top_container_type_c) : root.findViewById(R.id.done_top_container_type_c));
        TextView typeD = (TextView) (root == null ? findView(R.id.done_top_container_type_d) : root.findViewById(R.id.done_top_container_type_d));

        // The active type button is both selected and disabled, so tapping the current sub-filter
        // does nothing. The other three stay enabled.
        if (typeA != null) {
            typeA.setEnabled(!"1".equals(statusFilter));
            typeA.setSelected("1".equals(statusFilter));
        }
        if (typeB != null) {
            typeB.setEnabled(!"2".equals(statusFilter));
            typeB.setSelected("2".equals(statusFilter));
        }
        if (typeC != null) {
            typeC.setEnabled(!"3".equals(statusFilter));
            typeC.setSelected("3".equals(statusFilter));
        }
        if (typeD != null) {
            typeD.setEnabled(!"4".equals(statusFilter));
            typeD.setSelected("4".equals(statusFilter));
        }

        Category doneCategory = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category3).equals(itCategory.title)) {
                doneCategory = itCategory;
                break;
            }
        }
        if (doneCategory != null) {
            List<VideoRecordListResult.VideoRecord> records = recordsByKey.get(buildRecordKey(doneCategory));
            boolean hasRecords = records != null && records.size() > 0;
            View labelContainer = findView(R.id.done_top_container_label);
            if (labelContainer != null) {
                // The label shows only for sub-filters "1" and "3", and only when they have cached
                // records. Without a done tab the record check is skipped.
                labelContainer.setVisibility(( "1".equals(statusFilter) && hasRecords )
                        || ( "3".equals(statusFilter) && hasRecords )
                        ? View.VISIBLE : View.GONE);
            }
        } else {
            View labelContainer = findView(R.id.done_top_container_label);
            if (labelContainer != null) {
                labelContainer.setVisibility(( "1".equals(statusFilter) )
                        || ( "3".equals(statusFilter) )
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Reads the flag for the current sub-filter; one that was never set counts as clean.
     */
    public final boolean isDirty() {
        boolean result = false;
        Boolean dirty = dirtyFlags.get(statusFilter);
        if (dirty != null) {
            result = dirty.booleanValue();
        }
        return result;
    }

    /**
     * Empty state is decided from the adapter's item count, not from recordsByKey.
     */
    public final void updateEmptyState(UIRecyclerView recyclerView, Category category) {
        boolean isEmpty = recyclerView.getAdapter().getItemCount() <= 0;
        if (isEmpty) {
            recyclerView.showNoDataView();
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                TextView label = (TextView) recyclerView.findNoDataView(R.id.select_no_data_label);
                try {
                    // Builds an actions object with one name and url entry for setActionText; the
                    // url's scheme is what handleTellUsLink checks. Any exception is swallowed,
                    // leaving the label without its action text.
                    JSONObject actionsData = new JSONObject();
                    actionsData.put("name", getResString(R.string.video_record_str_8));
                    actionsData.put("url", "tell-us://fenvatec.cn");
                    JSONArray actionsObject = new JSONArray();
                    actionsObject.put(actionsData);
                    JSONObject richTextObject = new JSONObject();
                    richTextObject.put("actions", actionsObject);
                    AudioUtils.setActionText(label, getResString(R.string.video_record_str_7), richTextObject.toString(), false, data -> handleTellUsLink(data));
                } catch (Exception e) {
                }
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                TextView label = (TextView) recyclerView.findNoDataView(R.id.wait_no_data_label);
                try {
                    // Same structure for the wait tab; the url's scheme is what handleToSelectLink
                    // checks.
                    JSONObject actionsData = new JSONObject();
                    actionsData.put("name", getResString(R.string.video_record_str_10));
                    actionsData.put("url", "to-select://fenvatec.cn");
                    JSONArray actionsObject = new JSONArray();
                    actionsObject.put(actionsData);
                    JSONObject richTextObject = new JSONObject();
                    richTextObject.put("actions", actionsObject);
                    AudioUtils.setActionText(label, getResString(R.string.video_record_str_9), richTextObject.toString(), false, data -> handleToSelectLink(data));
                } catch (Exception e) {
                }

                // The wait header is shown even when the list is empty, keeping the export button
                // reachable.
                View waitTopContainer = findView(R.id.wait_top_container);
                if (waitTopContainer != null) {
                    waitTopContainer.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                // An empty done list hides the label whatever the sub-filter.
                View labelContainer = findView(R.id.done_top_container_label);
                if (labelContainer != null) {
                    labelContainer.setVisibility(View.GONE);
                }
            }
        } else {
            recyclerView.hideNoDataView();
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                // The select label is made visible whenever the list has items.
                View labelContainer = findView(R.id.select_top_container_label);
                if (labelContainer != null) {
                    labelContainer.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                View waitTopContainer = findView(R.id.wait_top_container);
                if (waitTopContainer != null) {
                    waitTopContainer.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                View labelContainer = findView(R.id.done_top_container_label);
                if (labelContainer != null) {
                    // For a non-empty done list the label shows only for sub-filters "1" and "3".
                    labelContainer.setVisibility(( "1".equals(statusFilter) )
                            || ( "3".equals(statusFilter) )
                            ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * For each sub-filter, compares the new count with the last one seen (an absent value counts
     * as empty), marks the sub-filter dirty when they differ and stores the new count. Example: a
     * first response with deny count "4" compares against "", so "1" becomes dirty; a later
     * response with "4" clears it. Each count getter must return a non-null string.
     */
    public final void updateDoneNumFlags(VideoRecordListResult.DoneNums doneNums) {
        if (doneNums == null) {
            return;
        }

        String prevDenyNum = lastNums.get("1");
        if (TextUtils.isEmpty(prevDenyNum)) {
            prevDenyNum = "";
        }
        String denyNum = doneNums.getDenyNum();
        dirtyFlags.put("1", !denyNum.equals(prevDenyNum));
        lastNums.put("1", denyNum);

        String prevWaitNum = lastNums.get("2");
        if (TextUtils.isEmpty(prevWaitNum)) {
            prevWaitNum = "";
        }
        String waitNum = doneNums.getWaitNum();
        dirtyFlags.put("2", !waitNum.equals(prevWaitNum));
        lastNums.put("2", waitNum);

        String prevAcceptNum = lastNums.get("3");
        if (TextUtils.isEmpty(prevAcceptNum)) {
            prevAcceptNum = "";
        }
        String acceptNum = doneNums.getAcceptNum();
        dirtyFlags.put("3", !acceptNum.equals(prevAcceptNum));
        lastNums.put("3", acceptNum);

        String prevOnlineNum = lastNums.get("4");
        if (TextUtils.isEmpty(prevOnlineNum)) {
            prevOnlineNum = "";
        }
        String onlineNum = doneNums.getOnlineNum();
        dirtyFlags.put("4", !onlineNum.equals(prevOnlineNum));
        lastNums.put("4", onlineNum);
    }

    /**
     * Returns true for any url; only a url starting with tell-us sends the request.
     */
    private boolean handleTellUsLink(String url) {
        if (url.startsWith("tell-us")) {
            requestTellUs();
        }
        return true;
    }

    /**
     * A url starting with to-select switches to tab 0, the select tab. True is returned for every
     * url.
     */
    private boolean handleToSelectLink(String url) {
        if (url.startsWith("to-select")) {
            selectCategory(0);
        }
        return true;
    }

    /**
     * Sends videoRecordSelectTellUs with no parameters. Success shows a confirmation with str_53
     * and str_54. A failure shows the server message as a toast, except for code 45001, which gets
     * the error dialog that returns to MainActivity.
     */
    public final void requestTellUs() {
        request(AppCBSApi.class, "videoRecordSelectTellUs", new HashMap<>(), new ApiCallback<VideoRecordTellUsResult>() {
            @Override
            public void onRequest(retrofit2.Call<VideoRecordTellUsResult> call) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.showLoading();
            }

            @Override
            public void onFailure(retrofit2.Call<VideoRecordTellUsResult> call, Throwable t) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.hideLoading();
                WSVideoRecordListFragment.this.toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onResponse(retrofit2.Call<VideoRecordTellUsResult> call, VideoRecordTellUsResult response) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                WSVideoRecordListFragment.this.hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        WSVideoRecordListFragment.this.showConfirmDialog(getResString(R.string.video_record_list_str_53), getResString(R.string.video_record_list_str_54), null, null);
                    } else {
                        if (response.getCode() != 45001) {
                            WSVideoRecordListFragment.this.toast(response.getMsg());
                        }
                    }
                } else {
                    WSVideoRecordListFragment.this.toast(getResString(R.string.error_network_error_tip));
                }
                if (response != null && response.getCode() == 45001) {
                    String message = response.getMsg();
                    if (!TextUtils.isEmpty(message)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordListFragment.this, message, () -> backToMain());
                    }
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoRecordTellUsResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoRecordTellUsResult> call) {
                WSVideoRecordListFragment.this.hideLoading();
                WSVideoRecordListFragment.this.toast(getResString(R.string.dialog_text_m2));
            }

            private void backToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * Reloads the wait tab through loadWaitPage rather than loadCategoryPage. The response
     * refreshes the cache, badges and labels without calling updateRecordList.
     */
    public final void reloadWaitCategoryAfterUnselect() {
        Category category = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(itCategory.title)) {
                category = itCategory;
                break;
            }
        }
        loadWaitPage(category, true, false);
    }

    /**
     * Finds the wait tab by title and reloads it from page 1 through the usual render path.
     */
    public final void reloadWaitCategory() {
        Category category = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(itCategory.title)) {
                category = itCategory;
                break;
            }
        }
        loadCategoryPage(category, true, false);
    }

    /**
     * Reloads the done tab from page 1 under the current statusFilter and dateRange; showLoading
     * controls the loading dialog.
     */
    public final void reloadDoneCategory(boolean showLoading) {
        Category category = null;
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category3).equals(itCategory.title)) {
                category = itCategory;
                break;
            }
        }
        loadCategoryPage(category, true, showLoading);
    }

    /**
     * Uses the same page arithmetic as loadCategoryPage, but only a wait-tab category leads to a
     * request. For any other tab, the page index is stored and nothing is sent.
     */
    public final void loadWaitPage(Category category, boolean reset, boolean showLoading) {
        if (category == null) {
            return;
        }
        RecordKey key = buildRecordKey(category);
        Integer currentPage = pageIndexes.get(key);
        int pageNumber = currentPage != null ? currentPage.intValue() : 1;
        if (!reset) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (!isUgcPageOpen()) {
                    pageNumber = 1;
                    pageIndexes.put(key, pageNumber);
                } else {
                    pageNumber++;
                    pageIndexes.put(key, pageNumber);
                }
            } else {
                pageNumber++;
                pageIndexes.put(key, pageNumber);
            }
        } else {
            pageNumber = 1;
            pageIndexes.put(key, pageNumber);
        }
        if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            requestWaitRecords(category, reset, pageNumber, "getVideoRecordWaitList", showLoading);
        }
    }

    /**
     * Builds the query the same way as requestRecords. The response rebuilds its key on arrival,
     * caches the page, and updates the counts and the done header. It leaves the adapter binding
     * and the success-path indicators as they are, and skips the attached-view check.
     */
    public final void requestWaitRecords(Category category, boolean reset, int pageNumber, String apiPath, boolean showLoading) {
        if (category == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            params.put("page", isUgcPageOpen() ? String.valueOf(pageNumber) : "-1");
            params.put("sort", sortOrder);
        } else {
            params.put("page", String.valueOf(pageNumber));
        }
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            String reviewStatus = "";
            if ("1".equals(statusFilter)) {
                reviewStatus = "2";
            } else if ("2".equals(statusFilter)) {
                reviewStatus = "1";
            } else if ("3".equals(statusFilter)) {
                reviewStatus = "3";
            } else if ("4".equals(statusFilter)) {
                reviewStatus = "4";
            }
            params.put("review_status", reviewStatus);
            params.put("dataselect", dateRange);
        }
        request(AppCBSApi.class, apiPath, params, new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(retrofit2.Call<VideoRecordListResult> call) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                // Unlike requestRecords, onRequest here does not touch the list's loading view.
                if (showLoading) {
                    WSVideoRecordListFragment.this.showLoading();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VideoRecordListResult> call, Throwable t) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.finishRefresh();
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.log("WSVideoRecordListFragment", call.toString());
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                if (response != null && response.isSuccess()) {
                    RecordKey key = buildRecordKey(category);
                    List<VideoRecordListResult.VideoRecord> newRecords = response.getVideoRecords();
                    List<VideoRecordListResult.VideoRecord> cachedRecords = recordsByKey.get(key);
                    if (cachedRecords == null) {
                        cachedRecords = new ArrayList<>();
                    }
                    if (reset) {
                        cachedRecords.clear();
                    }
                    if (newRecords != null) {
                        cachedRecords.addAll(newRecords);
                    }
                    recordsByKey.put(key, cachedRecords);

                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        SP.getInstance().setNumericText(response.getSelectLockNum());
                    }
                    updateCategoryCounts(category, response.getSelectLockNum(), response.getNums(), response.getDoneNums());
                    if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                        refreshDoneTop();
                    }
                } else {
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    if (recyclerView != null) {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }
                if (response != null && response.getCode() == 45001) {
                    String message = response.getMsg();
                    if (!TextUtils.isEmpty(message)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordListFragment.this, message, () -> backToMain());
                    }
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoRecordListResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoRecordListResult> call) {
                if (showLoading) {
                    WSVideoRecordListFragment.this.hideLoading();
                }
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.post(() -> finishLoading(recyclerView));
                }
            }

            private void backToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }

            public static void finishLoading(UIRecyclerView recyclerView) {
                recyclerView.hideLoadingView();
                recyclerView.finishRefresh();
                recyclerView.finishLoadMore();
            }
        });
    }

    /**
     * Fills the two wait header labels, found from the fragment root.
     */
    public final void setWaitLabels(String gestateNum, String noPhoneNum, String waitShotNum) {
        setWaitTopLabels(null, gestateNum, noPhoneNum, waitShotNum);
    }

    /**
     * Label a takes two orange-highlighted values and label b takes one. A label that is not found
     * is skipped.
     */
    public final void setWaitTopLabels(View root, String gestateNum, String noPhoneNum, String waitShotNum) {
        TextView label1 = (TextView) (root == null ? findView(R.id.wait_top_container_label_a) : root.findViewById(R.id.wait_top_container_label_a));
        if (label1 != null) {
            label1.setText(Html.fromHtml(formatResString(R.string.video_record_list_str_3,
                    "<font color='#fc983c'>" + gestateNum + "</font>",
                    "<font color='#fc983c'>" + noPhoneNum + "</font>")));
        }
        TextView label2 = (TextView) (root == null ? findView(R.id.wait_top_container_label_b) : root.findViewById(R.id.wait_top_container_label_b));
        if (label2 != null) {
            label2.setText(Html.fromHtml(formatResString(R.string.video_record_list_str_4,
                    "<font color='#fc983c'>" + waitShotNum + "</font>")));
        }
    }

    public void setSelectCount(String selectCount) {
        setSelectLabel(null, selectCount);
    }

    /**
     * The count is highlighted in orange, and visibility follows its integer value. Example: "3"
     * shows the label, while "0" or a negative hides it. A non-numeric or null value lands in the
     * catch and hides it. The visibility part expects the label to exist.
     */
    public final void setSelectLabel(View root, String selectLockNum) {
        TextView label = (TextView) (root == null ? findView(R.id.select_top_container_label) : root.findViewById(R.id.select_top_container_label));
        if (label != null) {
            label.setText(Html.fromHtml(formatResString(R.string.video_record_list_str_0, "<font color='#fc983c'>" + selectLockNum + "</font>")));
        }
        try {
            int num = Integer.valueOf(selectLockNum).intValue();
            if (num > 0) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the wait and done adapters to reload their helper dialog when the helper playback
     * result arrives; the select tab is untouched.
     */
    public final void notifyPlayCompleted() {
        for (Category itCategory : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(itCategory.title)
                    || getResString(R.string.video_record_list_category3).equals(itCategory.title)) {
                UIRecyclerView recyclerView = recyclerViews.get(itCategory);
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof VideoRecordAdapter) {
                        VideoRecordAdapter videoAdapter = (VideoRecordAdapter) adapter;
                        videoAdapter.reloadHelperDialog();
                    }
                }
            }
        }
    }

    /**
     * Tab-load callback handed to setCategories; it does nothing.
     */
    public static void onCategoryTabLoad(Category category, UIRecyclerView recyclerView) {
    }

    /**
     * Debounces by time. Example: with calls at 1000 ms and 1150 ms, only the first reloads; a
     * call at 1250 ms reloads again. Each accepted call reloads every tab from page 1 without the
     * loading dialog.
     */
    public final void refreshAfterCommit() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 200) {
            return;
        }
        lastClickTime = now;
        for (Category itCategory : new ArrayList<>(categories)) {
            loadCategoryPage(itCategory, true, false);
        }
    }

    /**
     * Opens the developer effect-setup fragment in a ResizeActivity; returning true consumes the
     * long press.
     */
    private boolean onToolbarLongClick(View view) {
        startFragment(DevShortVideoSetupEffectFragment.class, ResizeActivity.class);
        return true;
    }

    /**
     * Fetches the pharma list. On success it opens WSSelectUGCFragment with the whole result under
     * "result" and from_ugc set to true. Failures and network problems are silent.
     */
    public final void openYaoQiPharmaList() {
        request(AppCBSApi.class, "yaoQiPharmaList", new HashMap<>(), new ApiCallback<YaoQiPharmaListResult>() {
            @Override
            public void onRequest(retrofit2.Call<YaoQiPharmaListResult> call) {
            }

            @Override
            public void onFailure(retrofit2.Call<YaoQiPharmaListResult> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<YaoQiPharmaListResult> call, YaoQiPharmaListResult result) {
                if (result != null && result.isSuccess()) {
                    WSSelectUGCFragment frag = new WSSelectUGCFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("result", result);
                    args.putBoolean("from_ugc", true);
                    frag.setArguments(args);
                    WSVideoRecordListFragment.this.startFragment(frag);
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<YaoQiPharmaListResult> call) {
            }

            @Override
            public void onNoNetwork(retrofit2.Call<YaoQiPharmaListResult> call) {
            }
        });
    }

    /**
     * With isClick true, the dialog shows on any successful response. With false, it shows only
     * when isShow is set, and the show is then reported through showedVideoRecordAnswerDialog with
     * a null callback. Other failures are silent apart from the code 45001 error dialog.
     */
    public final void checkAnswerDialog(boolean isClick) {
        request(AppCBSApi.class, "checkVideoRecordAnswerDialog", new HashMap<>(), new ApiCallback<VideoRecordDialogResult>() {
            @Override
            public void onRequest(retrofit2.Call<VideoRecordDialogResult> call) {
            }

            @Override
            public void onFailure(retrofit2.Call<VideoRecordDialogResult> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<VideoRecordDialogResult> call, VideoRecordDialogResult result) {
                if (result != null && result.isSuccess()) {
                    if (isClick || result.isShow()) {
                        showSelectHowDialog(result);
                        if (!isClick) {
                            HashMap<String, String> params = new HashMap<>();
                            WSVideoRecordListFragment.this.request(AppCBSApi.class, "showedVideoRecordAnswerDialog", params, null);
                        }
                    }
                }

                if (result != null && result.getCode() == 45001) {
                    String msg = result.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance().showErrorDialog(WSVideoRecordListFragment.this, msg, () -> backToMain());
                    }
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<VideoRecordDialogResult> call) {
            }

            @Override
            public void onNoNetwork(retrofit2.Call<VideoRecordDialogResult> call) {
            }

            private void backToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    public final void showSelectHowDialog(VideoRecordDialogResult result) {
        Bundle args = new Bundle();
        // The dialog reads its values under keys A, B and C: the doctor lock count, the lock time
        // and the review-deny lock time. Each show also records event UGC_004.
        args.putString("A", result.getDoctorLockedNum());
        args.putString("B", result.getLockTime());
        args.putString("C", result.getReviewDenyLockTime());
        VideoRecordSelectHowDialog dialog = new VideoRecordSelectHowDialog();
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), "VideoRecordSelectHowDialog");
        trackEvent("UGC_004");
    }

    /**
     * Reads the doctor id from the cached user status. With no cached status no tips are requested.
     */
    public final void showUgcTips() {
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userStatusInfo.getDoctorId());
        request(AppCBSApi.class, "getUgcDialogTips", params, new ApiCallback<ShowUGCTipsResult>() {
            @Override
            public void onRequest(retrofit2.Call<ShowUGCTipsResult> call) {
            }

            @Override
            public void onFailure(retrofit2.Call<ShowUGCTipsResult> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<ShowUGCTipsResult> call, ShowUGCTipsResult result) {
                // The dialog opens only for a non-empty tips list and receives the list together
                // with sign, desc and special. Any other result is ignored.
                if (result != null && result.isSuccess()) {
                    List<ShowUGCTipsResult.DataBean.ListBean> list = result.getData().getList();
                    if (list.size() > 0) {
                        Bundle args = new Bundle();
                        args.putSerializable("list", (Serializable) list);
                        args.putInt("sign", result.getData().getSign());
                        args.putString("desc", result.getData().getDesc());
                        args.putString("special", result.getData().getSpecial());
                        ShowUgcReturnVoiceDialog dialog = new ShowUgcReturnVoiceDialog();
                        dialog.setArguments(args);
                        dialog.show(WSVideoRecordListFragment.this.getChildFragmentManager(), "ShowUgcReturnVoiceDialog");
                    }
                }
            }

            @Override
            public void onWaiting(retrofit2.Call<ShowUGCTipsResult> call) {
            }

            @Override
            public void onNoNetwork(retrofit2.Call<ShowUGCTipsResult> call) {
            }
        });
    }

    /**
     * Builds the cell formats first, because the header labels use primarySheet and titleSheet.
     * Any existing export is deleted, so each export starts from a new workbook with one sheet at
     * index 0 and its header in row 0. Errors are printed, and the workbook is closed in finally.
     */
    public final void createExcelFile(String filePath) {
        createExcelSheets();
        WritableWorkbook workbook = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("待拍问题", 0);
            // 1.列索引 2.行索引 3.内容 4.Sheet样式
            Label label1 = new Label(0, 0, filePath, primarySheet);
            sheet.addCell(label1);
            Label label2 = new Label(0, 0, "问题标题", titleSheet);
            sheet.addCell(label2);
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates three shared formats: primary (14pt bold, centred, light orange), title (10pt bold,
     * centred, grey) and ledger (10pt, left-aligned) for data rows, all with thin borders. A
     * WriteException is printed and stops before the remaining formats are assigned.
     */
    public final void createExcelSheets() {
        try {
            // 填充区域的主题样式
            WritableFont primaryEntity = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
            primarySheet = new WritableCellFormat(primaryEntity);
            primarySheet.setAlignment(Alignment.CENTRE);
            primarySheet.setBorder(Border.ALL, BorderLineStyle.THIN);
            primarySheet.setBackground(Colour.LIGHT_ORANGE);

            // 表格标题的主题样式
            WritableFont titleEntity = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            titleSheet = new WritableCellFormat(titleEntity);
            titleSheet.setAlignment(Alignment.CENTRE);
            titleSheet.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleSheet.setBackground(Colour.GRAY_25);

            // 表格内的主题样式
            WritableFont ledgerEntity = new WritableFont(WritableFont.ARIAL, 10);
            ledgerSheet = new WritableCellFormat(ledgerEntity);
            ledgerSheet.setAlignment(Alignment.LEFT);
            ledgerSheet.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared jxl cell formats, rebuilt by createExcelSheets on each export and used by
     * createExcelFile and writeExcelRows.
     */
    public WritableCellFormat primarySheet, titleSheet, ledgerSheet;

    /**
     * Reopens the workbook written by createExcelFile and writes a copy back over the same file,
     * with the titles added in column 0 from row 1, below the header. Example: three titles fill
     * rows 1, 2 and 3. A null or empty list writes nothing and shows no dialog.
     */
    public final void writeExcelRows(List<String> datas, String filePath) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        WritableWorkbook book = null;
        InputStream is = null;
        try {
            new WorkbookSettings().setEncoding("UTF-8");
            is = new FileInputStream(new File(filePath));
            Workbook srcWorkBook = Workbook.getWorkbook(is);
            book = Workbook.createWorkbook(new File(filePath), srcWorkBook); // 根据已存在Excel内容
            WritableSheet sheet = book.getSheet(0);
            // Column 0 is widened to 66 for the title text.
            sheet.setColumnView(0, 66); //设置列宽
            for (int i = 0; i < datas.size(); i++) {
                String data = datas.get(i);
                Label dataLabel = new Label(0, i + 1, data, ledgerSheet);
                sheet.addCell(dataLabel);
            }
            book.write();
            // The success dialog is posted to the main handler only after book.write succeeds; any
            // exception skips it.
            handler.post(() -> exportRecordsSuccessDialog());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (book != null) {
                try {
                    book.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the saved path after a line break through Html; the view button opens the file through
     * openExportedFile.
     */
    public final void exportRecordsSuccessDialog() {
        showConfirmDialog(Html.fromHtml("导出成功" +
                        "<br/>保存在：" + exportPath),
                "查看", WSVideoRecordListFragment.this::openExportedFile,
                null);
    }

    /**
     * Opens the export through FileProvider with the authority "cn.fenvatec.app.FileProvider". That
     * authority must match the provider declared in the manifest, or getUriForFile throws.
     */
    private void openExportedFile() {
        // The read-permission flag grants the receiving app access to the content uri, and the
        // MIME type matches the .xls format. If no installed app can view it, startActivity
        // throws.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(getContext(), "cn.fenvatec.app.FileProvider", new File(exportPath));
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        startActivity(intent);
    }

    /**
     * Map key pairing a tab with a state string. equals returns false whenever this key's category
     * is null or its state is empty, so such a key matches nothing, not even itself.
     * buildRecordKey always supplies a non-empty state, either "0" or the done sub-filter.
     */
    public static class RecordKey {
        public Category category;
        public String state;

        public RecordKey() {
        }

        @Override
        public boolean equals(Object obj) {
            boolean theEquals = false;
            if (obj instanceof RecordKey) {
                if (category != null && !TextUtils.isEmpty(state)) {
                    RecordKey other = (RecordKey) obj;
                    theEquals = category.equals(other.category) && state.equals(other.state);
                }
            }
            return theEquals;
        }

        @Override
        public int hashCode() {
            // Hashes both fields, consistent with equals for keys whose fields are set.
            return Objects.hash(category, state);
        }
    }

}
