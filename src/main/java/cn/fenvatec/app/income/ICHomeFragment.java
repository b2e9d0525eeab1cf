/*
 * Income home screen built as a fixed three-row list on BaseSimpleFragment: a summary of three
 * amounts, a pager of per-month ring charts, and a bar list of monthly totals. A refresh sends
 * getYearProfit; onRefreshSuccess copies the result into the public fields and the profits list,
 * and onBindViewHolder pushes those fields into whichever holder is bound. The auth tip banner and
 * the ic_count badge are rebuilt from SP state, both on view creation and when onFragmentResult
 * receives the matching keys. After every refresh, successful or not,
 * SP.getInstance().fetchUserStatus is called.
 */
package cn.fenvatec.app.income;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.YearProfitResult;
import cn.fenvatec.app.result.YearProfitResult.Profit;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UIRingDistributeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.PagerAdapterBase;
import unnamed.WebUrls;

/**
 * YearProfitResult serves as both the refresh and the load-more result type; load-more is switched
 * off in onContentViewCreated, so only the refresh path fills the fields below.
 */
public class ICHomeFragment extends BaseSimpleFragment<ActivityViewModel, YearProfitResult, YearProfitResult> {

    /**
     * Display state copied from the last successful refresh and read by onBindViewHolder. The
     * fields stay null until then, and splitAmount turns a null or empty amount into "0" and "0".
     */
    public String tipText;
    public String yesMoney;
    public String lastMonthMoney;
    public String totalMoney;
    /**
     * Set only when the user status code is 6 (see refreshAuthState). It reaches bindTopTip as the
     * auth container's tag.
     */
    public String trialMoney;
    /**
     * Refilled in place on each successful refresh. Both holders copy it when bound, and
     * isDataEmpty reads its size.
     */
    public List<Profit> profits = new ArrayList<>();

    @Override
    public void onContentViewCreated(View view, Bundle savedInstance) {
        super.onContentViewCreated(view, savedInstance);

        // wp_title and wp_right_action are looked up after this call; each lookup is null-checked,
        // so a layout without them is simply skipped.
        setHeaderLayout(R.layout.view_ichome_wptitle);

        setupAuthView();

        refreshCountBadge();

        TextView wpTitle = (TextView) findView(R.id.wp_title);
        if (wpTitle != null) {
            wpTitle.setText(R.string.wptitle_ic_home);
        }

        View wpRightAction = findView(R.id.wp_right_action);
        if (wpRightAction != null) {
            wpRightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens income settings, clears the red-point tip, then broadcasts
                    // UpdateICRedPoint, the same key onFragmentResult answers with
                    // refreshCountBadge.
                    MainActivity.doNothing();
                    SimpleWebFragment.launchWebPageFrom(ICHomeFragment.this, WebUrls.INCOME_SETTING_URL);
                    SP.getInstance().hideIcRedpointTip();
                    sendLocalBroadcast("UpdateICRedPoint", null);
                    trackEvent("310001");
                }
            });
        }

        // Pull-to-refresh only. startRefresh begins the first load, which goes through
        // createRefreshCall and then onRefreshSuccess or onRefreshFailure.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
        startRefresh(false);
    }

    /**
     * Called on view creation, after a refresh and on several fragment results; each call looks
     * the views up again and rebinds the tip with the current trialMoney tag.
     */
    public final void setupAuthView() {
        final View authContainerView = findView(R.id.auth_container);
        final TextView authTipView = (TextView) findView(R.id.auth_tip);
        final TextView authGotoView = (TextView) findView(R.id.auth_goto);
        final ImageView authCloseView = (ImageView) findView(R.id.auth_close);
        // trialMoney travels to bindTopTip through the container's tag, and it is null until
        // refreshAuthState sets it.
        if (authContainerView != null) authContainerView.setTag(trialMoney);
        SP.getInstance().bindTopTip(this, authContainerView, authTipView, authGotoView,
                authCloseView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener switches on the clicked view's String tag: "Auth" opens the
                        // auth page, "SetBankCard" opens income settings and refreshes the user,
                        // and any other tag, null included, does nothing.
                        String buttonTag = (String) v.getTag();
                        if ("Auth".equals(buttonTag)) {
                            MainActivity.doNothing();
                            SimpleWebFragment.launchWebPageFrom(ICHomeFragment.this, WebUrls.AUTH_URL);
                            trackEvent("210011");
                        } else if ("SetBankCard".equals(buttonTag)) {
                            MainActivity.doNothing();
                            SimpleWebFragment.launchWebPageAndRefreshUserFrom(ICHomeFragment.this, WebUrls.INCOME_SETTING_URL);
                            trackEvent("210013");
                        }
                    }
                });
    }

    public final void refreshCountBadge() {
        View countView = findView(R.id.ic_count);
        if (countView != null) {
            // The badge is VISIBLE only while shouldShowBankPrompt() is true; otherwise GONE takes
            // it out of layout entirely.
            countView.setVisibility(SP.getInstance().shouldShowBankPrompt() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only users with status code 6 get trialMoney updated and the tip rebuilt; a null status info
     * or any other code returns without touching the views. With a null result, the old trialMoney
     * is kept but setupAuthView still runs.
     */
    public final void refreshAuthState(YearProfitResult result) {
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        if (info == null) return;
        if (info.getUserStatus() != 6) return;
        if (result != null) trialMoney = result.getTrialWordAskMoney();
        setupAuthView();
    }

    @Override
    public void onFragmentResult(String key, Bundle bundle) {
        // Dispatches on string keys. A user status update rebuilds both the tip and the badge,
        // HideAuthingTip rebuilds only the tip, UpdateICRedPoint only the badge, and both
        // AuthFinish keys go to handleAuthFinish. Unknown keys fall through with no action.
        if ("UpdateUserStatusInfoSuccess".equals(key)) {
            setupAuthView();
            refreshCountBadge();
        } else if ("HideAuthingTip".equals(key)) {
            setupAuthView();
        } else if ("UpdateICRedPoint".equals(key)) {
            refreshCountBadge();
        } else if ("AuthFinish".equals(key) || "AuthFinish-Success".equals(key)) {
            SP.getInstance().handleAuthFinish();
        }
    }

    /**
     * View types for the three fixed rows; getItemViewType maps positions 0, 1 and 2 to them in
     * that order.
     */
    private static final int TYPE_THREE_NUMS = 1;
    private static final int TYPE_PIE_CHART_PAGER = 2;
    private static final int TYPE_PROFIT_LIST = 3;

    @Override
    public int getItemCount() {
        // The row count does not depend on the profit list, so all three rows exist even before
        // any data arrives.
        return 3;
    }

    @Override
    public int getItemViewType(int index) {
        switch (index) {
            case 0:
                return TYPE_THREE_NUMS;
            case 1:
                return TYPE_PIE_CHART_PAGER;
            case 2:
                return TYPE_PROFIT_LIST;
            default:
                // Any other index gets the base class type, which onCreateViewHolder and
                // onBindViewHolder likewise hand to super.
                break;
        }
        return super.getItemViewType(index);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout with attachToRoot false, because the RecyclerView
        // attaches item views itself.
        if (viewType == TYPE_THREE_NUMS) {
            View view = inflater.inflate(R.layout.view_ic_home_item_three_ic, parent, false);
            return new ThreeItemHolder(view);
        } else if (viewType == TYPE_PIE_CHART_PAGER) {
            View view = inflater.inflate(R.layout.view_ic_home_item_circle_pager, parent, false);
            return new CirclePagerHolder(view);
        } else if (viewType == TYPE_PROFIT_LIST) {
            View view = inflater.inflate(R.layout.view_ic_home_item_ic_list, parent, false);
            return new ProfitListHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Chooses by holder class rather than by position. Every bind pushes the current field
        // values, so rows show new data whenever they are rebound after a refresh.
        if (holder instanceof ThreeItemHolder) {
            ((ThreeItemHolder) holder).bindSummary(tipText, yesMoney, lastMonthMoney, totalMoney);
        } else if (holder instanceof CirclePagerHolder) {
            ((CirclePagerHolder) holder).bindPager(profits);
        } else if (holder instanceof ProfitListHolder) {
            ((ProfitListHolder) holder).bindProfits(profits);
        } else {
            super.onBindViewHolder(holder, pos);
        }
    }

    @Override
    public Call<YearProfitResult> createRefreshCall() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries an empty parameter map.
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getYearProfit", params, false);
    }

    @Override
    public void onRefreshSuccess(Call<YearProfitResult> call, YearProfitResult result) {
        super.onRefreshSuccess(call, result);
        // Fields are overwritten only on a successful result, so a failed or unsuccessful response
        // leaves the previous numbers and months on screen.
        if (result != null && result.isSuccess()) {
            // Formats the result's end date into the ic_home_top_tip string resource.
            tipText = formatResString(R.string.ic_home_top_tip, result.getEndDate());
            yesMoney = result.getYesMoney();
            lastMonthMoney = result.getLastMonthMoney();
            totalMoney = result.getTotalMoney();
            // Clearing before refilling keeps months from an older response from lingering; a null
            // list from the result leaves profits empty.
            profits.clear();
            List<Profit> rprofits = result.getProfits();
            if (rprofits != null) profits.addAll(rprofits);
            // Runs after the fields are set, so the auth tip gets this result's trial amount.
            refreshAuthState(result);
        }
        // Runs whether or not the result was successful, matching onRefreshFailure.
        SP.getInstance().fetchUserStatus(this, null);
    }

    @Override
    public void onRefreshFailure(Call<YearProfitResult> call, Throwable t) {
        super.onRefreshFailure(call, t);
        SP.getInstance().fetchUserStatus(this, null);
    }

    @Override
    public void onReload(int pos) {
        // Retries the same refresh that the first load uses.
        startRefresh(false);
    }

    @Override
    public boolean isDataEmpty(int type) {
        // The type argument plays no part: emptiness means the profits list is null or has no
        // entries.
        List<Profit> profits = this.profits;
        return profits == null || profits.size() <= 0;
    }

    /**
     * Summary row with three amounts, each split into an integer TextView and a fraction TextView.
     * Its two tap targets open ICMonthDetailFragment with a computed month passed as a Bundle
     * string.
     */
    public static class ThreeItemHolder extends SimpleViewHolder {

        public ThreeItemHolder(View view) {
            super(view);
            view.findViewById(R.id.ic_1_num_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = getFragment();
                    if (fragment != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Rolls back to yesterday. On the first day of a month this moves into the
                        // previous month, and Date and Day then both come from that earlier month.
                        calendar.add(Calendar.DATE, -1);
                        int y = calendar.get(Calendar.YEAR);
                        // Calendar months are zero-based, hence the +1.
                        int m = calendar.get(Calendar.MONTH) + 1;
                        int d = calendar.get(Calendar.DAY_OF_MONTH);
                        Bundle bundle = new Bundle();
                        // The format string is picked by size to zero-pad the month: month 3 gives
                        // "y-03", and month 11 gives "y-11". Day is padded the same way, so 7
                        // becomes "07".
                        bundle.putString("Date", String.format(Locale.CHINESE, m < 10 ? "%d-0%d" : "%d-%d", y, m));
                        bundle.putString("Day", String.format(Locale.CHINESE, d < 10 ? "0%d" : "%d", d));
                        MainActivity.doNothing();
                        fragment.startFragment(ICMonthDetailFragment.class, bundle);
                    }
                }
            });
            view.findViewById(R.id.ic_2_num_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = getFragment();
                    if (fragment != null) {
                        Calendar calendar = Calendar.getInstance();
                        // Rolling back from January also moves the year back, so Date becomes the
                        // previous year with month 12.
                        calendar.add(Calendar.MONTH, -1);
                        int y = calendar.get(Calendar.YEAR);
                        int m = calendar.get(Calendar.MONTH) + 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("Date", String.format(Locale.CHINESE, m < 10 ? "%d-0%d" : "%d-%d", y, m));
                        MainActivity.doNothing();
                        fragment.startFragment(ICMonthDetailFragment.class, bundle);
                        fragment.trackEvent("320001");
                    }
                }
            });
        }

        // Splits an amount into its integer and fraction parts, "0" where missing.
        public final String[] splitAmount(String amount) {
            // Splits on a literal dot: "12.5" gives "12" and "5", and "12" gives "12" and "0". A
            // lone "." leaves no pieces after split and falls back to "0" and "0", while extra
            // pieces are dropped, so "1.2.3" gives "1" and "2".
            String[] ss = new String[]{"0", "0"};
            if (!TextUtils.isEmpty(amount)) {
                String[] sss = amount.split("\\.");
                ss[0] = sss.length > 0 ? sss[0] : "0";
                ss[1] = sss.length > 1 ? sss[1] : "0";
            }
            return ss;
        }

        public void bindSummary(String tipText, String yes, String lastMonth, String total) {
            // Each TextView is looked up and null-checked on every bind, so a layout that lacks
            // one still gets the rest filled.
            TextView dataTimeTipView = (TextView) itemView.findViewById(R.id.data_time_tip);
            if (dataTimeTipView != null) {
                dataTimeTipView.setText(tipText);
            }

            String[] sYes = splitAmount(yes);
            String[] sLastMonth = splitAmount(lastMonth);
            String[] sTotal = splitAmount(total);

            TextView ic1NumLeftView = (TextView) itemView.findViewById(R.id.ic_1_num_left);
            if (ic1NumLeftView != null) {
                ic1NumLeftView.setText(sYes[0]);
            }
            TextView ic1NumRightView = (TextView) itemView.findViewById(R.id.ic_1_num_right);
            if (ic1NumRightView != null) {
                ic1NumRightView.setText(sYes[1]);
            }

            TextView ic2NumLeftView = (TextView) itemView.findViewById(R.id.ic_2_num_left);
            if (ic2NumLeftView != null) {
                ic2NumLeftView.setText(sLastMonth[0]);
            }
            TextView ic2NumRightView = (TextView) itemView.findViewById(R.id.ic_2_num_right);
            if (ic2NumRightView != null) {
                ic2NumRightView.setText(sLastMonth[1]);
            }

            TextView ic3NumLeftView = (TextView) itemView.findViewById(R.id.ic_3_num_left);
            if (ic3NumLeftView != null) {
                ic3NumLeftView.setText(sTotal[0]);
            }
            TextView ic3NumRightView = (TextView) itemView.findViewById(R.id.ic_3_num_right);
            if (ic3NumRightView != null) {
                ic3NumRightView.setText(sTotal[1]);
            }
        }
    }

    /**
     * Pager of ring charts with one page per month, plus left and right arrow buttons. currentPage
     * holds the last selected page, so a move to a lower index can be told apart from a move to a
     * higher one.
     */
    public static class CirclePagerHolder extends SimpleViewHolder {

        public int currentPage = 0;

        public CirclePagerHolder(View view) {
            super(view);
        }

        public final void updateArrows(final ViewPager viewPager, final ProfitPagerAdapter adapter) {
            TextView actionLeftView = (TextView) itemView.findViewById(R.id.action_left);
            TextView actionRightView = (TextView) itemView.findViewById(R.id.action_right);

            if (actionLeftView != null && actionRightView != null) {
                // With zero or one page, both arrows are disabled. Otherwise only right is enabled
                // on the first page, only left on the last, and both in between; for example, with
                // 3 pages at index 2 only left is enabled.
                if (adapter.getCount() <= 1) {
                    actionLeftView.setEnabled(false);
                    actionRightView.setEnabled(false);
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem == 0) {
                        actionLeftView.setEnabled(false);
                        actionRightView.setEnabled(true);
                    } else if (currentItem == adapter.getCount() - 1) {
                        actionLeftView.setEnabled(true);
                        actionRightView.setEnabled(false);
                    } else {
                        actionLeftView.setEnabled(true);
                        actionRightView.setEnabled(true);
                    }
                }
            }
        }

        /**
         * Each bind builds a fresh adapter from profits, wires the page listener and the arrow
         * clicks, then jumps to the last page.
         */
        public void bindPager(List<Profit> profits) {
            final ViewPager viewPager = (ViewPager) itemView.findViewById(R.id.ring_pager);
            final ProfitPagerAdapter adapter = new ProfitPagerAdapter(itemView.getContext(), viewPager, profits);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Compares against the previous page before it is overwritten; only a move to
                    // a lower index records event 330002.
                    if (position < getCurrentPage(CirclePagerHolder.this)) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) fragment.trackEvent("330002");
                    }
                    setCurrentPage(CirclePagerHolder.this, position);
                    refreshArrows(CirclePagerHolder.this, viewPager, adapter);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setAdapter(adapter);

            TextView actionLeftView = (TextView) itemView.findViewById(R.id.action_left);
            actionLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // updateArrows disables this arrow on page 0, so a tap normally moves one page
                    // toward index 0.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + -1);
                    BaseFragment fragment = getFragment();
                    if (fragment != null) fragment.trackEvent("330001");
                }
            });

            TextView actionRightView = (TextView) itemView.findViewById(R.id.action_right);
            actionRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });

            // Starts on the last page, which shows profits.get(0) because pages are built in
            // reverse.
            viewPager.setCurrentItem(adapter.getCount() - 1);
            // Seeds currentPage from the pager, so the first onPageSelected compares against the
            // starting page.
            currentPage = viewPager.getCurrentItem();
            updateArrows(viewPager, adapter);
        }

        /**
         * Static helpers through which the anonymous page listener reads and writes currentPage
         * and refreshes the arrows on its holder.
         */
        public static int getCurrentPage(CirclePagerHolder holder) {
            return holder.currentPage;
        }

        public static int setCurrentPage(CirclePagerHolder holder, int page) {
            holder.currentPage = page;
            return page;
        }

        public static void refreshArrows(CirclePagerHolder holder, ViewPager viewPager, ProfitPagerAdapter pagerAdapter) {
            holder.updateArrows(viewPager, pagerAdapter);
        }
    }

    /**
     * Inflates and fills every page up front in the constructor and keeps them in pageViews; the
     * pager adds and removes these same views and never creates new ones.
     */
    public static class ProfitPagerAdapter extends PagerAdapterBase {

        public List<View> pageViews = new ArrayList<>();
        public List<Profit> profits;

        public ProfitPagerAdapter(Context context, ViewPager pager, List<Profit> xprofits) {
            // Copies the caller's list, so later changes to the fragment's profits leave the built
            // pages alone; a null list yields zero pages.
            profits = new ArrayList<>();
            profits.clear();
            if (xprofits != null) profits.addAll(xprofits);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Pages are built newest first, in reverse of the profit list.
            for (int i = profits.size() - 1; i >= 0; i--) {
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.view_ic_circle_pager_item, pager, false);
                pageViews.add(view);

                // Page k shows profits.get(size - 1 - k): with 3 profits, page 0 holds index 2 and
                // page 2 holds index 0.
                Profit profit = profits.get(i);

                UIRingDistributeView rdv = (UIRingDistributeView) view.findViewById(R.id.ring_distribute);
                if (rdv != null) {
                    // The ring receives ten category amounts as absolute floats, so a negative
                    // amount is drawn by its size alone.
                    rdv.setValues(
                            Math.abs(SP.toFloat(profit.getVaMoney())),
                            Math.abs(SP.toFloat(profit.getWordAskMoney())),
                            Math.abs(SP.toFloat(profit.getUgcVideoMoney())),
                            Math.abs(SP.toFloat(profit.getRmMoney())),
                            Math.abs(SP.toFloat(profit.getMZServiceMoney())),
                            Math.abs(SP.toFloat(profit.getPVMoney())),
                            Math.abs(SP.toFloat(profit.getEditor_money())),
                            Math.abs(SP.toFloat(profit.getBingli_money())),
                            Math.abs(SP.toFloat(profit.getBiji_money())),
                            Math.abs(SP.toFloat(profit.getOther_add_amount())));
                }

                TextView distributeDateView = (TextView) view.findViewById(R.id.distribute_date);
                if (distributeDateView != null) {
                    // Fills the month into the ic_home_distribute_h string resource as the page
                    // heading.
                    distributeDateView.setText(view.getResources().getString(R.string.ic_home_distribute_h, profit.getMonth()));
                }

                TextView distributeMoneyView = (TextView) view.findViewById(R.id.distribute_money);
                if (distributeMoneyView != null) {
                    distributeMoneyView.setText(profit.getMoney());
                }

                // The PV row and its colour swatch are shown only when SP.toFloat of the PV amount
                // is nonzero; otherwise both are set to GONE.
                if (SP.toFloat(profit.getPVMoney()) != 0) {
                    View aColorView = view.findViewById(R.id.distribute_a_color);
                    if (aColorView != null) aColorView.setVisibility(View.VISIBLE);
                    TextView aView = (TextView) view.findViewById(R.id.distribute_a);
                    if (aView != null) {
                        aView.setText(view.getResources().getString(R.string.ic_home_distribute_i, profit.getPVMoney()));
                        aView.setVisibility(View.VISIBLE);
                    }
                } else {
                    View aColorView = view.findViewById(R.id.distribute_a_color);
                    if (aColorView != null) aColorView.setVisibility(View.GONE);
                    TextView aView = (TextView) view.findViewById(R.id.distribute_a);
                    if (aView != null) aView.setVisibility(View.GONE);
                }

                // The remaining categories each drop their raw amount string into a format
                // resource of their own, and each view is null-checked first.
                TextView pNoteAView = (TextView) view.findViewById(R.id.note_a);
                if (pNoteAView != null) {
                    pNoteAView.setText(view.getResources().getString(R.string.ic_home_distribute_p, profit.getBiji_money()));
                }

                TextView oBLFXView = (TextView) view.findViewById(R.id.blfx_m);
                if (oBLFXView != null) {
                    oBLFXView.setText(view.getResources().getString(R.string.ic_home_distribute_o, profit.getBingli_money()));
                }

                TextView qQTSYView = (TextView) view.findViewById(R.id.qtsy_l);
                if (qQTSYView != null) {
                    qQTSYView.setText(view.getResources().getString(R.string.ic_home_distribute_q, profit.getOther_add_amount()));
                }

                TextView nNRBSView = (TextView) view.findViewById(R.id.nrbs_a);
                if (nNRBSView != null) {
                    nNRBSView.setText(view.getResources().getString(R.string.ic_home_distribute_n, profit.getEditor_money()));
                }

                TextView distributeAView = (TextView) view.findViewById(R.id.distribute_c);
                if (distributeAView != null) {
                    distributeAView.setText(view.getResources().getString(R.string.ic_home_distribute_a, profit.getVaMoney()));
                }

                TextView distributeDView = (TextView) view.findViewById(R.id.distribute_d);
                if (distributeDView != null) {
                    distributeDView.setText(view.getResources().getString(R.string.ic_home_distribute_f, profit.getRmMoney()));
                }

                TextView distributeJView = (TextView) view.findViewById(R.id.distribute_j);
                if (distributeJView != null) {
                    distributeJView.setText(view.getResources().getString(R.string.ic_home_distribute_j, profit.getWordAskMoney()));
                }

                TextView distributeKView = (TextView) view.findViewById(R.id.distribute_k);
                if (distributeKView != null) {
                    distributeKView.setText(view.getResources().getString(R.string.ic_home_distribute_k, profit.getMZServiceMoney()));
                }

                TextView distributeMView = (TextView) view.findViewById(R.id.distribute_m);
                if (distributeMView != null) {
                    distributeMView.setText(view.getResources().getString(R.string.ic_home_distribute_m, profit.getUgcVideoMoney()));
                }
            }
        }

        @Override
        public int getCount() {
            // Equals the number of profits at construction time, since one page is built per
            // profit.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns it as the page key, which isViewFromObject
            // matches by identity.
            View view = pageViews.get(position);
            if (view == null) {
                FrameLayout pageView = new FrameLayout(container.getContext());
                return pageView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view but keeps it in pageViews, so instantiateItem can add it again when
            // the page comes back into range.
            View view = pageViews.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    /**
     * Bar list of monthly totals. Bar widths come from the screen width, which is measured once in
     * the constructor.
     */
    public static class ProfitListHolder extends SimpleViewHolder {

        public List<Profit> profitItems = new ArrayList<>();
        public int baseWidth = 0;
        public int availableWidth = 0;
        public int extraWidth = 0;

        public ProfitListHolder(View view) {
            super(view);

            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            // If the window service is missing, all three widths stay 0, so every bar is drawn 0
            // px wide.
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                // extraWidth is the room left for scaling: with availableWidth 1020 px and
                // baseWidth 510 px it is 510. A screen narrower than base plus margin clamps it to
                // 0, so every bar is then baseWidth.
                availableWidth = metrics.widthPixels - dp2px(20.0F);
                baseWidth = dp2px(170.0F);
                extraWidth = Math.max(availableWidth - baseWidth, 0);
            }

            ImageView calendarActionView = (ImageView) view.findViewById(R.id.calendar_action);
            calendarActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = getFragment();
                    if (fragment != null) {
                        SimpleDateSelector selector = new SimpleDateSelector();
                        selector.setOnDateSelectListener(new SimpleDateSelector.DateSelectListener() {
                            @Override
                            public void onDateSelected(String year, String month) {
                                BaseFragment fragment = getFragment();
                                if (fragment != null) {
                                    MainActivity.doNothing();
                                    Bundle bundle = new Bundle();
                                    // Zero-pads a one-character month: "3" becomes "03", and "12"
                                    // is used unchanged.
                                    bundle.putString("Date", year + "-" + (month.length() == 1 ? "0" + month : month));
                                    fragment.startFragment(ICMonthDetailFragment.class, bundle);
                                }
                            }
                        });
                        fragment.showFragment(selector);
                    }
                }
            });
        }

        /**
         * Unparsable text counts as 0, so such a month never raises the maximum and its bar stays
         * at baseWidth.
         */
        public final float parseMoney(String money) {
            try {
                return Float.parseFloat(money);
            } catch (NumberFormatException ignored) {
            }
            return 0f;
        }

        @SuppressLint("SetTextI18n")
        public void bindProfits(List<Profit> profits) {
            // Copies profits, so the holder's list stays independent of the fragment's.
            profitItems.clear();
            if (profits != null) {
                profitItems.addAll(profits);
            }

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            LinearLayout itemContainerView = (LinearLayout) itemView.findViewById(R.id.item_container);
            // Old rows are removed first, so rebinding doesn't stack duplicate rows.
            itemContainerView.removeAllViews();

            // The first pass finds the largest absolute amount, and the second pass scales each
            // bar against it.
            float maxMoney = 0;
            for (int i = 0; i < profitItems.size(); i++) {
                Profit profit = profitItems.get(i);
                String money = profit.getMoney();
                float sMoney = parseMoney(money);
                sMoney = Math.abs(sMoney);
                if (maxMoney < sMoney) {
                    maxMoney = sMoney;
                }
            }

            for (int i = 0; i < profitItems.size(); i++) {
                Profit profit = profitItems.get(i);
                String money = profit.getMoney();
                float sMoney = parseMoney(money);
                sMoney = Math.abs(sMoney);

                @SuppressLint("InflateParams")
                View itemView = inflater.inflate(R.layout.view_ic_home_item_ic_list_item, itemContainerView, false);

                // Bar width grows with the amount relative to the largest one; the first bar is highlighted.
                View itemBarView = itemView.findViewById(R.id.item);
                itemBarView.setBackgroundColor(i == 0 ? 0xFFFC6238 : 0xFFAAAAAA);
                ViewGroup.LayoutParams itemBarParams = itemBarView.getLayoutParams();
                // With base 510 px, extra 510 px and amounts 200 and 100, the first bar is 1020 px
                // and the second 765 px. When every amount is 0 the ratio is forced to 0, which
                // avoids dividing by zero and leaves all bars at baseWidth.
                itemBarParams.width = (int) (baseWidth + (maxMoney == 0 ? 0f : (sMoney / maxMoney)) * extraWidth);

                View itemActionView = itemView.findViewById(R.id.item_action);
                // The year-month string rides on the view tag and is read back in the click
                // handler as the Date argument.
                itemActionView.setTag(profit.getYearMonth());
                itemActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFragment fragment = getFragment();
                        if (fragment != null) {
                            MainActivity.doNothing();
                            Bundle bundle = new Bundle();
                            bundle.putString("Date", (String) v.getTag());
                            fragment.startFragment(ICMonthDetailFragment.class, bundle);
                            fragment.trackEvent("340001");
                        }
                    }
                });

                TextView itemDateView = (TextView) itemView.findViewById(R.id.item_date);
                if (itemDateView != null) {
                    itemDateView.setText(profit.getYearMonth());
                }

                TextView itemMoneyView = (TextView) itemView.findViewById(R.id.item_money);
                if (itemMoneyView != null) {
                    // Prepends the rmb string resource to the raw amount text, which is not
                    // reformatted.
                    itemMoneyView.setText(itemView.getContext().getString(R.string.rmb) + profit.getMoney());
                }

                itemContainerView.addView(itemView);
            }
        }
    }
}
