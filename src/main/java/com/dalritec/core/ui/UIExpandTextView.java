package com.dalritec.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shown folded to a few lines; a tap unfolds it and a second tap folds it again.
 */
@SuppressWarnings("AppCompatCustomView")
public class UIExpandTextView extends TextView implements View.OnClickListener {
    /**
     * Lines shown while folded; the fourth line ends in an ellipsis when the text runs longer.
     */
    public static final int FOLDED_LINES = 4;
    /**
     * Writing this field directly changes nothing on screen until applyState runs; setExpanded
     * does both.
     */
    public boolean expanded;

    public UIExpandTextView(Context context) {
        this(context, null);
    }

    public UIExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        applyState();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Final because the constructor calls it, so no subclass override runs before that subclass is
     * set up.
     */
    public final void applyState() {
        // Integer.MAX_VALUE lifts the line limit.
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        // Unfolded text is never ellipsized.
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }

    @Override
    public void onClick(View v) {
        setExpanded(!expanded);
    }
}
