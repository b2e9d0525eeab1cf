/*
 * Shows consultation orders in a RecyclerView and keeps a countdown for each order. setOrders
 * rebuilds the list and a deadline map from each order's deadline time. Each refreshCountdowns
 * call subtracts a second and notifies the list, and view holders read the same map under LOCK
 * when they rebind. The tab key given to setOrders decides whether a row shows the countdown, a
 * timestamp or a reason, and whether unread counts appear. Tapping a row's action opens a
 * conversation screen with the order's details as extras.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.TimeUtil;
import cn.fenvatec.app.result.OutPatientOrderInfo;
import cn.fenvatec.app.workstation.outpatient.PostDXConsDetailActivity;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;

import io.rong.push.RongPushClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * List of consultation orders with per-order countdowns, plus one footer row when the list is not
 * empty.
 */
public class PostDxConsListAdapter extends RecyclerView.Adapter implements FragmentAttachable {
    /**
     * Shared static lock guarding the deadline map across the adapter and every view holder.
     */
    public static final byte[] LOCK = new byte[]{0};
    /**
     * Soft reference so the adapter does not keep the fragment alive.
     */
    public SoftReference<BaseFragment> attachedRef = new SoftReference<>(null);
    /**
     * Owned by the adapter: setOrders copies into this list and does not keep the caller's list.
     */
    public List<OutPatientOrderInfo> orders = new ArrayList<>();
    /**
     * Remaining milliseconds per order, keyed by the order id as a string.
     */
    public Map<String, Long> deadlines = new HashMap<>();
    /**
     * Applied to every row on bind; it stays null until setOrders is first called.
     */
    public String tabKey;

    /**
     * Holders created earlier keep the fragment they got at creation, so setting it late only
     * affects holders created afterwards.
     */
    @Override
    public void setFragment(BaseFragment fragment) {
        attachedRef = new SoftReference<>(fragment);
    }

    /**
     * Meant to be called once a second; notifies the fragment when a countdown reaches or passes
     * zero.
     */
    public void refreshCountdowns() {
        boolean timeout = false;
        // Each expired id is followed by a comma, so two expired orders 12 and 15 give "12,15,".
        StringBuilder IDs = new StringBuilder();
        // Counts every deadline down by one second and collects the expired order ids.
        synchronized (LOCK) {
            Iterator<String> iterator = deadlines.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                Long deadline = deadlines.get(id);
                // A missing value is treated as 0 and lands at -1000, so it is listed in IDs but
                // never raises timeout.
                if (deadline == null) deadline = 0L;
                // Negative values are clamped first, so an expired entry stays at minus 1000, for
                // example 1500 becomes 500 and 500 becomes -500.
                deadline = Math.max(deadline, 0L) - 1000;
                if (deadline <= 0) IDs.append(id).append(",");
                // Only the tick that crosses zero raises the timeout, so one order triggers one
                // message; IDs lists every entry at or below zero.
                if (deadline <= 0 && deadline > -1000) timeout = true;
                // put only replaces the value of an existing key, which is not a structural
                // change, so the iterator stays valid.
                deadlines.put(id, deadline);
            }
        }

        // Runs outside the lock on every call, so all rows rebind and re-read the map.
        notifyDataSetChanged();

        if (timeout) {
            // If no fragment is set or it has been collected, this expiry is not reported on any
            // later tick, because timeout only fires on the crossing tick.
            BaseFragment activity = attachedRef == null ? null : attachedRef.get();
            if (activity != null) {
                Bundle data = new Bundle();
                data.putBoolean("Timeout", true);
                data.putString("IDs", IDs.toString());
                activity.sendLocalBroadcast("RefreshConsultationStatus", data);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setOrders(List<OutPatientOrderInfo> orders, String tabKey) {
        this.tabKey = tabKey;
        this.orders.clear();
        // A null list leaves the adapter empty, with no rows and no footer.
        if (orders != null) this.orders.addAll(orders);
        // Clearing drops the countdowns of orders that are no longer in the list.
        this.deadlines.clear();
        for (OutPatientOrderInfo item : this.orders) {
            // Deadline time is in seconds; a 5000 second deadline gives 5,000,000 ms minus the
            // current time.
            Long deadline = item.getDeadlineTime() * 1000L - System.currentTimeMillis();
            // Orders with the same id share one key, so the later order's deadline wins.
            deadlines.put(item.getId() + "", deadline);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With orders present, the count adds one footer row, for example 3 orders give 4 rows.
        if (orders.size() <= 0) return 0;
        return orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last order is the footer, view type 1.
        if (position < 0 || position >= orders.size()) return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so orders.get never sees the footer position.
        if (holder instanceof ConsultationViewHolder) {
            ((ConsultationViewHolder) holder).bind(orders.get(position), tabKey);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is an order row; any other type inflates the footer.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_free_cons_recycler_item, parent, false);
            // Holders share the same deadline map instance, so countdown changes show up when they
            // rebind.
            return new ConsultationViewHolder(itemView, attachedRef.get(), deadlines);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_consultation_recycler_item_bottom, parent, false);
            return new BottomViewHolder(itemView);
        }
    }

    /**
     * Exposed so that holders and other callers lock on the same object as refreshCountdowns.
     */
    public static byte[] getLock() {
        return LOCK;
    }

    /**
     * Footer row with no data; onBindViewHolder passes it over.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one order. It reads the adapter's deadline map by reference and gets its order and
     * tab key from tags on the action view, so one click listener serves every rebind.
     */
    public static class ConsultationViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> activityRef;
        public Map<String, Long> deadlines;

        public ConsultationViewHolder(View view, BaseFragment activity, Map<String, Long> deadlines) {
            super(view);

            // The fragment is null if the adapter had none when the holder was made; clicks then
            // do nothing and the time texts use their plain fallbacks.
            this.activityRef = new SoftReference<>(activity);
            this.deadlines = deadlines;

            // Listener is set once per holder; the current order comes from view tags set in bind.
            View action = view.findViewById(R.id.item_action);
            if (action != null) {
                action.setOnClickListener(v -> onActionClick(view, v));
            }
        }

        /**
         * view is the row and v is the action view that carries bind's tags; if bind never ran, or
         * ran with null data, the click does nothing.
         */
        private void onActionClick(View view, View v) {
            OutPatientOrderInfo data = (OutPatientOrderInfo) v.getTag(R.id.id_consultation);
            if (data == null) return;
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            if (activity == null)
                return;
            String from = (String) v.getTag(R.id.id_consultation_from);

            // Starts the conversation even when IM is offline, after asking the fragment to check
            // the connection.
            if (!IM.isConnected()) {
                activity.sendLocalBroadcast("CheckIMConnectionStatus", null);
            }

            // The screen is only opened when the fragment's host is a BaseActivity; otherwise the
            // click has no further effect.
            if (activity.getActivity() instanceof BaseActivity) {
                Bundle extra = new Bundle();
                // The same to-uid serves as the IMUserId extra and as the conversation's targetId.
                String token = data.getToUid();
                extra.putString("From", from == null ? "" : from);
                extra.putString("IMUserId", token);
                extra.putString("Name", data.getPatientName());
                extra.putString("OrderId", String.valueOf(data.getId()));
                extra.putString("OrderNo", data.getOrderNo());
                extra.putString("PatientId", String.valueOf(data.getPatientId()));
                extra.putInt("Gender", data.getPatientSex());
                extra.putString("AgeStr", data.getPatientAge());
                // The conversation URI carries the target id and title, and setClass routes the
                // view intent to PostDXConsDetailActivity.
                Uri uri = Uri.parse("rong://" + view.getContext().getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(RongPushClient.ConversationType.PRIVATE.getName().toLowerCase(Locale.US))
                        .appendQueryParameter("targetId", token).appendQueryParameter("title", data.getPatientName()).build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtras(extra);
                intent.setClass(view.getContext(), PostDXConsDetailActivity.class);
                view.getContext().startActivity(intent);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bind(OutPatientOrderInfo data, String tabKey) {
            View action = itemView.findViewById(R.id.item_action);
            if (action != null) {
                // Tags are set before the null check so a recycled row never keeps the previous
                // order.
                action.setTag(R.id.id_consultation, data);
                action.setTag(R.id.id_consultation_from, tabKey);
            }

            if (data == null)
                return;

            TextView name = itemView.findViewById(R.id.item_name);
            if (name != null) {
                String item_name = data.getPatientName();
                // Both null and empty names set an empty text, so a recycled row never shows the
                // previous patient's name.
                if (TextUtils.isEmpty(item_name)) {
                    name.setText("");
                } else {
                    name.setText(item_name);
                }
            }

            TextView sex = itemView.findViewById(R.id.item_sex);
            if (sex != null) {
                // Sex value 2 selects the alternate style and label; every other value falls back
                // to the default one.
                if (data.getPatientSex() == 2) {
                    sex.setSelected(true);
                    sex.setText(R.string.consultation_tip51);
                } else {
                    sex.setSelected(false);
                    sex.setText(R.string.consultation_tip50);
                }
            }

            TextView age = itemView.findViewById(R.id.item_age);
            if (age != null) {
                age.setText(data.getPatientAge());
                // Age takes the same selected state as the sex label, so both switch style
                // together.
                age.setSelected(data.getPatientSex() == 2);
            }

            TextView extra_info = itemView.findViewById(R.id.extra_info);
            // Assumes extra_info exists in the layout; there is no null check here.
            if(data.getOrderState()==2){
                extra_info.setVisibility(View.VISIBLE);
                // Computed from the clock at bind time, not from the deadline map that the
                // countdown path reads.
                long deadlineMillSeconds= (data.getDeadlineTime()*1000L) - System.currentTimeMillis();
                extra_info.setText("剩余"+TimeUtil.TimeFormatter.formatSimpleDuration(deadlineMillSeconds));
            }else {
                extra_info.setVisibility(View.GONE);
            }

            TextView desc = itemView.findViewById(R.id.item_desc);
            if (desc != null) {
                desc.setText(data.getPatientDesc());
            }

            // Only tab key 1 shows the countdown; every other key, null included, goes to
            // bindStatusTime.
            if ("1".equals(tabKey)) {
                bindDeadlineCountdown(data, tabKey);
            } else {
                bindStatusTime(data, tabKey);
            }

            TextView new_message = itemView.findViewById(R.id.item_new_message);
            // The badge shows only on tab 2 with unread messages; otherwise it is hidden so a
            // recycled row drops its old count.
            if (data.getNoReadNumber() > 0 && "2".equals(tabKey)) {
                new_message.setVisibility(View.VISIBLE);
                new_message.setText(data.getNoReadNumber() + "");
            } else {
                new_message.setVisibility(View.GONE);
            }
        }

        /**
         * With no fragment, it formats getDeadlineTime directly. With a fragment, it formats the
         * map value clamped at zero, so -500 ms becomes 0 and shows "0秒".
         */
        public final void bindDeadlineCountdown(OutPatientOrderInfo data, String noCons) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            TextView time = itemView.findViewById(R.id.item_time);
            if (time != null) {
                Long deadline;
                // Reads under the shared lock because refreshCountdowns writes to this map.
                synchronized (getLock()) {
                    deadline = this.deadlines.get(data.getId() + "");
                }
                if (deadline == null) deadline = 0L;
                deadline = Math.max(deadline, 0L);
                // intValue overflows for deadlines above about 24.8 days in milliseconds.
                time.setText(activity == null ?
                        formatDuration(data.getDeadlineTime()) :
                        Html.fromHtml(activity.formatResString(R.string.consultation_list_time_d, "<font color='#f24d4d'>" + formatDuration(deadline.intValue()) + "</font>")));
            }
        }

        public final void bindStatusTime(OutPatientOrderInfo data, String tabKey) {
            BaseFragment activity = activityRef == null ? null : activityRef.get();
            TextView time = itemView.findViewById(R.id.item_time);
            if (time != null) {
                // tabKey must not be null, since a switch on a null String throws
                // NullPointerException; keys other than 1 to 4 leave the text unchanged.
                switch (tabKey) {
                    case "1":
                        time.setText(activity == null ? String.valueOf(data.getCreateTime()) :
                                activity.formatResString(R.string.consultation_list_time_a, formatDuration(data.getCreateTime())));
                        break;
                    case "2":
                        time.setText(activity == null ? String.valueOf(data.getLastReplayTime()) :
                                activity.formatResString(R.string.consultation_list_time_b, TimeUtil.TimeFormatter.formatUnixTime(data.getLastReplayTime(), "yyyy-MM-dd HH:mm:ss")));
                        break;
                    case "3":
                        time.setText(activity == null ? String.valueOf(data.getOverTime()) :
                                activity.formatResString(R.string.consultation_list_time_c, TimeUtil.TimeFormatter.formatUnixTime(data.getOverTime(), "yyyy-MM-dd HH:mm:ss")));
                        break;
                    case "4":
                        time.setText(activity == null ? String.valueOf(data.getOverTime()) :
                                activity.formatResString(R.string.consultation_list_time_f, data.getReason()));
                        break;
                }
            }
        }

        /**
         * Takes milliseconds; 90061000 ms gives 1 day 1 hour 1 minute 1 second.
         */
        public final String formatDuration(Integer second) {
            // Integer division truncates, so 1999 ms counts as 1 second; a null argument throws
            // when it is unboxed.
            second /= 1000;
            if (second < 0) second = 0;
            // Zero returns plain text without the font tag that every other result carries.
            if (second == 0) return "0秒";
            int S = second % 60;
            second = second / 60;
            int M = second % 60;
            second = second / 60;
            int H = second % 24;
            second = second / 24;
            int D = second;
            // The largest nonzero unit picks the format, and the smaller units are always printed;
            // 3600000 ms is 3600 s, giving S 0, M 0, H 1, so "1小时0分0秒".
            if (D > 0)
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d天%d小时%d分%d秒</font>", D, H, M, S);
            if (H > 0)
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d小时%d分%d秒</font>", H, M, S);
            if (M > 0)
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", M, S);
            if (S > 0)
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", S);
            return "0秒";
        }
    }
}
