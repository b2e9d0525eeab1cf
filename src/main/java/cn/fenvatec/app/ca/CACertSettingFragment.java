/*
 * Builds the CA certificate settings screen: a row that shows the installed certificate or
 * downloads one, a PIN reset row, a remove row, and a fingerprint-signing switch shown only on
 * devices that support fingerprints. All certificate and fingerprint state lives in the
 * PermissionRequester singleton; the fragment reads it to set the switch and asks it to show,
 * download, reset, clear or toggle. The helpers that set the switch from code detach its listener
 * first, unless updateFingerSwitch is passed false, so these updates do not trigger a toggle
 * request; user taps go to fingerSwitchListener, which flips the stored state and then resyncs the
 * switch.
 */
package cn.fenvatec.app.ca;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.PermissionRequester;
import unnamed.ResultCallback;

public class CACertSettingFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ca_cert_setting, container, false);
    }

    /**
     * Puts the switch into a known state, such as one delivered by a toggle result or a fragment
     * result, without reading PermissionRequester. It does nothing when fingerprints are
     * unsupported or the switch is not in the layout.
     */
    public final void setFingerSwitchChecked(boolean checked) {
        if (! PermissionRequester.isFingerprintSupported()) return;
        Switch s = (Switch) findView(R.id.ca_cert_finger_switch);
        if (s != null) {
            s.setOnCheckedChangeListener(null);
            s.setChecked(checked);
            s.setOnCheckedChangeListener(fingerSwitchListener);
        }
    }

    /**
     * Re-reads the stored fingerprint-signing state and shows it on the switch with the listener
     * detached.
     */
    public final void refreshFingerSwitch() {
        updateFingerSwitch(true);
    }

    /**
     * The checked value always comes from PermissionRequester's stored state, with on meaning
     * checked. Passing false keeps the current listener attached during setChecked, so if the
     * value actually changes, the listener fires and starts a toggle request.
     */
    public final void updateFingerSwitch(boolean setOnCheckedChangeListenerNull) {
        if (! PermissionRequester.isFingerprintSupported()) return;
        Switch s = (Switch) findView(R.id.ca_cert_finger_switch);
        if (s != null) {
            boolean checked = (PermissionRequester.getInstance().getFingerSignState() == FingerSignState.on);
            if (setOnCheckedChangeListenerNull) {
                s.setOnCheckedChangeListener(null);
            }
            s.setChecked(checked);
            s.setOnCheckedChangeListener(fingerSwitchListener);
        }
    }

    /**
     * Handles user taps on the switch. The new checked value b is ignored; the target state is the
     * flip of the stored state, so a stored on always requests off. Without a certificate it shows
     * uc_str_13 and resets the switch from the stored state, so the switch does not stay in the
     * tapped position.
     */
    public CompoundButton.OnCheckedChangeListener fingerSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
            if (! PermissionRequester.isFingerprintSupported()) return;
            if (! PermissionRequester.getInstance().existsCert()) {
                toast(getResString(R.string.uc_str_13));
                updateFingerSwitch(true);
                return;
            }
            // Captured before the request so the callback can tell whether the state actually
            // changed.
            final FingerSignState currentState = PermissionRequester.getInstance().getFingerSignState();
            FingerSignState toState;
            if (FingerSignState.on == currentState) {
                toState = FingerSignState.off;
            } else {
                toState = FingerSignState.on;
            }
            PermissionRequester.getInstance().setFingerSignStateFromFragment(CACertSettingFragment.this, toState, new ResultCallback() {
                @Override
                public void onResult(String errCode, String errMessage) {
                    FingerSignState state = PermissionRequester.getInstance().getFingerSignState();
                    // If the stored state is the same after the request, the toggle did not take
                    // effect and errMessage is shown; either way the switch is then set to the
                    // real state.
                    if (currentState == state) {
                        toast(errMessage);
                    }
                    boolean checked = (state == FingerSignState.on);
                    // The switch is set with its listener detached, so this change from code
                    // starts no further toggle request.
                    setFingerSwitchChecked(checked);
                }
            });
        }
    };

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbarNavigationIcon();
        setToolbarTitle(R.string.uc_item_ca_cert);
        setToolbarBottomLineVisibility(true);

        View click = findView(R.id.ca_cert_click);
        if (click != null) {
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The certificate calls take a BaseActivity, so a click while the fragment is
                    // detached or hosted by another activity type does nothing.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        if (PermissionRequester.getInstance().existsCert()) {
                            PermissionRequester.getInstance().showCertificate((BaseActivity) activity, new ResultCallback() {
                                @Override
                                public void onResult(String errCode, String errMessage) {
                                    // errCode "0" is treated as success and shows nothing; any
                                    // other code shows errMessage.
                                    if (! "0".equals(errCode)) {
                                        toast(errMessage);
                                    }
                                }
                            });
                        } else {
                            PermissionRequester.fetchPhoneAndDownloadCert((BaseActivity) activity, new ResultCallback() {
                                @Override
                                public void onResult(String errCode, String errMessage) {
                                    // errCode is not checked: the switch is re-read from stored
                                    // state whether or not the download succeeded.
                                    refreshFingerSwitch();
                                }
                            });
                        }
                    }
                }
            });
        }

        View resetPinClick = findView(R.id.ca_cert_reset_pin_click);
        if (resetPinClick != null) {
            resetPinClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! PermissionRequester.getInstance().existsCert()) {
                        toast(getResString(R.string.uc_str_13));
                        return;
                    }
                    final Activity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        PermissionRequester.getInstance().resetPin((BaseActivity) activity, new ResultCallback() {
                            @Override
                            public void onResult(String errCode, String errMessage) {
                                // The reset result arrives as JSON text in errMessage. Missing
                                // "status" or "message" keys fall back to PermissionRequester's
                                // defaults. The three listed status codes lead to a certificate
                                // download; any other status shows its message, and text that is
                                // not JSON is shown as is.
                                try {
                                    JSONObject json = new JSONObject(errMessage);
                                    String statusCode = json.optString("status", PermissionRequester.getDefaultStatus());
                                    String message = json.optString("message", PermissionRequester.getDefaultMessage());
                                    if ("002x039".equals(statusCode)
                                            || "004x001".equals(statusCode)
                                            || "004x007".equals(statusCode)) {
                                        PermissionRequester.downloadCert((BaseActivity) activity);
                                    }
                                    else {
                                        toast(message);
                                    }
                                } catch (JSONException e) {
                                    toast(errMessage);
                                }
                            }
                        });
                    }
                }
            });
        }

        // 检查设备是否支持指纹
        if (PermissionRequester.isFingerprintSupported()) {
            View container = findView(R.id.ca_cert_finger_container);
            if (container != null) container.setVisibility(View.VISIBLE);
            // refreshFingerSwitch already reattaches the listener after syncing; the switch is
            // then looked up again and the same listener is set once more.
            refreshFingerSwitch();
            Switch s = (Switch) findView(R.id.ca_cert_finger_switch);
            if (s != null) {
                s.setOnCheckedChangeListener(fingerSwitchListener);
            }
        } else {
            View container = findView(R.id.ca_cert_finger_container);
            if (container != null) container.setVisibility(View.GONE);
        }

        View remove = findView(R.id.ca_cert_remove_click);
        if (remove != null) {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! PermissionRequester.getInstance().existsCert()) {
                        toast(getResString(R.string.uc_str_13));
                        return;
                    }
                    // The first Runnable is empty; the second one clears the certificate. The
                    // strings passed in are the dialog texts.
                    showConfirmDialog(getResString(R.string.ca_remove_2),
                            getResString(R.string.ca_remove_4),
                            getResString(R.string.ca_remove_3),
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    String result = PermissionRequester.getInstance().clearCertificate();
                                    // An empty result from clearCertificate shows uc_str_13 and
                                    // leaves the switch alone; a non-empty result shows uc_str_14
                                    // and resyncs the switch from the stored state.
                                    toast(TextUtils.isEmpty(result) ? getResString(R.string.uc_str_13) : getResString(R.string.uc_str_14));
                                    if (! TextUtils.isEmpty(result)) {
                                        updateFingerSwitch(true);
                                    }
                                }
                            }, null);
                }
            });
        }
    }

    @Override
    public void onFragmentResult(String what, Bundle args) {
        // Another screen can push the switch state in with this key; missing args or a missing
        // "isOpen" value set the switch off.
        if ("UpdateBJCAFingerSwitchState".equals(what)) {
            boolean isOpen = false;
            if (args != null) {
                isOpen = args.getBoolean("isOpen", false);
            }
            setFingerSwitchChecked(isOpen);
        }
    }
}
