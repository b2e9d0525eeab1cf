/*
 * Shows the avatar screen as a three-row list and drives replacing the avatar. A change action
 * opens ImageSelector. The chosen Uri becomes a file path, which prepareAvatar compresses off the
 * UI thread; it also sets uploading so the toolbar offers commit. Commit uploads the file, sends
 * its URL through setUserInfo, refreshes the cached user info and closes the fragment. Rows and
 * toolbar menu are derived from the uploading and reviewing flags plus SP's cached user info. A
 * non-empty local avatarPath is shown in preference to the remote headAudit image.
 */
package cn.fenvatec.app.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.ImageSelector;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.UserAvatarResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.CompressListener;
import unnamed.DemoDialog;
import unnamed.Logger2;
import unnamed.QuestionerCallback;
import unnamed.BackgroundExecutor;

/**
 * 用户中心 - 头像上传
 */
public class UCUserAvatarFragment extends BaseSimpleFragment<ActivityViewModel, UserAvatarResult, UserAvatarResult> {

    private static final String TAG = "UCUserAvatarFragment";

    // 1头像展示 2头像展示描述 3添加头像 4头像审核中...
    public String avatarPath;
    /**
     * Set by prepareAvatar and cleared only when the user confirms leaving. While true, row 1
     * becomes the change row (type 3), the commit menu can appear, and back asks for confirmation.
     */
    public boolean uploading;
    public String headAudit;
    /**
     * Only updateMenuState assigns it, and only to true, when the cached headStatus is 0.
     */
    public boolean reviewing;

    /**
     * 压缩图片(压缩完的回调保持在UI线程)
     *
     * @param path     原图路径
     * @param listener 压缩完的监听器
     */
    public void compressAvatar(final String path,
                               final CompressListener listener) {
        // Both the view and its context are needed: the task posts its result to the view, and
        // compressImage takes the context.
        final View v = getView();
        File imageFile = new File(path);
        // A missing file or detached fragment skips compression and returns the original path at
        // once. In that case onCompressStarted is never called, so the finish callback runs
        // without a preceding start.
        if (!imageFile.exists() || (v == null)) {
            if (listener != null) {
                listener.onCompressFinish(path);
            }
            return;
        }
        final Context context = v.getContext();
        if (context == null) {
            if (listener != null) {
                listener.onCompressFinish(path);
            }
            return;
        }

        // The start callback runs on the calling thread before the background task is queued, so
        // loading is shown before work begins.
        if (listener != null) {
            listener.onCompressStarted(path);
        }
        // 将压缩任务交给 TaskExecutor 执行
        BackgroundExecutor.execute(new CompressTask(path, context, v, listener));
    }


    /**
     * uploading is set before compressing so that the updateMenuState call in onCompressFinish
     * picks the commit menu when headSet is 1.
     */
    public final void prepareAvatar() {
        uploading = true;
        compressAvatar(avatarPath,
                new CompressListener() {
                    @Override
                    public void onCompressFinish(String path) {
                        UCUserAvatarFragment.this.hideLoading();
                        // An empty result keeps the uncompressed avatarPath rather than clearing
                        // it.
                        if (!TextUtils.isEmpty(path)) {
                            avatarPath = path;
                        }
                        // Also calls notifyDataChanged, which re-binds the avatar row to show the
                        // new local file.
                        updateMenuState();
                    }

                    @Override
                    public void onCompressStarted(String path) {
                        UCUserAvatarFragment.this.showLoading();
                    }
                }
        );
    }

    public void pickImage() {
        Bundle bundle = new Bundle();
        // The "SelectOnce" flag is passed to ImageSelector as an argument; this class only reads
        // the first Uri returned.
        bundle.putBoolean("SelectOnce", true);
        ImageSelector selector = new ImageSelector();
        selector.setArguments(bundle);
        selector.setOnImageSelectListener(new ImageSelector.ImageSelectListener() {
            @Override
            public void onImageSelected(List<Uri> uris) {
                // A null or empty selection leaves avatarPath and state untouched.
                if ((uris != null) && (uris.size() > 0)) {
                    // 保存头像路径
                    avatarPath = uris.get(0).toString();

                    // 转为全路径
                    final String host = "content://cn.fenvatec.app.FileProvider/fenvatec_images";
                    // Maps this app's FileProvider content Uri back to a file path on external
                    // storage, e.g. ".../fenvatec_images/a.jpg" becomes "<external dir>/a.jpg". Uris
                    // from other providers pass through unchanged.
                    final String replacement = Environment
                            .getExternalStorageDirectory().getAbsolutePath();
                    // Any string that is not an existing file makes compressAvatar hand it back
                    // unchanged.
                    avatarPath = avatarPath.replace(host, replacement);
                    try {
                        // Undoes percent-escapes in the Uri string, for example "%20" becomes a
                        // space. UTF-8 is a charset Java must support, so the catch is not
                        // expected to run.
                        avatarPath = URLDecoder.decode(avatarPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // 开始压缩图片
                    prepareAvatar();

                }
            }
        });
        showFragment(selector);
    }

    /**
     * Chooses the toolbar menu from cached user info. headStatus 0 gives the reviewing label.
     * Otherwise, headSet 1 gives commit while uploading and change when not, and any other headSet
     * gives an empty menu. With no cached info, nothing changes and the list is not refreshed.
     */
    public final void updateMenuState() {
        UserInfoResult.UserInfo userInfo = SP.getInstance().getUserInfo();
        if (userInfo != null) {
            // 设置显示的头像
            headAudit = userInfo.getHeadImageAudit();

            // Example: headStatus 1, headSet 1, uploading true gives menu_commit_label.
            int headStatus = userInfo.getHeadStatus();
            int headSet = userInfo.getHeadSet();
            if (headStatus == 0) {
                reviewing = true;
                setToolbarMenu(R.menu.menu_reviewing_label);
            } else {
                if (headSet == 0) {
                    setToolbarMenu(R.menu.menu_empty);
                } else if (headSet == 1) {
                    if (uploading) {
                        setToolbarMenu(R.menu.menu_commit_label);
                    } else {
                        setToolbarMenu(R.menu.menu_change_label);
                    }
                } else {
                    setToolbarMenu(R.menu.menu_empty);
                }
            }
            // Re-evaluates row types and re-binds the avatar row with the updated headAudit.
            notifyDataChanged();
        }
    }

    /**
     * With an empty avatarPath the commit does nothing and gives no feedback.
     */
    public final void uploadAvatar(QuestionerCallback questioner) {
        if (!TextUtils.isEmpty(avatarPath)) {
            uploadFile(questioner, avatarPath);
        }
    }

    public final void uploadFile(QuestionerCallback questioner, String path) {
        if (TextUtils.isEmpty(path)) return;
        // Success chains to submitAvatarUrl without hiding loading, so the spinner stays up
        // through the next request. Only error branches hide it.
        ApiClient.getInstance().uploadFile(questioner, path, new ApiCallback<UploadFileResult>() {

            @Override
            public void onResponse(Call<UploadFileResult> call, UploadFileResult response) {
                Logger2.log(TAG, call.toString());
                if (response != null) {
                    if (response.isSuccess()) {
                        String fileUrl = response.getFileUrl();
                        submitAvatarUrl(fileUrl);
                    } else {
                        UCUserAvatarFragment.this.hideLoading();
                        UCUserAvatarFragment.this.toast(response.getMsg());
                    }
                } else {
                    UCUserAvatarFragment.this.hideLoading();
                    UCUserAvatarFragment.this.toast(
                            UCUserAvatarFragment.this.getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<UploadFileResult> call, Throwable t) {
                Logger2.log(TAG, call.toString());
                UCUserAvatarFragment.this.hideLoading();
                UCUserAvatarFragment.this.toast(
                        UCUserAvatarFragment.this.getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<UploadFileResult> call) {
                // onNoNetwork only shows a toast.
                UCUserAvatarFragment.this.toast(
                        UCUserAvatarFragment.this.getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<UploadFileResult> call) {
                Logger2.log(TAG, call.toString());
                UCUserAvatarFragment.this.showLoading();
            }

            @Override
            public void onWaiting(Call<UploadFileResult> call) {
                Logger2.log(TAG, call.toString());
                UCUserAvatarFragment.this.showLoading();
            }
        });
    }

    /**
     * Sends the uploaded file URL with the cached name and doctor_id under type "head", in the
     * "context" field. If no status info is cached, no request is made.
     */
    public final void submitAvatarUrl(String fileUrl) {
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance().getUserStatusInfo();
        if (statusInfo != null) {
            Map<String, String> options = new HashMap<>();
            options.put("name", statusInfo.getName());
            options.put("doctor_id", statusInfo.getDoctorId());
            options.put("type", "head");
            options.put("context", fileUrl);
            request(AppCBSApi.class, "setUserInfo", options, new ApiCallback<SetUserInfoResult>() {

                @Override
                public void onResponse(Call<SetUserInfoResult> call, SetUserInfoResult response) {
                    Logger2.log(TAG, call.toString());
                    if (response != null) {
                        if (response.isSuccess()) {
                            // A successful update refreshes the cached user info, which then
                            // closes the fragment.
                            fetchUserInfo();
                        } else {
                            UCUserAvatarFragment.this.hideLoading();
                            UCUserAvatarFragment.this.toast(response.getMsg());
                        }
                    } else {
                        UCUserAvatarFragment.this.hideLoading();
                        UCUserAvatarFragment.this.toast(
                                UCUserAvatarFragment.this.getResString(R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(Call<SetUserInfoResult> call, Throwable t) {
                    Logger2.log(TAG, call.toString());
                    UCUserAvatarFragment.this.hideLoading();
                    UCUserAvatarFragment.this.toast(
                            UCUserAvatarFragment.this.getResString(R.string.error_network_error_tip));
                }

                @Override
                public void onNoNetwork(Call<SetUserInfoResult> call) {
                    UCUserAvatarFragment.this.toast(
                            UCUserAvatarFragment.this.getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(Call<SetUserInfoResult> call) {
                    Logger2.log(TAG, call.toString());
                    UCUserAvatarFragment.this.showLoading();
                }

                @Override
                public void onWaiting(Call<SetUserInfoResult> call) {
                    Logger2.log(TAG, call.toString());
                    UCUserAvatarFragment.this.showLoading();
                }
            });
        }
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        if (itemId == R.id.menu_id_change) {
            // 选择头像
            pickImage();
        } else if (itemId == R.id.menu_id_commit) {
            // The fragment itself is passed as the questioner for the upload call.
            uploadAvatar(this);
        }
    }

    public final void fetchUserInfo() {
        // Finishes the fragment whether the refresh succeeds or fails. Only the no-network case
        // keeps it open, with a toast.
        SP.getInstance().fetchUserInfo(this, new ApiCallback<UserInfoResult>() {
            @Override
            public void onResponse(Call<UserInfoResult> call, UserInfoResult response) {
                Logger2.log(TAG, call.toString());
                UCUserAvatarFragment.this.finish();
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                Logger2.log(TAG, call.toString());
                UCUserAvatarFragment.this.finish();
            }

            @Override
            public void onNoNetwork(Call<UserInfoResult> call) {
                UCUserAvatarFragment.this.toast(
                        UCUserAvatarFragment.this.getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onRequest(Call<UserInfoResult> call) {
                Logger2.log(TAG, call.toString());
            }

            @Override
            public void onWaiting(Call<UserInfoResult> call) {
                Logger2.log(TAG, call.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always three rows: avatar, a state-dependent middle row, and the demo row.
        return 3;
    }

    @Override
    public boolean onBackPressed() {
        // While an avatar is pending, back is consumed and a confirm dialog is shown. Cancel keeps
        // the screen; OK clears uploading and finishes.
        if (uploading) {
            showConfirmDialog(getResString(R.string.dialog_text_a1),
                    getResString(R.string.dialog_text_c1),
                    getResString(R.string.dialog_text_b1), new Runnable() {
                        @Override
                        public void run() {
                            // Cancel
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Ok
                            uploading = false;
                            UCUserAvatarFragment.this.finish();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public int getItemViewType(int position) {
        // uploading is checked before reviewing, so it wins when both are true. For example,
        // position 1 then gives 3, not 4. Positions outside 0–2 fall through to super.
        if (uploading) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 3;
            } else if (position == 2) {
                return 5;
            }
        } else if (reviewing) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 4;
            } else if (position == 2) {
                return 5;
            }
        } else {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else if (position == 2) {
                return 5;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the avatar row depends on state at bind time; the other rows are set up entirely in
        // their constructors.
        if (holder instanceof AvatarViewHolder) {
            ((AvatarViewHolder) holder).bindAvatar(headAudit);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to one layout and holder. Type 5 also gets this fragment so the demo
        // dialog can reach its child fragment manager.
        if (viewType == 1) {
            View v = inflater.inflate(
                    R.layout.view_user_avatar_item_avatar, parent, false);
            return new AvatarViewHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(
                    R.layout.view_user_avatar_item_desc, parent, false);
            return new DescViewHolder(v);
        } else if (viewType == 3) {
            View v = inflater.inflate(
                    R.layout.view_user_avatar_item_change, parent, false);
            return new ChangeViewHolder(v);
        } else if (viewType == 4) {
            View v = inflater.inflate(
                    R.layout.view_user_avatar_item_reviewing, parent, false);
            return new ReviewingViewHolder(v);
        } else if (viewType == 5) {
            View v = inflater.inflate(
                    R.layout.view_user_avatar_item_demo, parent, false);
            return new DemoViewHolder(v, this);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.user_avatar_title);

        setToolbarBackEnabled(true);

        setListBackgroundColor(getResources().getColor(R.color.color_content_background));

        setRefreshEnabled(false);

        setLoadMoreEnabled(false);

        // Sets the initial menu from cached user info before any image is picked.
        updateMenuState();
    }

    public static class AvatarViewHolder extends SimpleViewHolder {

        public AvatarViewHolder(View v) {
            super(v);
        }

        public void bindAvatar(String remotePath) {
            BaseSimpleFragment f = getFragment();
            if (f instanceof UCUserAvatarFragment) {
                String localPath = ((UCUserAvatarFragment) f).avatarPath;
                SimpleDraweeView avatar = (SimpleDraweeView) itemView
                        .findViewById(R.id.avatar_image);
                if (TextUtils.isEmpty(localPath)) {
                    ApiClient.getInstance().loadImage(avatar, remotePath);
                } else {
                    ApiClient.getInstance().loadImage(avatar, "file://" + localPath);
                }
            }
        }
    }

    public static class DescViewHolder extends SimpleViewHolder {

        public DescViewHolder(View v) {
            super(v);
            TextView desc = (TextView) v.findViewById(R.id.desc_1);
            if (desc != null) {
                // The highlight string is wrapped in a font-color tag, substituted into the
                // description format, and parsed as HTML so only that part is colored.
                String h = desc.getContext().getString(R.string.user_avatar_desc_h);
                String s = desc.getContext().getString(R.string.user_avatar_desc_e,
                        "<font color='#e78b1f'>" + h + "</font>");
                desc.setText(Html.fromHtml(s));
            }
        }
    }

    public static class ChangeViewHolder extends SimpleViewHolder {

        public ChangeViewHolder(View v) {
            super(v);
            // Clicking the change row opens the same picker as the change menu item, through the
            // owning fragment.
            View change = v.findViewById(R.id.change_action);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSimpleFragment f = getFragment();
                    if (f instanceof UCUserAvatarFragment) {
                        ((UCUserAvatarFragment) f).pickImage();
                    }
                }
            });
        }
    }

    public static class ReviewingViewHolder extends SimpleViewHolder {

        public ReviewingViewHolder(View v) {
            super(v);
        }
    }

    public static class DemoViewHolder extends SimpleViewHolder {

        /**
         * Holds the fragment through a SoftReference instead of a strong field.
         */
        public SoftReference<UCUserAvatarFragment> fragmentRef;

        public DemoViewHolder(View v, UCUserAvatarFragment fragment) {
            super(v);
            this.fragmentRef = new SoftReference<>(fragment);
            View demo = v.findViewById(R.id.demo);
            if (demo != null) {
                demo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DemoViewHolder.this.showDemoDialog(v);
                    }
                });
            }
        }

        private void showDemoDialog(View v) {
            // Shows a DemoDialog through the fragment's child fragment manager under a fixed tag.
            UCUserAvatarFragment f = fragmentRef.get();
            DemoDialog demoDialog = new DemoDialog();
            demoDialog.show(f.getChildFragmentManager(), "UserLitpicDemoDialog");
        }
    }
}
