/*
 * Lays out UIDoctorAuthImageItem children in a grid and gathers their image data for an owner.
 * After inflation it records the item children, hands them the fragment and the select listener,
 * and registers itself as their completion listener; setFragment and setOnSelectImageClickListener
 * push later values down to the children. Each finished upload triggers onImagesChanged with every
 * item, while a cleared image rebuilds the images list, picks nextItem and requests layout. When
 * showAll is false, only the first child, children holding an image and nextItem are measured and
 * placed.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseViewGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class UIDoctorAuthImages extends BaseViewGroup implements UIDoctorAuthImageItem.OnImageSelectCompletedListener {
    public static interface OnImagesChangeListener {
        void onImagesChanged(List<UIDoctorAuthImageItem.ImageData> images);
    }

    /**
     * Grid settings read from attributes; unless they are set, the values are 3 columns, 15dp
     * spacing and showAll true.
     */
    public int columns;
    public int spacing;
    public boolean showAll;
    public int itemWidth;
    public int itemHeight;
    /**
     * Becomes true once any child reports compressed in onImageCleared and is never set back to
     * false here. From then on, setImages ignores its argument and reapplies the images already
     * collected.
     */
    public boolean allUploaded;
    /**
     * The item after the one last cleared; shouldShow shows it even when empty, so another image
     * can be added.
     */
    public UIDoctorAuthImageItem nextItem;
    /**
     * Item children in child order, filled in onFinishInflate; the images field below keeps only
     * entries that have a path or url, unlike getImages.
     */
    public List<UIDoctorAuthImageItem> items = new ArrayList<UIDoctorAuthImageItem>();
    public List<UIDoctorAuthImageItem.ImageData> images = new ArrayList<UIDoctorAuthImageItem.ImageData>();
    public SoftReference<OnImagesChangeListener> changeListenerRef;
    public SoftReference<BaseFragment> fragmentRef;
    public SoftReference<UIDoctorAuthImageItem.OnSelectImageClickListener> selectListenerRef;

    public UIDoctorAuthImages(Context context) {
        super(context);
    }

    public UIDoctorAuthImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoctorAuthImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children already inflated get the fragment now; onFinishInflate can pass it only if it was
     * set before inflation.
     */
    public void setFragment(BaseFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                UIDoctorAuthImageItem item = (UIDoctorAuthImageItem) view;
                item.setFragment(fragmentRef == null ? null : fragmentRef.get());
            }
        }
    }

    public void setOnImagesChangeListener(OnImagesChangeListener listener) {
        changeListenerRef = new SoftReference<>(listener);
    }

    public void setOnSelectImageClickListener(UIDoctorAuthImageItem.OnSelectImageClickListener listener) {
        selectListenerRef = new SoftReference<>(listener);
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                UIDoctorAuthImageItem item = (UIDoctorAuthImageItem) view;
                item.setOnSelectImageClickListener(selectListenerRef.get());
            }
        }
    }

    /**
     * Reports every item after any upload attempt, failed ones included, and the list also
     * contains empty slots because it comes from getImages.
     */
    @Override
    public void onUploadCompleted(UIDoctorAuthImageItem item, String imagePath, String imageUrl) {
        if (changeListenerRef != null && changeListenerRef.get() != null) {
            changeListenerRef.get().onImagesChanged(getImages());
        }
    }

    /**
     * Called by an item after a new pick and also by setImages. It rebuilds images from children
     * that have a path or url. index is the item's position plus one, so a child not in items
     * gives 0 and makes the first item nextItem, while clearing the last item gives null.
     */
    @Override
    public void onImageCleared(UIDoctorAuthImageItem item, String imagePath) {
        images.clear();
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                UIDoctorAuthImageItem imageItem = (UIDoctorAuthImageItem) view;
                allUploaded = allUploaded || imageItem.isCompressed();
                UIDoctorAuthImageItem.ImageData data = imageItem.getImage();
                if (!TextUtils.isEmpty(data.path) || !TextUtils.isEmpty(data.url)) {
                    images.add(data);
                }
            }
        }
        int index = items.indexOf(item) + 1;
        if (index >= 0 && index < items.size()) {
            nextItem = items.get(index);
        } else {
            nextItem = null;
        }
        requestLayout();
    }

    /**
     * Applies images in order to the first items; for example, three entries on five items fill
     * items 0 to 2 and leave the rest untouched. A null or empty list is ignored before the first
     * local pick. The last filled item is then passed to onImageCleared only to refresh images,
     * nextItem and layout; that item is not reset.
     */
    public void setImages(List<UIDoctorAuthImageItem.ImageData> list) {
        if (!allUploaded) {
            if (list == null || list.size() <= 0) {
                return;
            }
            images.clear();
            images.addAll(list);
        }
        UIDoctorAuthImageItem item = null;
        for (int i = 0; i < items.size(); ++i) {
            if (i < images.size()) {
                item = items.get(i);
                item.setImage(images.get(i));
            }
        }
        if (item != null) {
            onImageCleared(item, item.getImage().path);
        }
    }

    /**
     * Unlike the images field, this includes every item child, even empty ones, in child order.
     */
    public List<UIDoctorAuthImageItem.ImageData> getImages() {
        List<UIDoctorAuthImageItem.ImageData> images = new ArrayList<UIDoctorAuthImageItem.ImageData>();
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                UIDoctorAuthImageItem item = (UIDoctorAuthImageItem) view;
                images.add(item.getImage());
            }
        }
        return images;
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitAttributes(AttributeSet attrs) {
        super.onInitAttributes(attrs);
        if (attrs != null) {
            // Values are read by index 0, 1 and 2, which must match the attribute order of the
            // UIDoctorAuthImages styleable.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UIDoctorAuthImages, 0, 0);
            try {
                columns = a.getInt(0, 3);
                spacing = a.getDimensionPixelSize(1, dpToPx(15.0F));
                showAll = a.getBoolean(2, true);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        items.clear();
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                UIDoctorAuthImageItem item = (UIDoctorAuthImageItem) view;
                item.setFragment(fragmentRef == null ? null : fragmentRef.get());
                item.setOnImageSelectCompletedListener(this);
                item.setOnSelectImageClickListener(selectListenerRef == null ? null : selectListenerRef.get());
                items.add(item);
            }
        }
    }

    /**
     * index is the child index, so the first child always shows; any other empty item shows only
     * when it is nextItem.
     */
    public boolean shouldShow(int index, UIDoctorAuthImageItem view) {
        if (showAll) return true;
        if (nextItem == view) return true;
        if (index == 0) return true;
        return view.hasImage();
    }

    /**
     * Places each shown item in its grid cell by child index, so hidden items do not shift later
     * ones. With 3 columns, spacing 15 and itemWidth 105, child 4 sits in column 1, row 1, at left
     * 120 and top itemHeight + 15.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                if (!shouldShow(i, (UIDoctorAuthImageItem) view)) continue;
                int x = i % columns;
                int y = i / columns;
                int left2 = x * itemWidth + x * spacing;
                int top2 = y * itemHeight + y * spacing;
                int right2 = left2 + itemWidth;
                int bottom2 = top2 + itemHeight;
                view.layout(left2, top2, right2, bottom2);
            }
        }
    }

    /**
     * Splits the width evenly into columns after the spacing; for example, 345 px, 3 columns and
     * spacing 15 give itemWidth (345 - 30) / 3 = 105. Each item derives its height from its width,
     * and itemHeight takes the tallest shown item. visibleNum is the highest shown child index
     * plus one, not a count, so the rows reach the last shown item: visibleNum 4 with 3 columns
     * gives 2 rows and a height of 2 * itemHeight + 15.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        itemWidth = (width - spacing * (columns - 1)) / columns;
        itemHeight = 0;
        int visibleNum = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof UIDoctorAuthImageItem) {
                if (!shouldShow(i, (UIDoctorAuthImageItem) view)) continue;
                visibleNum = i + 1;
                view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
            }
        }
        int rows = visibleNum / columns;
        if (visibleNum % columns > 0) rows += 1;
        int h = itemHeight * rows + spacing * (rows - 1);
        setMeasuredDimension(width, h);
    }
}
