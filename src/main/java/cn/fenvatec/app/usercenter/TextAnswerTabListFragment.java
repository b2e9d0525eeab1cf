/*
 * Shows answers split across three review-status tabs, each with its own cached list, page number
 * and recycler, and fetches them from the server page by page. onContentViewCreated defines the
 * tabs, setupCategoryTabs hands them to the category view, and then the first tab is loaded. Later
 * loads come from tab selection, pull-to-refresh, load-more, sort and month changes, and results
 * from other fragments. loadAnswers builds each request from the shared sort and month state. Its
 * callback merges the page into answersByCategory, updates the summary counters and tab counts,
 * and drives the recycler's loading, empty and finished states.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;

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

import unnamed.ActivityViewModel;
import unnamed.AnswerListAdapter;
import unnamed.ApiCallback;
import unnamed.Logger2;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class TextAnswerTabListFragment extends BaseFragment<ActivityViewModel> {
    private static final String TAG = "UCCategoryListFragment";

    // Order matters: setTabCounts reads indices 0, 1 and 2 as the pending, failed and passed tabs.
    public List<Category> categories = new ArrayList<>();
    // Keyed by Category instance. A tab's list is kept across load-more pages and cleared on
    // refresh.
    public Map<Category, List<AnswerListResult.Answer>> answersByCategory = new HashMap<>();
    // Last page requested per tab. With no entry, a load-more requests page 2, because the default
    // 1 is incremented.
    public Map<Category, Integer> pageByCategory = new HashMap<>();
    // Filled by onRecyclerCreated. A tab whose recycler is not registered yet still has its data
    // cached, but no view is updated.
    public Map<Category, UIRecyclerView> recyclerByCategory = new HashMap<>();

    // Sent as "order". It starts at 1, and toggleSortOrder then alternates between 2 and 3.
    public int sortOrder = 1;
    // Year and month with no separator, sent for voice answers. It is reset to "0" whenever the
    // passed tab is selected.
    public String compactMonth = "0";
    // Same month written as year-month with a hyphen, sent for text answers.
    public String month = "0";
    public AnswerMethod answerMethod = AnswerMethod.TEXT;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_category_list, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // Cleared first so that a recreated view does not append a second set of tabs.
        categories.clear();
        // The third argument becomes the "voice_status" parameter, so the tabs send "1", "3" and
        // "2" in display order.
        categories.add(new Category(4, getResString(R.string.user_category_review), "1", 0));

        categories.add(new Category(4, getResString(R.string.user_category_review_fail), "3", 0));

        categories.add(new Category(4, getResString(R.string.user_category_review_success), "2", 0));

        setupCategoryTabs();

        // Only the first tab is fetched up front. Other tabs load on selection when their cache is
        // empty.
        loadFirstCategory();
    }

    public final void toggleSortOrder() {
        // Nothing changes if the sort header is not in the current view.
        TextView sortView = (TextView) findView(R.id.play_count);
        if (sortView == null)
            return;

        // cycles 1 -> 2 -> 3 -> 2 -> 3 ...
        if (sortOrder == 1) {
            sortOrder = 2;
        } else if (sortOrder == 2) {
            sortOrder = 3;
        } else if (sortOrder == 3) {
            sortOrder = 2;
        }

        // From the first toggle on, the up-down icon set at tab selection is replaced by the
        // selectable sort drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        sortView.setCompoundDrawables(null, null, drawable, null);

        // Selected only at 3, so the drawable's selected state tells 2 apart from 3.
        sortView.setSelected(sortOrder == 3);

        // Reloads the visible tab from page 1. loadAnswers applies this sortOrder only when that
        // tab is the passed one.
        reloadCurrentCategory();
    }

    @Override
    public void onFragmentResult(String tag, Bundle data) {
        // A deletion reloads only the visible tab. A modification, an append or an explicit
        // refresh request reloads all three tabs.
        if ("KnowledgeModifySuccess".equals(tag)) {
            reloadAllCategories();
        } else if ("KnowledgeDeleteSuccess".equals(tag)) {
            reloadCurrentCategory();
        } else if ("KnowledgeAppendSuccess".equals(tag)) {
            reloadAllCategories();
        } else if ("RefreshQuestionList".equals(tag)) {
            reloadAllCategories();
        }
    }

    public abstract String getListType();

    // With refresh the tab restarts at page 1. Otherwise the stored page is incremented, so a
    // stored 3 requests page 4.
    public final void loadAnswers(final Category category, final boolean refresh) {
        int page = 1;
        Integer currentPage = pageByCategory.get(category);
        if (currentPage != null) {
            page = currentPage;
        }

        if (refresh) {
            page = 1;
            // The new page number is stored before the user-status and null checks below, which
            // may return without sending anything.
            pageByCategory.put(category, page);
        } else {
            page++;
            pageByCategory.put(category, page);
        }

        // No request is sent without stored user status.
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo == null)
            return;

        if (category == null)
            return;

        // sorting and month filter only apply to the "review success" tab
        int requestOrder = sortOrder;
        String requestCompactMonth = compactMonth;
        String requestMonth = month;
        if (!getResString(R.string.user_category_review_success).equals(category.title)) {
            // Other tabs are requested with the default sort and no month filter, leaving the
            // passed tab's chosen sort and month in place.
            requestOrder = 1;
            requestCompactMonth = "0";
            requestMonth = "0";
        }
        // Captured as a final value because the callback passes it to the adapter together with
        // the list.
        final int order = requestOrder;

        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userStatusInfo.getDoctorId());
        params.put("userstatus", String.valueOf(userStatusInfo.getUserStatus()));
        params.put("type", getListType());
        params.put("voice_status", category.titleCode);
        params.put("order", String.valueOf(order));
        // Text answers send the hyphenated month; any other method sends the compact form.
        if (answerMethod == AnswerMethod.TEXT) {
            params.put("month", requestMonth);
        } else {
            params.put("month", requestCompactMonth);
        }
        params.put("page", String.valueOf(page));

        // The API method is chosen by name, and text answers use their own endpoint.
        String methodName = "getAnswerList";
        if (answerMethod == AnswerMethod.TEXT) {
            methodName = "getTextAnswerList";
        }

        // The callback captures category and refresh, so each response updates the tab that made
        // the request, even if another tab is now shown.
        request(AppCBSApi.class, methodName, params, new ApiCallback<AnswerListResult>() {
            @Override
            public void onWaiting(Call<AnswerListResult> call) {
                // onWaiting reuses onRequest's loading-view logic.
                onRequest(call);
            }

            @Override
            public void onNoNetwork(Call<AnswerListResult> call) {

            }

            @Override
            public void onRequest(Call<AnswerListResult> call) {
                Logger2.debug(TAG, call.toString());
                UIRecyclerView hsRecycler = recyclerByCategory.get(category);
                if (hsRecycler != null) {
                    // The loading placeholder appears only when the list is empty and loading is
                    // enabled. A refresh of a filled list keeps its rows and hides the
                    // placeholder.
                    boolean ifAllEmpty = hsRecycler.getAdapter().getItemCount() <= 0;
                    if (ifAllEmpty && hsRecycler.isLoadingEnabled())
                        hsRecycler.showLoadingView();
                    else
                        hsRecycler.hideLoadingView();
                }
            }

            @Override
            public void onResponse(Call<AnswerListResult> call, AnswerListResult response) {
                Logger2.debug(TAG, call.toString());
                if (response != null && response.isSuccess()) {
                    List<AnswerListResult.Answer> responseAnswers = response.getAnswerList();

                    if (answerMethod == AnswerMethod.TEXT && responseAnswers != null) {
                        // A successful response may carry no answer list, which is skipped here
                        // and allowed for by the null check further down.
                        for (AnswerListResult.Answer answer : responseAnswers) {
                            try {
                                // For text answers, a server status of 5 sets the appeal flag to 5
                                // and any other status sets it to 0. The status is then replaced
                                // with the tab's code, so an answer in the failed tab ends up with
                                // status 3.
                                if (answer.getVoiceStatus() == 5) {
                                    answer.setIsAppeal(5);
                                } else {
                                    answer.setIsAppeal(0);
                                }
                                answer.setVoiceStatus(Integer.valueOf(category.titleCode));
                            } catch (NumberFormatException e) {
                                // non-numeric title code: keep the status from the server
                            }
                        }
                    }

                    // Created on first use, cleared on refresh and appended to on load-more, so it
                    // holds every page fetched since the last refresh.
                    List<AnswerListResult.Answer> answers = answersByCategory.get(category);
                    if (answers == null) {
                        answers = new ArrayList<>();
                    }
                    if (refresh) {
                        answers.clear();
                    }
                    if (responseAnswers != null)
                        answers.addAll(responseAnswers);
                    answersByCategory.put(category, answers);

                    // The summary labels and counts are looked up on the fragment view and
                    // overwritten by every successful response, whichever tab requested it.
                    TextView yesterdayNameView = (TextView) findView(R.id.name_newly_yesterday);
                    if (yesterdayNameView != null)
                        yesterdayNameView.setText(response.getYesterdayName());

                    TextView monthNameView = (TextView) findView(R.id.name_newly_month);
                    if (monthNameView != null)
                        monthNameView.setText(response.getMonthName());

                    TextView onlineNameView = (TextView) findView(R.id.name_online);
                    if (onlineNameView != null)
                        onlineNameView.setText(response.getOnlineName());

                    TextView yesterdayCountView = (TextView) findView(R.id.count_newly_yesterday);
                    if (yesterdayCountView != null)
                        yesterdayCountView.setText(String.valueOf(response.getYesterdayNum()));

                    TextView monthCountView = (TextView) findView(R.id.count_newly_month);
                    if (monthCountView != null)
                        monthCountView.setText(String.valueOf(response.getMonthNum()));

                    TextView onlineCountView = (TextView) findView(R.id.count_online);
                    if (onlineCountView != null)
                        onlineCountView.setText(String.valueOf(response.getOnlineNum()));

                    // The counts for all three tabs are taken from each response, whichever tab it
                    // was for.
                    setTabCounts(response);

                    UIRecyclerView hsRecycler = recyclerByCategory.get(category);
                    if (hsRecycler != null) {
                        RecyclerView.Adapter adapter = hsRecycler.getAdapter();
                        if (adapter instanceof AnswerListAdapter) {
                            AnswerListAdapter uccAdapter = (AnswerListAdapter) adapter;
                            // The adapter receives the whole accumulated list, not only the new
                            // page, plus the sort value sent with this request.
                            uccAdapter.setData(answerMethod, answers, order, category);
                        }

                        if (refresh) {
                            hsRecycler.finishRefresh();
                        } else {
                            hsRecycler.finishLoadMore();
                        }

                        hsRecycler.hideLoadingView();

                        // The empty state is decided from the adapter's item count after setData.
                        boolean ifAllEmpty = hsRecycler.getAdapter().getItemCount() <= 0;
                        if (ifAllEmpty)
                            hsRecycler.showNoDataView();
                        else
                            hsRecycler.hideNoDataView();

                        if (!refresh) {
                            // On load-more, an empty or missing page with items already shown
                            // marks the list as fully loaded. An empty list shows the no-data view
                            // instead.
                            if ((responseAnswers == null || responseAnswers.size() <= 0) && answers.size() > 0) {
                                hsRecycler.setLoadAlled();
                            }
                        }
                    }
                } else {
                    // A null or unsuccessful response only hides the loading view and ends the
                    // spinner; the cached list is left unchanged.
                    UIRecyclerView hsRecycler = recyclerByCategory.get(category);
                    if (hsRecycler != null) {
                        hsRecycler.hideLoadingView();

                        if (refresh) {
                            hsRecycler.finishRefresh();
                        } else {
                            hsRecycler.finishLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AnswerListResult> call, Throwable t) {
                Logger2.debug(TAG, call.toString());
                // A failed call only ends the pull or load-more indicator for the tab that made
                // the request.
                UIRecyclerView hsRecycler = recyclerByCategory.get(category);
                if (hsRecycler != null) {
                    if (refresh) {
                        hsRecycler.finishRefresh();
                    } else {
                        hsRecycler.finishLoadMore();
                    }
                }
            }
        });
    }

    // Wires the category view in one pass. If the view is absent, nothing is registered, so no
    // recycler is ever recorded for loads to update.
    public final void setupCategoryTabs() {
        UICategoryRecyclerView hsCategoryRecycler = (UICategoryRecyclerView) findView(R.id.category);
        if (hsCategoryRecycler != null) {
            hsCategoryRecycler.setFragment(this);
            // Each tab page gets an AnswerListAdapter, the type onResponse checks before calling
            // setData.
            hsCategoryRecycler.setContentAdapterClass(AnswerListAdapter.class);
            hsCategoryRecycler.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            hsCategoryRecycler.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            hsCategoryRecycler.setSlidingTabIndicatorLRPadding(40);
            hsCategoryRecycler.setPagerTopContextView(R.layout.view_h_line_uc_category_pager_top);
            hsCategoryRecycler.setCategoryItemEqually();
            hsCategoryRecycler.setRefreshView(R.layout.view_recycler_refresh);
            hsCategoryRecycler.setLoadMoreView(R.layout.view_recycler_loadmore);

            hsCategoryRecycler.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions outside the tab list are ignored.
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        // Selecting the passed tab resets the month, sort, label and icon, and
                        // always refetches page 1. Other tabs refetch only when their cached list
                        // is missing or empty.
                        if (getResString(R.string.user_category_review_success).equals(category.title)) {
                            compactMonth = "0";
                            month = "0";
                            sortOrder = 1;
                            showQueryMonth("", "");
                            TextView sortView = (TextView) findView(R.id.play_count);
                            if (sortView != null) {
                                Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                sortView.setCompoundDrawables(null, null, drawable, null);
                            }

                            loadAnswers(category, true);
                        } else {
                            List<AnswerListResult.Answer> answers = answersByCategory.get(category);
                            if (answers == null || answers.size() <= 0) {
                                loadAnswers(category, true);
                            }
                        }

                        if (answerMethod == AnswerMethod.TEXT && getResString(R.string.user_category_review_fail).equals(category.title)) {
                            trackEvent("470003");
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            hsCategoryRecycler.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recycler) {
                    loadAnswers(category, true);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recycler) {
                    // Registers each tab's recycler so later loadAnswers callbacks can update it.
                    recyclerByCategory.put(category, recycler);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recycler) {
                    loadAnswers(category, false);
                }
            });

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            hsCategoryRecycler.setOnCreateRecyclerTopContainerListener(new UICategoryRecyclerView.OnCreateRecyclerTopContainerListener() {
                @Override
                public View onCreateTopContainer(Category category, ViewGroup parent) {
                    // Only the passed tab gets a header, with a month picker and, for voice
                    // answers, a tip and a sort control. Every other tab gets null.
                    if (getResString(R.string.user_category_review_success).equals(category.title)) {
                        View topContextView = inflater.inflate(R.layout.view_category_recycler_top_context, parent, false);

                        View tipContainer = topContextView.findViewById(R.id.tip_container);
                        if (tipContainer != null) {
                            if (answerMethod == AnswerMethod.VOICE) {
                                tipContainer.setVisibility(View.VISIBLE);

                                TextView tipView = (TextView) topContextView.findViewById(R.id.tip);
                            } else {
                                tipContainer.setVisibility(View.GONE);
                            }
                        }

                        TextView queryMonthView = (TextView) topContextView.findViewById(R.id.query_month);
                        if (queryMonthView != null) {
                            queryMonthView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDateSelector();
                                }
                            });
                        }

                        TextView sortView = (TextView) topContextView.findViewById(R.id.play_count);
                        if (sortView != null) {
                            if (answerMethod == AnswerMethod.VOICE) {
                                // The header reflects the current sort when it is built: 1 shows
                                // the up-down icon, while 2 or 3 shows the sort icon, selected
                                // only for 3.
                                if (sortOrder == 1) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    sortView.setCompoundDrawables(null, null, drawable, null);
                                } else {
                                    Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    sortView.setCompoundDrawables(null, null, drawable, null);

                                    sortView.setSelected(sortOrder == 3);
                                }

                                sortView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        toggleSortOrder();
                                    }
                                });

                                sortView.setVisibility(View.VISIBLE);
                            } else {
                                // Text answers hide the sort control with INVISIBLE, which keeps
                                // its space in the layout.
                                sortView.setVisibility(View.INVISIBLE);
                            }
                        }

                        return topContextView;
                    }

                    return null;
                }
            });

            hsCategoryRecycler.setOnCategoryClickListener(new UICategoryRecyclerView.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(Category category) {
                    // Clicks on the failed tab are tracked only for list types "1" and "2"; other
                    // types record nothing.
                    if (getResString(R.string.user_category_review_fail).equals(category.title)) {
                        String listType = getListType();
                        if ("1".equals(listType)) {
                            trackEvent("430003");
                        } else if ("2".equals(listType)) {
                            trackEvent("440003");
                        }
                    }
                }
            });

            // The tabs are handed over after every listener has been attached.
            hsCategoryRecycler.setCategories(categories);
        }
    }

    // Does nothing when no tabs are defined.
    public void loadFirstCategory() {
        if (categories.size() > 0) {
            Category firstCategory = categories.get(0);
            loadAnswers(firstCategory, true);
        }
    }

    public final void showDateSelector() {
        SimpleDateSelector selector = new SimpleDateSelector();
        selector.setOnDateSelectListener(new SimpleDateSelector.DateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // A one-digit month is zero-padded: month "3" gives the year followed by "03"
                // here, and the year, a hyphen and "03" on the next line.
                compactMonth = String.format(Locale.CHINESE, "%s%s", year, (month.length() == 1 ? "0" : "") + month);
                TextAnswerTabListFragment.this.month = String.format(Locale.CHINESE, "%s-%s", year, (month.length() == 1 ? "0" : "") + month);
                // showQueryMonth repeats the same padding for the label.
                showQueryMonth(year, month);
                // Only the visible tab is reloaded, and loadAnswers applies the month only when
                // that tab is the passed one.
                reloadCurrentCategory();
            }
        });
        showFragment(selector);
    }

    public final void showQueryMonth(String year, String month) {
        TextView queryMonthView = (TextView) findView(R.id.query_month);
        if (queryMonthView != null) {
            // An empty year or month, as passed when the passed tab is selected, shows the default
            // label with no month.
            if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month)) {
                String realMonth = String.format(Locale.CHINESE, "%s-%s", year, (month.length() == 1 ? "0" : "") + month);
                queryMonthView.setText(formatResString(R.string.uc_answer_query_month1, realMonth));
            } else {
                queryMonthView.setText(getResString(R.string.uc_answer_query_month));
            }
        }
    }

    public final void reloadAllCategories() {
        // Sends one page-1 request per tab, and each callback updates its own tab.
        for (Category category : categories) {
            loadAnswers(category, true);
        }
    }

    // Assumes at least three tabs in the fixed order set in onContentViewCreated; with fewer, get
    // would throw.
    public final void setTabCounts(AnswerListResult answerResult) {
        UICategoryRecyclerView hsCategoryRecycler = (UICategoryRecyclerView) findView(R.id.category);
        if (hsCategoryRecycler != null) {
            Category waitCategory = categories.get(0);
            hsCategoryRecycler.setCategoryCount(waitCategory.title, String.valueOf(answerResult.getWaitNum()));

            Category failCategory = categories.get(1);
            hsCategoryRecycler.setCategoryCount(failCategory.title, String.valueOf(answerResult.getNopassNum()));

            // The failed tab shows a "point" badge when the reset count is above zero, and an
            // empty badge otherwise.
            hsCategoryRecycler.setCategoryBadge(failCategory.title, answerResult.getCanResetNum() > 0 ? "point" : "", true);

            Category passCategory = categories.get(2);
            hsCategoryRecycler.setCategoryCount(passCategory.title, String.valueOf(answerResult.getPassNum()));
        }
    }

    public final void reloadCurrentCategory() {
        UICategoryRecyclerView hsCategoryRecycler = (UICategoryRecyclerView) findView(R.id.category);
        if (hsCategoryRecycler != null) {
            // Maps the pager's current index to the tab list. An out-of-range index loads nothing.
            int currentIndex = hsCategoryRecycler.getCurrentItem();
            if (currentIndex >= 0 && currentIndex < categories.size()) {
                Category category = categories.get(currentIndex);
                if (category != null)
                    loadAnswers(category, true);
            }
        }
    }
}
