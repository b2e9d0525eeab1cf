package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalritec.core.base.BaseFragment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FragmentAttachable;

/**
 * Tabs over a pager with one UIRecyclerView per category. Each page's adapter is a new instance
 * of the content adapter class, handed the fragment when it is FragmentAttachable; the listeners
 * hear when a page's list is made, pulled to refresh, scrolled to its end or retried.
 */
public class UICategoryRecyclerView extends LinearLayout {

    /**
     * If no listener is set, refresh and load more are ended at once by the page itself. With a
     * listener, this class does not end them.
     */
    public interface OnCategoryRecyclerListener {
        void onRefresh(Category category, UIRecyclerView recyclerView);

        void onRecyclerCreated(Category category, UIRecyclerView recyclerView);

        default void onLoadMore(Category category, UIRecyclerView recyclerView) {
        }

        default void onRetry(Category category, UIRecyclerView recyclerView) {
        }
    }

    public interface OnCreateRecyclerTopContainerListener {
        /**
         * Returns the view shown above the category's list, or null for none.
         */
        View onCreateTopContainer(Category category, ViewGroup parent);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    public interface OnCategoryTabLoadListener {
        void onCategoryTabLoad(Category category, UIRecyclerView recyclerView);
    }

    public FrameLayout topContextContainer;
    public LinearLayout tabRow;
    public HorizontalScrollView tabScroll;
    public LinearLayout tabStrip;
    public FrameLayout rightActionContainer;
    public ViewPager viewPager;

    public final List<Category> categories = new ArrayList<>();
    public final List<TabHolder> tabs = new ArrayList<>();
    /**
     * Pages and lists are keyed by category, so categories that are equal keys share a single
     * entry.
     */
    public final Map<Category, View> pages = new HashMap<>();
    public final Map<Category, UIRecyclerView> recyclers = new HashMap<>();

    public Fragment fragment;
    public Class<? extends RecyclerView.Adapter> contentAdapterClass;
    public int refreshLayout = 0;
    public int loadMoreLayout = 0;
    public boolean itemEqually = false;
    public float tabTextSizeSp = 15;
    public int tabTextNormalColor = 0xff666666;
    public int tabTextSelectedColor = 0xff333333;
    public int tabIndicatorColor = 0xff333333;
    public int tabIndicatorPaddingDp = 0;

    public OnCategoryRecyclerListener recyclerListener;
    public OnCreateRecyclerTopContainerListener topContainerListener;
    public OnCategoryClickListener categoryClickListener;
    public OnCategoryTabLoadListener tabLoadListener;
    public ViewPager.OnPageChangeListener pageChangeListener;

    public UICategoryRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public UICategoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UICategoryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * pagerAdapter is a field initializer, and those run before the constructor body, so it
     * already exists when init sets it on the pager.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        topContextContainer = new FrameLayout(context);
        addView(topContextContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabScroll.addView(tabStrip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(44)));
        // The scroll view takes the row's width left over after the right action container.
        tabRow.addView(tabScroll, new LayoutParams(0, dp(44), 1));
        rightActionContainer = new FrameLayout(context);
        tabRow.addView(rightActionContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(44)));
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        // A pager needs an id so its state can be saved and restored with the view hierarchy.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                notifyTabLoad(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Height 0 with weight 1 makes the pager fill whatever height is left below the top
        // container and tab row.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public final int dp(float dp) {
        // Rounds half up. For example, 3dp at density 2.625 is 7.875, plus 0.5 gives 8.375, so 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------- set up ----------

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setContentAdapterClass(Class<? extends RecyclerView.Adapter> adapterClass) {
        this.contentAdapterClass = adapterClass;
    }

    public void setRefreshView(int layoutRes) {
        this.refreshLayout = layoutRes;
        for (UIRecyclerView recyclerView : recyclers.values()) {
            recyclerView.setRefreshView(layoutRes);
        }
    }

    public void setLoadMoreView(int layoutRes) {
        // Load more is enabled only when a layout is given. Lists that already exist take the
        // change too.
        this.loadMoreLayout = layoutRes;
        for (UIRecyclerView recyclerView : recyclers.values()) {
            recyclerView.setLoadMoreView(layoutRes);
            recyclerView.setLoadMoreable(layoutRes != 0);
        }
    }

    /**
     * Replaces the view above the tabs with the layout.
     */
    public void setPagerTopContextView(int layoutRes) {
        topContextContainer.removeAllViews();
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, topContextContainer, true);
        }
    }

    /**
     * Replaces the view at the right end of the tab row with the layout.
     */
    public void setSlidingRightActionContextView(int layoutRes) {
        rightActionContainer.removeAllViews();
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, rightActionContainer, true);
        }
    }

    public void setSlidingTabVisibility(boolean visible) {
        tabRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The tabs share the row's width instead of scrolling.
     */
    public void setCategoryItemEqually() {
        itemEqually = true;
        // fillViewport stretches the strip to the scroll view's width so the weighted tabs can
        // share it. Nothing here turns this back off.
        tabScroll.setFillViewport(true);
        rebuildTabs();
    }

    public void setSlidingTabViewTextSizeSp(int sp) {
        tabTextSizeSp = sp;
        updateTabs();
    }

    public void setSlidingTabTextNormalColor(int color) {
        tabTextNormalColor = color;
        updateTabs();
    }

    public void setSlidingTabTextSelectedColor(int color) {
        tabTextSelectedColor = color;
        updateTabs();
    }

    public void setSlidingTabIndicatorColor(int color) {
        tabIndicatorColor = color;
        updateTabs();
    }

    /**
     * Insets the selected tab's underline by dp on both sides.
     */
    public void setSlidingTabIndicatorLRPadding(int dp) {
        tabIndicatorPaddingDp = dp;
        // The underline's margins are set only when tabs are built, so the tabs must be rebuilt
        // instead of just updated.
        rebuildTabs();
    }

    public void setOnCategoryRecyclerListener(OnCategoryRecyclerListener listener) {
        this.recyclerListener = listener;
    }

    public void setOnCreateRecyclerTopContainerListener(OnCreateRecyclerTopContainerListener listener) {
        this.topContainerListener = listener;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Builds one tab and one page per category; the pages of earlier categories are dropped. The
     * pages (their top containers and lists) exist when this returns, so answers that arrive
     * before the pager's first layout find them.
     */
    public void setCategories(List<Category> list) {
        categories.clear();
        if (list != null) categories.addAll(list);
        // Earlier pages are taken off the pager before their maps are cleared, so no page of a
        // dropped category stays attached.
        for (View page : pages.values()) {
            viewPager.removeView(page);
        }
        pages.clear();
        recyclers.clear();
        for (Category category : categories) {
            // Every page and its list exist at once, so the data that a caller loads as soon as
            // the categories are set finds the category's list (onRecyclerCreated) waiting.
            pages.put(category, createPage(category, viewPager));
        }
        // Since getItemPosition always answers POSITION_NONE, the pager drops its old items and
        // asks for every page again.
        pagerAdapter.notifyDataSetChanged();
        // A limit of count minus one keeps every page attached once made. For example, 5
        // categories give a limit of 4. It stays at 1 or more for zero or one category.
        viewPager.setOffscreenPageLimit(Math.max(1, categories.size() - 1));
        rebuildTabs();
        // For example, if the pager showed item 4 and only 3 categories are left, it goes back to
        // the first.
        if (viewPager.getCurrentItem() >= categories.size()) {
            viewPager.setCurrentItem(0, false);
        }
        // The listener hears the first shown category without a swipe. An empty list is ignored
        // there.
        notifyTabLoad(viewPager.getCurrentItem());
    }

    /**
     * As setCategories; the listener hears each time a category's page becomes the current one.
     */
    public void setCategories(List<Category> list, OnCategoryTabLoadListener listener) {
        // Set before the categories, so the first notifyTabLoad already reaches this listener.
        this.tabLoadListener = listener;
        setCategories(list);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        // Also run here so the tabs are redrawn even when the pager reports no new selection.
        updateTabs();
    }

    // ---------- tab marks ----------

    /**
     * Shows text beside the tab titled title: as a small red dot when point is true (any
     * non-empty text), as a red bubble with the text otherwise; empty text hides it.
     */
    public void setCategoryBadge(String title, String text, boolean point) {
        TabHolder tab = findTab(title);
        if (tab == null) return;
        tab.badgeText = text;
        tab.badgePoint = point;
        updateTabs();
    }

    /**
     * Shows the count after the title of the tab titled title, as "title(count)"; a count that
     * comes in its brackets already (the video lists' "(3)") is shown as it comes.
     */
    public void setCategoryCount(String title, String count) {
        TabHolder tab = findTab(title);
        if (tab == null) return;
        tab.count = count;
        updateTabs();
    }

    /**
     * A null title never matches. With duplicate titles, the first tab wins.
     */
    public final TabHolder findTab(String title) {
        for (TabHolder tab : tabs) {
            if (tab.category.title != null && tab.category.title.equals(title)) {
                return tab;
            }
        }
        return null;
    }

    public final class TabHolder {
        public final Category category;
        public final View view;
        public final TextView titleView;
        public final TextView badgeView;
        public final View indicator;
        public String badgeText = "";
        public boolean badgePoint = false;
        public String count = "";

        TabHolder(Category category, View view, TextView titleView, TextView badgeView, View indicator) {
            this.category = category;
            this.view = view;
            this.titleView = titleView;
            this.badgeView = badgeView;
            this.indicator = indicator;
        }
    }

    public final void rebuildTabs() {
        // Badges and counts carry over to the new tabs by title, so rebuilding keeps what callers
        // set.
        Map<String, TabHolder> old = new HashMap<>();
        for (TabHolder tab : tabs) {
            old.put(tab.category.title, tab);
        }
        tabs.clear();
        tabStrip.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            final int index = i;
            LinearLayout tabView = new LinearLayout(context);
            tabView.setOrientation(VERTICAL);
            tabView.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            TextView titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            row.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView badgeView = new TextView(context);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeView.setGravity(Gravity.CENTER);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(0xffff3b30);
            badgeBg.setCornerRadius(dp(8));
            badgeView.setBackground(badgeBg);
            LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = dp(2);
            badgeParams.gravity = Gravity.TOP;
            row.addView(badgeView, badgeParams);
            // The title row takes the tab's height above the 2dp underline.
            tabView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            View indicator = new View(context);
            LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(2));
            indicatorParams.leftMargin = dp(tabIndicatorPaddingDp);
            indicatorParams.rightMargin = dp(tabIndicatorPaddingDp);
            tabView.addView(indicator, indicatorParams);
            tabView.setPadding(dp(12), 0, dp(12), 0);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index, true);
                    if (categoryClickListener != null) {
                        categoryClickListener.onCategoryClick(category);
                    }
                }
            });
            LayoutParams tabParams = itemEqually
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, tabParams);
            TabHolder holder = new TabHolder(category, tabView, titleView, badgeView, indicator);
            TabHolder before = old.get(category.title);
            if (before != null) {
                holder.badgeText = before.badgeText;
                holder.badgePoint = before.badgePoint;
                holder.count = before.count;
            }
            tabs.add(holder);
        }
        if (itemEqually) {
            // The strip must be as wide as the scroll view for the weight-1 tabs to share the
            // width.
            tabStrip.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        }
        updateTabs();
    }

    public final void updateTabs() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder tab = tabs.get(i);
            boolean selected = i == current;
            String label = tab.category.title == null ? "" : tab.category.title;
            if (!TextUtils.isEmpty(tab.count)) {
                // For example, "Video" with count "3" or "(3)" both show as "Video(3)".
                label = label + (tab.count.startsWith("(") ? tab.count : "(" + tab.count + ")");
            }
            tab.titleView.setText(label);
            tab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
            tab.titleView.setTextColor(selected ? tabTextSelectedColor : tabTextNormalColor);
            tab.indicator.setBackgroundColor(selected ? tabIndicatorColor : Color.TRANSPARENT);
            if (TextUtils.isEmpty(tab.badgeText)) {
                tab.badgeView.setVisibility(View.GONE);
            } else if (tab.badgePoint) {
                tab.badgeView.setText("");
                // The 8dp corner radius turns the 8dp box into a round dot and rounds the ends of
                // the 16dp bubble.
                tab.badgeView.setMinWidth(dp(8));
                tab.badgeView.setMinHeight(dp(8));
                tab.badgeView.setPadding(0, 0, 0, 0);
                tab.badgeView.setVisibility(View.VISIBLE);
            } else {
                tab.badgeView.setText(tab.badgeText);
                tab.badgeView.setMinWidth(dp(16));
                tab.badgeView.setMinHeight(dp(16));
                tab.badgeView.setPadding(dp(4), 0, dp(4), 0);
                tab.badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void notifyTabLoad(int position) {
        if (tabLoadListener == null || position < 0 || position >= categories.size()) return;
        Category category = categories.get(position);
        // The list exists for every category once setCategories has run, since the pages are made
        // there.
        tabLoadListener.onCategoryTabLoad(category, recyclers.get(category));
    }

    // ---------- pages ----------

    public final View createPage(final Category category, ViewGroup container) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(VERTICAL);
        if (topContainerListener != null) {
            View top = topContainerListener.onCreateTopContainer(category, page);
            // The top view is added first, so it sits above the list, and the list takes the
            // remaining height.
            if (top != null) {
                page.addView(top);
            }
        }
        final UIRecyclerView recyclerView = new UIRecyclerView(context);
        page.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Pull to refresh is always on. Load more depends on the load more layout.
        recyclerView.setRefreshable(true);
        recyclerView.setRefreshView(refreshLayout);
        recyclerView.setLoadMoreView(loadMoreLayout);
        recyclerView.setLoadMoreable(loadMoreLayout != 0);
        recyclerView.setOnRefreshListener(new UIRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (recyclerListener != null) {
                    recyclerListener.onRefresh(category, recyclerView);
                } else {
                    // Without a listener, the refresh ends at once so the indicator does not stay
                    // shown.
                    recyclerView.finishRefresh();
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new UIRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (recyclerListener != null) {
                    recyclerListener.onLoadMore(category, recyclerView);
                } else {
                    recyclerView.finishLoadMore();
                }
            }
        });
        recyclerView.setOnRetryListener(new UIRecyclerView.OnRetryListener() {
            @Override
            public void onRetry() {
                if (recyclerListener != null) {
                    recyclerListener.onRetry(category, recyclerView);
                }
            }
        });
        // The adapter is set before onRecyclerCreated, so the listener gets a list that already
        // has its adapter (null when no class is set).
        recyclerView.setAdapter(createContentAdapter());
        recyclers.put(category, recyclerView);
        if (recyclerListener != null) {
            recyclerListener.onRecyclerCreated(category, recyclerView);
        }
        return page;
    }

    /**
     * A new instance of the content adapter class, by its no-argument constructor.
     */
    public final RecyclerView.Adapter createContentAdapter() {
        if (contentAdapterClass == null) return null;
        try {
            Constructor<? extends RecyclerView.Adapter> constructor = contentAdapterClass.getDeclaredConstructor();
            // Allows non-public constructors. A class without a no-argument constructor, such as a
            // non-static inner class, fails and ends in the IllegalStateException below.
            constructor.setAccessible(true);
            RecyclerView.Adapter adapter = constructor.newInstance();
            // The fragment is handed over only when it is a BaseFragment. It must be set before
            // the categories for the pages' adapters to get it.
            if (adapter instanceof FragmentAttachable && fragment instanceof BaseFragment) {
                ((FragmentAttachable) adapter).setFragment((BaseFragment) fragment);
            }
            return adapter;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + contentAdapterClass.getName(), e);
        }
    }

    public final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Category category = categories.get(position);
            View page = pages.get(category);
            // Pages are normally made in setCategories. This only covers a category that has none.
            if (page == null) {
                page = createPage(category, container);
                pages.put(category, page);
            }
            // A page kept from before may still be attached, and adding a view that has a parent
            // throws.
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page and its list are kept, so a list handed to onRecyclerCreated stays the
            // category's list.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Categories are replaced as a whole, so no old position is kept and every page is
            // asked for again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // May be null when the category has no title.
            return categories.get(position).title;
        }
    };
}
