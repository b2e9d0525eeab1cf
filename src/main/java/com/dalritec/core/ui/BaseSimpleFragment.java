/*
 * Builds a pull-to-refresh list page in code: a vertical root holds an optional fixed header and a
 * frame in which an empty layout sits over a SwipeRefreshLayout that wraps a RecyclerView. A
 * private adapter passes counts, view types, holder creation and binding to fragment methods a
 * subclass can override, and adds one footer row while a page is loading or no more data remains.
 * Pulling down, onRefresh, auto refresh and scrolling to the last row start network calls through
 * ApiClient. The fields refreshing, loadingMore, noMoreData and loadedOnce decide which call may
 * start and whether the footer and the empty layout show. Setters may run before the view exists,
 * and most keep their value in a field that onCreateContentView applies.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.PlayerConfig;

/**
 * A BaseFragment showing a list: a RecyclerView in a SwipeRefreshLayout, with an optional fixed
 * header layout above it and an empty layout shown while the list has no items.
 * <p>
 * Pull to refresh runs createRefreshCall() and hands the result to onRefreshSuccess; reaching the
 * end of the list runs createLoadMoreCall() and hands the result to onLoadMoreSuccess. Calls run
 * through ApiClient.getInstance().request(this, call, callback). The list's adapter asks the
 * fragment for getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder.
 *
 * @param <REFRESH>  the result of the refresh call
 * @param <LOADMORE> the result of the load-more call
 */
public class BaseSimpleFragment<Config extends PlayerConfig, REFRESH, LOADMORE> extends BaseFragment<Config> {
    /**
     * View type of the load-more footer row.
     */
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 7;

    /**
     * Root view returned by onCreateContentView; setListBackgroundColor also colours it once it
     * exists.
     */
    private LinearLayout listRoot;
    /**
     * Holds at most one header view; its visibility follows headerEnabled.
     */
    private FrameLayout headerContainer;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shares a frame with the refresh layout and covers it; only updateEmptyView shows it.
     */
    private FrameLayout emptyContainer;
    private View headerView;
    private View emptyView;
    /**
     * Kept so that a layout set before the view exists is inflated in onCreateContentView; 0 means
     * none.
     */
    private int emptyLayoutRes;
    /**
     * Created with the fragment, so setLoadMoreEnabled and showNoMoreData can notify it before the
     * RecyclerView exists.
     */
    private final SimpleAdapter adapter = new SimpleAdapter();

    /**
     * These flags may be set before the view exists; onCreateContentView applies refreshEnabled,
     * headerEnabled and removeItemAnimation to the new views.
     */
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private boolean autoRefresh;
    /**
     * refreshing and loadingMore each stop a second call of the same kind while one is pending;
     * checkLoadMore also waits while a refresh is pending.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set by showNoMoreData and cleared only when a refresh starts; while it is set, scrolling no
     * longer loads more and the footer shows its finished text.
     */
    private boolean noMoreData;
    /**
     * Becomes true after the first refresh answer of any outcome and is never cleared, so the
     * empty layout never shows before that answer.
     */
    private boolean loadedOnce;
    /**
     * A negative value means the default one-pixel divider and 0 means none; see
     * DividerDecoration.height().
     */
    private int dividerHeight = -1;
    private boolean headerEnabled = true;
    private boolean removeItemAnimation;

    /**
     * getListState returns one of these two values.
     */
    public static final int LIST_STATE_LOADING = 0;
    public static final int LIST_STATE_LOADED = 3;
    /**
     * Null until setListBackgroundColor runs; after that the colour is applied to the list
     * whenever the view is built.
     */
    private Integer listBackgroundColor;

    /**
     * A view holder of this list; getFragment() gives the fragment that made it.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Weak, so a holder kept in the RecyclerView's pool does not hold the fragment in memory.
         */
        private WeakReference<BaseSimpleFragment<?, ?, ?>> fragmentRef;

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        public void attach(BaseSimpleFragment<?, ?, ?> fragment) {
            fragmentRef = new WeakReference<BaseSimpleFragment<?, ?, ?>>(fragment);
        }

        /**
         * The fragment whose list holds this row, or null once it is gone.
         */
        public BaseSimpleFragment getFragment() {
            BaseSimpleFragment<?, ?, ?> fragment = fragmentRef == null ? null : fragmentRef.get();
            // Also null once the fragment is no longer added, so callers need not check isAdded
            // themselves.
            return fragment != null && fragment.isAdded() ? fragment : null;
        }
    }

    /**
     * Adapter positions 0 to getItemCount()-1 are the fragment's rows, and the next position, when
     * shown, is the footer.
     */
    private final class SimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        boolean footerShown() {
            // The footer needs at least one real row, so with 0 rows neither the loading text nor
            // the finished text shows. Example: load more on, 10 rows and loading gives 11 adapter
            // items.
            return loadMoreEnabled && (loadingMore || noMoreData) && BaseSimpleFragment.this.getItemCount() > 0;
        }

        @Override
        public int getItemCount() {
            return BaseSimpleFragment.this.getItemCount() + (footerShown() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the fragment's rows is the footer. A subclass view type equal to
            // TYPE_LOAD_MORE_FOOTER would be built as a footer, so subclass types must differ from
            // it.
            if (position >= BaseSimpleFragment.this.getItemCount()) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return BaseSimpleFragment.this.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FooterHolder(createFooterView(parent.getContext()));
            }
            SimpleViewHolder holder = BaseSimpleFragment.this.onCreateViewHolder(parent, viewType);
            // A null holder from the subclass is replaced by an empty View, so the RecyclerView
            // never receives null.
            if (holder == null) {
                holder = new SimpleViewHolder(new View(parent.getContext()));
            }
            holder.attach(BaseSimpleFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A footer row binds only the loadingMore flag: the spinner and the loading text while
            // it is true, the finished text otherwise.
            if (holder instanceof FooterHolder) {
                ((FooterHolder) holder).bind(loadingMore);
                return;
            }
            // Attached again on every bind, so a reused holder always points at this fragment.
            if (holder instanceof SimpleViewHolder) {
                ((SimpleViewHolder) holder).attach(BaseSimpleFragment.this);
            }
            // Holders that are not SimpleViewHolder instances also reach the fragment's hook.
            BaseSimpleFragment.this.onBindViewHolder(holder, position);
        }
    }

    /**
     * Finds its views by index, so it depends on createFooterView adding the ProgressBar first and
     * the TextView second.
     */
    private static final class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;

        FooterHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) ((ViewGroup) itemView).getChildAt(0);
            text = (TextView) ((ViewGroup) itemView).getChildAt(1);
        }

        void bind(boolean loading) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Both texts are fixed in the code, not read from resources.
            text.setText(loading ? "加载中…" : "没有更多了");
        }
    }

    /**
     * A centred row 44dp high, with an 18dp spinner and grey 13sp text 8dp to its right, all sized
     * through dp2px.
     */
    private View createFooterView(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(44)));
        ProgressBar progress = new ProgressBar(context);
        footer.addView(progress, new LinearLayout.LayoutParams(dp2px(18), dp2px(18)));
        TextView text = new TextView(context);
        text.setTextColor(0xFF999999);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp2px(8);
        footer.addView(text, textParams);
        return footer;
    }

    // ---------------------------------------------------------------------------------------
    // View

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Views are built in code rather than inflated, and each one is kept in a field so the
        // setters can change it later.
        listRoot = new LinearLayout(context);
        listRoot.setOrientation(LinearLayout.VERTICAL);
        listRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerContainer = new FrameLayout(context);
        // Applies a setHeaderEnabled call made before the view existed.
        headerContainer.setVisibility(headerEnabled ? View.VISIBLE : View.GONE);
        listRoot.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout listFrame = new FrameLayout(context);
        // Height 0 with weight 1 makes the list frame take all the height left below the header.
        listRoot.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner already shows from the pull. startRefresh(true) keeps it and runs
                // the call, or hides it when createRefreshCall returns null or a refresh is
                // already running.
                startRefresh(true);
            }
        });
        listFrame.addView(refreshLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // getSpanCount is read only here, so a different result later has no effect until the view
        // is built again.
        int spanCount = getSpanCount();
        if (spanCount > 1) {
            final GridLayoutManager grid = new GridLayoutManager(context, spanCount);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer fills a whole row and other rows take getItemSpanSize. Example: 2
                    // columns and 7 rows put the footer at position 7, spanning 2.
                    return adapter.getItemViewType(position) == TYPE_LOAD_MORE_FOOTER
                            ? grid.getSpanCount() : getItemSpanSize(position);
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        // One decoration draws every divider; setDividerHeight only invalidates it.
        recyclerView.addItemDecoration(new DividerDecoration());
        if (removeItemAnimation) {
            // Applies a setRemoveAllFadeDefaultAnimation(true) call made before the view existed.
            recyclerView.setItemAnimator(null);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Only downward scrolls check for more, so a list too short to scroll never loads
                // more through this listener.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
        if (listBackgroundColor != null) {
            recyclerView.setBackgroundColor(listBackgroundColor);
        }
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the refresh layout, so when visible it is drawn over the list.
        emptyContainer = new FrameLayout(context);
        emptyContainer.setVisibility(View.GONE);
        listFrame.addView(emptyContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflates a layout given earlier to setEmptyLayout, which returned null at that time.
        if (emptyLayoutRes != 0) {
            setEmptyLayout(emptyLayoutRes);
        }
        return listRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the content view exists, so the spinner and the empty layout can be updated.
        if (autoRefresh) {
            startRefresh(true);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * The number of columns; more than one lays the list out as a grid.
     */
    public int getSpanCount() {
        // Read only once, when the view is built.
        return 1;
    }

    /**
     * How many columns the row at the position spans in a grid.
     */
    public int getItemSpanSize(int position) {
        return 1;
    }

    /**
     * Puts the layout above the list (it does not scroll with it); 0 removes it.
     */
    public View setHeaderLayout(int layoutRes) {
        // Before the view exists this returns null and keeps nothing, unlike setEmptyLayout, which
        // stores its layout.
        if (headerContainer == null) {
            return null;
        }
        headerContainer.removeAllViews();
        headerView = null;
        if (layoutRes != 0) {
            // Inflated with the container as parent for its layout params but not attached, then
            // added as the container's only child.
            headerView = LayoutInflater.from(headerContainer.getContext()).inflate(layoutRes, headerContainer, false);
            headerContainer.addView(headerView);
        }
        return headerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Shows or hides the header layout.
     */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
        if (headerContainer != null) {
            headerContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the text of a TextView inside the empty layout.
     */
    public void setEmptyText(CharSequence text, int textViewId) {
        // Does nothing while no empty layout is inflated or while the id does not name a TextView
        // inside it.
        if (emptyView != null) {
            View view = emptyView.findViewById(textViewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * The empty layout is about to show; a subclass can fill it in.
     */
    public void updateEmptyView(View emptyView) {
    }

    /**
     * Whether the list counts as empty (the empty layout shows); no rows by default.
     */
    public boolean isDataEmpty(int type) {
        // Counts the fragment's rows; a subclass whose rows are not all content can override this.
        // The list itself always passes 0.
        return getItemCount() == 0;
    }

    /**
     * Whether rows of the view type may show; true by default.
     */
    public boolean isItemTypeEnabled(int type) {
        return true;
    }

    /**
     * The list's load state: LIST_STATE_LOADING before the first answer, LIST_STATE_LOADED after.
     */
    public int getListState() {
        // loadedOnce is never cleared, so after the first answer this stays LIST_STATE_LOADED even
        // while a later refresh runs.
        return loadedOnce ? LIST_STATE_LOADED : LIST_STATE_LOADING;
    }

    /**
     * Scrolls the list so that the view, with extra pixels below it, is on screen.
     */
    public void scrollToShow(View view, int extraTop, int extraBottom) {
        if (recyclerView == null || view == null) {
            return;
        }
        // Positions are relative to the RecyclerView. If the padded bottom is past the bottom
        // edge, the list scrolls up by the overflow, but never by more than the padded top, so the
        // top stays on screen. Example: height 1000, top 50, bottom 1300 and no extras give
        // min(300, 50) = 50. If only the padded top is above the edge, the list scrolls by that
        // negative amount to bring it down.
        int bottom = view.getBottom() + extraBottom;
        int top = view.getTop() - extraTop;
        if (bottom > recyclerView.getHeight()) {
            recyclerView.smoothScrollBy(0, Math.min(bottom - recyclerView.getHeight(), Math.max(top, 0)));
        } else if (top < 0) {
            recyclerView.smoothScrollBy(0, top);
        }
    }

    /**
     * Whether lines are drawn between rows (one pixel; see setDividerHeight).
     */
    public void setItemDividerEnabled(boolean enabled) {
        // -1 restores the default one pixel; 0 removes both the gap and the line.
        setDividerHeight(enabled ? -1 : 0);
    }

    /**
     * Uses the default one-pixel line between rows, or none.
     */
    public void setUseDefaultSpace(boolean useDefault) {
        setItemDividerEnabled(useDefault);
    }

    /**
     * Turns off (true) or on the fade animations of changed rows.
     */
    public void setRemoveAllFadeDefaultAnimation(boolean remove) {
        removeItemAnimation = remove;
        if (recyclerView != null) {
            // Turning animations back on sets a new DefaultItemAnimator.
            recyclerView.setItemAnimator(remove ? null : new DefaultItemAnimator());
        }
    }

    /**
     * The layout shown in place of the list while it has no items after a load.
     */
    public View setEmptyLayout(int layoutRes) {
        // Stored even before the view exists, so onCreateContentView can inflate it.
        emptyLayoutRes = layoutRes;
        if (emptyContainer == null) {
            return null;
        }
        emptyContainer.removeAllViews();
        emptyView = null;
        if (layoutRes != 0) {
            emptyView = LayoutInflater.from(emptyContainer.getContext()).inflate(layoutRes, emptyContainer, false);
            emptyContainer.addView(emptyView);
        }
        // Checks visibility at once, so replacing the layout while the list is empty shows the new
        // one.
        updateEmptyView();
        return emptyView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setListBackgroundColor(int color) {
        listBackgroundColor = color;
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(color);
        }
        if (listRoot != null) {
            listRoot.setBackgroundColor(color);
        }
    }

    /**
     * The height in pixels of the line drawn between rows (0 for none; one pixel by default).
     */
    public void setDividerHeight(int height) {
        // Any value is accepted; DividerDecoration treats negatives as one pixel.
        dividerHeight = height;
        if (recyclerView != null) {
            // Makes the RecyclerView ask getItemOffsets again, so the new height takes effect on
            // rows already laid out.
            recyclerView.invalidateItemDecorations();
        }
    }

    private final class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        DividerDecoration() {
            paint.setColor(0xFFEEEEEE);
        }

        private int height() {
            // Example: the default -1 gives 1 pixel, setDividerHeight(4) gives 4, and 0 gives no
            // gap and no drawing.
            return dividerHeight < 0 ? 1 : dividerHeight;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only rows before the last real row get a gap below; the last row and the footer get
            // none. Example: 5 rows give gaps under rows 0 to 3. A view with no adapter position
            // (-1) gets none.
            if (position >= 0 && position < BaseSimpleFragment.this.getItemCount() - 1) {
                outRect.set(0, 0, 0, height());
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int height = height();
            if (height <= 0) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position >= 0 && position < BaseSimpleFragment.this.getItemCount() - 1) {
                    // Draws into the gap that getItemOffsets reserved, across the child's own
                    // width, so each grid cell gets its own segment.
                    canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Adapter hooks

    /**
     * The number of rows.
     */
    public int getItemCount() {
        // The adapter adds the footer to this count. It is 0 by default, so a subclass must
        // override it to show rows.
        return 0;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * The default gives blank rows; a subclass returns its own holders, which the adapter attaches
     * to this fragment.
     */
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(new View(parent.getContext()));
    }

    /**
     * Receives the positions of real rows only; the footer is bound inside the adapter.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Redraws the list from the fragment's data.
     */
    public void notifyDataChanged() {
        // Rebinds every row and then checks the empty layout again; the refresh and load-more
        // callbacks also call it after the subclass hooks.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyContainer == null) {
            return;
        }
        // The empty layout needs all three: a first answer, an inflated layout and isDataEmpty.
        // Example: a failed refresh with 0 rows shows it; rows that arrive later hide it.
        boolean empty = loadedOnce && emptyView != null && isDataEmpty(0);
        if (empty) {
            // The hook runs before the layout becomes visible, so its content is ready when it
            // appears.
            updateEmptyView(emptyView);
        }
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------------------------------
    // Refresh and load more

    /**
     * Whether the list can be pulled down to refresh.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Whether reaching the end of the list loads more.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // The footer count depends on this flag.
        adapter.notifyDataSetChanged();
    }

    /**
     * Whether a refresh starts by itself once the view is ready.
     */
    public void setAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Tells the list that the last load-more found nothing more; it stops asking until the next
     * refresh.
     */
    public void showNoMoreData() {
        noMoreData = true;
        // Clearing loadingMore lets the footer switch to its finished text; this also holds when
        // called inside onLoadMoreSuccess, after which the list is redrawn again.
        loadingMore = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the list again (BaseFragment's reload request).
     */
    @Override
    public void onRefresh() {
        // BaseFragment's reload request takes the same path as a pull, with the spinner.
        startRefresh(true);
    }

    public void startRefresh() {
        startRefresh(true);
    }

    /**
     * Stops the refresh spinner and the load-more row of the list.
     */
    public void finishLoading() {
        // Hides the spinner and clears the flags only; a pending call still runs its callbacks
        // later.
        endRefresh();
        // Notifies only when the footer was loading, which saves a redraw otherwise.
        if (loadingMore) {
            loadingMore = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs createRefreshCall(); showIndicator shows the pull-to-refresh spinner meanwhile.
     */
    public void startRefresh(boolean showIndicator) {
        // A request made while a refresh is pending is ignored, including repeated pulls.
        if (refreshing) {
            return;
        }
        Call<REFRESH> call = createRefreshCall();
        // With no call, the spinner that a pull may have shown is hidden and no other state
        // changes.
        if (call == null) {
            endRefresh();
            return;
        }
        refreshing = true;
        // A refresh starts paging over, so the list may load more again afterwards.
        noMoreData = false;
        onRefresh(0);
        // Skipped when showIndicator is false or the view is not built yet; the refreshing flag is
        // set either way.
        if (showIndicator && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // Every outcome below runs the same steps in the same order: hide the spinner, call the
        // subclass hook, mark the first answer, redraw, then call onRefreshComplete.
        ApiClient.getInstance().request(this, call, new ApiCallback<REFRESH>() {
            @Override
            public void onRequest(Call<REFRESH> call) {
                onRefreshStarted(call);
            }

            @Override
            public void onWaiting(Call<REFRESH> call) {
            }

            @Override
            public void onResponse(Call<REFRESH> call, REFRESH response) {
                // The spinner is hidden before the subclass keeps the data, and loadedOnce is set
                // before notifyDataChanged so the empty layout can show when the answer brought no
                // rows.
                endRefresh();
                onRefreshSuccess(call, response);
                loadedOnce = true;
                notifyDataChanged();
                onRefreshComplete(call);
            }

            @Override
            public void onFailure(Call<REFRESH> call, Throwable throwable) {
                endRefresh();
                onRefreshFailure(call, throwable);
                loadedOnce = true;
                notifyDataChanged();
                onRefreshComplete(call);
            }

            @Override
            public void onNoNetwork(Call<REFRESH> call) {
                endRefresh();
                // By default this goes on to onRefreshFailure(call, null), so a subclass that
                // overrides only the failure hook also sees this case.
                onRefreshNoNetwork(call);
                loadedOnce = true;
                notifyDataChanged();
                onRefreshComplete(call);
            }
        });
    }

    /**
     * Leaves loadingMore alone; finishLoading clears both.
     */
    private void endRefresh() {
        refreshing = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void checkLoadMore() {
        // Needs load more on, no call of either kind pending, more data possible and a built view.
        if (!loadMoreEnabled || loadingMore || refreshing || noMoreData || recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids pass; other managers never load
        // more this way.
        if (!(manager instanceof LinearLayoutManager) || getItemCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // Fires when the last real row or the footer is visible. Example: with 20 rows, a last
        // visible position of 19 starts a load.
        if (last >= getItemCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Runs createLoadMoreCall() now.
     */
    public void startLoadMore() {
        // Unlike checkLoadMore, this does not check refreshing, noMoreData or loadMoreEnabled, so
        // a direct call can run during a refresh.
        if (loadingMore) {
            return;
        }
        Call<LOADMORE> call = createLoadMoreCall();
        // A null call leaves the state unchanged and shows no footer.
        if (call == null) {
            return;
        }
        loadingMore = true;
        // Shows the footer with its spinner before the request is sent.
        adapter.notifyDataSetChanged();
        onLoadMore();
        ApiClient.getInstance().request(this, call, new ApiCallback<LOADMORE>() {
            @Override
            public void onRequest(Call<LOADMORE> call) {
                onLoadMoreStarted(call);
            }

            @Override
            public void onWaiting(Call<LOADMORE> call) {
            }

            @Override
            public void onResponse(Call<LOADMORE> call, LOADMORE response) {
                // Cleared before the subclass hook, so a showNoMoreData call inside it leaves the
                // finished text showing.
                loadingMore = false;
                onLoadMoreSuccess(call, response);
                notifyDataChanged();
                onLoadMoreComplete(call);
            }

            @Override
            public void onFailure(Call<LOADMORE> call, Throwable throwable) {
                loadingMore = false;
                onLoadMoreFailure(call, throwable);
                notifyDataChanged();
                onLoadMoreComplete(call);
            }

            @Override
            public void onNoNetwork(Call<LOADMORE> call) {
                loadingMore = false;
                // No network reaches the subclass as a failure with a null throwable.
                onLoadMoreFailure(call, null);
                notifyDataChanged();
                onLoadMoreComplete(call);
            }
        });
    }

    /**
     * The call that loads the list from its start; null loads nothing.
     */
    public Call<REFRESH> createRefreshCall() {
        // Asked for once per refresh; a Retrofit Call can run only once, so a new one is needed
        // each time.
        return null;
    }

    /**
     * The call that loads the next page; null loads nothing.
     */
    public Call<LOADMORE> createLoadMoreCall() {
        // Asked for once per page; like the refresh call, it needs to be a new Call each time.
        return null;
    }

    /**
     * A refresh starts (its call is made); the type is 0.
     */
    public void onRefresh(int type) {
    }

    /**
     * Loading the next page starts.
     */
    public void onLoadMore() {
    }

    /**
     * The refresh call is sent; hands on to onRefreshStarted().
     */
    public void onRefreshStarted(Call<REFRESH> call) {
        // Forwards to the no-argument form, so a subclass can override whichever it needs.
        onRefreshStarted();
    }

    public void onRefreshStarted() {
    }

    /**
     * The refresh answered; keep the data, the list is redrawn afterwards.
     */
    public void onRefreshSuccess(Call<REFRESH> call, REFRESH result) {
    }

    /**
     * The refresh failed (throwable is null without a network).
     */
    public void onRefreshFailure(Call<REFRESH> call, Throwable throwable) {
        // Forwards without the throwable, so a subclass can override either form.
        onRefreshFailure(call);
    }

    /**
     * The refresh failed; called by the two-argument form.
     */
    public void onRefreshFailure(Call<REFRESH> call) {
    }

    /**
     * The refresh found no network; hands on to onRefreshFailure(call, null).
     */
    public void onRefreshNoNetwork(Call<REFRESH> call) {
        onRefreshFailure(call, null);
    }

    /**
     * After onRefreshSuccess or onRefreshFailure.
     */
    public void onRefreshComplete(Call<REFRESH> call) {
    }

    public void onLoadMoreStarted(Call<LOADMORE> call) {
    }

    /**
     * The next page answered; add its data, the list is redrawn afterwards.
     */
    public void onLoadMoreSuccess(Call<LOADMORE> call, LOADMORE result) {
    }

    /**
     * Loading the next page failed (throwable is null without a network).
     */
    public void onLoadMoreFailure(Call<LOADMORE> call, Throwable throwable) {
    }

    /**
     * After onLoadMoreSuccess or onLoadMoreFailure.
     */
    public void onLoadMoreComplete(Call<LOADMORE> call) {
    }
}
