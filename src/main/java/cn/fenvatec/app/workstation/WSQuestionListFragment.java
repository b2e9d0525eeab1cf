/*
 * Shows the workstation question list as two tabbed category pages, loading questions page by page
 * from AppCBSApi with the text or voice endpoint chosen by answerMethod. Per-page state lives in
 * maps keyed by Category: cached questions, last page number, the low-question flag and the page's
 * list view. loadQuestions fills questionsByCategory and passes it to applyQuestions, which feeds
 * the adapter and then posts refresh and empty-view updates to the list. Subscribed categories
 * come from getDoctorDise or from the category picker result. In voice mode, ConsultationTimer
 * ticks prune expired questions between onContentViewCreated and onDestroyView.
 */
package cn.fenvatec.app.workstation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AnswerUseHelper;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.Logger2;
import unnamed.QuestionAdapter;
import unnamed.TextbestQaReadDialog;
import unnamed.ShortVideoErrorDialog;
import unnamed.WebUrls;

/**
 * Mutable state is shared between UI callbacks and request callbacks. Category is used as a
 * HashMap key, so its equals and hashCode must stay stable while stored.
 */
public class WSQuestionListFragment extends BaseFragment<ActivityViewModel>
        implements ConsultationTimerListener {
    /**
     * Selects the text or voice endpoint, the toolbar title, the tracking ids and whether the
     * timer listener is attached. It is replaced from the fragment arguments in
     * onContentViewCreated.
     */
    public AnswerMethod answerMethod;
    /**
     * The share fields are overwritten by each successful list response, whichever category sent
     * it, and are read later by lowClickListener.
     */
    public String noDataShareDepa;
    public String noDataShareMoney;
    public String noDataShareAnswerMoney;
    public String noDataShareUrl;
    public String noDataShareActId; // 活动id
    /**
     * These are empty-page texts from the last successful response; updateEmptyView reads these
     * fields directly rather than taking them as parameters.
     */
    public String noAnswerTitle;
    public String noAnswer;
    public String noAnswerDesc;
    public String invitMoneyTitle;
    public String invitMoneyDesc;
    public String answerMoneyTitle;
    public String answerMoneyDesc;
    public String answerMoney;

    /**
     * These are pager pages in tab order; pager positions are used as indexes here, so this list
     * must match what bindCategories gave the view.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Holds the subscribed categories, filled by loadDoctorDiseases or the picker result. A
     * non-empty list changes which empty-page actions appear.
     */
    public List<Category> selectedCategories = new ArrayList<>();
    /**
     * Holds the accumulated questions per category. A refresh clears the list, a later page
     * appends to it, and the same list instance is given to the adapter.
     */
    public Map<Category, List<QuestionListResult.Question>> questionsByCategory = new HashMap<>();
    /**
     * Whether each page should show the low-question button. All pages are seeded false at view
     * creation and updated from each successful response.
     */
    public Map<Category, Boolean> questionLowTipByCategory = new HashMap<>();
    /**
     * Holds the last requested page number per category; a refresh resets it to 1.
     */
    public Map<Category, Integer> pageByCategory = new HashMap<>();
    /**
     * An entry appears only when the pager creates that page's list, so a response for a page
     * without one updates no view.
     */
    public Map<Category, UIRecyclerView> recyclerViewByCategory = new HashMap<>();

    public WSQuestionListFragment() {
        answerMethod = AnswerMethod.VOICE;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_question_list, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code used in onAddCategoryClick, so this handles the category picker.
        // A result without an intent is ignored.
        if (requestCode == 110 && data != null) {
            List<Category> selected = data.getParcelableArrayListExtra("Selected");
            if (selected != null) {
                List<Category> realSelected = new ArrayList<>();
                for (Category category : selected) {
                    // The picker's "全部" entry is dropped, so a result of [全部, A, B] keeps [A, B].
                    if (!"全部".equals(category.title)) {
                        realSelected.add(category);
                    }
                }
                selectedCategories.clear();
                selectedCategories.addAll(realSelected);
                updateCategoryDesc(realSelected);
                // Only the visible page reloads; the other pages keep their cached questions until
                // they are refreshed.
                refreshCurrentCategory();
            }
        }
    }

    @Override
    public void onFragmentResult(String event, Bundle data) {
        // A list refresh reloads every page, user-status events redraw the auth tip and refetch
        // the red packet tip, and auth completion is passed on to SP.
        if ("RefreshQuestionList".equals(event)) {
            refreshAllCategories();
        } else if ("UpdateUserStatusInfoSuccess".equals(event)) {
            refreshAuthTip();
            loadRedPacketInfo();
        } else if ("HideAuthingTip".equals(event)) {
            refreshAuthTip();
            loadRedPacketInfo();
        } else if ("AuthFinish".equals(event) || "AuthFinish-Success".equals(event)) {
            SP.getInstance().handleAuthFinish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts page-1 loads for each category in categories; if the list is still empty, nothing
        // is requested.
        refreshAllCategories();
        loadRedPacketInfo();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();

        // A missing or null AnswerMethod argument falls back to VOICE. With no arguments at all,
        // the constructor default stays.
        Bundle args = getArguments();
        if (args != null) {
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
        }

        if (answerMethod == AnswerMethod.TEXT) {
            setToolbarTitle(R.string.ws_str_5);
        } else {
            setToolbarTitle(R.string.ws_str_4);
        }

        // The search view is inflated with the toolbar as parent for layout params but is not
        // attached; setToolbarRightView places it.
        View search = LayoutInflater.from(view.getContext()).inflate(
                R.layout.view_question_list_search_action,
                getToolbar(), false);
        View searchAction = search.findViewById(R.id.search_action);
        if (searchAction != null) searchAction.setOnClickListener(this::onSearchClick);
        setToolbarRightView(search);

        // The pager gets its listeners and settings before initCategories hands it the categories,
        // so the listeners are in place when the categories are bound.
        initCategoryView();
        initCategories();
        // Every page starts with the low-question flag false. refreshLowButtonFor acts only for
        // the current page, so this loop just sets the shared button for the visible tab.
        for (Category category : categories) {
            questionLowTipByCategory.put(category, false);
        }
        for (Category category : categories) {
            refreshLowButtonFor(category);
        }
        // Fetches the doctor's diseases to fill selectedCategories and the subscription
        // description.
        loadDoctorDiseases();
        notifyViewReady();
        // In debug builds, a long press on the toolbar centre starts a voice answer for testing.
        if (Logger2.isDebug()) {
            View centerContainer = findView(R.id.toolbar_center_container);
            if (centerContainer != null) {
                centerContainer.setOnLongClickListener(this::onDebugLongClick);
            }
        }

        // Only voice mode registers for ticks. onDestroyView removes the listener under the same
        // check, which relies on answerMethod staying unchanged in between.
        if (answerMethod == AnswerMethod.VOICE) {
            ConsultationTimer.getInstance().addListener(this);
        }
    }

    @Override
    public void onReload() {
        // A reload affects the visible page only.
        refreshCurrentCategory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (answerMethod == AnswerMethod.VOICE) {
            ConsultationTimer.getInstance().removeListener(this);
        }
    }

    @Override
    public void onTick() {
        if (answerMethod == AnswerMethod.VOICE) {
            for (Category category : recyclerViewByCategory.keySet()) {
                final UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
                if (recyclerView != null) {
                    recyclerView.post(() -> refreshAdapter(recyclerView));
                }
            }
        }
    }

    /**
     * A list whose adapter is not a QuestionAdapter is left unchanged.
     */
    public static void refreshAdapter(UIRecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof QuestionAdapter) {
            QuestionAdapter questionAdapter = (QuestionAdapter) adapter;
            questionAdapter.removeExpiredQuestions();
        }
    }

    /**
     * Reloads page 1 of every category, not just the visible one.
     */
    public final void refreshAllCategories() {
        for (Category category : categories) {
            loadQuestions(category, true);
        }
    }

    /**
     * Binding is left to SP; clicks on the action come back to onAuthClick, which reads the
     * action's tag.
     */
    public final void refreshAuthTip() {
        View container = findView(R.id.auth_container);
        TextView textView = (TextView) findView(R.id.auth_tip);
        TextView action = (TextView) findView(R.id.auth_goto);
        ImageView close = (ImageView) findView(R.id.auth_close);
        SP.getInstance().bindTopTip(this, container, textView, action, close, this::onAuthClick);
    }

    public final void showAuthTip(String tip) {
        // An empty or null tip returns early, so a blank red-packet tip never rebinds the top tip.
        if (TextUtils.isEmpty(tip)) return;
        View container = findView(R.id.auth_container);
        TextView textView = (TextView) findView(R.id.auth_tip);
        TextView action = (TextView) findView(R.id.auth_goto);
        ImageView close = (ImageView) findView(R.id.auth_close);
        SP.getInstance().bindTopTipWithMessage(this, container, textView, action, close, tip, null);
    }

    private void onAuthClick(View view) {
        // The tag picks the page: "Auth" opens the auth URL, and "SetBankCard" opens the bank-card
        // page with a user refresh. Any other tag does nothing.
        String tag = (String) view.getTag();
        if ("Auth".equals(tag)) {
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.AUTH_URL);
            trackEvent("210011");
        } else if ("SetBankCard".equals(tag)) {
            SimpleWebFragment.launchWebPageAndRefreshUserFrom(this, WebUrls.BANK_CARD_URL);
            trackEvent("210013");
        }
    }

    /**
     * Creates two fixed categories of type 3 with codes "0" and "1" and titles from resources.
     * Other methods find a page by comparing titles with ws_str_1 and ws_str_2.
     */
    public final void initCategories() {
        categories.clear();
        categories.add(new Category(3, getResString(R.string.ws_str_1), "0"));
        categories.add(new Category(3, getResString(R.string.ws_str_2), "1"));
        bindCategories();
    }

    public final void initCategoryView() {
        // When the view is absent, none of the pager setup or listeners are applied.
        final UICategoryRecyclerView category = (UICategoryRecyclerView) findView(R.id.category);
        if (category != null) {
            category.setFragment(this);
            category.setContentAdapterClass(QuestionAdapter.class);
            category.setPagerTopContextView(R.layout.view_ws_question_list_auth);
            category.setCategoryItemEqually();
            category.setSlidingTabViewTextSizeSp(19);
            category.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
            category.setSlidingTabIndicatorColor(getResources().getColor(R.color.color_yl_blue));
            category.setSlidingTabIndicatorLRPadding(65);
            // Binds the auth tip after the top context layout has been set on the pager.
            refreshAuthTip();
            category.setRefreshView(R.layout.view_recycler_refresh);
            category.setLoadMoreView(R.layout.view_recycler_loadmore);
            category.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Guards against positions outside categories, for example a position from
                    // before the list was rebuilt.
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        List<QuestionListResult.Question> localQuestions = questionsByCategory.get(category);
                        // A tab is loaded on selection only when it has no cached questions, so
                        // switching back to a filled tab keeps its list and page.
                        if (localQuestions == null || localQuestions.size() <= 0) {
                            loadQuestions(category, true);
                        }
                        // The low-question button is shared by all pages, so it is redrawn for the
                        // newly selected one.
                        refreshLowButtonFor(category);

                        // The tracking event is sent only on the ws_str_2 page, with a different
                        // id for text mode and voice mode.
                        if (getResString(R.string.ws_str_2).equals(category.title)) {
                            if(answerMethod == AnswerMethod.TEXT){
                                trackEvent("280024");
                            }else{
                                trackEvent("210022");
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            category.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {

                @Override
                public void onRefresh(Category category, UIRecyclerView view) {
                    // Pull-to-refresh reloads page 1 and also refetches the user status.
                    loadQuestions(category, true);
                    SP.getInstance().fetchUserStatus(WSQuestionListFragment.this, null);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView view) {
                    view.setNoDataView(R.layout.view_wsvoice_list_no_data);
                    // Registering the view lets later responses and timer ticks reach this page.
                    recyclerViewByCategory.put(category, view);
                    // questions that came before their page was made had no list to show in
                    if (questionsByCategory.containsKey(category)) {
                        loadQuestions(category, true);
                    }
                }

                @Override
                public void onRetry(Category category, UIRecyclerView view) {
                    // Retry restarts from page 1 instead of repeating the failed page.
                    loadQuestions(category, true);
                }
            });
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The top container is created per page, but only the ws_str_2 page gets one.
            category.setOnCreateRecyclerTopContainerListener((item, parent) -> createCategoryTopView(inflater, item, parent));
            category.setOnCategoryClickListener(this::onCategoryClick);
        }
    }

    private View createCategoryTopView(LayoutInflater inflater, Category item, ViewGroup parent) {
        // Returns the set-category header for the ws_str_2 page and null for any other page.
        if (getResString(R.string.ws_str_2).equals(item.title)) {
            View view = inflater.inflate(R.layout.view_question_list_set_category, parent, false);
            View action = view.findViewById(R.id.set_category_action);
            if (action != null) action.setOnClickListener(this::onAddCategoryClick);
            return view;
        }
        return null;
    }

    /**
     * One subscription gives ws_str_10 with its title, and two give ws_str_9 with both titles.
     * Three or more give ws_str_8 with the first two titles plus desA showing ws_str_81 with the
     * count; for example, [A, B, C] shows A, B and 3. None gives ws_str_11.
     */
    public final void updateCategoryDesc(List<Category> selectedCategories) {
        TextView desc = (TextView) findView(R.id.set_category_desc);
        // If either description view is missing, the method returns without changing anything.
        if (desc == null) return;
        TextView desA = (TextView) findView(R.id.set_category_desc_a);
        if (desA == null) return;
        if (selectedCategories != null && selectedCategories.size() > 0) {
            if (selectedCategories.size() == 1) {
                desc.setText(getString(R.string.ws_str_10, selectedCategories.get(0).title));
                desA.setVisibility(View.GONE);
            } else if (selectedCategories.size() == 2) {
                desc.setText(getString(R.string.ws_str_9, selectedCategories.get(0).title, selectedCategories.get(1).title));
                desA.setVisibility(View.GONE);
            } else {
                desc.setText(getString(R.string.ws_str_8, selectedCategories.get(0).title, selectedCategories.get(1).title));
                desA.setText(getString(R.string.ws_str_81, selectedCategories.size()));
                desA.setVisibility(View.VISIBLE);
            }
        } else {
            desc.setText(R.string.ws_str_11);
            desA.setVisibility(View.GONE);
        }
    }

    public final void bindCategories() {
        UICategoryRecyclerView category = (UICategoryRecyclerView) findView(R.id.category);
        if (category != null) {
            category.setCategories(categories);
        }
    }

    public final void refreshCurrentCategory() {
        // Reloads the page at the pager's current index; an index outside categories is ignored.
        UICategoryRecyclerView category = (UICategoryRecyclerView) findView(R.id.category);
        if (category != null) {
            int currentItem = category.getCurrentItem();
            if (currentItem >= 0 && currentItem < categories.size()) {
                Category current = categories.get(currentItem);
                if (current != null) {
                    loadQuestions(current, true);
                }
            }
        }
    }

    public final boolean isCurrentCategory(Category category) {
        // Returns false when the pager view is missing or its index is out of range, so callers
        // then treat no page as current.
        UICategoryRecyclerView categoryRecyclerView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryRecyclerView == null) return false;
        int currentItem = categoryRecyclerView.getCurrentItem();
        if (currentItem >= 0 && currentItem < categories.size()) {
            Category current = categories.get(currentItem);
            return current != null && current.equals(category);
        }
        return false;
    }

    private void onAddCategoryClick(View view) {
        // Request code 110 routes the picker's result to onActivityResult.
        startFragmentForResult(WSAddCategoryFragment.class, 110);
        trackEvent("210007");
    }

    public final void loadRedPacketInfo() {
        final Map<String, String> p = new HashMap<>();
        // The type is "voice" for voice mode and "ask" for text mode.
        p.put("type", answerMethod == AnswerMethod.VOICE ? "voice" : "ask");
        request(AppCBSApi.class, "getQuestionRedPacketInfos", p, new ApiCallback<RedPacketResult>() {
            @Override
            public void onWaiting(Call<RedPacketResult> call) {

            }

            @Override
            public void onRequest(Call<RedPacketResult> call) {

            }

            @Override
            public void onResponse(Call<RedPacketResult> call, RedPacketResult response) {
                // Only a successful response updates the tip, and showAuthTip ignores an empty
                // one. Waits and failures are silent.
                if (response != null && response.isSuccess()) {
                    showAuthTip(response.getRedPacketTip());
                }
            }

            @Override
            public void onFailure(Call<RedPacketResult> call, Throwable t) {

            }

            @Override
            public void onNoNetwork(Call<RedPacketResult> call) {

            }
        });
    }

    public final void loadDoctorDiseases() {
        final Map<String, String> p = new HashMap<>();
        // Sends no parameters; the server response alone decides the subscription list.
        request(AppCBSApi.class, "getDoctorDise", p, new ApiCallback<DoctorDiseResult>() {
            @Override
            public void onWaiting(Call<DoctorDiseResult> call) {
                Logger2.debug("WSQuestionListFragment", call.toString());
            }

            @Override
            public void onRequest(Call<DoctorDiseResult> call) {
                Logger2.debug("WSQuestionListFragment", call.toString());
            }

            @Override
            public void onResponse(Call<DoctorDiseResult> call, DoctorDiseResult response) {
                Logger2.debug("WSQuestionListFragment", call.toString());
                if (response != null && response.isSuccess()) {
                    List<Category> selected = new ArrayList<>();
                    final List<DoctorDiseResult.Dise> dises = response.getDises();
                    if (dises != null) {
                        for (DoctorDiseResult.Dise dise : dises) {
                            // Each disease becomes a type-3 Category with its id as the code; for
                            // example, id 12 gives titleCode "12".
                            selected.add(new Category(3, dise.getName(), String.valueOf(dise.getId())));
                        }
                    }
                    // Any successful response replaces the subscriptions, so a null disease list
                    // clears them and shows ws_str_11. The question lists are not reloaded here.
                    selectedCategories.clear();
                    selectedCategories.addAll(selected);
                    updateCategoryDesc(selected);
                }
            }

            @Override
            public void onFailure(Call<DoctorDiseResult> call, Throwable t) {
                Logger2.debug("WSQuestionListFragment", call.toString());
            }

            @Override
            public void onNoNetwork(Call<DoctorDiseResult> call) {

            }
        });
    }

    private void onFeedbackClick(View view) {
        // The view's tag, set in updateEmptyView, is the feedback content. Without user status or
        // a tag, only the tip toast is shown.
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        String tag = (String) view.getTag();
        if (info != null && !TextUtils.isEmpty(tag)) {
            final Map<String, String> p = new HashMap<>();
            p.put("doctor_id", info.getDoctorId());
            p.put("content", tag);
            // Position "2" means text mode and "1" means voice mode.
            p.put("position", answerMethod == AnswerMethod.TEXT ? "2" : "1");
            request(AppCBSApi.class, "sendQuestionFeedback", p, new FeedbackCallback(this));
        } else {
            toast(getResString(R.string.tip_text_p));
        }
    }

    /**
     * A refresh requests page 1; otherwise the stored page plus one is requested. For example, a
     * stored 2 asks for 3, and a category with no entry asks for 2 because it defaults to 1.
     */
    public final void loadQuestions(Category category, boolean isRefresh) {
        Integer last = pageByCategory.get(category);
        int page = last != null ? last : 1;
        if (isRefresh) {
            page = 1;
            pageByCategory.put(category, 1);
        } else {
            page += 1;
            pageByCategory.put(category, page);
        }
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        // Without user status or a category, no request is sent and no callback follows.
        if (info != null && category != null) {
            final Map<String, String> p = new HashMap<>();
            p.put("doctor_id", info.getDoctorId());
            // The "全部" title always asks for keyword 0; any other title sends its titleCode.
            if (!"全部".equals(category.title)) {
                p.put("keyword_id", category.titleCode);
            } else {
                p.put("keyword_id", "0");
            }
            p.put("page", String.valueOf(page));
            final String action = answerMethod == AnswerMethod.TEXT ? "getTextQuestionList" : "getQuestionList";
            request(AppCBSApi.class, action, p, new ApiCallback<QuestionListResult>() {
                @Override
                public void onWaiting(Call<QuestionListResult> call) {
                    // Waiting is handled like the start of a request, so the loading view appears
                    // either way.
                    onRequest(call);
                }

                @Override
                public void onRequest(Call<QuestionListResult> call) {
                    Logger2.debug("WSQuestionListFragment", call.toString());
                    UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
                    if (recyclerView != null) {
                        // The full-page loading view appears only while the list has no items and
                        // loading is enabled; otherwise it is hidden.
                        boolean isEmpty = recyclerView.getAdapter().getItemCount() <= 0 && recyclerView.isLoadingEnabled();
                        if (isEmpty) {
                            recyclerView.post(recyclerView::showLoadingView);
                        } else {
                            recyclerView.post(recyclerView::hideLoadingView);
                        }
                    }
                }

                @Override
                public void onResponse(Call<QuestionListResult> call, QuestionListResult response) {
                    Logger2.debug("WSQuestionListFragment", call.toString());
                    if (response != null && response.isSuccess()) {
                        List<QuestionListResult.Question> pageQuestions = response.getQuestionList();
                        List<QuestionListResult.Question> categoryQuestions = questionsByCategory.get(category);
                        // A refresh clears the list before appending; a further page appends, so
                        // 10 cached questions plus a page of 10 gives 20. Storing the list back
                        // keeps a newly created list for the next call.
                        if (categoryQuestions == null) categoryQuestions = new ArrayList<>();
                        if (isRefresh) categoryQuestions.clear();
                        if (pageQuestions != null) categoryQuestions.addAll(pageQuestions);
                        questionsByCategory.put(category, categoryQuestions);
                        applyQuestions(pageQuestions, categoryQuestions, response.getAnswerCount(), response.getAnswerProfit(), response.getFreeCount(), category, isRefresh, response.isShowNoDataShareTip(), response.getNoDataShareDepa(), response.getNoDataShareMoney(), response.getNoDataShareAnswerMoney(), response.getNoDataShareUrl(), response.getNoDataShareActId());
                        // These fields always reflect whichever category responded last, not the
                        // visible one.
                        noDataShareDepa = response.getNoDataShareDepa();
                        noDataShareMoney = response.getNoDataShareMoney();
                        noDataShareAnswerMoney = response.getNoDataShareAnswerMoney();
                        noDataShareUrl = response.getNoDataShareUrl();
                        noDataShareActId = response.getNoDataShareActId();

                        invitMoneyTitle = response.getInvit_money_title();
                        invitMoneyDesc = response.getInvit_money_desc();
                        noAnswerTitle = response.getNo_answer_title();
                        noAnswerDesc = response.getNo_answer_desc();
                        noAnswer = response.getNo_answer();
                        answerMoneyTitle = response.getAnswer_money_title();
                        answerMoneyDesc = response.getAnswer_money_desc();
                        answerMoney = response.getAnswer_money();

                        // The flag is stored per category, but the button changes only if this
                        // category is the current page.
                        questionLowTipByCategory.put(category, response.isShowQuestionLowTip());
                        refreshLowButtonFor(category);
                        showAlert(response);
                    } else {
                        // On code 46000, the page is reset to an empty list and drawn as a
                        // refresh, with a dialog if the server sent a message.
                        if (response != null && response.getCode() == 46000) {
                            String msg = response.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                // 错误，弹出对话框
                                Bundle data = new Bundle();
                                data.putBoolean("Icon", true);
                                data.putString("Action", getResString(R.string.video_record_str_32));
                                data.putString("Title", "");
                                data.putString("Message", msg);
                                ShortVideoErrorDialog errDialog = new ShortVideoErrorDialog();
                                errDialog.setArguments(data);
                                errDialog.show(getChildFragmentManager(), "ShortVideoErrorDialog");
                            }
                            // An empty page list with isRefresh true means updateRecyclerView
                            // never marks the list as fully loaded.
                            List<QuestionListResult.Question> pageQuestions = new ArrayList<>();
                            List<QuestionListResult.Question> categoryQuestions = questionsByCategory.get(category);
                            if (categoryQuestions == null) categoryQuestions = new ArrayList<>();
                            categoryQuestions.clear();
                            categoryQuestions.addAll(pageQuestions);
                            questionsByCategory.put(category, categoryQuestions);
                            applyQuestions(pageQuestions, categoryQuestions, response.getAnswerCount(), response.getAnswerProfit(), response.getFreeCount(), category, true, response.isShowNoDataShareTip(), response.getNoDataShareDepa(), response.getNoDataShareMoney(), response.getNoDataShareAnswerMoney(), response.getNoDataShareUrl(), response.getNoDataShareActId());

                            UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
                            if (recyclerView != null) {
                                // Posted after the post inside applyQuestions, so it runs after
                                // updateEmptyView and hides both actions that it may have shown.
                                recyclerView.post(() -> hideNoDataActions(recyclerView));
                            }
                        }
                        // Every non-success response, including 46000, ends the loading, refresh
                        // and load-more states.
                        UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
                        if (recyclerView != null) {
                            recyclerView.hideLoadingView();
                            recyclerView.finishRefresh();
                            recyclerView.finishLoadMore();
                        }
                    }
                }

                public void hideNoDataActions(UIRecyclerView recyclerView) {
                    // Both actions are looked up inside the no-data view, and any that is missing
                    // is skipped.
                    TextView noDataAAction = (TextView) recyclerView.findNoDataView(R.id.no_data_a_action);
                    if (noDataAAction != null) noDataAAction.setVisibility(View.GONE);
                    TextView noDataBAction = (TextView) recyclerView.findNoDataView(R.id.no_data_b_action);
                    if (noDataBAction != null) noDataBAction.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<QuestionListResult> call, Throwable t) {
                    Logger2.debug("WSQuestionListFragment", call.toString());
                    // Ends refresh and load-more only; the cached questions and the stored page
                    // stay as they were.
                    UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
                    if (recyclerView != null) {
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }

                @Override
                public void onNoNetwork(Call<QuestionListResult> call) {

                }
            });
        }
    }

    public final void showAlert(QuestionListResult response){
        // Shows the dialog only when the alert has non-empty content and SP allows it, then marks
        // it as shown through SP.
        if(response != null && response.getShowAlertMsg() != null && !TextUtils.isEmpty(response.getShowAlertMsg().getContent()) && SP.getInstance().shouldShowTextBestQAReadDialog()){
            Bundle args = new Bundle();
            args.putString("title", response.getShowAlertMsg().getTitle());
            args.putString("content", response.getShowAlertMsg().getContent());
            args.putString("urlStr", response.getShowAlertMsg().getUrl_text());
            TextbestQaReadDialog dialog = new TextbestQaReadDialog();
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "TextBestQAReadDialog");
            SP.getInstance().markTextBestQAReadDialogShown();
        }
    }

    public final void applyQuestions(
            List<QuestionListResult.Question> pageQuestions,
            List<QuestionListResult.Question> categoryQuestions,
            String answerCount, String answerProfit, int freeCount, Category category,
            boolean isRefresh, boolean isShowNoDataShareTip, String depa, String money, String answerMoney, String url, String actId) {
        // A category without a created list is skipped, so its questions stay only in
        // questionsByCategory until onRecyclerCreated reloads them.
        UIRecyclerView recyclerView = recyclerViewByCategory.get(category);
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof QuestionAdapter) {
                QuestionAdapter questionAdapter = (QuestionAdapter) adapter;
                // Uses the same "全部" to "0" mapping as the request parameters.
                String categoryId = "全部".equals(category.title) ? "0" : category.titleCode;
                // The adapter gets the whole accumulated list, not just the new page.
                questionAdapter.setData(answerMethod, categoryQuestions, answerCount, answerProfit, freeCount, categoryId);
            }
            // View updates are posted so they run on the UI thread after setData, when the
            // adapter's item count already reflects the new list.
            recyclerView.post(() -> updateRecyclerView(recyclerView, category, isShowNoDataShareTip,
                    depa, money, answerMoney, url, actId, isRefresh, pageQuestions, categoryQuestions));
        }
    }

    private void updateRecyclerView(UIRecyclerView recyclerView, Category category, boolean isShowNoDataShareTip, String depa, String money, String answerMoney, String url, String actId, boolean isRefresh, List<QuestionListResult.Question> pageQuestions, List<QuestionListResult.Question> categoryQuestions) {
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        recyclerView.hideLoadingView();
        updateEmptyView(recyclerView, category, isShowNoDataShareTip, depa, money, answerMoney, url, actId);
        // a further page that came back empty means everything is loaded
        boolean isEmpty = !isRefresh && (pageQuestions == null || pageQuestions.size() <= 0);
        if (isEmpty) {
            // A full load is marked only when the category already has questions; an empty further
            // page on an empty list leaves the state as it is.
            if (categoryQuestions.size() > 0) {
                recyclerView.setLoadAlled();
            }
        }
    }

    public final void updateEmptyView(UIRecyclerView recyclerView, Category category, boolean isShowNoDataShareTip, String depa, String money, String answerMoney, String url, String actId) {
        // The item count comes from the adapter after setData, so it decides between the empty
        // view and the list.
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount <= 0) {
            recyclerView.showNoDataView();
            //空
            boolean isAll = getResString(R.string.ws_str_1).equals(category.title);
            // isAll marks the ws_str_1 page and isMySubscription means at least one subscription.
            // With neither, the no-setting image shows and the share box and action hide.
            boolean isMySubscription = selectedCategories != null && selectedCategories.size() > 0;
            ImageView noSettingCategory = (ImageView) recyclerView.findNoDataView(R.id.no_setting_category);
            if (noSettingCategory != null) {
                noSettingCategory.setVisibility(!isAll && !isMySubscription ? View.VISIBLE : View.GONE);
            }
            View noDataBContainer = recyclerView.findNoDataView(R.id.no_data_b_container);
            if (noDataBContainer != null) {
                // With the share tip on, the box shows on every page except the ws_str_2 page
                // without subscriptions; with the tip off, it is hidden.
                if (isShowNoDataShareTip) {
                    noDataBContainer.setVisibility(!isAll && !isMySubscription ? View.GONE : View.VISIBLE);
                    if (isAll || isMySubscription) {
                        TextView topTxt = noDataBContainer.findViewById(R.id.tv_no_answer_title);
                        TextView txt1 = noDataBContainer.findViewById(R.id.tv_no_answer_desc);
                        TextView topTxt1 = noDataBContainer.findViewById(R.id.tv_invit_money_title);
                        TextView txt2 = noDataBContainer.findViewById(R.id.tv_invit_money_desc);
                        TextView topTxt2 = noDataBContainer.findViewById(R.id.tv_answer_money_title);
                        TextView txt3 = noDataBContainer.findViewById(R.id.tv_answer_money_desc);
                        if (!TextUtils.isEmpty(noAnswerTitle)) {
                            topTxt.setText(noAnswerTitle);
                        }
                        if (!TextUtils.isEmpty(noAnswerDesc)) {
                            txt1.setText(noAnswerDesc);
                            if (!TextUtils.isEmpty(noAnswer)) {
                                String contentStr = noAnswerDesc;
                                String findStr = noAnswer;
                                // Highlights the first match of noAnswer in noAnswerDesc. The
                                // quoted pattern makes it a literal split, and the limit of 2
                                // keeps later matches in the tail. For example, "earn 5 now" with
                                // "5" becomes "earn ", a red "5" and " now"; with no match the
                                // plain text stays.
                                String[] arr = contentStr.split(Pattern.quote(findStr), 2);
                                if (arr.length > 1) txt1.setText(Html.fromHtml(arr[0] + "<font color='#e60012'>" + findStr + "</font>" + arr[1]));
                            }
                        }
                        if (!TextUtils.isEmpty(invitMoneyTitle)) {
                            topTxt1.setVisibility(View.VISIBLE);
                            topTxt1.setText(invitMoneyTitle);
                            if (!TextUtils.isEmpty(invitMoneyDesc)) {
                                txt2.setVisibility(View.VISIBLE);
                                txt2.setText(invitMoneyDesc);
                                // The invite highlight uses the money argument, while the answer
                                // highlight below uses the answerMoney field.
                                if (!TextUtils.isEmpty(money)) {
                                    String contentStr = invitMoneyDesc;
                                    String findStr = money;
                                    String[] arr = contentStr.split(Pattern.quote(findStr), 2);
                                    if (arr.length > 1) txt2.setText(Html.fromHtml(arr[0] + "<font color='#ff0000'>" + findStr + "</font>" + arr[1]));
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(answerMoneyTitle)) {
                            topTxt2.setVisibility(View.VISIBLE);
                            topTxt2.setText(answerMoneyTitle);
                            if (!TextUtils.isEmpty(answerMoneyDesc)) {
                                txt3.setVisibility(View.VISIBLE);
                                txt3.setText(answerMoneyDesc);
                                // This reads the answerMoney field, which the parameter of the
                                // same name hides.
                                if (!TextUtils.isEmpty(this.answerMoney)) {
                                    String contentStr = answerMoneyDesc;
                                    String findStr = this.answerMoney;
                                    String[] arr = contentStr.split(Pattern.quote(findStr), 2);
                                    if (arr.length > 1) txt3.setText(Html.fromHtml(arr[0] + "<font color='#ff0000'>" + findStr + "</font>" + arr[1]));
                                }
                            }
                        }
                        // The share URL and activity id go into view tags for onNoDataShareClick
                        // to read.
                        TextView noDataBAction = noDataBContainer.findViewById(R.id.no_data_b_share_action);
                        if (noDataBAction != null) {
                            noDataBAction.setTag(R.id.id_url, url);
                            noDataBAction.setTag(R.id.id_params, actId);
                            noDataBAction.setOnClickListener(this::onNoDataShareClick);
                        }
                    }
                } else {
                    noDataBContainer.setVisibility(View.GONE);
                }
            }
            // Action A is visible without the share tip and action B with it; the visibility is
            // adjusted again further down.
            TextView noDataAAction = (TextView) recyclerView.findNoDataView(R.id.no_data_a_action);
            if (noDataAAction != null) {
                noDataAAction.setVisibility(isShowNoDataShareTip ? View.GONE : View.VISIBLE);
            }
            TextView noDataBAction = (TextView) recyclerView.findNoDataView(R.id.no_data_b_action);
            if (noDataBAction != null) {
                noDataBAction.setVisibility(isShowNoDataShareTip ? View.VISIBLE : View.GONE);
            }
            // With the share tip on, the tag, listener and text below go to action B instead of A.
            if (isShowNoDataShareTip) {
                noDataAAction = noDataBAction;
            }
            if (noDataAAction != null) {
                // The tag becomes the feedback content. It is "全部" on the ws_str_1 page, the
                // subscribed titles joined by commas on the ws_str_2 page (for example, [A, B]
                // gives "A,B"), and the page title otherwise.
                if (getResString(R.string.ws_str_1).equals(category.title)) {
                    noDataAAction.setTag("全部");
                } else if (getResString(R.string.ws_str_2).equals(category.title)) {
                    if (selectedCategories != null && selectedCategories.size() > 0) {
                        StringBuilder selected = new StringBuilder();
                        for (Category e : selectedCategories) {
                            selected.append(e.title).append(",");
                        }
                        if (selected.length() <= 0) {
                            noDataAAction.setTag(category.title);
                        } else {
                            // Drops the trailing comma added after the last title.
                            noDataAAction.setTag(selected.substring(0, selected.length() - 1));
                        }
                    } else {
                        noDataAAction.setTag(category.title);
                    }
                } else {
                    noDataAAction.setTag(category.title);
                }
                noDataAAction.setOnClickListener(feedbackClickListener);
                noDataAAction.setText(Html.fromHtml(getResString(R.string.tip_text_o) + "<font color='#43adc8'>" + getResString(R.string.tip_text_o1) + "</font>"));
                // Hides the action on the ws_str_2 page when there are no subscriptions,
                // overriding the visibility set earlier.
                noDataAAction.setVisibility(!isAll && !isMySubscription ? View.GONE : View.VISIBLE);
            }
        } else {
            recyclerView.hideNoDataView();
        }
    }

    private void onNoDataShareClick(View view) {
        // The page opens only when a URL tag is present, but the tracking event is sent in both
        // modes regardless.
        String tag = (String) view.getTag(R.id.id_url);
        String params = (String) view.getTag(R.id.id_params);
        if (!TextUtils.isEmpty(tag)) {
            SimpleWebFragment.launchWebPageWithBannerFrom(this, tag, params);
        }
        if (answerMethod == AnswerMethod.VOICE) {
            trackEvent("210027");
        } else if (answerMethod == AnswerMethod.TEXT) {
            trackEvent("280028");
        }
    }

    private void onSearchClick(View view) {
        openSearch();
    }

    private boolean onDebugLongClick(View view) {
        // Starts a voice answer with fixed test values.
        AnswerUseHelper.startVoiceAnswer(this, "0", "测试问题", "", "0", null, null);
        return true;
    }

    private void onCategoryClick(Category category) {
        // Only records a tracking event; page switching itself is handled by onPageSelected.
        trackEvent("210009");
    }

    public final void refreshLowButtonFor(Category category) {
        // The question_low view is shared by all pages, so calls for a page that is not current
        // change nothing. A missing or false flag hides the view.
        View questionLow = findView(R.id.question_low);
        if (questionLow == null) return;
        if (isCurrentCategory(category)) {
            Boolean show = category == null ? null : questionLowTipByCategory.get(category);
            if (show != null && show) {
                questionLow.setVisibility(View.VISIBLE);
                questionLow.setOnClickListener(lowClickListener);
            } else {
                questionLow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept as a field so every empty view reuses one listener instance.
     */
    public final View.OnClickListener feedbackClickListener = this::onFeedbackClick;

    public final View.OnClickListener lowClickListener = new View.OnClickListener() {
        // Passes the share and empty-page texts from the last successful response to
        // WSQuestionLowFragment, then tracks the event by mode.
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putSerializable("AnswerMethod", answerMethod);
            args.putString("NoDataShareDepa", noDataShareDepa);
            args.putString("NoDataShareMoney", noDataShareMoney);
            args.putString("NoDataShareAnswerMoney", noDataShareAnswerMoney);
            args.putString("NoDataShareUrl", noDataShareUrl);
            args.putString("NoDataShareActId", noDataShareActId);

            args.putString("answer_money", answerMoney);
            args.putString("answer_money_desc", answerMoneyDesc);
            args.putString("answer_money_title", answerMoneyTitle);
            args.putString("no_answer", noAnswer);
            args.putString("no_answer_title", noAnswerTitle);
            args.putString("no_answer_desc", noAnswerDesc);
            args.putString("invit_money_desc", invitMoneyDesc);
            args.putString("invit_money_title", invitMoneyTitle);
            startFragment(WSQuestionLowFragment.class, args);

            if (answerMethod == AnswerMethod.VOICE) {
                trackEvent("210028");
            } else if (answerMethod == AnswerMethod.TEXT) {
                trackEvent("280029");
            }
        }
    };

    public final void openSearch() {
        // Opens search in its own activity with the current answer method and tracks the event by
        // mode.
        Bundle args = new Bundle();
        args.putSerializable("AnswerMethod", answerMethod);
        startFragment(WSQuestionSearchInputFragment.class, WSQuestionSearchInputActivity.class, args);
        if (answerMethod == AnswerMethod.VOICE) {
            trackEvent("210002");
        } else if (answerMethod == AnswerMethod.TEXT) {
            trackEvent("280002");
        }
    }
}
