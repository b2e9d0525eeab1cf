package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

/**
 * 高级设置: the recording and upload switches the settings keep (upload through the router on the
 * local network, noise suppression of voice recordings, hardware audio and video encoding, the
 * Bluetooth headset check). Each change is stored at once.
 */
public class UCSettingAdvancedFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_setting_advanced, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.setting_advanced_title);
        setToolbarBackEnabled(true);

        // Each switch starts from the stored value and writes back on every change; there is no
        // separate save step.
        final SP sp = SP.getInstance();
        bindSwitch(view, R.id.switch_upload_router, sp.isRouterCheckEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before the broadcast, so a receiver that reads the setting sees the new
                // value.
                sp.setRouterCheckEnabled(isChecked);
                // the user centre shows its router entry while this is on
                sendLocalBroadcast("UpdateUploadRouterState", null);
            }
        });
        bindSwitch(view, R.id.switch_voice_ns, sp.isVoiceNsOpen(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setVoiceNsOpen(isChecked);
            }
        });
        bindSwitch(view, R.id.switch_audio_hwcodec, sp.isAudioHwCodecEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setAudioHwCodecEnabled(isChecked);
            }
        });
        bindSwitch(view, R.id.switch_video_hwcodec, sp.isVideoHwCodecEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setVideoHwCodecEnabled(isChecked);
            }
        });
        bindSwitch(view, R.id.switch_bluetooth_sco, sp.isNeedCheckBluetoothSco(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setNeedCheckBluetoothSco(isChecked);
            }
        });
    }

    /**
     * A layout without this id simply has no control for that setting; nothing fails.
     */
    public final void bindSwitch(View root, int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = root.findViewById(id);
        if (button != null) {
            // This runs before the listener is set. Otherwise the initial value would be stored
            // again and, for the router switch, broadcast.
            button.setChecked(checked);
            button.setOnCheckedChangeListener(listener);
        }
    }
}
