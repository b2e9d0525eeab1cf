package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritec.core.base.BaseFragment;

import java.util.Locale;

import unnamed.ActivityViewModel;
import unnamed.AppInitializer;

/**
 * Developer tool: the video recorders' beauty settings (values 0..1), each on a slider; changes
 * are stored at once and used by the next recording.
 */
public class DevShortVideoSetupEffectFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Reads and writes one stored beauty value in 0..1. Each slider wraps one Setting.
     */
    private interface Setting {
        float get();

        void set(float value);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = dp2px(16);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);
        // The labels are shown as written. Each getter/setter pair must refer to the same stored
        // value.
        addSetting(list, "磨皮", new Setting() {
            public float get() { return AppInitializer.getBlur(); }
            public void set(float v) { AppInitializer.setBlur(v); }
        });
        addSetting(list, "美白", new Setting() {
            public float get() { return AppInitializer.getWriten(); }
            public void set(float v) { AppInitializer.setWhiten(v); }
        });
        addSetting(list, "红润", new Setting() {
            public float get() { return AppInitializer.getRunddy(); }
            public void set(float v) { AppInitializer.setRuddy(v); }
        });
        addSetting(list, "锐化", new Setting() {
            public float get() { return AppInitializer.getSharpen(); }
            public void set(float v) { AppInitializer.setSharpen(v); }
        });
        addSetting(list, "大眼", new Setting() {
            public float get() { return AppInitializer.getFaceEyestrength(); }
            public void set(float v) { AppInitializer.setFaceEyeStrength(v); }
        });
        addSetting(list, "瘦脸", new Setting() {
            public float get() { return AppInitializer.getFaceThinning(); }
            public void set(float v) { AppInitializer.setFaceThinning(v); }
        });
        return scroll;
    }

    private void addSetting(LinearLayout list, final String name, final Setting setting) {
        final TextView label = new TextView(list.getContext());
        // Locale.CHINESE fixes the decimal point to '.', with two places, so 0.5 shows as "0.50".
        label.setText(String.format(Locale.CHINESE, "%s %.2f", name, setting.get()));
        SeekBar bar = new SeekBar(list.getContext());
        // The slider's 0..100 maps to the value's 0..1.
        bar.setMax(100);
        // Math.round sets the start position: 0.356 starts at 36.
        bar.setProgress(Math.round(setting.get() * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user store a value; progress set from code changes nothing.
                if (fromUser) {
                    // Progress 36 stores 0.36.
                    setting.set(progress / 100f);
                    // The label re-reads the stored value instead of showing the slider's.
                    label.setText(String.format(Locale.CHINESE, "%s %.2f", name, setting.get()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        list.addView(label);
        list.addView(bar);
    }
}
