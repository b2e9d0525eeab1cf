/*
 * Lets the user pick a doctor title from a fixed list of five entries on a number picker. Cancel
 * closes the fragment. OK passes the chosen string to the registered listener, if any, and then
 * closes it. Picker values are used directly as indexes into the titles array, so value 0 to 4
 * selects the matching entry.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.UINumberPicker;

import unnamed.ActivityViewModel;

public class DoctorTitleSelector extends BaseFragment<ActivityViewModel> implements NumberPicker.OnValueChangeListener {
    public final String[] titles = {
            "主任医师",
            "副主任医师",
            "主治医师",
            "住院医师",
            "其他"
    };
    /**
     * Optional callback set through setOnDoctorTitleSelectListener; when it is null, OK just
     * closes the fragment.
     */
    public TitleSelectListener listener;
    public UINumberPicker picker;

    public void setOnDoctorTitleSelectListener(TitleSelectListener titleSelectListener) {
        this.listener = titleSelectListener;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_title_selector, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // 数据选择
        View cancelView = view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View okView = view.findViewById(R.id.ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && picker != null) {
                    // The min and max set below keep getValue() within 0 to titles.length - 1, so
                    // the array index stays in range.
                    listener.onTitleSelected(titles[picker.getValue()]);
                }
                finish();
            }
        });
        // 选择框
        picker = (UINumberPicker) view.findViewById(R.id.selector);
        // Wrapping is turned off so scrolling stops at the first and last titles.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        picker.setDisplayedValues(titles);
        picker.setMinValue(0);
        // The max of titles.length - 1 (4 for five entries) makes each picker value a valid index
        // into the displayed array. Index 2 is preselected as the default.
        picker.setMaxValue(titles.length - 1);
        picker.setValue(2);
        onValueChange(picker, 0, 2);
    }

    public interface TitleSelectListener {
        void onTitleSelected(String title);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
}
