/*
 * Dialog fragment that offers an app update, then tracks its download and finally offers to
 * install it. Three states share the same views: the prompt set up in onViewCreated, the progress
 * state entered through startDownload, and the install state from showUpdatePrompt, which
 * setProgress also reaches at 100 percent. startDownload sets polling and posts updateProgress on
 * a main-looper handler; that method queries DownloadManager by downloadId and reposts itself
 * every 100 ms while polling stays true. Cancel, onDestroyView and showUpdatePrompt clear the
 * flag, and forceUpdate hides the cancel view in each state.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import com.dalritec.core.base.ApiClient;

public class VersionUpdateDialog extends BaseDialogFragment {
    /**
     * Run on tapping the update view in the prompt state; showUpdatePrompt replaces that listener
     * with an install action.
     */
    public Runnable onUpdateClick;
    /**
     * Run after the dialog has been dismissed through the cancel view.
     */
    public Runnable onCancelClick;
    /**
     * Created in onViewCreated; every polling run is posted through it, so startDownload needs
     * onViewCreated to have run.
     */
    public Handler handler;
    /**
     * May be null; updateProgress then returns without polling.
     */
    public DownloadManager downloadManager;
    /**
     * The download that is polled and later installed; set by startDownload and showUpdatePrompt.
     */
    public long downloadId;
    /**
     * Read from the argument key "FroceUpdate" exactly; callers must use that spelling. True hides
     * the cancel view.
     */
    public boolean forceUpdate;
    /**
     * Gates the 100 ms repost in updateProgress; clearing it ends polling after the current query.
     */
    public boolean polling;

    public VersionUpdateDialog() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_new_version, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the main looper, so every polling run touches the views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        downloadManager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // init view
        applyWindowStyle(0);
        // Without arguments, texts and visibilities keep their layout defaults and forceUpdate
        // stays false.
        Bundle args = getArguments();
        if (args != null) {
            TextView versionNameView = view.findViewById(R.id.version_name);
            if (versionNameView != null) {
                versionNameView.setText(args.getString("VersionName", ""));
            }
            TextView versionDescView = view.findViewById(R.id.version_desc);
            if (versionDescView != null) {
                // getCharSequence keeps any styling in the description.
                versionDescView.setText(args.getCharSequence("VersionDesc", ""));
            }
            forceUpdate = args.getBoolean("FroceUpdate", false);
            TextView versionCancelView = view.findViewById(R.id.version_cancel);
            if (versionCancelView != null) {
                int vis = forceUpdate ? View.GONE : View.VISIBLE;
                versionCancelView.setVisibility(vis);
            }
            ProgressBar progressView = view.findViewById(R.id.version_update_progress);
            if (progressView != null) {
                // The progress bar stays hidden until startDownload.
                progressView.setVisibility(View.GONE);
            }
        }
        TextView versionUpdateView = view.findViewById(R.id.version_update);
        if (versionUpdateView != null) {
            versionUpdateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at click time, so setOnUpdateClick works before or
                    // after the view exists.
                    if (onUpdateClick != null) {
                        onUpdateClick.run();
                    }
                }
            });
        }
        TextView versionCancelView = view.findViewById(R.id.version_cancel);
        if (versionCancelView != null) {
            versionCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Polling is cleared before dismissing, so no further updates are reposted.
                    polling = false;
                    dismiss();
                    if (onCancelClick != null) {
                        onCancelClick.run();
                    }
                }
            });
        }
    }

    public void setOnUpdateClick(Runnable onUpdateClick) {
        this.onUpdateClick = onUpdateClick;
    }

    public void setOnCancelClick(Runnable onCancelClick) {
        this.onCancelClick = onCancelClick;
    }

    @Override
    public void onDestroyView() {
        // Stops the 100 ms reposting before the view is torn down.
        polling = false;
        super.onDestroyView();
    }

    public void showUpdatePrompt(long downloadId) {
        this.downloadId = downloadId;
        // Entering the install state ends the progress loop.
        polling = false;
        View view = getView();
        // With no view, only downloadId and polling change.
        if (view == null) return;
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.version_update_progress);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        TextView versionUpdateView = (TextView) view.findViewById(R.id.version_update);
        if (versionUpdateView != null) {
            versionUpdateView.setVisibility(View.VISIBLE);
            versionUpdateView.setText(R.string.dialog_text_o3);
            versionUpdateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a later downloadId takes effect.
                    ApiClient.getInstance().installDownloadedApk(v.getContext(), VersionUpdateDialog.this.downloadId);
                }
            });
        }
        TextView versionCancelView = (TextView) view.findViewById(R.id.version_cancel);
        if (versionCancelView != null) {
            int vis = forceUpdate ? View.GONE : View.VISIBLE;
            versionCancelView.setVisibility(vis);
            versionCancelView.setText(R.string.dialog_text_o1);
        }
    }

    public void startDownload(long downloadId) {
        View view = getView();
        // Unlike showUpdatePrompt, a missing view leaves downloadId and polling untouched and
        // starts nothing.
        if (view == null) return;
        this.downloadId = downloadId;
        polling = true;
        TextView versionUpdateView = (TextView) view.findViewById(R.id.version_update);
        if (versionUpdateView != null) {
            versionUpdateView.setVisibility(View.GONE);
        }
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.version_update_progress);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        TextView versionCancelView = (TextView) view.findViewById(R.id.version_cancel);
        if (versionCancelView != null) {
            if (forceUpdate) {
                versionCancelView.setVisibility(View.GONE);
            } else {
                versionCancelView.setVisibility(View.VISIBLE);
                versionCancelView.setText(R.string.dialog_text_o2);
            }
        }
        // update progress start
        handler.post(new Runnable() {
            // Posted rather than called, so the first query runs on the main looper after
            // startDownload returns.
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * Shows the percent done of the download (ApiClient.download); at 100 the dialog switches to
     * the install state.
     */
    public void setProgress(long percent) {
        // Leaves polling alone; e.g. percent 100 sets the bar to 100 of 100 and then switches to
        // the install state, which stops polling. If polling is active, the next updateProgress
        // resets the maximum to the byte total.
        View view = getView();
        if (view == null) return;
        ProgressBar progressView = (ProgressBar) view.findViewById(R.id.version_update_progress);
        if (progressView != null) {
            progressView.setMax(100);
            progressView.setProgress((int) percent);
        }
        if (percent >= 100) {
            showUpdatePrompt(downloadId);
        }
    }

    public final void updateProgress() {
        View view = getView();
        if (view == null) return;
        if (downloadManager == null) return;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            // The repost happens only inside this branch, so a missing download row ends the loop.
            if (cursor.moveToFirst()) {
                int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int currSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSize = cursor.getInt(totalSizeIndex);
                int currSize = cursor.getInt(currSizeIndex);
                // update progress
                ProgressBar progressView = (ProgressBar) view.findViewById(R.id.version_update_progress);
                if (progressView != null) {
                    // The bar uses raw byte counts as maximum and progress, not a percentage.
                    progressView.setMax(totalSize);
                    progressView.setProgress(currSize);
                }
                if (polling) {
                    // Self-reposting loop: each run schedules the next only while polling is still
                    // true.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    }, 100);
                }
            }
        }
        // The cursor is closed on every path once queried; each reposted run opens a fresh one.
        if (cursor != null) {
            cursor.close();
        }
    }
}
