package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.contrarywind.view.WheelView;

/**
 * Sets up an OptionPicker (three wheels under a title bar with cancel and submit, and an optional
 * notice line); build() makes it.
 */
public class OptionPickerBuilder {
    final Context context;
    /**
     * May be null; submit then only closes the picker.
     */
    final OnTimeSelectListener selectListener;
    /**
     * Not final and read when a wheel settles, so setting it after build() still takes effect.
     */
    OnOptionsChangeListener changeListener;
    String titleText = "";
    int titleColor = Color.BLACK;
    int titleBgColor = Color.WHITE;
    int submitColor = Color.parseColor("#598df1");
    int cancelColor = Color.BLACK;
    int submitTextSize = 16;
    int bgColor = Color.WHITE;
    int textColorCenter = 0xFF2A2A2A;
    /**
     * Values under 1 are treated as 1 when sizing the wheels.
     */
    float lineSpacing = 1.6F;
    /**
     * Below 3, the wheels still get this count, but their height is sized for 3 rows.
     */
    int itemsVisibleCount = 7;
    WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    /**
     * Hidden by default: setNotice alone does not show the notice.
     */
    int noticeVisibility = android.view.View.GONE;
    String notice = "";

    public OptionPickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionPickerBuilder setOptionsChangeListener(OnOptionsChangeListener listener) {
        changeListener = listener;
        return this;
    }

    public OptionPickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public OptionPickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public OptionPickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public OptionPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    /** In sp. */
    public OptionPickerBuilder setSubmitTextSize(int size) {
        submitTextSize = size;
        return this;
    }

    /** Background of the wheels. */
    public OptionPickerBuilder setBgColor(int color) {
        bgColor = color;
        return this;
    }

    /** Text colour of the selected row. */
    public OptionPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    /** Row height as a multiple of the text height. */
    public OptionPickerBuilder setLineSpacing(float spacing) {
        lineSpacing = spacing;
        return this;
    }

    public OptionPickerBuilder setItemsVisibleCount(int count) {
        itemsVisibleCount = count;
        return this;
    }

    public OptionPickerBuilder setDividerType(WheelView.DividerType type) {
        dividerType = type;
        return this;
    }

    /** View.VISIBLE or View.GONE: whether the notice line shows. */
    public OptionPickerBuilder setNoticeVisibility(int visibility) {
        noticeVisibility = visibility;
        return this;
    }

    public OptionPickerBuilder setNotice(String text) {
        notice = text;
        return this;
    }

    /**
     * Each call makes a new dialog from the current values, and that picker keeps this builder.
     */
    public OptionPicker build() {
        return new OptionPicker(this);
    }
}
