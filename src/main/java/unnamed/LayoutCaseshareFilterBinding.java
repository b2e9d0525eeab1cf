package unnamed;

import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.R;

/**
 * The views of layout_caseshare_filter (the case-share list's filter label), which
 * fragment_uc_caseshare_list includes: a plain layout, so its binding only finds its views.
 */
public final class LayoutCaseshareFilterBinding {

    private final View root;

    public final TextView tvFilter;

    private LayoutCaseshareFilterBinding(View root, TextView tvFilter) {
        this.root = root;
        this.tvFilter = tvFilter;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Throws rather than building a binding with a null tvFilter, so callers may use tvFilter
     * without checking it.
     */
    public static LayoutCaseshareFilterBinding bind(View view) {
        TextView tvFilter = view.findViewById(R.id.tv_filter);
        if (tvFilter == null) {
            throw new NullPointerException("layout_caseshare_filter has no view with id tv_filter");
        }
        return new LayoutCaseshareFilterBinding(view, tvFilter);
    }
}
