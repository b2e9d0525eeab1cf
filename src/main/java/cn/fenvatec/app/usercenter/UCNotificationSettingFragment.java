/*
 * Shows one row of three notification-channel switches and sends the user's changes back to the
 * server. Opening the screen starts an automatic refresh that calls getNotificationSetting with
 * state 0. Any reply is kept in settingResult and sets state to 1, so getItemCount exposes the
 * single row that SwitchViewHolder binds to that reply. A toggle by hand posts all three switch
 * positions to the same endpoint with state 1. Changes that bind makes itself are held back by the
 * suppressNextChange flag.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.NotificationSettingResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;

public class UCNotificationSettingFragment extends BaseSimpleFragment<ActivityViewModel,
        NotificationSettingResult, NotificationSettingResult> {

    /*
     * Item count: 0 until the settings are loaded, then 1 (the switch list)
     */
    public int state = 0;
    /**
     * Last refresh reply, stored whether or not it reports success; the holder's bind checks
     * isSuccess before moving any switch.
     */
    public NotificationSettingResult settingResult;

    public UCNotificationSettingFragment() {
    }

    @Override
    public int getItemCount() {
        return state;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, because the list never has more than the one switch row.
        return 1;
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_notification_setting_switch, parent, false);
        return new UCNotificationSettingFragment.SwitchViewHolder(view);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstance) {
        super.onContentViewCreated(view, savedInstance);

        showToolbar();

        setToolbarTitle(R.string.setting_menu_notification);
        // The settings are fetched once on open; pull-to-refresh and load-more stay off, so this
        // fragment's setup starts no other refresh.
        setAutoRefresh(true);
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        setLoadMoreEnabled(false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wholder, int position) {
        if (wholder instanceof UCNotificationSettingFragment.SwitchViewHolder) {
            ((UCNotificationSettingFragment.SwitchViewHolder) wholder).bind(settingResult);
        } else super.onBindViewHolder(wholder, position);
    }

    @Override
    public Call<NotificationSettingResult> createRefreshCall() {
        Map<String, String> params = new HashMap<>();
        // state 0 is the form used for fetching; sendSettings calls the same endpoint with state 1
        // and the switch string.
        params.put("state", "0");
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                "getNotificationSetting", params, false);
    }

    @Override
    public void onRefreshSuccess(Call<NotificationSettingResult> call, NotificationSettingResult result) {
        settingResult = result;
        // Any reply, success or not, sets the row count to 1; if the reply is not a success, the
        // row's switches are left as they are.
        state = 1;
    }

    @Override
    public void onRefreshFailure(Call<NotificationSettingResult> call) {
        // A row count of 0 hides the switch row after a failed or offline fetch.
        state = 0;
        notifyDataChanged();
    }

    @Override
    public void onRefreshNoNetwork(Call<NotificationSettingResult> call) {
        state = 0;
        notifyDataChanged();
    }

    /**
     * Static, so it holds no reference to the enclosing fragment; it reaches one through
     * getFragment when sending.
     */
    public static class SwitchViewHolder extends BaseSimpleFragment.SimpleViewHolder implements CompoundButton.OnCheckedChangeListener {
        public Switch smsSwitch;
        public Switch clientSwitch;
        public Switch wxSwitch;
        /**
         * True while a change made by bind is expected to reach onCheckedChanged, so that change
         * is not sent back to the server.
         */
        public boolean suppressNextChange = false;
        public NotificationSettingResult result;

        public SwitchViewHolder(View view) {
            super(view);

            smsSwitch = view.findViewById(R.id.switch_sms);
            // Each switch is optional in the layout; a missing one is skipped here and leaves its
            // slot in sendSettings at 0.
            if (smsSwitch != null) {
                smsSwitch.setOnCheckedChangeListener(this);
            }

            clientSwitch = view.findViewById(R.id.switch_client);
            if (clientSwitch != null) {
                clientSwitch.setOnCheckedChangeListener(this);
            }

            wxSwitch = view.findViewById(R.id.switch_wx);
            if (wxSwitch != null) {
                wxSwitch.setOnCheckedChangeListener(this);
            }
        }

        public void bind(NotificationSettingResult settingResult) {
            result = settingResult;

            if (result != null && result.isSuccess()) {
                if (smsSwitch != null) {
                    // setChecked calls the listener synchronously and only when the value really
                    // changes, so the flag is true exactly when a callback will follow, and that
                    // callback clears it. Example: sms is shown off and the reply says on, so the
                    // flag becomes true and setChecked(true) fires onCheckedChanged, which resets
                    // the flag without sending. If sms was already on, the flag is false and no
                    // callback runs. The switches are handled one after another, so one flag
                    // covers all three.
                    suppressNextChange = smsSwitch.isChecked() != result.isSMSOpen();
                    smsSwitch.setChecked(result.isSMSOpen());
                }
                if (clientSwitch != null) {
                    suppressNextChange = clientSwitch.isChecked() != result.isClientOpen();
                    clientSwitch.setChecked(result.isClientOpen());
                }
                if (wxSwitch != null) {
                    suppressNextChange = wxSwitch.isChecked() != result.isWXOpen();
                    wxSwitch.setChecked(result.isWXOpen());
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change made by bind clears the flag and is dropped; any other change, such as a
            // tap, sends all three switch positions.
            if (suppressNextChange) {
                suppressNextChange = false;
            } else {
                sendSettings();
            }
        }

        public final void sendSettings() {
            BaseFragment fragment = getFragment();
            // Without a fragment there is nothing to issue the request through, so the change is
            // not sent.
            if (fragment == null) return;

            // One character per channel: index 0 is sms, 1 is client, 2 is wx, with '1' for on.
            // Example: sms on, client off and wx on gives "101".
            final StringBuilder builder = new StringBuilder("000");
            if (smsSwitch != null) builder.setCharAt(0, smsSwitch.isChecked() ? '1' : '0');
            if (clientSwitch != null) builder.setCharAt(1, clientSwitch.isChecked() ? '1' : '0');
            if (wxSwitch != null) builder.setCharAt(2, wxSwitch.isChecked() ? '1' : '0');

            Map<String, String> params = new HashMap<>();
            params.put("state", "1");
            params.put("message_state", builder.toString());
            fragment.request(AppCBSApi.class, "getNotificationSetting", params,
                    new ApiCallback<NotificationSettingResult>() {
                        // The loading indicator is shown when the call waits or starts and hidden
                        // on reply, failure or no network, in each case only if the fragment can
                        // still be reached.
                        @Override
                        public void onWaiting(Call<NotificationSettingResult> call) {
                            BaseFragment fragment = SwitchViewHolder.this.getFragment();
                            if (fragment != null) fragment.showLoading();
                        }

                        @Override
                        public void onRequest(Call<NotificationSettingResult> call) {
                            BaseFragment fragment = SwitchViewHolder.this.getFragment();
                            if (fragment != null) fragment.showLoading();
                        }

                        @Override
                        public void onResponse(Call<NotificationSettingResult> call, NotificationSettingResult result) {
                            BaseFragment fragment = SwitchViewHolder.this.getFragment();
                            if (fragment != null) fragment.hideLoading();
                        }

                        @Override
                        public void onFailure(Call<NotificationSettingResult> call, Throwable t) {
                            BaseFragment fragment = SwitchViewHolder.this.getFragment();
                            if (fragment != null) fragment.hideLoading();
                        }

                        @Override
                        public void onNoNetwork(Call<NotificationSettingResult> call) {
                            BaseFragment fragment = SwitchViewHolder.this.getFragment();
                            if (fragment != null) fragment.hideLoading();
                        }
                    });
        }
    }
}
