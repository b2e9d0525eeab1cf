package unnamed;

import android.view.View;

/**
 * Told the positions picked on the three wheels of an OptionPicker when its submit button is
 * tapped (v: that button).
 */
public interface OnTimeSelectListener {
    /**
     * Called after the picker's dialog has already been dismissed.
     */
    void onTimeSelect(int options1, int options2, int options3, View v);
}
