/*
 * Drives a RecyclerView of video-recording tasks. Every row in one list shares a single layout,
 * chosen from the list type and sub type passed to setRecords. The adapter holds the records, a
 * quota flag, a helper flag fetched from the server, and a map of seconds left per record id.
 * decrementExpireTimers counts that map down, and countdown holders read it under a shared static
 * lock. Holders keep a soft reference to the hosting fragment and call the server through it to
 * select, unselect, pass, check, extend time and delete, then update the fragment, SP counters and
 * local broadcasts. Call setFragment before any rows are created, because each holder captures the
 * fragment current at its creation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordPassResult;
import cn.fenvatec.app.result.VideoRecordSelectResult;
import cn.fenvatec.app.workstation.WSVideoRecordDetailActivity;
import cn.fenvatec.app.workstation.WSVideoRecordHelperActivity;
import cn.fenvatec.app.workstation.WSVideoRecordHelperFragment;
import cn.fenvatec.app.workstation.WSVideoRecordItemMore2Actions;
import cn.fenvatec.app.workstation.WSVideoRecordItemMoreActions;
import cn.fenvatec.app.workstation.WSVideoRecordListFragment;
import cn.fenvatec.app.workstation.WSVideoRecordPlayerActivity;
import cn.fenvatec.app.workstation.WSVideoRecordPlayerFragment;
import cn.fenvatec.app.workstation.yaoqi.LookScriptFragment;

import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class VideoRecordAdapter extends RecyclerView.Adapter implements FragmentAttachable {
    /**
     * Single monitor for the expiry map; the read in bindCountdown and the loop in
     * decrementExpireTimers both synchronize on it.
     */
    private static final byte[] lock = {0};
    /**
     * Soft reference, so the adapter does not keep the fragment alive; it holds null until
     * setFragment is called.
     */
    private SoftReference<BaseFragment> fragmentRef;
    private List<VideoRecordListResult.VideoRecord> records = new ArrayList<>();
    private String listType;
    private String subType;
    /**
     * Recomputed only in setRecords from SP's selectable count; when false, select buttons are
     * disabled except on rows already selected.
     */
    private boolean hasQuota = true; // 是否还有名额可以精选
    /**
     * Seconds left per record id. The adapter passes this same map object to every wait and
     * rerecord holder, and only list type 2, or list type 3 with sub type 1, fills it.
     */
    private Map<String, Integer> expireSecondsById = new HashMap<>();
    /**
     * Set by the helper-dialog request and passed to wait and rerecord holders as their helper
     * mode, which sends openDetail to the helper page instead.
     */
    private boolean helperShown = false; // ugc助手是否被展示过

    public VideoRecordAdapter() {
        fragmentRef = new SoftReference<>(null);
    }

    @Override
    public void setFragment(BaseFragment fragment) {
        // Replaces the reference and fetches the helper flag without redrawing rows; holders
        // created earlier keep the fragment they captured.
        fragmentRef = new SoftReference<>(fragment);
        loadHelperDialog(false);
    }

    public void reloadHelperDialog() {
        // Unlike setFragment, this redraws every row once the flag arrives, so holders already
        // bound pick up the new helper mode.
        loadHelperDialog(true);
    }

    private void loadHelperDialog(boolean shouldRefresh) {
        BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment == null) {
            return;
        }

        // The request sends no parameters; no-network and failure leave helperShown as it was.
        fragment.request(AppCBSApi.class, "checkVideoRecordHelperDialog", new HashMap<>(), new ApiCallback<VideoRecordDialogResult>() {
            @Override
            public void onRequest(Call<VideoRecordDialogResult> call) {
            }

            @Override
            public void onResponse(Call<VideoRecordDialogResult> call, VideoRecordDialogResult result) {
                if (result != null && result.isSuccess()) {
                    // A failed or empty reply resets the flag to false rather than keeping the
                    // previous value.
                    helperShown = result.isShow();
                } else {
                    helperShown = false;
                }

                if (shouldRefresh) {
                    // 通知刷新
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNoNetwork(Call<VideoRecordDialogResult> call) {
            }

            @Override
            public void onFailure(Call<VideoRecordDialogResult> call, Throwable t) {
            }

            @Override
            public void onWaiting(Call<VideoRecordDialogResult> call) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on list and sub type, never on position. List 1 gives select rows
        // (1), list 2 gives wait rows (2). List 3 gives rerecord (4) for sub type 1, online (5)
        // for sub type 4 and done (3) for any other sub type. Anything else gives the default row
        // (0).
        if ("1".equals(listType)) {
            return 1;
        } else if ("2".equals(listType)) {
            return 2;
        } else if ("3".equals(listType)) {
            if ("1".equals(subType)) {
                return 4;
            } else if ("4".equals(subType)) {
                return 5;
            } else {
                return 3;
            }
        }
        return 0;
    }

    public void removeRecord(VideoRecordListResult.VideoRecord result) {
        if (result == null) {
            return;
        }

        // indexOf relies on the record's equals. A record not in the list gives -1, and then
        // nothing is removed or notified.
        int index = records.indexOf(result);
        if (index >= 0 && index < records.size()) {
            records.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Base for rows that need the hosting fragment and the appeal dialog; it holds the fragment
     * captured at creation.
     */
    public static class BaseRecordViewHolder extends RecyclerView.ViewHolder {
        SoftReference<BaseFragment> fragmentRef;

        public BaseRecordViewHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView);
            fragmentRef = new SoftReference<>(fragment);
        }

        protected void showAppealDialog(VideoRecordListResult.VideoRecord result) {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (result == null) {
                return;
            }

            if (!SP.getInstance().isNetworkAvailable()) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                return;
            }

            // A record that is appealable but has withdraw status 3 gets the tip_text_44 toast
            // instead of the dialog.
            if (result.appealable() && "3".equals(result.getWithdrawStatus())) {
                fragment.toast(fragment.getResString(R.string.tip_text_44));
                return;
            }

            Bundle args = new Bundle();
            // The dialog receives the answer id and any earlier appeal text through its arguments.
            args.putString("AnswerId", result.getAnswerId());
            args.putString("AppealContent", result.getAppealContent());
            VideoRecordAppealDialog dialog = new VideoRecordAppealDialog();
            dialog.setArguments(args);
            dialog.show(fragment.getChildFragmentManager(), "VideoRecordAppealDialog");
        }
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView);
            SoftReference<BaseFragment> fragmentRef = new SoftReference<>(fragment);
        }
    }

    /**
     * Row in the selection list. Tapping selects or unselects through the server, and a successful
     * select flies a snapshot of the row upward. The pass button asks the server to pass the
     * record, optionally after a tip dialog.
     */
    public static class SelectViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so one running fly animation blocks select taps on every SelectViewHolder, not
         * only this one.
         */
        public static boolean isAnimating = false;
        /**
         * Per-holder guard that drops repeated select, unselect or pass taps while a request is in
         * flight. It is set before the request and cleared in the response, no-network and failure
         * callbacks.
         */
        boolean isRequesting;
        private SoftReference<BaseFragment> fragmentRef;

        SelectViewHolder(@NonNull final View itemView, BaseFragment fragment) {
            super(itemView);
            fragmentRef = new SoftReference<>(fragment);

            // 精选/取消精选
            View select = itemView.findViewById(R.id.select_action);
            if (select != null) {
                // The record is read from the button's tag, which bindRecord sets, so a tap acts
                // on whatever record the reused row currently shows.
                select.setOnClickListener(this::onSelectClick);
            }

            // 帮我精选
            View pass = itemView.findViewById(R.id.pass_action);
            if (pass != null) {
                pass.setOnClickListener(this::onPassClick);
            }
        }

        private void onSelectClick(View v) {
            // 正在开启精选动画, 不允许操作
            if (isAnimating) return;

            // 精选或者取消精选
            Object obj = v.getTag();
            // The record's current selected state picks the call: selected records are unselected,
            // all others are selected.
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                if (data.isSelected()) {
                    unselectRecord(data);
                } else {
                    selectRecord(data);
                }
            }
        }

        private void onPassConfirmed(View view) {
            Object obj = view.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord record = (VideoRecordListResult.VideoRecord) obj;
                passRecord(record);
            }
        }

        private void onPassClick(View view) {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            // When SP says the pass tip is due, the pass waits for the dialog's confirm; otherwise
            // it runs at once. Without a fragment it also takes the direct path, and passRecord
            // then returns early.
            if (fragment != null && SP.getInstance().shouldShowVideoRecordPassTip()) {
                PassTipDialog dialog = new PassTipDialog();
                dialog.setOnConfirmListener(() -> onPassConfirmed(view));
                dialog.show(fragment.getChildFragmentManager(), "WSVideoRecordPassTipDialog");
            } else {
                Object obj = view.getTag();
                if (obj instanceof VideoRecordListResult.VideoRecord) {
                    VideoRecordListResult.VideoRecord record = (VideoRecordListResult.VideoRecord) obj;
                    passRecord(record);
                }
            }
        }

        /**
         * 获取状态栏高度
         */
        private int getStatusBarHeight() {
            int result = 0;
            Resources resources = itemView.getResources();
            // Looks up the platform status_bar_height dimension and returns 0 when that resource
            // is not found.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
            return result;
        }

        /**
         * Follows the same guard-then-request pattern as selectRecord. On success it only hands
         * the record to the list fragment's selected list; the local selected state and the quota
         * count are left unchanged here.
         */
        private void passRecord(VideoRecordListResult.VideoRecord record) {
            if (isRequesting) {
                return;
            }

            if (record == null) {
                return;
            }

            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // The flag and loading are set here as well as in onRequest, so a second tap before
            // the callback starts is already blocked.
            isRequesting = true;
            fragment.showLoading();

            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            fragment.request(AppCBSApi.class, "passVideoRecord", params, new ApiCallback<VideoRecordPassResult>() {
                @Override
                public void onRequest(Call<VideoRecordPassResult> call) {
                    isRequesting = true;
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                }

                @Override
                public void onResponse(Call<VideoRecordPassResult> call, VideoRecordPassResult result) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (result != null) {
                        if (result.isSuccess()) {
                            // The record is added only when the host is the list fragment; other
                            // hosts just hide loading.
                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).addSelectRecord(record);
                            }

                            if (fragment != null) {
                                fragment.hideLoading();
                            }
                        } else {
                            if (fragment != null) {
                                fragment.hideLoading();
                            }

                            // Code 45001 skips this dialog and is handled after isRequesting is
                            // cleared.
                            if (fragment != null && 45001 != result.getCode()) {
                                fragment.showConfirmDialog(result.getMsg(), fragment.getResString(R.string.video_record_str_17), null, null);
                            }
                        }
                    } else {
                        if (fragment != null) {
                            fragment.hideLoading();
                        }

                        if (fragment != null) {
                            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                        }
                    }

                    // Cleared before the 45001 dialog, so the guard is not left set while that
                    // dialog is open.
                    isRequesting = false;

                    // 45001: 提示后跳转首页
                    if (fragment != null && result != null && 45001 == result.getCode()) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg, () -> {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    fragment.startActivity(intent);
                                }
                                fragment.finish();
                            });
                        }
                    }
                }

                @Override
                public void onNoNetwork(Call<VideoRecordPassResult> call) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                    }
                    isRequesting = false;
                }

                @Override
                public void onFailure(Call<VideoRecordPassResult> call, Throwable t) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                    }
                    isRequesting = false;
                }

                @Override
                public void onWaiting(Call<VideoRecordPassResult> call) {
                    onRequest(call);
                }
            });
        }

        /**
         * Sends selectVideoRecord with the record id. On success it marks the record selected,
         * uses up one quota in SP, tells the list fragment and broadcast listeners, and starts the
         * fly animation.
         */
        private void selectRecord(final VideoRecordListResult.VideoRecord record) {
            if (isRequesting) {
                return;
            }

            if (record == null) {
                return;
            }

            final BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            isRequesting = true;
            fragment.showLoading();

            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            fragment.request(AppCBSApi.class, "selectVideoRecord", params, new ApiCallback<VideoRecordSelectResult>() {
                @Override
                public void onRequest(Call<VideoRecordSelectResult> call) {
                    isRequesting = true;
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                }

                @Override
                public void onResponse(Call<VideoRecordSelectResult> call, VideoRecordSelectResult result) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (result != null) {
                        if (result.isSuccess()) {
                            // Local state flips first, so the next tap on this row takes the
                            // unselect path.
                            record.select();

                            // One quota is used up and clamped at zero: a count of 3 stores "2",
                            // and a count of 0 stores "0".
                            String dec = String.valueOf(Math.max(0, SP.getInstance().getSelectableCount() - 1));
                            SP.getInstance().setNumericText(dec);

                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).notifySelectListChanged();
                            }

                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).setSelectCount(dec);
                            }

                            if (fragment != null) {
                                fragment.sendLocalBroadcast("VideoRecordSelectSuccess", null);
                            }

                            // The snapshot animation starts after a 300 ms delay and then runs for
                            // 600 ms.
                            playFlyAnimation(300);
                            if (fragment != null) {
                                fragment.hideLoading(250);
                            }
                        } else {
                            if (fragment != null) {
                                fragment.hideLoading();
                            }

                            if (fragment != null && 45001 != result.getCode()) {
                                fragment.showConfirmDialog(result.getMsg(), fragment.getResString(R.string.video_record_str_17), null, null);
                            }
                        }
                    } else {
                        if (fragment != null) {
                            fragment.hideLoading();
                        }

                        if (fragment != null) {
                            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                        }
                    }

                    isRequesting = false;

                    // 45001: 提示后跳转首页
                    if (fragment != null && result != null && 45001 == result.getCode()) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg, () -> {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    fragment.startActivity(intent);
                                }
                                fragment.finish();
                            });
                        }
                    }
                }

                @Override
                public void onNoNetwork(Call<VideoRecordSelectResult> call) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                    }
                    isRequesting = false;
                }

                @Override
                public void onFailure(Call<VideoRecordSelectResult> call, Throwable t) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                    }
                    isRequesting = false;
                }

                @Override
                public void onWaiting(Call<VideoRecordSelectResult> call) {
                    onRequest(call);
                }
            });
        }

        /**
         * Mirror of selectRecord for unselectVideoRecord: it clears the selected state, gives one
         * quota back, notifies, and plays no animation.
         */
        private void unselectRecord(final VideoRecordListResult.VideoRecord record) {
            if (isRequesting) {
                return;
            }

            if (record == null) {
                return;
            }

            final BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            isRequesting = true;
            fragment.showLoading();

            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            fragment.request(AppCBSApi.class, "unselectVideoRecord", params, new ApiCallback<VideoRecordSelectResult>() {
                @Override
                public void onRequest(Call<VideoRecordSelectResult> call) {
                    isRequesting = true;
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                }

                @Override
                public void onResponse(Call<VideoRecordSelectResult> call, VideoRecordSelectResult result) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (result != null) {
                        if (result.isSuccess()) {
                            record.unselect();
                            // The quota goes back up with no cap applied here: a count of 2 stores
                            // "3".
                            String add = String.valueOf(SP.getInstance().getSelectableCount() + 1);
                            SP.getInstance().setNumericText(add);

                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).notifySelectListChanged();
                            }

                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).setSelectCount(add);
                            }

                            if (fragment != null) {
                                // This path broadcasts VideoRecordUnselectLocalSuccess, while the
                                // countdown holder's unselect broadcasts
                                // VideoRecordUnselectRemoteSuccess.
                                fragment.sendLocalBroadcast("VideoRecordUnselectLocalSuccess", null);
                            }

                            if (fragment != null) {
                                fragment.hideLoading(250);
                            }
                        } else {
                            if (fragment != null) {
                                fragment.hideLoading();
                            }

                            if (fragment != null && 45001 != result.getCode()) {
                                fragment.showConfirmDialog(result.getMsg(), fragment.getResString(R.string.video_record_str_17), null, null);
                            }
                        }
                    } else {
                        if (fragment != null) {
                            fragment.hideLoading();
                        }

                        if (fragment != null) {
                            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                        }
                    }

                    isRequesting = false;

                    // 45001: 提示后跳转首页
                    if (fragment != null && result != null && 45001 == result.getCode()) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg, () -> {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    fragment.startActivity(intent);
                                }
                                fragment.finish();
                            });
                        }
                    }
                }

                @Override
                public void onNoNetwork(Call<VideoRecordSelectResult> call) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                    }
                    isRequesting = false;
                }

                @Override
                public void onFailure(Call<VideoRecordSelectResult> call, Throwable t) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                    }
                    isRequesting = false;
                }

                @Override
                public void onWaiting(Call<VideoRecordSelectResult> call) {
                    onRequest(call);
                }
            });
        }

        /**
         * item 截图缩小并向上飞出的动画
         */
        public void playFlyAnimation(long dl) {
            // 获取 item 截图
            itemView.destroyDrawingCache();
            // The stale cache is destroyed first so the snapshot shows the row as it is bound now.
            itemView.setDrawingCacheEnabled(true);
            Bitmap bitmapShadow = itemView.getDrawingCache(true);
            if (bitmapShadow == null || bitmapShadow.isRecycled()) {
                return;
            }

            // 回收之前的 Bitmap
            Bitmap temp = WSVideoRecordListFragment.cachedBitmap;
            // The copy lives in a static field on the list fragment, so it outlives this holder.
            // The previous bitmap is held in bitmapPre and recycled only after the new animation
            // ends.
            WSVideoRecordListFragment.cachedBitmap = bitmapShadow.copy(Bitmap.Config.ARGB_8888, false);
            bitmapShadow = WSVideoRecordListFragment.cachedBitmap;
            if (bitmapShadow == null || bitmapShadow.isRecycled()) {
                return;
            }
            final Bitmap bitmapPre = temp;

            int[] location = new int[2];
            itemView.getLocationInWindow(location);

            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            final View animRootContainer = fragment == null ? null : fragment.findView(R.id.anim_container_root);
            final RelativeLayout animRootLayout = fragment == null ? null : (RelativeLayout) fragment.findView(R.id.anim_container);
            // Without both animation containers the method returns here, but the cached bitmap has
            // already been replaced.
            if (animRootContainer == null || animRootLayout == null) {
                return;
            }

            // Set before the delayed start, so select taps are also blocked during the 300 ms
            // wait.
            isAnimating = true;
            // Removes the previous snapshot view so only one flying copy is on screen.
            animRootLayout.removeAllViews();

            // Item 截屏 ImageView
            final ImageView imageView = new ImageView(animRootLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(WSVideoRecordListFragment.cachedBitmap);
            RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(
                    WSVideoRecordListFragment.cachedBitmap.getWidth(), WSVideoRecordListFragment.cachedBitmap.getHeight());
            // Places the copy over the row. For example, a row at window y 600 with a 72 px status
            // bar and 44 dp equal to 132 px gives a top margin of 396.
            lpContainer.topMargin = location[1] - getStatusBarHeight() - fragment.dp2px(44.0f);
            animRootLayout.addView(imageView, lpContainer);
            animRootContainer.setVisibility(View.VISIBLE);
            animRootLayout.setVisibility(View.VISIBLE); // 显示 ImageView

            // 动画
            AnimationSet set = new AnimationSet(true);
            // Shrinks from full size to nothing around the image's centre.
            Animation ztA = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Moves up by exactly the top margin, so the copy ends at the container's top while it
            // shrinks; both run together for 600 ms.
            Animation txA = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, -lpContainer.topMargin);
            set.addAnimation(ztA);
            set.addAnimation(txA);
            set.setDuration(600);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    SelectViewHolder.isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding and recycling are posted to the layout's message queue rather than
                    // run inside the end callback.
                    animRootLayout.post(() -> {
                        animRootContainer.setVisibility(View.INVISIBLE);
                        animRootLayout.setVisibility(View.INVISIBLE); // 隐藏 ImageView
                        if (bitmapPre != null && !bitmapPre.isRecycled()) {
                            bitmapPre.recycle(); // Recycle
                        }
                    });
                    // The static flag clears right away, before the posted hide runs.
                    SelectViewHolder.isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // not used
                }
            });

            // 延迟开始动画
            imageView.postDelayed(() -> imageView.startAnimation(set), dl);
        }

        @SuppressLint("SetTextI18n")
        public void bindRecord(VideoRecordListResult.VideoRecord record, boolean hasQuota) {
            if (record == null) {
                return;
            }

            TextView titleView = itemView.findViewById(R.id.select_title);
            if (titleView != null) {
                titleView.setText(record.getTitle());
            }

            TextView descView = itemView.findViewById(R.id.select_desc);
            if (descView != null) {
                BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                // The description formats the follow count into video_record_list_str_18; without
                // a fragment it is left empty.
                descView.setText(fragment == null ? "" : fragment.formatResString(R.string.video_record_list_str_18, record.getFollowNum()));
            }

            View select = itemView.findViewById(R.id.select_action);
            if (select != null) {
                select.setTag(record);
                // Selected rows stay enabled even with no quota left, so they can still be
                // unselected.
                select.setEnabled(hasQuota || record.isSelected()); // 还有名额或已精选时可操作
            }

            TextView selectTip = itemView.findViewById(R.id.select_action_tip);
            if (selectTip != null) {
                selectTip.setEnabled(hasQuota || record.isSelected()); // 还有名额或已精选时可操作
                selectTip.setSelected(record.isSelected());
                // The text follows the selected state just set: video_record_list_str_19_ for
                // selected rows, video_record_list_str_19 otherwise.
                selectTip.setText(selectTip.isSelected() ? R.string.video_record_list_str_19_ : R.string.video_record_list_str_19);
            }

            // 帮我精选
            View pass = itemView.findViewById(R.id.pass_action);
            if (pass != null) {
                pass.setTag(record);
                pass.setVisibility(record.isSelected() ? View.GONE : View.VISIBLE); // 如果已经精选了则隐藏帮我精选
            }
        }
    }

    /**
     * Shared base for rows with a countdown, used by wait and rerecord rows. Subclasses must
     * assign titleView and descView, which title binding, countdown and the delete dialog depend
     * on. The record to act on is read from titleView's tag.
     */
    public abstract static class CountdownViewHolder extends BaseRecordViewHolder {
        boolean helperMode = false;
        /**
         * The adapter's map object itself, so each decrement shows up at the next bind.
         */
        Map<String, Integer> expireMap;
        TextView titleView;
        TextView descView;
        Drawable deleteIcon;
        /**
         * Tapping the trailing delete icon in the title opens the delete dialog.
         */
        ClickableSpan scriptClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showDeleteDialog();
            }
        };

        CountdownViewHolder(@NonNull View itemView, BaseFragment fragment, Map<String, Integer> expireMap) {
            super(itemView, fragment);
            // ImageSpan needs bounds to draw, so they are set to the drawable's intrinsic size
            // once, here.
            deleteIcon = itemView.getContext().getResources().getDrawable(R.drawable.vr_wait_item_delete);
            if (null != deleteIcon)
                deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
            this.expireMap = expireMap;
        }

        public void setHelperMode(boolean helperMode) {
            this.helperMode = helperMode;
        }

        public void bindTitle(String title, Boolean hasScript) {
            if (titleView == null) {
                return;
            }
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());

            SpannableString spannableString;
            // With a script, a leading space is added and covered by the script icon span.
            if (hasScript) {
                spannableString = new SpannableString(" " + title + "   ");

                ScriptIconSpan imgSpan = new ScriptIconSpan(itemView.getContext(), R.drawable.icon_script);
                spannableString.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                spannableString = new SpannableString(title + "   ");
            }

            // The delete icon and its click span cover index title.length()+1. For title "Ab"
            // without a script, the text is "Ab   " and the icon sits at index 3, the second
            // trailing space. With a script, " Ab   " shifts everything by one, so index 3 is the
            // first trailing space.
            spannableString.setSpan(new ImageSpan(deleteIcon, ImageSpan.ALIGN_BOTTOM), title.length() + 1, title.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(scriptClickSpan, title.length() + 1, title.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleView.setText(spannableString);
        }


        /**
         * Shows the delete confirmation for the record in titleView's tag; confirming unselects
         * that record on the server.
         */
        public void showDeleteDialog() {
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null)
                return;

            DeleteItemDialog dialog = new DeleteItemDialog();
            // If the tag holds no record, the dialog gets no title, and confirming calls unselect
            // with null, which returns at once.
            VideoRecordListResult.VideoRecord record = null;
            if (titleView != null) {
                Bundle args = new Bundle();
                Object obj = titleView.getTag();
                if (obj instanceof VideoRecordListResult.VideoRecord) {
                    record = (VideoRecordListResult.VideoRecord) obj;
                    args.putString("Title", record.getTitle());
                }

                dialog.setArguments(args);
            }
            final VideoRecordListResult.VideoRecord target = record;
            dialog.setOnConfirmListener(() -> deleteRecord(target));
            dialog.show(fragment.getChildFragmentManager(), "WSVideoRecordDeleteItemDialog");
        }


        private void deleteRecord(VideoRecordListResult.VideoRecord record) {
            // Deleting a countdown row is carried out as the server's unselect call.
            unselectRecord(record);
        }

        /**
         * Requests more time for the given id without a loading indicator; an empty id or a
         * missing fragment does nothing.
         */
        void expandTime(String id) {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (TextUtils.isEmpty(id) || fragment == null) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("qid", id);
            // Only a 45001 reply is acted on; success and every other outcome show nothing.
            fragment.request(AppCBSApi.class, "expandVideoRecordTime", params, new ApiCallback<VideoRecordExpandTimeResult>() {
                @Override
                public void onRequest(Call<VideoRecordExpandTimeResult> call) {
                }

                @Override
                public void onResponse(Call<VideoRecordExpandTimeResult> call, VideoRecordExpandTimeResult result) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();

                    // 45001: 提示后跳转首页
                    if (fragment != null && result != null && 45001 == result.getCode()) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg, () -> {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    fragment.startActivity(intent);
                                }
                                fragment.finish();
                            });
                        }
                    }
                }

                @Override
                public void onNoNetwork(Call<VideoRecordExpandTimeResult> call) {
                }

                @Override
                public void onFailure(Call<VideoRecordExpandTimeResult> call, Throwable t) {
                }

                @Override
                public void onWaiting(Call<VideoRecordExpandTimeResult> call) {
                    onRequest(call);
                }
            });
        }

        /**
         * Copies each beauty and face-shape value from the check result into AppInitializer, with
         * no checking or clamping here.
         */
        void applyBeautyConfig(VideoRecordCheckResult result) {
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

        /**
         * Starts the check that runs before recording; loading, result handling and navigation all
         * happen in CheckResultCallback.
         */
        protected void checkRecord(VideoRecordListResult.VideoRecord record) {
            if (record == null) {
                return;
            }

            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());

            // add answerId
            if (!TextUtils.isEmpty(record.getAnswerId())) {
                // aid is sent only when the record has a non-empty answer id.
                params.put("aid", record.getAnswerId());
            }

            // The callback gets this holder so it can apply settings, extend time and open the
            // detail page when the reply arrives.
            fragment.request(AppCBSApi.class, "checkVideoRecord", params, new CheckResultCallback(this, record));
        }

        /**
         * Unlike SelectViewHolder's version, this has no in-flight guard, and on success it moves
         * the record to the list fragment's waiting list.
         */
        private void unselectRecord(final VideoRecordListResult.VideoRecord record) {
            if (record == null) {
                return;
            }

            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }


            Map<String, String> params = new HashMap<>();
            params.put("qid", record.getId());
            if (!TextUtils.isEmpty(record.getAnswerId())) {
                params.put("aid", record.getAnswerId());
            }
            fragment.request(AppCBSApi.class, "unselectVideoRecord", params, new ApiCallback<VideoRecordSelectResult>() {
                @Override
                public void onRequest(Call<VideoRecordSelectResult> call) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.showLoading();
                    }
                }

                @Override
                public void onResponse(Call<VideoRecordSelectResult> call, VideoRecordSelectResult result) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (result != null) {
                        if (result.isSuccess()) {
                            // The record goes back into the fragment's waiting list only when the
                            // host is the list fragment.
                            if (fragment instanceof WSVideoRecordListFragment) {
                                ((WSVideoRecordListFragment) fragment).addWaitRecord(record);
                            }

                            if (fragment != null) {
                                fragment.sendLocalBroadcast("VideoRecordUnselectRemoteSuccess", null);
                            }

                            if (fragment != null) {
                                fragment.hideLoading(); // 移除加载框
                            }
                        } else {
                            if (fragment != null) {
                                fragment.hideLoading();
                            }

                            if (fragment != null && 45001 != result.getCode()) {
                                fragment.showConfirmDialog(result.getMsg(), fragment.getResString(R.string.video_record_str_17), null, null);
                            }
                        }
                    } else {
                        if (fragment != null) {
                            fragment.hideLoading();
                        }

                        if (fragment != null) {
                            fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                        }
                    }

                    // 45001: 提示后跳转首页
                    if (fragment != null && result != null && 45001 == result.getCode()) {
                        final String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            SP.getInstance().showErrorDialog(fragment, msg, () -> {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    fragment.startActivity(intent);
                                }
                                fragment.finish();
                            });
                        }
                    }
                }

                @Override
                public void onNoNetwork(Call<VideoRecordSelectResult> call) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                    }
                }

                @Override
                public void onFailure(Call<VideoRecordSelectResult> call, Throwable t) {
                    BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.toast(fragment.getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onWaiting(Call<VideoRecordSelectResult> call) {
                    onRequest(call);
                }
            });
        }

        protected void openDetail(String id, String title, String answerId, final Boolean hasScript) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            SoftReference<BaseFragment> fragmentRef = this.fragmentRef;
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // 小助手模式
            if (helperMode) {
                // Helper mode takes priority: the helper page opens even for a record that has a
                // script.
                Bundle args = new Bundle();
                args.putString("Id", id);
                args.putString("AnswerId", answerId);
                args.putString("Title", title);

                fragment.startFragment(WSVideoRecordHelperFragment.class, WSVideoRecordHelperActivity.class, args);
            } else {
                // Script records open the script page with type "ugc"; other records mark the
                // record type as "ugc" and open the recording detail activity.
                if (hasScript) {
                    Bundle args = new Bundle();
                    args.putString("id", id);
                    args.putString("type", "ugc");
                    args.putString("AnswerId", answerId);
                    Log.d("answer", "adapter" + answerId);
                    fragment.startFragment(LookScriptFragment.class, args);
                } else {
                    // 记录当前录制状态
                    AppInitializer.setRecordType("ugc");

                    // 跳转详情页
                    Intent intent = new Intent(fragment.getActivity(), WSVideoRecordDetailActivity.class);
                    intent.putExtra("Id", id);
                    intent.putExtra("AnswerId", answerId);
                    intent.putExtra("Title", title);
                    fragment.startActivity(intent);
                }

            }
        }


        /**
         * Shows the time left from the shared map; a missing id or a value of 0 or less shows
         * video_record_list_str_55 instead.
         */
        void bindCountdown(String id) {

            if (TextUtils.isEmpty(id)) {
                return;
            }

            if (descView == null) {
                return;
            }

            if (expireMap == null) {
                return;
            }

            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            Integer seconds;
            // Read under the adapter lock because decrementExpireTimers writes the same map.
            synchronized (getLock()) {
                seconds = expireMap.get(id);
            }
            int value = Math.max(seconds == null ? 0 : seconds, 0);
            if (value <= 0) {
                descView.setText(R.string.video_record_list_str_55);
            } else {
                String text = formatCountdown(value);
                // The time is wrapped in an orange font tag, and the whole formatted string is
                // parsed as HTML.
                String message = "<font color='#fc983c'>" + text + "</font>";
                descView.setText(fragment == null ? "" : Html.fromHtml(fragment.formatResString(R.string.video_record_list_str_20, message)));
            }
        }

        /**
         * Shows the largest non-zero unit and stops at minutes. For example, 90061 s is 1 day, 1
         * hour, 1 minute and 1 second, giving "1天1小时1分后". 3600 gives "1小时0分后", and 59 gives
         * "59秒后".
         */
        private String formatCountdown(int second) {
            if (second < 0) {
                second = 0;
            }

            if (0 == second) {
                return "0秒后";
            }

            // seconds
            int s = second % 60;
            // minutes
            int m = (second / 60) % 60;
            // hours
            int h = (second / 3600) % 24;
            // days
            int d = (second / (3600 * 24));

            String desc;
            if (d > 0) {
                desc = String.format(Locale.CHINESE, "%d天%d小时%d分后", d, h, m);
            } else {
                if (h > 0) {
                    desc = String.format(Locale.CHINESE, "%d小时%d分后", h, m);
                } else {
                    if (m > 0) {
                        desc = String.format(Locale.CHINESE, "%d分后", m);
                    } else {
                        if (s > 0) {
                            desc = String.format(Locale.CHINESE, "%d秒后", s);
                        } else {
                            desc = "0秒后";
                        }
                    }
                }
            }

            return desc;
        }

    }

    /**
     * Waiting row: the shot button runs the check before recording and logs a tracking event; the
     * title carries the delete icon.
     */
    public static class WaitViewHolder extends CountdownViewHolder {
        WaitViewHolder(@NonNull View itemView, BaseFragment fragment, Map<String, Integer> expireMap) {
            super(itemView, fragment, expireMap);
            titleView = itemView.findViewById(R.id.wait_title);
            descView = itemView.findViewById(R.id.wait_desc);

            // 拍摄按钮
            View action = itemView.findViewById(R.id.wait_action);
            if (action != null) {
                action.setOnClickListener(this::onShotClick);
            }
        }


        private void onShotClick(View view) {
            // The record comes from titleView's tag, set in bindWait; the button's own tag is set
            // as well but not read here.
            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                final VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                checkRecord(data);
                BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                // The event is tracked right after the request is sent, whatever its later
                // outcome.
                if (fragment != null) fragment.trackEvent("UGC_006");
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindWait(VideoRecordListResult.VideoRecord record, boolean helperShown) {
            if (record == null) {
                return;
            }

            // Helper mode is set again on every bind because holders are reused across rows.
            setHelperMode(helperShown);

            // 拍摄按钮
            View view = itemView.findViewById(R.id.wait_action);
            if (view != null) {
                view.setTag(record);
                // Records that can't be shot are only marked selected for styling; a tap still
                // runs the check.
                view.setSelected(!record.shotable());
            }

            if (null != titleView) {
                titleView.setTag(record);
            }

            bindTitle(record.getTitle(), record.getHasScript());
            bindCountdown(record.getId());
        }
    }

    /**
     * Finished row: play opens the local video, more opens the appeal and recall menu, and flags
     * show the appeal and recall state.
     */
    public static class DoneViewHolder extends BaseRecordViewHolder {
        TextView titleView;
        View flagSubmitted;
        View flagRecallRequested;
        View flagRecallFail;

        DoneViewHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView, fragment);
            titleView = itemView.findViewById(R.id.done_title);
            flagSubmitted = itemView.findViewById(R.id.done_flag_ssed);
            flagRecallRequested = itemView.findViewById(R.id.done_flag_req_recall);
            flagRecallFail = itemView.findViewById(R.id.done_flag_recall_fail);

            // 点击更多事件
            View more = itemView.findViewById(R.id.done_more);
            if (more != null) {
                more.setOnClickListener(this::onMoreClick);
            }

            // 点击播放事件
            View play = itemView.findViewById(R.id.done_action);
            if (play != null) {
                play.setOnClickListener(this::onActionClick);
            }
        }

        private void onMoreClick(View v) {
            showMoreActions();
        }

        private void onActionClick(View v) {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Network is checked first; a record still uploading only gets a toast.
            if (!SP.getInstance().isNetworkAvailable()) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                return;
            }

            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                if (data.isUploading()) {
                    // 队列中不可播放
                    fragment.toast(fragment.getResString(R.string.video_record_list_str));
                } else {
                    Bundle args = new Bundle();
                    args.putString("Title", data.getTitle());
                    args.putString("id", data.getId());
                    args.putString("VideoUrl", data.getNativeVideoUrl());
                    // DoneType is the list sub type stored by bindDone, passed only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(data.getDoneType())) {
                        args.putString("DoneType", data.getDoneType());
                    }
                    args.putBoolean("hasScript", data.getHasScript());

                    fragment.startFragment(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
                }
            }
        }

        private void onAppealClick() {
            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                showAppealDialog(data);
            }
        }

        private void showRecallDialog() {
            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                if (!SP.getInstance().isNetworkAvailable()) {
                    fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                    return;
                }

                Bundle args = new Bundle();
                args.putString("AnswerId", data.getAnswerId());
                args.putString("Status", data.getWithdrawStatus());
                args.putString("Reason", data.getWithdrawReason());
                args.putString("Refuse", data.getWithdrawRefuse());
                VideoRecordRecallDialog dialogFragment = new VideoRecordRecallDialog();
                dialogFragment.setArguments(args);
                dialogFragment.show(fragment.getChildFragmentManager(), "VideoRecordRecallDialog", "recallVideoRecord", "VideoRecordRecallSuccess");
            }
        }

        private void showMoreActions() {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (!SP.getInstance().isNetworkAvailable()) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                return;
            }

            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;

                Bundle args = new Bundle();
                // The menu gets whether an appeal was already submitted and the recall state, and
                // calls back into this holder for appeal and recall.
                args.putBoolean("HasAppealContent", !TextUtils.isEmpty(data.getAppealContent()));
                args.putString("RecallState", data.getWithdrawStatus());
                WSVideoRecordItemMore2Actions actions = new WSVideoRecordItemMore2Actions();
                actions.setArguments(args);
                actions.setAppealListener(this::onAppealClick);
                actions.setRecallListener(this::showRecallDialog);
                fragment.showFragment(actions);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindDone(VideoRecordListResult.VideoRecord data, String doneType) {
            if (data == null) {
                return;
            }

            // record done type
            data.setDoneType(doneType);

            // The sub type stored on the record just above lets later taps pass it to the player.
            View play = itemView.findViewById(R.id.done_action);
            if (play != null) {
                play.setTag(data);
            }

            if (titleView != null) {
                titleView.setTag(data);
                // Script titles get a leading space covered by the script icon span.
                if (data.getHasScript()) {
                    String star = " ";
                    String text = star + data.getTitle();
                    SpannableString spannableString = new SpannableString(text);

                    ScriptIconSpan imgSpan = new ScriptIconSpan(itemView.getContext(), R.drawable.icon_script);
                    spannableString.setSpan(imgSpan, 0, star.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    titleView.setText(spannableString);
                } else {
                    titleView.setText(data.getTitle());
                }

            }

            TextView descView = itemView.findViewById(R.id.done_desc);
            if (descView != null) {
                descView.setText(data.getNoticeMsg());
            }

            if (flagSubmitted != null) {
                // The submitted flag shows whenever appeal content exists.
                flagSubmitted.setVisibility(TextUtils.isEmpty(data.getAppealContent()) ? View.GONE : View.VISIBLE);
            }

            String withdrawStatus = data.getWithdrawStatus();
            // Withdraw status 0 or 3 hides both recall flags, 1 or 2 shows the requested flag, and
            // 4 shows the failed flag. Any other value leaves both flags as the reused view had
            // them.
            if ("0".equals(withdrawStatus)
                    || "3".equals(withdrawStatus)) {
                if (flagRecallRequested != null) {
                    flagRecallRequested.setVisibility(View.GONE);
                }
                if (flagRecallFail != null) {
                    flagRecallFail.setVisibility(View.GONE);
                }
            } else if ("1".equals(withdrawStatus)
                    || "2".equals(withdrawStatus)) {
                if (flagRecallRequested != null) {
                    flagRecallRequested.setVisibility(View.VISIBLE);
                }
                if (flagRecallFail != null) {
                    flagRecallFail.setVisibility(View.GONE);
                }
            } else if ("4".equals(withdrawStatus)) {
                if (flagRecallRequested != null) {
                    flagRecallRequested.setVisibility(View.GONE);
                }
                if (flagRecallFail != null) {
                    flagRecallFail.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Row that needs re-recording: it reuses the done-row ids, carries a countdown, and its action
     * button runs the same check as a waiting row.
     */
    public static class RerecordViewHolder extends CountdownViewHolder {
        RerecordViewHolder(@NonNull View itemView, BaseFragment fragment, Map<String, Integer> expireMap) {
            super(itemView, fragment, expireMap);
            titleView = itemView.findViewById(R.id.done_title);
            descView = itemView.findViewById(R.id.done_desc);

            // 点击更多事件
            View more = itemView.findViewById(R.id.done_more);
            if (more != null) {
                more.setOnClickListener(this::onMoreClick);
            }

            // 点击操作按钮事件
            View play = itemView.findViewById(R.id.done_action);
            if (play != null) {
                play.setOnClickListener(this::onActionClick);
            }
        }

        private void onMoreClick(View v) {
            showMoreActions();
        }

        private void onActionClick(View v) {
            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                checkRecord(data);
            }
        }

        private void onAppealClick() {
            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                showAppealDialog(data);
            }
        }

        /**
         * Plays the local video from the more menu; unlike the done row, no DoneType is passed.
         */
        private void playRecord() {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (!SP.getInstance().isNetworkAvailable()) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                return;
            }

            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                Bundle args = new Bundle();
                args.putString("Title", data.getTitle());
                args.putString("id", data.getId());
                args.putString("VideoUrl", data.getNativeVideoUrl());
                args.putBoolean("hasScript", data.getHasScript());
                fragment.startFragment(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
            }
        }

        private void showMoreActions() {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (!SP.getInstance().isNetworkAvailable()) {
                fragment.toast(fragment.getResString(R.string.dialog_text_m2));
                return;
            }

            Object obj = titleView == null ? null : titleView.getTag();
            if (obj instanceof VideoRecordListResult.VideoRecord) {
                VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;

                Bundle args = new Bundle();
                // The menu gets appealability and whether an appeal exists; its origin, appeal and
                // delete entries call back into this holder.
                args.putBoolean("Appealable", data.appealable());
                args.putBoolean("HasAppealContent", !TextUtils.isEmpty(data.getAppealContent()));
                WSVideoRecordItemMoreActions actions = new WSVideoRecordItemMoreActions();
                actions.setArguments(args);
                actions.setOriginListener(this::playRecord);
                actions.setAppealListener(this::onAppealClick);
                // Delete goes through showDeleteDialog, which ends in the server unselect call.
                actions.setDeleteListener(this::showDeleteDialog);
                fragment.showFragment(actions);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindRerecord(VideoRecordListResult.VideoRecord data, boolean helperShown) {
            if (data == null) {
                return;
            }
            setHelperMode(helperShown);

            View more = itemView.findViewById(R.id.done_more);
            if (more != null) more.setTag(data);

            View play = itemView.findViewById(R.id.done_action);
            if (play != null) play.setTag(data);

            // The tag is what the action, appeal, play and delete paths read to find this row's
            // record.
            if (titleView != null) titleView.setTag(data);
            bindTitle(data.getTitle(), data.getHasScript());
            bindCountdown(data.getId());

            TextView reasonView = itemView.findViewById(R.id.done_reason);
            if (reasonView != null) {
                reasonView.setText(data.getCheckReason());
            }
        }

        // 重录条目标题不带删除图标
        @Override
        public void bindTitle(String title, Boolean hasScript) {
            // So on rerecord rows the delete dialog is reached only through the more menu.
            if (titleView != null) {
                if (hasScript) {
                    SpannableString spannableString = new SpannableString(" " + title);
                    ScriptIconSpan imgSpan = new ScriptIconSpan(itemView.getContext(), R.drawable.icon_script);
                    spannableString.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannableString);
                } else {
                    titleView.setText(title);
                }
            }
        }
    }

    /**
     * Published row: play opens the online video URL together with the H5 URL, reading the record
     * from the play button's tag.
     */
    public static class OnlineViewHolder extends BaseRecordViewHolder {
        OnlineViewHolder(@NonNull View itemView, BaseFragment fragment) {
            super(itemView, fragment);
            View play = itemView.findViewById(R.id.done_action);
            if (play != null) {
                // The fragment is resolved at tap time, so a cleared reference makes the tap do
                // nothing.
                play.setOnClickListener(v -> {
                    BaseFragment currentFragment = fragmentRef == null ? null : fragmentRef.get();
                    if (currentFragment == null) {
                        return;
                    }

                    if (!SP.getInstance().isNetworkAvailable()) {
                        currentFragment.toast(currentFragment.getResString(R.string.dialog_text_m2));
                        return;
                    }

                    Object obj = play.getTag();
                    if (obj instanceof VideoRecordListResult.VideoRecord) {
                        VideoRecordListResult.VideoRecord data = (VideoRecordListResult.VideoRecord) obj;
                        Bundle args = new Bundle();
                        args.putString("Title", data.getTitle());
                        args.putString("id", data.getId());
                        args.putString("VideoUrl", data.getOnlineVideoUrl());
                        if (!TextUtils.isEmpty(data.getDoneType())) {
                            args.putString("DoneType", data.getDoneType());
                        }
                        args.putString("OnlineH5Url", data.getOnlineH5Url());
                        args.putBoolean("hasScript", data.getHasScript());
                        currentFragment.startFragment(WSVideoRecordPlayerFragment.class, WSVideoRecordPlayerActivity.class, args);
                    }
                });
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindOnline(VideoRecordListResult.VideoRecord data, String doneType) {
            if (data == null) {
                return;
            }

            // record done type
            data.setDoneType(doneType);

            // play
            View play = itemView.findViewById(R.id.done_action);
            if (play != null) {
                play.setTag(data);
            }

            // title
            TextView title = itemView.findViewById(R.id.done_title);
            if (title != null) {
                title.setText(data.getTitle());
            }

            // desc
            TextView desc = itemView.findViewById(R.id.done_desc);
            if (desc != null) {
                desc.setText(data.getNoticeMsg());
                // The description is hidden when there is no notice.
                desc.setVisibility(TextUtils.isEmpty(data.getNoticeMsg()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches by holder class, and DefaultViewHolder gets no binding.
        if (holder instanceof SelectViewHolder) {
            SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
            // 绑定数据
            selectViewHolder.bindRecord(records.get(position), hasQuota);
        } else if (holder instanceof WaitViewHolder) {
            WaitViewHolder waitViewHolder = (WaitViewHolder) holder;
            // 绑定数据
            waitViewHolder.bindWait(records.get(position), helperShown);
        } else if (holder instanceof DoneViewHolder) {
            DoneViewHolder doneViewHolder = (DoneViewHolder) holder;
            // 绑定数据
            doneViewHolder.bindDone(records.get(position), this.subType);
        } else if (holder instanceof RerecordViewHolder) {
            RerecordViewHolder reCordViewHolder = (RerecordViewHolder) holder;
            // 绑定数据
            reCordViewHolder.bindRerecord(records.get(position), helperShown);
        } else if (holder instanceof OnlineViewHolder) {
            OnlineViewHolder onlineViewHolder = (OnlineViewHolder) holder;
            // 绑定数据
            onlineViewHolder.bindOnline(records.get(position), this.subType);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_select_item, parent, false);
            // Each holder captures fragmentRef.get() now; a null here stays null for that holder's
            // whole life.
            return new SelectViewHolder(view, fragmentRef.get());
        } else if (viewType == 2) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_wait_item, parent, false);
            // Wait and rerecord holders receive the adapter's own expiry map.
            return new WaitViewHolder(view, fragmentRef.get(), this.expireSecondsById);
        } else if (viewType == 3) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_done_default_item, parent, false);
            return new DoneViewHolder(view, fragmentRef.get());
        } else if (viewType == 4) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_done_rerecord_item, parent, false);
            return new RerecordViewHolder(view, fragmentRef.get(), this.expireSecondsById);
        } else if (viewType == 5) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_done_online_item, parent, false);
            return new OnlineViewHolder(view, fragmentRef.get());
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_video_record_recycler_default_item, parent, false);
            return new DefaultViewHolder(view, fragmentRef.get());
        }
    }

    /**
     * Each call counts every entry down by one and flags ids that just reached zero. It redraws
     * all rows, and if any id hit zero it broadcasts RefreshVideoRecordStatus with Timeout set and
     * the flagged ids.
     */
    public void decrementExpireTimers() {
        boolean needrefresh = false;
        StringBuilder refreshIds = new StringBuilder();
        synchronized (getLock()) {
            Set<String> keys = expireSecondsById.keySet();
            for (String key : keys) {
                Integer seconds = expireSecondsById.get(key);
                if (seconds != null) {
                    // Values are clamped before the decrement, so 2 → 1 → 0 (reported) → -1 → -1.
                    // Only the step from 1 to 0 is reported, and only once.
                    int value = Math.max(seconds, 0) - 1;

                    if (value == 0) {
                        refreshIds.append(key);
                        refreshIds.append(",");
                    }

                    needrefresh |= value == 0;
                    // put on an existing key is not a structural change, so updating while
                    // iterating the key set is allowed.
                    expireSecondsById.put(key, value);
                }
            }
        }

        // All rows are redrawn on every call, even when no id reached zero.
        notifyDataSetChanged();

        if (needrefresh) {
            BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putBoolean("Timeout", true);
                // The id list keeps a trailing comma, e.g. "a1,b2,".
                args.putString("IDs", refreshIds.toString());
                fragment.sendLocalBroadcast("RefreshVideoRecordStatus", args);
            }
        }
    }


    /**
     * Replaces the whole list and both types; a null list leaves the adapter empty.
     */
    public void setRecords(List<VideoRecordListResult.VideoRecord> result, String listType, String subType) {
        this.listType = listType;
        this.subType = subType;
        records.clear();
        if (null != result) {
            records.addAll(result);
        }
        // Quota is sampled only here; later select and unselect calls update SP but not this flag
        // until the next setRecords.
        hasQuota = SP.getInstance().getSelectableCount() > 0;

        // The expiry map is rebuilt from each record's expire seconds only for list 2 and for list
        // 3 with sub type 1, the lists that show countdown rows; other lists leave it empty.
        expireSecondsById.clear();
        if ("2".equals(listType)
                || ("3".equals(listType) && "1".equals(subType))) {
            for (VideoRecordListResult.VideoRecord item : records) {
                expireSecondsById.put(item.getId(), item.getExpireSeconds());
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Static, so every adapter instance and all its holders share one lock.
     */
    public static byte[] getLock() {
        return lock;
    }
}
