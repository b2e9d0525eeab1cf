package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvatec.app.R;

/**
 * The date filter of the case-share list (all, today, yesterday, this month), dropped under the
 * filter bar; the chosen label goes to the listener, which also hears when the popup closes.
 */
public class FilterPopup extends PopupWindow {

    public interface OnFilterSelectedListener {
        void onFilterSelected(String text);

        /**
         * Called on every close: after a pick, on a touch outside, or on back.
         */
        void dismiss();
    }

    public static final int[] LABELS = {
            R.string.video_record_list_str_69, R.string.video_record_list_str_70,
            R.string.video_record_list_str_71, R.string.video_record_list_str_72};

    public final Activity activity;
    public final OnFilterSelectedListener listener;

    public FilterPopup(Activity activity, OnFilterSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touch and a background set, so a touch outside or back closes the
        // popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (FilterPopup.this.listener != null) {
                    FilterPopup.this.listener.dismiss();
                }
            }
        });
    }

    /** Shows the labels under the anchor, the current one selected. */
    public void show(View anchor, String current) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Rows are 44dp tall, e.g. 132 px at density 3.
        int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
        for (int res : LABELS) {
            final String text = activity.getString(res);
            TextView item = new TextView(activity);
            item.setText(text);
            item.setGravity(Gravity.CENTER);
            // Matched by displayed text, so current must be the label as shown; no match leaves
            // every row unselected.
            item.setSelected(text.equals(current));
            item.setTextColor(text.equals(current) ? 0xFF43ADC8 : 0xFF333333);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(text);
                    }
                    // The listener hears the pick first, then dismiss() through the dismiss
                    // listener.
                    FilterPopup.this.dismiss();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // The rows are rebuilt on each show, so a new current takes effect.
        setContentView(list);
        showAsDropDown(anchor);
    }
}
