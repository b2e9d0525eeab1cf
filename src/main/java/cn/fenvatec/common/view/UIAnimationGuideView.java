/*
 * Places a Lottie animation beneath a ViewPager of image pages and drives the animation's progress
 * from the pager's scroll position. onInit creates both children and tries to swap the pager's
 * internal scroller for a PageScroller. onInitAttributes reads the page count, animation file,
 * image array and duration from XML. It drops the animation view when no file is given, loads the
 * drawables, and installs the adapter and page listener. onMeasure gives both children the full
 * size, and onLayout places them at the stored rects. An optional listener hears about the first
 * movement of each drag and about the page that the pager settles on.
 */
package cn.fenvatec.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.common.R;

import com.airbnb.lottie.LottieAnimationView;
import com.dalritec.core.ui.BaseViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.PagerAdapterBase;

public class UIAnimationGuideView extends BaseViewGroup {

    public int pageCount;
    /**
     * Progress per page is 1 / (pageCount - 1), so 5 pages advance 0.25 each and the last page
     * reaches 1.0. A single page uses 1.0.
     */
    public float pageStep;
    /**
     * Set when a drag starts and cleared after the next onPageScrolled report, so
     * onScrollingChanged fires at most once per drag.
     */
    public boolean pendingNotify;
    /**
     * True when the latest onPageScrolled offset differs from the previous one.
     */
    public boolean offsetChanged;
    public float lastOffset;
    public Rect animationRect = new Rect();
    public Rect viewPagerRect = new Rect();
    public LottieAnimationView animationView;
    public ViewPager viewPager;
    public OnAnimationChangeListener listener;
    public PageScroller scroller;
    /**
     * Page images, indexed by pager position.
     */
    public ArrayList<Drawable> drawables;
    public int animationDuration;

    public UIAnimationGuideView(Context context) {
        super(context);
    }

    public UIAnimationGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIAnimationGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAnimationChangeListener(OnAnimationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInit() {
        super.onInit();
        animationView = new LottieAnimationView(getContext());
        addView(animationView);

        viewPager = new ViewPager(getContext());

        // replace the ViewPager's scroller to control the page scroll duration
        try {
            // Reflection on the private mScroller field. If the field lookup fails, scroller stays
            // null and the pager keeps its own scroller. The duration setup below then skips it.
            Class clazz = ViewPager.class;
            Field field = clazz.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new PageScroller(viewPager.getContext(), new DecelerateInterpolator());
            // A provisional 250 ms, replaced by animation_duration in onInitAttributes when
            // scroller exists.
            scroller.setDuration(250);
            field.set(viewPager, scroller);
        } catch (Throwable throwable) {
        }

        addView(viewPager);
    }

    @Override
    public void onInitAttributes(AttributeSet attrs) {
        super.onInitAttributes(attrs);
        drawables = new ArrayList<>();
        TypedArray attr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UIAnimationGuideView, 0, 0);
        try {
            // 获取相关属性
            String animation_json = attr.getString(R.styleable.UIAnimationGuideView_animation_json);
            String animation_image_path = attr.getString(R.styleable.UIAnimationGuideView_animation_image_path);
            pageCount = attr.getInt(R.styleable.UIAnimationGuideView_page_count, 1);
            animationDuration = attr.getInt(R.styleable.UIAnimationGuideView_animation_duration, 250);
            int img_array = attr.getResourceId(R.styleable.UIAnimationGuideView_img_array, 0);

            // 开始处理属性
            pageCount = Math.max(1, pageCount);
            pageStep = pageCount > 1 ? 1.0f / ((float) (pageCount - 1)) : 1.0f;

            // 动画JSON
            if (!TextUtils.isEmpty(animation_json) && animationView != null) {
                if (!TextUtils.isEmpty(animation_image_path)) {
                    // The folder is set before the animation is loaded, so images referenced by
                    // the JSON resolve from it.
                    animationView.setImageAssetsFolder(animation_image_path);
                }
                animationView.setAnimation(animation_json);
            }
            if (scroller != null) {
                scroller.setDuration(animationDuration);
            }

            // Without an animation file, the view is removed and nulled. Every later use checks
            // for null, so the guide then shows only the pager.
            if (TextUtils.isEmpty(animation_json) && animationView != null) {
                removeView(animationView);
                animationView = null;
            }

            TypedArray array = null;
            try {
                // When no img_array is set, the id is 0 and obtainTypedArray throws. The outer
                // catch swallows it and drawables stays empty.
                array = getContext().getResources().obtainTypedArray(img_array);
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    try {
                        // A failing entry is skipped, so every later drawable moves one index
                        // earlier than its place in the array.
                        int id = array.getResourceId(i, 0);
                        Drawable drawable = getContext().getResources().getDrawable(id);
                        if (drawable != null) {
                            // Bounds are set to the drawable's intrinsic size.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        drawables.add(drawable);
                    } catch (Throwable throwable) {
                    }
                }
            } catch (Throwable throwable) {
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }

            if (viewPager != null) {
                viewPager.setAdapter(new PagerAdapterBase() {
                    @Override
                    public int getCount() {
                        // The page count comes from the attribute, not from drawables.size(), so
                        // extra pages show an empty ImageView.
                        return pageCount;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // Each page object is its own ImageView, so identity comparison is enough.
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (position >= 0 && position < drawables.size()) {
                            imageView.setImageDrawable(drawables.get(position));
                        }
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        container.addView(imageView);
                        return imageView;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        if (object instanceof View) {
                            container.removeView((View) object);
                        }
                    }
                });
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // positionOffset runs from 0 to 1 within a page, and any difference from
                        // the last report counts as movement.
                        offsetChanged = positionOffset != lastOffset;
                        lastOffset = positionOffset;
                        // For example, with 5 pages (step 0.25), position 1 and offset 0.5 give
                        // 0.25 + 0.125 = 0.375. The result is clamped to the range 0 to 1.
                        float progress = Math.max(0, Math.min(1,
                                position * pageStep + positionOffset * pageStep));
                        if (animationView != null) {
                            animationView.setProgress(progress);
                        }
                        // Reported only on the first scroll callback after a drag begins.
                        if (listener != null && pendingNotify) {
                            listener.onScrollingChanged(offsetChanged);
                            pendingNotify = false;
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Once scrolling stops, the current item is reported along with whether it
                        // is the last page (pageCount - 1).
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (listener != null) {
                                int pos = viewPager.getCurrentItem();
                                boolean last = pos == pageCount - 1;
                                listener.onPageSettled(pos, last);
                            }
                        } else if (state == 1) {
                            pendingNotify = true;
                        }
                    }
                });
            }
        } finally {
            // The TypedArray is recycled even when the setup above throws.
            attr.recycle();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (animationView != null) {
            animationView.layout(animationRect.left, animationRect.top, animationRect.right, animationRect.bottom);
        }
        if (viewPager != null) {
            viewPager.layout(viewPagerRect.left, viewPagerRect.top, viewPagerRect.right, viewPagerRect.bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are given the spec's sizes as EXACTLY, whatever the spec's mode, so they
        // fill the view and overlap.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (animationView != null) {
            int wms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hms = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            animationView.measure(wms, hms);
            animationRect.set(0, 0, animationView.getMeasuredWidth(), animationView.getMeasuredHeight());
        }
        if (viewPager != null) {
            int wms = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hms = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            viewPager.measure(wms, hms);
            viewPagerRect.set(0, 0, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
        }
        setMeasuredDimension(w, h);
    }

    public interface OnAnimationChangeListener {
        void onPageSettled(int index, boolean last);
        void onScrollingChanged(boolean changed);
    }

    /**
     * Both startScroll overloads pass the configured duration, so drags and page changes animate
     * for the same time. The duration is 0 until setDuration runs.
     */
    public static class PageScroller extends Scroller {
        public int duration;

        public PageScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
