/*
 * Builds the user-center home screen as a refreshable list of three or four rows: avatar,
 * answer-method entries, an optional prescription and CA row, and a config row. A refresh fetches
 * the user status and stores it in SP. Each row reads status back from SP when it binds, so
 * rebinding is enough to show new data. Messages from other screens recompute answerAuthOk, the
 * header action and the top tip, then rebind. Router checks report back through the config row,
 * which opens a new dialog only when routerDialog is null and otherwise updates the open one.
 */
package cn.fenvatec.app.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.app.consultation.PresListFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.UserInfoResult.UserStatusInfo;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleRedirectWebFragment;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.RouterUploader;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;

import retrofit2.Call;
import unnamed.ActivityViewModel;
import unnamed.AppConfig;
import cn.fenvatec.app.dialog.UCUserStatusTryTipDialog;
import unnamed.CheckRouterDialog;
import unnamed.Logger2;
import unnamed.WebUrls;

/**
 * 用户中心主页
 */
public class UCHomeFragment extends BaseSimpleFragment<ActivityViewModel,
        UserStatusResult, UserStatusResult> {

    /**
     * True when the answerAuth list contains the prescription code. Only refreshAnswerAuth sets
     * it, and getItemCount and getItemViewType both depend on it, so they must always see the same
     * value.
     */
    public boolean answerAuthOk = false;
    /**
     * The router-check dialog now open, or null. It is read and written through the static
     * getRouterDialog and setRouterDialog, and is reset to null when the dialog is dismissed.
     */
    public CheckRouterDialog routerDialog;

    /**
     * Handles named messages from other screens and ignores unknown ones. On a status update,
     * refreshAnswerAuth runs before notifyDataChanged, so the item count and view types already
     * match the new answerAuthOk when the list rebinds.
     */
    @Override
    public void onFragmentResult(String message, Bundle bundle) {
        if ("UpdateUserStatusInfoSuccess".equals(message)) {
            refreshAnswerAuth();
            updateRightAction();
            updateAuthTip();
            notifyDataChanged();
        } else if ("HideAuthingTip".equals(message)) {
            updateAuthTip();
        } else if ("UpdateAnswerTipNums".equals(message)) {
            notifyDataChanged();
        } else if ("AuthFinish".equals(message) || "AuthFinish-Success".equals(message)) {
            // Both auth-finish messages are handled the same way, and neither rebinds the list
            // here.
            SP.getInstance().handleAuthFinish();
        } else if ("UpdateUploadRouterState".equals(message)) {
            notifyDataChanged();
        }
    }

    /**
     * Only saves the response into SP. The rows bind from SP, not from this response object.
     */
    @Override
    public void onRefreshSuccess(Call<UserStatusResult> call, UserStatusResult data) {
        SP.getInstance().saveUserStatus(data);
    }

    /**
     * Three rows by default. answerAuthOk adds the prescription row as a fourth, which moves the
     * config row from position 2 to position 3.
     */
    @Override
    public int getItemCount() {
        return answerAuthOk ? 4 : 3;
    }

    /**
     * Positions outside the mapped range go to the base class. Example: with answerAuthOk false,
     * position 2 is the config row; with it true, position 2 is the prescription row and position
     * 3 is the config row.
     */
    @Override
    public int getItemViewType(int position) {
        // 0. 头像昵称信息
        // 1. 语音、图文、视频、文章
        // 2. 处方订单、CA证书（仅 answerAuthOk 时）
        // 末项. 设置、路由器检测、直播
        if (answerAuthOk) {
            if (position == 0) return ITEMTYPE_AVATAR_HOLDER;
            else if (position == 1) return ITEMTYPE_CONTENT_HOLDER;
            else if (position == 2) return ITEMTYPE_PRESCRIPTION_HOLDER;
            else if (position == 3) return ITEMTYPE_CONFIG_HOLDER;
        } else {
            if (position == 0) return ITEMTYPE_AVATAR_HOLDER;
            else if (position == 1) return ITEMTYPE_CONTENT_HOLDER;
            else if (position == 2) return ITEMTYPE_CONFIG_HOLDER;
        }
        return super.getItemViewType(position);
    }

    /**
     * Sets up the header title and right action, and shows the top tip from whatever status SP
     * already holds, before the first refresh starts. Only pull-to-refresh is enabled, because the
     * list has a fixed number of rows and nothing to load.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setHeaderLayout(R.layout.view_uchome_wptitle);
        TextView wpTitle = (TextView) findView(R.id.wp_title);
        // Header views are null-guarded, so a header layout without them just skips that setup.
        if (wpTitle != null) wpTitle.setText(R.string.wptitle_uc_home);
        View wpRightAction = findView(R.id.wp_right_action);
        if (wpRightAction != null) {
            wpRightAction.setOnClickListener(this::onWpRightActionClick);
        }
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
        updateRightAction();
        updateAuthTip();

        Logger2.log("TAG","SP.getInstance().getCachePath()=="+SP.getInstance().getCachePath());
        // 获取用户状态信息
        startRefresh(false);
    }

    /**
     * Dispatches by holder class, not by position. Each holder re-reads SP when it binds, so
     * notifyDataChanged is enough to show new status. Unknown holders go to the base class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AvatarHolder) {
            ((AvatarHolder)holder).bindAvatar();
        } else if (holder instanceof ContentHolder) {
            ((ContentHolder)holder).bindCounts();
        } else if (holder instanceof PrescriptionHolder) {
            ((PrescriptionHolder)holder).refresh();
        } else if (holder instanceof ConfigHolder) {
            ((ConfigHolder)holder).bindRouterState();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Builds the getUserStatus request on AppCBSApi with an empty parameter map.
     */
    @Override
    public Call<UserStatusResult> createRefreshCall() {
        HashMap<String, String> hashMap = new HashMap<>();
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getUserStatus", hashMap, false);
    }

    /**
     * Inflates one layout per item type without attaching it to parent. The content, prescription
     * and config holders set their click listeners in their constructors, so these are set once
     * per holder. The avatar holder sets its listener on each bind.
     */
    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder holder = null;
        if (viewType == ITEMTYPE_AVATAR_HOLDER) {
            View view = inflater.inflate(R.layout.view_uchome_item_avatar, parent, false);
            holder = new AvatarHolder(view);
        } else if (viewType == ITEMTYPE_CONTENT_HOLDER) {
            View view = inflater.inflate(R.layout.view_uchome_item_mys, parent, false);
            holder = new ContentHolder(view);
        } else if (viewType == ITEMTYPE_PRESCRIPTION_HOLDER) {
            View view = inflater.inflate(R.layout.view_uchome_item_prescription, parent, false);
            holder = new PrescriptionHolder(view);
        } else if (viewType == ITEMTYPE_CONFIG_HOLDER) {
            View view = inflater.inflate(R.layout.view_uchome_item_config, parent, false);
            holder = new ConfigHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Resets answerAuthOk to false first, so a missing status, a null answerAuth or a list without
     * the code all hide the prescription row. Example: "3,8" splits into "3" and "8" and sets it
     * true. " 8" with a leading space does not match, because items are compared exactly.
     */
    public final void refreshAnswerAuth() {
        UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null) {
            String answerAuth = userStatusInfo.getAnswerAuth();
            answerAuthOk = false;
            if (answerAuth != null) {
                String[] ss = answerAuth.split(",");
                for (int i=0;i<ss.length;i++) {
                    // 含权限 "8" 时显示处方项
                    if (ss[i].equals("8")) {
                        answerAuthOk = true;
                    }
                }
            }
        } else {
            answerAuthOk = false;
        }
    }

    /**
     * Collects the top tip views and hands them to SP.bindTopTip along with onTagClick, which
     * reacts to the "Auth" and "SetBankCard" tags.
     */
    public final void updateAuthTip() {
        View auth_container = findView(R.id.auth_container);
        TextView auth_tip = (TextView) findView(R.id.auth_tip);
        TextView auth_goto = (TextView) findView(R.id.auth_goto);
        ImageView auth_close = (ImageView) findView(R.id.auth_close);
        SP.getInstance().bindTopTip(this, auth_container, auth_tip, auth_goto,
                auth_close, this::onTagClick);
    }

    /**
     * Shows the header right action only when a status exists and userStatus is 0. Otherwise it is
     * INVISIBLE, which keeps its space in the header layout.
     */
    public final void updateRightAction() {
        View right = findView(R.id.wp_right_action);
        if (right == null) return;
        UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo == null) {
            right.setVisibility(View.INVISIBLE);
            return;
        }
        int userStatus = userStatusInfo.getUserStatus();
        if (userStatus == 0) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the user's main page only when one is set, but records the event on every click.
     */
    private void onWpRightActionClick(View v) {
        UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null && !TextUtils.isEmpty(userStatusInfo.getMainPage())) {
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageFrom(this, userStatusInfo.getMainPage());
        }
        trackEvent("410001");
    }

    /**
     * Routes by the clicked view's tag. The tag must be a String or the cast throws. Any other
     * value, including null, does nothing.
     */
    private void onTagClick(View v) {
        String click = (String) v.getTag();
        if ("Auth".equals(click)) {
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageFrom(this, WebUrls.AUTH_URL);
            trackEvent("210011");
        } else if ("SetBankCard".equals(click)) {
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageAndRefreshUserFrom(this, WebUrls.BANK_CARD_URL);
            trackEvent("210013");
        }
    }

    /**
     * Top row. It binds the avatar, name and red dot from SP. On click it opens user info or the
     * try-tip dialog, depending on userStatus.
     */
    public static class AvatarHolder extends SimpleViewHolder {
        public AvatarHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing when the holder has no hosting fragment. Only userStatus 0 counts as logged
         * in, so a null status also takes the dialog path. Both dialog actions are Runnables that
         * hold the dialog, so each can dismiss it when run. The event is recorded on both paths.
         */
        private void onAvatarClick(View v) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                boolean logined = (userStatusInfo != null && userStatusInfo.getUserStatus() == 0);
                if (logined) {
                    // 已经完成认证，跳转用户资料
                    MainActivity.doNothing();
                    fragment.startFragment(UCUserInfoFragment.class);
                } else {
                    // 未完成认证，弹出试用提示
                    UCUserStatusTryTipDialog dialog = new UCUserStatusTryTipDialog();
                    dialog.setGotoAction(new AvatarTryConfirmTask(this, dialog));
                    dialog.setCancelAction(new AvatarTryCancelTask(this, dialog));
                    // Shown in the fragment's child fragment manager under a fixed tag.
                    dialog.show(fragment.getChildFragmentManager(), "UCUserStatusTryTipDialog");
                }
                fragment.trackEvent("420001");
            }
        }

        /**
         * bindAvatar calls this only after its null check, so the click area and description
         * appear only once a status exists. If avatar_click is missing, the method returns early
         * and the description is left as it is. The listener is set again on every bind.
         */
        public final void bindAvatarClicks() {
            View avatar_click = itemView.findViewById(R.id.avatar_click);
            if (avatar_click == null) return;
            avatar_click.setVisibility(View.VISIBLE);
            avatar_click.setOnClickListener(this::onAvatarClick);
            View avatar_desc = itemView.findViewById(R.id.avatar_desc);
            if (avatar_desc == null) return;
            avatar_desc.setVisibility(View.VISIBLE);
        }

        /**
         * With no status in SP nothing is bound, so the row keeps its layout defaults and has no
         * click listener.
         */
        public void bindAvatar() {
            UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo == null) return;

            bindAvatarClicks();

            // 头像
            SimpleDraweeView avatar_image = itemView.findViewById(R.id.avatar_image);
            // Requests the head image at 66dp by 66dp, converted to pixels.
            ApiClient.getInstance().loadImage(avatar_image, userStatusInfo.getHeadImage(), dp2px(66.0F), dp2px(66.0F));

            // 姓名
            TextView avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            if (avatar_name != null) avatar_name.setText(userStatusInfo.getName());

            // 红点
            View avatar_red_count = itemView.findViewById(R.id.avatar_red_count);
            if (avatar_red_count != null) {
                avatar_red_count.setVisibility(userStatusInfo.showVideoAuthenRedPoint() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Answer-method entries. A view's selected state marks its method as not enabled. bindCounts
     * sets that state from answerAuth, and each click handler reads it to decide between showing a
     * toast and opening the screen.
     */
    public static class ContentHolder extends SimpleViewHolder {
        public ContentHolder(View itemView) {
            super(itemView);
            // The count badges start hidden until bindCounts sets them.
            TextView text_count = (TextView) itemView.findViewById(R.id.text_count);
            if (text_count != null) text_count.setVisibility(View.GONE);
            TextView voice_count = (TextView) itemView.findViewById(R.id.voice_count);
            if (voice_count != null) voice_count.setVisibility(View.GONE);

            // 语音回答
            View voice_click = itemView.findViewById(R.id.voice_click);
            if (voice_click != null) voice_click.setOnClickListener(this::onVoiceClick);
            // 图文回答
            View text_click = itemView.findViewById(R.id.text_click);
            if (text_click != null) text_click.setOnClickListener(this::onTextClick);
            // 视频
            View vdieo_click = itemView.findViewById(R.id.video_click);
            if (vdieo_click != null) vdieo_click.setOnClickListener(this::onVideoClick);
            // 编辑精选
            UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            TextView editorial_click = (TextView) itemView.findViewById(R.id.editorial_click);
            if (userStatusInfo != null && userStatusInfo.getHave_editor() == 1) {
                editorial_click.setVisibility(View.VISIBLE);
            } else {
                editorial_click.setVisibility(View.GONE);
            }
            editorial_click.setOnClickListener(this::onEditorialClick);
            // 文章
            View article_click = itemView.findViewById(R.id.article_click);
            if (article_click != null) article_click.setOnClickListener(this::onArticleClick);
            //病例分享
            View tv_caseshare = itemView.findViewById(R.id.tv_caseshare);
            if (tv_caseshare != null) tv_caseshare.setOnClickListener(this::onCaseShareClick);
        }

        /**
         * When the entry is selected (not enabled), the toast depends on userStatus. Status 6 gets
         * one tip, and every other value gets the other, including -1 when there is no status.
         * Otherwise it opens the voice answer list with AnswerMethod.VOICE in the bundle. The
         * event is recorded on both paths.
         */
        private void onVoiceClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                boolean selected = v.isSelected();
                if (selected) {
                    // 未开通，提示不可用
                    UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    int userStatus = (userStatusInfo != null ? userStatusInfo.getUserStatus() : -1);
                    if (userStatus == 6) {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip));
                    } else {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip1));
                    }
                } else {
                    // 进入语音回答界面
                    MainActivity.doNothing();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                    fragment.startFragment(VoiceAnswerListFragment.class, bundle);
                }
                fragment.trackEvent("430001");
            }
        }

        /**
         * Same pattern as onVoiceClick, but opens the text answer list with AnswerMethod.TEXT and
         * records its own event.
         */
        private void onTextClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                boolean selected = v.isSelected();
                if (selected) {
                    // 未开通，提示不可用
                    UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    int userStatus = (userStatusInfo != null ? userStatusInfo.getUserStatus() : -1);
                    if (userStatus == 6) {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip));
                    } else {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip1));
                    }
                } else {
                    // 进入图文回答界面
                    MainActivity.doNothing();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AnswerMethod", AnswerMethod.TEXT);
                    fragment.startFragment(TextAnswerListFragment.class, bundle);
                }
                fragment.trackEvent("470001");
            }
        }

        /**
         * Same selected check and toasts; opens the video list without a bundle.
         */
        private void onVideoClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                boolean selected = v.isSelected();
                if (selected) {
                    // 未开通，提示不可用
                    UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    int userStatus = (userStatusInfo != null ? userStatusInfo.getUserStatus() : -1);
                    if (userStatus == 6) {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip));
                    } else {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip1));
                    }
                } else {
                    // 进入视频回答界面
                    MainActivity.doNothing();
                    fragment.startFragment(UCVideoListFragment.class);
                }
                fragment.trackEvent("450001");
            }
        }

        /**
         * Has no selected check, so visibility set in the constructor is the only gate on this
         * entry.
         */
        private void onEditorialClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                // 进入精选编辑页
                SimpleRedirectWebFragment.startWebFragmentFrom(fragment, WebUrls.EDITORIAL_URL);
            }
            fragment.trackEvent("bs_001");
        }

        /**
         * Same selected check and toasts; opens the article list without a bundle.
         */
        private void onArticleClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                boolean selected = v.isSelected();
                if (selected) {
                    // 未开通，提示不可用
                    UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    int userStatus = (userStatusInfo != null ? userStatusInfo.getUserStatus() : -1);
                    if (userStatus == 6) {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip));
                    } else {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip1));
                    }
                } else {
                    // 进入文章界面
                    MainActivity.doNothing();
                    fragment.startFragment(UCArticleListFragment.class);
                }
                fragment.trackEvent("460001");
            }
        }

        /**
         * Same selected check and toasts. Its selected state comes from bingli_auth in bindCounts,
         * and unlike the other entries it records no event.
         */
        private void onCaseShareClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                boolean selected = v.isSelected();
                if (selected) {
                    // 未开通，提示不可用
                    UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    int userStatus = (userStatusInfo != null ? userStatusInfo.getUserStatus() : -1);
                    if (userStatus == 6) {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip));
                    } else {
                        fragment.toast(fragment.getResString(R.string.ws_menu_disable_tip1));
                    }
                } else {
                    // 进入病例分享界面
                    MainActivity.doNothing();
                    fragment.startFragment(UCCaseShareListFragment.class);
                }
            }
        }

        /**
         * Sets selected states inverted: a code found in answerAuth clears selected and enables
         * that entry. Example: "3,2" enables voice and article and leaves video and text selected.
         * An empty or null string selects all four. Case share is enabled only when bingli_auth is
         * 1. With no status, all selected states stay as they were, but the badges below are still
         * updated.
         */
        public void bindCounts() {
            UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo != null) {
                // answerAuth 中：语音=3，图文=6，视频=1，文章=2
                String answerAuth = userStatusInfo.getAnswerAuth();
                if (!TextUtils.isEmpty(answerAuth)) {
                    boolean voiceAuth = false;
                    boolean videoAuth = false;
                    boolean articleAuth = false;
                    boolean textAuth = false;
                    String[] ss = answerAuth.split(",");
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].equals("3")) voiceAuth = true;
                        if (ss[i].equals("1")) videoAuth = true;
                        if (ss[i].equals("2")) articleAuth = true;
                        if (ss[i].equals("6")) textAuth = true;
                    }
                    // These lookups are not null-guarded, so the layout must contain every one of
                    // these ids.
                    itemView.findViewById(R.id.voice_click).setSelected(!voiceAuth);
                    itemView.findViewById(R.id.video_click).setSelected(!videoAuth);
                    itemView.findViewById(R.id.article_click).setSelected(!articleAuth);
                    itemView.findViewById(R.id.text_click).setSelected(!textAuth);
                } else {
                    itemView.findViewById(R.id.voice_click).setSelected(true);
                    itemView.findViewById(R.id.video_click).setSelected(true);
                    itemView.findViewById(R.id.article_click).setSelected(true);
                    itemView.findViewById(R.id.text_click).setSelected(true);
                }
                itemView.findViewById(R.id.tv_caseshare).setSelected(userStatusInfo.getBingli_auth()==1?false:true);
            }

            // 图文答疑红点
            TextView text_count = (TextView) itemView.findViewById(R.id.text_count);
            if (text_count != null) {
                int textNum = SP.getInstance().getTextNum();
                // Counts above 99 show a fixed placeholder instead of the number. Example: 120
                // shows the placeholder, 7 shows "7", and 0 or less hides the badge.
                String textNumStr = (textNum <= 99 ? String.valueOf(textNum) : "•••");
                text_count.setText(textNumStr);
                text_count.setVisibility(textNum > 0 ? View.VISIBLE : View.GONE);
            }

            // 语音答疑红点
            TextView voice_count = (TextView) itemView.findViewById(R.id.voice_count);
            if (voice_count != null) {
                int voiceNum = SP.getInstance().getVoiceNum();
                String voiceNumStr = (voiceNum <= 99 ? String.valueOf(voiceNum) : "•••");
                voice_count.setText(voiceNumStr);
                voice_count.setVisibility(voiceNum > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Only exists when answerAuthOk is true. Its listeners are set once here: one entry opens the
     * prescription list and the other opens CA settings.
     */
    public static class PrescriptionHolder extends SimpleViewHolder {
        public PrescriptionHolder(View itemView) {
            super(itemView);
            // 处方订单
            View prescription_click = itemView.findViewById(R.id.prescription_click);
            if (prescription_click != null) {
                prescription_click.setOnClickListener(this::onPrescriptionClick);
            }
            // CA证书
            View ca_cert_click = itemView.findViewById(R.id.ca_cert_click);
            if (ca_cert_click != null) {
                ca_cert_click.setOnClickListener(this::onCaCertClick);
            }
        }

        private void onCaCertClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                fragment.startFragment(CACertSettingFragment.class);
            }
        }

        private void onPrescriptionClick(View v) {
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                MainActivity.doNothing();
                fragment.startFragment(PresListFragment.class);
            }
        }

        public void refresh() {
        }
    }

    /**
     * Bottom row with the settings, router check and live entries. A router check runs through
     * RouterUploader, and its RouterCheckCallback feeds each state back into showCheckRouterDialog
     * on this holder.
     */
    public static class ConfigHolder extends SimpleViewHolder {
        public ConfigHolder(View itemView) {
            super(itemView);
            // 设置
            View setting_click = itemView.findViewById(R.id.setting_click);
            if (setting_click != null) setting_click.setOnClickListener(this::onSettingClick);
            // 检测路由器
            View router_click_container = itemView.findViewById(R.id.router_click_container);
            if (router_click_container != null) {
                // Router entry visibility is set here and again in bindRouterState, so a change in
                // AppConfig shows up on the next rebind.
                router_click_container.setVisibility(AppConfig.getInstance().isRouterCheckEnabled() ? View.VISIBLE : View.GONE);
            }
            View router_click = itemView.findViewById(R.id.router_click);
            if (router_click != null) router_click.setOnClickListener(this::onRouterClick);
            // 我的直播
            TextView tv_live = (TextView) itemView.findViewById(R.id.live_click);
            if (tv_live != null) {
                tv_live.setOnClickListener(this::onLiveClick);
            }
        }

        /**
         * Static entry point used by RouterCheckCallback; holder must not be null.
         */
        public static void dispatchCheckRouter(ConfigHolder holder, int state) {
            holder.showCheckRouterDialog(state);
        }

        /**
         * Clears the fragment's dialog reference under sLock, so the next state delivered creates
         * a new dialog instead of updating a closed one.
         */
        public static void onRouterDialogDismiss(UCHomeFragment fragment, DialogInterface dialog) {
            synchronized (sLock) {
                UCHomeFragment.setRouterDialog(fragment, null);
            }
        }

        private void onSettingClick(View v) {
            BaseFragment fragment = getFragment();
            MainActivity.doNothing();
            if (fragment != null) fragment.startFragment(UCSettingFragment.class);
        }

        /**
         * Every click starts a new asynchronous check. Its states reuse the open dialog through
         * showCheckRouterDialog.
         */
        private void onRouterClick(View v) {
            RouterUploader.getInstance().checkRouterAsync(new RouterCheckCallback(this));
        }

        private void onLiveClick(View view) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                MainActivity.doNothing();
                UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                // With no status, doctor_id is empty, so the URL ends in "?doctor_id=".
                String doctorId = (userStatusInfo == null ? "" : userStatusInfo.getDoctorId());
                SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.LIVE_URL+"?doctor_id="+doctorId);
            }
        }

        /**
         * Does nothing unless the hosting fragment is a UCHomeFragment. With no open dialog, it
         * creates one with the state in its "State" argument, sets the dismiss listener that
         * clears the reference, and shows it. Otherwise it pushes the state into the open dialog.
         * Example: a check sends 2 on start, which opens the dialog, then 1 or 0 on result, which
         * updates it.
         */
        public final void showCheckRouterDialog(int state) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment instanceof UCHomeFragment) {
                UCHomeFragment home = (UCHomeFragment) fragment;
                if (UCHomeFragment.getRouterDialog(home) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("State", state);
                    synchronized (sLock) {
                        // The reference is stored first, so the calls below and later states can
                        // reach the dialog through getRouterDialog.
                        UCHomeFragment.setRouterDialog(home, new CheckRouterDialog());
                    }
                    UCHomeFragment.getRouterDialog(home).setArguments(bundle);
                    UCHomeFragment.getRouterDialog(home).setOnDismissListener(dialog -> onRouterDialogDismiss(home, dialog));
                    UCHomeFragment.getRouterDialog(home).show(fragment.getChildFragmentManager(), "CheckRouterDialog");
                } else {
                    synchronized (sLock) {
                        UCHomeFragment.getRouterDialog(home).setState(state);
                    }
                }
            }
        }

        /**
         * Re-applies router entry visibility from AppConfig. Shows the live entry only when a
         * status exists and hasLive is true. Any open router dialog is left alone.
         */
        public void bindRouterState() {
            View router_click_container = itemView.findViewById(R.id.router_click_container);
            if (router_click_container != null) {
                router_click_container.setVisibility(AppConfig.getInstance().isRouterCheckEnabled() ? View.VISIBLE : View.GONE);
            }

            UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            boolean hasLive = (userStatusInfo != null && userStatusInfo.hasLive());
            View liveView = itemView.findViewById(R.id.live_container);
            if (liveView !=null) liveView.setVisibility(hasLive ? View.VISIBLE : View.GONE);
        }

        /**
         * Static monitor shared by every fragment instance. Assignments to routerDialog and the
         * setState call on the open dialog take it.
         */
        public static final byte[] sLock = {0};
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they must stay
     * distinct from each other.
     */
    private static final int ITEMTYPE_AVATAR_HOLDER = 1;
    private static final int ITEMTYPE_CONTENT_HOLDER = 2;
    private static final int ITEMTYPE_PRESCRIPTION_HOLDER = 3;
    private static final int ITEMTYPE_CONFIG_HOLDER = 4;

    /**
     * Static accessor used by the static ConfigHolder, which has no outer fragment instance to
     * read routerDialog from.
     */
    public static CheckRouterDialog getRouterDialog(UCHomeFragment f) {
        return f.routerDialog;
    }

    /**
     * Assigns routerDialog, which may be null, and returns the value just set.
     */
    public static CheckRouterDialog setRouterDialog(UCHomeFragment f, CheckRouterDialog d) {
        return (f.routerDialog = d);
    }
}
