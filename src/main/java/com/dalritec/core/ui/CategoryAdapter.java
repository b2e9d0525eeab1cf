package com.dalritec.core.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import unnamed.CategoryDragListener;

/**
 * The grid of BaseCategoryFragment, over the fragment's own list: type 1 and 2 are the headers of
 * the chosen and the offered categories, type 3 and 4 their cells. Tapping a chosen cell moves it
 * to the head of the offered ones, tapping an offered cell moves it to the end of the chosen
 * ones, and a long press on a chosen cell starts a drag.
 */
public class CategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The caller's list, held as given and not copied. The listener is expected to move items in
     * it; this adapter never does.
     */
    public final List<Category> items;
    /**
     * Shown only beside the type 1 header.
     */
    public String subTitle = "";
    public CategoryDragListener dragListener;

    public CategoryAdapter(List<Category> items) {
        this.items = items;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setOnCategoryDragListener(CategoryDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * How many chosen (type 3) categories the list holds.
     */
    public int getMineCount() {
        // Counts every type 3 item in the whole list, wherever it sits.
        int count = 0;
        for (Category category : items) {
            if (category.itemType == 3) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's itemType is the view type; any type other than 1 and 2 is built as a cell.
        return items.get(position).itemType;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        if (viewType == 1 || viewType == 2) {
            LinearLayout header = new LinearLayout(parent.getContext());
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * density);
            // Half padding at the bottom keeps the header close to its cells.
            header.setPadding(pad, pad, pad, pad / 2);
            TextView title = new TextView(parent.getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(0xff333333);
            header.addView(title);
            TextView sub = new TextView(parent.getContext());
            sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sub.setTextColor(0xff999999);
            sub.setPadding(pad / 2, 0, 0, 0);
            header.addView(sub);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(header);
        }
        TextView cell = new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Chosen cells get darker text and a tinted background; any other cell type gets the
        // offered look.
        cell.setTextColor(viewType == 3 ? 0xff333333 : 0xff666666);
        int h = (int) (8 * density);
        cell.setPadding(h, h, h, h);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(viewType == 3 ? 0xffeef4ff : Color.WHITE);
        bg.setStroke((int) density, 0xffdddddd);
        bg.setCornerRadius(4 * density);
        cell.setBackground(bg);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half vertical margins, so two stacked cells end up a full margin apart.
        params.setMargins(h, h / 2, h, h / 2);
        cell.setLayoutParams(params);
        return new BaseViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        Category category = items.get(position);
        int type = category.itemType;
        if (type == 1 || type == 2) {
            LinearLayout header = (LinearLayout) holder.itemView;
            ((TextView) header.getChildAt(0)).setText(category.title);
            TextView sub = (TextView) header.getChildAt(1);
            // The type 2 header is cleared each time, because headers may come back recycled.
            sub.setText(type == 1 ? subTitle : "");
            return;
        }
        ((TextView) holder.itemView).setText(category.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position now, not the bound one, since earlier moves may have shifted the
                // cell.
                int from = holder.getAdapterPosition();
                // Without a listener a tap does nothing, because moves happen only through the
                // listener.
                if (from == RecyclerView.NO_POSITION || dragListener == null) return;
                // Either way the cell lands on the slot of the offered header: the last chosen
                // place, or the first offered one once the cell has left the chosen ones.
                int to = 1 + getMineCount();
                // Example: header, two chosen cells, then the offered header at 3, so to is 3.
                if (items.get(from).itemType == 3) {
                    dragListener.onItemMovedAcross(from, to);
                } else {
                    dragListener.onItemMoved(from, to);
                }
            }
        });
        // Only chosen cells start a drag. Returning true keeps the long press from also firing the
        // tap.
        holder.itemView.setOnLongClickListener(type == 3 ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dragListener != null) dragListener.onDragStart(holder);
                return true;
            }
        } : null);
    }
}
