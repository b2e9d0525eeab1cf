/*
 * Shows a three-tab list of voice entries by review status (pending, rejected, passed), where each
 * tab pages through results from the getVoiceKnowledgeList request. Tab switches, pull-to-refresh,
 * load-more, fragment results, month picks and sort taps all end in loadVoices. loadVoices tracks
 * each tab's page in pageByCategory and its accumulated items in voiceListsByCategory, keyed by
 * the Category objects built in onViewCreated. Each tab's recycler is captured when it is created
 * so a response can update the right list. Month filter and sort order are shared fields that
 * reach the request only for the passed tab, and the subclass supplies the type code.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VoiceKnowledgeListResult;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.Logger2;
import unnamed.ActivityViewModel;

/**
 * Subclasses supply getType(), which is sent as the "type" request parameter and picks which
 * tracking event fires when the rejected tab is tapped.
 */
public abstract class UCCategoryListFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Order matters: position is the tab index used by the pager, and updateCategoryCounts reads
     * positions 0, 1 and 2 as the waiting, not-passed and passed counts.
     */
    private List<Category> categories = new ArrayList<>();

    /**
     * Items are accumulated across pages per tab; as HashMap keys, Category objects are matched
     * through their equals and hashCode.
     */
    private Map<Category, List<VoiceKnowledgeListResult.Voice>> voiceListsByCategory = new HashMap<>();

    /**
     * Holds the last page requested per tab; loadVoices writes it before the request is issued.
     */
    private Map<Category, Integer> pageByCategory = new HashMap<>();

    /**
     * Filled by onRecyclerCreated; a tab with no registered recycler still has its data stored,
     * but no view is updated.
     */
    private Map<Category, UIRecyclerView> recyclerViewsByCategory = new HashMap<>();

    /**
     * 1 is the default order, and toggleSortOrder moves between 2 and 3 after the first tap.
     */
    private int sortOrder = 1;

    // 按月查询时月份格式为201608，不按月时全传0
    private String month = "0";

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_category_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing first means a second onViewCreated on the same instance starts from empty maps
        // instead of adding the three tabs again.
        categories.clear();
        voiceListsByCategory.clear();
        pageByCategory.clear();
        recyclerViewsByCategory.clear();
        // Tab order is pending, rejected, passed, while their status codes (the third argument)
        // are "1", "3", "2", so a tab's position does not equal its code.
        categories.add(new Category(4, getResString(R.string.user_category_review), "1", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_fail), "3", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_success), "2", 0));

        // The view and its listeners are configured before the first request is made.
        setupCategoryView();

        loadFirstCategory();
    }

    @Override
    public void onFragmentResult(String tag, Bundle extras) {
        // Modify, append and refresh results reload every tab from page 1, while a delete reloads
        // only the tab currently shown; any other tag is ignored.
        if ("VoiceKnowledgeModifySuccess".equals(tag)) {
            reloadAllCategories();
        } else if ("VoiceKnowledgeDeleteSuccess".equals(tag)) {
            reloadCurrentCategory();
        } else if ("VoiceKnowledgeAppendSuccess".equals(tag)) {
            reloadAllCategories();
        } else if ("RefreshVoiceList".equals(tag)) {
            reloadAllCategories();
        }
    }

    /**
     * The returned value is sent as "type" and compared with "1" and "2" when the rejected tab is
     * clicked.
     */
    protected abstract String getType();

    /**
     * Loads only the first tab from page 1; other tabs load when they are selected, and nothing
     * happens if there are no categories.
     */
    public void loadFirstCategory() {
        if (categories.size() > 0) {
            loadVoices(categories.get(0), true);
        }
    }

    /**
     * Does nothing when the layout has no category view; categories are handed over last, after
     * every listener and view option is set.
     */
    private void setupCategoryView() {
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            categoryView.setFragment(this);
            categoryView.setContentAdapterClass(UCCategoryListAdapter.class);
            categoryView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            categoryView.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            categoryView.setPagerTopContextView(R.layout.view_h_line_uc_category_pager_top);
            categoryView.setCategoryItemEqually();
            categoryView.setRefreshView(R.layout.view_recycler_refresh);
            categoryView.setLoadMoreView(R.layout.view_recycler_loadmore);
            categoryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Guards against a pager position outside the category list.
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        // Tabs are identified by comparing their title with the string resource,
                        // not by position.
                        if (getResString(R.string.user_category_review_success).equals(category.title)) {
                            // 清除按月查询时传参
                            month = "0";

                            // 切换tab后将排序按钮恢复成默认状态
                            sortOrder = 1;
                            // Empty year and month make showQueryMonth fall back to the default
                            // label.
                            showQueryMonth("", "");
                            TextView playCount = (TextView) findView(R.id.play_count);
                            if (playCount != null) {
                                Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                playCount.setCompoundDrawables(null, null, drawable, null);
                            }
                            // 只有已通过才有月份筛选和排序, 切换到已通过时重新从第一页加载
                            loadVoices(category, true);
                        } else {
                            // A tab that was never loaded (null) or came back empty is fetched
                            // again on every visit; a tab with cached items is left as is.
                            List<VoiceKnowledgeListResult.Voice> voices = voiceListsByCategory.get(category);
                            if (voices == null || voices.size() <= 0) {
                                loadVoices(category, true);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // 注册各分类列表创建、下拉刷新和加载更多的回调
            categoryView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView uiRecyclerView) {
                    // Registration is what lets loadVoices callbacks find this tab's list later.
                    recyclerViewsByCategory.put(category, uiRecyclerView);
                }

                @Override
                public void onRefresh(Category category, UIRecyclerView uiRecyclerView) {
                    // Pull-to-refresh restarts the tab at page 1, and the next line's load-more
                    // advances one page.
                    loadVoices(category, true);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView uiRecyclerView) {
                    loadVoices(category, false);
                }
            });

            final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Only the passed tab gets a header; every other tab receives null and shows no top
            // container.
            categoryView.setOnCreateRecyclerTopContainerListener(new UICategoryRecyclerView.OnCreateRecyclerTopContainerListener() {
                @Override
                public View onCreateTopContainer(Category category, ViewGroup recyclerParent) {
                    View view = null;
                    // 位于已通过列表顶部的按钮(按月查询，排序等)
                    if (getResString(R.string.user_category_review_success).equals(category.title)) {
                        view = layoutInflater.inflate(R.layout.view_category_recycler_top_context, recyclerParent, false);
                        TextView queryMonth = (TextView) view.findViewById(R.id.query_month);
                        if (queryMonth != null) {
                            queryMonth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMonthPicker();
                                }
                            });
                        }

                        TextView playCount = (TextView) view.findViewById(R.id.play_count);
                        if (playCount != null) {
                            // The icon reflects sortOrder when the header is built: 1 gives the
                            // two-way arrow, and any other value gives the sort icon, marked
                            // selected only for 3.
                            if (sortOrder == 1) {
                                // 设置右侧双向箭头
                                Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                playCount.setCompoundDrawables(null, null, drawable, null);


                            } else {
                                // 设置右侧倒三角
                                Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                playCount.setCompoundDrawables(null, null, drawable, null);
                                // 播放排序选中状态颜色
                                playCount.setSelected(sortOrder == 3 ? true : false);
                            }
                                // Each tap advances the sort order and reloads the visible tab.
                                playCount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleSortOrder();
                                    }
                                });
                        }
                    }
                    return view;
                }
            });

            // 注册分类的点击事件, 点击驳回时上报统计事件
            categoryView.setOnCategoryClickListener(new UICategoryRecyclerView.OnCategoryClickListener() {

                @Override
                public void onCategoryClick(Category category) {
                    // Tracking fires only for the rejected tab: type "1" sends 430003, type "2"
                    // sends 440003, and any other type sends nothing.
                    if (getResString(R.string.user_category_review_fail).equals(category.title)) {
                        String type = getType();
                        if ("1".equals(type)) {
                            trackEvent("430003");
                        } else if ("2".equals(type)) {
                            trackEvent("440003");
                        }
                    }
                }
            });

            categoryView.setCategories(categories);
        }
    }

    // 加载数据后更新每个分类条目后面的数字
    private void updateCategoryCounts(VoiceKnowledgeListResult result) {
        // Counts come from whichever tab's response arrived, so all three labels refresh whenever
        // any tab loads.
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            categoryView.setCategoryCount(categories.get(0).title, String.valueOf(result.getWaitNum()));
            categoryView.setCategoryCount(categories.get(1).title, String.valueOf(result.getNopassNum()));
            categoryView.setCategoryCount(categories.get(2).title, String.valueOf(result.getPassNum()));
        }
    }

    private void showMonthPicker() {
        SimpleDateSelector monthPicker = new SimpleDateSelector();
        monthPicker.setOnDateSelectListener(new SimpleDateSelector.DateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // The inner month parameter shadows the field, hence the qualified name; e.g. year
                // "2016" and month "8" give "201608", while a two-digit month such as "11" is used
                // unchanged.
                UCCategoryListFragment.this.month = String.format(Locale.CHINESE, "%s%s",
                        year, month.length() == 1 ? "0" + month : month);
                // The unpadded month is passed on because showQueryMonth pads it by itself.
                UCCategoryListFragment.this.showQueryMonth(year, month);
                // Reloads the visible tab from page 1; the new month reaches the request only if
                // that tab is the passed tab.
                reloadCurrentCategory();
            }
        });
        showFragment(monthPicker);
    }

    // 设置顶部按月查询的文字提示, 未指定年月时显示默认提示, 指定年月后显示带年月(如2016-08)的提示
    private void showQueryMonth(String year, String month) {
        // Does nothing while no query_month view is present, e.g. before the passed tab's header
        // has been created.
        TextView queryMonth = (TextView) findView(R.id.query_month);
        if (queryMonth != null) {
            if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) {
                queryMonth.setText(getResString(R.string.uc_voice_query_month));
            } else {
                // E.g. year "2016" and month "8" become "2016-08" before being placed into the
                // format string.
                queryMonth.setText(formatResString(R.string.uc_voice_query_month1, String.format(Locale.CHINESE, "%s-%s",
                        year, month.length() == 1 ? "0" + month : month)));
            }
        }
    }

    /**
     * Does nothing if the header view is absent. After the first tap, the order never returns to 1
     * until entering the passed tab again resets it.
     */
    private void toggleSortOrder() {
        TextView playCount = (TextView) findView(R.id.play_count);
        if (playCount != null) {
            // From the default, successive taps give 2, 3, 2, 3.
            if (sortOrder == 1) {
                sortOrder = 2;
            } else if (sortOrder == 2) {
                sortOrder = 3;
            } else if (sortOrder == 3) {
                sortOrder = 2;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            playCount.setCompoundDrawables(null, null, drawable, null); // 设置右侧倒三角图片
            // 播放排序选中状态颜色
            playCount.setSelected(sortOrder == 3 ? true : false);
            reloadCurrentCategory();
        }
    }

    /**
     * Uses the pager's current index into categories; an out-of-range index or a missing view
     * loads nothing.
     */
    private void reloadCurrentCategory() {
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            int index = categoryView.getCurrentItem();
            if (index >= 0 && index < categories.size()) {
                Category category = categories.get(index);
                if (category != null) {
                    loadVoices(category, true);
                }
            }
        }
    }

    // 重新从第一页加载所有分类
    private void reloadAllCategories() {
        // Each tab is requested separately, so this issues one request per category.
        for (Category category : categories) {
            loadVoices(category, true);
        }
    }

    // 加载数据, isRefresh: true刷新(page=1), false加载更多(page加1)
    private void loadVoices(final Category category, final boolean isRefresh) {
        // A tab with no stored page counts as page 1, so its first load-more asks for page 2;
        // after a refresh sets 1, two load-mores send 2 and then 3.
        Integer oldPage = pageByCategory.get(category);
        int page = 1;
        if (oldPage != null) {
            page = oldPage;
        }
        if (isRefresh) {
            page = 1;

            pageByCategory.put(category, page);
        } else {
            page ++;

            pageByCategory.put(category, page);
        }

        // If either piece of user info or the category is null, the page counter is already
        // updated but no request is sent and no refresh indicator is stopped.
        UserInfoResult.UserAuthInfo authInfo = AppConfig.getInstance().getUserAuthInfo();
        UserInfoResult.UserStatusInfo statusInfo = AppConfig.getInstance().getUserStatusInfo();
        if (authInfo != null && statusInfo != null && category != null) {
            // 给个默认值, 待审和驳回都不支持: 按月筛选, 按播放数排序
            int order = sortOrder;
            String queryMonth = month;
            // Pending and rejected tabs always send order 1 and month "0", whatever the shared
            // fields hold.
            if (!getResString(R.string.user_category_review_success).equals(category.title)) {
                order = 1;
                queryMonth = "0";
            }
            // Captured as final so the adapter receives the order used for this request, even if
            // sortOrder changes before the response arrives.
            final int listOrder = order;
            Map<String,String> paramsMap = new HashMap<String,String>();
            paramsMap.put("doctor_id", statusInfo.getDoctorId());
            paramsMap.put("userstatus", String.valueOf(statusInfo.getUserStatus()));
            paramsMap.put("type", getType());
            paramsMap.put("voice_status", category.titleCode); // 1待审，2已通过，3已驳回
            paramsMap.put("order", String.valueOf(listOrder));
            paramsMap.put("month", queryMonth);
            paramsMap.put("page", String.valueOf(page));

            // The request completes asynchronously, and its callbacks rely on the captured
            // category and isRefresh.
            request(AppCBSApi.class, "getVoiceKnowledgeList", paramsMap, new ApiCallback<VoiceKnowledgeListResult>() {
                @Override
                public void onRequest(Call<VoiceKnowledgeListResult> call) {
                }

                @Override
                public void onWaiting(Call<VoiceKnowledgeListResult> call) {
                }

                @Override
                public void onNoNetwork(Call<VoiceKnowledgeListResult> call) {
                    Logger2.debug("UCCategoryListFragment", call.toString());
                    // Without a network, the error view replaces the list only when it has no
                    // items; existing items stay visible and the refresh indicator is left
                    // running.
                    UIRecyclerView recyclerView = recyclerViewsByCategory.get(category);
                    if (recyclerView != null) {
                        recyclerView.hideNoDataView();
                        boolean empty = recyclerView.getAdapter().getItemCount() <= 0;
                        if (empty) {
                            recyclerView.showErrorView();
                        } else {
                            recyclerView.hideErrorView();
                        }
                    }
                }

                @Override
                public void onResponse(Call<VoiceKnowledgeListResult> call, @Nullable VoiceKnowledgeListResult result) {
                    Logger2.debug("UCCategoryListFragment", call.toString());
                    // A null or unsuccessful result only stops the refresh or load-more indicator
                    // and keeps current items.
                    if (result != null && result.isSuccess()) {
                        List<VoiceKnowledgeListResult.Voice> voices = result.getVoiceList();


                        // The stored list is reused: a refresh clears it before appending, while
                        // load-more appends, e.g. 10 items from page 1 plus 10 from page 2 gives
                        // 20.
                        List<VoiceKnowledgeListResult.Voice> oldVoices = voiceListsByCategory.get(category);
                        if (oldVoices == null)
                            oldVoices = new ArrayList<>();
                        if (isRefresh) {
                            oldVoices.clear();
                        }
                        if (voices != null) {
                            oldVoices.addAll(voices);
                        }

                        // Needed when the list was newly created for a tab loaded for the first
                        // time.
                        voiceListsByCategory.put(category, oldVoices);

                        // 昨日新增、本月新增和在线的名字和数字
                        TextView yesterday = (TextView) findView(R.id.name_newly_yesterday);
                        // These header stats are overwritten by every successful response,
                        // whichever tab it belongs to.
                        if (yesterday != null) {
                            yesterday.setText(result.getYesterdayName());
                        }
                        TextView monthNewly = (TextView) findView(R.id.name_newly_month);
                        if (monthNewly != null) {
                            monthNewly.setText(result.getMonthName());
                        }
                        TextView online = (TextView) findView(R.id.name_online);
                        if (online != null) {
                            online.setText(result.getOnlineName());
                        }
                        TextView nameYesterdayNum = (TextView) findView(R.id.count_newly_yesterday);
                        if (nameYesterdayNum != null) {
                            nameYesterdayNum.setText(String.valueOf(result.getYesterdayNum()));
                        }
                        TextView nameMonthNum = (TextView) findView(R.id.count_newly_month);
                        if (nameMonthNum != null) {
                            nameMonthNum.setText(String.valueOf(result.getMonthNum()));
                        }
                        TextView ableOnlineNum= (TextView) findView(R.id.count_online);
                        if (ableOnlineNum != null) {
                            ableOnlineNum.setText(String.valueOf(result.getOnlineNum()));
                        }

                        // 通过返回的数据更新每个分类条目后面的数字(如知识通过: 30)
                        updateCategoryCounts(result);

                            // 更新Recycler的数据
                        UIRecyclerView recyclerView = recyclerViewsByCategory.get(category);
                        if (recyclerView != null) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            // Items reach the adapter only when it is a UCCategoryListAdapter, the
                            // content adapter class set in setupCategoryView.
                            if (adapter instanceof UCCategoryListAdapter) {
                                ((UCCategoryListAdapter)adapter).updateVoices(oldVoices, listOrder);
                            }
                            if (isRefresh) {
                                recyclerView.finishRefresh(); // 停止下拉刷新
                            } else {
                                recyclerView.finishLoadMore(); // 停止上拉加载更多
                            }
                            recyclerView.hideErrorView();
                            // The empty check reads the adapter count after the update, so it
                            // reflects the merged list.
                            boolean empty = recyclerView.getAdapter().getItemCount() <= 0;
                            if (empty) {
                                recyclerView.showNoDataView();
                            } else {
                                recyclerView.hideNoDataView();
                            }

                                // A load-more that returns no new items while the list already has
                                // some marks the tab fully loaded; a refresh never does.
                                if (!isRefresh && (voices == null || voices.size() <= 0)
                                        && oldVoices.size() > 0) {
                                    recyclerView.setLoadAlled(); // 已全部加载完毕
                                }
                        }
                    } else {
                        // The failed response leaves stored items and page counter as they were.
                        UIRecyclerView recyclerView = recyclerViewsByCategory.get(category);
                        if (recyclerView != null) {
                            if (isRefresh) {
                                recyclerView.finishRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<VoiceKnowledgeListResult> call, Throwable tr) {
                    // On failure the error and no-data views are left as they are; only the
                    // indicator stops.
                    Logger2.debug("UCCategoryListFragment", call.toString());
                    UIRecyclerView recyclerView = recyclerViewsByCategory.get(category);
                    if (recyclerView != null) {
                        if (isRefresh) {
                            recyclerView.finishRefresh();
                        } else {
                            recyclerView.finishLoadMore();
                        }
                    }
                }
            });
        }
    }
}
