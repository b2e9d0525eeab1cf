/*
 * Shows three tabbed record lists, each paged from its own server list action and filtered by
 * pharmaId; the third tab adds four status sub-tabs and a date filter. Tab switches, pulls,
 * load-more, sub-tab clicks, fragment results and push arguments all lead to loadPage, which keeps
 * a page number per RecordKey and sends the request. Responses are merged into recordsByKey,
 * pushed into the tab's YaoQiRecordAdapter, and update badge counts and per-status refresh flags.
 * The shared fields doneStatus and dateSort feed both the cache key and the request parameters, so
 * they must be set before any reload meant to use them. A separate flow fetches the second list's
 * rows, writes their titles to a spreadsheet file on a worker thread and offers to open it.
 */
package cn.fenvatec.app.workstation.yaoqi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordTellUsResult;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.ConsultationTimerListener;
import unnamed.EventBus;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.WebUrls;
import unnamed.YaoQiRecordAdapter;

public class WSYaoQiRecordListFragment extends BaseFragment<ActivityViewModel> implements ConsultationTimerListener
{
    /**
     * Static, so every instance of this fragment shares it; onDestroyView recycles it when it is
     * not yet recycled, so code reading it after any instance's view is destroyed may find a
     * recycled bitmap.
     */
    public static Bitmap bitmap;
    /**
     * Created on the main looper in onContentViewCreated; exportToExcel posts the success dialog
     * through it from the export thread, so an export can only finish cleanly after the view has
     * been created.
     */
    public Handler mainHandler;
    /**
     * Only reloadAllCategories reads and writes this, as the wall-clock millisecond time of its
     * last accepted run.
     */
    public long lastExportTime;

    /**
     * Map key for the per-list caches: a category plus a type string that buildKey sets to "0" for
     * the first two tabs and to doneStatus for the third, so each done sub-tab keeps its own page
     * number and its own cached rows.
     */
    public static class RecordKey
    {
        public Category category;
        public String type;

        public RecordKey()
        {
        }

        @Override
        public boolean equals(Object obj)
        {
            // Equality needs a non-null category and a non-empty type on this key before both
            // fields are compared, so a key lacking either matches no key, itself included;
            // buildKey never builds such a key for a non-null category because type is always "0"
            // or doneStatus.
            return (obj instanceof RecordKey) && null != category && !TextUtils.isEmpty(type) &&
                    category.equals(((RecordKey) obj).category) && type.equals(((RecordKey) obj).type);
        }

        @Override
        public int hashCode()
        {
            // Hashes the same two fields that equals compares, which keeps HashMap lookups in
            // pageNumbers and recordsByKey consistent with equality.
            return Objects.hash(category, type);
        }
    }

    /**
     * Sent as pharma_id in every list and export request and handed to the adapter with each data
     * update; read from the "pharma_id" argument in onContentViewCreated.
     */
    public String pharmaId;
    /**
     * The order of this list is the pager order: position 0 is the category1 tab, 1 the category2
     * tab and 2 the category3 tab, which is why selectCategory(1) and selectCategory(2) reach the
     * wait and done lists.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Last page requested per key; loadPage resets it to 1 on a refresh and increments it on
     * load-more before sending.
     */
    public Map<RecordKey, Integer> pageNumbers = new HashMap<>();
    /**
     * Rows accumulated across pages per key: a refresh response clears the list first, a load-more
     * response appends to it.
     */
    public Map<RecordKey, List<VideoRecordListResult.VideoRecord>> recordsByKey = new HashMap<>();
    /**
     * Filled by onRecyclerCreated; until a tab's recycler exists, lookups return null and the UI
     * updates for that tab are skipped.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();
    /**
     * Cell styles rebuilt by createWorkbookFormats at the start of every export and then used by
     * both writeExcelFile and exportToExcel.
     */
    public WritableCellFormat headerFormat;
    public WritableCellFormat titleFormat;
    public WritableCellFormat bodyFormat;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record_list, container, false);
    }

    @Override
    public void onMenuItemClick(int itemId, int menuId) {
        // One menu id opens the pharma picker fetched from the server, the other opens a fixed web
        // page.
        if (menuId == R.id.menu_id_video_record_select) {
            showPharmaSelect();
        } else if (menuId == R.id.menu_id_video_record_example) {
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.VIDEO_RECORD_EXAMPLE);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 设置 toolbar
        showToolbar();
        setToolbarTitle(R.string.video_record_list_title);
        setToolbarBackEnabled(true);

        // 主线程的 handler
        mainHandler = new Handler(Looper.getMainLooper());

        // 订阅事件
        EventBus.getInstance().register(this);

        // 隐藏动画容器
        View animContainer = findView(R.id.anim_container);
        // INVISIBLE, not GONE, so the container still takes its layout space.
        if (null != animContainer) animContainer.setVisibility(View.INVISIBLE);

        // These titles are the only link between a Category and its behaviour: every branch in
        // this class compares category.title against these same three string resources. The
        // titleCode "1", "2" or "3" is passed to the adapter as the list code in setAdapterData.
        categories.add(new Category(4, getResString(R.string.video_record_list_category1), "1", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category2), "2", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category3), "3", 0));

        // Arguments are read before the first reload below because loadRecordsPage puts pharmaId
        // into every request; without arguments pharmaId keeps its field default.
        Bundle args = getArguments();
        if (args != null){
            pharmaId = args.getString("pharma_id", "");
        }

        // 分类列表
        initCategoryPager();
        // 若由推送进入，需要选择对应列表
        handlePushType();
        // 加载当前列表数据
        reloadCurrentCategory();
        // 刷新ToolBar右侧视图
        refreshToolbarRight();

        // In debug builds only, a long press on the first TextView found in the toolbar's center
        // container opens the developer effect setup screen.
        if (Logger2.isDebug()) {
            FrameLayout layout = findView(R.id.toolbar_center_container);
            TextView toolbarCenter = null;
            if (layout != null) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    if (child instanceof TextView) {
                        toolbarCenter = (TextView) child;
                        break;
                    }
                }
            }
            if (toolbarCenter != null) {
                toolbarCenter.setOnLongClickListener(v -> onDebugLongClick(v));
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onFragmentResult(String action, Bundle data) {
        super.onFragmentResult(action, data);
        // Position 1 is the category2 tab in the order categories was filled.
        if ("BackToVideoRecordWaitList".equals(action)) {
            selectCategory(1);
        } else if ("BackToVideoRecordDoneListRerecord".equals(action)) {
            // doneStatus is set before selectCategory so the key built for the done tab afterwards
            // points at sub-tab "1", and the sub-tab buttons are then redrawn to match.
            doneStatus = "1";
            selectCategory(2);
            resetDoneTabs();
        } else if ("VideoRecordSelectSuccess".equals(action)) {
            // Both local and remote select results reload page 1 of the wait list, but the remote
            // one below does so without repainting the list.
            reloadWaitCategory();
        } else if ("VideoRecordUnselectLocalSuccess".equals(action)) {
            reloadWaitCategory();
        } else if ("VideoRecordUnselectRemoteSuccess".equals(action)) {
            // Refreshes the cache and counts of the wait list without pushing rows into its
            // adapter; see loadWaitRecordsPage.
            reloadWaitCategorySilently();
        } else if ("RefreshVideoRecordStatus".equals(action)) {
            reloadWaitCategory();
            reloadDoneCategory(false);
        } else if ("VideoRecordCommitSuccess".equals(action)) {
            reloadAllCategories();
        } else if ("VideoRecordSearchSelectSuccess".equals(action)) {
            // A search select or local unselect changes both the first and second lists, so both
            // are reloaded to page 1 without the blocking dialog.
            reloadSelectCategory(false);
            reloadWaitCategory();
        } else if ("VideoRecordSearchUnselectLocalSuccess".equals(action)) {
            reloadSelectCategory(false);
            reloadWaitCategory();
        } else if ("VideoRecordHelperPlayCompleted".equals(action)) {
            refreshHelperAdapters();
        } else if ("VideoRecordAppealSuccess".equals(action)) {
            // Marking statuses stale makes the next click on those sub-tabs refetch instead of
            // showing cached rows; only the currently selected sub-tab is reloaded right now.
            needRefreshByStatus.put("1", true);
            needRefreshByStatus.put("2", true);
            reloadDoneCategory(false);
        } else if ("VideoRecordRecallSuccess".equals(action)) {
            // A recall marks sub-tabs "1" to "3" stale, one more than an appeal; sub-tab "4" keeps
            // its cache.
            needRefreshByStatus.put("1", true);
            needRefreshByStatus.put("2", true);
            needRefreshByStatus.put("3", true);
            reloadDoneCategory(false);
        } else if ("closeYaoQiRecordList".equals(action)) {
            finish();
        }
    }

    @Override
    public void onReload(int type) {
        // The reload type is ignored; the visible tab is always reloaded to page 1.
        reloadCurrentCategory();
    }

    @Override
    public boolean onKeyEvent(int code) {
        // Returns true for every key code, so this fragment reports all key events as handled.
        return true;
    }

    /**
     * Built once when the fragment is constructed, from the directory SP reports; writeExcelFile
     * deletes and recreates this file on every export, so only the latest export survives.
     */
    public final String exportPath = SP.getInstance().getFileDir() + "/待拍问题.xls";
    /**
     * Selected done sub-tab, "1" to "4". It picks the done tab's cache key, the review_status
     * parameter, which sub-tab button is highlighted and whether onTick reaches the done list.
     */
    public String doneStatus = "1";
    /**
     * Per done sub-tab, whether its list has reached the end; written by updateRecyclerView on
     * page responses and read when cached rows are redisplayed so the load-more footer matches.
     */
    public Map<String, Boolean> loadAlledByStatus = new HashMap<>();
    /**
     * Per done sub-tab, whether its cached rows are stale; set by count changes in
     * updateRefreshFlags, by sort changes and by appeal or recall results.
     */
    public Map<String, Boolean> needRefreshByStatus = new HashMap<>();
    /**
     * Last counts seen per done sub-tab, used by updateRefreshFlags to spot changes.
     */
    public Map<String, String> numsByStatus = new HashMap<>();
    /**
     * Sent as dataselect with every done-tab request.
     */
    public String dateSort = "all"; // all ,today,yesterday,month

    /**
     * The four sub-tab handlers share one path with a different status. Example: doneStatus "2"
     * with cached rows and no stale flag shows the cache at once; if the flag is true or the cache
     * is empty, the list is first set to an empty list and then page 1 is fetched.
     */
    private void onDoneTypeAClick(Category category, View view) {
        // Set first because buildKey and isRefreshNeeded both read doneStatus.
        doneStatus = "1";
        resetDoneTabs();
        List<VideoRecordListResult.VideoRecord> data = recordsByKey.get(buildKey(category));
        if (isRefreshNeeded() || null == data || data.size() <= 0) {
            // Passing an empty list clears the adapter at once so rows from the previous sub-tab
            // are not shown while the request runs.
            prepareRecyclerView(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            prepareRecyclerView(data, data, category, true, false);
        }
    }

    /**
     * Same path as onDoneTypeAClick for status "2".
     */
    private void onDoneTypeBClick(Category category, View view) {
        doneStatus = "2";
        resetDoneTabs();
        List<VideoRecordListResult.VideoRecord> data = recordsByKey.get(buildKey(category));
        if (isRefreshNeeded() || null == data || data.size() <= 0) {
            prepareRecyclerView(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            prepareRecyclerView(data, data, category, true, false);
        }
    }

    /**
     * Same path as onDoneTypeAClick for status "3".
     */
    private void onDoneTypeCClick(Category category, View view) {
        doneStatus = "3";
        resetDoneTabs();
        List<VideoRecordListResult.VideoRecord> data = recordsByKey.get(buildKey(category));
        if (isRefreshNeeded() || null == data || data.size() <= 0) {
            prepareRecyclerView(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            prepareRecyclerView(data, data, category, true, false);
        }
    }

    /**
     * Same path as onDoneTypeAClick for status "4".
     */
    private void onDoneTypeDClick(Category category, View view) {
        doneStatus = "4";
        resetDoneTabs();
        List<VideoRecordListResult.VideoRecord> data = recordsByKey.get(buildKey(category));
        if (isRefreshNeeded() || null == data || data.size() <= 0) {
            prepareRecyclerView(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        } else {
            prepareRecyclerView(data, data, category, true, false);
        }
    }

    /**
     * Shows the date filter list as a focusable popup dropped below done_top_container_top inside
     * the given layout; the arrow parameter receives the clicked view and is not read. Each option
     * starts selected only if it equals dateSort, and nothing is shown when the anchor is missing.
     */
    private void showSortPopup(View view, LayoutInflater inflater, TextView sort, View arrow) {
        ViewGroup container = null;
        container = view.findViewById(R.id.done_top_container_top);
        if (null != container) {
            View layout = inflater.inflate(R.layout.dialog_vr_list_sort_items, container, false);
            PopupWindow sortPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // However the popup closes, the sort label loses the selected state set at the end of
            // this method.
            sortPopup.setOnDismissListener(() -> deselectView(sort));
            View sortAll = layout.findViewById(R.id.sort_all);
            if (null != sortAll) {
                sortAll.setSelected("all".equals(dateSort));
                sortAll.setOnClickListener(v -> onSortAllSelected(sort, sortPopup, v));
            }

            View sortToday = layout.findViewById(R.id.sort_today);
            if (null != sortToday) {
                sortToday.setSelected("today".equals(dateSort));
                sortToday.setOnClickListener(v -> onSortTodaySelected(sort, sortPopup, v));
            }
            View sortYesterday = layout.findViewById(R.id.sort_yesterday);
            if (null != sortYesterday) {
                sortYesterday.setSelected("yesterday".equals(dateSort));
                sortYesterday.setOnClickListener(v -> onSortYesterdaySelected(sort, sortPopup, v));
            }
            View sortMonth = layout.findViewById(R.id.sort_month);
            if (null != sortMonth) {
                sortMonth.setSelected("month".equals(dateSort));
                sortMonth.setOnClickListener(v -> onSortMonthSelected(sort, sortPopup, v));
            }
            sortPopup.showAsDropDown(container, 0, 0);
            if (null != sort) sort.setSelected(true);
        }
    }

    /**
     * Null-tolerant helper used as the popup dismiss callback.
     */
    public static void deselectView(TextView view) {
        if (null != view) view.setSelected(false);
    }


    /**
     * The four sort handlers share one path: store the new dateSort, relabel the sort view through
     * the switch (which lands on the branch for the value just stored), close the popup, mark all
     * four done sub-tabs stale and reload the current sub-tab with the blocking wait dialog.
     * Marking all four stale makes later sub-tab switches refetch under the new filter instead of
     * showing rows cached under the old one.
     */
    private void onSortAllSelected(TextView sort, PopupWindow popup, View v) {
        dateSort = "all";
        if (null != sort) {
            switch (dateSort) {
                case "today": {
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                }
                case "yesterday": {
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                }
                case "month": {
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                }
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (null != popup) popup.dismiss();
        needRefreshByStatus.put("1", true);
        needRefreshByStatus.put("2", true);
        needRefreshByStatus.put("3", true);
        needRefreshByStatus.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Same path as onSortAllSelected with dateSort "today".
     */
    private void onSortTodaySelected(TextView sort, PopupWindow popup, View v) {
        dateSort = "today";
        if (null != sort) {
            switch (dateSort) {
                case "today": {
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                }
                case "yesterday": {
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                }
                case "month": {
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                }
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (null != popup) popup.dismiss();
        needRefreshByStatus.put("1", true);
        needRefreshByStatus.put("2", true);
        needRefreshByStatus.put("3", true);
        needRefreshByStatus.put("4", true);

        reloadDoneCategory(true);
    }

    /**
     * Same path as onSortAllSelected with dateSort "yesterday".
     */
    private void onSortYesterdaySelected(TextView sort, PopupWindow popup, View v) {
        dateSort = "yesterday";
        if (null != sort) {
            switch (dateSort) {
                case "today": {
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                }
                case "yesterday": {
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                }
                case "month": {
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                }
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (null != popup) popup.dismiss();
        needRefreshByStatus.put("1", true);
        needRefreshByStatus.put("2", true);
        needRefreshByStatus.put("3", true);
        needRefreshByStatus.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Same path as onSortAllSelected with dateSort "month".
     */
    private void onSortMonthSelected(TextView sort, PopupWindow popup, View v) {
        dateSort = "month";
        if (null != sort) {
            switch (dateSort) {
                case "today": {
                    sort.setText(R.string.video_record_list_str_70);
                    break;
                }
                case "yesterday": {
                    sort.setText(R.string.video_record_list_str_71);
                    break;
                }
                case "month": {
                    sort.setText(R.string.video_record_list_str_72);
                    break;
                }
                default:
                    sort.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (null != popup) popup.dismiss();
        needRefreshByStatus.put("1", true);
        needRefreshByStatus.put("2", true);
        needRefreshByStatus.put("3", true);
        needRefreshByStatus.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * The export request is sent only when PermissionUtils.check returns true; otherwise nothing
     * more happens here.
     */
    private void onExportClick(View view) {
        if (PermissionUtils.check(new PermissionRequest((BaseActivity) getActivity()))) {
            requestExport();
        }
    }

    /**
     * Runs on the worker thread started by exportRecordsAsync: it first rewrites the file with
     * only the header row, then reopens it and appends one title per record. Every element must be
     * a VideoRecord for the cast to succeed.
     */
    private void exportRecordsToExcel(List list) {
        String filePath = exportPath;
        writeExcelFile(filePath);
        List<String> needExportData = new ArrayList<>();
        for (Object item : list) {
            // 将 Object 转换为 VideoRecord
            VideoRecordListResult.VideoRecord record = (VideoRecordListResult.VideoRecord) item;
            needExportData.add(record.getTitle());
        }
        exportToExcel(needExportData, filePath);
        hideLoading();
    }

    /**
     * Html.fromHtml renders the line break so the path shows on its own line; the positive button
     * opens the exported file.
     */
    public final void showExportSuccessDialog(){
        showConfirmDialog(Html.fromHtml("导出成功<br/>保存在：" + exportPath), "查看", this::openExportedFile, null);
    }

    /**
     * Builds a content URI through FileProvider and grants read permission on it so the receiving
     * viewer can open a file stored in this app's directory; the authority string must match the
     * provider declared for the app.
     */
    private void openExportedFile() {
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.addCategory(Intent.CATEGORY_DEFAULT);
        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 使用FileProvider获取文件的URI（content://）
        Uri fileUri = FileProvider.getUriForFile(getContext(), "cn.fenvatec.app.FileProvider", new File(exportPath));
        openFileIntent.setDataAndType(
                fileUri,
                "application/vnd.ms-excel"
        );
        startActivity(openFileIntent);
    }

    /**
     * Configures the tab view: content adapter class, tab colours, refresh and load-more layouts,
     * then the page, recycler and top-container listeners. setCategories is called after all
     * listeners are registered.
     */
    public final void initCategoryPager() {
        UICategoryRecyclerView uiCategoryRecyclerView = findView(R.id.category);
        if (null != uiCategoryRecyclerView) {
            // fragment
            uiCategoryRecyclerView.setFragment(this);
            // content 适配器
            uiCategoryRecyclerView.setContentAdapterClass(YaoQiRecordAdapter.class);
            // Tab 颜色
            uiCategoryRecyclerView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            uiCategoryRecyclerView.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            uiCategoryRecyclerView.setSlidingTabIndicatorLRPadding(40);
            uiCategoryRecyclerView.setCategoryItemEqually();
            // 刷新动画 view
            uiCategoryRecyclerView.setRefreshView(R.layout.view_recycler_refresh);
            // 加载更多布局
            uiCategoryRecyclerView.setLoadMoreView(R.layout.view_recycler_loadmore);

            // Tab pager page change 监听
            uiCategoryRecyclerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // On a tab switch, only a tab with no cached rows for its current key is
                    // fetched; a tab that already has rows keeps them until it is pulled or
                    // reloaded.
                    if (position >= 0 && position < categories.size()) {
                        Category curCategory = categories.get(position);
                        List<VideoRecordListResult.VideoRecord> data =
                                recordsByKey.get(buildKey(curCategory));
                        if (null == data || data.size() <= 0) {
                            loadPage(curCategory, true, false);
                        }
                        refreshToolbarRight();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // 刷新、创建、加载更多 监听
            uiCategoryRecyclerView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    // A pull always reloads page 1 without the blocking dialog.
                    loadPage(category, true, false);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // Each tab gets its empty layout by title; updateEmptyView later looks up
                    // labels inside these layouts by id. Storing the recycler here is what makes
                    // every later lookup in recyclerViews succeed for this tab.
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_select);
                    } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_wait);
                    } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    } else {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    }
                    recyclerViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    // For the category1 tab, load-more becomes a page-1 reload when isUgcPageOpen
                    // is false, matching loadPage, which also forces page 1 in that case. Example:
                    // with the UGC page closed and page 3 stored, reaching the bottom requests
                    // page 1 and replaces the rows.
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        loadPage(category, !isUgcPageOpen(), false);
                    } else {
                        loadPage(category, false, false);
                    }
                }
            });

            // Each tab's header view comes from createCategoryTopContainer.
            uiCategoryRecyclerView.setOnCreateRecyclerTopContainerListener((category, parent) -> createCategoryTopContainer(category, parent));

            // Tab clicks go to a handler that ignores them.
            uiCategoryRecyclerView.setCategories(categories, (category, recyclerView) -> noopCategoryClick(category, recyclerView));
        }
    }

    /**
     * Any title other than the three known ones gets null, leaving that tab without a header.
     */
    private View createCategoryTopContainer(Category category, ViewGroup parent) {
        if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            return createWaitContainer(category, parent);
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            return createDoneContainer(category, parent);
        } else if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            return createSelectContainer(category, parent);
        }
        return null;
    }

    /**
     * Builds the done tab header: the sort label shows the current dateSort, the sub-tab row
     * starts hidden until updateRecyclerView shows done_top_container after a done response, and
     * each sub-tab button calls its status handler with this category.
     */
    public final View createDoneContainer(Category category, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.view_yaoqi_video_record_category_done_top_container, parent, false);

        TextView sort = layout.findViewById(R.id.done_top_container_sort);
        if (null != sort) {
            if ("today".equals(dateSort))
                sort.setText(R.string.video_record_list_str_70);
            else if ("yesterday".equals(dateSort))
                sort.setText(R.string.video_record_list_str_71);
            else if ("month".equals(dateSort))
                sort.setText(R.string.video_record_list_str_72);
            else
                sort.setText(R.string.video_record_list_str_69);
            // Passing this header layout lets showSortPopup find its anchor inside the header
            // rather than in the whole fragment view.
            sort.setOnClickListener(v -> showSortPopup(layout, inflater, sort, v));
        }
        View top = layout.findViewById(R.id.done_top_container);
        if (null != top) {
            top.setVisibility(View.GONE);
        }
        TextView typeA = layout.findViewById(R.id.done_top_container_type_a);
        if (null != typeA) {
            // 绑定点击监听器
            typeA.setOnClickListener(v -> onDoneTypeAClick(category, v));
        }
        TextView typeB = layout.findViewById(R.id.done_top_container_type_b);
        if (null != typeB) {
            // 绑定点击监听器
            typeB.setOnClickListener(v -> onDoneTypeBClick(category, v));
        }
        TextView typeC = layout.findViewById(R.id.done_top_container_type_c);
        if (null != typeC) {
            // 绑定点击监听器
            typeC.setOnClickListener(v -> onDoneTypeCClick(category, v));
        }
        TextView typeD = layout.findViewById(R.id.done_top_container_type_d);
        if (null != typeD) {
            // 绑定点击监听器
            typeD.setOnClickListener(v -> onDoneTypeDClick(category, v));
        }

        return layout;
    }

    /**
     * The wait header starts hidden and is shown by updateEmptyView after a wait-list response;
     * its export button starts the export flow.
     */
    public final View createWaitContainer(Category category, ViewGroup parent) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.view_yaoqi_record_category_wait_top_container, parent, false);
        View top = layout.findViewById(R.id.wait_top_container);
        if (null != top) {
            top.setVisibility(View.GONE);
        }
        if (null != top) {
            View export = top.findViewById(R.id.ll_export);
            if (null != export) {
                export.setOnClickListener(v -> onExportClick(v));
            }
        }
        return layout;
    }

    /**
     * The select header is inflated with no handlers.
     */
    public final View createSelectContainer(Category category, ViewGroup parent) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.view_yaoqi_record_category_ding_top_container, parent, false);
    }

    /**
     * Link handlers for the action text set in updateEmptyView; each returns true whether or not
     * the URL prefix matched.
     */
    private boolean handleToSelectUrl(String url) {
        if (url.startsWith("to-select")) {
            selectCategory(0);
        }
        return true;
    }

    /**
     * The "tell-us" link sends the tell-us request; any other URL does nothing but is still
     * reported as handled.
     */
    private boolean handleTellUsUrl(String url) {
        if (url.startsWith("tell-us")) {
            requestTellUs();
        }
        return true;
    }

    /**
     * Debug-only entry point wired in onContentViewCreated.
     */
    private boolean onDebugLongClick(View view) {
        startFragment(DevShortVideoSetupEffectFragment.class, ResizeActivity.class);
        return true;
    }

    /**
     * A null or empty list does nothing; otherwise the blocking loading dialog is shown here and
     * hidden at the end of exportRecordsToExcel.
     */
    public final void exportRecordsAsync(List<VideoRecordListResult.VideoRecord> list) {
        if (null != list && list.size() > 0) {
            // 异步加载导出
            showLoading();
            new Thread(() -> exportRecordsToExcel(list)).start();
        }
    }

    /**
     * The static wrappers below reach fields and methods through an instance; the request
     * callbacks in loadRecordsPage and loadWaitRecordsPage use them, and the raw return types make
     * those callers cast.
     */
    public static List getCategories(WSYaoQiRecordListFragment manager) {
        return manager.categories;
    }

    public static Map getRecyclerViews(WSYaoQiRecordListFragment manager) {
        return manager.recyclerViews;
    }

    public static Map getRecordsByKey(WSYaoQiRecordListFragment manager) {
        return manager.recordsByKey;
    }

    public static RecordKey getKey(WSYaoQiRecordListFragment manager, Category category) {
        return manager.buildKey(category);
    }

    public static void triggerLoad(WSYaoQiRecordListFragment manager, Category category, boolean reload, boolean showProgress) {
        manager.loadPage(category, reload, showProgress);
    }

    public static void updateRecordList(WSYaoQiRecordListFragment manager, List displayList, List allData, Category category, boolean reload, boolean append) {
        manager.prepareRecyclerView(displayList, allData, category, reload, append);
    }

    public static void updateNums(WSYaoQiRecordListFragment manager,Category category, String waitShotNum, VideoRecordListResult.Nums nums, VideoRecordListResult.DoneNums doneNums) {
        manager.updateCounts(category, waitShotNum, nums, doneNums);
    }

    public static void resetDoneTabsStatic(WSYaoQiRecordListFragment manager) {
        manager.resetDoneTabs();
    }

    public static void exportRecords(WSYaoQiRecordListFragment manager,List list) {
        manager.exportRecordsAsync(list);
    }

    /**
     * Returns isUgcPageOpen unchanged.
     */
    public static boolean needsRefreshCurrent(WSYaoQiRecordListFragment manager) {
        return manager.isUgcPageOpen();
    }

    /**
     * Tab click callback passed to setCategories; it ignores every click.
     */
    public static void noopCategoryClick(Category category, UIRecyclerView recyclerView) {
    }

    public static void refreshToolbarStatic(WSYaoQiRecordListFragment manager) {
        manager.refreshToolbarRight();
    }

    public static void showPharmaSelectStatic(WSYaoQiRecordListFragment manager) {
        manager.showPharmaSelect();
    }

    /**
     * Applies rows to a tab in two phases: adapter data is set at once, then list state (refresh
     * end, empty view, load-more footer) is updated in a post on the recycler. loadMoreData is the
     * last page alone and allData the full cache; append is true from page responses and false
     * when cached or cleared rows are shown.
     */
    public final void prepareRecyclerView(List<VideoRecordListResult.VideoRecord> loadMoreData, List<VideoRecordListResult.VideoRecord> allData,
                                     Category category, boolean curUpdate, boolean append) {
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (null != recyclerView) {
            // For the category1 tab the footer layout follows isUgcPageOpen, matching the
            // page-1-only paging used when it is false.
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (isUgcPageOpen()) {
                    recyclerView.setLoadMoreView(R.layout.view_recycler_loadmore);
                } else {
                    recyclerView.setLoadMoreView(R.layout.view_recycler_loadmore_vr_list_select);
                }
            }
            // When cached done rows are shown, the end-of-list state recorded for this sub-tab is
            // restored; a sub-tab with no record counts as not finished.
            if (!append && getResString(R.string.video_record_list_category3).equals(category.title)) {
                Boolean empty = loadAlledByStatus.get(doneStatus);
                if (null == empty ? false : empty) recyclerView.setLoadAlled();
                else recyclerView.enableLoadMore();
            }
            setAdapterData(category, curUpdate, allData);
            recyclerView.post(() -> updateRecyclerView(recyclerView, category, curUpdate, loadMoreData, allData, append));
        }
    }

    /**
     * The adapter receives type "0" for the first two tabs and doneStatus for the done tab, the
     * same type buildKey uses; curUpdate is not read here.
     */
    public final void setAdapterData(Category category, boolean curUpdate, List<VideoRecordListResult.VideoRecord> allData) {
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (null != recyclerView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof YaoQiRecordAdapter) {
                YaoQiRecordAdapter manageAdapter = (YaoQiRecordAdapter) adapter;
                String type = "0";
                if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                    type = doneStatus;
                }
                manageAdapter.updateData(allData, category.titleCode, type, pharmaId);
            }
        }
    }
    /**
     * Runs on the recycler's UI thread after prepareRecyclerView posts it, so the adapter already
     * holds the new data.
     */
    private void updateRecyclerView(UIRecyclerView recyclerView, Category category, boolean curUpdate
            ,List<VideoRecordListResult.VideoRecord> loadMoreData,List<VideoRecordListResult.VideoRecord> allData , boolean append) {
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        recyclerView.hideLoadingView();

        // A full refresh of the first two tabs re-enables load-more and scrolls to the top,
        // undoing any end-of-list state left by earlier paging.
        if ((getResString(R.string.video_record_list_category1).equals(category.title) ||
                getResString(R.string.video_record_list_category2).equals(category.title)) && curUpdate) {
            recyclerView.enableLoadMore();
            recyclerView.scrollToPositionWithOffset(0, 0);
        }

        // The done sub-tab row, hidden when the header was built, becomes visible after the first
        // done update.
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            View topCtrl = findView(R.id.done_top_container);
            if (null != topCtrl) topCtrl.setVisibility(View.VISIBLE);
        }

        // Runs after setAdapterData, so the empty check sees the new item count.
        updateEmptyView(recyclerView, category);

        Boolean empty = false;
        // End of list is detected only on load-more, when the new page is empty but earlier rows
        // exist. Example: 40 cached rows and page 3 returning 0 rows set the footer to all loaded
        // and empty to true; a refresh returning 0 rows shows the empty view instead.
        if (!curUpdate && (null == loadMoreData || loadMoreData.size() <= 0) && allData.size() > 0) {
            recyclerView.setLoadAlled();
            empty = true;
        }
        // For the done tab, page responses record the flag per sub-tab (a refresh records false),
        // and cached redisplays read it back. Example: sub-tab "2" reaches the end, the user
        // switches to "3" and back, and the cached rows return with the footer still all loaded.
        if (append) {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                loadAlledByStatus.put(doneStatus, empty);
            }
        } else {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                Boolean listEnd = loadAlledByStatus.get(doneStatus);
                empty = null == listEnd ? false : listEnd;
                if (empty) recyclerView.setLoadAlled();
                else recyclerView.enableLoadMore();
            }
        }
    }

    /**
     * Positions outside the category list are ignored, including the toolbar refresh; valid
     * positions move the pager with a smooth scroll.
     */
    public final void selectCategory(int position) {
        if (position >= 0 && position < categories.size()) {
            UICategoryRecyclerView uiCategoryRecyclerView = findView(R.id.category);
            if (null != uiCategoryRecyclerView) {
                uiCategoryRecyclerView.setCurrentItem(position, true);
            }

            refreshToolbarRight();
        }
    }

    /**
     * Decides empty or not from the adapter's item count. For an empty category1 or category2 list
     * the no-data label becomes action text whose link URL prefix is matched by handleTellUsUrl or
     * handleToSelectUrl; a JSON error leaves the label unchanged.
     */
    public final void updateEmptyView(UIRecyclerView recyclerView, Category category) {
        boolean isEmpty = recyclerView.getAdapter().getItemCount() <= 0;
        if (isEmpty) {
            recyclerView.showNoDataView();
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                TextView label = (TextView) recyclerView.findNoDataView(R.id.select_no_data_label);

                try {
                    // Builds {"actions":[{"name":...,"url":...}]} as the action description passed
                    // to AudioUtils.setActionText.
                    JSONObject tellUs = new JSONObject();
                    tellUs.put("name", getResString(R.string.video_record_str_8));
                    tellUs.put("url", "tell-us://app.example");

                    JSONArray array = new JSONArray();
                    array.put(tellUs);

                    JSONObject object = new JSONObject();
                    object.put("actions", array);

                    AudioUtils.setActionText(label, getResString(R.string.video_record_str_7), object.toString(), false,
                            this::handleTellUsUrl);
                } catch (Exception ignored) {
                }
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                TextView label = (TextView) recyclerView.findNoDataView(R.id.wait_no_data_label);

                try {
                    JSONObject toSelect = new JSONObject();
                    toSelect.put("name", getResString(R.string.video_record_str_10));
                    toSelect.put("url", "to-select://app.example");

                    JSONArray array = new JSONArray();
                    array.put(toSelect);

                    JSONObject object = new JSONObject();
                    object.put("actions", array);

                    AudioUtils.setActionText(label, getResString(R.string.video_record_str_9), object.toString(), false,
                            this::handleToSelectUrl);
                } catch (Exception ignored) {
                }

                // The wait header is shown whether or not the list is empty, so the export button
                // stays reachable on an empty list.
                View top = findView(R.id.wait_top_container);
                if (null != top) top.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.hideNoDataView();
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                // The category1 header label is shown only when that list has rows.
                View top = findView(R.id.select_top_container_label);
                if (null != top) top.setVisibility(View.VISIBLE);
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                View top = findView(R.id.wait_top_container);
                if (null != top) top.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110 with a non-null data intent reloads the visible tab; every other
        // result is ignored.
        if (requestCode == 110 && null != data) {
            reloadCurrentCategory();
        }
    }

    @Override
    public void onDestroyView() {
        // 反订阅事件
        EventBus.getInstance().unregister(this);

        // Recycles the shared static bitmap before the view goes away.
        if (null != bitmap && !bitmap.isRecycled()) bitmap.recycle();

        super.onDestroyView();
    }

    /**
     * Removes one record from the category1 adapter, iterating a copy of categories; nothing
     * happens for a null record or when that tab's recycler has not been created yet.
     */
    public void onSelectRecordUpdated(VideoRecordListResult.VideoRecord record) {
        if (null == record) return;
        Category selectCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                selectCategory = category;
                break;
            }
        }

        if (null != selectCategory) {
            UIRecyclerView recyclerView = recyclerViews.get(selectCategory);
            if (null != recyclerView) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof YaoQiRecordAdapter) {
                    ((YaoQiRecordAdapter) adapter).removeRecord(record);
                }
            }
        }
    }

    /**
     * Same as onSelectRecordUpdated, but for the category2 adapter.
     */
    public void onWaitRecordUpdated(VideoRecordListResult.VideoRecord record) {
        if (null == record) return;
        Category waitCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                waitCategory = category;
                break;
            }
        }

        if (null != waitCategory) {
            UIRecyclerView recyclerView = recyclerViews.get(waitCategory);
            if (null != recyclerView) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof YaoQiRecordAdapter) {
                    ((YaoQiRecordAdapter) adapter).removeRecord(record);
                }
            }
        }
    }

    /**
     * Redraws the whole category1 adapter; skipped when that tab's recycler does not exist yet.
     */
    public void notifySelectChanged() {
        Category selectCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                selectCategory = category;
                break;
            }
        }

        if (null != selectCategory) {
            UIRecyclerView recyclerView = recyclerViews.get(selectCategory);
            if (null != recyclerView) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the done sub-tab button states under root, or under the fragment view when root is
     * null.
     */
    public final void showDoneTopHint(View root, String redCount, String blueCount) {
        Html.fromHtml(formatResString(R.string.video_record_list_str_9,
                "<font color='#fc983c'>" + redCount + "</font>", blueCount));
        //更新状态
        updateDoneTabs(root);
    }

    /**
     * Called by the consultation timer; for the category2 tab, and for the category3 tab only
     * while sub-tab "1" is selected, a countdown tick is posted to the adapter on that recycler's
     * UI thread. Other tabs and done sub-tabs "2" to "4" get no tick.
     */
    @Override
    public void onTick() {
        Category selectCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            // A category is skipped unless it is the category2 tab, or the category3 tab with
            // doneStatus "1".
            if(!getResString(R.string.video_record_list_category2).equals(category.title) &&
                    !(getResString(R.string.video_record_list_category3).equals(category.title) && "1".equals(doneStatus)))
                continue;
            selectCategory = category;
            if (null != selectCategory) {
                UIRecyclerView recyclerView = recyclerViews.get(selectCategory);
                if (null != recyclerView) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter instanceof YaoQiRecordAdapter) {
                                //循环更新倒计时
                                ((YaoQiRecordAdapter) adapter).tickExpireCountdown();
                            }
                        }
                    });
                }
            }
        }

    }

    public final void showDoneHint(String redCount, String blueCount) {
        showDoneTopHint(null, redCount, blueCount);
    }

    /**
     * A null root makes updateDoneTabs look the buttons up in the fragment view.
     */
    public final void resetDoneTabs() {
        updateDoneTabs(null);
    }

    /**
     * Exactly the sub-tab matching doneStatus is selected and disabled, and the others are
     * enabled, so tapping the current sub-tab does nothing. Example: doneStatus "3" leaves C
     * selected and disabled, with A, B and D enabled and unselected.
     */
    public final void updateDoneTabs(View root) {
        TextView typeA = root == null ? findView(R.id.done_top_container_type_a) : root.findViewById(R.id.done_top_container_type_a);
        TextView typeB = root == null ? findView(R.id.done_top_container_type_b) : root.findViewById(R.id.done_top_container_type_b);
        TextView typeC = root == null ? findView(R.id.done_top_container_type_c) : root.findViewById(R.id.done_top_container_type_c);
        TextView typeD = root == null ? findView(R.id.done_top_container_type_d) : root.findViewById(R.id.done_top_container_type_d);
        if (null != typeA) {
            typeA.setEnabled(!"1".equals(doneStatus));
            typeA.setSelected("1".equals(doneStatus));
        }
        if (null != typeB) {
            typeB.setEnabled(!"2".equals(doneStatus));
            typeB.setSelected("2".equals(doneStatus));
        }
        if (null != typeC) {
            typeC.setEnabled(!"3".equals(doneStatus));
            typeC.setSelected("3".equals(doneStatus));
        }
        if (null != typeD) {
            typeD.setEnabled(!"4".equals(doneStatus));
            typeD.setSelected("4".equals(doneStatus));
        }
    }

    // 记录各状态数量，数量变化时标记该状态需要刷新
    public final void updateRefreshFlags(VideoRecordListResult.Nums nums) {
        // Each status is compared with the count stored last time; an absent count reads as "", so
        // on the first response any non-empty count marks its sub-tab stale. Example: deny count
        // "5" last time and "6" now sets status "1" stale; a later "6" sets it back to false.
        if (null == nums) return;
        String lastDeny = numsByStatus.get("1");
        lastDeny = TextUtils.isEmpty(lastDeny) ? "" : lastDeny;
        String denyNum = nums.getDenyNum();
        needRefreshByStatus.put("1", !denyNum.equals(lastDeny));
        numsByStatus.put("1", denyNum);
        String lastWait = numsByStatus.get("2");
        lastWait = TextUtils.isEmpty(lastWait) ? "" : lastWait;
        String waitNum = nums.getWaitNum();
        needRefreshByStatus.put("2", !waitNum.equals(lastWait));
        numsByStatus.put("2", waitNum);
        String lastAccept = numsByStatus.get("3");
        lastAccept = TextUtils.isEmpty(lastAccept) ? "" : lastAccept;
        String acceptNum = nums.getAcceptNum();
        needRefreshByStatus.put("3", !acceptNum.equals(lastAccept));
        numsByStatus.put("3", acceptNum);
        String lastOnline = numsByStatus.get("4");
        lastOnline = TextUtils.isEmpty(lastOnline) ? "" : lastOnline;
        String onlineNum = nums.getOnlineNum();
        needRefreshByStatus.put("4", !onlineNum.equals(lastOnline));
        numsByStatus.put("4", onlineNum);
    }

    /**
     * Badges on the second and third tabs are updated on every response with counts, whichever tab
     * asked: "point" turns a dot on when the red-notice flag is set, and an empty string clears
     * it. Sub-tab labels and refresh flags change only for done-tab responses.
     */
    @SuppressLint("SetTextI18n")
    public final void updateCounts(Category category, String selectLockNum, VideoRecordListResult.Nums nums,
                                   VideoRecordListResult.DoneNums doneNums) {
        if (null != category && null != nums) {
            UICategoryRecyclerView uiCategoryRecyclerView = findView(R.id.category);
            if (null != uiCategoryRecyclerView) {
                uiCategoryRecyclerView.setCategoryBadge(getResString(R.string.video_record_list_category2),
                        nums.isWaitShotRedNotice() ? "point" : "", true);
                uiCategoryRecyclerView.setCategoryCount(getResString(R.string.video_record_list_category2), nums.getWaitShotNum());
                uiCategoryRecyclerView.setCategoryBadge(getResString(R.string.video_record_list_category3),
                        nums.isReviewShotRedNotice() ? "point" : "", true);
                uiCategoryRecyclerView.setCategoryCount(getResString(R.string.video_record_list_category3), nums.getReviewShotNum());
            }
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                // Both hint arguments take the same lock time value; showDoneTopHint then redraws
                // the sub-tab buttons.
                showDoneHint(nums.getReviewDenyLockTime(), nums.getReviewDenyLockTime());
                updateRefreshFlags(nums);
                TextView typeA = findView(R.id.done_top_container_type_a);
                if (null != typeA) {
                    // Each sub-tab label is its count, a line break, then the status name, for
                    // example a count of 12 above the name.
                    typeA.setText(nums.getDenyNum() + "\n" + getResString(R.string.video_record_list_str_5));
                }
                TextView typeB = findView(R.id.done_top_container_type_b);
                if (null != typeB) {
                    typeB.setText(nums.getWaitNum() + "\n" + getResString(R.string.video_record_list_str_6));
                }
                TextView typeC = findView(R.id.done_top_container_type_c);
                if (null != typeC) {
                    typeC.setText(nums.getAcceptNum() + "\n" + getResString(R.string.video_record_list_str_7));
                }
                TextView typeD = findView(R.id.done_top_container_type_d);
                if (null != typeD) {
                    typeD.setText(nums.getOnlineNum() + "\n" + getResString(R.string.video_record_list_str_88));
                }
            }
        }
    }

    /**
     * Finds the done tab by title and reloads page 1 of the selected sub-tab; when no tab matches,
     * the null category makes loadPage return at once.
     */
    public final void reloadDoneCategory(boolean displayDialog) {
        Category doneCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                doneCategory = category;
                break;
            }
        }
        loadPage(doneCategory, true, displayDialog);
    }

    /**
     * Finds the category1 tab by title and reloads its page 1; displayDialog decides whether the
     * blocking dialog is shown.
     */
    public final void reloadSelectCategory(boolean displayDialog) {
        Category selectCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                selectCategory = category;
                break;
            }
        }
        loadPage(selectCategory, true, displayDialog);
    }

    /**
     * Finds the category2 tab by title and reloads its page 1 without the blocking dialog.
     */
    public final void reloadWaitCategory() {
        Category waitCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                waitCategory = category;
                break;
            }
        }
        loadPage(waitCategory, true, false);
    }

    /**
     * Same lookup as reloadWaitCategory, but goes through loadWaitPage, which caches rows and
     * updates counts without repainting the list.
     */
    public final void reloadWaitCategorySilently() {
        Category waitCategory = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                waitCategory = category;
                break;
            }
        }
        loadWaitPage(waitCategory, true, false);
    }

    /**
     * Calls within 200 ms of the last accepted call are ignored. Example: a call at t=1000 is
     * accepted, one at t=1150 is dropped (diff 150), and one at t=1250 is accepted (diff 250,
     * measured from 1000); each accepted call reloads page 1 of every tab.
     */
    public final void reloadAllCategories() {
        long diff = System.currentTimeMillis() - lastExportTime;
        if (diff < 200) return;
        lastExportTime = System.currentTimeMillis();
        for (Category category : new ArrayList<>(categories)) {
            loadPage(category, true, false);
        }
    }

    /**
     * type is read from doneStatus at call time, so a key built before a sub-tab switch differs
     * from one built after it; a null category gives a null key.
     */
    public final RecordKey buildKey(Category category) {
        if (null == category) return null;
        RecordKey key = new RecordKey();
        key.category = category;
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            key.type = doneStatus;
        } else {
            key.type = "0";
        }
        return key;
    }

    /**
     * Reads the stale flag of the selected sub-tab; no entry counts as not stale.
     */
    public final boolean isRefreshNeeded() {
        Boolean refresh = needRefreshByStatus.get(doneStatus);
        return null == refresh ? false : refresh;
    }

    /**
     * Reloads page 1 of the tab at the current pager position, doing nothing when the position is
     * out of range.
     */
    public final void reloadCurrentCategory() {
        UICategoryRecyclerView uiCategoryRecyclerView = findView(R.id.category);
        if (null != uiCategoryRecyclerView) {
            int position = uiCategoryRecyclerView.getCurrentItem();
            if (position >= 0 && position < categories.size()) {
                Category curCategory = categories.get(position);
                if (null != curCategory) loadPage(curCategory, true, false);
            }
        }
    }

    /**
     * Inflates a new toolbar-right view on each call and sets it, replacing the previous one; its
     * change button opens the pharma picker. Nothing changes while the pager position is out of
     * range.
     */
    public final void refreshToolbarRight() {
        UICategoryRecyclerView uiCategoryRecyclerView = findView(R.id.category);
        if (null != uiCategoryRecyclerView) {
            int position = uiCategoryRecyclerView.getCurrentItem();
            Category curCategory = null;
            if (position >= 0 && position < categories.size()) {
                curCategory = categories.get(position);
            }
            if (null != curCategory) {
                View toolbarRight = LayoutInflater.from(getActivity()).inflate(R.layout.view_yaoqi_toolbar_right, getToolbar(), false);
                toolbarRight.findViewById(R.id.ll_change).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPharmaSelect();
                    }
                });
                setToolbarRightView(toolbarRight);
            }
        }
    }

    /**
     * Asks the category2 and category3 adapters to run their dialog check; onFragmentResult calls
     * this when helper playback completes.
     */
    public final void refreshHelperAdapters() {
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title) ||
                    getResString(R.string.video_record_list_category3).equals(category.title)) {
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (null != recyclerView) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof YaoQiRecordAdapter) {
                        ((YaoQiRecordAdapter) adapter).requestDialogCheck();
                    }
                }
            }
        }
    }

    /**
     * On success the whole pharma list result goes to WSSelectUGCFragment under "result";
     * failures, no network and unsuccessful results are dropped without any message.
     */
    public final void showPharmaSelect(){
        request(AppCBSApi.class, "yaoQiPharmaList", new HashMap<>(), new ApiCallback<YaoQiPharmaListResult>() {
            @Override
            public void onRequest(Call<YaoQiPharmaListResult> call) {

            }

            @Override
            public void onResponse(Call<YaoQiPharmaListResult> call, YaoQiPharmaListResult result) {
                if(result != null && result.isSuccess()){
                    WSSelectUGCFragment pharmaFragment = new WSSelectUGCFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    pharmaFragment.setArguments(bundle);
                    showFragment(pharmaFragment);
                }

            }

            @Override
            public void onFailure(Call<YaoQiPharmaListResult> call, Throwable t) {

            }

            @Override
            public void onNoNetwork(Call<YaoQiPharmaListResult> call) {

            }

            @Override
            public void onWaiting(Call<YaoQiPharmaListResult> call) {

            }
        });
    }
    /**
     * Push arguments pick the tab and, for done types, the sub-tab: DoneRerecord gives "1",
     * DoneIng "2", DoneDone "3" and DoneOnline "4". doneStatus is set before selectCategory, and
     * this runs before the first reload in onContentViewCreated, so that reload uses the pushed
     * sub-tab.
     */
    public final void handlePushType() {
        Bundle data = getArguments();
        if (null == data) return;
        String type = data.getString("PushType", "");
        if ("VideoRecordListWait".equals(type)) {
            selectCategory(1);
        } else if ("VideoRecordListDoneRerecord".equals(type)) {
            doneStatus = "1";
            selectCategory(2);
            resetDoneTabs();
        } else if ("VideoRecordListDoneDone".equals(type)) {
            doneStatus = "3";
            selectCategory(2);
            resetDoneTabs();
        } else if ("VideoRecordListDoneIng".equals(type)) {
            doneStatus = "2";
            selectCategory(2);
            resetDoneTabs();
        } else if ("VideoRecordListDoneOnline".equals(type)) {
            doneStatus = "4";
            selectCategory(2);
            resetDoneTabs();
        }
    }

    /**
     * Missing status info counts as open, which gives normal incremental paging on the category1
     * tab.
     */
    public final boolean isUgcPageOpen() {
        SP sp = SP.getInstance();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        return null == statusInfo || statusInfo.isOpenUgcPage();
    }

    /**
     * Header: 14pt bold centred on light orange; column title: 10pt bold centred on 25% grey;
     * body: 10pt left-aligned; all with thin borders. A WriteException is printed and leaves
     * whichever formats were already assigned.
     */
    public final void createWorkbookFormats() {

        try {
            // 1. 表头标题样式
            WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
            headerFormat = new WritableCellFormat(headerFont);
            headerFormat.setAlignment(Alignment.CENTRE);
            headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            headerFormat.setBackground(Colour.LIGHT_ORANGE);


            // 2. 列标题样式
            WritableFont titleFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            titleFormat = new WritableCellFormat(titleFont);
            titleFormat.setAlignment(Alignment.CENTRE);
            titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleFormat.setBackground(Colour.GRAY_25);

            // 3. 普通数据行样式
            WritableFont normalFont = new WritableFont(WritableFont.ARIAL, 10);
            bodyFormat = new WritableCellFormat(normalFont);
            bodyFormat.setAlignment(Alignment.LEFT);
            bodyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the file from scratch: deletes any old file, creates an empty one, writes sheet 0
     * with the header row and closes it. Errors are printed and swallowed, and the workbook is
     * closed in finally whenever it was opened.
     */
    public final void writeExcelFile(String filePath) {
        createWorkbookFormats();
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
            // Sheet index 0 is the one exportToExcel reads back and extends.
            WritableSheet sheet = workbook.createSheet("待拍问题", 0);

            // 只显示标题
            sheet.addCell(new Label(0, 0, filePath, headerFormat));
            sheet.addCell(new Label(0, 0, "问题标题", titleFormat));

            workbook.write();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            try {
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A jxl Workbook loaded from a file is read-only, so the file is read, copied into a writable
     * workbook over the same path, extended and written. Titles go in column 0 from row 1 down,
     * below the header row; for example three titles fill rows 1, 2 and 3. A null or empty list
     * writes nothing and shows no dialog.
     */
    public final void exportToExcel(List<String> needExportData, String filePath) {
        FileInputStream is = null;
        WritableWorkbook workbook = null;
        try {
            if (null != needExportData && needExportData.size() > 0) {
                WorkbookSettings resource = new WorkbookSettings();
                resource.setEncoding("UTF-8");
                is = new FileInputStream(new File(filePath));
                Workbook wbs = Workbook.getWorkbook(is);
                workbook = Workbook.createWorkbook(new File(filePath), wbs);
                // 取第一个工作表
                WritableSheet sheet = workbook.getSheet(0);

                // Widens column 0 to 66 characters so long titles fit.
                sheet.setColumnView(0, 66);

                // 逐行写入问题标题
                for (int i = 0; i < needExportData.size(); i++) {
                    String title = needExportData.get(i);
                    sheet.addCell(new Label(0, i + 1, title, bodyFormat));
                }

                workbook.write();
                // The success dialog is posted to the main thread only after the write call
                // returns without an exception.
                mainHandler.post(this::showExportSuccessDialog);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The writable workbook is closed before the input stream it was copied from.
            try {
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the wait-list action for the rows to export, with export=1, then confirms the count
     * before writing. Example: 12 rows give a dialog mentioning 12; zero or null rows give a toast
     * and no dialog.
     */
    public final void requestExport(){
        Map<String, String> params = new HashMap<>();
        params.put("export", "1");
        params.put("pharma_id", pharmaId);
        request(AppCBSApi.class, "yaoQigetVideoRecordWaitList", params,new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(Call<VideoRecordListResult> call) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                //显示等待
                showLoading();
            }

            @Override
            public void onResponse(Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                hideLoading();
                if (null != response) {
                    if (response.isSuccess()) {
                        List<VideoRecordListResult.VideoRecord> needExportVideo = response.getVideoRecords();
                        int exportCount = 0;
                        if (null != needExportVideo && !needExportVideo.isEmpty()) exportCount = needExportVideo.size();

                        if (exportCount > 0) {
                            String tip = String.format(Locale.CHINESE, "将为您导出%d条待拍问题。", exportCount);
                            // Confirming runs exportRecordsNow with the fetched rows; cancelling
                            // calls an empty method.
                            showConfirmDialog(tip, "立即导出", "不导了", () -> exportRecordsNow(needExportVideo), () -> noop(), null);
                        } else {
                            toast("无待拍问题");
                        }
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }

            }

            @Override
            public void onFailure(Call<VideoRecordListResult> call, Throwable t) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordListResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onWaiting(Call<VideoRecordListResult> call) {
                // onWaiting repeats onRequest, so a waiting state also logs and shows the loading
                // dialog.
                onRequest(call);
            }

            private void noop() {
            }
        });
    }
    private void exportRecordsNow(List exportList) {
        exportRecords(this, exportList);
    }

    /**
     * Sends the tell-us request with no parameters. Code 45001 is handled apart from other
     * failures: it shows no toast, and a non-empty message opens an error dialog whose confirm
     * opens MainActivity and closes this screen.
     */
    public final void requestTellUs(){
        Map<String, String> params = new HashMap<>();
        request(AppCBSApi.class, "videoRecordSelectTellUs", params, new ApiCallback<VideoRecordTellUsResult>() {
            @Override
            public void onRequest(Call<VideoRecordTellUsResult> call) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                //显示等待
                showLoading();
            }

            @Override
            public void onResponse(Call<VideoRecordTellUsResult> call, VideoRecordTellUsResult response) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                hideLoading();
                if (null != response) {
                    if (response.isSuccess()) {
                        showConfirmDialog(getResString(R.string.video_record_list_str_53), getResString(R.string.video_record_list_str_54), null, null);
                    } else {
                        if (response.getCode() != 45001){
                            toast(response.getMsg());
                        }
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }

                if (null != response && response.getCode() == 45001){
                    String showStr = response.getMsg();
                    if (!TextUtils.isEmpty(showStr)) {
                        SP.getInstance().showErrorDialog(WSYaoQiRecordListFragment.this, showStr, () -> {
                            openMainActivity();
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoRecordTellUsResult> call, Throwable t) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordTellUsResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onWaiting(Call<VideoRecordTellUsResult> call) {
                onRequest(call);
            }


            // MainActivity is started only while attached to an activity, but finish is called
            // either way.
            private void openMainActivity() {
                FragmentActivity activity = getActivity();
                if (null != activity) startActivity(new Intent(activity, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Sends page and pharma_id, plus review_status and dataselect for the done tab. The cache key
     * is built now, before the request, so it reflects doneStatus at send time.
     */
    public final void loadRecordsPage(final Category category, final boolean curUpdate, final int curPage,String reqAction, final boolean showProgress) {
        if (null == category) return;

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(curPage));
        params.put("pharma_id", pharmaId);
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            String reviewStatus = "";
            // Sub-tab to review_status mapping: "1" sends "2", "2" sends "1", "3" sends "3", "4"
            // sends "4"; any other doneStatus sends an empty string.
            if ("1".equals(doneStatus)) {
                reviewStatus = "2";
            } else if ("2".equals(doneStatus)) {
                reviewStatus = "1";
            } else if ("3".equals(doneStatus)) {
                reviewStatus = "3";
            }else if ("4".equals(doneStatus)) {
                reviewStatus = "4";
            }
            params.put("review_status", reviewStatus);
            params.put("dataselect", dateSort);
        }

        RecordKey requestKey = buildKey(category);
        request(AppCBSApi.class, reqAction, params, new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(Call<VideoRecordListResult> call) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    //显示等待
                    showLoading();
                }
                // An empty list shows the in-list loading view; a list with rows hides it so
                // existing rows stay visible during the request.
                UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                if (null != recyclerView) {
                    boolean isEmpty = recyclerView.getAdapter().getItemCount() <= 0;
                    if (isEmpty) {
                        recyclerView.post(() -> recyclerView.showLoadingView());
                    } else {
                        recyclerView.post(() -> recyclerView.hideLoadingView());
                    }
                }
            }

            @Override
            public void onResponse(Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    hideLoading();
                }
                if (null != response && response.isSuccess()) {
                    UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                    // A detached recycler only ends its refresh and load-more state, and the
                    // method returns before caching, so such a response is dropped along with its
                    // 45001 handling.
                    if (null != recyclerView && recyclerView.isAttachedToWindow()) {
                        RecordKey key = requestKey;
                        List<VideoRecordListResult.VideoRecord> loadMoreData = response.getVideoRecords();
                        // Page results are merged into the cached list for the key built when the
                        // request was sent. If the done sub-tab changed mid-request, the rows are
                        // cached under their own tab and not shown.
                        List<VideoRecordListResult.VideoRecord> allData = (List<VideoRecordListResult.VideoRecord>) WSYaoQiRecordListFragment.getRecordsByKey(WSYaoQiRecordListFragment.this).get(key);
                        // Example: a load-more with 20 cached rows and 10 new ones leaves 30 rows;
                        // a refresh clears the cache first and leaves 10.
                        if (null == allData) allData = new ArrayList<>();
                        if (curUpdate) allData.clear();
                        if (null != loadMoreData) allData.addAll(loadMoreData);
                        WSYaoQiRecordListFragment.getRecordsByKey(WSYaoQiRecordListFragment.this).put(key, allData);
                        if (!key.equals(buildKey(category))) {
                            return;
                        }
                        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                            // category1 responses pass the select lock number to SP.
                            SP.getInstance().setNumericText(response.getSelectLockNum());
                        }
                        // 处理数据
                        updateRecordList(WSYaoQiRecordListFragment.this, loadMoreData, allData, category, curUpdate, true);

                        // 更新 count
                        updateNums(WSYaoQiRecordListFragment.this,category, response.getSelectLockNum(), response.getNums(), response.getDoneNums());

                        // 刷新筛选按钮状态
                        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                            resetDoneTabsStatic(WSYaoQiRecordListFragment.this);
                        }
                    } else {
                        if (null != recyclerView) {
                            recyclerView.hideLoadingView();
                            recyclerView.finishRefresh();
                            recyclerView.finishLoadMore();
                        }
                        return;
                    }
                } else {
                    // A null or unsuccessful response stops the list spinners and falls through to
                    // the 45001 check below.
                    UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                    if (null != recyclerView) {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }

                // Code 45001 with a non-empty message opens an error dialog whose confirm opens
                // MainActivity and closes this screen.
                if (null != response && response.getCode() == 45001){
                    String showStr = response.getMsg();
                    if (!TextUtils.isEmpty(showStr)) {
                        SP.getInstance().showErrorDialog(WSYaoQiRecordListFragment.this, showStr, () -> {
                            openMainActivity();
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<VideoRecordListResult> call, Throwable t) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    hideLoading();
                }
                // A failed call ends refresh and load-more on the list but leaves its in-list
                // loading view as it was.
                UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                if (null != recyclerView) {
                    recyclerView.finishRefresh();
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onNoNetwork(Call<VideoRecordListResult> call) {
                if (showProgress) {
                    hideLoading();
                }
                UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                if (null != recyclerView) {
                    // No network posts the spinner stop to the recycler's UI thread.
                    recyclerView.post(() -> {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    });
                }
            }

            @Override
            public void onWaiting(Call<VideoRecordListResult> call) {
                onRequest(call);
            }


            private void openMainActivity() {
                FragmentActivity activity = getActivity();
                if (null != activity) startActivity(new Intent(activity, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * A refresh (curUpdate true) always requests page 1. Load-more adds one to the stored page,
     * except on the category1 tab with isUgcPageOpen false, where it stays at 1. No stored page
     * counts as 1, so the first load-more requests 2; for example a stored 2 on the category2 tab
     * stores and requests 3.
     */
    public final void loadPage(final Category category, final boolean curUpdate, final boolean showProgress) {
        if (null == category) return;

        int _page = 1;
        RecordKey key = buildKey(category);
        Integer page = pageNumbers.get(key);
        if (null != page) _page = page;
        if (!curUpdate) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (isUgcPageOpen()) {
                    pageNumbers.put(key, ++_page);
                } else {
                    pageNumbers.put(key, _page = 1);
                }
            } else {
                pageNumbers.put(key, ++_page);
            }
        } else {
            pageNumbers.put(key, _page = 1);
        }
        // showProgress only controls the blocking wait dialog; curUpdate decides whether cached rows
        // are replaced or appended.
        loadDoneData(category, curUpdate, _page,showProgress);
    }

    /**
     * Picks the list action by tab title; an unknown title sends no request.
     */
    private void loadDoneData(Category category, boolean curUpdate, int _page, boolean showProgress) {
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            loadRecordsPage(category, curUpdate, _page,"yaoQigetVideoRecordSelectList",showProgress);
        } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            loadRecordsPage(category, curUpdate, _page,"yaoQigetVideoRecordWaitList", showProgress);
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            loadRecordsPage(category, curUpdate, _page,"yaoQigetVideoRecordDoneList",showProgress);
        }
    }

    /**
     * Same page math as loadPage, but only the category2 tab sends a request.
     */
    public final void loadWaitPage(final Category category, final boolean curUpdate, final boolean showProgress) {
        if (null == category) return;

        int _page = 1;
        RecordKey key = buildKey(category);
        Integer page = pageNumbers.get(key);
        if (null != page) _page = page;
        if (!curUpdate) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (isUgcPageOpen()) {
                    pageNumbers.put(key, ++_page);
                } else {
                    pageNumbers.put(key, _page = 1);
                }
            } else {
                pageNumbers.put(key, ++_page);
            }
        } else {
            pageNumbers.put(key, _page = 1);
        }

        if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            loadWaitRecordsPage(category,curUpdate, _page,"yaoQigetVideoRecordWaitList",showProgress);
        }
    }

    /**
     * Same parameters as loadRecordsPage, but on success only the cache, the select lock number
     * and the counts change; rows are not pushed to the adapter, and the list's refresh state is
     * not ended on success.
     */
    public final void loadWaitRecordsPage(final Category category, final boolean curUpdate, final int curPage, String reqAction, final boolean showProgress) {
        if (null == category) return;

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(curPage));
        params.put("pharma_id", pharmaId);
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            String reviewStatus = "";
            if ("1".equals(doneStatus)) {
                reviewStatus = "2";
            } else if ("2".equals(doneStatus)) {
                reviewStatus = "1";
            } else if ("3".equals(doneStatus)) {
                reviewStatus = "3";
            } else if ("4".equals(doneStatus)) {
                reviewStatus = "4";
            }
            params.put("review_status", reviewStatus);
            params.put("dataselect", dateSort);
        }

        request(AppCBSApi.class, reqAction, params, new ApiCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(Call<VideoRecordListResult> call) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    //显示等待
                    showLoading();
                }
            }

            @Override
            public void onResponse(Call<VideoRecordListResult> call, VideoRecordListResult response) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    hideLoading();
                }
                if (null != response && response.isSuccess()) {
                        // The key here is built when the response arrives, not when the request
                        // was sent, so the rows go to the key for the current doneStatus.
                        RecordKey key = WSYaoQiRecordListFragment.getKey(WSYaoQiRecordListFragment.this, category);
                        List<VideoRecordListResult.VideoRecord> loadMoreData = response.getVideoRecords();
                        List<VideoRecordListResult.VideoRecord> allData = (List<VideoRecordListResult.VideoRecord>) WSYaoQiRecordListFragment.getRecordsByKey(WSYaoQiRecordListFragment.this).get(key);
                        if (null == allData) allData = new ArrayList<>();
                        if (curUpdate) allData.clear();
                        if (null != loadMoreData) allData.addAll(loadMoreData);
                        WSYaoQiRecordListFragment.getRecordsByKey(WSYaoQiRecordListFragment.this).put(key, allData);
                        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                            SP.getInstance().setNumericText(response.getSelectLockNum());
                        }
                        // 更新 count
                        updateNums(WSYaoQiRecordListFragment.this,category, response.getSelectLockNum(), response.getNums(), response.getDoneNums());
                        // 刷新筛选按钮状态
                        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                            resetDoneTabsStatic(WSYaoQiRecordListFragment.this);
                        }
                } else {
                    // A null or unsuccessful response stops the list spinners, then the 45001
                    // check below runs as in loadRecordsPage.
                    UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                    if (null != recyclerView) {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }

                if (null != response && response.getCode() == 45001){
                    String showStr = response.getMsg();
                    if (!TextUtils.isEmpty(showStr)) {
                        SP.getInstance().showErrorDialog(WSYaoQiRecordListFragment.this, showStr, () -> {
                            openMainActivity();
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<VideoRecordListResult> call, Throwable t) {
                Logger2.debug("WSVideoRecordListFragment", call.toString());
                if (showProgress) {
                    hideLoading();
                }
                UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                if (null != recyclerView) {
                    recyclerView.finishRefresh();
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onNoNetwork(Call<VideoRecordListResult> call) {
                if (showProgress) {
                    hideLoading();
                }
                UIRecyclerView recyclerView = (UIRecyclerView) WSYaoQiRecordListFragment.getRecyclerViews(WSYaoQiRecordListFragment.this).get(category);
                if (null != recyclerView) {
                    recyclerView.post(() -> {
                        recyclerView.hideLoadingView();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    });
                }
            }

            @Override
            public void onWaiting(Call<VideoRecordListResult> call) {
                onRequest(call);
            }


            private void openMainActivity() {
                FragmentActivity activity = getActivity();
                if (null != activity) startActivity(new Intent(activity, MainActivity.class));
                finish();
            }
        });
    }

}
