package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list with pull-to-refresh, load-more at the bottom, and views shown over it while loading,
 * when it has no data and after a failed load. The caller's adapter stays the one getAdapter
 * returns; the load-more footer is a second adapter joined after it.
 */
public class UIRecyclerView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public SwipeRefreshLayout swipeLayout;
    public FrameLayout contentLayout;
    public RecyclerView recyclerView;
    public FrameLayout refreshHeader;
    public FrameLayout noDataContainer;
    public View loadingView;
    public TextView errorView;

    /** Private, so that a Kotlin caller's `list.adapter = x` goes through setAdapter (which joins the footer). */
    private RecyclerView.Adapter adapter;
    public FooterAdapter footerAdapter = new FooterAdapter();

    public OnRefreshListener refreshListener;
    public OnLoadMoreListener loadMoreListener;
    public OnRetryListener retryListener;

    public boolean refreshable = false;
    public boolean noDataRefreshable = true;
    public boolean loadMoreable = false;
    public boolean autoLoadMore = true;
    public boolean loadingMore = false;
    public boolean loadAlled = false;
    public boolean loadingEnabled = true;
    public int loadMoreLayout = 0;
    public int loadAlledLayout = 0;

    public UIRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UIRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UIRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The views are stacked back to front: the swipe layout holding the list and the no-data view,
     * then the refresh header, the loading cover and the error text. Each is drawn over those
     * added before.
     */
    private void init(Context context) {
        swipeLayout = new SwipeRefreshLayout(context);
        // Pull to refresh stays off until setRefreshable(true).
        swipeLayout.setEnabled(false);
        contentLayout = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        contentLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noDataContainer = new FrameLayout(context);
        noDataContainer.setVisibility(View.GONE);
        contentLayout.addView(noDataContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeLayout.addView(contentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The content is a frame, so the swipe layout asks the list itself whether it can still
        // scroll up before starting a pull.
        swipeLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                // While the no-data view shows, the list's scroll position never blocks a pull.
                return noDataContainer.getVisibility() != View.VISIBLE && recyclerView.canScrollVertically(-1);
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The header shows only when setRefreshView gave it a layout.
                refreshHeader.setVisibility(refreshHeader.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    // With no listener the refresh ends at once, so the spinner never hangs.
                    finishRefresh();
                }
            }
        });

        refreshHeader = new FrameLayout(context);
        refreshHeader.setVisibility(View.GONE);
        addView(refreshHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        ProgressBar progress = new ProgressBar(context);
        FrameLayout loading = new FrameLayout(context);
        // Clickable, so taps on the loading cover never reach the list beneath it.
        loading.setClickable(true);
        loading.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading.setVisibility(View.GONE);
        loadingView = loading;
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorView = new TextView(context);
        errorView.setText("加载失败，点击重试");
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry listener comes first and refresh is the fallback; with neither, a tap
                // only hides the error.
                hideErrorView();
                if (retryListener != null) {
                    retryListener.onRetry();
                } else if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Only downward scrolls check. With autoLoadMore off, a tap on the footer loads
                // instead.
                if (autoLoadMore && dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    // ---------- adapter and list ----------

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered so its later changes no longer move the footer.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter == null) {
            recyclerView.setAdapter(null);
        } else {
            adapter.registerAdapterDataObserver(dataObserver);
            // The footer state is set before the ConcatAdapter first counts items, so no insert is
            // notified for it.
            footerAdapter.shownLayout = footerAdapter.currentLayout();
            recyclerView.setAdapter(new ConcatAdapter(adapter, footerAdapter));
        }
    }

    /**
     * The footer follows the caller's item count; it is updated after the caller's change is
     * handed on, not inside it.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            postFooterUpdate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            postFooterUpdate();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            postFooterUpdate();
        }
    };

    public final void postFooterUpdate() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                footerAdapter.update();
            }
        });
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Other layout managers take no offset; they only scroll to the position.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public final int getDataCount() {
        // Counts the caller's items only, never the footer.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    // ---------- pull to refresh ----------

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
        // This ignores noDataRefreshable even while the no-data view shows; showNoDataView applies
        // that rule again.
        swipeLayout.setEnabled(refreshable);
    }

    /**
     * The layout is shown at the top while a pull refresh runs.
     */
    public void setRefreshView(int layoutRes) {
        refreshHeader.removeAllViews();
        if (layoutRes != 0) {
            // The layout is attached to the header at once; 0 leaves the header empty.
            LayoutInflater.from(getContext()).inflate(layoutRes, refreshHeader, true);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void finishRefresh() {
        swipeLayout.setRefreshing(false);
        refreshHeader.setVisibility(View.GONE);
    }

    public boolean isRefreshing() {
        return swipeLayout.isRefreshing();
    }

    // ---------- load more ----------

    public void setLoadMoreable(boolean loadMoreable) {
        this.loadMoreable = loadMoreable;
        footerAdapter.update();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setLoadMoreView(int layoutRes) {
        this.loadMoreLayout = layoutRes;
        footerAdapter.update();
    }

    /**
     * The layout closes the list once setLoadAlled says every page is loaded.
     */
    public void setLoadAlledViewId(int layoutRes) {
        this.loadAlledLayout = layoutRes;
        footerAdapter.update();
    }

    public void finishLoadMore() {
        // Only clears the busy flag. The next downward scroll, or a footer tap, may load again.
        loadingMore = false;
    }

    /**
     * Every page is loaded: no further load-more until enableLoadMore.
     */
    public void setLoadAlled() {
        loadAlled = true;
        loadingMore = false;
        footerAdapter.update();
    }

    public void enableLoadMore() {
        loadAlled = false;
        footerAdapter.update();
    }

    public boolean isLoadAlled() {
        return loadAlled;
    }

    public final void checkLoadMore() {
        // Nothing loads while a load runs, after the last page, with no listener, or on an empty
        // list.
        if (!loadMoreable || loadingMore || loadAlled || loadMoreListener == null || getDataCount() <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // The manager also counts the footer, so this passes only once the last row is on
            // screen. Example: 20 items plus a footer make 21 rows, so the last visible position
            // must be 20.
            if (last < manager.getItemCount() - 1) {
                return;
            }
        }
        // Set before the call, so a scroll during the listener cannot start a second load.
        // finishLoadMore or setLoadAlled clears it.
        loadingMore = true;
        loadMoreListener.onLoadMore();
    }

    // ---------- loading, no data and error views ----------

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void setNoDataView(int layoutRes) {
        setNoDataView(layoutRes, true);
    }

    /**
     * refreshable says whether a pull still refreshes while the no-data view shows.
     */
    public void setNoDataView(int layoutRes, boolean refreshable) {
        noDataContainer.removeAllViews();
        noDataRefreshable = refreshable;
        if (layoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(layoutRes, noDataContainer, true);
        }
    }

    public View getNoDataView() {
        return noDataContainer.getChildCount() > 0 ? noDataContainer.getChildAt(0) : null;
    }

    public View findNoDataView(int id) {
        return noDataContainer.findViewById(id);
    }

    public void showNoDataView() {
        noDataContainer.setVisibility(View.VISIBLE);
        // A pull works here only if both the list and the no-data view allow it.
        swipeLayout.setEnabled(refreshable && noDataRefreshable);
    }

    public void hideNoDataView() {
        noDataContainer.setVisibility(View.GONE);
        swipeLayout.setEnabled(refreshable);
    }

    public boolean isNoDataViewShown() {
        return noDataContainer.getVisibility() == View.VISIBLE;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * The footer after the caller's items: the load-more layout while more pages may come, the
     * load-all layout once setLoadAlled was called, nothing while the list is empty.
     */
    public final class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int shownLayout = 0;

        public int currentLayout() {
            // An empty list has no footer, even after setLoadAlled.
            if (adapter == null || adapter.getItemCount() <= 0) return 0;
            // Load-all wins over load-more. A layout of 0 means no footer.
            if (loadAlled) return loadAlledLayout;
            return loadMoreable ? loadMoreLayout : 0;
        }

        public void update() {
            int layout = currentLayout();
            // Notifies only on a real change. The footer is always position 0 of this adapter.
            if (layout == shownLayout) return;
            int old = shownLayout;
            shownLayout = layout;
            // The footer row appears, disappears or swaps layout, and the notification follows.
            if (old == 0) {
                notifyItemInserted(0);
            } else if (layout == 0) {
                notifyItemRemoved(0);
            } else {
                notifyItemChanged(0);
            }
        }

        @Override
        public int getItemCount() {
            // Holds at most one row.
            return shownLayout == 0 ? 0 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the layout resource id itself, which onCreateViewHolder inflates.
            return shownLayout;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads more only when automatic loading is off; otherwise scrolling
                    // already does it.
                    if (!autoLoadMore) {
                        checkLoadMore();
                    }
                }
            });
        }
    }
}
