/*
 * Shows an answer list split into four review-status tabs, all paged through loadAnswers, whose
 * callback fills that tab's list and recycler and refreshes the count of every tab. Per-tab state
 * lives in maps keyed by Category: the answers gathered so far, the last page asked for, and the
 * recycler registered when the tab view builds it. The sort order and query month apply only to
 * the passed tab, while the fail and timeout tabs carry a voice type that VoiceTypeClickListener
 * can change. Fragment results, page switches, pull-to-refresh, load-more, sort toggles and month
 * picks all end in loadAnswers. Subclasses supply the list type sent with each request.
 */
package cn.fenvatec.app.usercenter;

import android.content.res.Resources;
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
import unnamed.ApiCallback;
import unnamed.AnswerListAdapter;
import unnamed.ConsultationTimerListener;
import unnamed.Logger2;

public abstract class VoiceAnswerTabListFragment extends BaseFragment<ActivityViewModel> implements ConsultationTimerListener {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_category_list, container, false);
    }

    @Override
    public void onFragmentResult(String channel, Bundle data) {
        // Modify, append and question-list events reload every tab, while a delete reloads only
        // the visible one.
        if ("KnowledgeModifySuccess".equals(channel)) {
            reloadAllCategories();
        } else if ("KnowledgeDeleteSuccess".equals(channel)) {
            reloadCurrentCategory();
        } else if ("KnowledgeAppendSuccess".equals(channel)) {
            reloadAllCategories();
        } else if ("RefreshQuestionList".equals(channel)) {
            reloadAllCategories();
        }
    }

    /**
     * Order matters: updateCategoryCounts reads indexes 0 to 3 by position and assumes these four
     * tabs in the order built in onContentViewCreated.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * The answers gathered for each tab across pages; the response callback empties the list on
     * refresh and appends to it otherwise.
     */
    public Map<Category, List<AnswerListResult.Answer>> answerLists = new HashMap<>();
    /**
     * The last page asked for by each tab; a missing entry counts as 1, so a load-more with no
     * earlier refresh asks for page 2.
     */
    public Map<Category, Integer> pageNumbers = new HashMap<>();
    /**
     * Filled by onRecyclerCreated; a response for a tab with no recycler yet still stores its
     * answers but changes no view.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();

    /**
     * Starts at 1; toggleSortMode moves it to 2 and then alternates between 2 and 3. It is sent
     * only for the passed tab, and other tabs always send 1.
     */
    public int sortMode = 1;
    /**
     * The year followed by the two-digit month with no separator, sent for voice answers; "0"
     * means no month filter.
     */
    public String queryMonthCode = "0";
    /**
     * The same month with a hyphen between year and month, sent instead for text answers; "0"
     * means no filter.
     */
    public String queryMonth = "0";
    /**
     * Replaced from the arguments in onContentViewCreated; it picks the endpoint and the month
     * format, and decides whether loaded answers get their status overwritten.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    /**
     * Steps the mode 1→2→3→2→3 and so on; only onPageSelected on the passed tab sets it back to 1.
     * If the play_count view is absent, nothing happens and the mode stays as it was.
     */
    public final void toggleSortMode() {
        final TextView v = (TextView) findView(R.id.play_count);
        if (null != v) {
            if (sortMode == 1) {
                sortMode = 2;
            } else if (sortMode == 2) {
                sortMode = 3;
            } else if (sortMode == 3) {
                sortMode = 2;
            }
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.drawable_sort);
            // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
            // first or the icon draws with no size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            v.setCompoundDrawables(null, null, drawable, null);
            // The sort icon is the same for modes 2 and 3; only the selected state tells them
            // apart.
            v.setSelected(sortMode == 3);
            reloadCurrentCategory();
        }
    }

    /**
     * Voice type sent for the fail tab; getVoiceTypeCode reads it and setVoiceType writes it.
     */
    public int reviewFailVoiceType = 1; // 1 精编 2 一般
    /**
     * Voice type sent for the timeout tab; getVoiceTypeCode reads it and setVoiceType writes it.
     */
    public int timeoutVoiceType = 1; // 1 精编 2 一般

    /**
     * Header for the fail and timeout tabs. Its change button gets a listener bound to this
     * category and this button, so the chosen type can update both the stored value and the label.
     */
    public final View inflateReviewTopView(Category category, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.list_top_bestedit_check, container, false);
        TextView tv_bestedit_change = (TextView) view.findViewById(R.id.tv_bestedit_change);
        tv_bestedit_change.setOnClickListener(new VoiceTypeClickListener(this, category, tv_bestedit_change));
        return view;
    }

    @Override
    public void onContentViewCreated(final View root, final Bundle state) {
        super.onContentViewCreated(root, state);

        Bundle args = getArguments();
        if (args != null) {
            // A bundle with no such key, or a null value, falls back to VOICE. With no arguments
            // at all, the field keeps its VOICE default.
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (null == answerMethod) {
                answerMethod = AnswerMethod.VOICE;
            }
        }

        // All per-tab state is cleared first, so entries keyed by Category objects from an earlier
        // view do not remain next to the new ones.
        categories.clear();
        answerLists.clear();
        pageNumbers.clear();
        recyclerViews.clear();
        // Later code finds tabs by comparing title against these same string resources, and each
        // tab's titleCode is sent as voice_status.
        categories.add(new Category(4, getResString(R.string.user_category_review), "1", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_fail), "3", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_timeout), "7", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_success), "2", 0));

        // The listeners and recycler registration must be in place before the first load;
        // loadFirstCategory then fetches tab 0 directly instead of waiting for a page-selected
        // event.
        setupCategoryView();

        loadFirstCategory();
    }

    /**
     * Fetches one page for a tab and merges it into the stored list when the response arrives. On
     * refresh the stored page is set back to 1; otherwise it goes up by one before the request, so
     * repeated load-more asks for pages 2, 3, 4. A voice_type of -1 leaves that parameter out.
     */
    public final void loadAnswers(final Category category, final boolean refresh, int voice_type) {
        Integer num = pageNumbers.get(category);
        int page = num != null ? num : 1;
        if (refresh) {
            page = 1;
            pageNumbers.put(category, page);
        } else {
            ++page;
            pageNumbers.put(category, page);
        }
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        // No request is sent without stored user status info or without a category.
        if (userStatusInfo != null && null != category) {
            // Any tab other than passed is requested with the default sort and no month filter,
            // leaving the passed tab's chosen sort and month in place.
            int requestSort = sortMode;
            String requestMonthCode = queryMonthCode;
            String requestMonth = queryMonth;
            if (!getResString(R.string.user_category_review_success).equals(category.title)) {
                requestSort = 1;
                requestMonthCode = "0";
                requestMonth = "0";
            }
            // The order actually sent is kept final so the callback can give the adapter the same
            // value the server sorted by.
            final int order = requestSort;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            params.put("userstatus", String.valueOf(userStatusInfo.getUserStatus()));
            params.put("type", getListType());
            params.put("voice_status", category.titleCode);
            params.put("order", String.valueOf(order));
            // Text answers send the hyphenated month and voice answers the compact one; outside
            // the passed tab both are "0".
            if (this.answerMethod == AnswerMethod.TEXT) {
                params.put("month", requestMonth);
            } else {
                params.put("month", requestMonthCode);
            }
            params.put("page", String.valueOf(page));
            // Only the fail and timeout tabs have a voice type; getVoiceTypeCode returns -1 for
            // the others.
            if (voice_type != -1) {
                params.put("voice_type",String.valueOf(voice_type));
            }
            // The AppCBSApi method is chosen by name, and the same parameters go to either list.
            String methodName = "getAnswerList";
            if (this.answerMethod == AnswerMethod.TEXT) {
                methodName = "getTextAnswerList";
            }
            request(AppCBSApi.class, methodName, params, new ApiCallback<AnswerListResult>() {
                @Override
                public void onResponse(Call<AnswerListResult> call, final AnswerListResult response) {
                    Logger2.log("UCCategoryListFragment", call.toString());
                    if (response != null && response.isSuccess()) {
                        final List<AnswerListResult.Answer> answerList = response.getAnswerList();
                        // 文字回答使用当前分类的状态
                        if (answerMethod == AnswerMethod.TEXT && answerList != null) {
                            for (AnswerListResult.Answer a : answerList) {
                                try {
                                    // A titleCode that is not a number leaves that answer's status
                                    // as the server sent it.
                                    a.setVoiceStatus(Integer.valueOf(category.titleCode));
                                } catch (NumberFormatException ignore) {
                                }
                            }
                        }

                        // The same list object is reused and stored back, so earlier pages are
                        // kept and a refresh empties it before page one is added.
                        List<AnswerListResult.Answer> answers = answerLists.get(category);
                        if (answers == null) {
                            answers = new ArrayList<>();
                        }
                        if (refresh) {
                            answers.clear();
                        }
                        if (answerList != null) {
                            answers.addAll(answerList);
                        }
                        answerLists.put(category, answers);

                        // The summary labels are filled from every successful response, whichever
                        // tab asked for it.
                        TextView total_name1 = (TextView) findView(R.id.name_newly_yesterday);
                        if (total_name1 != null) {
                            total_name1.setText(response.getYesterdayName());
                        }
                        TextView total_name2 = (TextView) findView(R.id.name_newly_month);
                        if (total_name2 != null) {
                            total_name2.setText(response.getMonthName());
                        }
                        TextView total_name3 = (TextView) findView(R.id.name_online);
                        if (total_name3 != null) {
                            total_name3.setText(response.getOnlineName());
                        }
                        TextView total_num1 = (TextView) findView(R.id.count_newly_yesterday);
                        if (total_num1 != null) {
                            total_num1.setText(String.valueOf(response.getYesterdayNum()));
                        }
                        TextView total_num2 = (TextView) findView(R.id.count_newly_month);
                        if (total_num2 != null) {
                            total_num2.setText(String.valueOf(response.getMonthNum()));
                        }
                        TextView total_num3 = (TextView) findView(R.id.count_online);
                        if (total_num3 != null) {
                            total_num3.setText(String.valueOf(response.getOnlineNum()));
                        }

                        // Each response carries counts for all tabs, so the tab counts update from
                        // any tab's load.
                        updateCategoryCounts(response);

                        UIRecyclerView recyclerView = recyclerViews.get(category);
                        if (recyclerView != null) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            // The order handed over is the one sent with this request, for example
                            // 1 for any tab except the passed one.
                            if (adapter instanceof AnswerListAdapter) {
                                ((AnswerListAdapter) adapter).setData(answerMethod, answers, order, category);
                            }
                            if (refresh) {
                                recyclerView.finishRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                            recyclerView.hideLoadingView();
                            // Emptiness is judged by the adapter's item count after setData, not
                            // by the answers list itself.
                            boolean isempty = recyclerView.getAdapter().getItemCount() <= 0;
                            if (isempty) {
                                recyclerView.showNoDataView();
                            } else {
                                recyclerView.hideNoDataView();
                            }
                            // An empty load-more page marks the end only when the tab already
                            // holds answers; a tab with no answers is not marked.
                            if (!refresh && (answerList == null || answerList.size() <= 0)) {
                                if (answers.size() > 0) {
                                    recyclerView.setLoadAlled();
                                }
                            }
                        }
                    } else {
                        // A response that is not a success keeps the current answers and only ends
                        // the loading view and the refresh or load-more state.
                        UIRecyclerView recyclerView = recyclerViews.get(category);
                        if (recyclerView != null) {
                            recyclerView.hideLoadingView();
                            if (refresh) {
                                recyclerView.finishRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                        }
                    }
                }

                // With no network, the loading view and the refresh state are left as they are.
                @Override
                public void onNoNetwork(Call<AnswerListResult> call) {
                }

                @Override
                public void onRequest(Call<AnswerListResult> call) {
                    Logger2.log("UCCategoryListFragment", call.toString());
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    if (null != recyclerView) {
                        // The full loading view appears only when the list is empty and loading is
                        // enabled; otherwise it is hidden so existing rows stay visible.
                        if (recyclerView.getAdapter().getItemCount() > 0 || !recyclerView.isLoadingEnabled()) {
                            recyclerView.hideLoadingView();
                        } else {
                            recyclerView.showLoadingView();
                        }
                    }
                }

                @Override
                public void onWaiting(Call<AnswerListResult> call) {
                    // A waiting call gets the same loading-view handling as a call that has
                    // started.
                    onRequest(call);
                }

                @Override
                public void onFailure(Call<AnswerListResult> call, Throwable t) {
                    Logger2.log("UCCategoryListFragment", call.toString());
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    if (null != recyclerView) {
                        recyclerView.hideLoadingView();
                        if (refresh) {
                            recyclerView.finishRefresh();
                        } else {
                            recyclerView.finishLoadMore();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the stored type for the fail tab (for example 1) or the timeout tab, and -1 for the
     * review and passed tabs, which tells loadAnswers to leave voice_type out. Tabs are told apart
     * by comparing titles with the string resources.
     */
    public final int getVoiceTypeCode(Category category) {
        int voiceType = -1;
        if (getResString(R.string.user_category_review_fail).equals(category.title)) {
            voiceType = reviewFailVoiceType;
        } else if (getResString(R.string.user_category_review_timeout).equals(category.title)) {
            voiceType = timeoutVoiceType;
        }
        return voiceType;
    }

    public final void setupCategoryView() {
        final UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        // Without the category view none of the setup runs, so no tabs, listeners or headers are
        // installed.
        if (null != categoryView) {
            categoryView.setFragment(this);
            categoryView.setContentAdapterClass(AnswerListAdapter.class);
            categoryView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            categoryView.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            categoryView.setSlidingTabIndicatorLRPadding(40);
            categoryView.setPagerTopContextView(R.layout.view_h_line_uc_category_pager_top);
            categoryView.setCategoryItemEqually();
            categoryView.setRefreshView(R.layout.view_recycler_refresh);
            categoryView.setLoadMoreView(R.layout.view_recycler_loadmore);
            categoryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position >= 0 && position < categories.size()) {
                        final Category category = categories.get(position);
                        // Entering the passed tab resets the month filter and the sort to their
                        // defaults and always reloads it; other tabs load only while they hold no
                        // answers.
                        if (getResString(R.string.user_category_review_success).equals(category.title)) {
                            queryMonthCode = "0";
                            queryMonth = "0";
                            sortMode = 1;
                            // Empty year and month make showQueryMonth show the plain prompt
                            // instead of a month.
                            showQueryMonth("", "");
                            final TextView v = (TextView) findView(R.id.play_count);
                            if (null != v) {
                                Resources res = getResources();
                                // Mode 1 uses this icon; once sorting is toggled, toggleSortMode
                                // switches to the drawable_sort icon.
                                Drawable drawable = res.getDrawable(R.drawable.uc_down_up);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                v.setCompoundDrawables(null, null, drawable, null);
                            }
                            loadAnswers(category, true, getVoiceTypeCode(category));
                        } else {
                            List<AnswerListResult.Answer> answers = answerLists.get(category);
                            if (answers == null || answers.size() <= 0) {
                                loadAnswers(category, true, getVoiceTypeCode(category));
                            }
                        }

                        // For text answers, selecting the fail tab also records a tracking event.
                        if (answerMethod == AnswerMethod.TEXT) {
                            if (getResString(R.string.user_category_review_fail).equals(category.title)) {
                                trackEvent("470003");
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            categoryView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    loadAnswers(category, true, getVoiceTypeCode(category));
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // Registers the tab's recycler so the request callbacks can find it; until
                    // then, responses for that tab update only the data.
                    recyclerViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    loadAnswers(category, false, getVoiceTypeCode(category));
                }
            });
            // One inflater is created here and shared by every header built below.
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            categoryView.setOnCreateRecyclerTopContainerListener(new UICategoryRecyclerView.OnCreateRecyclerTopContainerListener() {
                @Override
                public View onCreateTopContainer(final Category category, ViewGroup container) {
                    // The passed tab gets the month and sort header, the fail and timeout tabs get
                    // the voice type header, and the review tab gets none.
                    if (getResString(R.string.user_category_review_success).equals(category.title)) {
                        View view = inflater.inflate(R.layout.view_category_recycler_top_context, container, false);
                        {
                            View tip_container = view.findViewById(R.id.tip_container);
                            if (tip_container != null) {
                                if (answerMethod == AnswerMethod.VOICE) {
                                    tip_container.setVisibility(View.VISIBLE);
                                    TextView tip = view.findViewById(R.id.tip);
                                } else {
                                    tip_container.setVisibility(View.GONE);
                                }
                            }
                        }
                        TextView query_month = view.findViewById(R.id.query_month);
                        if (null != query_month) {
                            query_month.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMonthPicker();
                                }
                            });
                        }
                        TextView play_count = view.findViewById(R.id.play_count);
                        if (null != play_count) {
                            // The sort control is shown only for voice answers; for text answers
                            // it is made invisible, which still keeps its space in the layout.
                            if (answerMethod == AnswerMethod.VOICE) {
                                // The icon follows the sortMode in effect when the header is
                                // built, so a header built after a toggle shows mode 2 or 3
                                // correctly.
                                if (sortMode == 1) {
                                    Resources res = getResources();
                                    Drawable drawable = res.getDrawable(R.drawable.uc_down_up);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    play_count.setCompoundDrawables(null, null, drawable, null);
                                } else {
                                    Resources res = getResources();
                                    Drawable drawable = res.getDrawable(R.drawable.drawable_sort);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    play_count.setCompoundDrawables(null, null, drawable, null);
                                    play_count.setSelected(sortMode == 3);
                                }

                                play_count.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleSortMode();
                                    }
                                });
                                play_count.setVisibility(View.VISIBLE);
                            } else {
                                play_count.setVisibility(View.INVISIBLE);
                            }
                        }
                        return view;
                    } else if (getResString(R.string.user_category_review_fail).equals(category.title) ||
                            getResString(R.string.user_category_review_timeout).equals(category.title)) {
                        return inflateReviewTopView(category, inflater, container);
                    }
                    return null;
                }
            });
            categoryView.setOnCategoryClickListener(new UICategoryRecyclerView.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(Category category) {
                    if (getResString(R.string.user_category_review_fail).equals(category.title)) {
                        // 已审核 不通过 tab点击
                        String listType = getListType();
                        // The tracking event depends on the subclass list type; list types other
                        // than "1" and "2" record nothing.
                        if ("1".equals(listType)) {
                            trackEvent("430003");
                        } else if ("2".equals(listType)) {
                            trackEvent("440003");
                        }
                    }
                }
            });
            categoryView.setCategories(categories);
        }
    }

    /**
     * Only tab 0 loads at start; other tabs load when selected, or when every tab is reloaded.
     */
    public void loadFirstCategory() {
        // 加载第一个分类的数据
        if (categories.size() > 0) {
            Category category = categories.get(0);
            loadAnswers(category, true, getVoiceTypeCode(category));
        }
    }

    /**
     * Sent as the type parameter. Fail-tab tracking also checks this for the values "1" and "2".
     */
    public abstract String getListType();

    public final void showMonthPicker() {
        SimpleDateSelector selector = new SimpleDateSelector();
        selector.setOnDateSelectListener(new SimpleDateSelector.DateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // A one-digit month is padded, so month "3" becomes "03": queryMonthCode is the
                // year directly followed by "03", and queryMonth is the year, a hyphen and "03".
                queryMonthCode = String.format(Locale.CHINESE, "%s%s", year, month.length() == 1 ? "0" + month : month);
                queryMonth = String.format(Locale.CHINESE, "%s-%s", year, month.length() == 1 ? "0" + month : month);
                showQueryMonth(year, month);

                // Reloads the visible tab, which uses the new month only if it is the passed tab.
                reloadCurrentCategory();
            }
        });
        showFragment(selector);
    }

    /**
     * Any tab other than fail or timeout is ignored, and no stored type changes.
     */
    public final void setVoiceType(Category category, int voiceType) {
        if (getResString(R.string.user_category_review_fail).equals(category.title)) {
            reviewFailVoiceType = voiceType; // 1 精编 2 一般
        } else if (getResString(R.string.user_category_review_timeout).equals(category.title)) {
            timeoutVoiceType = voiceType; // 1 精编 2 一般
        }
    }

    /**
     * Sends one refresh request per tab; each response updates its own tab's list and the counts
     * of all tabs.
     */
    public final void reloadAllCategories() {
        for (Category category : categories) {
            loadAnswers(category, true, getVoiceTypeCode(category));
        }
    }

    public final void updateCategoryCounts(AnswerListResult res) {
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            // The indexes follow the build order: review, fail, timeout, passed. The fail tab also
            // gets the "point" badge when the reset count is above zero, and an empty badge value
            // otherwise.
            categoryView.setCategoryCount(categories.get(0).title, String.valueOf(res.getWaitNum()));
            Category tab = categories.get(1);
            categoryView.setCategoryCount(tab.title, String.valueOf(res.getWaitChangeNum()));
            categoryView.setCategoryBadge(tab.title, res.getCanResetNum() > 0 ? "point" : "", true);
            categoryView.setCategoryCount(categories.get(2).title, String.valueOf(res.getTimeOutNum()));
            categoryView.setCategoryCount(categories.get(3).title, String.valueOf(res.getPassNum()));
        }
    }

    public final void reloadCurrentCategory() {
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            int position = categoryView.getCurrentItem();
            // Only a position inside the tab list is reloaded; any other value does nothing.
            if (position >= 0 && position < categories.size()) {
                Category category = categories.get(position);
                if (category != null) {
                    loadAnswers(category, true, getVoiceTypeCode(category));
                }
            }
        }
    }

    public final void showQueryMonth(String year, String month) {
        TextView query_month = (TextView) findView(R.id.query_month);
        if (query_month != null) {
            // If either part is empty, the plain prompt is shown; otherwise the month is padded,
            // so month "7" shows as "07" after the year and a hyphen.
            if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) {
                query_month.setText(getResString(R.string.uc_answer_query_month));
            } else {
                query_month.setText(formatResString(R.string.uc_answer_query_month1, String.format(Locale.CHINESE, "%s-%s", year, month.length() == 1 ? "0" + month : month)));
            }
        }
    }

}
