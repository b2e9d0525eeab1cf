package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.BannerItem;
import unnamed.OnBannerCreateItemViewListener;
import unnamed.OnBannerItemClickListener;

/**
 * Banners that page by themselves every four seconds, with a row of points at the bottom for
 * the one shown. Its height follows the width by the given ratio (width / height).
 */
public class UIBannerLayout2 extends FrameLayout {
    private static final long PAGE_MS = 4000;

    private final ViewPager pager;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerItem[] banners = new BannerItem[0];
    private float givenRatio;
    private int indicatorPaddingBottom;
    private int pointColor = 0xCCF4F4F4;
    private int pointSelectedColor = 0xFFFFFFFF;
    private OnBannerCreateItemViewListener<BannerItem> createListener;
    private OnBannerItemClickListener clickListener;

    /**
     * Runs on the main thread and posts itself again every time, even with fewer than two banners,
     * so the loop only ends through removeCallbacks.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (banners.length > 1) {
                // The modulo wraps the last page back to the first, e.g. with 3 banners page 2
                // goes to page 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.length, true);
            }
            handler.postDelayed(this, PAGE_MS);
        }
    };

    public UIBannerLayout2(Context context) {
        this(context, null);
    }

    public UIBannerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new Adapter());
        // The points are drawn by this layout, so they are redrawn whenever the shown page
        // changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    /** The width / height ratio of the banners; 0 lets the layout decide the height. */
    public void setGivenRatio(float ratio) {
        givenRatio = ratio;
        requestLayout();
    }

    public void setIndicatorPaddingBottom(int px) {
        indicatorPaddingBottom = px;
        invalidate();
    }

    /** The colours of the points: the others and the one shown. */
    public void setPointColor(int color, int selectedColor) {
        pointColor = color;
        pointSelectedColor = selectedColor;
        invalidate();
    }

    public void setOnBannerCreateItemViewListener(OnBannerCreateItemViewListener<BannerItem> listener) {
        createListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        clickListener = listener;
    }

    public void setBanners(BannerItem[] items) {
        // The array is copied, so later changes to the caller's array do not change the pages.
        banners = items == null ? new BannerItem[0] : items.clone();
        // A fresh adapter makes the pager rebuild every page from the new array.
        pager.setAdapter(new Adapter());
        // The timer restarts, so the page shown first stays a full four seconds.
        handler.removeCallbacks(next);
        // Posting only while attached, because onAttachedToWindow starts the loop otherwise.
        if (isAttachedToWindow()) {
            handler.postDelayed(next, PAGE_MS);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single loop running when the view is attached again.
        handler.removeCallbacks(next);
        handler.postDelayed(next, PAGE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (givenRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 with a ratio of 2.0 gives an exact height of 540.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / givenRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Points are drawn after the children, so they sit on top of the pages.
        super.dispatchDraw(canvas);
        if (banners.length < 2) {
            return;
        }
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        float gap = radius * 4;
        // Points are spaced 12dp apart, centre to centre. At density 3 with 5 banners and width
        // 1080: radius 9, gap 36, span 144, so startX = 468.
        float startX = (getWidth() - gap * (banners.length - 1)) / 2f;
        // The bottom edge of each point sits indicatorPaddingBottom above the layout's bottom.
        float y = getHeight() - indicatorPaddingBottom - radius;
        for (int i = 0; i < banners.length; i++) {
            pointPaint.setColor(i == pager.getCurrentItem() ? pointSelectedColor : pointColor);
            canvas.drawCircle(startX + i * gap, y, radius, pointPaint);
        }
    }

    private View makeItemView(ViewGroup parent, int position) {
        final BannerItem banner = banners[position];
        View view = createListener != null ? createListener.onCreateItemView(parent, position, banner) : null;
        if (view == null) {
            view = new SimpleDraweeView(parent.getContext());
        }
        // Depth-first, so the first ImageView in child order gets the image. If there is none, or
        // it is not a SimpleDraweeView, or the URL is empty, the view is left as its creator made
        // it.
        ImageView image = findImage(view);
        if (image instanceof SimpleDraweeView && !TextUtils.isEmpty(banner.getImageUrl())) {
            ((SimpleDraweeView) image).setImageURI(Uri.parse(banner.getImageUrl()));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the pages were made still
                // hears the clicks.
                if (clickListener != null) {
                    clickListener.onItemClick(banner);
                }
            }
        });
        return view;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = makeItemView(container, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
