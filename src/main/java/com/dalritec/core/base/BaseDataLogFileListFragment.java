/*
 * Shows a pull-to-refresh list of log file entries fetched from LogManager and forwards taps on an
 * entry to an overridable hook. The list loads once when the content view is created and again on
 * each refresh. LogManager's callback is posted to a main-looper handler, which ends the refresh
 * indicator and replaces the adapter's contents. A tap on a row's name view goes from the view
 * holder through the adapter's listener to onLogFileItemClick. loadLogFileItems needs
 * onContentViewCreated to have run first, because the callback posts to handler.
 */
package com.dalritec.core.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.R;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlayerConfig;

/**
 * Shows the log files from LogManager in a refreshable list; subclasses react to taps by
 * overriding onLogFileItemClick.
 */
public abstract class BaseDataLogFileListFragment<Config extends PlayerConfig> extends BaseFragment<Config> {
    public UIRecyclerView recyclerView;
    public LogFileAdapter adapter;
    public Handler handler;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_log_file_list, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.title_data_log_file_list);
        setToolbarBackEnabled(true);

        // The handler targets the main looper so the callback's view updates run on the UI thread,
        // whichever thread LogManager reports on.
        handler = new Handler(Looper.getMainLooper());

        // If the layout has no view with this id, refresh and adapter wiring are skipped, but
        // items are still loaded into the adapter.
        recyclerView = (UIRecyclerView) findView(R.id.list);
        // Taps are forwarded to onLogFileItemClick, so subclass overrides receive them without
        // replacing the adapter.
        adapter = new LogFileAdapter(new LogFileClickListener() {
            @Override
            public void onLogFileClick(LogManager.LogFileItem item) {
                onLogFileItemClick(item);
            }
        });
        if (recyclerView != null) {
            recyclerView.setRefreshable(true);
            recyclerView.setRefreshView(R.layout.view_recycler_refresh);
            recyclerView.setOnRefreshListener(new UIRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadLogFileItems();
                }
            });
            recyclerView.setAdapter(adapter);
        }
        loadLogFileItems();
    }

    public void onLogFileItemClick(LogManager.LogFileItem item) {
        // sub classes can override
    }

    public final void loadLogFileItems() {
        LogManager.getLogFileItems(new LogManager.LogFileItemsCallback() {
            @Override
            public void onLogFileItems(final List<LogManager.LogFileItem> items) {
                // finishRefresh runs on the initial load as well as on user refreshes. On the
                // initial load it just ends a refresh that was never started.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) recyclerView.finishRefresh();
                        setAdapterItems(items);
                    }
                });
            }
        });
    }

    public final void setAdapterItems(List<LogManager.LogFileItem> items) {
        // If adapter is null the items are dropped.
        if (adapter != null) adapter.setItems(items);
    }

    public interface LogFileClickListener {
        void onLogFileClick(LogManager.LogFileItem item);
    }

    public static final class LogFileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public LogFileClickListener listener;

        public LogFileViewHolder(View itemView, LogFileClickListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.name);
            if (null != nameView) {
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item comes from the tag set in bind, so a recycled holder reports
                        // the entry it currently shows. A view that was never bound has a null tag
                        // and is ignored.
                        LogManager.LogFileItem item = (LogManager.LogFileItem) v.getTag();
                        if (null != item && LogFileViewHolder.this.listener != null) {
                            LogFileViewHolder.this.listener.onLogFileClick(item);
                        }
                    }
                });
            }
        }

        public void bind(LogManager.LogFileItem item) {
            // A null item leaves the previous text and tag in place, so the row still shows and
            // reports the entry it had before.
            if (nameView != null && item != null) {
                nameView.setText(item.name);
                nameView.setTag(item);
            }
        }
    }

    public static final class LogFileAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<LogManager.LogFileItem> items = new ArrayList<>();
        public LogFileClickListener listener;

        public LogFileAdapter(LogFileClickListener listener) {
            this.listener = listener;
        }

        public void setItems(List<LogManager.LogFileItem> items) {
            // The entries are copied into the adapter's own list, so later changes to the caller's
            // list have no effect. A null argument empties the list, and every row is then
            // redrawn.
            this.items.clear();
            if (items != null) this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The cast holds because onCreateViewHolder only creates LogFileViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((LogFileViewHolder)holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the row gets layout params from it, and attachToRoot is
            // false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_log_file_item, parent, false);
            return new LogFileViewHolder(view, listener);
        }
    }
}
