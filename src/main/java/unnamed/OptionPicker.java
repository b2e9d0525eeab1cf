package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of three linked positions (for example day, hour, minute) shown at the bottom of the
 * screen: each list of setPicker fills one wheel; submit tells the OnTimeSelectListener the
 * positions and closes, cancel only closes.
 */
public class OptionPicker {
    private final OptionPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final WheelView[] mWheels = new WheelView[3];

    /**
     * Made only through OptionPickerBuilder.build(). Looks are read once here, but the listeners
     * are read from mBuilder at each event.
     */
    OptionPicker(OptionPickerBuilder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mDialog = new Dialog(context);
        // Must come before setContentView, or the window feature can no longer be requested.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.titleBgColor);
        int pad = dp(context, 12);
        titleBar.setPadding(pad, pad, pad, pad);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(builder.cancelColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setOnClickListener(v -> dismiss());
        titleBar.addView(cancel);

        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F));

        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(builder.submitColor);
        // The submit text is never smaller than 12sp.
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(builder.submitTextSize, 12));
        submit.setOnClickListener(this::onSubmit);
        titleBar.addView(submit);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView notice = new TextView(context);
        notice.setText(builder.notice);
        notice.setTextColor(Color.parseColor("#ff4000"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        notice.setPadding(pad, pad / 2, pad, pad / 2);
        // The notice shows only when it is both made visible and has text.
        notice.setVisibility(builder.noticeVisibility == View.VISIBLE && !TextUtils.isEmpty(builder.notice)
                ? View.VISIBLE : View.GONE);
        root.addView(notice);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // With lineSpacing 1.6, rows are round(24 × 1.6) = 38dp, and 7 visible rows give 266dp.
        // Spacing under 1 counts as 1, and fewer than 3 rows still size for 3.
        int rowHeight = dp(context, Math.round(24 * Math.max(builder.lineSpacing, 1F)));
        int height = rowHeight * Math.max(builder.itemsVisibleCount, 3);
        for (int i = 0; i < mWheels.length; i++) {
            WheelView wheel = new WheelView(context);
            wheel.setDividerType(builder.dividerType);
            wheel.setItemsVisibleCount(builder.itemsVisibleCount);
            wheel.setTextColorCenter(builder.textColorCenter);
            // A non-cyclic wheel keeps its position within 0 to count - 1.
            wheel.setCyclic(false);
            // Any wheel settling reports all three positions.
            wheel.setOnItemSelectedListener(index -> onWheelChanged());
            mWheels[i] = wheel;
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, height, 1F));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            // The transparent background hides the dialog's default frame. Bottom gravity with
            // full width lays it out as a bottom sheet.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static int dp(Context context, int dp) {
        // 12dp at density 2 gives 24px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The items of the three wheels (null or empty leaves a wheel empty). */
    public void setPicker(List<?> options1, List<?> options2, List<?> options3) {
        List<?>[] lists = {options1, options2, options3};
        for (int i = 0; i < mWheels.length; i++) {
            // Each wheel gets its own copy of its list, and all three return to the first item.
            // Call setSelectOptions after this.
            mWheels[i].setAdapter(new ListWheelAdapter(lists[i]));
            mWheels[i].setCurrentItem(0);
        }
    }

    public void setSelectOptions(int options1, int options2, int options3) {
        int[] positions = {options1, options2, options3};
        for (int i = 0; i < mWheels.length; i++) {
            WheelAdapter<?> adapter = mWheels[i].getAdapter();
            int count = adapter == null ? 0 : adapter.getItemsCount();
            if (count > 0) {
                // Positions are clamped: 9 on a 5-item wheel gives 4, and -1 gives 0. An empty
                // wheel is left as it is.
                mWheels[i].setCurrentItem(Math.max(0, Math.min(positions[i], count - 1)));
            }
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    private void onWheelChanged() {
        if (mBuilder.changeListener != null) {
            mBuilder.changeListener.onOptionsChanged(mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(),
                    mWheels[2].getCurrentItem());
        }
    }

    private void onSubmit(View v) {
        // Dismissed before the callback, so the listener may open another dialog.
        dismiss();
        if (mBuilder.selectListener != null) {
            mBuilder.selectListener.onTimeSelect(mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(),
                    mWheels[2].getCurrentItem(), v);
        }
    }

    private static final class ListWheelAdapter implements WheelAdapter<Object> {
        private final List<Object> mItems;

        ListWheelAdapter(List<?> items) {
            // Copied, so later changes to the caller's list do not reach the wheel. Null gives an
            // empty wheel.
            mItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }

        @Override
        public int getItemsCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int index) {
            // An index outside the list gives empty text instead of throwing.
            return index >= 0 && index < mItems.size() ? mItems.get(index) : "";
        }

        @Override
        public int indexOf(Object o) {
            return mItems.indexOf(o);
        }
    }
}
