/*
 * Backs a RecyclerView list of consultations that ends in one footer row, and binds each row's
 * name, sex, age, order-type badge, unread markers and a time line. The time line's wording
 * depends on the list source code `from` and on the tab parameter that matches it. setData copies
 * the list, seeds a shared map from id to seconds, and redraws. tickCountdowns lowers each entry
 * under LOCK and, when an entry reaches zero, sends the expired ids as a broadcast through the
 * fragment. Each row holder keeps the fragment and that same map, stores its bound item as view
 * tags for its click handler, and runs a fetch, pick and submit flow for a consultation day, hour
 * and minute.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.consultation.OrderDetailsActivity;
import cn.fenvatec.app.result.ConsListResult.Consultation;
import cn.fenvatec.app.result.TimeResult;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.SimpleWebFragment;

import com.contrarywind.view.WheelView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConsultationListAdapter extends RecyclerView.Adapter implements FragmentAttachable {
    /**
     * Static monitor that guards every read and write of the countdown map, both in tickCountdowns
     * and in ConsultationViewHolder.bindCountdown, which reaches it through getLock().
     */
    public static final byte[] LOCK = {0};

    /**
     * Held softly so the adapter does not keep the fragment alive; the garbage collector may clear
     * it, so every reader null-checks the result of get().
     */
    public SoftReference<BaseFragment> fragmentRef = new SoftReference<>(null);
    public List<Consultation> consultations = new ArrayList<>();
    /**
     * Source code of the list, compared against "1", "4", "7" and "8" to pick which of the four
     * parameters applies to a row.
     */
    public String from;
    /**
     * Tab parameters, one per source code: paramOne goes with "4", paramTwo with "1", paramThree
     * with "7" and paramFour with "8". All start at 1 until setData replaces them.
     */
    public int paramOne = 1;
    public int paramTwo = 1;
    public int paramThree = 1;
    public int paramFour = 1;

    public static byte[] getLock() {
        return LOCK;
    }

    @Override
    public void setFragment(BaseFragment fragment) {
        // Only holders created after this call receive the fragment, because onCreateViewHolder
        // reads it once when it builds each holder.
        fragmentRef = new SoftReference<>(fragment);
    }

    public void clearItems() {
        consultations.clear();
        // Redraws the list; with no items getItemCount returns 0, so the footer disappears as
        // well.
        this.notifyDataSetChanged();
    }

    /**
     * Seconds left per consultation id. The same map instance is handed to every
     * ConsultationViewHolder, so it is cleared and refilled in place and never replaced.
     */
    public Map<String, Integer> countdowns = new HashMap<>();

    /**
     * Moves every countdown down by one second and redraws all rows. Entries that go from 1 to 0
     * on this tick are gathered and reported once through the fragment.
     */
    public void tickCountdowns() {
        boolean refreshList = false;
        StringBuilder ids = new StringBuilder();
        synchronized (LOCK) {
            Iterator<String> keys = countdowns.keySet().iterator();
            while (keys.hasNext()) {
                String id = keys.next();
                Integer integer = countdowns.get(id);
                // A missing value is treated as 0. A value that is already 0 or below is clamped
                // to 0 and then becomes -1. Entries therefore never land on 0 a second time and
                // are reported only once; a start of 3 reports on the third tick.
                int countdown = integer == null ? 0 : integer;
                countdown = Math.max(countdown, 0);
                countdown -= 1;
                if (countdown == 0) {
                    // Builds a comma-joined list with a trailing comma, for example "12,15," when
                    // two ids expire on the same tick.
                    ids.append(id).append(",");
                    refreshList = true;
                }
                countdowns.put(id, countdown);
            }
        }
        // Runs on every tick, even when nothing expired, so that rows bound through bindCountdown
        // show the new values.
        this.notifyDataSetChanged();
        if (refreshList) {
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Timeout", true);
                bundle.putString("IDs", ids.toString());
                // Sent only if the fragment is still reachable; otherwise the expired ids are
                // dropped for this tick and will not be reported again.
                fragment.sendLocalBroadcast("RefreshConsultationStatus", bundle);
            }
        }
    }

    public void setData(List<Consultation> consultations, String from, int paramOne, int paramTwo, int paramThree, int paramFour) {

        // Stores the source code and all four tab parameters first, so the redraw at the end binds
        // rows with the new values.
        this.from = from;
        this.paramOne = paramOne;
        this.paramTwo = paramTwo;
        this.paramThree = paramThree;
        this.paramFour = paramFour;
        this.consultations.clear();
        // A null list leaves the adapter empty instead of failing, and the list is copied, so
        // later changes to the caller's list do not affect it.
        if (consultations != null) this.consultations.addAll(consultations);
        // Reseeds the countdowns from each item's remaining seconds. Ids that no longer appear are
        // removed, and a repeated id keeps the value of its last occurrence.
        this.countdowns.clear();
        for (Consultation consultation : this.consultations) {
            this.countdowns.put(consultation.getId(), consultation.getSurplusSecond());
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, with no footer. Otherwise one extra position is
        // added, so 3 items give a count of 4 and position 3 is the footer.
        if (consultations.size() <= 0) {
            return 0;
        } else return consultations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //数据项之后的最后一个位置是FooterView
        if (position >= 0 && position < consultations.size())
            return 0;
        else {
            // Type 1 is the footer and type 0 is a consultation row; onCreateViewHolder chooses
            // the layout from this value.
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //判断是不是ViewHolder类型,进行不同的绑定,因为我们在大的数据里面,掺杂了添加项
        if (holder instanceof ConsultationViewHolder) {
            ((ConsultationViewHolder) holder).bindItem(consultations.get(position), from, paramOne, paramTwo, paramThree, paramFour);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //判断类型创建不同的ViewHolder
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_consultation_recycler_item, parent, false);
            // Passes the fragment as it is now, plus the shared countdown map, so the holder's
            // countdown text reads the same entries that tickCountdowns updates.
            viewHolder = new ConsultationViewHolder(view, fragmentRef.get(), countdowns);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_consultation_recycler_item_bottom, parent, false);
            // The footer only inflates its layout and binds no data.
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    //添加一个FooterViewHolder类
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row holder for one consultation. It binds all row views and handles the row's action click
     * and the flow for changing the time.
     */
    public static class ConsultationViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> fragmentRef;
        public Map<String, Integer> countdowns;

        public ConsultationViewHolder(View itemView, BaseFragment fragment, Map<String, Integer> countdowns) {
            super(itemView);
            this.fragmentRef = new SoftReference<>(fragment);
            this.countdowns = countdowns;
            View action = itemView.findViewById(R.id.item_action);
            // One listener per holder. It reads the currently bound item from view tags that
            // bindItem sets, so a recycled holder always acts on its latest item.
            if (action != null) action.setOnClickListener(view -> onActionClick(itemView, view));
        }

        private void onActionClick(View itemView, View view) {
            // bindItem writes all six tags before it checks for a null item, so a null tag means
            // an empty row and the click is ignored.
            Consultation tag = (Consultation) view.getTag(R.id.id_consultation);
            if (tag == null) return;

            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) return;

            String from = (String) view.getTag(R.id.id_consultation_from);
            // These unboxing casts depend on bindItem having stored Integer tags under these ids.
            int paramOne = (int) view.getTag(R.id.id_params_one);
            int paramsTwo = (int) view.getTag(R.id.id_params_two);
            int paramsThree = (int) view.getTag(R.id.id_params_three);
            int paramsFour = (int) view.getTag(R.id.id_params_four);
            // Only sends a broadcast asking for an IM status check; navigation continues whether
            // or not IM is connected.
            if (!IM.isConnected()) {
                fragment.sendLocalBroadcast("CheckIMConnectionStatus", null);
            }
            FragmentActivity _activity_ = fragment.getActivity();
            if (_activity_ instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) _activity_;
                // A non-empty history URL opens a web page. Otherwise the consultation detail
                // opens with a bundle describing the row.
                String url = tag.getHistoryUrl();
                if (TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("From", from == null ? "" : from);
                    // tabType pairs the source code with its matching parameter; for example, from
                    // "7" with paramThree 2 gives "7_2". Any other source code adds no tabType.
                    if (from.equals("4")) {
                        bundle.putString("tabType", from + "_" + paramOne);
                    } else if (from.equals("1")) {
                        bundle.putString("tabType", from + "_" + paramsTwo);
                    } else if (from.equals("7")) {
                        bundle.putString("tabType", from + "_" + paramsThree);
                    } else if (from.equals("8")) {
                        bundle.putString("tabType", from + "_" + paramsFour);
                    }
                    bundle.putString("IMUserId", tag.getIMUserId());
                    bundle.putString("Name", tag.getName());
                    bundle.putString("OrderId", tag.getId());
                    bundle.putString("OrderNo", tag.getOrderNo());
                    bundle.putString("PatientId", tag.getPatientId());
                    bundle.putInt("Gender", tag.getSex());
                    bundle.putInt("Age", tag.getAge());
                    // Source "8" on tab 1 opens the order detail activity with the same extras;
                    // every other case opens the IM consultation detail for the patient's IM user.
                    if (from.equals("8") && paramsFour == 1) {
                        Intent intent = new Intent(itemView.getContext(), OrderDetailsActivity.class);
                        intent.putExtras(bundle);
                        itemView.getContext().startActivity(intent);
                    } else {
                        IM.getInstance().startIMConsDetailFragment(activity, tag.getIMUserId(), bundle);
                    }
                } else {
                    SimpleWebFragment.launchWebPage(activity, url);
                }
            }

        }

        /**
         * Turns seconds into a day, hour, minute and second label wrapped in a font tag. Units
         * above the largest non-zero one are left out. For example, 90061 gives ss 1, mm 1501 % 60
         * = 1, hh 25 % 24 = 1 and dd 1, so the label shows all four units; 3599 shows only minutes
         * 59 and seconds 59.
         */
        public final String formatCountdown(int countdown) {
            countdown = countdown < 0 ? 0 : countdown;

            // Zero and negative inputs return the plain label without the font wrapper.
            if (countdown == 0) return "0秒";

            int ss = countdown % 60;
            int mm = countdown / 60;
            mm = mm % 60;
            int hh = countdown / 3600;
            hh = hh % 24;
            int dd = countdown / 3600 / 24;

            if (dd > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d天%d小时%d分%d秒</font>", dd, hh, mm, ss);
            }

            if (hh > 0) return String.format(Locale.CHINESE, "<font color='#ff4000'>%d小时%d分%d秒</font>", hh, mm, ss);

            if (mm > 0) return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", mm, ss);

            if (ss > 0) return String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", ss);

            return "0秒";
        }

        /**
         * Asks the server for the selectable consultation times of an order and opens the picker
         * on success. The fragment's request call does the work, so nothing happens once the
         * fragment is gone.
         */
        public final void requestConsultationTime(String orderNo, String from) {
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) return;
            Map<String, String> map = new HashMap<>();
            map.put("order_no", orderNo);
            String action = "";
            boolean isVideo = false;
            // Source "7" and source "8" use different API actions, and "8" also sets the video
            // flag passed to request; any other source leaves the action empty.
            if (from.equals("7")) {
                action = "getConsultationTime";
            } else if (from.equals("8")) {
                action = "getConsultationVideoTime";
                isVideo = true;
            }

            fragment.request(AppCBSApi.class, action, map, isVideo, new ApiCallback<TimeResult>() {
                @Override
                public void onResponse(retrofit2.Call<TimeResult> call, TimeResult tRes) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                    // A successful result opens the picker. An unsuccessful result with a body
                    // shows its message. A null body or a transport failure is only logged.
                    if (tRes != null && tRes.isSuccess()) {
                        showTimePickerDialog(tRes.getData(), orderNo, from);
                    } else if (tRes != null) {
                        fragment.toast(tRes.getMsg());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TimeResult> call, Throwable t) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                }

                @Override
                public void onRequest(retrofit2.Call<TimeResult> call) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                }

                @Override
                public void onWaiting(retrofit2.Call<TimeResult> call) {
                    // Treats waiting the same as a request start, which only logs the call.
                    onRequest(call);
                }

                @Override
                public void onNoNetwork(retrofit2.Call<TimeResult> call) {
                }
            });
        }

        /**
         * Sends the chosen day, hour and minute for an order, using the same mapping from source
         * code to action and video flag as requestConsultationTime.
         */
        public final void submitConsultationTime(String day, String hour, String minute, String orderNo, String from) {
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) return;

            Map<String, String> map = new HashMap<>();
            map.put("order_no", orderNo);
            map.put("day", day);
            map.put("hour", hour);
            map.put("minute", minute);
            String action = "";
            boolean isVideo = false;
            if (from.equals("7")) {
                action = "modifyConsultationTime";
            } else if (from.equals("8")) {
                action = "setConsultationVideoTime";
                isVideo = true;
            }
            fragment.request(AppCBSApi.class, action, map, isVideo, new ApiCallback<TimeResult>() {
                @Override
                public void onResponse(retrofit2.Call<TimeResult> call, TimeResult tRes) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                    if (tRes != null && tRes.isSuccess()) {
                        // On success, broadcasts a list refresh instead of changing this row
                        // directly.
                        fragment.sendLocalBroadcast("RefreshConsultationList", null);
                    } else if (tRes != null) {
                        fragment.toast(tRes.getMsg());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TimeResult> call, Throwable t) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                }

                @Override
                public void onRequest(retrofit2.Call<TimeResult> call) {
                    Logger2.debug("ConsultationListFragment", call.toString());
                }

                @Override
                public void onWaiting(retrofit2.Call<TimeResult> call) {
                    onRequest(call);
                }

                @Override
                public void onNoNetwork(retrofit2.Call<TimeResult> call) {
                }
            });
        }

        /**
         * Builds a three-wheel picker for day, hour and minute from the server data, preselects
         * the server's current choice, and submits only when the data allows updates.
         */
        public final void showTimePickerDialog(TimeResult.DataBean timeData, String orderNo, String from) {
            List<TimeResult.DataBean.DayBean> dayBeans = timeData.getDay();
            List<String> dayShows = new ArrayList<>();
            // Kept parallel to dayShows: the wheel shows the labels in dayShows, while the
            // selected index looks up the day value in dayTimes that is sent to the server.
            List<String> dayTimes = new ArrayList<>();
            List<String> hours = timeData.getHour();
            List<String> minutes = timeData.getMinute();

            int day_selected = 0;
            int hour_selected = 0;
            int minute_selected = 0;

            for (int j = 0; j < dayBeans.size(); j++) {
                dayShows.add(dayBeans.get(j).getDay_show());
                dayTimes.add(dayBeans.get(j).getDay_time());
                // If no entry matches, index 0 is preselected; if several match, the last match
                // wins. The hour and minute loops below follow the same rule.
                if (timeData.getSelect_day().equals(dayBeans.get(j).getDay_time())) {
                    day_selected = j;
                }
            }

            for (int i1 = 0; i1 < hours.size(); i1++) {
                if (timeData.getSelect_hour().equals(hours.get(i1))) {
                    hour_selected = i1;
                }
            }

            for (int i1 = 0; i1 < minutes.size(); i1++) {
                if (timeData.getSelect_minute().equals(minutes.get(i1))) {
                    minute_selected = i1;
                }
            }
            int canUpdate = timeData.getCan_update();
            int dialogBackgroundColor = Color.parseColor("#598df1");
            int noticeVisibility;
            // A can_update value of 0 shows the server notice and a different submit color, and
            // onTimeSelect below then refuses to submit.
            if (canUpdate == 0) {
                dialogBackgroundColor = Color.parseColor("#33000000");
                noticeVisibility = View.VISIBLE;
            } else {
                dialogBackgroundColor = Color.parseColor("#598df1");
                noticeVisibility = View.GONE;
            }
            OptionPicker pvOptions = new OptionPickerBuilder(itemView.getContext(), new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String day = dayTimes.get(options1);
                    String hour = hours.get(options2);
                    String minute = minutes.get(options3);
                    // Checked again at selection time, so a read-only time still opens the picker
                    // but sends nothing.
                    if (timeData.getCan_update() == 0) {
                        return;
                    } else {
                        submitConsultationTime(day, hour, minute, orderNo, from);
                    }

                }
            }).setOptionsChangeListener(new OnOptionsChangeListener() {
                @Override
                public void onOptionsChanged(int options1, int options2, int options3) {
                    Logger2.info("TAg", "options1---+" + options1 + "+----+options2+" + options2 + "+----+options3+" + options3 + "");

                }

            }).setItemsVisibleCount(5)
                    .setTitleText("设置问诊时间")
                    .setCancelColor(Color.parseColor("#000000"))
                    .setSubmitColor(dialogBackgroundColor)
                    .setTitleBgColor(Color.parseColor("#000000"))
                    .setBgColor(Color.parseColor("#ffffff"))
                    .setTitleColor(Color.parseColor("#ffffff"))
                    .setDividerType(WheelView.DividerType.RECT)
                    .setNoticeVisibility(noticeVisibility)
                    .setNotice(timeData.getNotice())
                    .build();

            pvOptions.setPicker(dayShows, hours, minutes);
            pvOptions.show();
            // Applied after setPicker, so the preselected indices refer to the lists just loaded.
            pvOptions.setSelectOptions(day_selected, hour_selected, minute_selected);
        }


        /**
         * Shows the live countdown for a row. It reads the shared map under the lock and falls
         * back to the creation time when the fragment is gone.
         */
        public final void bindCountdown(Consultation consultation, String from) {
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            TextView item_time = itemView.findViewById(R.id.item_time);
            if (item_time != null) {
                int countdown;
                synchronized (getLock()) {
                    Integer integer = countdowns.get(consultation.getId());
                    countdown = integer == null ? 0 : integer;
                    // Clamps the -1 that tickCountdowns leaves after expiry, so an expired row
                    // shows the zero label.
                    countdown = Math.max(countdown, 0);
                }
                //问诊 计时
                item_time.setText(fragment == null ? consultation.getCreateTime() :
                        Html.fromHtml(fragment.formatResString(R.string.consultation_list_time_d, "<font color='#f24d4d'>" + formatCountdown(countdown) + "</font>")));
            }
        }

        /**
         * Sets the time line and the modify and overtime views for rows that show no countdown,
         * choosing the wording from the source code and its matching tab parameter.
         */
        public final void bindTimeView(Consultation consultation, String from, int paramOne, int paramTwo, int paramThree, int paramFour) {

            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            TextView item_time = itemView.findViewById(R.id.item_time);
            TextView tv_modify = itemView.findViewById(R.id.tv_modify);
            TextView tv_overtime = itemView.findViewById(R.id.tv_overtime);

            // Each source branch first hides the modify and overtime views, because holders are
            // recycled and a row from another tab may have shown them.
            if (from.equals("4")) {
                tv_modify.setVisibility(View.GONE);
                tv_overtime.setVisibility(View.GONE);
                // Tab 1 shows the pay time, tab 2 the last time and tab 3 the over time, each
                // through a resource string. Without a fragment, tab 1 shows the raw creation time
                // instead. Any other value leaves item_time as it was.
                switch (paramOne) {
                    case 1:
                        item_time.setText(fragment == null ? consultation.getCreateTime() : fragment.formatResString(R.string.consultation_list_time_a, consultation.getPayTime()));
                        break;
                    case 2:
                        item_time.setText(fragment == null ? consultation.getLastTime() : fragment.formatResString(R.string.consultation_list_time_b, consultation.getLastTime()));
                        break;
                    case 3:
                        item_time.setText(fragment == null ? consultation.getOverTime() : fragment.formatResString(R.string.consultation_list_time_c, consultation.getOverTime()));
                        break;
                    default:
                        break;
                }
            }


            if (from.equals("1")) {
                tv_modify.setVisibility(View.GONE);
                tv_overtime.setVisibility(View.GONE);
                // Same mapping as source "4", driven by paramTwo. Tab 1 of source "1" normally
                // goes to bindCountdown, so case 1 here is reached only when bindItem is bypassed.
                switch (paramTwo) {
                    case 1:
                        item_time.setText(fragment == null ? consultation.getCreateTime() : fragment.formatResString(R.string.consultation_list_time_a, consultation.getPayTime()));
                        break;
                    case 2:
                        item_time.setText(fragment == null ? consultation.getLastTime() : fragment.formatResString(R.string.consultation_list_time_b, consultation.getLastTime()));
                        break;
                    case 3:
                        item_time.setText(fragment == null ? consultation.getOverTime() : fragment.formatResString(R.string.consultation_list_time_c, consultation.getOverTime()));
                        break;
                    default:
                        break;
                }
            }

            if (from.equals("7")) {
                tv_modify.setVisibility(View.GONE);
                tv_overtime.setVisibility(View.GONE);
                // For source "7", tab 2 adds an underlined modify link and an optional timeout
                // notice next to the last time; tab 1 shows fixed text.
                switch (paramThree) {
                    case 1:
                        item_time.setText("查看详情");
                        break;
                    case 2:
                        tv_modify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        consultation.getCan_update_time();
                        String timeout_notice = consultation.getTimeout_notice();
                        // An empty notice hides the overtime view, so a recycled row does not show
                        // the previous item's notice.
                        if (TextUtils.isEmpty(timeout_notice)) {
                            tv_overtime.setVisibility(View.GONE);
                        } else {
                            tv_overtime.setVisibility(View.VISIBLE);
                            tv_overtime.setText(timeout_notice);
                        }
                        tv_modify.setVisibility(View.VISIBLE);
                        // A new listener is set on each bind so that it captures this row's order
                        // number and source. isFastClick drops rapid repeat taps before the time
                        // request starts.
                        tv_modify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AudioUtils.isFastClick("tv_modify")) return;
                                requestConsultationTime(consultation.getOrderNo(), from);
                            }
                        });
                        item_time.setText(fragment == null ? consultation.getLastTime() : fragment.formatResString(R.string.consultation_list_time_e, consultation.getLastTime()));
                        break;
                    case 3:
                        item_time.setText(fragment == null ? consultation.getOverTime() : fragment.formatResString(R.string.consultation_list_time_c, consultation.getOverTime()));
                        break;
                    default:
                        break;
                }
            }

            if (from.equals("8")) {
                tv_modify.setVisibility(View.GONE);
                tv_overtime.setVisibility(View.GONE);
                // Same layout as source "7", driven by paramFour, and it leads to the video time
                // actions in requestConsultationTime.
                switch (paramFour) {
                    case 1:
                        item_time.setText("查看详情");
                        break;
                    case 2:
                        tv_modify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        consultation.getCan_update_time();
                        String timeout_notice = consultation.getTimeout_notice();
                        if (TextUtils.isEmpty(timeout_notice)) {
                            tv_overtime.setVisibility(View.GONE);
                        } else {
                            tv_overtime.setVisibility(View.VISIBLE);
                            tv_overtime.setText(timeout_notice);
                        }
                        tv_modify.setVisibility(View.VISIBLE);
                        tv_modify.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AudioUtils.isFastClick("tv_modify")) return;
                                requestConsultationTime(consultation.getOrderNo(), from);
                            }
                        });
                        item_time.setText(fragment == null ? consultation.getLastTime() : fragment.formatResString(R.string.consultation_list_time_e, consultation.getLastTime()));
                        break;
                    case 3:
                        item_time.setText(fragment == null ? consultation.getOverTime() : fragment.formatResString(R.string.consultation_list_time_c, consultation.getOverTime()));
                        break;
                    default:
                        break;
                }
            }


        }

        /**
         * Binds one consultation row. The tags are stored first so that the click handler sees the
         * current item, and then the remaining views are filled, ending with the countdown or the
         * static time line.
         */
        @SuppressLint("SetTextI18n")
        public void bindItem(Consultation consultation, String from, int paramOne, int paramTwo, int paramThree, int paramFour) {

            View action = itemView.findViewById(R.id.item_action);
            if (action != null) {
                action.setTag(R.id.id_consultation, consultation);
                action.setTag(R.id.id_consultation_from, from);
                action.setTag(R.id.id_params_one, paramOne);
                action.setTag(R.id.id_params_two, paramTwo);
                action.setTag(R.id.id_params_three, paramThree);
                action.setTag(R.id.id_params_four, paramFour);
            }
            // An empty row keeps its tags, including the null item, but none of its views are
            // updated.
            if (consultation == null) return;

            TextView item_name = itemView.findViewById(R.id.item_name);
            if (item_name != null) {
                String name = consultation.getName();
                if (TextUtils.isEmpty(name)) {
                    // Clears the text explicitly, so a recycled view does not keep the previous
                    // name.
                    item_name.setText("");
                } else {
                    item_name.setText(name);
                }
            }

            TextView item_sex = itemView.findViewById(R.id.item_sex);
            if (item_sex != null) {
                // Sex value 2 selects the first resource string and marks the view as selected;
                // every other value, including unknown ones, takes the other string.
                if (consultation.getSex() == 2) {
                    item_sex.setSelected(true);
                    item_sex.setText(R.string.consultation_tip51);
                } else {
                    item_sex.setSelected(false);
                    item_sex.setText(R.string.consultation_tip50);
                }
            }

            TextView item_age = itemView.findViewById(R.id.item_age);
            if (item_age != null) {
                String ageStr = consultation.getAgeStr();
                // Prefers the server's age text; when it is empty, formats the numeric age through
                // a resource string.
                item_age.setText(TextUtils.isEmpty(ageStr) ? item_age.getContext().getString(R.string.consultation_tip52, consultation.getAge()) : ageStr);
                if (consultation.getSex() == 2) {
                    item_age.setSelected(true);
                } else {
                    item_age.setSelected(false);
                }
            }

            View item_type_a = itemView.findViewById(R.id.item_type_a);
            View item_type_b = itemView.findViewById(R.id.item_type_b);
            View item_type_c = itemView.findViewById(R.id.item_type_c);
            View item_type_d = itemView.findViewById(R.id.item_type_d);
            // Shows exactly one of the four type badges for order types 1, 2/3/10, 7 and 8. Any
            // other order type changes none of the four views.
            switch (consultation.getOrder_type()) {
                case 1:
                    item_type_b.setVisibility(View.GONE);
                    item_type_a.setVisibility(View.VISIBLE);
                    item_type_c.setVisibility(View.GONE);
                    item_type_d.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                case 10:
                    item_type_b.setVisibility(View.VISIBLE);
                    item_type_a.setVisibility(View.GONE);
                    item_type_c.setVisibility(View.GONE);
                    item_type_d.setVisibility(View.GONE);
                    break;
                case 7:
                    item_type_b.setVisibility(View.GONE);
                    item_type_a.setVisibility(View.GONE);
                    item_type_c.setVisibility(View.VISIBLE);
                    item_type_d.setVisibility(View.GONE);
                    break;
                case 8:
                    item_type_b.setVisibility(View.GONE);
                    item_type_a.setVisibility(View.GONE);
                    item_type_c.setVisibility(View.GONE);
                    item_type_d.setVisibility(View.VISIBLE);
                    break;
            }
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();


            TextView rmb_label = itemView.findViewById(R.id.rmb_label);
            TextView item_new_message1 = itemView.findViewById(R.id.item_new_message1);
            TextView item_new_message4 = itemView.findViewById(R.id.item_new_message4);
            TextView item_new_message7 = itemView.findViewById(R.id.item_new_message7);
            ImageView iv_8_red = itemView.findViewById(R.id.iv_8_red);
            int normalTextColor = Color.parseColor("#ffec5526");
            // Reset on every bind so that recycled rows start with the label hidden and in its
            // default color.
            rmb_label.setTextColor(normalTextColor);
            rmb_label.setVisibility(View.GONE);
            // Only the unread badge that belongs to the current source is updated; the other two
            // badges are not changed here.
            if (from.equals("1")) {
                if (item_new_message1 != null) {
                    if (consultation.getUnreadCount() > 0) {
                        item_new_message1.setVisibility(View.VISIBLE);
                    } else {
                        item_new_message1.setVisibility(View.GONE);
                    }
                }
            } else if (from.equals("4")) {
                if (item_new_message4 != null) {
                    if (consultation.getUnreadCount() > 0) {
                        item_new_message4.setVisibility(View.VISIBLE);
                    } else {
                        item_new_message4.setVisibility(View.GONE);
                    }
                }
            } else if (from.equals("7")) {
                if (item_new_message7 != null) {
                    if (consultation.getUnreadCount() > 0) {
                        item_new_message7.setVisibility(View.VISIBLE);
                    } else {
                        item_new_message7.setVisibility(View.GONE);
                    }
                }
            }


            LinearLayout ll_new_time = itemView.findViewById(R.id.ll_new_time);
            TextView item_new_time = itemView.findViewById(R.id.item_new_time);
            // The red dot and the latest-reply line are used only for source "8" on tab 2. The
            // reply line shows only when a last patient message time exists.
            if (from.equals("8")){
                if (paramFour==2){
                    if (consultation.getUnreadCount() > 0) {
                        iv_8_red.setVisibility(View.VISIBLE);
                    } else {
                        iv_8_red.setVisibility(View.GONE);
                    }

                    if (TextUtils.isEmpty(consultation.getLast_patient_msg_time())) {
                        ll_new_time.setVisibility(View.GONE);
                    } else {
                        ll_new_time.setVisibility(View.VISIBLE);
                        item_new_time.setText("最新回复："+consultation.getLast_patient_msg_time());
                    }
                }else {
                    ll_new_time.setVisibility(View.GONE);
                }
            }else {
                ll_new_time.setVisibility(View.GONE);
            }


            TextView item_desc = itemView.findViewById(R.id.item_desc);
            if (item_desc != null) {
                item_desc.setText(consultation.getIllDesc());
            }

            // Source "1" on tab 1 uses the ticking countdown, which tickCountdowns redraws every
            // second. Every other combination uses the static time line.
            if ("1".equals(from) && paramTwo == 1) {
                bindCountdown(consultation, from);
            } else {
                bindTimeView(consultation, from, paramOne, paramTwo, paramThree, paramFour);
            }
        }
    }
}
