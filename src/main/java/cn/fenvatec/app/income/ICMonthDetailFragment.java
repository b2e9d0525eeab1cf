/*
 * Shows one month of daily income as a list in which each day row can expand into a breakdown by
 * income type. On view creation the fragment takes the year and month from its "Date" argument or
 * from the current calendar, and createRefreshCall asks the server for that month's daily profits.
 * onRefreshSuccess writes the month total into the header and replaces profits, which getItemCount
 * and onBindViewHolder read. DayItemHolder draws each Profit and expands rows whose date is in the
 * static selectedDates or matches the month/day key built from the arguments; a tap toggles a row.
 * Picking another month from the toolbar menu updates year and month and reloads.
 */
package cn.fenvatec.app.income;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.result.DayProfitResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import unnamed.ActivityViewModel;

/**
 * 财务 - 收益中心 - 月收益详情
 */
public class ICMonthDetailFragment extends BaseSimpleFragment<ActivityViewModel, DayProfitResult, DayProfitResult> {
    /**
     * Dates of the rows the user has expanded by tapping. bind re-expands any row whose date is
     * listed, so the open state follows the date and not the recycled holder. Because the field is
     * static, every instance of this fragment shares it, and nothing here clears it when the month
     * changes or the fragment goes away.
     */
    public static List<String> selectedDates = new ArrayList<>();
    /**
     * Rows behind the adapter, one Profit per list position. Only a successful refresh empties and
     * refills it.
     */
    public List<DayProfitResult.Profit> profits = new ArrayList<>();

    /**
     * Year and month are strings used both in the request parameter and in the toolbar title. They
     * come from the arguments, the calendar or the month selector.
     */
    public String year;
    public String month;
    /**
     * Set only from the "Day" argument and used only to build the key for the row that starts
     * expanded. It stays null when the fragment has no arguments.
     */
    public String day;

    /**
     * Holder for one day row. The constructor wires the expand toggle once, and bind fills in the
     * values each time the holder is reused for another row.
     */
    public static class DayItemHolder extends BaseSimpleFragment.SimpleViewHolder {
        public DayItemHolder(View itemView) {
            super(itemView);
            // The detail block starts hidden; bind then sets its real visibility for the row it is
            // showing.
            View subDetailContainer = itemView.findViewById(R.id.sub_item_detail_container);
            subDetailContainer.setVisibility(View.GONE);
            View action = itemView.findViewById(R.id.item_action);
            // A tap flips the row between expanded and collapsed, repeating the two branches of
            // bind so both paths look the same. The date to add or remove is read from the icon's
            // tag, which bind sets, so a tap only works correctly once the holder has been bound.
            action.setOnClickListener(view -> {
                View itemIcon = itemView.findViewById(R.id.item_icon);
                TextView date = itemView.findViewById(R.id.item_date);
                TextView moneyLabel = itemView.findViewById(R.id.item_money_label);
                TextView money = itemView.findViewById(R.id.item_money);
                if (subDetailContainer.getVisibility() == View.GONE) {
                    itemIcon.setSelected(true);
                    subDetailContainer.setVisibility(View.VISIBLE);
                    selectedDates.add((String) itemIcon.getTag());
                    BaseSimpleFragment fragment = getFragment();
                    if (fragment != null) {
                        // Scrolls so the opened detail has room below the row (180 dp converted to
                        // pixels) and tracks the expand event. Both steps are skipped when
                        // getFragment returns null.
                        fragment.scrollToShow(itemView, 0, dp2px(180));
                        fragment.trackEvent("320002");
                    }
                    if (date != null) {
                        // Highlight colour for expanded rows; the collapse branch and bind use the
                        // other colour for the normal state.
                        date.setTextColor(0xff43adc8);
                    }
                    if (moneyLabel != null) {
                        moneyLabel.setTextColor(0xff43adc8);
                    }
                    if (money != null) {
                        money.setTextColor(0xff43adc8);
                    }
                } else {
                    itemIcon.setSelected(false);
                    subDetailContainer.setVisibility(View.GONE);
                    // Removes one matching date string from the shared list, so the row stays
                    // collapsed on its next bind.
                    selectedDates.remove((String) itemIcon.getTag());
                    if (date != null) {
                        date.setTextColor(0xff222222);
                    }
                    if (moneyLabel != null) {
                        moneyLabel.setTextColor(0xff222222);
                    }
                    if (money != null) {
                        money.setTextColor(0xff222222);
                    }
                }
            });
        }

        /**
         * Each open...Url helper in this holder does the same thing: it opens the given address
         * through SimpleWebFragment from the holder's fragment and does nothing when getFragment
         * returns null. The View argument is not used; it only fits the click lambdas in bind.
         */
        private void openEditorUrl(String editor_url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, editor_url);
            }
        }

        private void openBijiUrl(String biji_url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, biji_url);
            }
        }

        private void openOtherAddUrl(String other_add_amount_url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, other_add_amount_url);
            }
        }

        private void openBingliUrl(String bingli_url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, bingli_url);
            }
        }

        private void openUgcUrl(String ugcUrl, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, ugcUrl);
            }
        }

        private void openOrderUrl(String url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, url);
            }
        }

        private void openAskUrl(String url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, url);
            }
        }

        private void openVoiceUrl(String url, View ignored) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                SimpleWebFragment.launchWebPageFrom(fragment, url);
            }
        }

        /**
         * Fills one row from item. The row opens expanded when its date is in selectedDates or
         * equals today, which is the month/day key from onBindViewHolder; otherwise it is
         * collapsed. Each view state is set in both directions because the holder may still show a
         * previous row.
         */
        @SuppressLint("SetTextI18n")
        public void bind(DayProfitResult.Profit item, String today) {
            View itemIcon = itemView.findViewById(R.id.item_icon);
            View subDetailContainer = itemView.findViewById(R.id.sub_item_detail_container);
            TextView date = itemView.findViewById(R.id.item_date);
            if (date != null) {
                date.setText(item.getDate());
            }
            TextView moneyLabel = itemView.findViewById(R.id.item_money_label);
            TextView money = itemView.findViewById(R.id.item_money);
            if (money != null) {
                money.setText(item.getTotalMoney());
            }
            boolean lastExpanded = false;
            if (selectedDates.contains(item.getDate()) || item.getDate().equals(today)) {
                lastExpanded = true;
            }

            // The click listener in the constructor adds this tag to selectedDates or removes it.
            itemIcon.setTag(item.getDate());
            if (lastExpanded) {
                itemIcon.setSelected(true);
                subDetailContainer.setVisibility(View.VISIBLE);
                if (date != null) {
                    date.setTextColor(0xff43adc8);
                }
                if (moneyLabel != null) {
                    moneyLabel.setTextColor(0xff43adc8);
                }
                if (money != null) {
                    money.setTextColor(0xff43adc8);
                }
            } else {
                itemIcon.setSelected(false);
                subDetailContainer.setVisibility(View.GONE);
                if (date != null) {
                    date.setTextColor(0xff222222);
                }
                if (moneyLabel != null) {
                    moneyLabel.setTextColor(0xff222222);
                }
                if (money != null) {
                    money.setTextColor(0xff222222);
                }
            }

            // The A row is shown only when SP.toFloat gives a non-zero amount. Otherwise it is
            // hidden, which also resets a recycled holder that was showing it.
            if (SP.toFloat(item.getPVMoney()) != 0.0f) {
                View subItemA = itemView.findViewById(R.id.sub_item_a_action);
                if (subItemA != null) {
                    subItemA.setVisibility(View.VISIBLE);
                }
                TextView subItemAMoney = itemView.findViewById(R.id.sub_item_a_money);
                if (subItemAMoney != null) {
                    subItemAMoney.setText(item.getPVMoney());
                }
            } else {
                View subItemA = itemView.findViewById(R.id.sub_item_a_action);
                if (subItemA != null) {
                    subItemA.setVisibility(View.GONE);
                }
            }
            // D 录音
            String voiceUrl = item.getVoiceUrl();
            // The same pattern repeats for each linkable income row below. Set the amount text,
            // strip the text's compound drawables when the row has no URL, and set the click
            // listener either to open the URL or to null. Setting null drops a listener left over
            // from an earlier row bound to this holder.
            TextView subItemDMoney = itemView.findViewById(R.id.sub_item_d_money);
            if (subItemDMoney != null) {
                subItemDMoney.setText(item.getVaMoney());
            }
            if (subItemDMoney != null && TextUtils.isEmpty(voiceUrl)) {
                subItemDMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemD = itemView.findViewById(R.id.sub_item_d_action);
            if (subItemD != null) {
                subItemD.setOnClickListener(TextUtils.isEmpty(voiceUrl) ? null : view -> openVoiceUrl(voiceUrl, view));
            }
            // E 回复
            TextView subItemEMoney = itemView.findViewById(R.id.sub_item_e_money);
            // The E row only shows an amount; it has no URL and no click handling.
            if (subItemEMoney != null) {
                subItemEMoney.setText(item.getRmMoney());
            }
            // J 图文问诊
            String askUrl = item.getAskUrl();
            TextView subItemJMoney = itemView.findViewById(R.id.sub_item_j_money);
            if (subItemJMoney != null) {
                subItemJMoney.setText(item.getWordAskMoney());
            }
            if (subItemJMoney != null && TextUtils.isEmpty(askUrl)) {
                subItemJMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemJ = itemView.findViewById(R.id.sub_item_j_action);
            if (subItemJ != null) {
                subItemJ.setOnClickListener(TextUtils.isEmpty(askUrl) ? null : view -> openAskUrl(askUrl, view));
            }
            // K 订单服务
            String orderUrl = item.getOrderUrl();
            TextView subItemKMoney = itemView.findViewById(R.id.sub_item_k_money);
            if (subItemKMoney != null) {
                subItemKMoney.setText(item.getMZServiceMoney());
            }
            if (subItemKMoney != null && TextUtils.isEmpty(orderUrl)) {
                subItemKMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemK = itemView.findViewById(R.id.sub_item_k_action);
            if (subItemK != null) {
                subItemK.setOnClickListener(TextUtils.isEmpty(orderUrl) ? null : view -> openOrderUrl(orderUrl, view));
            }
            // M UGC
            String ugcUrl = item.getUgcUrl();
            TextView subItemMMoney = itemView.findViewById(R.id.sub_item_m_money);
            if (subItemMMoney != null) {
                subItemMMoney.setText(item.getUgcVideoMoney());
            }
            if (subItemMMoney != null && TextUtils.isEmpty(ugcUrl)) {
                subItemMMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemM = itemView.findViewById(R.id.sub_item_m_action);
            if (subItemM != null) {
                subItemM.setOnClickListener(TextUtils.isEmpty(ugcUrl) ? null : view -> openUgcUrl(ugcUrl, view));
            }

            //病例收益bingli_url、bingli_money
            String bingliUrl = item.getBingli_url();
            // The O, Q and P rows use their money views without a null check, so the row layout
            // must contain them.
            TextView subItemBingliMoney = itemView.findViewById(R.id.sub_item_o_money);
            subItemBingliMoney.setText(item.getBingli_money());
            if (TextUtils.isEmpty(bingliUrl)) {
                subItemBingliMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemBingli = itemView.findViewById(R.id.sub_item_o_action);
            if (subItemBingli != null) {
                subItemBingli.setOnClickListener(TextUtils.isEmpty(bingliUrl) ? null : view -> openBingliUrl(bingliUrl, view));
            }
            //其他收益
            String otherAddAmountUrl = item.getOther_add_amount_url();
            TextView subItemQMoney = itemView.findViewById(R.id.sub_item_q_money);
            subItemQMoney.setText(item.getOther_add_amount());
            if (TextUtils.isEmpty(otherAddAmountUrl)) {
                subItemQMoney.setCompoundDrawables(null, null, null, null);
            }
            View subItemQ = itemView.findViewById(R.id.sub_item_q_action);
            if (subItemQ != null) {
                subItemQ.setOnClickListener(TextUtils.isEmpty(otherAddAmountUrl) ? null : view -> openOtherAddUrl(otherAddAmountUrl, view));
            }
            //笔记收益
            String biji_url = item.getBiji_url();
            TextView subItemP = itemView.findViewById(R.id.sub_item_p_money);
            subItemP.setText(item.getBiji_money());
            if (TextUtils.isEmpty(biji_url)) {
                subItemP.setCompoundDrawables(null, null, null, null);
            }
            View subItemPNote = itemView.findViewById(R.id.sub_item_p_action);
            if (subItemPNote != null) {
                subItemPNote.setOnClickListener(TextUtils.isEmpty(biji_url) ? null : view -> openBijiUrl(biji_url, view));
            }

            //编辑收益
            String editor_url = item.getEditor_url();
            TextView subItemN = itemView.findViewById(R.id.sub_item_n_money);
            if (subItemN != null) {
                subItemN.setText(item.getEditor_money());
            }
            if (subItemN != null && TextUtils.isEmpty(editor_url)) {
                subItemN.setCompoundDrawables(null, null, null, null);
            }
            View subItemNEditor = itemView.findViewById(R.id.sub_item_n_action);
            if (subItemNEditor != null) {
                subItemNEditor.setOnClickListener(TextUtils.isEmpty(editor_url) ? null : view -> openEditorUrl(editor_url, view));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so each row uses the day holder.
        return 1;
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Type 1 inflates the day row layout; any other type goes to the base class.
            View itemView = inflater.inflate(R.layout.view_ic_detail_day_list_item, parent, false);
            return new DayItemHolder(itemView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayItemHolder) {
            // 每日明细
            DayItemHolder vh = (DayItemHolder) holder;
            DayProfitResult.Profit item = profits.get(position);
            // Builds the key for the row that opens expanded by joining month and day with a
            // slash. It matches a Profit date only when that date uses the same text form, leading
            // zeros included.
            vh.bind(item, String.format(Locale.CHINESE, "%s/%s", month, day));
        } else
            super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes only from profits.
        return profits.size();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarMenu(R.menu.menu_select_moth);

        // Without arguments, dateString stays empty and day stays null.
        Bundle args = getArguments();
        String dateString = "";
        if (args != null) {
            dateString = args.getString("Date", "");
            day = args.getString("Day", "");
        }
        if (TextUtils.isEmpty(dateString)) {
            // With no date argument the current year and month are used. Calendar.MONTH counts
            // from zero, hence the +1, and the result has no leading zero.
            Calendar calendar = Calendar.getInstance();
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        } else {
            // The "Date" argument is read as the year in characters 0 to 3 and the month in
            // characters 5 to 6, so it must be at least seven characters long.
            year = dateString.substring(0, 4);
            month = dateString.substring(5, 7);
        }
        setToolbarTitle(formatResString(R.string.ic_detail_title, year, month));

        // This header holds the ic_sum_num view that onRefreshSuccess fills with the month total.
        setHeaderLayout(R.layout.view_ic_detail_item_month_sum);
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setHeaderEnabled(true);
        // With pull-to-refresh and paging off, data loads through auto-refresh here and through
        // startRefresh in onMenuItemClick.
        setLoadMoreEnabled(false);
        setRefreshEnabled(false);
        setAutoRefresh(true);
    }

    @Override
    public Call<DayProfitResult> createRefreshCall() {
        Map<String, String> params = new HashMap<>();
        // The month parameter is year and month joined by a hyphen, in whatever form those strings
        // currently have.
        params.put("month", year + "-" + month);
        ApiClient api = ApiClient.getInstance();
        return api.createCBSRequestCall(this, AppCBSApi.class,
                "getDayProfit", params, false);
    }

    @Override
    public void onRefreshComplete(Call<DayProfitResult> call) {

    }

    @Override
    public void onRefreshSuccess(Call<DayProfitResult> call, DayProfitResult data) {
        // Null data is shown as a network error, and a failed result shows the server's message.
        // In both cases the old total and rows stay as they were.
        if (data != null) {
            if (data.isSuccess()) {
                String total = data.getTotalMoney();
                TextView sumNum = (TextView) findView(R.id.ic_sum_num);
                if (sumNum != null) {
                    sumNum.setText(total);
                }
                // On success the rows are replaced in full; a null list from the server leaves the
                // list empty.
                profits.clear();
                if (data.getProfits() != null) {
                    profits.addAll(data.getProfits());
                }
            } else {
                toast(data.getMsg());
            }
        } else {
            toast(getResString(R.string.error_network_error_tip));
        }
    }

    @Override
    public void onRefreshFailure(Call<DayProfitResult> call, Throwable t) {
        // A failed call shows the same network error message as a null response.
        toast(getResString(R.string.error_network_error_tip));
    }

    @Override
    public void onMenuItemClick(int type, int itemId) {
        if (itemId == R.id.menu_id_select_month) {
            SimpleDateSelector mSimpleDateSelector = new SimpleDateSelector();
            // When a month is picked, the listener overwrites year and month, updates the toolbar
            // title and reloads. day and selectedDates keep their values.
            mSimpleDateSelector.setOnDateSelectListener(new SimpleDateSelector.DateSelectListener() {
                @Override
                public void onDateSelected(String selectedYear, String selectedMonth) {
                    year = selectedYear;
                    month = selectedMonth;
                    setToolbarTitle(formatResString(R.string.ic_detail_title, year, month));
                    startRefresh();
                }
            });
            showFragment(mSimpleDateSelector);
        }
    }
}
