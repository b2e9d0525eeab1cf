/*
 * Shows outpatient orders split into four status tabs, each with its own paged list that can be
 * refreshed. The category view creates one list per tab and reports each through onRecyclerCreated
 * into recyclerViews. Refresh, load-more and tab selection all go through requestOrderList, which
 * tracks a page per category in pageNumbers, keeps the merged results in orderLists and hands them
 * to the adapter via updateData. Incoming IM messages reload the badges and the current tab, and
 * timer ticks redraw the countdowns of the first tab.
 */
package cn.fenvatec.app.workstation.outpatient;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.OutPatientOrderInfo;
import cn.fenvatec.app.result.OutPatientOrderListResp;
import cn.fenvatec.app.result.RedCountResp;

import com.google.gson.Gson;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMReceiveMessageListener;
import com.dalritec.core.im.TextMessage;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.PostDxConsListAdapter;
import unnamed.ConsultationTimerListener;
import unnamed.EventBus;

public class PostDxConsListFragment extends BaseFragment<ActivityViewModel> implements IMReceiveMessageListener, ConsultationTimerListener {

    /**
     * Set in initCategoryView; it stays null when the layout has no view with that id.
     */
    public UICategoryRecyclerView categoryRecyclerView;
    /**
     * A category's index is its tab position; requestRedCount reads indexes 0 and 1, and
     * onViewStateRestored indexes by the current tab.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Filled only by onRecyclerCreated; request callbacks and updateData look lists up here, so a
     * category whose list was never created yields null.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();
    /**
     * Last page requested per category, stored before the response arrives.
     */
    public Map<Category, Integer> pageNumbers = new HashMap<>();
    /**
     * Orders accumulated across pages per category; this is the list the adapter shows.
     */
    public Map<Category, List<OutPatientOrderInfo>> orderLists = new HashMap<>();
    /**
     * Selected tab, updated in onPageSelected; IM messages reload this category.
     */
    public Category currentCategory = null;

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_ws_free_consultation, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A refresh resets the page to 1. Otherwise the stored page is incremented, and a missing
     * entry counts as 1, so the first load-more asks for page 2. Example: stored 3, load-more
     * sends page 4 and stores 4 at once.
     */
    public final void requestOrderList(Category category, boolean isRefresh) {

        if (category == null)
            return;

        int page = 1;
        Integer pageNumber = pageNumbers.get(category);
        if (pageNumber != null)
            page = pageNumber;
        if (isRefresh) {
            page = 1;
            pageNumbers.put(category, page);
        } else {
            pageNumbers.put(category, ++page);
        }

        // Captured for the failure handlers, which compare it with the stored page before rolling
        // back.
        final int requestedPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("order_state", category.titleCode);
        map.put("page", String.valueOf(page));
        // Page size is fixed at 10 and travels as a string, like every parameter in this map.
        map.put("page_size", "10");
        request(AppCBSApi.class, "getOutPatientOrderList", map, new ApiCallback<OutPatientOrderListResp>() {
            @Override
            public void onWaiting(Call<OutPatientOrderListResp> call) {
                onRequest(call);
            }

            @Override
            public void onRequest(Call<OutPatientOrderListResp> call) {
                UIRecyclerView recyclerView = recyclerViews.get(category);
                // The loading spinner appears only over an empty list with loading enabled, so
                // refreshing a filled list shows only the list's own indicator.
                if (recyclerView.getAdapter().getItemCount() <= 0 && recyclerView.isLoadingEnabled()) {
                    showLoading();
                }
            }

            @Override
            public void onResponse(Call<OutPatientOrderListResp> call, OutPatientOrderListResp response) {
                UIRecyclerView recyclerView = recyclerViews.get(category);
                Log.d("PostDxConsListFragment", "onResponse: " + new Gson().toJson(response));
                hideLoading();
                if (response != null && response.isSuccess()) {
                    OutPatientOrderListResp.Data data = response.getData();
                    List<OutPatientOrderInfo> orders = data.getList();

                    // The cached list is reused so that load-more appends to the rows already
                    // shown.
                    List<OutPatientOrderInfo> orderInfos = orderLists.get(category);
                    if (orderInfos == null) {
                        orderInfos = new ArrayList<>();
                    }

                    if (isRefresh) {
                        orderInfos.clear();
                    }

                    if (!isRefresh && orderInfos.size() < 10) {
                        orderInfos.clear();
                    }

                    // A page whose list is null adds nothing but still finishes the indicators
                    // below.
                    if (orders != null) {
                        orderInfos.addAll(orders);
                    }
                    orderLists.put(category, orderInfos);
                    // The adapter gets the merged list before the refresh or load-more indicator
                    // is closed.
                    updateData(category, orderInfos);
                    if (isRefresh) {
                        recyclerView.finishRefresh();
                    } else {
                        recyclerView.finishLoadMore();
                    }
                    // Load-more is re-enabled on every success; the check below may mark the list
                    // fully loaded again.
                    recyclerView.enableLoadMore();
                    if (recyclerView.getAdapter().getItemCount() <= 0) {
                        recyclerView.showNoDataView();
                    } else {
                        recyclerView.hideNoDataView();
                    }

                    Log.d("PostDxConsListFragment", "onRes" + isRefresh + ":::" + (orders == null || orders.isEmpty()) + ":::" + recyclerView.getAdapter().getItemCount() + ":::" + data.getCount());
                    //有数据,但当前页没有数据
                    if (!isRefresh && (orders == null || orders.size() <= 0) && orderInfos.size() > 0 || orderInfos.size() >= data.getCount()) {
                        recyclerView.setLoadAlled();
                    }
                }
            }

            @Override
            public void onFailure(Call<OutPatientOrderListResp> call, Throwable t) {
                hideLoading();
                // onNoNetwork ends the same way, so both paths close the indicators and roll back
                // the page.
                finishFailedRequest(category, isRefresh, requestedPage);
            }

            @Override
            public void onNoNetwork(Call<OutPatientOrderListResp> call) {
                hideLoading();
                finishFailedRequest(category, isRefresh, requestedPage);
            }
        });
    }

    /**
     * Closes whichever indicator the request opened. For load-more it also steps the page back, so
     * a retry asks for the same page. This happens only if no later request has changed the stored
     * page. Example: page 4 fails while 4 is still stored, so 3 is stored again. If a refresh
     * meanwhile stored 1, nothing changes.
     */
    private void finishFailedRequest(Category category, boolean isRefresh, int requestedPage) {
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (isRefresh) {
            recyclerView.finishRefresh();
        } else {
            recyclerView.finishLoadMore();
            if (Integer.valueOf(requestedPage).equals(pageNumbers.get(category))) {
                pageNumbers.put(category, requestedPage - 1);
            }
        }
    }

    /**
     * Takes no parameters. It needs at least two categories, because the response fills the badges
     * at indexes 0 and 1.
     */
    public final void requestRedCount() {
        Map<String, String> map = new HashMap<>();
        request(AppCBSApi.class, "getOutPatientRedCount", map, new ApiCallback<RedCountResp>() {
            @Override
            public void onWaiting(Call<RedCountResp> call) {
                onRequest(call);
            }

            @Override
            public void onRequest(Call<RedCountResp> call) {
            }

            @Override
            public void onResponse(Call<RedCountResp> call, RedCountResp resp) {
                if (resp != null && resp.isSuccess()) {

                    // Only the first two tabs get badges; the other tabs are never updated here.
                    updateBadge(categories.get(0), resp.getData().getWait_handle_num());
                    updateBadge(categories.get(1), resp.getData().getProcessing_num());

                }
            }

            @Override
            public void onFailure(Call<RedCountResp> call, Throwable t) {
            }

            @Override
            public void onNoNetwork(Call<RedCountResp> call) {
            }
        });
    }

    public final void initTitleBar() {
        setToolbarTitle("诊后咨询");
        showToolbarNavigationIcon();
        setToolbarVisible(true);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are registered and categories added before initCategoryView, because
        // setCategories creates the tab lists from this list.
        super.onContentViewCreated(view, savedInstanceState);
        initTitleBar();
        registerImListener();
        EventBus.getInstance().register(this);

        // The third argument is the titleCode, sent as order_state when the tab's orders are
        // requested.
        categories.add(new Category(4, "待接诊", "1", 2));
        categories.add(new Category(4, "接诊中", "2", 0));
        categories.add(new Category(4, "已结束", "3", 0));
        categories.add(new Category(4, "已关闭", "4", 0));

        // The first tab starts as current until onPageSelected changes it.
        currentCategory = categories.get(0);
        initCategoryView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each time view state is restored, the visible tab (0 when there is no category view) reloads
     * from page 1 along with the badges.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        int page = 0;
        if (categoryRecyclerView != null) {
            page = categoryRecyclerView.getCurrentItem();
        }
        requestOrderList(categories.get(page), true);
        requestRedCount();
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations made in onContentViewCreated.
        IM.getInstance().removeReceiveMessageListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    public final void initCategoryView() {
        categoryRecyclerView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryRecyclerView != null) {
            categoryRecyclerView.setFragment(this);
            // updateData and refreshAdapter act only on adapters of this class, so the content
            // adapter must stay this type.
            categoryRecyclerView.setContentAdapterClass(PostDxConsListAdapter.class);
            categoryRecyclerView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.consultation_blue));
            categoryRecyclerView.setSlidingTabIndicatorColor(getResources().getColor(R.color.consultation_blue));
            categoryRecyclerView.setSlidingTabIndicatorLRPadding(30);
            categoryRecyclerView.setCategoryItemEqually();
            categoryRecyclerView.setRefreshView(R.layout.view_recycler_refresh);
            categoryRecyclerView.setLoadMoreView(R.layout.view_recycler_loadmore);
            // Selecting a tab loads it only when it has no cached orders; otherwise the cached
            // rows stay without a request.
            categoryRecyclerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentCategory = categories.get(position);
                    List<OutPatientOrderInfo> orderInfos = orderLists.get(currentCategory);
                    if (orderInfos == null || orderInfos.size() <= 0) {
                        requestOrderList(categories.get(position), true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            categoryRecyclerView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(final Category category, final UIRecyclerView recyclerView) {
                    requestOrderList(category, true);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // The only place recyclerViews is filled; each created tab list is recorded
                    // under its category.
                    recyclerView.setNoDataView(R.layout.view_consultation_list_no_data_default);
                    recyclerViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(final Category category, final UIRecyclerView recyclerView) {
                    requestOrderList(category, false);
                }
            });
            // Set last, after the listeners, so the creation callbacks for each tab reach
            // onRecyclerCreated.
            categoryRecyclerView.setCategories(categories);
        }
    }

    public final void registerImListener() {
        IM.getInstance().addReceiveMessageListener(this);
        IM.getInstance().requestConnectionStatus();
    }

    /**
     * Returns true only when a text message's extra parses as JSON with userType and adminType
     * both 3. Missing fields default to 0, so they give false. Non-text content, empty extra or
     * malformed JSON also give false.
     */
    public final boolean isSpecialMessage(Message message) {
        if (message == null) {
            return false;
        }
        String extra = "";
        MessageContent content = message.getContent();
        if (content != null && content instanceof TextMessage) {
            extra = ((TextMessage) content).getExtra();
        }
        JSONObject json = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                json = new JSONObject(extra);
            } catch (JSONException e) {
                //ignore
            }
        }
        if (json != null) {
            int userType = json.optInt("userType", 0);
            int adminType = json.optInt("adminType", 0);
            return userType == 3 && adminType == 3;
        }
        return false;
    }

    /**
     * Messages other than the special ones reload the badges and the current tab from page 1.
     */
    @Override
    public void onRongMessageReceived(Message message) {
        if (message == null) {
            return;
        }
        if (isSpecialMessage(message)) {
            return;
        }
        requestRedCount();
        requestOrderList(currentCategory, true);
    }

    @Override
    public void onTick() {
        Category category = null;
        // Iterates over a copy and matches by title, not by index; if several titles matched, the
        // last one would win.
        for (Category c : new ArrayList<>(categories)) {
            if ("待接诊".equals(c.title)) {
                category = c;
            }
        }
        if (category != null) {
            final UIRecyclerView recyclerView = recyclerViews.get(category);
            if (recyclerView != null) {
                // post queues the countdown refresh on the view's message queue instead of running
                // it inside onTick.
                recyclerView.post(() -> refreshAdapter(recyclerView));
            }
        }
    }

    /**
     * Adapters of any other class are left untouched.
     */
    public static void refreshAdapter(UIRecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof PostDxConsListAdapter) {
            ((PostDxConsListAdapter) adapter).refreshCountdowns();
        }
    }

    public final void updateData(Category category, List<OutPatientOrderInfo> orderInfos) {
        Log.i("PostDxConsListFragment", "updateData: " + category.toString());
        Log.i("PostDxConsListFragment", "updateData: " + recyclerViews.size());
        // Requires the category's list to be registered in recyclerViews; a missing entry makes
        // the lookup null.
        RecyclerView.Adapter adapter = recyclerViews.get(category).getAdapter();
        if (adapter instanceof PostDxConsListAdapter) {
            ((PostDxConsListAdapter) adapter).setOrders(orderInfos, category.titleCode);
        }
    }

    /**
     * Example: 0 or negative gives empty text, 42 shows "42", 150 shows "99+".
     */
    public final void updateBadge(Category category, int num) {
        String text;
        if (num <= 0) {
            text = "";
        } else if (num <= 99) {
            text = String.valueOf(num);
        } else {
            text = "99+";
        }
        // Looks the view up again each call, and skips the badge when the layout has no such view.
        UICategoryRecyclerView categoryRecyclerView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryRecyclerView != null) {
            categoryRecyclerView.setCategoryBadge(category.title, text, false);
        }
    }
}
