/*
 * Drives a RecyclerView of video records. Every row uses one layout chosen from the list's status
 * and sub-status, and each layout has a view holder that selects, passes, checks, deletes or plays
 * records through requests on the host fragment. The adapter keeps the host only in a
 * SoftReference and hands it to holders when they are created; each holder re-reads its own
 * reference and skips UI work once the host is gone. updateData fills the rows and the shared
 * countdown map, which tickExpireCountdown decrements under LOCK and which Wait and Rerecord
 * holders read. A helper-dialog flag, fetched after setFragment, changes how checked records are
 * opened.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordPassResult;
import cn.fenvatec.app.result.VideoRecordSelectResult;
import cn.fenvatec.app.workstation.WSVideoRecordHelperActivity;
import cn.fenvatec.app.workstation.WSVideoRecordHelperFragment;
import cn.fenvatec.app.workstation.yaoqi.LookScriptFragment;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiRecordListFragment;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordDetailActivity;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordPlayerActivity;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordPlayerFragment;

import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class YaoQiRecordAdapter extends RecyclerView.Adapter
        implements FragmentAttachable {
    /**
     * Starts as an empty reference, so get() returns null until setFragment is called; every
     * reader also guards against a null reference.
     */
    public SoftReference<BaseFragment> hostRef = new SoftReference<>(null);
    /**
     * Sent as pharma_id with every request, and copied into holders when they are created and
     * bound.
     */
    public String pharmaId;

    /**
     * Backing list; updateData clears and refills this same instance rather than replacing it.
     */
    public List<VideoRecordListResult.VideoRecord> records = new ArrayList<>();

    /**
     * Static, so one monitor is shared by all adapter instances; it guards expireSeconds in
     * tickExpireCountdown and refreshExpireSeconds.
     */
    public static final byte[] LOCK = {0};
    /**
     * Status strings are compared as text in getItemViewType and updateData; null simply matches
     * nothing.
     */
    public String statusType;
    public String subStatus;
    /**
     * Remaining seconds per record id. Wait and Rerecord holders keep a reference to this same map
     * from creation, which is why updateData clears it instead of assigning a new one.
     */
    public Map<String, Integer> expireSeconds = new HashMap<>();
    /**
     * Result of the helper-dialog check; passed to Wait and Rerecord holders as their helper mode,
     * which makes openRecord start the helper screen.
     */
    public boolean showDialog = false;

    @Override
    public void setFragment(BaseFragment host) {
        // Only the adapter's reference changes; holders already created keep the host they were
        // given.
        this.hostRef = new SoftReference<>(host);
        // Without notify, rows that are already bound keep the old flag until they are bound
        // again.
        checkVideoRecordDialog(false);
    }

    public void requestDialogCheck() {
        // Same check, but every row is rebound when the answer arrives, so existing rows pick up
        // the new flag.
        checkVideoRecordDialog(true);
    }

    public void checkVideoRecordDialog(boolean notify) {
        BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
        if (host == null) return;
        Map<String, String> params = new HashMap<>();
        // Sends an empty parameter map. Only onResponse changes state: a failed or null result
        // clears the flag, while the failure and no-network callbacks leave it as it was.
        host.request(AppCBSApi.class, "checkVideoRecordHelperDialog", params,
                new ApiCallback<VideoRecordDialogResult>() {
                    @Override
                    public void onRequest(Call<VideoRecordDialogResult> call) {

                    }

                    @Override
                    public void onWaiting(Call<VideoRecordDialogResult> call) {

                    }

                    @Override
                    public void onResponse(Call<VideoRecordDialogResult> call,
                                           VideoRecordDialogResult result) {
                        if (result != null && result.isSuccess()) {
                            showDialog = result.isShow();
                        } else {
                            showDialog = false;
                        }
                        if (notify) notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<VideoRecordDialogResult> call,
                                          Throwable throwable) {

                    }

                    @Override
                    public void onNoNetwork(Call<VideoRecordDialogResult> call) {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position, so all rows share one layout. Example: statusType "3" gives 4
        // (rerecord) with subStatus "1", 5 (online) with "4", and 3 with any other sub-status;
        // statusType "1" gives 1, "2" gives 2, and anything else gives 0 (default).
        if ("1".equals(this.statusType)) {
            return 1;
        } else if ("2".equals(this.statusType)) {
            return 2;
        } else if ("3".equals(this.statusType)) {
            if ("1".equals(this.subStatus)) {
                return 4;
            } else if ("4".equals(this.subStatus)) {
                return 5;
            }
            return 3;
        }
        return 0;
    }

    public void removeRecord(VideoRecordListResult.VideoRecord record) {
        if (record == null) return;
        // indexOf matches by equals; a record not in the list gives -1, and the method returns
        // without notifying.
        int p = this.records.indexOf(record);
        if (p < 0 || p >= this.records.size()) return;
        this.records.remove(p);
        // Only the removed position is notified, so later rows shift without a full rebind;
        // expireSeconds keeps the removed id's entry.
        this.notifyItemRemoved(p);
    }

    /**
     * Counts every tracked id down by one second per call and reports ids that have just expired.
     * Negative values are clamped to 0 before the decrement, so a count reaches exactly 0 only
     * once: 1 becomes 0 and is reported, the next tick turns 0 into -1, and later ticks keep it at
     * -1 without reporting again. An id that starts at 0 or below is never reported.
     */
    public void tickExpireCountdown() {
        boolean timeout = false;
        StringBuilder sb = new StringBuilder();
        synchronized (LOCK) {
            // Calling put while iterating keySet works here because put only replaces values of
            // existing keys and does not change the HashMap's structure.
            for (String id : this.expireSeconds.keySet()) {
                Integer t = this.expireSeconds.get(id);
                if (t != null) {
                    int s = Math.max(t.intValue(), 0);
                    --s;
                    if (s == 0) {
                        // Ids are collected as a comma-separated list with a trailing comma, for
                        // example "a,b,".
                        sb.append(id).append(",");
                    }
                    timeout |= (s == 0);
                    this.expireSeconds.put(id, s);
                }
            }
        }
        // Every row is rebound on each tick, outside the lock, even when nothing expired.
        this.notifyDataSetChanged();
        if (timeout) {
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host != null) {
                Bundle b = new Bundle();
                b.putBoolean("Timeout", true);
                b.putString("IDs", sb.toString());
                // Expired ids go to the host as a local broadcast with a Timeout flag; nothing is
                // sent when the host is gone.
                host.sendLocalBroadcast("RefreshVideoRecordStatus", b);
            }
        }
    }

    public void updateData(List<VideoRecordListResult.VideoRecord> records,
                           String statusType, String subStatus, String pharmaId) {
        // Status and pharma id are stored first because getItemViewType, onCreateViewHolder and
        // onBindViewHolder all read them during the notify at the end.
        this.statusType = statusType;
        this.subStatus = subStatus;
        this.pharmaId = pharmaId;
        this.records.clear();
        // A null list leaves the adapter empty.
        if (records != null) {
            this.records.addAll(records);
        }
        this.expireSeconds.clear();
        // Countdowns are filled only for statusType "2", or "3" with subStatus "1". These are the
        // two cases mapped to Wait and Rerecord rows, the only holders given this map. Duplicate
        // ids keep the last record's value.
        if ("2".equals(statusType) ||
                ("3".equals(statusType) && "1".equals(subStatus))) {
            for (VideoRecordListResult.VideoRecord record : this.records) {
                this.expireSeconds.put(record.getId(), record.getExpireSeconds());
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type; the default holder matches no branch
        // and binds nothing. Select rows get the current pharmaId on each bind, because it may
        // have changed after the holder was created.
        if (holder instanceof SelectViewHolder) {
            ((SelectViewHolder) holder).pharmaId = this.pharmaId;
            ((SelectViewHolder) holder).bindSelect(this.records.get(position));
        } else if (holder instanceof WaitViewHolder) {
            ((WaitViewHolder) holder).bindWait(this.records.get(position), this.showDialog,
                    this.pharmaId);
        } else if (holder instanceof DoneDefaultViewHolder) {
            ((DoneDefaultViewHolder) holder).bindDone(this.records.get(position), this.subStatus);
        } else if (holder instanceof RerecordViewHolder) {
            ((RerecordViewHolder) holder).bindRerecord(this.records.get(position), this.showDialog,
                    this.pharmaId);
        } else if (holder instanceof OnlineViewHolder) {
            ((OnlineViewHolder) holder).bindOnline(this.records.get(position), this.subStatus);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives the host as it is now, which is null if setFragment was never
        // called or the reference was cleared; Wait and Rerecord holders also receive the shared
        // countdown map.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_yaoqi_video_record_recycler_select_item, parent, false);
            return new SelectViewHolder(view, this.hostRef.get(), this.pharmaId);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_yaoqi_record_recycler_wait_item, parent, false);
            return new WaitViewHolder(view, this.hostRef.get(), this.expireSeconds);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_yaoqi_record_recycler_done_default_item, parent, false);
            return new DoneDefaultViewHolder(view, this.hostRef.get());
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_yaoqi_video_record_recycler_done_rerecord_item, parent, false);
            return new RerecordViewHolder(view, this.hostRef.get(), this.expireSeconds);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_yaoqi_video_record_recycler_done_online_item, parent, false);
            return new OnlineViewHolder(view, this.hostRef.get());
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_default_item, parent, false);
            return new DefaultViewHolder(view, this.hostRef.get());
        }
    }

    /**
     * Row for statusType "1". It lets the user select a record or pass on it, each through a
     * server request, and plays a shrink animation after a successful selection.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> hostRef;
        /**
         * Shared by pass and select, so a holder has only one of those requests in flight; it is
         * set before sending and cleared in onResponse, onFailure and onNoNetwork.
         */
        public boolean submitting;
        public String pharmaId;

        public SelectViewHolder(View itemView, BaseFragment host, String pharmaId) {
            super(itemView);
            this.hostRef = new SoftReference<>(host);
            this.pharmaId = pharmaId;
            TextView actionTextView = itemView.findViewById(R.id.select_action_tip);
            if (actionTextView != null) {
                // The record comes from the view's tag, set in bindSelect, so one listener serves
                // whichever record the recycled row shows.
                actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof VideoRecordListResult.VideoRecord) {
                            SelectViewHolder.this.selectRecord(
                                    (VideoRecordListResult.VideoRecord) tag);
                        }
                    }
                });

            }


            View passView = itemView.findViewById(R.id.pass_action);
            if (passView != null) {
                passView.setOnClickListener(this::onPassClicked);
            }
        }

        /**
         * When the preference says to show the tip, passing waits for the dialog's confirm;
         * otherwise it goes ahead at once. Without a host nothing happens.
         */
        private void onPassClicked(View v) {
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            if (!SP.getInstance().shouldShowVideoRecordPassTip()) {
                onPassTagClicked(v);
                return;
            }
            PassTipDialog d = new PassTipDialog();
            d.setOnConfirmListener(() -> this.onPassTagClicked(v));
            d.show(host.getChildFragmentManager(), "WSVideoRecordPassTipDialog");
        }

        private void onPassTagClicked(View v) {
            Object tag = v.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                this.passRecord((VideoRecordListResult.VideoRecord) tag);
            }
        }

        // 动画开始/结束时调用，不保存状态
        public static boolean onAnimatingChanged(boolean animating) {
            return animating;
        }

        /**
         * A selected record shows a disabled, selected action with the alternate label and hides
         * the pass button, so it cannot be selected or passed again from this row.
         */
        @SuppressLint("SetTextI18n")
        public void bindSelect(VideoRecordListResult.VideoRecord record) {
            if (record == null) return;

            TextView titleView = this.itemView.findViewById(R.id.select_title);
            if (titleView != null) {
                titleView.setText(record.getTitle());
            }
            TextView descTextView = this.itemView.findViewById(R.id.select_desc);
            if (descTextView != null) {
                BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
                // Falls back to an empty description when the host is gone, since formatting needs
                // the host's resources.
                descTextView.setText(host == null ? "" :
                        host.formatResString(R.string.video_record_list_str_18, record.getFollowNum()));
            }

            TextView actionTextView = this.itemView.findViewById(R.id.select_action_tip);
            if (actionTextView != null) {
                actionTextView.setEnabled(!record.isSelected());
                actionTextView.setSelected(record.isSelected());
                actionTextView.setTag(record);
                actionTextView.setText(actionTextView.isSelected() ?
                        R.string.video_record_list_str_19_ : R.string.video_record_list_str_19);
            }

            View passView = this.itemView.findViewById(R.id.pass_action);
            if (passView != null) {
                passView.setTag(record);
                passView.setVisibility(record.isSelected() ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Pass request for one record. Returns early while another request is running, for a null
         * record, or without a host; otherwise it marks submitting and shows loading, then sends
         * qid and pharma_id.
         */
        public final void passRecord(VideoRecordListResult.VideoRecord record) {
            if (this.submitting) return;
            if (record == null) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            this.submitting = true;
            host.showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            params.put("pharma_id", this.pharmaId);
            host.request(AppCBSApi.class, "yaoQiPassVideoRecord", params,
                    new ApiCallback<VideoRecordPassResult>() {
                        @Override
                        public void onRequest(Call<VideoRecordPassResult> call) {
                            // onWaiting also routes here, so a waiting call keeps submitting set
                            // and the loading indicator shown.
                            submitting = true;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.showLoading();
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordPassResult> call) {
                            onRequest(call);
                        }

                        @Override
                        public void onResponse(Call<VideoRecordPassResult> call,
                                               VideoRecordPassResult result) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (result != null) {
                                if (result.isSuccess()) {
                                    // On success the list fragment is told about the passed record
                                    // only when the host is that fragment type; other hosts just
                                    // hide loading.
                                    if (host instanceof WSYaoQiRecordListFragment) {
                                        ((WSYaoQiRecordListFragment) host).onSelectRecordUpdated(record);
                                    }
                                    if (host != null) host.hideLoading();
                                } else {
                                    if (host != null) host.hideLoading();
                                    // Code 45001 skips the generic dialog here because the block
                                    // after submitting is cleared shows its own dialog, which
                                    // leads back to MainActivity.
                                    if (host != null && result.getCode() != 45001) {
                                        host.showConfirmDialog(result.getMsg(),
                                                host.getResString(R.string.video_record_str_17),
                                                null, null);
                                    }
                                }
                            } else {
                                if (host != null) host.hideLoading();
                                if (host != null)
                                    host.toast(host.getResString(R.string.error_network_error_tip));
                            }
                            // Cleared before the 45001 dialog is shown, so the row accepts new
                            // taps even while that dialog is up.
                            submitting = false;

                            if (host != null && result != null && result.getCode() == 45001) {
                                String msg = result.getMsg();
                                if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(host, msg, () -> {
                                    FragmentActivity a = host.getActivity();
                                    if (a != null)
                                        host.startActivity(new Intent(a, MainActivity.class));
                                    host.finish();
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoRecordPassResult> call, Throwable throwable) {
                            submitting = false;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.error_network_error_tip));
                        }

                        @Override
                        public void onNoNetwork(Call<VideoRecordPassResult> call) {
                            submitting = false;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.dialog_text_m2));
                        }
                    });
        }

        /**
         * Select request; uses the same guards and submitting rules as passRecord.
         */
        public final void selectRecord(VideoRecordListResult.VideoRecord record) {
            if (this.submitting) return;
            if (record == null) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            this.submitting = true;
            host.showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            params.put("pharma_id", this.pharmaId);
            host.request(AppCBSApi.class, "yaoQiselectVideoRecord", params,
                    new ApiCallback<VideoRecordSelectResult>() {
                        @Override
                        public void onRequest(Call<VideoRecordSelectResult> call) {
                            submitting = true;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.showLoading();
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordSelectResult> call) {
                            onRequest(call);
                        }

                        @Override
                        public void onResponse(Call<VideoRecordSelectResult> call,
                                               VideoRecordSelectResult result) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (result != null) {
                                if (result.isSuccess()) {
                                    // The record is marked selected locally before the fragment
                                    // and broadcast are notified, so any rebind shows the selected
                                    // state. The snapshot animation is then scheduled 300 ms
                                    // ahead.
                                    record.select();
                                    if (host instanceof WSYaoQiRecordListFragment) {
                                        ((WSYaoQiRecordListFragment) host).notifySelectChanged();
                                    }
                                    if (host != null)
                                        host.sendLocalBroadcast("VideoRecordSelectSuccess", null);
                                    // 播放动画
                                    SelectViewHolder.this.playSelectAnimation(300);
                                    if (host != null) host.hideLoading(250);
                                } else {
                                    if (host != null) host.hideLoading();
                                    if (host != null && result.getCode() != 45001) {
                                        host.showConfirmDialog(result.getMsg(),
                                                host.getResString(R.string.video_record_str_17),
                                                null, null);
                                    }
                                }
                            } else {
                                if (host != null) host.hideLoading();
                                if (host != null)
                                    host.toast(host.getResString(R.string.error_network_error_tip));
                            }
                            submitting = false;

                            if (host != null && result != null && result.getCode() == 45001) {
                                String msg = result.getMsg();
                                if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(host, msg, () -> {
                                    FragmentActivity a = host.getActivity();
                                    if (a != null)
                                        host.startActivity(new Intent(a, MainActivity.class));
                                    host.finish();
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoRecordSelectResult> call, Throwable throwable) {
                            submitting = false;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.error_network_error_tip));
                        }

                        @Override
                        public void onNoNetwork(Call<VideoRecordSelectResult> call) {
                            submitting = false;
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.dialog_text_m2));
                        }
                    });
        }

        /**
         * Snapshots the row and animates the copy inside the host's overlay container. Over 600 ms
         * the copy shrinks to nothing about its centre while sliding up to the container's top,
         * starting after delay milliseconds. Returns without animating when the snapshot or copy
         * fails, or when the host or either container view is missing.
         */
        public void playSelectAnimation(long delay) {
            // The cache is destroyed before it is enabled again, so the snapshot shows the row's
            // current, selected state rather than an older cached image.
            this.itemView.destroyDrawingCache();
            this.itemView.setDrawingCacheEnabled(true);
            Bitmap bm = this.itemView.getDrawingCache(true);
            if (bm == null || bm.isRecycled()) return;
            // 上一次的截图，动画结束后回收
            final Bitmap bitmap2 = WSYaoQiRecordListFragment.bitmap;
            // A copy is kept because the drawing-cache bitmap belongs to the view and is dropped
            // on the next destroyDrawingCache. The copy goes into a static field shared by all
            // holders.
            WSYaoQiRecordListFragment.bitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
            if (WSYaoQiRecordListFragment.bitmap == null
                    || WSYaoQiRecordListFragment.bitmap.isRecycled()) return;
            int[] location = new int[2];
            this.itemView.getLocationInWindow(location);

            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            View rootView = host == null ? null : host.findView(R.id.anim_container_root);
            RelativeLayout container =
                    host == null ? null : (RelativeLayout) host.findView(R.id.anim_container);
            // Both views come from the host, so when they are non-null the host is non-null too,
            // as dp2px below needs.
            if (rootView != null && container != null) {
                container.removeAllViews();
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(WSYaoQiRecordListFragment.bitmap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        WSYaoQiRecordListFragment.bitmap.getWidth(),
                        WSYaoQiRecordListFragment.bitmap.getHeight());
                int sh = this.getStatusBarHeight();
                int st = host.dp2px(44.0F);
                // Converts the row's window position into the container's space by removing the
                // status bar and a 44 dp bar. Example: row at y = 500 px, status bar 63 px, 44 dp
                // at density 3 = 132 px, giving a top margin of 305 px.
                params.topMargin = location[1] - sh - st;
                container.addView(imageView, params);

                rootView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);

                AnimationSet animationSet = new AnimationSet(true);
                // 缩小动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                // 移动动画
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                        -params.topMargin);

                // A vertical move of minus the top margin brings the image's top to the
                // container's top; in the example that is a move of -305 px.
                animationSet.addAnimation(translateAnimation);
                // 设置所执行动画的时间
                animationSet.setDuration(600);
                // 执行动画的方式
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

                // 为动画设置监听事件
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        SelectViewHolder.onAnimatingChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding and recycling are posted rather than done inside the callback, so
                        // they run after the animation's last frame. Only the previous snapshot is
                        // recycled; the one just shown stays in the static field until the next
                        // run.
                        container.post(() -> {
                            rootView.setVisibility(View.INVISIBLE);
                            container.setVisibility(View.INVISIBLE);
                            if (bitmap2 != null && !bitmap2.isRecycled()) bitmap2.recycle();
                        });
                        SelectViewHolder.onAnimatingChanged(false);
                    }
                });

                // The start waits delay milliseconds after the image is added; the select flow
                // passes 300.
                imageView.postDelayed(() -> imageView.startAnimation(animationSet), delay);
            }
        }

        /**
         * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
         * when it is not found, and then 0 is returned.
         */
        public final int getStatusBarHeight() {
            Resources resources = this.itemView.getResources();
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
            return 0;
        }
    }

    /**
     * Row for statusType "2". Its action checks the record with the server before opening it, and
     * its delete icon asks for confirmation before a remote delete.
     */
    public static class WaitViewHolder extends BaseRecordViewHolder {
        public WaitViewHolder(View itemView, BaseFragment host,
                              Map<String, Integer> expireSeconds) {
            super(itemView, host, expireSeconds);
            this.titleView = itemView.findViewById(R.id.wait_title);
            View actionView = itemView.findViewById(R.id.wait_action);
            if (actionView != null) {
                actionView.setOnClickListener(this::onWaitActionClick);
            }

            ImageView iv_delete = itemView.findViewById(R.id.iv_delete);
            if (iv_delete != null) {
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
            }
        }

        private void onWaitActionClick(View v) {
            // The record is read from titleView's tag, set in bindWait, not from the clicked view.
            Object tag = this.titleView == null ? null : this.titleView.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                checkRecord((VideoRecordListResult.VideoRecord) tag);
                BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
                // The event is tracked right after the check request is sent, whatever its
                // outcome.
                if (host != null) host.trackEvent("UGC_006");
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindWait(VideoRecordListResult.VideoRecord record, boolean showDialog,
                             String pharmaId) {
            if (record == null) return;
            // Helper mode and pharma id are refreshed on every bind because the holder can be
            // reused after the adapter's flag or pharma id changed.
            setHelperMode(showDialog);
            setPharmaId(pharmaId);

            ImageView waitScript = this.itemView.findViewById(R.id.wait_script);
            // Script status 2 shows the script marker; the same value sends openRecord to the
            // script screen when helper mode is off.
            if (record.getScript_status() == 2) {
                waitScript.setVisibility(View.VISIBLE);
            } else {
                waitScript.setVisibility(View.GONE);
            }

            View actionView = this.itemView.findViewById(R.id.wait_action);
            if (actionView != null) {
                actionView.setTag(record);
            }

            if (titleView != null) {
                titleView.setTag(record);
                titleView.setText(record.getTitle());
            }
            // setTitle is a no-op in this class, so the text set just above is what shows.
            setTitle(record.getTitle());
            refreshExpireSeconds(record.getId());
        }
    }

    /**
     * Row for statusType "3" with subStatus "1". It shows the review reason and lets the user
     * check the record again before reopening it.
     */
    public static class RerecordViewHolder extends BaseRecordViewHolder {
        public RerecordViewHolder(View itemView, BaseFragment host,
                                  Map<String, Integer> expireSeconds) {
            super(itemView, host, expireSeconds);
            this.titleView = itemView.findViewById(R.id.done_title);
            View actionView = itemView.findViewById(R.id.done_action);
            if (actionView != null) {
                actionView.setOnClickListener(this::onRerecordClick);
            }
        }

        private void onRerecordClick(View v) {
            Object tag = this.titleView == null ? null : this.titleView.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                checkRecord((VideoRecordListResult.VideoRecord) tag);
            }
        }

        /**
         * Unlike the base no-op, writes the title into titleView; bindRerecord relies on this
         * because it does not set the text directly.
         */
        @Override
        public void setTitle(String title) {
            if (this.titleView != null) {
                this.titleView.setText(title);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindRerecord(VideoRecordListResult.VideoRecord record, boolean showDialog,
                                 String pharmaId) {
            if (record == null) return;

            ImageView doneScript = itemView.findViewById(R.id.done_script);
            if (record.getScript_status() == 2) {
                doneScript.setVisibility(View.VISIBLE);
            } else {
                doneScript.setVisibility(View.GONE);
            }


            setHelperMode(showDialog);
            setPharmaId(pharmaId);

            View moreView = this.itemView.findViewById(R.id.done_more);
            if (moreView != null) {
                moreView.setTag(record);
            }

            View actionView = this.itemView.findViewById(R.id.done_action);
            if (actionView != null) {
                actionView.setTag(record);
            }

            if (titleView != null) {
                titleView.setTag(record);
            }
            setTitle(record.getTitle());
            refreshExpireSeconds(record.getId());

            TextView tipTextView = this.itemView.findViewById(R.id.done_reason);
            if (tipTextView != null) {
                // Shows the server's check reason for this record.
                tipTextView.setText(record.getCheckReason());
            }
        }
    }

    /**
     * Row for statusType "3" with any sub-status other than "1" or "4"; plays the shot video of a
     * finished record.
     */
    public static class DoneDefaultViewHolder extends HostViewHolder {
        public TextView doneTitle;
        public View doneScript;

        public DoneDefaultViewHolder(View itemView, BaseFragment host) {
            super(itemView, host);
            this.doneTitle = itemView.findViewById(R.id.done_title);
            doneScript = itemView.findViewById(R.id.done_script);
            View actionView = itemView.findViewById(R.id.rl_action);
            if (actionView != null) {
                actionView.setOnClickListener(this::onDoneActionClick);
            }
        }

        private void onDoneActionClick(View v) {
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            // The network is checked before the record is read, so an offline tap only shows a
            // toast.
            if (!SP.getInstance().isNetworkAvailable()) {
                host.toast(host.getResString(R.string.dialog_text_m2));
                return;
            }
            // The record comes from doneTitle's tag, which bindDone sets; a row never bound has no
            // tag, and the tap does nothing.
            Object tag = this.doneTitle == null ? null : this.doneTitle.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord record = (VideoRecordListResult.VideoRecord) tag;
                // 启动播放器
                Bundle b = new Bundle();
                b.putString("Title", record.getTitle());
                b.putString("VideoUrl", record.getShot_video_url());
                // DoneType is the sub-status that bindDone stored on the record, added only when
                // non-empty; the script text is added only when script status is 2.
                if (!TextUtils.isEmpty(record.getDoneType())) {
                    b.putString("DoneType", record.getDoneType());
                }
                if (record.getScript_status() == 2) {
                    b.putString("script", record.getScript_content());
                }
                host.startFragment(WSYaoQiVideoRecordPlayerFragment.class,
                        WSYaoQiVideoRecordPlayerActivity.class, b);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindDone(VideoRecordListResult.VideoRecord record, String subStatus) {
            if (record == null) return;
            // Writes the list's sub-status into the record itself, so the player bundle built on
            // click carries it.
            record.setDoneType(subStatus);
            View actionView = this.itemView.findViewById(R.id.done_action);
            if (actionView != null) {
                actionView.setTag(record);
            }
            if (doneTitle != null) {
                doneTitle.setTag(record);
                doneTitle.setText(record.getTitle());
            }
            TextView timeView = this.itemView.findViewById(R.id.done_desc);
            if (timeView != null) {
                timeView.setText(record.getShot_time());
            }
            if (record.getScript_status() == 2) {
                doneScript.setVisibility(View.VISIBLE);
            } else {
                doneScript.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Row for statusType "3" with subStatus "4"; plays the record's online video and passes its H5
     * link to the player.
     */
    public static class OnlineViewHolder extends HostViewHolder {
        public OnlineViewHolder(View itemView, BaseFragment host) {
            super(itemView, host);
            View actionView = itemView.findViewById(R.id.done_action);
            if (actionView != null) {
                // The listener passes the captured actionView, whose tag bindOnline sets, so the
                // record is read from that view.
                actionView.setOnClickListener(v -> onPlayClick(actionView, v));
            }
        }

        private void onPlayClick(View v, View clicked) {
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            if (!SP.getInstance().isNetworkAvailable()) {
                host.toast(host.getResString(R.string.dialog_text_m2));
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord record = (VideoRecordListResult.VideoRecord) tag;
                // 启动播放器
                Bundle b = new Bundle();
                b.putString("Title", record.getTitle());
                // Uses the online video URL instead of the shot URL that DoneDefaultViewHolder
                // sends, and adds OnlineH5Url.
                b.putString("VideoUrl", record.getOnlineVideoUrl());
                if (!TextUtils.isEmpty(record.getDoneType())) {
                    b.putString("DoneType", record.getDoneType());
                }
                if (record.getScript_status() == 2) {
                    b.putString("script", record.getScript_content());
                }
                b.putString("OnlineH5Url", record.getOnlineH5Url());

                host.startFragment(WSYaoQiVideoRecordPlayerFragment.class,
                        WSYaoQiVideoRecordPlayerActivity.class, b);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindOnline(VideoRecordListResult.VideoRecord record, String subStatus) {
            if (record == null) return;
            record.setDoneType(subStatus);
            View actionView = this.itemView.findViewById(R.id.done_action);
            if (actionView != null) {
                actionView.setTag(record);
            }
            TextView titleView = this.itemView.findViewById(R.id.done_title);
            if (titleView != null) {
                titleView.setText(record.getTitle());
            }

            ImageView doneScript = itemView.findViewById(R.id.done_script);
            // The script marker is always hidden for online rows, whatever the script status.
            doneScript.setVisibility(View.GONE);


        }
    }

    /**
     * Row for any unknown status type; onBindViewHolder binds nothing into it.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView, BaseFragment host) {
            super(itemView);
            new SoftReference<>(host);
        }
    }

    /**
     * Base for rows that need the host. A SoftReference lets the fragment be collected, so every
     * use re-reads and null-checks it.
     */
    public abstract static class HostViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseFragment> hostRef;

        public HostViewHolder(View itemView, BaseFragment host) {
            super(itemView);
            this.hostRef = new SoftReference<>(host);
        }
    }

    /**
     * Shared logic for Wait and Rerecord rows: the pre-record check, the choice of screen to open,
     * and remote delete. The subclass constructor must set titleView, because clicks and delete
     * read the record from its tag.
     */
    public abstract static class BaseRecordViewHolder extends HostViewHolder {
        public TextView titleView;
        public Map<String, Integer> expireSeconds;
        /**
         * Copied from the adapter's showDialog on each bind; decides the first branch in
         * openRecord.
         */
        public boolean helperMode = false;
        public String pharmaId;

        public BaseRecordViewHolder(View itemView, BaseFragment host,
                                    Map<String, Integer> expireSeconds) {
            super(itemView, host);
            this.expireSeconds = expireSeconds;
        }

        /**
         * No-op by default; RerecordViewHolder overrides it.
         */
        public void setTitle(String title) {
        }

        public void setHelperMode(boolean helperMode) {
            this.helperMode = helperMode;
        }

        public void setPharmaId(String pharmaId) {
            this.pharmaId = pharmaId;
        }

        public void refreshExpireSeconds(String qid) {
            if (TextUtils.isEmpty(qid)) return;
            if (this.expireSeconds == null) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            int seconds = 0;
            // Reads under the same LOCK that tickExpireCountdown holds while it updates the map.
            synchronized (LOCK) {
                Integer t = this.expireSeconds.get(qid);
                seconds = Math.max(t == null ? 0 : t.intValue(), 0);
            }
        }

        /**
         * Sends the record id and pharma id to the check endpoint. RecordCheckCallback then stores
         * the settings and calls back into this holder's applyCheckResult and openRecord.
         */
        public void checkRecord(VideoRecordListResult.VideoRecord record) {
            if (record == null) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            params.put("pharma_id", this.pharmaId);
            host.request(AppCBSApi.class, "yaoQiCheckVideoRecord", params,
                    new RecordCheckCallback(this, record));
        }

        /**
         * Chooses the next screen in this order: helper mode comes first; then script status 2
         * opens the script view with lower-case keys and type "pharma"; otherwise the detail
         * activity opens after the record type is set to "ugc". An empty qid or a missing host
         * does nothing. Example: helperMode false with scriptStatus 2 opens LookScriptFragment.
         */
        public void openRecord(String qid, String title, int scriptStatus) {
            if (TextUtils.isEmpty(qid)) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            if (this.helperMode) {

                Bundle b = new Bundle();
                b.putString("Id", qid);
                b.putString("Title", title);
                host.startFragment(WSVideoRecordHelperFragment.class,
                        WSVideoRecordHelperActivity.class, b);

            } else if (scriptStatus == 2) {
                Bundle b = new Bundle();
                b.putString("id", qid);
                b.putString("pharma_id", this.pharmaId);
                b.putString("type", "pharma");
                host.startFragment(LookScriptFragment.class, b);
            } else {
                // The record type is set globally before the activity starts.
                AppInitializer.setRecordType("ugc");
                Intent i = new Intent(host.getActivity(), WSYaoQiVideoRecordDetailActivity.class);
                i.putExtra("Id", qid);
                i.putExtra("Title", title);
                host.startActivity(i);
            }
        }

        /**
         * Builds the delete confirmation from titleView's tag. With no titleView the dialog gets
         * no arguments and the record stays null, so confirming reaches deleteRemote, which
         * returns on null.
         */
        public void showDeleteDialog() {
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            DeleteItemDialog dialog = new DeleteItemDialog();
            VideoRecordListResult.VideoRecord record = null;
            if (this.titleView != null) {
                Bundle b = new Bundle();
                Object tag = this.titleView.getTag();
                if (tag instanceof VideoRecordListResult.VideoRecord) {
                    record = (VideoRecordListResult.VideoRecord) tag;
                    b.putString("Title", record.getTitle());
                }
                dialog.setArguments(b);
            }
            VideoRecordListResult.VideoRecord finalRecord = record;
            dialog.setOnConfirmListener(() -> deleteRecord(finalRecord));
            dialog.show(host.getChildFragmentManager(), "WSVideoRecordDeleteItemDialog");

        }

        private void deleteRecord(VideoRecordListResult.VideoRecord record) {
            deleteRemote(record);
        }

        /**
         * Deletes the record on the server. On success the list fragment is told through
         * onWaitRecordUpdated and a local broadcast is sent; 45001 gets the same dialog back to
         * MainActivity as in the pass and select requests.
         */
        public final void deleteRemote(VideoRecordListResult.VideoRecord record) {
            if (record == null) return;
            BaseFragment host = this.hostRef == null ? null : this.hostRef.get();
            if (host == null) return;
            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            params.put("pharma_id", this.pharmaId);
            host.request(AppCBSApi.class, "yaoQiDelVideoRecord", params,
                    new ApiCallback<VideoRecordPassResult>() {
                        @Override
                        public void onRequest(Call<VideoRecordPassResult> call) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.showLoading();
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordPassResult> call) {
                            onRequest(call);
                        }

                        @Override
                        public void onResponse(Call<VideoRecordPassResult> call,
                                               VideoRecordPassResult result) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (result != null) {
                                if (result.isSuccess()) {
                                    if (host instanceof WSYaoQiRecordListFragment) {
                                        ((WSYaoQiRecordListFragment) host).onWaitRecordUpdated(record);
                                    }
                                    if (host != null)
                                        host.sendLocalBroadcast("VideoRecordUnselectRemoteSuccess", null);

                                    if (host != null) host.hideLoading();
                                } else {
                                    if (host != null) host.hideLoading();
                                    if (host != null && result.getCode() != 45001) {
                                        host.showConfirmDialog(result.getMsg(),
                                                host.getResString(R.string.video_record_str_17),
                                                null, null);
                                    }
                                }
                            } else {
                                if (host != null) host.hideLoading();
                                if (host != null)
                                    host.toast(host.getResString(R.string.error_network_error_tip));
                            }

                            if (host != null && result != null && result.getCode() == 45001) {
                                String msg = result.getMsg();
                                if (!TextUtils.isEmpty(msg)) SP.getInstance().showErrorDialog(host, msg, () -> {
                                    FragmentActivity a = host.getActivity();
                                    if (a != null)
                                        host.startActivity(new Intent(a, MainActivity.class));
                                    host.finish();
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoRecordPassResult> call, Throwable throwable) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.error_network_error_tip));
                        }

                        @Override
                        public void onNoNetwork(Call<VideoRecordPassResult> call) {
                            BaseFragment host = hostRef == null ? null : hostRef.get();
                            if (host != null) host.hideLoading();
                            if (host != null) host.toast(host.getResString(R.string.dialog_text_m2));
                        }
                    });
        }

        /**
         * Copies each beauty and face-shaping value from the check result into AppInitializer's
         * static settings. RecordCheckCallback calls this on success before the record is opened,
         * and result must be non-null.
         */
        public final void applyCheckResult(VideoRecordCheckResult result) {
            AppInitializer.setBeautifyModeOn(result.getBeautify_mode_on_new());
            AppInitializer.setFaceEyeStrength(result.getFace_eyestrength());
            AppInitializer.setFaceThinning(result.getFace_thinning());
            AppInitializer.setFaceNarrow(result.getFace_narrow());
            AppInitializer.setFaceChin(result.getFace_chin());
            AppInitializer.setFaceV(result.getFace_v());
            AppInitializer.setFaceSmall(result.getFace_small());
            AppInitializer.setFaceNose(result.getFace_nose());
            AppInitializer.setFaceForehead(result.getFace_forehead());
            AppInitializer.setFaceMouth(result.getFace_mouth());
            AppInitializer.setFacePhiltrum(result.getFace_philtrum());
            AppInitializer.setFaceLongNose(result.getFace_long_nose());
            AppInitializer.setFaceEyeSpace(result.getFace_eye_space());
            AppInitializer.setFaceSmile(result.getFace_smile());
            AppInitializer.setFaceEyeRotate(result.getFace_eye_rotate());
            AppInitializer.setFaceCanthus(result.getFace_canthus());
            AppInitializer.setRuddy(result.getRunddy());
            AppInitializer.setWhiten(result.getWriten());
            AppInitializer.setBlur(result.getBlur());
            AppInitializer.setSharpen(result.getSharpen());
            AppInitializer.setNewWhitenStrength(result.getNewwhitenstrength());
            AppInitializer.setQualityStrength(result.getQualitystrength());

        }
    }
}
