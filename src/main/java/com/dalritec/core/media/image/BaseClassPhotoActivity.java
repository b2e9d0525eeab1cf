package com.dalritec.core.media.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PlayerConfig;

/**
 * The photo album: the device's pictures (MediaStore) newest first in a grid. Intent extras:
 * "SelectOnce" (a tap picks one picture and returns at once), "SelectMaxCount" and the already
 * "SelectedImages" (file paths). The result's "SelectedImages" is a JSON array of the chosen
 * file paths.
 */
public class BaseClassPhotoActivity<Config extends PlayerConfig> extends BaseActivity<Config> {
    public boolean selectOnce;
    public int selectMaxCount = 1;
    public final ArrayList<String> selected = new ArrayList<>();
    public final List<String> photos = new ArrayList<>();
    public PhotoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        selectOnce = intent.getBooleanExtra("SelectOnce", false);
        // At least 1, even when the extra is 0 or negative.
        selectMaxCount = Math.max(1, intent.getIntExtra("SelectMaxCount", 1));
        // Preselected paths are kept and returned even when they are not in the grid; if they
        // already reach the maximum, new taps add nothing until one is removed.
        ArrayList<String> already = intent.getStringArrayListExtra("SelectedImages");
        if (already != null) {
            selected.addAll(already);
        }
        showToolbarNavigationIcon();
        setToolbarCenterTitle(R.string.class_photo_title);
        // In single mode a tap finishes the screen, so there is no completed menu.
        if (!selectOnce) {
            setToolbarMenu(R.menu.menu_completed_label);
        }

        RecyclerView list = new RecyclerView(this);
        // Three columns, matching the width / 3 cell size in onCreateViewHolder.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotoAdapter();
        list.setAdapter(adapter);
        setContentView(list);
        loadPhotos();
    }

    public final void loadPhotos() {
        photos.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Rows with no path, or whose file is gone from disk, are left out.
                    if (path != null && new File(path).isFile()) {
                        photos.add(path);
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // no access to the album: the grid stays empty
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        super.onMenuItemClick(groupId, itemId);
        if (itemId == R.id.menu_id_completed) {
            finishWithSelection();
        }
    }

    public final void onPhotoClick(String path) {
        if (selectOnce) {
            // A single pick replaces any preselected paths.
            selected.clear();
            selected.add(path);
            finishWithSelection();
            return;
        }
        // A tap toggles the photo; adding past selectMaxCount is silently ignored.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < selectMaxCount) {
            selected.add(path);
        }
        // The marks depend on selected, so the whole grid is rebound.
        adapter.notifyDataSetChanged();
    }

    public final void finishWithSelection() {
        Intent data = new Intent();
        // A JSON array string, not a string-list extra; order is preselected first, then taps.
        data.putExtra("SelectedImages", new JSONArray(selected).toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Square cells of a third of the width, e.g. 1080 px wide gives 360; before layout the
            // width is 0 and MATCH_PARENT is used.
            int side = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.MATCH_PARENT;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
            cell.setPadding(2, 2, 2, 2);
            SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mark = new TextView(parent.getContext());
            mark.setBackgroundColor(0xCC43ADC8);
            mark.setTextColor(0xFFFFFFFF);
            mark.setText("\u2713");
            mark.setGravity(Gravity.CENTER);
            // Child 0 is the image and child 1 the mark; onBindViewHolder finds them by this
            // order.
            cell.addView(mark, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String path = photos.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ((SimpleDraweeView) cell.getChildAt(0)).setImageURI(Uri.fromFile(new File(path)));
            cell.getChildAt(1).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so a recycled cell picks the path it now
            // shows.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPhotoClick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
