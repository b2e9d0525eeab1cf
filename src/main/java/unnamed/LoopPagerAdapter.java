/*
 * Supplies a ViewPager with a list padded at both ends so that swiping past either end wraps
 * around. bindPager pads the list and starts on the first real item. onPageSelected records the
 * position, and when scrolling settles on a padding copy, onPageScrollStateChanged jumps without
 * animation to the matching real item and notifies the optional listener. Subclasses build each
 * page in createView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapterBase implements ViewPager.OnPageChangeListener {

    public SoftReference<ViewPager> pagerRef;
    public LoopResetListener loopResetListener;
    public List<T> items = new ArrayList<>();
    public int currentPosition = 0;

    public LoopPagerAdapter(Context context) {
        SoftReference<Context> contextRef = new SoftReference<>(context);
    }

    public abstract View createView(ViewGroup container, int position, T itemData);

    // Pads the list with a copy of the last item in front and of the first item at the end so paging wraps around.
    public void bindPager(List<T> dataList, ViewPager viewPager) {
        items.clear();
        // The caller's list is changed in place, so it must be mutable; after the front insert,
        // index 1 holds the old first item, so [A,B,C] becomes [C,A,B,C,A].
        if (dataList.size() > 1) {
            dataList.add(0, dataList.get(dataList.size() - 1));
            dataList.add(dataList.get(1));
        }
        items.addAll(dataList);
        // The pager is held softly, so the reset code checks whether it is still reachable before
        // using it.
        pagerRef = new SoftReference<>(viewPager);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
        // Item 1 is the first real item, skipping the front copy.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // instantiateItem adds nothing to the container; the returned view is the key that
        // isViewFromObject compares and destroyItem removes.
        T itemData = items.get(position);

        return createView(container, position, itemData);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewPager pager;
        switch (state) {
            // State 0 is the pager's idle state, so the jump happens only after a swipe settles;
            // for [C,A,B,C,A], index 0 jumps to 3 and index 4 jumps to 1.
            case 0:
                if (currentPosition == 0) {
                    pager = pagerRef != null ? pagerRef.get() : null;
                    if (pager != null) {
                        pager.setCurrentItem(items.size() - 2, false);
                        if (loopResetListener != null)
                            loopResetListener.onLoopReset(pager.getCurrentItem());
                    }
                } else if (currentPosition == items.size() - 1) {
                    pager = pagerRef != null ? pagerRef.get() : null;
                    if (pager != null) {
                        pager.setCurrentItem(1, false);
                        if (loopResetListener != null)
                            loopResetListener.onLoopReset(pager.getCurrentItem());
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setOnLoopResetCurrentItemListener(LoopResetListener listener) {
        this.loopResetListener = listener;
    }

    public interface LoopResetListener {
        void onLoopReset(int position);
    }
}
