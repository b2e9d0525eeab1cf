package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid of spanCount columns: rowSpacing pixels between rows and columnSpacing pixels
 * between columns, none at the outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final float mRowSpacing;
    private final int mColumnSpacing;

    public GridSpacingItemDecoration(int spanCount, float rowSpacing, int columnSpacing) {
        // A span count under 1 becomes 1, so the % below never divides by zero.
        mSpanCount = Math.max(spanCount, 1);
        mRowSpacing = rowSpacing;
        mColumnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets no spacing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mSpanCount;
        // Each column gives up the same share of the gaps, so the columns stay equally wide.
        outRect.left = column * mColumnSpacing / mSpanCount;
        // E.g. 3 columns, spacing 12: left/right are 0/8, 4/4, 8/0, so each gap is 12 and each
        // column gives up 8.
        outRect.right = mColumnSpacing - (column + 1) * mColumnSpacing / mSpanCount;
        // Only rows after the first get a top gap, rounded because the spacing is a float.
        outRect.top = position >= mSpanCount ? Math.round(mRowSpacing) : 0;
    }
}
