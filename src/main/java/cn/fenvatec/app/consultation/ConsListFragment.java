/*
 * Shows a server-backed list of consultations split into four category pages, each with three
 * sub-tabs that choose which list endpoint is called, and lets the user grab a pending order, open
 * setup or help pages and save a QR image. onContentViewCreated builds the categories, wires the
 * category view through initCategoryView and registers IM, event-bus and timer listeners that
 * onDestroyView removes again. Loads go through requestConsultations, whose callbacks merge pages
 * into categoryConsultations and hand the result to updateList, updateTabCounts and
 * updateCategoryBadges. Empty lists or a service status other than 1 fall through to
 * showEmptyState and showServiceState. Refreshes come from pull-to-refresh, sub-tab and page
 * switches, IM messages while resumed, fragment results and resuming after a pause, and the two
 * bulk refresh methods share one 200 ms throttle.
 */
package cn.fenvatec.app.consultation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AskbdevaluateResult;
import cn.fenvatec.app.result.ConsHowResult;
import cn.fenvatec.app.result.ConsListResult;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.FastConsGrabOrderResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMReceiveMessageListener;
import com.dalritec.core.im.IMStatusChangedListener;
import com.dalritec.core.im.SimpleIMStatusChangedListener;
import com.dalritec.core.im.TextMessage;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.ConsServiceTipDialog;
import unnamed.ConsultationListAdapter;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.DownloadListener;
import unnamed.EventBus;
import unnamed.GridSpacingItemDecoration;
import unnamed.Logger2;

/**
 * Implements ConsultationTimerListener so the shared ConsultationTimer can call onTick; the
 * listener is added in onContentViewCreated and removed in onDestroyView, so ticks only reach this
 * fragment while its view exists.
 */
public class ConsListFragment extends BaseFragment<ActivityViewModel> implements ConsultationTimerListener {
    /**
     * Category pages in display order; the position in this list is the pager index, which
     * refreshCurrentCategory, onPageScrollStateChanged, selectTab and onFragmentResult use to map
     * a page index back to a Category.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Last page number requested per category; written before the request goes out and put back by
     * onFailure when a load-more fails, so it tracks the page in flight rather than the last page
     * received.
     */
    public Map<Category, Integer> categoryPages = new HashMap<>();
    /**
     * Rows held per category across pages; a refresh empties the list before adding the new page,
     * and a load-more appends unless fewer than 10 rows were held, in which case the list is
     * replaced.
     */
    public Map<Category, List<ConsListResult.Consultation>> categoryConsultations = new HashMap<>();
    /**
     * Recycler view per category, filled by onRecyclerCreated; every response handler looks the
     * view up here and silently skips UI work when the category's view has not been created yet.
     */
    public Map<Category, UIRecyclerView> categoryViews = new HashMap<>();
    /**
     * resumed gates IM-triggered refreshes to the visible fragment; pendingRefresh is raised on
     * pause so the next resume reloads all categories once instead of reacting to every message
     * received while hidden.
     */
    public boolean resumed;
    public boolean pendingRefresh;
    /**
     * Timestamp of the last accepted bulk refresh, shared by refreshAllCategories and
     * refreshCurrentCategory, so a call to either within 200 ms of the other is dropped.
     */
    public long lastRefreshTime;
    /**
     * Count badges for the three sub-tabs of each category; they are assigned when
     * onCreateTopContainer inflates that category's header and are written by updateTabCounts,
     * which dereferences them without a null check.
     */
    public TextView fastWaitText;
    public TextView fastTalkingText;
    public TextView fastOverText;
    public TextView proWaitText;
    public TextView proTalkingText;
    public TextView proOverText;
    public TextView phoneWaitText;
    public TextView phoneTalkingText;
    public TextView phoneOverText;
    public TextView videoWaitText;
    public TextView videoTalkingText;
    public TextView videoOverText;
    /**
     * Guard against overlapping grab requests; set before fastConsGrabOrder is sent and cleared in
     * onNoNetwork, onResponse and onFailure, so a second tap while a grab is in flight is ignored.
     */
    public boolean grabbingOrder = false;
    /**
     * URL for the help page, taken from the guide-info response in requestHowInfo; the help button
     * and the service-help menu item open whatever value it holds at click time.
     */
    public String helpUrl = "";
    /**
     * Selected sub-tab (1, 2 or 3) per category; requestConsultations maps it to an endpoint name,
     * showServiceState uses it to decide between the status view and the rl_nodata view, and the
     * header buttons set it before refreshing. It starts at 1 to match the first header button
     * being marked selected.
     */
    public int fastTab = 1;
    public int proTab = 1;
    public int phoneTab = 1;
    public int videoTab = 1;

    /**
     * Page chosen by the last swipe, kept until the pager settles; -1 means no pending check.
     * currentTabIndex keeps the selection after pendingPageIndex is reset.
     */
    public int pendingPageIndex = -1;
    public int currentTabIndex = 0;

    /**
     * Passed as the fourth argument of request for consultation lists; requestConsultations sets
     * it to true for the category8 page and false for the other three, so it reflects the category
     * of the most recent request.
     */
    public boolean onlineMode = false;

    /**
     * Registered with IM in onContentViewCreated and removed in onDestroyView; each override here
     * only delegates to the base listener, adding no behaviour of its own.
     */
    public IMStatusChangedListener imStatusListener = new SimpleIMStatusChangedListener() {
        @Override
        public void onIMConnected() {
            super.onIMConnected();
        }

        @Override
        public void onIMConnecting() {
            super.onIMConnecting();
        }

        @Override
        public void onIMDisConnected() {
            super.onIMDisConnected();
        }

        @Override
        public void onIMOffline() {
            super.onIMOffline();
        }

        @Override
        public void onUnReadMessageCountChanged(int count) {
            super.onUnReadMessageCountChanged(count);
        }
    };

    /**
     * Reloads all categories when an IM message arrives while the fragment is resumed, skipping
     * messages that isAdminMessage flags.
     */
    public IMReceiveMessageListener imMessageListener = new IMReceiveMessageListener() {
        // Reads the extra string of a TextMessage as JSON; any other content type, an empty extra
        // or unparsable JSON yields false, so only a parsed object with userType 3 and adminType 3
        // returns true. Example: extra {"userType":3,"adminType":1} gives false.
        public final boolean isAdminMessage(Message msg) {
            if (msg == null) return false;

            String extras = "";
            MessageContent content = msg.getContent();
            if (content != null && (content instanceof TextMessage)) {
                extras = ((TextMessage)content).getExtra();
            }
            Logger2.debug("ConsultationListFragment", "Message Extra is " + extras);

            // A parse failure leaves msgJSON null, which falls through to the final return false
            // rather than propagating the exception.
            JSONObject msgJSON = null;
            if (!TextUtils.isEmpty(extras)) {
                try {
                    msgJSON = new JSONObject(extras);
                } catch (JSONException e) {
                    // do nothing
                }
            }

            if (msgJSON != null) {
                int userType = msgJSON.optInt("userType", 0);
                int adminType = msgJSON.optInt("adminType", 0);
                return userType == 3 && adminType == 3;
            }

            return false;
        }

        @Override
        public void onRongMessageReceived(Message msg) {
            if (msg == null) return;

            // Messages that arrive while paused are not acted on here; the pendingRefresh flag set
            // in onFragmentPause covers them by refreshing all categories on resume.
            // refreshAllCategories also drops bursts within 200 ms.
            if (resumed && !isAdminMessage(msg)) {
                // 新消息来了，刷新页面
                refreshAllCategories();
            }
        }
    };

    /**
     * Loads one page of consultations for a category. Refresh resets the page to 1. Load-more
     * advances the stored page before the request goes out; a load-more that fails puts the counter
     * back, so the next load-more asks for the same page again. Example: stored page 3,
     * load-more sends page=4 and stores 4.
     */
    public final void requestConsultations(final Category category, final boolean refresh) {
        // A null category ends the call before any page bookkeeping or network work.
        if (category == null) return;

        // 请求参数
        int page = 1;
        // pageInt0 remembers the stored page (1 when none) so onFailure can put it back for a
        // failed load-more.
        Integer pageInt = categoryPages.get(category);
        int pageInt0 = pageInt == null ? 1 : pageInt;
        if (refresh) {
            // 刷新，页是第一页
            page = 1;
            categoryPages.put(category, page);
        } else {
            // 加载更多，页加一
            // Fewer than 10 held rows means the first page was not full, so page 1 is asked again.
            List<ConsListResult.Consultation> held = categoryConsultations.get(category);
            // Example: 25 held rows with stored page 2 sends page=3; 7 held rows sends page=1 and
            // the response then replaces the list. No list held yet (null) sends stored page plus
            // one, so page 2 when nothing was stored.
            page = held != null && held.size() < 10 ? 1 : pageInt0 + 1;
            categoryPages.put(category, page);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String typeKey = "2";

        // 请求方法
        String method = "";
        // Category is matched by its title string against the four title resources; for each
        // category the sub-tab field picks one of three endpoint names, and order_type is set per
        // category. A title matching none leaves method empty, and a tab value outside 1..3 does
        // too.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            onlineMode = false;
            if (fastTab == 1) {
                method = "getConsultationFastList";
            } else if (fastTab == 2) {
                method = "getConsultationReceivingList";
            } else if (fastTab == 3) {
                method = "getConsultationEndList";
            }
            typeKey = "2";
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            onlineMode = false;
            if (proTab == 1) {
                method = "getConsultationNewFastList";
            } else if (proTab == 2) {
                method = "getConsultationReceivingList";
            } else if (proTab == 3) {
                method = "getConsultationEndList";
            }
            typeKey = "1";
        } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
            onlineMode = false;
            if (phoneTab == 1) {
                method = "getConsultationNewFastList";
            } else if (phoneTab == 2) {
                method = "getConsultationReceivingList";
            } else if (phoneTab == 3) {
                method = "getConsultationEndList";
            }
            typeKey = "7";
        } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
            onlineMode = true;
            if (videoTab == 1) {
                method = "getConsultationTodoList";
            } else if (videoTab == 2) {
                method = "getConsultationDoingList";
            } else if (videoTab == 3) {
                method = "getConsultationDoneList";
            }
            typeKey = "8";
        }
        // order_type is added even for an unmatched category, but the empty-method check below
        // stops such a call from being sent.
        params.put("order_type", typeKey);

        // An empty method means no request, so no callback runs and the stored page number already
        // changed above is not restored.
        if (TextUtils.isEmpty(method)) {
            // 方法为空，不请求
            return;
        }

        // onlineMode is read here after the title match above has set it for this category.
        request(AppCBSApi.class, method, params, onlineMode, new ApiCallback<ConsListResult>() {
            @Override
            public void onRequest(Call<ConsListResult> call) {
                Logger2.debug("ConsultationListFragment", call.toString());
                UIRecyclerView recyclerView = categoryViews.get(category);
                if (recyclerView != null) {
                    // The pro category is switched to refreshable on every request start; the
                    // other categories keep whatever refresh mode they were created with.
                    if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                        // 设置为可刷新模式
                        recyclerView.setRefreshable(true);
                    }
                    // The full-page loading view appears only while the list has no rows and
                    // loading is enabled; when rows are already shown the loading view is hidden
                    // so the pull-to-refresh header is the only indicator.
                    boolean noData = recyclerView.getAdapter().getItemCount() <= 0 &&
                            recyclerView.isLoadingEnabled();
                    if (noData) {
                        recyclerView.showLoadingView();
                    } else {
                        recyclerView.hideLoadingView();
                    }
                }
            }

            @Override
            public void onWaiting(Call<ConsListResult> call) {
                // onWaiting reuses onRequest so a queued call shows the same loading state as one
                // that has started.
                onRequest(call);
            }

            @Override
            public void onNoNetwork(Call<ConsListResult> call) {

            }

            @Override
            public void onResponse(Call<ConsListResult> call, final ConsListResult result) {
                Logger2.debug("ConsultationListFragment", call.toString());
                if (result != null && result.isSuccess()) {
                    // 获取问诊列表成功
                    List<ConsListResult.Consultation> consultations = result.getConsultations();
                    // Merging rules: a refresh clears the held rows; a load-more over fewer than
                    // 10 held rows also clears them, matching the page=1 request made in that
                    // case. Example: 7 held rows, load-more returns 9 rows, held list becomes
                    // those 9.
                    List<ConsListResult.Consultation> consultations0 = categoryConsultations.get(category);
                    if (consultations0 == null) consultations0 = new ArrayList<>();
                    if (refresh) {
                        // 刷新，清空已保存的数据
                        consultations0.clear();
                    }
                    if (!refresh && consultations0.size() < 10) {
                        // 加载更多时，数据不够10个，清除当前老数据
                        consultations0.clear();
                    }
                    if (consultations != null) consultations0.addAll(consultations);
                    // The merged list is stored back before the UI updates, so updateList and
                    // later load-more calls see the same row count.
                    categoryConsultations.put(category, consultations0);

                    // 待会诊数更新
                    updateCategoryBadges(result);

                    // 分类数量更新
                    updateTabCounts(result, category);

                    // 通过返回的数据更新列表
                    updateList(result, consultations, consultations0, category.titleCode, category, refresh);
                } else {
                    // 获取问诊列表失败
                    UIRecyclerView recyclerView = categoryViews.get(category);
                    // On an unsuccessful or null result the loading view is hidden and the
                    // matching refresh or load-more indicator is finished; the stored page number
                    // is left as advanced.
                    if (recyclerView != null) {
                        recyclerView.hideLoadingView();
                        if (refresh) {
                            recyclerView.finishRefresh();
                        } else {
                            recyclerView.finishLoadMore();
                        }
                    }
                    // Only a non-null unsuccessful result reaches the service-state view; a null
                    // result just ends the spinners.
                    if (result != null && !result.isSuccess()) {
                        showServiceState(category, result);
                    }
                }
            }

            @Override
            public void onFailure(Call<ConsListResult> call, Throwable t) {
                // 获取问诊列表失败
                Logger2.debug("ConsultationListFragment", call.toString());
                // Restoring the page counter only on load-more lets the next load-more request the
                // same page; a refresh already stored page 1 and needs no restore.
                if (!refresh) categoryPages.put(category, pageInt0);
                UIRecyclerView recyclerView = categoryViews.get(category);
                if (recyclerView != null) {
                    if (refresh) {
                        recyclerView.finishRefresh();
                    } else {
                        recyclerView.finishLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Sends a refresh for every category, throttled to one run per 200 ms shared with
     * refreshCurrentCategory.
     */
    public final void refreshAllCategories() {
        // 200ms 内的重复刷新忽略
        if (System.currentTimeMillis() - lastRefreshTime < 200) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        // Iterating a copy keeps the loop independent of later changes to categories, which
        // onContentViewCreated clears and refills.
        List<Category> categories0 = new ArrayList<>(categories);
        for (Category category : categories0) {
            requestConsultations(category, true);
        }
    }

    /**
     * Asks the server to enable the service behind the category0 page; fast-action clicks with
     * status -1 call this.
     */
    public final void openJiSuService() {
        request(AppCBSApi.class, "openJiSuService", new HashMap<>(), new ApiCallback<ConsReceiveResult>() {
            @Override
            public void onRequest(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onWaiting(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onNoNetwork(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onResponse(Call<ConsReceiveResult> call, ConsReceiveResult result) {
                if (result != null && result.isSuccess()) {
                    // On success a local broadcast named RefreshConsultationList is sent, the same
                    // event name onFragmentResult answers by reloading the visible tab; the server
                    // message is toasted for success and failure alike.
                    sendLocalBroadcast("RefreshConsultationList", null);
                }
                if (result != null) {
                    toast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ConsReceiveResult> call, Throwable t) {

            }
        });
    }

    /**
     * Requests one order of the given order type and, on success, opens the IM consultation detail
     * for the returned consultation. The type comes from the tapped row in showJiSuList.
     */
    public final void grabOrder(int type) {
        if (grabbingOrder) {
            return;
        }
        // The flag is raised before the request and cleared in each terminal callback below;
        // onRequest and onWaiting leave it set.
        grabbingOrder = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("order_type", String.valueOf(type));
        request(AppCBSApi.class, "fastConsGrabOrder", params, new ApiCallback<FastConsGrabOrderResult>() {
            @Override
            public void onRequest(Call<FastConsGrabOrderResult> call) {
                Logger2.debug("ConsultationListFragment", call.toString());
            }

            @Override
            public void onWaiting(Call<FastConsGrabOrderResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(Call<FastConsGrabOrderResult> call) {
                toast(getResString(R.string.dialog_text_m2));
                grabbingOrder = false;
            }

            @Override
            public void onResponse(Call<FastConsGrabOrderResult> call, FastConsGrabOrderResult result) {
                Logger2.debug("ConsultationListFragment", call.toString());
                if (result != null) {
                    if (result.isSuccess()) {
                        // 抢单成功
                        ConsListResult.Consultation consultation = result.getConsultation();
                        // When IM is not connected, a CheckIMConnectionStatus broadcast is sent
                        // before the detail screen is opened; the screen opens either way.
                        if (!IM.isConnected()) {
                            sendLocalBroadcast("CheckIMConnectionStatus", null);
                        }
                        FragmentActivity a = getActivity();
                        if (a != null) {
                            Bundle bundle = new Bundle();
                            // The bundle carries the order and patient fields from the grabbed
                            // consultation, with From fixed to "4"; it is only built when the
                            // fragment is still attached to an activity.
                            bundle.putString("From", "4");
                            bundle.putString("IMUserId", consultation.getIMUserId());
                            bundle.putString("Name", consultation.getName());
                            bundle.putString("OrderId", consultation.getId());
                            bundle.putString("OrderNo", consultation.getOrderNo());
                            bundle.putString("PatientId", consultation.getPatientId());
                            bundle.putInt("Gender", consultation.getSex());
                            bundle.putInt("Age", consultation.getAge());
                            IM.getInstance().startIMConsDetailFragment(a,
                                    consultation.getIMUserId(),
                                    bundle);
                        }
                    } else {
                        // 抢单失败，弹窗提示
                        final String msg = result.getMsg();
                        // Removes every space from the server message and turns literal
                        // backslash-n two-character sequences into real line breaks before it is
                        // shown in the dialog.
                        String msg0 = msg.replaceAll(" ", "").replaceAll("\\n", "\n").replaceAll("\\\\n", "\n");
                        // Confirming the dialog reloads the visible category, subject to the 200
                        // ms refresh throttle.
                        showConfirmDialog(msg0, getResString(R.string.consultation_str19), null, dialog -> {
                            // 对话框回调后刷新
                            refreshCurrentCategory();
                        });
                        // 添加错误码统计
                        int ret = result.getCode();
                        // Three specific failure codes each log their own analytics event; any
                        // other code logs nothing.
                        if (ret == 41201) {
                            trackEvent("js_029");
                        } else if (ret == 41202) {
                            trackEvent("js_028");
                        } else if (ret == 41203) {
                            trackEvent("js_030");
                        }
                    }
                } else {
                    // 网络错误
                    toast(getResString(R.string.error_network_error_tip));
                }
                // Reached for success, failure and null results alike, so the guard is released
                // once the response is handled.
                grabbingOrder = false;
            }

            @Override
            public void onFailure(Call<FastConsGrabOrderResult> call, Throwable t) {
                Logger2.debug("ConsultationListFragment", call.toString());
                toast(getResString(R.string.error_network_error_tip));
                grabbingOrder = false;
            }
        });
    }

    /**
     * Reports to the server that the guide was seen; every callback is empty, so the outcome is
     * not checked and the guide may appear again if this call fails.
     */
    public final void readHowInfo() {
        // 设置问诊操作指引已经点击
        request(AppCBSApi.class, "readConsultationHowInfo", new HashMap<>(), new ApiCallback<ConsHowResult>() {
            @Override
            public void onRequest(Call<ConsHowResult> call) {

            }

            @Override
            public void onWaiting(Call<ConsHowResult> call) {

            }

            @Override
            public void onNoNetwork(Call<ConsHowResult> call) {

            }

            @Override
            public void onResponse(Call<ConsHowResult> call, ConsHowResult result) {

            }

            @Override
            public void onFailure(Call<ConsHowResult> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the guide info on view creation; a successful result stores helpUrl and, when the
     * server reports the guide unread, shows it in a dialog.
     */
    public final void requestHowInfo() {
        // 获取问诊操作指引信息
        request(AppCBSApi.class, "getConsultationHowInfo", new HashMap<>(), new ApiCallback<ConsHowResult>() {
            @Override
            public void onRequest(Call<ConsHowResult> call) {

            }

            @Override
            public void onWaiting(Call<ConsHowResult> call) {

            }

            @Override
            public void onNoNetwork(Call<ConsHowResult> call) {

            }

            @Override
            public void onResponse(Call<ConsHowResult> call, final ConsHowResult result) {
                if (result != null && result.isSuccess()) {
                    // helpUrl is updated on any successful response, whether or not the dialog is
                    // shown.
                    helpUrl = result.getUrl();
                    if (!result.isRead()) {
                        // 没有点击过，弹出指引弹窗
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", result.getUrl());
                        ConsServiceTipDialog dialog = new ConsServiceTipDialog();
                        dialog.setArguments(bundle);
                        // Dismissing the dialog, by any means, triggers readHowInfo so the server
                        // marks the guide read.
                        dialog.setOnDismissListener(() -> {
                            // 设置问诊操作指引已经点击
                            readHowInfo();
                        });
                        dialog.show(getChildFragmentManager(), "ConsServiceTipDialog");
                    }
                }
            }

            @Override
            public void onFailure(Call<ConsHowResult> call, Throwable t) {

            }
        });
    }

    /**
     * Re-run on every resume to choose which toolbar action to show; an empty evaluate string
     * shows the interest action, anything else shows the message action with the evaluate text.
     */
    public final void requestEvaluate() {
        request(AppCBSApi.class, "getAskbdevaluate", new HashMap<>(), new ApiCallback<AskbdevaluateResult>() {
            @Override
            public void onRequest(Call<AskbdevaluateResult> call) {

            }

            @Override
            public void onWaiting(Call<AskbdevaluateResult> call) {

            }

            @Override
            public void onNoNetwork(Call<AskbdevaluateResult> call) {

            }

            @Override
            public void onResponse(Call<AskbdevaluateResult> call, AskbdevaluateResult result) {
                if (result != null && result.isSuccess()) {
                    // In both branches the other action is hidden and the red dot follows
                    // showRedTip, VISIBLE when true and INVISIBLE otherwise so the layout keeps
                    // its space.
                    if (TextUtils.isEmpty(result.getEvaluate())) {
                        // 显示感兴趣按钮
                        View messageAction = findView(R.id.message_action);
                        if (messageAction != null) {
                            messageAction.setVisibility(View.GONE);
                        }
                        View interestAction = findView(R.id.interest_action);
                        if (interestAction != null) {
                            interestAction.setVisibility(View.VISIBLE);
                            // Both click handlers open result.getUrl() in a web page and log the
                            // same event; the result captured is the one from this response.
                            interestAction.setOnClickListener(v -> onInterestClick(result, v));
                        }
                        View interestRedPoint = findView(R.id.interest_red_point);
                        if (interestRedPoint != null) {
                            interestRedPoint.setVisibility(result.showRedTip() ? View.VISIBLE : View.INVISIBLE);
                        }
                        TextView interestLabel = (TextView) findView(R.id.interest_label);
                        if (interestLabel != null) {
                            interestLabel.setText(result.getText());
                        }
                    } else {
                        // 显示评价按钮
                        View messageAction = findView(R.id.message_action);
                        if (messageAction != null) {
                            messageAction.setVisibility(View.VISIBLE);
                            messageAction.setOnClickListener(v -> onMessageClick(result, v));
                        }
                        View interestAction = findView(R.id.interest_action);
                        if (interestAction != null) {
                            interestAction.setVisibility(View.GONE);
                        }
                        View messageRedPoint = findView(R.id.message_red_point);
                        if (messageRedPoint != null) {
                            messageRedPoint.setVisibility(result.showRedTip() ? View.VISIBLE : View.INVISIBLE);
                        }
                        TextView messageLabelV = (TextView) findView(R.id.message_label_v);
                        if (messageLabelV != null) {
                            messageLabelV.setText(result.getEvaluate());
                        }
                        TextView messageLabel = (TextView) findView(R.id.message_label);
                        if (messageLabel != null) {
                            messageLabel.setText(result.getText());
                        }
                    }
                } else {
                    // 失败，不显示操作按钮
                    View messageAction = findView(R.id.message_action);
                    // A failed or null result hides both actions; the onFailure callback below
                    // leaves them as they were, which after onContentViewCreated is hidden.
                    if (messageAction != null) {
                        messageAction.setVisibility(View.GONE);
                    }
                    View interestAction = findView(R.id.interest_action);
                    if (interestAction != null) {
                        interestAction.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<AskbdevaluateResult> call, Throwable t) {

            }

            private void onMessageClick(AskbdevaluateResult result, View v) {
                SimpleWebFragment.launchWebPageFrom(ConsListFragment.this, result.getUrl());
                // 统计事件
                trackEvent("pj_01");
            }

            private void onInterestClick(AskbdevaluateResult result, View v) {
                SimpleWebFragment.launchWebPageFrom(ConsListFragment.this, result.getUrl());
                // 统计事件
                trackEvent("pj_01");
            }
        });
    }

    /**
     * Fills the no-data area of a category's list with the service status view: for sub-tab 1 it
     * shows the status title and an action button, for other sub-tabs it shows rl_nodata instead.
     * It returns early unless shouldShowServiceState agrees, and that check toasts the server
     * message for failed results.
     */
    public final void showServiceState(Category category, ConsListResult result) {
        if (category == null
                || result == null) return;

        // shouldShowServiceState is evaluated again here even when the caller already checked it.
        if (!shouldShowServiceState(category, result)) {
            return;
        }

        final String title = result.getTitle();

        // 需要改变状态图样式的
        final UIRecyclerView recyclerView = categoryViews.get(category);
        if (recyclerView != null) {
            if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                View stateContainer = recyclerView.findNoDataView(R.id.state_container);
                View rl_nodata = recyclerView.findNoDataView(R.id.rl_nodata);
                // The sub-tab decides the view: tab 1 hides rl_nodata and fills the status
                // container; tabs 2 and 3 show rl_nodata, hide the status container and stop.
                // Without an rl_nodata view the status container is filled for any tab.
                if (rl_nodata != null) {
                    if (fastTab == 1) {
                        rl_nodata.setVisibility(View.GONE);
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);

                        return;
                    }
                }
                if (stateContainer != null) {
                    stateContainer.setVisibility(View.VISIBLE);
                    final int status = result.getFastConsStatus();
                    TextView stateTipTitle = (TextView) recyclerView.findNoDataView(R.id.state_tip_title);
                    if (stateTipTitle != null) {
                        stateTipTitle.setText(title);
                    }
                    TextView stateAction = (TextView) recyclerView.findNoDataView(R.id.state_action);
                    if (stateAction != null) {
                        // Only statuses -1 and 4 set a background; any other status keeps whatever
                        // background the button already had, while the click handler is replaced
                        // every time.
                        if (status == -1) {
                            stateAction.setBackgroundResource(R.drawable.con_new_go_open);
                        } else if (status == 4) {
                            stateAction.setBackgroundResource(R.drawable.con_new_lxyz);
                        }
                        // The status is captured per call, so the button acts on the status from
                        // the latest response.
                        stateAction.setOnClickListener(v -> onFastActionClick(status, v));
                    }
                }
            } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                View stateContainer = recyclerView.findNoDataView(R.id.state_container);
                View rl_nodata = recyclerView.findNoDataView(R.id.rl_nodata);
                if (rl_nodata != null) {
                    if (proTab == 1) {
                        rl_nodata.setVisibility(View.GONE);
                    } else {
                        if (noDataContainer != null) {
                            noDataContainer.setVisibility(View.GONE);
                        }
                        rl_nodata.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);

                        return;
                    }
                }
                if (stateContainer != null) {
                    stateContainer.setVisibility(View.VISIBLE);
                    final int status = result.getProConsStatus();
                    TextView stateTipTitle = (TextView) recyclerView.findNoDataView(R.id.state_tip_title);
                    if (stateTipTitle != null) {
                        stateTipTitle.setText(title);
                    }
                    TextView stateAction = (TextView) recyclerView.findNoDataView(R.id.state_action);
                    // The pro, phone and video pages all read getProConsStatus and open
                    // getFastConsOpenUrl when the status is -1.
                    final String url = result.getFastConsOpenUrl();
                    if (stateAction != null) {
                        if (status == -1) {
                            stateAction.setBackgroundResource(R.drawable.con_new_go_open);
                        } else if (status == 4) {
                            stateAction.setBackgroundResource(R.drawable.con_new_lxyz);
                        }
                        stateAction.setOnClickListener(v -> onProActionClick(status, url, v));
                    }
                }
            } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
                View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                View stateContainer = recyclerView.findNoDataView(R.id.state_container);
                View rl_nodata = recyclerView.findNoDataView(R.id.rl_nodata);
                if (rl_nodata != null) {
                    if (phoneTab == 1) {
                        rl_nodata.setVisibility(View.GONE);
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);

                        return;
                    }
                }
                if (stateContainer != null) {
                    stateContainer.setVisibility(View.VISIBLE);
                    // The phone page branches the same way as the pro page and differs only in the
                    // click handler, which has the same behaviour.
                    final int status = result.getProConsStatus();

                    TextView stateTipTitle = (TextView) recyclerView.findNoDataView(R.id.state_tip_title);
                    if (stateTipTitle != null) {
                        stateTipTitle.setText(title);
                    }
                    TextView stateAction = (TextView) recyclerView.findNoDataView(R.id.state_action);
                    final String url = result.getFastConsOpenUrl();
                    if (stateAction != null) {
                        if (status == -1) {
                            stateAction.setBackgroundResource(R.drawable.con_new_go_open);
                        } else if (status == 4) {
                            stateAction.setBackgroundResource(R.drawable.con_new_lxyz);
                        }
                        stateAction.setOnClickListener(v -> onPhoneActionClick(status, url, v));
                    }
                }
            } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
                View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
                if (noDataContainer != null) {
                    noDataContainer.setVisibility(View.GONE);
                }
                View stateContainer = recyclerView.findNoDataView(R.id.state_container);
                View rl_nodata = recyclerView.findNoDataView(R.id.rl_nodata);
                if (rl_nodata != null) {
                    if (videoTab == 1) {
                        rl_nodata.setVisibility(View.GONE);
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                        stateContainer.setVisibility(View.GONE);

                        return;
                    }
                }
                if (stateContainer != null) {
                    stateContainer.setVisibility(View.VISIBLE);
                    final int status = result.getProConsStatus();
                    TextView stateTipTitle = (TextView) recyclerView.findNoDataView(R.id.state_tip_title);
                    if (stateTipTitle != null) {
                        stateTipTitle.setText(title);
                    }
                    TextView stateAction = (TextView) recyclerView.findNoDataView(R.id.state_action);
                    final String url = result.getFastConsOpenUrl();
                    if (stateAction != null) {
                        if (status == -1) {
                            stateAction.setBackgroundResource(R.drawable.con_new_go_open);
                        } else if (status == 4) {
                            stateAction.setBackgroundResource(R.drawable.con_new_lxyz);
                        }
                        stateAction.setOnClickListener(v -> onVideoActionClick(status, url, v));
                    }
                }
            }
        }
    }

    /**
     * Decides whether the status view should replace the normal empty view: true when the response
     * code is 10109 or the category's service status is not 1. Example: a successful result with
     * status 1 and code 0 returns false. A failed result with any other code is toasted here, as a
     * side effect of the check.
     */
    public final boolean shouldShowServiceState(Category category, ConsListResult result) {
        int code = result.getCode();
        boolean operateOrder = code == 10109;
        if (!result.isSuccess() && !operateOrder) {
            toast(result.getMsg());
        }

        // 服务状态异常时，需要展示状态视图
        boolean needPassL1 = false;
        // The category0 page checks getFastConsStatus; the three other pages check
        // getProConsStatus. An unmatched title leaves only the code check.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            if (result.getFastConsStatus() != 1) {
                needPassL1 = true;
            }
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            if (result.getProConsStatus() != 1) {
                needPassL1 = true;
            }
        } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
            if (result.getProConsStatus() != 1) {
                needPassL1 = true;
            }
        } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
            if (result.getProConsStatus() != 1) {
                needPassL1 = true;
            }
        }
        operateOrder = operateOrder || needPassL1;
        return operateOrder;
    }

    /**
     * Reloads the page currently shown by the category view, using the same 200 ms throttle as
     * refreshAllCategories; an out-of-range index or missing view does nothing.
     */
    public final void refreshCurrentCategory() {
        // 200ms 内的重复刷新忽略
        if (System.currentTimeMillis() - lastRefreshTime < 200) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            int index = categoryView.getCurrentItem();
            // The pager index is checked against categories because the category view's current
            // item and this list are separate objects.
            if (index >= 0 && index < categories.size()) {
                Category category = categories.get(index);
                if (category != null) {
                    requestConsultations(category, true);
                }
            }
        }
    }

    /**
     * Pushes merged rows into a category's recycler, ends its refresh or load-more indicator and
     * chooses between list, empty view and status view. consultations is the page just received;
     * consultations0 is the merged list.
     */
    public final void updateList(ConsListResult result, List<ConsListResult.Consultation> consultations, List<ConsListResult.Consultation> consultations0, String titleCode, Category category, boolean refresh) {
        UIRecyclerView recyclerView = categoryViews.get(category);
        if (recyclerView != null) {
            // On the category0 page with sub-tab 1, rows are not shown in the main adapter: it is
            // cleared and the rows go into a second list inside the no-data view via showJiSuList.
            // The main adapter is then empty, so the no-data branch below also runs
            // showEmptyState.
            boolean isFast = getResString(R.string.consultation_list_category0).equals(category.title) && fastTab == 1;
            if (isFast && consultations0.size() > 0) {
                // 有抢单数据，显示抢单视图
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof ConsultationListAdapter) {
                    ConsultationListAdapter adp = (ConsultationListAdapter) adapter;
                    adp.clearItems();
                }
                recyclerView.showNoDataView();
                // showJiSuList reads the consultations of this response, not the merged list.
                showJiSuList(recyclerView.findNoDataView(R.id.no_data_container), result);
            } else {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof ConsultationListAdapter) {
                    ConsultationListAdapter adp = (ConsultationListAdapter) adapter;
                    adp.setData(consultations0, titleCode, fastTab, proTab, phoneTab, videoTab);
                }
            }
            if (refresh) {
                recyclerView.finishRefresh();
            } else {
                recyclerView.finishLoadMore();
            }
            recyclerView.hideLoadingView();
            // The empty check reads the adapter after it was updated above, so the cleared
            // category0 adapter counts as empty.
            boolean noData = recyclerView.getAdapter().getItemCount() <= 0;
            if (noData) {
                recyclerView.showNoDataView();
                showEmptyState(category, recyclerView, result);
            } else {
                recyclerView.hideNoDataView();
            }

            // A load-more that returns no rows while rows are held marks the list fully loaded.
            // After the under-10 clear an empty page leaves the held list empty, and this branch
            // is skipped.
            if (!refresh && (consultations == null || consultations.size() <= 0)
                    && consultations0.size() > 0) {
                // 没有更多数据了
                recyclerView.setLoadAlled();
            }
            // On the pro page an analytics event records whether the list came back empty or not,
            // on every refresh and load-more.
            if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                if (noData) {
                    // 无数据
                    trackEvent("js_032");
                } else {
                    // 有数据
                    trackEvent("js_031");
                }
            }
        }
    }

    /**
     * Shows the empty-list view for a category, or hands over to showServiceState when the status
     * check asks for it. The category0 page shows a grab title and logs an event by order count;
     * the other three pages show an order count and a QR image that can be saved.
     */
    public final void showEmptyState(Category category, UIRecyclerView recyclerView, ConsListResult result) {
        if (category == null || recyclerView == null || result == null) {
            return;
        }

        // The status view takes priority over the normal empty view; showServiceState repeats this
        // check before drawing.
        if (shouldShowServiceState(category, result)) {
            // 显示状态视图
            showServiceState(category, result);
            return;
        }

        String consultationCount = result.getOrderCount();
        String doctorQRCodeUrl = result.getDoctorQRCodeUrl();
        int fastConsOrderCount = result.getFastConsOrderCount();

        // For category0 the no-data container, which also hosts the list built by showJiSuList, is
        // shown and rl_nodata and the status container are hidden.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
            View rl_nodata = recyclerView.findNoDataView(R.id.rl_nodata);
            if (noDataContainer != null) {
                noDataContainer.setVisibility(View.VISIBLE);
                TextView view = (TextView) noDataContainer.findViewById(R.id.no_data_grab_title);
                if (view != null) {
                    view.setText(result.getTitle());
                }

                if (rl_nodata != null) {
                    rl_nodata.setVisibility(View.GONE);
                }

                // A fast order count of 0 or less logs one event, any positive count another.
                if (fastConsOrderCount <= 0) {
                    trackEvent("js_022");
                } else {
                    trackEvent("js_020");
                }
            }
            View stateContainer = recyclerView.findNoDataView(R.id.state_container);
            if (stateContainer != null) {
                stateContainer.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            // The pro, phone and video branches differ only in which click handlers they attach,
            // and all of those end in saveQrImage with the same QR URL.
            View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
            if (noDataContainer != null) {
                noDataContainer.setVisibility(View.VISIBLE);
                TextView view = (TextView) recyclerView.findNoDataView(R.id.no_data_count_tip);
                if (view != null) {
                    view.setText(formatResString(R.string.consultation_str9, consultationCount));
                }
                // A long press and a tap on the download control both save the QR image; the
                // long-press handlers return true so the long click counts as consumed.
                SimpleDraweeView qrImage = (SimpleDraweeView) recyclerView.findNoDataView(R.id.no_data_qr_image);
                if (qrImage != null) {
                    ApiClient.getInstance().loadImage(qrImage, doctorQRCodeUrl);
                    qrImage.setOnLongClickListener(v -> onProQrLongClick(doctorQRCodeUrl, v));
                }
                View downloadImage = recyclerView.findNoDataView(R.id.no_data_qr_image_download);
                if (downloadImage != null) {
                    downloadImage.setOnClickListener(v -> onProQrSave(doctorQRCodeUrl, v));
                }
            }
            View stateContainer = recyclerView.findNoDataView(R.id.state_container);
            if (stateContainer != null) {
                stateContainer.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
            View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
            if (noDataContainer != null) {
                noDataContainer.setVisibility(View.VISIBLE);
                TextView view = (TextView) recyclerView.findNoDataView(R.id.no_data_count_tip);
                if (view != null) {
                    view.setText(formatResString(R.string.consultation_str9, consultationCount));
                }
                SimpleDraweeView qrImage = (SimpleDraweeView) recyclerView.findNoDataView(R.id.no_data_qr_image);
                if (qrImage != null) {
                    ApiClient.getInstance().loadImage(qrImage, doctorQRCodeUrl);
                    qrImage.setOnLongClickListener(v -> onPhoneQrLongClick(doctorQRCodeUrl, v));
                }
                View downloadImage = recyclerView.findNoDataView(R.id.no_data_qr_image_download);
                if (downloadImage != null) {
                    downloadImage.setOnClickListener(v -> onPhoneQrSave(doctorQRCodeUrl, v));
                }
            }
            View stateContainer = recyclerView.findNoDataView(R.id.state_container);
            if (stateContainer != null) {
                stateContainer.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
            View noDataContainer = recyclerView.findNoDataView(R.id.no_data_container);
            if (noDataContainer != null) {
                noDataContainer.setVisibility(View.VISIBLE);
                TextView view = (TextView) recyclerView.findNoDataView(R.id.no_data_count_tip);
                if (view != null) {
                    view.setText(formatResString(R.string.consultation_str9, consultationCount));
                }
                SimpleDraweeView qrImage = (SimpleDraweeView) recyclerView.findNoDataView(R.id.no_data_qr_image);
                if (qrImage != null) {
                    ApiClient.getInstance().loadImage(qrImage, doctorQRCodeUrl);
                    qrImage.setOnLongClickListener(v -> onVideoQrLongClick(doctorQRCodeUrl, v));
                }
                View downloadImage = recyclerView.findNoDataView(R.id.no_data_qr_image_download);
                if (downloadImage != null) {
                    downloadImage.setOnClickListener(v -> onVideoQrSave(doctorQRCodeUrl, v));
                }
            }
            View stateContainer = recyclerView.findNoDataView(R.id.state_container);
            if (stateContainer != null) {
                stateContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders rows of a response into the list nested in the no-data container, in a 2-column grid
     * when there are more than 3 rows and a single column otherwise. Example: 4 rows give layout
     * type 0 and a grid; 3 rows give type 1 and a linear list.
     */
    public final void showJiSuList(View container, ConsListResult result) {
        List<ConsListResult.Consultation> consultations = result.getConsultations();
        RecyclerView recyclerView_jisu = container.findViewById(R.id.recyclerView_jisu);
        // 设置布局与间隔，0 为网格，1 为列表
        int layoutType;
        if (consultations.size() > 3) {
            layoutType = 0;
            recyclerView_jisu.setLayoutManager(new GridLayoutManager(container.getContext(), 2));
            GridSpacingItemDecoration itemDesign = new GridSpacingItemDecoration(2, 0.0F, dp2px(15.0F));
            // The spacing decoration is added only when the list has none, so repeated calls do
            // not stack spacing; a later switch to the linear layout keeps that grid spacing
            // attached.
            if (recyclerView_jisu.getItemDecorationCount() == 0) {
                recyclerView_jisu.addItemDecoration(itemDesign);
            }
        } else {
            layoutType = 1;
            recyclerView_jisu.setLayoutManager(new LinearLayoutManager(container.getContext()));
        }
        // A new adapter is created on every call, so the click listener below is bound to the rows
        // of this response.
        ConsListJiSuAdapter jiSuAdapter = new ConsListJiSuAdapter();
        recyclerView_jisu.setAdapter(jiSuAdapter);
        jiSuAdapter.setType(layoutType);
        jiSuAdapter.setNewInstance(consultations);
        // A click on any child view of a row starts a grab for that row's order type; grabOrder
        // ignores the click while a grab is in flight.
        jiSuAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                List<ConsListResult.Consultation> jiSuAdapterData = jiSuAdapter.getData();
                ConsListResult.Consultation consultation = jiSuAdapterData.get(i);
                int type = consultation.getOrder_type();
                grabOrder(type);
            }
        });
    }

    public final void updateTabCounts(ConsListResult result, Category category) {
        // Copies the wait, talking and over counts of the response into the header badges of the
        // category that was loaded; a count of 0 or less hides its badge and any positive count
        // shows it.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            // 设置待接诊、接诊中、咨询结束数量
            if (result.getWaitNum() > 0) {
                fastWaitText.setText(result.getWaitNum() + "");
                fastWaitText.setVisibility(View.VISIBLE);
            } else {
                fastWaitText.setVisibility(View.GONE);
            }
            if (result.getTalkingNum() > 0) {
                fastTalkingText.setText(result.getTalkingNum() + "");
                fastTalkingText.setVisibility(View.VISIBLE);
            } else {
                fastTalkingText.setVisibility(View.GONE);
            }
            if (result.getOverNum() > 0) {
                fastOverText.setText(result.getOverNum() + "");
                fastOverText.setVisibility(View.VISIBLE);
            } else {
                fastOverText.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            // 设置待接诊、接诊中、咨询结束数量
            if (result.getWaitNum() > 0) {
                proWaitText.setText(result.getWaitNum() + "");
                proWaitText.setVisibility(View.VISIBLE);
            } else {
                proWaitText.setVisibility(View.GONE);
            }
            if (result.getTalkingNum() > 0) {
                proTalkingText.setText(result.getTalkingNum() + "");
                proTalkingText.setVisibility(View.VISIBLE);
            } else {
                proTalkingText.setVisibility(View.GONE);
            }
            if (result.getOverNum() > 0) {
                proOverText.setText(result.getOverNum() + "");
                proOverText.setVisibility(View.VISIBLE);
            } else {
                proOverText.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
            // 设置待接诊、接诊中、咨询结束数量
            if (result.getWaitNum() > 0) {
                phoneWaitText.setText(result.getWaitNum() + "");
                phoneWaitText.setVisibility(View.VISIBLE);
            } else {
                phoneWaitText.setVisibility(View.GONE);
            }
            if (result.getTalkingNum() > 0) {
                phoneTalkingText.setText(result.getTalkingNum() + "");
                phoneTalkingText.setVisibility(View.VISIBLE);
            } else {
                phoneTalkingText.setVisibility(View.GONE);
            }
            if (result.getOverNum() > 0) {
                phoneOverText.setText(result.getOverNum() + "");
                phoneOverText.setVisibility(View.VISIBLE);
            } else {
                phoneOverText.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
            // 设置待接诊、接诊中、咨询结束数量
            if (result.getWaitNum() > 0) {
                videoWaitText.setText(result.getWaitNum() + "");
                videoWaitText.setVisibility(View.VISIBLE);
            } else {
                videoWaitText.setVisibility(View.GONE);
            }
            if (result.getTalkingNum() > 0) {
                videoTalkingText.setText(result.getTalkingNum() + "");
                videoTalkingText.setVisibility(View.VISIBLE);
            } else {
                videoTalkingText.setVisibility(View.GONE);
            }
            if (result.getOverNum() > 0) {
                videoOverText.setText(result.getOverNum() + "");
                videoOverText.setVisibility(View.VISIBLE);
            } else {
                videoOverText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets all four category badges from one response, so loading any single category updates the
     * badges of every page.
     */
    public final void updateCategoryBadges(ConsListResult result) {
        // （当待接诊数量 == 0 时，不显示） 统一设置待会诊数量
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category0), formatCount(result.getFastWaitNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category1), formatCount(result.getProWaitNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category4), formatCount(result.getPhoneWaitNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category8), formatCount(result.getVideoWaitNum()), false);
        }
    }

    /**
     * Formats a badge count: 0 or less gives an empty string, 1 to 99 the number, above 99 "99+".
     * Example: 150 gives "99+", 7 gives "7".
     */
    public final String formatCount(int num) {
        if (num <= 0) {
            return "";
        } else if (num <= 99) {
            return String.valueOf(num);
        } else {
            return "99+";
        }
    }

    /**
     * Configures the category view, attaches the page, list and header listeners, then passes the
     * categories. The listeners are attached before setCategories, and onRecyclerCreated is the
     * only place categoryViews is filled.
     */
    public final void initCategoryView() {
        UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
        if (categoryView != null) {
            categoryView.setSlidingTabVisibility(false);
            categoryView.setFragment(this);
            categoryView.setContentAdapterClass(ConsultationListAdapter.class);
            categoryView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.consultation_blue));
            categoryView.setSlidingTabIndicatorColor(getResources().getColor(R.color.consultation_blue));
            categoryView.setSlidingTabIndicatorLRPadding(30);
            categoryView.setPagerTopContextView(R.layout.view_h_line_consultation_list_pager_top);
            categoryView.setCategoryItemEqually();
            categoryView.setRefreshView(R.layout.view_recycler_refresh);
            categoryView.setLoadMoreView(R.layout.view_recycler_loadmore);
            categoryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Both indexes are set on selection; the analytics events cover pages 0 to 3,
                    // matching the four categories built in onContentViewCreated.
                    pendingPageIndex = i;
                    currentTabIndex = i;
                    // 分类标题页切换统计事件
                    if (i == 0) {
                        trackEvent("js_016");
                    } else if (i == 1) {
                        trackEvent("js_017");
                    } else if (i == 2) {
                        trackEvent("js_018");
                    } else if (i == 3) {
                        trackEvent("js_019");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // When the pager settles, the selected page is loaded only if it holds no rows
                    // yet, so switching back to a page already filled does not reload it; the
                    // pending index is then reset to -1.
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        // 滚动结束
                        if (pendingPageIndex >= 0 && pendingPageIndex < categories.size()) {
                            Category category = categories.get(pendingPageIndex);
                            List<ConsListResult.Consultation> cons = categoryConsultations.get(category);
                            if (cons == null || cons.size() <= 0) {
                                requestConsultations(category, true);
                            }
                            pendingPageIndex = -1;
                        }
                    }
                }
            });
            // Pull-to-refresh reloads from page 1 and load-more requests the next page through
            // requestConsultations.
            categoryView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    requestConsultations(category, true);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // The category0 page gets its own no-data layout, which holds the grab list
                    // and the status views; the other three share the pro layout with the QR
                    // image.
                    if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_consultation_list_no_data_fast, true);
                    } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_consultation_list_no_data_pro, true);
                    } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_consultation_list_no_data_pro, true);
                    } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_consultation_list_no_data_pro, true);
                    }
                    // Registering the view here is what lets requestConsultations and its
                    // callbacks find this category's list.
                    categoryViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    requestConsultations(category, false);
                }
            });

            // Inflates the header with the three sub-tab buttons for each category; an unmatched
            // title gets no header.
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            categoryView.setOnCreateRecyclerTopContainerListener(new UICategoryRecyclerView.OnCreateRecyclerTopContainerListener() {
                @Override
                public View onCreateTopContainer(final Category category, ViewGroup parent) {
                    if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                        View category_item_title = inflater.inflate(R.layout.view_consultation_recycler_item_title, parent, false);
                        final TextView tv_djz1 = (TextView) category_item_title.findViewById(R.id.tv_djz1);
                        final TextView tv_jzz1 = (TextView) category_item_title.findViewById(R.id.tv_jzz1);
                        final TextView tv_yjs1 = (TextView) category_item_title.findViewById(R.id.tv_yjs1);

                        // The header's badge views are stored in the category's count fields,
                        // which updateTabCounts writes on each response for that category.
                        fastWaitText = (TextView) category_item_title.findViewById(R.id.djz_msg_count);
                        fastTalkingText = (TextView) category_item_title.findViewById(R.id.jzz_msg_count);
                        fastOverText = (TextView) category_item_title.findViewById(R.id.yjs_msg_count);

                        // The first button starts selected to match the tab field's default of 1;
                        // each click sets the tab, moves the selection and reloads the category
                        // from page 1.
                        tv_djz1.setSelected(true);
                        tv_djz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastTab = 1;
                                tv_djz1.setSelected(true);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);
                            }
                        });
                        tv_jzz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastTab = 2;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(true);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);
                            }
                        });
                        tv_yjs1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastTab = 3;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(true);
                                requestConsultations(category, true);
                            }
                        });
                        return category_item_title;
                    } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                        View category_item_title = inflater.inflate(R.layout.view_consultation_recycler_item_title, parent, false);
                        final TextView tv_djz1 = (TextView) category_item_title.findViewById(R.id.tv_djz1);
                        final TextView tv_jzz1 = (TextView) category_item_title.findViewById(R.id.tv_jzz1);
                        final TextView tv_yjs1 = (TextView) category_item_title.findViewById(R.id.tv_yjs1);

                        proWaitText = (TextView) category_item_title.findViewById(R.id.djz_msg_count);
                        proTalkingText = (TextView) category_item_title.findViewById(R.id.jzz_msg_count);
                        proOverText = (TextView) category_item_title.findViewById(R.id.yjs_msg_count);

                        tv_djz1.setSelected(true);
                        tv_djz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                proTab = 1;
                                tv_djz1.setSelected(true);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);
                            }
                        });
                        tv_jzz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                proTab = 2;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(true);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);

                            }
                        });
                        tv_yjs1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                proTab = 3;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(true);
                                requestConsultations(category, true);

                            }
                        });
                        return category_item_title;
                    } else if (getResString(R.string.consultation_list_category4).equals(category.title)) {
                        View category_item_title = inflater.inflate(R.layout.view_consultation_recycler_item_title, parent, false);
                        final TextView tv_djz1 = (TextView) category_item_title.findViewById(R.id.tv_djz1);
                        final TextView tv_jzz1 = (TextView) category_item_title.findViewById(R.id.tv_jzz1);
                        final TextView tv_yjs1 = (TextView) category_item_title.findViewById(R.id.tv_yjs1);

                        phoneWaitText = (TextView) category_item_title.findViewById(R.id.djz_msg_count);
                        phoneTalkingText = (TextView) category_item_title.findViewById(R.id.jzz_msg_count);
                        phoneOverText = (TextView) category_item_title.findViewById(R.id.yjs_msg_count);

                        tv_djz1.setSelected(true);
                        tv_djz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phoneTab = 1;
                                tv_djz1.setSelected(true);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);
                            }
                        });
                        tv_jzz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phoneTab = 2;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(true);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);

                            }
                        });
                        tv_yjs1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phoneTab = 3;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(true);
                                requestConsultations(category, true);

                            }
                        });
                        return category_item_title;
                    } else if (getResString(R.string.consultation_list_category8).equals(category.title)) {
                        View category_item_title = inflater.inflate(R.layout.view_consultation_recycler_item_title, parent, false);
                        final TextView tv_djz1 = (TextView) category_item_title.findViewById(R.id.tv_djz1);
                        final TextView tv_jzz1 = (TextView) category_item_title.findViewById(R.id.tv_jzz1);
                        final TextView tv_yjs1 = (TextView) category_item_title.findViewById(R.id.tv_yjs1);

                        videoWaitText = (TextView) category_item_title.findViewById(R.id.djz_msg_count);
                        videoTalkingText = (TextView) category_item_title.findViewById(R.id.jzz_msg_count);
                        videoOverText = (TextView) category_item_title.findViewById(R.id.yjs_msg_count);

                        tv_djz1.setSelected(true);
                        tv_djz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                videoTab = 1;
                                tv_djz1.setSelected(true);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);
                            }
                        });
                        tv_jzz1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                videoTab = 2;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(true);
                                tv_yjs1.setSelected(false);
                                requestConsultations(category, true);

                            }
                        });
                        tv_yjs1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                videoTab = 3;
                                tv_djz1.setSelected(false);
                                tv_jzz1.setSelected(false);
                                tv_yjs1.setSelected(true);
                                requestConsultations(category, true);

                            }
                        });
                        return category_item_title;
                    }

                    return null;
                }
            });

            // Passes the same list object that this fragment keeps and indexes by page position.
            categoryView.setCategories(categories);
        }
    }

    /**
     * Finds the pro category by title, the last match if there were several, and schedules a
     * countdown update on its list; nothing happens before that list is created.
     */
    @Override
    public void onTick() {
        List<Category> categories0 = new ArrayList<>(categories);
        Category category = null;
        for (Category category0 : categories0) {
            if (getResString(R.string.consultation_list_category1).equals(category0.title)) {
                category = category0;
            }
        }
        if (category != null) {
            final UIRecyclerView recyclerView = categoryViews.get(category);
            if (recyclerView != null) {
                // post runs the update on the view's message queue, on the main thread, whatever
                // thread the timer ticks on.
                recyclerView.post(() -> refreshAdapter(recyclerView));
            }
        }
    }

    /**
     * Only a ConsultationListAdapter is ticked; any other adapter type is left alone.
     */
    public static void refreshAdapter(UIRecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ConsultationListAdapter) {
            ((ConsultationListAdapter) adapter).tickCountdowns();
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consultation_list, container, false);
    }

    /**
     * Marks the fragment resumed, re-checks the toolbar actions and, when a pause happened since
     * the last resume, reloads all categories once.
     */
    @Override
    public void onFragmentResume(Bundle state) {
        super.onFragmentResume(state);
        resumed = true;

        requestEvaluate();

        // pendingRefresh starts false, so the first resume after view creation does not reload;
        // the initial load comes from refreshCurrentCategory in onContentViewCreated.
        if (pendingRefresh) {
            // 有刷新数据的挂起
            refreshAllCategories();
        }
        pendingRefresh = false;
    }

    /**
     * Pausing stops IM-triggered reloads through resumed and schedules one full reload for the
     * next resume.
     */
    @Override
    public void onFragmentPause(Bundle outState) {
        super.onFragmentPause(outState);
        resumed = false;

        // 当前Fragment离开显示，标明需要刷新挂起
        pendingRefresh = true;
    }

    /**
     * Reload goes through the throttled refresh of the visible page.
     */
    @Override
    public void onReload() {
        refreshCurrentCategory();
    }

    /**
     * Removes the event-bus, timer and IM registrations made in onContentViewCreated before the
     * base class tears the view down, so no callback reaches a fragment without a view.
     */
    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        ConsultationTimer.getInstance().removeListener(this);
        IM.getInstance().removeStatusChangedListener(imStatusListener);
        IM.getInstance().removeReceiveMessageListener(imMessageListener);
        super.onDestroyView();
    }

    /**
     * RefreshConsultationStatus reloads every category through the throttled path;
     * RefreshConsultationList reloads only the page at currentTabIndex and is not throttled.
     */
    @Override
    public void onFragmentResult(String eventType, Bundle bundle) {
        if ("RefreshConsultationStatus".equals(eventType)) {
            // 刷新全部分类
            refreshAllCategories();
        } else if ("RefreshConsultationList".equals(eventType)) {
            // 刷新当前可见分类
            Category category = categories.get(currentTabIndex);
            // currentTabIndex is 0 until a page is selected, so before any selection this reloads
            // the first category.
            requestConsultations(category, true);
        }
    }

    /**
     * Sets up the toolbar and its right-hand actions, registers listeners, builds the four
     * categories and the category view, selects the tab passed in the arguments and starts the
     * first load and the guide request.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        // 右上角操作按钮
        View v = LayoutInflater.from(view.getContext()).inflate(R.layout.view_cons_list_right_actions, (ViewGroup) view, false);
        setToolbarRightView(v);
        setLightMode(true);

        Bundle b = getArguments();

        // These registrations are paired with the removals in onDestroyView;
        // requestConnectionStatus asks IM to report its state so the status listener gets a
        // current value.
        EventBus.getInstance().register(this);
        ConsultationTimer.getInstance().addListener(this);

        // 注册IM状态监听
        IM.getInstance().addStatusChangedListener(imStatusListener);
        IM.getInstance().addReceiveMessageListener(imMessageListener);
        // 主动请求网络连接状态
        IM.getInstance().requestConnectionStatus();

        // The list is cleared before adding, so a recreated view starts with exactly these four
        // categories; the titles must match the resources that requestConsultations and the view
        // code compare against.
        categories.clear();
        categories.add(new Category(4, getResString(R.string.consultation_list_category0), "4", 0));
        categories.add(new Category(4, getResString(R.string.consultation_list_category1), "1", 0));
        categories.add(new Category(4, getResString(R.string.consultation_list_category4), "7", 0));
        categories.add(new Category(4, getResString(R.string.consultation_list_category8), "8", 0));

        // The category view needs the filled categories list, so initCategoryView runs after it is
        // built.
        initCategoryView();

        // SelectedTabIndex picks the initial page; an index outside the four categories is ignored
        // by selectTab.
        if (b != null) {
            int tabIndex = b.getInt("SelectedTabIndex", 0);
            selectTab(tabIndex);
        }
        // Loads the page the category view reports as current after the selection above.
        refreshCurrentCategory();
        // 获取问诊操作指引信息
        requestHowInfo();
        refreshToolbar();

        // 帮助
        View help_action = findView(R.id.help_action);
        if (help_action != null) {
            help_action.setOnClickListener(this::onHelpClick);
        }

        // 评价 和 感兴趣 按钮
        View messageAction = findView(R.id.message_action);
        if (messageAction != null) {
            // 默认隐藏
            messageAction.setVisibility(View.GONE);
        }
        View interestAction = findView(R.id.interest_action);
        if (interestAction != null) {
            // 默认隐藏
            interestAction.setVisibility(View.GONE);
        }

        // 调试模式下，长按标题打开IM问诊列表
        if (Logger2.isDebug()) {
            // In debug builds the title is replaced with spaces and a long press on the title area
            // opens the IM consultation list.
            setToolbarTitle("    ");
            View toolbarContainer = findView(R.id.toolbar_center_container);
            if (toolbarContainer != null) {
                toolbarContainer.setOnLongClickListener(this::onToolbarLongClick);
            }
        }
    }

    /**
     * Three menu entries: one shows a help dialog when hosted in a BaseActivity, one opens
     * helpUrl, and one sends CheckIMConnectionStatus.
     */
    @Override
    public void onMenuItemClick(int itemId, int menuId) {
        if (menuId == R.id.menu_id_cons_help) {
            FragmentActivity a = getActivity();
            if (a instanceof BaseActivity) {
                SP.getInstance().showHelpDialog((BaseActivity) a);
            }
        } else if (menuId == R.id.menu_id_service_help) {
            SimpleWebFragment.launchWebPageFrom(this, helpUrl);
        } else if (menuId == R.id.menu_id_reconnection) {
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }
    }

    private void onHelpClick(View v) {
        SimpleWebFragment.launchWebPageFrom(this, helpUrl);
    }

    /**
     * Returns true so the long press is consumed even when the activity is not a BaseActivity and
     * nothing opens.
     */
    private boolean onToolbarLongClick(View v) {
        FragmentActivity a = getActivity();
        if (a instanceof BaseActivity) {
            IM.getInstance().startIMConsListFragment(a);
        }
        return true;
    }

    /**
     * Moves the category view to the given page with smooth scrolling; indexes outside the
     * categories list, or a missing view, do nothing.
     */
    public final void selectTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < categories.size()) {
            UICategoryRecyclerView categoryView = (UICategoryRecyclerView) findView(R.id.category);
            if (categoryView != null) {
                categoryView.setCurrentItem(tabIndex, true);
            }
        }
    }

    /**
     * Status -1 opens the URL captured by showServiceState and status 4 opens help; other statuses
     * do nothing. The phone and video handlers below act the same way.
     */
    private void onProActionClick(final int status, final String url, View view) {
        if (status == -1) {
            // 未开通（需要url）
            SimpleWebFragment.launchWebPageFrom(this, url);
        } else if (status == 4) {
            SP.getInstance().openHelp(this);
        }
    }

    /**
     * Unlike the other pages, status -1 here enables the service directly through openJiSuService
     * instead of opening a page.
     */
    private void onFastActionClick(final int status, View view) {
        if (status == -1) {
            // 未开通，直接开通
            openJiSuService();
        } else if (status == 4) {
            SP.getInstance().openHelp(this);
        }
    }

    private void onPhoneActionClick(final int status, String url, View view) {
        if (status == -1) {
            // 未开通（需要url）
            SimpleWebFragment.launchWebPageFrom(this, url);
        } else if (status == 4) {
            SP.getInstance().openHelp(this);
        }
    }

    private void onVideoActionClick(final int status, String url, View view) {
        if (status == -1) {
            // 未开通（需要url）
            SimpleWebFragment.launchWebPageFrom(this, url);
        } else if (status == 4) {
            SP.getInstance().openHelp(this);
        }
    }

    /**
     * These six handlers all forward to saveQrImage with the URL captured when the empty view was
     * drawn.
     */
    private boolean onProQrLongClick(String imgUrl, View v) {
        saveQrImage(imgUrl);
        return true;
    }

    private void onProQrSave(String imgUrl, View v) {
        saveQrImage(imgUrl);
    }

    private boolean onPhoneQrLongClick(String imgUrl, View v) {
        saveQrImage(imgUrl);
        return true;
    }

    private void onPhoneQrSave(String imgUrl, View v) {
        saveQrImage(imgUrl);
    }

    private boolean onVideoQrLongClick(String imgUrl, View v) {
        saveQrImage(imgUrl);
        return true;
    }

    private void onVideoQrSave(String imgUrl, View v) {
        saveQrImage(imgUrl);
    }

    /**
     * Downloads the QR image to a file and asks the media scanner to index it; an empty URL
     * returns before any loading indicator is shown.
     */
    public final void saveQrImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        // The file name is fixed, so every save targets the same path in the image directory.
        final String imgPath = SP.getInstance().getImageDir() + File.separator + "DoctorQR.jpg";
        ApiClient.getInstance().download(
                ConsListFragment.this,
                imgUrl,
                imgPath,
                new ApiCallback<ResponseBody>() {
                    @Override
                    public void onRequest(Call<ResponseBody> call) {
                        showLoading();
                    }

                    @Override
                    public void onWaiting(Call<ResponseBody> call) {
                        showLoading();
                    }

                    @Override
                    public void onNoNetwork(Call<ResponseBody> call) {
                        hideLoading();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, ResponseBody body) {
                        // The media-scan broadcast and the success toast need both a body and a
                        // host activity; the loading indicator is hidden in every case.
                        BaseActivity a = (BaseActivity) getActivity();
                        if (body != null && a != null) {
                            final File imgFile = new File(imgPath);
                            // Notify Android scan picture
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(imgFile);
                            intent.setData(uri);
                            a.sendBroadcast(intent);
                            toast(getResString(R.string.consultation_str5));
                        }

                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideLoading();
                    }
                },
                new DownloadListener() {
                    @Override
                    public void onProgress(String s, long current, long total) {

                    }

                    @Override
                    public void onStart(String s) {

                    }

                    @Override
                    public void onFinish(String s) {

                    }

                    @Override
                    public void onError(String s, Exception e) {

                    }
                });
    }

    public static void handleConsDetail(ConsDetailActivity activity, String value) {}
}
