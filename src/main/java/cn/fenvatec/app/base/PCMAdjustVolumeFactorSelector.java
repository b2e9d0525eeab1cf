/*
 * A fragment where the user picks a volume factor from 1 to 10 on a SeekBar and hands it to a
 * listener. The starting factor comes from the "Factor" argument, clamped into that range, and is
 * mapped onto the bar's 0 to 5000 scale. On OK the bar position is mapped back, stored, sent to
 * the listener if one is set, and the fragment finishes; Cancel finishes without notifying.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class PCMAdjustVolumeFactorSelector extends BaseFragment<ActivityViewModel> {
    public interface FactorSelectListener {
        void onFactorSelected(float factor);
    }

    /**
     * Factor reported on OK; if no SeekBar is found it keeps the value taken from the arguments.
     */
    public float mVolumeFactor = 1.0f;
    public FactorSelectListener mFactorSelectListener;

    public void setOnFactorSelectListener(FactorSelectListener listener) {
        this.mFactorSelectListener = listener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust_volume_factor_selector,
                container, false);
    }

    @Override
    public void onContentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onContentViewCreated(rootView, savedInstanceState);

        View cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View ok = rootView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekBar sb = (SeekBar) findView(R.id.seek);
                if (null != sb) {
                    int progress = sb.getProgress();
                    // Maps progress 0..5000 linearly onto 0..9 before adding 1; for example,
                    // progress 2500 gives 4.5, so the factor is 5.5.
                    float factor = ((float) progress / 5000f) * 9f;
                    mVolumeFactor = 1f + factor;
                }

                if (null != mFactorSelectListener) {
                    mFactorSelectListener.onFactorSelected(mVolumeFactor);
                }

                finish();
            }
        });

        Bundle arguments = getArguments();
        if (null != arguments) {
            float factor = arguments.getFloat("Factor", 1f);
            // Clamps to [1, 10] so the bar position computed below lands in 0..5000; an argument
            // of 12 becomes 10, and 0.5 becomes 1.
            factor = Math.min(factor, 10f);
            factor = Math.max(factor, 1f);
            mVolumeFactor = factor;
        } else {
            mVolumeFactor = 1f;
        }

        SeekBar sb = (SeekBar) rootView.findViewById(R.id.seek);
        if (null != sb) {
            final int max = 5000;
            sb.setMax(max);
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            float factor = mVolumeFactor;
            factor = factor - 1f;
            // Inverse of the OK mapping: a factor of 5.5 gives (4.5 / 9) * 5000 = 2500. The int
            // cast truncates, so a round trip can lose up to one step.
            factor = (factor / (10f - 1f)) * max;
            sb.setProgress((int) factor);
        }
    }
}
