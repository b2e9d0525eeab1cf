/*
 * Builds a workstation home screen as a list fragment whose rows are a profile header, up to two
 * banner carousels, a feature-menu grid and a bottom spacer. Whether each banner list is non-empty
 * decides the row count and order. A refresh runs the getUserStatus call, hands the reply to
 * SP.getInstance().saveUserStatus and then asks for answer-tip counts, while loadBanners fills
 * centerBanners and bottomBanners and re-binds the list. Every holder reads
 * SP.getInstance().getUserStatusInfo() at bind time instead of keeping a copy, so
 * notifyDataChanged after a refresh or a fragment result is what brings labels, badges and menu
 * locks up to date. Menu taps check that same status, opening a feature page when its flag allows
 * it and otherwise showing an explanatory dialog or web page.
 */
package cn.fenvatec.app.workstation;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.CaseShareConfigResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoRecordConfigResult;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCUserInfoFragment;
import cn.fenvatec.app.workstation.mediavideos.WSMainMediaVideoFragment;
import cn.fenvatec.app.workstation.note.NoteHomeFragment;
import cn.fenvatec.app.workstation.outpatient.PostDxConsListFragment;
import cn.fenvatec.app.workstation.yaoqi.WSSelectUGCFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.SimpleIMStatusChangedListener;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UIBannerLayout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.AnswerUseHelper;
import unnamed.ApiCallback;
import unnamed.BannerItem;
import unnamed.DoctorQualificationAuthDialog;
import unnamed.Logger2;
import unnamed.MediaVideoSimpleCenterDialog;
import unnamed.OnBannerCreateItemViewListener;
import unnamed.OnBannerItemClickListener;
import unnamed.ShortVideoErrorFinalDialog;
import cn.fenvatec.app.dialog.UCUserStatusTryTipDialog;
import unnamed.WebUrls;

/**
 * The fragment keeps no item list of its own: getItemCount and getItemViewType derive the rows
 * from the two banner lists, and each holder pulls its data when bound.
 */
public class WSHomeFragment extends BaseSimpleFragment<ActivityViewModel, UserStatusResult, UserStatusResult> {
    /**
     * False from onCreate and true from the first onFragmentResume onward; MenuHolder's IM
     * unread-count listener checks it so no status fetch starts before the fragment has resumed.
     */
    public boolean resumed;
    /**
     * Set through setPendingRefresh and read on the first resume only, where it decides whether
     * that resume starts a refresh.
     */
    public boolean pendingRefresh;
    /**
     * True from onCreate until the end of the first onFragmentResume, so together with
     * pendingRefresh the pending refresh can run at most once, not on later returns to the screen.
     */
    public boolean firstLaunch;

    /**
     * Filled by loadBanners; when non-empty a type-3 row appears at position 1 and this list is
     * handed to FirstBannerHolder on bind. The same list object is cleared and refilled, never
     * replaced.
     */
    public List<BannerItem> centerBanners = new ArrayList<>();
    /**
     * Filled by loadBanners alongside centerBanners; when non-empty a type-4 row appears just
     * before the bottom spacer and SecondBannerHolder shows it.
     */
    public List<BannerItem> bottomBanners = new ArrayList<>();

    /**
     * 工作台菜单VHolder
     */
    public static class MenuHolder extends BaseSimpleFragment.SimpleViewHolder {

        /**
         * Lines from getVideoRecordConfig that onVideoClick joins into the locked-video dialog
         * message. Empty until the first successful non-empty reply, and a later failed or empty
         * reply leaves the previous lines in place.
         */
        public List<String> videoRecordConfigs = new ArrayList<>();

        //第一次咨询tip
        public boolean firstConsultTip;
        //咨询入口是否受限
        public boolean consultBlocked;

        /**
         * Menu taps are wired once per holder here, not per bind; data-dependent state is applied
         * later by updateMenu from onBindViewHolder.
         */
        public MenuHolder(View view) {
            super(view);
            bindMenuClicks();
            // Runs before any data is bound, so each badge's first visibility comes only from the
            // text already in the inflated layout.
            refreshAllMsgVisibility();

            // 刷新用户状态
            SimpleIMStatusChangedListener statusListener = new SimpleIMStatusChangedListener() {
                // The fragment is looked up again on each unread-count change rather than
                // captured, so a holder whose fragment is gone or not yet resumed starts no fetch;
                // the fetch is made with a null callback.
                @Override
                public void onUnReadMessageCountChanged(int unReadMessageCount) {
                    super.onUnReadMessageCountChanged(unReadMessageCount);

                    // The cast relies on MenuHolder rows being created only by
                    // WSHomeFragment.onCreateViewHolder.
                    WSHomeFragment fragment = (WSHomeFragment) getFragment();
                    if (fragment != null && fragment.resumed) {
                        SP.getInstance().fetchUserStatus(fragment, null);
                    }
                }
            };
            // Registered only while the row is attached to the window, so a row left behind by a
            // recreated list no longer fetches the status.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The same listener object is added on each attach and removed on each detach,
                    // so repeated scrolling keeps the two calls paired.
                    IM.getInstance().addStatusChangedListener(statusListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    IM.getInstance().removeStatusChangedListener(statusListener);
                }
            });
        }

        /**
         * Called on every bind. bindMenuState runs first because it sets the selected (locked)
         * flags and consultBlocked that the click handlers read. The badge binders post their work
         * to the badge views, so badges change on a later UI-thread pass, after this method
         * returns. Each call also starts a new getVideoRecordConfig request.
         */
        public void updateMenu() {
            Logger2.log("WSHomeFragment", "MenuVHolder update ...");
            bindMenuState();
            bindMenuCounts();
            bindTextVoiceMsgCount();
            bindConsultationMsgCount();
            bindOnlineConsultMsgCount();
            bindVideoMsgCount();
            bindCaseMsgCount();
            bindNoteMsgCount();
            loadVideoRecordConfig();
            bindMediaVideoMsgCount();
        }

        /**
         * Does nothing when the layout lacks the media-video badge; otherwise the badge's text and
         * visibility are set by bindWemediaRemakeBadge from a posted task, so they change after
         * the current UI pass.
         */
        public final void bindMediaVideoMsgCount(){
            TextView tvMsgCount = itemView.findViewById(R.id.media_video_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshNoteMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindWemediaRemakeBadge(tvMsgCount));
            }
        }

        /**
         * 笔记
         */
        public final void bindNoteMsgCount(){
            // Posted tasks on one view run in order, so the visibility refresh runs first and
            // bindNoteDenyBadge then overwrites text and visibility from note_deny_num, leaving
            // the final state to the second task.
            TextView tvMsgCount = itemView.findViewById(R.id.note_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshNoteMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindNoteDenyBadge(tvMsgCount));
            }
        }

        /**
         * The online-consult badge shows getMessageNumNew through bindMessageBadge, posted after
         * the visibility refresh so it runs last.
         */
        public final void bindOnlineConsultMsgCount() {
            TextView tvMsgCount = itemView.findViewById(R.id.online_consult_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshOnlineConsultMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindMessageBadge(tvMsgCount));
            }
        }

        /**
         * The consultation badge shows getJsMessageNum through bindConsultBadge; a layout without
         * the badge view just skips both posted steps.
         */
        public final void bindConsultationMsgCount() {
            TextView tvMsgCount = itemView.findViewById(R.id.consultation_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshConsultationMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindConsultBadge(tvMsgCount));
            }
        }

        /**
         * 病例收集
         */
        public final void bindCaseMsgCount() {
            // The case badge uses bindBingliDenyBadge, which shows a number only when there is a
            // status, bingli_auth is not 0 and the deny count is positive.
            TextView tvMsgCount = itemView.findViewById(R.id.case_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshCaseMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindBingliDenyBadge(tvMsgCount));
            }
        }

        /**
         * 配置文案
         */
        public final void loadVideoRecordConfig() {
            // Starts a parameterless getVideoRecordConfig request each time updateMenu runs;
            // failure, waiting and no-network callbacks are empty, so the previous lines stay in
            // use. Returns early when the holder has no fragment.
            BaseFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            fragment.request(
                    AppCBSApi.class,
                    "getVideoRecordConfig",
                    new HashMap<>(),
                    new ApiCallback<VideoRecordConfigResult>() {
                        @Override
                        public void onNoNetwork(Call<VideoRecordConfigResult> call) {}

                        @Override
                        public void onRequest(Call<VideoRecordConfigResult> call) {}

                        @Override
                        public void onResponse(Call<VideoRecordConfigResult> call, VideoRecordConfigResult response) {
                            // A null, unsuccessful or empty reply leaves the existing lines
                            // untouched instead of clearing them.
                            if (response != null && response.isSuccess()
                                    && response.getConfigs() != null
                                    && response.getConfigs().size() > 0) {
                                // Cleared before adding so repeated binds replace the lines
                                // instead of appending duplicates.
                                videoRecordConfigs.clear();
                                videoRecordConfigs.addAll(response.getConfigs());
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoRecordConfigResult> call, Throwable t) {}

                        @Override
                        public void onWaiting(Call<VideoRecordConfigResult> call) {}
                    });
        }

        //ugc
        private void onVideoClick(View view) {
            // A selected video item is locked: bindMenuState selects it when ugc is not open or
            // answerauth is empty. Selected plus ugc delete auth gives a confirm dialog; selected
            // without it gives the locked dialog built from videoRecordConfigs. Not selected hands
            // the decision to requestYaoqiPharmaList. The whole tap is ignored while
            // AudioUtils.isBusy().
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {

                if (view.isSelected()) {
                    // Delete auth takes priority, so such a user sees only the confirm dialog even
                    // when config lines are available.
                    UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                    if (userStatusInfo != null && userStatusInfo.isUgcDeleteAuth()) {
                        fragment.showConfirmDialog(Html.fromHtml(fragment.getResString(R.string.video_record_str_21)), fragment.getResString(R.string.video_record_str_2), null, null);
                    } else {
                        // Lines are joined with '\n' between them, e.g. ["a","b","c"] becomes
                        // "a\nb\nc"; an empty list gives an empty message and the dialog still
                        // shows.
                        StringBuilder message = new StringBuilder();
                        if (videoRecordConfigs != null && videoRecordConfigs.size() > 0) {
                            for (int i = 0; i < videoRecordConfigs.size(); i++) {
                                if (i > 0) {
                                    message.append('\n');
                                }
                                message.append(videoRecordConfigs.get(i));
                            }
                        }
                        // Action, Title and Message are the same argument keys passed to
                        // ShortVideoErrorFinalDialog in onNoteClick and requestCaseShareConfig.
                        Bundle args = new Bundle();
                        args.putString("Action", fragment.getResString(R.string.video_record_str_32));
                        args.putString("Title", fragment.getResString(R.string.video_record_str_0));
                        args.putString("Message", message.toString());
                        ShortVideoErrorFinalDialog dialog = new ShortVideoErrorFinalDialog();
                        dialog.setArguments(args);
                        dialog.show(fragment.getChildFragmentManager(), "ShortVideoErrorFinalDialog");
                    }
                } else {
                    MainActivity.doNothing();
                    // The next page is chosen asynchronously when the pharma list reply arrives,
                    // not here.
                    requestYaoqiPharmaList(fragment); //yaoqi
                }

                // Tracked for every tap that passes the busy check and has a fragment, whichever
                // branch ran.
                fragment.trackEvent("UGC_001");
            }
        }

        //病例收集
        private void onCaseClick(View view) {
            // Case collection opens directly when bingli_auth is 1; otherwise the case-share
            // config text is fetched and shown in a dialog, so a user without permission sees
            // nothing until the server replies. Ignored while AudioUtils.isBusy().
            if(AudioUtils.isBusy()) {
                return;
            }
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {

                UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                // A missing cached status is treated as no permission, like the other
                // handlers.
                if(userStatusInfo != null && userStatusInfo.getBingli_auth() == 1){
                    fragment.startFragment(WSCaseShareHomeFragment.class);
                }else{
                    requestCaseShareConfig(fragment);
                }
                fragment.trackEvent("UGC_BL_001");
            }
        }

        /**
         * 在线咨询
         */
        private void onOnlineConsultClick(View view) {
            // Online consultation goes through checkDoctorAuth, so the list opens only for
            // authenStatus 1; other statuses end in a toast, a dialog or no reaction.
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            checkDoctorAuth(fragment, () -> openOnlineConsList(fragment));
        }

        /**
         * Media video opens only when wemedia_auth is exactly 1; any other value, or no status,
         * shows MediaVideoSimpleCenterDialog with a RefreshUserStatusTask as its confirm action,
         * which passes the fragment to SP.getInstance().openHelp.
         */
        private void onMediaVideoClick(View view){
            if(AudioUtils.isBusy()) {
                return;
            }
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {

                UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();

                if(userStatusInfo != null && userStatusInfo.getWemedia_auth() == 1){
                    fragment.startFragment(WSMainMediaVideoFragment.class);
                }else{
                    MediaVideoSimpleCenterDialog dialog = new MediaVideoSimpleCenterDialog();
                    dialog.setConfirmAction(new RefreshUserStatusTask(this, fragment));
                    dialog.show(fragment.getChildFragmentManager(), "MediaVideoSimpleCenterDialog");
                }
            }
        }

        /**
         * 笔记
         */
        private void onNoteClick(View view) {
            // The note home opens when note_auth is 1; otherwise a ShortVideoErrorFinalDialog with
            // a fixed message text is shown instead of server-provided lines.
            if(AudioUtils.isBusy()) {
                return;
            }
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();

                if(userStatusInfo != null && userStatusInfo.getNote_auth() == 1){
                    fragment.startFragment(NoteHomeFragment.class);
                }else{
                    Bundle args = new Bundle();
                    args.putString("Action",fragment.getResString(R.string.video_record_str_32));
                    args.putString("Title",fragment.getResString(R.string.ws_menu_action_note));
                    args.putString("Message", "功能模块内测中，敬请期待");
                    ShortVideoErrorFinalDialog dialog = new ShortVideoErrorFinalDialog();
                    dialog.setArguments(args);
                    dialog.show(fragment.getChildFragmentManager(), "ShortVideoErrorFinalDialog");
                }
            }
        }

        /**
         * A selected voice item (answerauth lacks "3" or is empty) opens the voice answer web
         * page. Otherwise the new flow needs both Logger2.isDebug() and isNewVoiceAnswer; the
         * regular flow checks pending video authentication, then whether an answer is required,
         * and only then opens the voice answer summary.
         */
        private void onVoiceClick(View view) {
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();
            BaseFragment fragment = getFragment();
            if (fragment != null) {

                if (view.isSelected()) {
                    SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.voiceAnswerUrl);
                } else {

                    // When Logger2.isDebug() is false the new flow is skipped whatever
                    // isNewVoiceAnswer returns.
                    boolean is_new = Logger2.isDebug() && SP.getInstance().isNewVoiceAnswer();

                    if (is_new) {
                        Bundle args = new Bundle();
                        args.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                        fragment.startFragment(WSAnswerSummaryFragment.class, args);
                    } else {
                        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
                        boolean isVideoAuth = userStatusInfo != null && userStatusInfo.isNeedVideoAuthen();

                        // Video authentication comes before the required-answer page, so a user
                        // who needs both is sent to authentication first.
                        if (isVideoAuth) {
                            UCDoctorAuthVideoFragment.openAuthVideoEntry(fragment, 1);
                        } else if (SP.getInstance().isRequiredAnswer()) {
                            fragment.startFragment(WSAnswerSummaryRequiredFragment.class);
                        } else {
                            Bundle args = new Bundle();
                            args.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                            fragment.startFragment(WSAnswerSummaryFragment.class, args);
                        }
                    }
                }

                fragment.trackEvent("210001");
            }
        }

        /**
         * Registered only when Logger2.isDebug() is true at holder creation; starts a voice answer
         * with fixed test arguments and returns true, which consumes the long press so the tap
         * listener does not also fire.
         */
        private boolean onVoiceLongClick(View view) {
            MainActivity.doNothing();
            AnswerUseHelper.startVoiceAnswer(getFragment(), "0", "测试问题", "", "0", null, null);
            return true;
        }



        /**
         * Text answering has no auth branch: a selected item (answerauth without "6", or empty)
         * opens the text answer web page, otherwise the summary opens with AnswerMethod.TEXT.
         */
        private void onTextClick(View view) {
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();
            BaseFragment fragment = getFragment();
            if (fragment != null) {

                if (view.isSelected()) {
                    SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.textAnswerUrl);
                } else {

                    Bundle args = new Bundle();
                    args.putSerializable("AnswerMethod", AnswerMethod.TEXT);
                    fragment.startFragment(WSAnswerSummaryFragment.class, args);
                }

                fragment.trackEvent("280001");
            }
        }

        /**
         * Consultation also passes through checkDoctorAuth, so onOpenConsClick runs only for
         * authenStatus 1.
         */
        private void onConsultationClick(View view) {
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            checkDoctorAuth(fragment, () -> onOpenConsClick(view, fragment));
        }

        /**
         * Starts WSOnlineConsListFragment with an empty Bundle, so no arguments are set here.
         */
        public static void openOnlineConsList(BaseSimpleFragment fragment) {
            Bundle args = new Bundle();
            fragment.startFragment(WSOnlineConsListFragment.class, args);
        }

        /**
         * A selected item opens the consult page unless the first-consult tip flag is set and the
         * consult model is open; every other case opens the consultation list. Example: selected,
         * firstConsultTip true, model open → list; selected, firstConsultTip false → consult page
         * with the URL bindMenuState stored as the view's tag.
         */
        private void onOpenConsClick(View view, BaseSimpleFragment fragment) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            boolean isConsultModelOpened = userStatusInfo != null && userStatusInfo.hasConsultModel();

            if (view.isSelected() && (!firstConsultTip || !isConsultModelOpened)) {
                openConsultPage((String) view.getTag());
            } else {
                // When IM is not connected a local broadcast is sent, and the list still opens
                // right away without waiting for a reconnect.
                if(!IM.isConnected()){
                    fragment.sendLocalBroadcast("CheckIMConnectionStatus", null);
                }
                Bundle args = new Bundle();
                // Tab 0 by default; tab 1 only when the fast model is off and the pro model is on,
                // e.g. fast=false, pro=true → 1; fast=true, pro=true → 0; no status → 0.
                int position = 0;
                if (userStatusInfo != null && !userStatusInfo.isConsultModelFast() && userStatusInfo.isConsultModelPro()) {
                    position = 1;
                }
                args.putInt("SelectedTabIndex", position);
                // An empty string is passed when there is no status, so the answerauth key is
                // always present in the arguments.
                args.putString("answerauth", userStatusInfo==null?"":userStatusInfo.getAnswerAuth());
                fragment.startFragment(ConsListFragment.class, args);

            }
            // Tracked after either branch.
            fragment.trackEvent("213001");
        }

        //自由问诊
        private void onFreeConsultClick(View view) {
            // Free consultation has no permission check; apart from the busy check it always opens
            // the list with an empty Bundle when a fragment is present.
            if(AudioUtils.isBusy()) {
                return;
            }
            MainActivity.doNothing();

            BaseFragment fragment = getFragment();
            if (fragment != null) {
                fragment.startFragment(PostDxConsListFragment.class, new Bundle());
            }
        }

        /**
         * Passes the fragment to SP.getInstance().openHelp, the same call made by
         * RefreshUserStatusTask and onHelpClick; openConsultPage uses it as its confirm action.
         */
        public static void refreshUserStatus(BaseSimpleFragment fragment) {
            SP.getInstance().openHelp(fragment);
        }

        /**
         * Confirm action of the doctor qualification dialog shown by checkDoctorAuth.
         */
        public static void openUgcWebPage(BaseSimpleFragment fragment) {
            SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.DOCTOR_AUTH);
        }

        /**
         * Runs the action only for authenStatus 1. Status 2 shows the reviewing toast; 0, 3 or a
         * missing status shows a dialog leading to the doctor auth web page; any other value
         * returns with no feedback.
         */
        public final void checkDoctorAuth(BaseSimpleFragment fragment, Runnable runnable) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo != null && userStatusInfo.getAuthenStatus() == 1) {
                runnable.run();
                return;
            }

            // Mapping a missing status to 0 sends such a user to the qualification dialog rather
            // than to no reaction.
            int authenStatus = userStatusInfo == null ? 0 : userStatusInfo.getAuthenStatus();

            // 医生资格认证审核中
            if (authenStatus == 2) {
                Toast.makeText(fragment.getContext(), R.string.toast_doctor_qualification_auth_reviewing, Toast.LENGTH_SHORT).show();
                return;
            }

            if (authenStatus == 0 || authenStatus == 3) {
                DoctorQualificationAuthDialog dialog = new DoctorQualificationAuthDialog();
                dialog.setConfirmAction(() -> openUgcWebPage(fragment));
                dialog.show(fragment.getChildFragmentManager(), "DoctorQualificationAuthDialog");
            }
        }

        /**
         * Turns the status into selected flags, where selected means locked and handlers test
         * view.isSelected() to choose between the real page and an explanation. With no status it
         * returns before touching any view, so the previous flags stay.
         */
        public final void bindMenuState() {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo == null) {
                return;
            }

            TextView itemVoice = itemView.findViewById(R.id.voice);
            TextView itemText = itemView.findViewById(R.id.text);
            TextView itemConsultation = itemView.findViewById(R.id.consultation);
            TextView itemVideo = itemView.findViewById(R.id.video);
            TextView itemCase = itemView.findViewById(R.id.tv_case);          // 病例收集
            TextView itemNote = itemView.findViewById(R.id.note);          // 笔记
            TextView itemMediaVideo = itemView.findViewById(R.id.media_video);

            // wemedia_auth 1 unlocks the item and any other value locks it; the note and case
            // items below follow the same rule with their own flags.
            int wemedia_auth = userStatusInfo.getWemedia_auth();

            if(wemedia_auth == 1){
                itemMediaVideo.setSelected(false);
            }else{
                itemMediaVideo.setSelected(true);
            }

            if(userStatusInfo.getNote_auth() == 1){
                itemNote.setSelected(false);
            }else{
                itemNote.setSelected(true);
            }

            if(userStatusInfo.getBingli_auth() == 1){
                itemCase.setSelected(false);
            }else{
                itemCase.setSelected(true);
            }


            // The consult URL is stored as the item's tag so onOpenConsClick can read it at tap
            // time; a null URL is stored as null.
            String consult_url = userStatusInfo.getConsultUrl();
            itemConsultation.setTag(consult_url);

            String answerauth = userStatusInfo.getAnswerAuth();

            // answerauth is a comma-separated code list; an empty or null value takes the else
            // branch, which locks voice, text, consultation and video together.
            if(!TextUtils.isEmpty(answerauth)){

                String[] authans_arr = answerauth.split(",");


                boolean hasVoice = false;
                boolean hasText = false;
                boolean hasMensh = false;
                // Codes are compared exactly, so " 3" with a space would not match. Example:
                // "3,21" gives hasVoice=true, hasText=false, hasMensh=true; "6" sets only hasText.
                for (int i = 0; i < authans_arr.length; i++) {
                    if (authans_arr[i].equals("3")) {
                        hasVoice = true;
                    }

                    if (authans_arr[i].equals("6")) {
                        hasText = true;
                    }

                    if (authans_arr[i].equals("21")) {
                        hasMensh = true;
                    }

                }

                //   move to gone
                GridLayout menu_container = (GridLayout) itemView.findViewById(R.id.wshome_menu_container);

                CardView cv_post_cons = (CardView) itemView.findViewById(R.id.post_cons_card);
                // Without code "21" the post-consultation card is hidden and also removed from the
                // grid so the other cells close the gap; both the card and the grid must be found
                // for this to happen.
                if (!hasMensh && cv_post_cons != null && menu_container != null) {
                    cv_post_cons.setVisibility(View.GONE);
                    menu_container.removeView(cv_post_cons);
                }

                // Consultation and video do not use answerauth codes; video counts as open only
                // with ugc auth and without ugc delete auth.
                boolean fastConsOpened = userStatusInfo.isConsultOpen();
                boolean ugcOpened = userStatusInfo.isUgcAuth() && !userStatusInfo.isUgcDeleteAuth();


                // Selected is the inverse of permission, so a missing code locks its item.
                itemVoice.setSelected(!hasVoice);
                itemText.setSelected(!hasText);
                itemConsultation.setSelected(!fastConsOpened);
                itemVideo.setSelected(!ugcOpened);

                // This call is what refreshes consultBlocked and firstConsultTip for the click
                // handlers.
                bindConsultPermission(fastConsOpened, userStatusInfo.firstConsStateTip(), userStatusInfo.getConsultDesc());

            }else {

                itemVoice.setSelected(true);
                itemText.setSelected(true);
                itemConsultation.setSelected(true);
                itemVideo.setSelected(true);

                // With empty answerauth the consult entry is treated as closed whatever
                // isConsultOpen returns, so the no-permission text is shown.
                bindConsultPermission(false, userStatusInfo.firstConsStateTip(), userStatusInfo.getConsultDesc());
            }
        }

        /**
         * 咨询入口权限控制
         */
        public final void bindConsultPermission(boolean consultOpen, boolean firstConsStateTip, String consultDesc) {

            //第一次咨询提示
            firstConsultTip = firstConsStateTip;

            // consultBlocked is cleared here even when the no-permission view is missing from the
            // layout; when the entry is closed only the branch below can set it, otherwise it
            // keeps its previous value.
            if (consultOpen && !firstConsultTip) {
                consultBlocked = false;
            }

            TextView tvConsultNoPermission = itemView.findViewById(R.id.consultation_no_permission);
            TextView tvOnlineConsultNoPermission = itemView.findViewById(R.id.online_consult_no_permission);

            // Open and no first-time tip hides both no-permission hints; otherwise the
            // consultation hint shows consultDesc and the online-consult hint keeps whatever
            // visibility it had.
            if (tvConsultNoPermission != null) {

                if (consultOpen && !firstConsStateTip) {
                    tvConsultNoPermission.setVisibility(View.GONE);
                    tvOnlineConsultNoPermission.setVisibility(View.GONE);
                    consultBlocked = false;
                } else {
                    //显示无权限提示
                    tvConsultNoPermission.setText(consultDesc);
                    tvConsultNoPermission.setVisibility(View.VISIBLE);
                    consultBlocked = true;
                }
            }

            // INVISIBLE keeps the count's space in the layout, so the cell does not change size
            // when consultation is blocked.
            TextView tvCount = itemView.findViewById(R.id.consultation_count);
            if (tvCount != null) {
                tvCount.setVisibility(consultBlocked ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Hidden when there is no status or wemedia_auth is 0; otherwise shows the remake count
         * capped for display: 5 → "5", 99 → "99", 150 → "99+", and 0 or a negative count → empty
         * text, INVISIBLE. Static and reading only the status, so it can be posted as a plain
         * task.
         */
        public static void bindWemediaRemakeBadge(TextView badge) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";

            if(userStatusInfo == null || userStatusInfo.getWemedia_auth() == 0){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }

            int wemedia_remake_num = userStatusInfo.getWemedia_remake_num();
            if(wemedia_remake_num > 0){
                if(wemedia_remake_num <= 99){
                    badge_num = String.valueOf(wemedia_remake_num);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(wemedia_remake_num > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * 笔记
         */
        public static void bindNoteDenyBadge(TextView badge) {
            // Same display cap as the media-video badge, driven by note_deny_num and hidden when
            // note_auth is 0 or there is no status.
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";

            if(userStatusInfo == null || userStatusInfo.getNote_auth() == 0){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }

            int note_deny_num = userStatusInfo.getNote_deny_num();
            if(note_deny_num > 0){
                if(note_deny_num <= 99){
                    badge_num = String.valueOf(note_deny_num);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(note_deny_num > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shown only while isConsultOpen is true; the number is getMessageNumNew with the same
         * cap, e.g. 100 → "99+".
         */
        public static void bindMessageBadge(TextView badge) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";

            if(userStatusInfo == null || !userStatusInfo.isConsultOpen()){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }

            int messageNumNew = userStatusInfo.getMessageNumNew();
            if(messageNumNew > 0){
                if(messageNumNew <= 99){
                    badge_num = String.valueOf(messageNumNew);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(messageNumNew > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Uses getJsMessageNum behind the same consult-open gate as bindMessageBadge, so closing
         * consultation hides both badges.
         */
        public static void bindConsultBadge(TextView badge) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";
            if(userStatusInfo == null || !userStatusInfo.isConsultOpen()){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }

            int jsMessageNum = userStatusInfo.getJsMessageNum();

            if(jsMessageNum > 0){
                if(jsMessageNum <= 99){
                    badge_num = String.valueOf(jsMessageNum);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(jsMessageNum > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Driven by bingli_deny_num and hidden when bingli_auth is 0 or there is no status; 120 →
         * "99+".
         */
        public static void bindBingliDenyBadge(TextView badge) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";
            if(userStatusInfo == null || userStatusInfo.getBingli_auth() == 0){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }

            int bingli_deny_num = userStatusInfo.getBingli_deny_num();
            if(bingli_deny_num > 0){
                if(bingli_deny_num <= 99){
                    badge_num = String.valueOf(bingli_deny_num);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(bingli_deny_num > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * 跳转视频记录
         */
        public final void openVideoRecordSummaryPage(BaseSimpleFragment fragment) {
            // Reached from requestYaoqiPharmaList when the reply has no pharma entries.
            fragment.startFragment(WSVideoRecordSummaryFragment.class);
        }

        /**
         * Formats status numbers into home_label_61 or home_label_62 for each cell's count line;
         * needs both a fragment and a status, otherwise every count keeps its old text. Only the
         * video, case and note counts change visibility here; the consultation count's visibility
         * is set by bindConsultPermission.
         */
        public final void bindMenuCounts() {
            BaseFragment fragment = getFragment();
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (fragment != null && userStatusInfo != null) {
                TextView tvFreeConsCount = itemView.findViewById(R.id.free_cons_count);       //自由问诊
                if (tvFreeConsCount != null) {
                    tvFreeConsCount.setText(fragment.formatResString(R.string.home_label_62, userStatusInfo.getYLMenZhenNum()));
                }

                TextView itemTextCount = itemView.findViewById(R.id.text_count);
                if (itemTextCount != null) {
                    itemTextCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getTextAnswerNum()));
                }

                TextView itemVoiceCount = itemView.findViewById(R.id.voice_count);
                if (itemVoiceCount != null) {
                    itemVoiceCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getVoiceAnswerNum()));
                }
                TextView itemMediaVideoCount = itemView.findViewById(R.id.media_video_count);
                if (itemMediaVideoCount != null) {
                    itemMediaVideoCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getWemedia_num()));
                }

                TextView itemConsultationCount = itemView.findViewById(R.id.consultation_count);
                if (itemConsultationCount != null) {
                    itemConsultationCount.setText(fragment.formatResString(R.string.home_label_62, userStatusInfo.getJsConsultNum()));
                }

                TextView itemOnlineConsultCount = itemView.findViewById(R.id.online_consult_count);
                if (itemOnlineConsultCount != null) {
                    itemOnlineConsultCount.setText(fragment.formatResString(R.string.home_label_62, userStatusInfo.getConsultNum()));
                }

                TextView tvVideoCount = itemView.findViewById(R.id.video_count);
                if (tvVideoCount != null) {
                    tvVideoCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getUgcNum()));
                    //显示数量
                    int visible = userStatusInfo.isUgcAuth()
                            && !userStatusInfo.isUgcDeleteAuth() ? View.VISIBLE : View.INVISIBLE;
                    // Uses the same ugc auth and delete auth test as ugcOpened in bindMenuState;
                    // the text is set either way.
                    tvVideoCount.setVisibility(visible);
                }

                TextView itemCaseCount = itemView.findViewById(R.id.case_count);
                if (itemCaseCount != null) {
                    itemCaseCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getBingli_num()));
                    //收集权限开启时才显示数字
                    int authCaseVisible = userStatusInfo.getBingli_auth() == 1 ? View.VISIBLE : View.INVISIBLE;
                    // Shown only for bingli_auth 1, the same value onCaseClick requires to open
                    // case collection.
                    itemCaseCount.setVisibility(authCaseVisible);
                }

                TextView itemNoteCount = itemView.findViewById(R.id.note_count);
                if (itemNoteCount != null) {
                    itemNoteCount.setText(fragment.formatResString(R.string.home_label_61, userStatusInfo.getNote_num()));
                    //笔记权限开启时才显示数字
                    int authCaseVisible = userStatusInfo.getNote_auth() == 1 ? View.VISIBLE : View.INVISIBLE;
                    // Shown only for note_auth 1, the same value onNoteClick requires to open the
                    // note home.
                    itemNoteCount.setVisibility(authCaseVisible);
                }
            }
        }

        /**
         * Called once from the constructor, so listeners belong to the holder and survive rebinds;
         * every listed id must exist in the menu layout. The long-click handler is attached only
         * if Logger2.isDebug() is true at that moment.
         */
        public final void bindMenuClicks() {
            itemView.findViewById(R.id.video).setOnClickListener(this::onVideoClick);                //UGC
            itemView.findViewById(R.id.tv_case).setOnClickListener(this::onCaseClick);//病例收集
            itemView.findViewById(R.id.media_video).setOnClickListener(this::onMediaVideoClick);
            itemView.findViewById(R.id.note).setOnClickListener(this::onNoteClick);     //笔记
            itemView.findViewById(R.id.voice).setOnClickListener(this::onVoiceClick);
            if (Logger2.isDebug()) {
                itemView.findViewById(R.id.voice).setOnLongClickListener(this::onVoiceLongClick);
            }
            itemView.findViewById(R.id.text).setOnClickListener(this::onTextClick);
            itemView.findViewById(R.id.consultation).setOnClickListener(this::onConsultationClick);
            itemView.findViewById(R.id.free_consultation).setOnClickListener(this::onFreeConsultClick);//自由问诊
            itemView.findViewById(R.id.online_consultation).setOnClickListener(this::onOnlineConsultClick);
        }

        /**
         * The video badge shows the expire count through bindExpireBadge, posted after the
         * visibility refresh so it runs last.
         */
        public final void bindVideoMsgCount() {
            TextView tvMsgCount = itemView.findViewById(R.id.video_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshVideoMsgVisibility);
            }

            if (tvMsgCount != null) {
                tvMsgCount.post(() -> bindExpireBadge(tvMsgCount));
            }
        }

        /**
         * Shows the badge only when its current text is non-empty after removing spaces, e.g. " "
         * → INVISIBLE, "3" → VISIBLE. It reads the text only, so new data is reflected only when
         * this runs after the text is set.
         */
        public final void refreshVideoMsgVisibility() {
            // UGC
            TextView tvMsgCount = itemView.findViewById(R.id.video_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Text and voice badges take their numbers from SP.getInstance().getTextNum and
         * getVoiceNum instead of the user status, so they have no permission gate.
         */
        public final void bindTextVoiceMsgCount() {
            TextView tvMsgCount = itemView.findViewById(R.id.text_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.post(this::refreshTextMsgVisibility);
                tvMsgCount.post(() -> bindTextBadge(tvMsgCount));
            }

            TextView tvMsgCount2 = itemView.findViewById(R.id.voice_msg_count);
            if (tvMsgCount2 != null) {
                tvMsgCount2.post(this::refreshVoiceMsgVisibility);
                tvMsgCount2.post(() -> bindVoiceBadge(tvMsgCount2));
            }
        }

        /**
         * Same text-based rule as refreshVideoMsgVisibility, for the text badge.
         */
        public final void refreshTextMsgVisibility() {
            TextView tvMsgCount = itemView.findViewById(R.id.text_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Same text-based rule as refreshVideoMsgVisibility, for the voice badge.
         */
        public final void refreshVoiceMsgVisibility() {
            TextView tvMsgCount = itemView.findViewById(R.id.voice_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Same text-based rule as refreshVideoMsgVisibility, for the consultation badge.
         */
        public final void refreshConsultationMsgVisibility() {
            TextView tvMsgCount = itemView.findViewById(R.id.consultation_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * 病例收集
         */
        public final void refreshCaseMsgVisibility() {
            // Same text-based rule as refreshVideoMsgVisibility, for the case badge.
            TextView tvMsgCount = itemView.findViewById(R.id.case_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Same text-based rule as refreshVideoMsgVisibility, for the note badge.
         */
        public final void refreshNoteMsgVisibility() {
            TextView tvMsgCount = itemView.findViewById(R.id.note_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Same text-based rule as refreshVideoMsgVisibility, for the online-consult badge.
         */
        public final void refreshOnlineConsultMsgVisibility() {
            TextView tvMsgCount = itemView.findViewById(R.id.online_consult_msg_count);
            if (tvMsgCount != null) {
                tvMsgCount.setVisibility(TextUtils.isEmpty(tvMsgCount.getText().toString().replaceAll(" ", "")) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        /**
         * Called from the constructor; since it only reads existing text, before any bind it
         * reflects the layout's default text.
         */
        public final void refreshAllMsgVisibility() {
            refreshVideoMsgVisibility();
            refreshTextMsgVisibility();
            refreshVoiceMsgVisibility();
            refreshConsultationMsgVisibility();
            refreshCaseMsgVisibility();
            refreshNoteMsgVisibility();
            refreshOnlineConsultMsgVisibility();
        }

        /**
         * A count of 0 still sets the text "0" while visibility hides it: 0 → "0" INVISIBLE, 42 →
         * "42" VISIBLE, 120 → "99+" VISIBLE; a negative count is also INVISIBLE.
         */
        public static void bindTextBadge(TextView badge) {
            int textNum = SP.getInstance().getTextNum();
            String badgeNum = textNum <= 99 ? String.valueOf(textNum) : "99+";
            badge.setText(badgeNum);
            badge.setVisibility(textNum > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Same rule as bindTextBadge, for getVoiceNum.
         */
        public static void bindVoiceBadge(TextView badge) {
            int voiceNum = SP.getInstance().getVoiceNum();
            String badgeNum = voiceNum <= 99 ? String.valueOf(voiceNum) : "99+";
            badge.setText(badgeNum);
            badge.setVisibility(voiceNum > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        //UGC
        public static void bindExpireBadge(TextView badge) {
            // Gated only on isUgcAuth, so ugc delete auth does not hide this badge, unlike the
            // video count in bindMenuCounts; 0 or less shows nothing.
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String badge_num = "";
            if(userStatusInfo == null || !userStatusInfo.isUgcAuth()){
                badge.setText("");
                badge.setVisibility(View.INVISIBLE);
                return;
            }



            int ugcExpireNum = userStatusInfo.getExpireNum();

            if(ugcExpireNum > 0){
                if(ugcExpireNum <= 99){
                    badge_num = String.valueOf(ugcExpireNum);
                }else{
                    badge_num = "99+";
                }
            }
            badge.setText(badge_num);
            badge.setVisibility(ugcExpireNum > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * 发起咨询
         */
        public final void openConsultPage(String url) {
            // Called from onOpenConsClick with the URL stored as the item's tag. A web page opens
            // only when consultBlocked is true and the URL is non-empty; every other case shows a
            // confirm dialog whose confirm runs refreshUserStatus and whose cancel and dismiss
            // handlers do nothing.
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            if (consultBlocked && !TextUtils.isEmpty(url)) {
                MainActivity.doNothing();
                SimpleWebFragment.launchWebPageFrom(fragment, url);
            } else {
                // The two message strings are joined with <br/> so Html.fromHtml shows them on two
                // lines.
                fragment.showConfirmDialog(
                        Html.fromHtml(fragment.getResString(R.string.dialog_text_z11)
                                + "<br/>" + fragment.getResString(R.string.dialog_text_z12)),
                        fragment.getResString(R.string.dialog_text_z2),
                        fragment.getResString(R.string.dialog_text_z3),
                        () -> refreshUserStatus(fragment),
                        () -> onDialogCancel(),
                        dialog -> onDialogDismiss(dialog));
            }
        }

        /**
         * 请求药企信息 yaoqi
         */
        public final void requestYaoqiPharmaList(BaseSimpleFragment fragment) {
            // On a successful reply with at least one pharma entry, WSSelectUGCFragment is shown
            // as a push dialog carrying the whole response under "result"; with none, enableYaoqi
            // is called and the video record summary opens. Request, failure and waiting callbacks
            // only log, and no-network does nothing, so those taps end with no visible result.
            fragment.request(
                    AppCBSApi.class,
                    "yaoQiPharmaList",
                    new HashMap<>(),
                    new ApiCallback<YaoQiPharmaListResult>() {

                        @Override
                        public void onRequest(Call<YaoQiPharmaListResult> call) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onResponse(Call<YaoQiPharmaListResult> call, YaoQiPharmaListResult response) {
                            if (response != null && response.isSuccess()) {
                                // getData() and getPharma() are read directly, so a successful
                                // reply must carry both.
                                if (response.getData().getPharma().size() > 0) {
                                    // The host activity is cast to BaseActivity to show the push
                                    // dialog, and the fragment used is the one passed in, not
                                    // looked up again from the holder.
                                    FragmentActivity fa = fragment.getActivity();
                                    WSSelectUGCFragment fg = new WSSelectUGCFragment();
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("result", response);
                                    fg.setArguments(extras);
                                    ((BaseActivity) fa).showPushDialog(fg);

                                } else {
                                    SP.getInstance().enableYaoqi();
                                    openVideoRecordSummaryPage(fragment);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<YaoQiPharmaListResult> call, Throwable t) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onWaiting(Call<YaoQiPharmaListResult> call) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onNoNetwork(Call<YaoQiPharmaListResult> call) {
                        }
                    });
        }

        /**
         * Fetches the case-share text lines and, on a successful reply only, shows them in a
         * ShortVideoErrorFinalDialog titled with ws_menu_action_case; getData() must not be null
         * on success.
         */
        public final void requestCaseShareConfig(BaseSimpleFragment fragment) {
            fragment.request(
                    AppCBSApi.class,
                    "getCaseShareConfig",
                    new HashMap<>(),
                    new ApiCallback<CaseShareConfigResult>() {

                        @Override
                        public void onRequest(Call<CaseShareConfigResult> call) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onResponse(Call<CaseShareConfigResult> call, CaseShareConfigResult response) {
                            Logger2.log("WSHomeFragment", call.toString());

                            if (response != null && response.isSuccess()) {
                                // Example: ["x","y"] → "x\ny"; an empty list still shows the
                                // dialog with an empty message.
                                StringBuilder message = new StringBuilder();
                                if (response.getData().size() > 0) {
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        if (i > 0) {
                                            message.append('\n');
                                        }
                                        message.append(response.getData().get(i));
                                    }
                                }
                                Bundle args = new Bundle();
                                args.putString("Action", fragment.getResString(R.string.video_record_str_32));
                                args.putString("Title", fragment.getResString(R.string.ws_menu_action_case));
                                args.putString("Message", message.toString());
                                ShortVideoErrorFinalDialog dialog = new ShortVideoErrorFinalDialog();
                                dialog.setArguments(args);
                                dialog.show(fragment.getChildFragmentManager(), "ShortVideoErrorFinalDialog");
                            }
                        }

                        @Override
                        public void onFailure(Call<CaseShareConfigResult> call, Throwable t) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onWaiting(Call<CaseShareConfigResult> call) {
                            Logger2.log("WSHomeFragment", call.toString());
                        }

                        @Override
                        public void onNoNetwork(Call<CaseShareConfigResult> call) {
                        }
                    });
        }

        /**
         * Cancel action of the dialog in openConsultPage; it changes nothing.
         */
        public static void onDialogCancel() {

        }

        /**
         * Dismiss listener of the dialog in openConsultPage; it changes nothing.
         */
        public static void onDialogDismiss(DialogInterface dialog) {
        }
    }

    /**
     * 用户头像VHolder
     */
    public static class AvatarHolder extends BaseSimpleFragment.SimpleViewHolder {

        /**
         * Click handlers are wired once here while bindUserInfo refills the texts on every bind.
         * The income action is optional in the layout and, when present, sends a TabToIncome local
         * broadcast.
         */
        public AvatarHolder(View item) {
            super(item);
            bindAvatarClicks();
            View view = item.findViewById(R.id.home_label_4_action);
            if (view != null) {
                view.setOnClickListener(this::onIncomeClick);
            }
        }

        /**
         * Static and given the fragment explicitly so bindUserInfo can call it from a lambda;
         * opens WebUrls.kpgxzUrl and tracks its event after launching.
         */
        public static void openFirstWebPage(BaseFragment fragment, View view) {
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.kpgxzUrl);
            fragment.trackEvent("280031");
        }

        /**
         * Counterpart of openFirstWebPage for WebUrls.mykpzlUrl with its own tracking id.
         */
        public static void openSecondWebPage(BaseFragment fragment, View view) {
            MainActivity.doNothing();
            SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.mykpzlUrl);
            fragment.trackEvent("280032");
        }

        /**
         * Go action of the trial tip dialog: the dialog is dismissed and the doctor auth page
         * opened only when the holder still has a fragment; otherwise the tap leaves the dialog
         * open.
         */
        private void onTryDialogConfirm(UCUserStatusTryTipDialog dialog) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                dialog.dismiss();
                MainActivity.doNothing();
                SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.DOCTOR_AUTH);
            }
        }

        /**
         * Cancel action of the trial tip dialog; dismisses whether or not a fragment is present.
         */
        public static void dismissTryDialog(UCUserStatusTryTipDialog dialog) {
            dialog.dismiss();
        }

        /**
         * Switches tabs by local broadcast instead of opening a page from this holder.
         */
        private void onIncomeClick(View view) {
            BaseFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            fragment.sendLocalBroadcast("TabToIncome", null);
        }

        /**
         * 处理头像点击事件的监听函数。
         */
        private void onAvatarClick(View view) {
            // Ignored when there is no fragment or no status; otherwise checkAuthAndOpen picks
            // between the profile page and the trial dialog.
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo == null) {
                return;
            }

            checkAuthAndOpen(fragment, userStatusInfo);
        }

        /**
         * Attached only when Logger2.isDebug() is true; opens DevToolFragment inside
         * ResizeActivity and returns true to consume the press. Without a fragment it returns
         * false, so the press is not consumed.
         */
        private boolean onAvatarLongClick(View view) {
            BaseFragment fragment = getFragment();
            if (fragment == null) {
                return false;
            }
            fragment.startFragment(DevToolFragment.class, ResizeActivity.class);
            return true;
        }

        /**
         * 用户状态为0时打开个人信息页，否则弹出试用提示对话框。
         */
        public final void checkAuthAndOpen(BaseSimpleFragment fragment, UserInfoResult.UserStatusInfo userStatusInfo) {
            // userStatus 0 opens the profile page; any other value shows the trial tip dialog.
            // Because of the null check, a direct call with a null status also takes the dialog
            // branch. The event is tracked on both paths.
            boolean userNotFillOrUpdated = userStatusInfo != null && userStatusInfo.getUserStatus() == 0;
            if (userNotFillOrUpdated) {
                MainActivity.doNothing();
                fragment.startFragment(UCUserInfoFragment.class);
            } else {
                UCUserStatusTryTipDialog dialog = new UCUserStatusTryTipDialog();
                // The lambdas capture the dialog itself so each action can dismiss it.
                dialog.setGotoAction(() -> onTryDialogConfirm(dialog));
                dialog.setCancelAction(() -> dismissTryDialog(dialog));
                dialog.show(fragment.getChildFragmentManager(), "UCUserStatusTryTipDialog");
            }
            fragment.trackEvent("211001");
        }

        /**
         * 绑定头像点击事件。
         */
        public final void bindAvatarClicks() {
            // With no avatar click view in the layout neither click nor long click is set; when
            // found, it is made visible before the listeners are attached.
            TextView tvAvatarClick = itemView.findViewById(R.id.avatar_click);  //头像
            if (tvAvatarClick == null) {
                return;
            }

            tvAvatarClick.setVisibility(View.VISIBLE);
            tvAvatarClick.setOnClickListener(this::onAvatarClick);

            if (Logger2.isDebug()) {
                tvAvatarClick.setOnLongClickListener(this::onAvatarLongClick);
            }
        }

        /**
         * 更新头像和用户信息显示
         * 该函数负责绑定用户状态信息到界面元素上，包括头像、姓名、职称、医院及相关指标等。
         */
        public void bindUserInfo() {
            // Called on every bind; with no status it returns before any view is touched, so the
            // last bound values stay. The avatar image is requested at 55dp square.
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            if (userStatusInfo == null) {
                return;
            }

            SimpleDraweeView sdv = itemView.findViewById(R.id.avatar_image);    //头像
            ApiClient.getInstance().loadImage(sdv, userStatusInfo.getHeadImage(), dp2px(55.0F), dp2px(55.0F));
            TextView tvName = itemView.findViewById(R.id.avatar_name);          //姓名
            if (tvName != null) {
                tvName.setText(userStatusInfo.getName());
            }
            TextView tvTitle = itemView.findViewById(R.id.avatar_title);        //医生职称
            if (tvTitle != null) {
                tvTitle.setText(userStatusInfo.getMedicalTitle());
            }

            TextView tvKpgxz = itemView.findViewById(R.id.kpgxz);
            if (tvKpgxz != null) {
                BaseFragment fragment = getFragment();
                // Without a fragment the unformatted home_label_0 string is shown and no click
                // handler is set.
                if (fragment == null) {
                    tvKpgxz.setText(R.string.home_label_0);
                } else {
                    tvKpgxz.setText(fragment.formatResString(R.string.home_label_0, SP.getInstance().getPopularizationValue()));
                    tvKpgxz.setOnClickListener(v -> openFirstWebPage(fragment, v));
                }
            }

            TextView tvMykpzl = itemView.findViewById(R.id.mykpzl);
            // Hidden on every bind; its click handler is still set whenever a fragment is
            // available.
            tvMykpzl.setVisibility(View.INVISIBLE);
            BaseFragment fragment = getFragment();
            if (fragment != null) {
                tvMykpzl.setOnClickListener(v -> openSecondWebPage(fragment, v));
            }

            bindDescription(userStatusInfo);

            bindLabels(userStatusInfo);
        }

        /**
         * Shows "hospital   department" with three spaces between, only when the hospital name is
         * non-empty; otherwise the line is GONE and takes no space.
         */
        public final void bindDescription(UserInfoResult.UserStatusInfo userStatusInfo) {
            TextView tvDesc = itemView.findViewById(R.id.avatar_desc);
            if (tvDesc == null) {
                return;
            }

            if (hasHospital(userStatusInfo)) {
                tvDesc.setVisibility(View.VISIBLE);
                String desc = String.format(Locale.CHINESE, "%s   %s", userStatusInfo.getHospitalName(), userStatusInfo.getDept2Name());
                tvDesc.setText(desc);
            } else {
                tvDesc.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the hospital name directly, so the status passed in must not be null.
         */
        public final boolean hasHospital(UserInfoResult.UserStatusInfo userStatusInfo) {
            return !TextUtils.isEmpty(userStatusInfo.getHospitalName());
        }

        /**
         * 绑定用户信息标签
         */
        public final void bindLabels(UserInfoResult.UserStatusInfo userStatusInfo) {
            // Totals go through the count or money formatter with a small and a large unit string;
            // yesterday values all use home_label_51 as their large-value unit and hide their
            // container when not positive.
            bindCountLabel(userStatusInfo.getCoupeNum(), R.string.home_label_11, R.string.home_label_12,
                    R.id.home_label_1_count, R.id.home_label_1_unit);
            bindCountLabel(userStatusInfo.getHelpNum(), R.string.home_label_21, R.string.home_label_22,
                    R.id.home_label_2_count, R.id.home_label_2_unit);
            bindCountLabel(userStatusInfo.getLikeNum(), R.string.home_label_31, R.string.home_label_32,
                    R.id.home_label_3_count, R.id.home_label_3_unit);
            bindMoneyLabel(userStatusInfo.getTotalMoney(), R.string.home_label_41, R.string.home_label_42,
                    R.id.home_label_4_count, R.id.home_label_4_unit);

            // 昨日数据
            bindYesterdayCount(userStatusInfo.getYestCoupeNum(), R.string.home_label_51,
                    R.id.home_label_y1, R.id.home_label_y1_count);
            bindYesterdayCount(userStatusInfo.getYestHelpNum(), R.string.home_label_51,
                    R.id.home_label_y2, R.id.home_label_y2_count);
            bindYesterdayCount(userStatusInfo.getYestLikeNum(), R.string.home_label_51,
                    R.id.home_label_y3, R.id.home_label_y3_count);
            bindYesterdayMoney(userStatusInfo.getYestMoney(), R.string.home_label_51,
                    R.id.home_label_y4, R.id.home_label_y4_count);
        }

        /**
         * 绑定数量标签。
         */
        public final void bindCountLabel(int count, int resId1, int resId2, int countId, int unitId) {
            // Below 10000 the raw count is shown with resId1. From 10000 up the value is divided
            // by 10000, formatted with three decimals, and its last two characters are cut,
            // leaving one decimal with resId2. Examples: 12300 → "1.230" → "1.2"; 15999 → "1.600"
            // → "1.6"; 99999 → "10.000" → "10.0".
            BaseFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            TextView tvCount = itemView.findViewById(countId);
            TextView tvUnit = itemView.findViewById(unitId);
            if (tvCount == null || tvUnit == null) {
                return;
            }

            if (count < 10000) {
                tvCount.setText(String.valueOf(count));
                tvUnit.setText(resId1);
            } else {
                String tmp = String.format(Locale.CHINESE, "%.3f", count / 10000.0f);
                String txt = tmp.substring(0, tmp.length() - 2);
                tvCount.setText(txt);
                tvUnit.setText(resId2);
            }
        }

        /**
         * Below 10000 the amount is floored to a whole number, e.g. 9999.99 → "9999" with resId1;
         * from 10000 up it uses the same three-decimals-then-cut rule as bindCountLabel, e.g.
         * 25000 → "2.500" → "2.5" with resId2.
         */
        public final void bindMoneyLabel(float money, int resId1, int resId2, int countId, int unitId) {
            BaseFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            TextView tvCount = itemView.findViewById(countId);
            TextView tvUnit = itemView.findViewById(unitId);
            if (tvCount == null || tvUnit == null) {
                return;
            }

            if (money < 10000) {
                tvCount.setText(String.format(Locale.CHINESE, "%d", (int) Math.floor(money)));
                tvUnit.setText(resId1);
            } else {
                String tmp = String.format(Locale.CHINESE, "%.3f", money / 10000.0f);
                String txt = tmp.substring(0, tmp.length() - 2);
                tvCount.setText(txt);
                tvUnit.setText(resId2);
            }

        }

        /**
         * Zero or a negative count hides the whole container. Positive values get a plus sign: 37
         * → "+37"; from 10000 up the value is shown in units of 10000 followed by the resId1
         * string, e.g. 20000 → "+2.0" plus that string.
         */
        public final void bindYesterdayCount(final int count, final int resId1, final int containerId, final int labelId) {
            View container = itemView.findViewById(containerId);
            TextView tvLabel = itemView.findViewById(labelId);

            if (container == null || tvLabel == null) {
                return;
            }

            if (count > 0) {
                container.setVisibility(View.VISIBLE);
                if (count < 10000) {
                    String value = String.format(Locale.CHINESE, "+%d", count);
                    tvLabel.setText(value);
                } else {
                    String unit = tvLabel.getContext().getString(resId1);
                    String tmp = String.format(Locale.CHINESE, "%.3f", count / 10000.0f);
                    String sv = tmp.substring(0, tmp.length() - 2);
                    String value = String.format(Locale.CHINESE, "+%s%s", sv, unit);
                    tvLabel.setText(value);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }

        /**
         * Like bindYesterdayCount but for a float, and amounts below 10000 are floored; since only
         * money > 0 is tested, 0.5 shows the container with "+0".
         */
        public final void bindYesterdayMoney(final float money, final int resId1, final int containerId, final int labelId) {
            View container = itemView.findViewById(containerId);
            TextView tvCount = itemView.findViewById(labelId);

            if (container == null || tvCount == null) {
                return;
            }

            if (money > 0.0f) {
                container.setVisibility(View.VISIBLE);
                if (money < 10000) {
                    String value = String.format(Locale.CHINESE, "+%d", (int) Math.floor(money));
                    tvCount.setText(value);
                } else {
                    String unit = tvCount.getContext().getString(resId1);
                    String tmp = String.format(Locale.CHINESE, "%.3f", money / 10000.0f);
                    String s = tmp.substring(0, tmp.length() - 2);
                    String value = String.format(Locale.CHINESE, "+%s%s", s, unit);
                    tvCount.setText(value);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理用户点击消息按钮的事件逻辑
     * @param view 消息按钮视图
     */
    private void onMessageClick(View view) {
        // Header message action; all work is in openMessagePage.
        openMessagePage();
    }

    /**
     * 处理用户点击关注按钮的事件逻辑
     * @param view 关注按钮视图
     */
    private void onInterestClick(View view) {
        // Header interest action; all work is in openInterestPage.
        openInterestPage();
    }

    /**
     * 更新关注页面的红点状态
     */
    public final void updateInterestRedPoint() {
        // Called when answer-tip numbers update; visibility follows
        // SP.getInstance().hasInterestRedPoint(), using GONE so a hidden dot takes no space.
        View tvPoint = findView(R.id.interest_red_point);
        if (tvPoint != null) {
            tvPoint.setVisibility(SP.getInstance().hasInterestRedPoint() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新消息页面的红点状态
     */
    public final void updateMessageRedPoint() {
        // Called when answer-tip numbers update; visibility follows
        // SP.getInstance().hasMessageRedPoint().
        View tvPoint = findView(R.id.message_red_point);
        if (tvPoint != null) {
            tvPoint.setVisibility(SP.getInstance().hasMessageRedPoint() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The same call RefreshUserStatusTask and MenuHolder.refreshUserStatus make, here with this
     * fragment.
     */
    private void onHelpClick(View view) {
        SP.getInstance().openHelp(this);
    }

    /**
     * Clears the red point and hides the dot at once, before opening the interest web page, so the
     * header does not wait for the next UpdateAnswerTipNums result.
     */
    public final void openInterestPage() {
        MainActivity.doNothing();
        SP.getInstance().clearInterestRedPoint();
        View tvPoint = findView(R.id.interest_red_point);
        if (tvPoint != null) {
            tvPoint.setVisibility(View.GONE);
        }
        SimpleWebFragment.launchWebPageFrom(this, WebUrls.interestUrl);
        trackEvent("2100001");
    }

    /**
     * Clears and hides the message dot first, then opens WSNoticeListFragment inside
     * WSNoticeListActivity.
     */
    public final void openMessagePage() {
        MainActivity.doNothing();
        SP.getInstance().clearMessageRedPoint();
        View tvPoint = findView(R.id.message_red_point);
        if (tvPoint != null) {
            tvPoint.setVisibility(View.GONE);
        }
        startFragment(WSNoticeListFragment.class, WSNoticeListActivity.class);
    }

    /**
     * 设置首次显示时是否需要刷新。
     */
    public void setPendingRefresh(MainActivity activity, boolean pendingRefresh) {
        // A null activity leaves the flag unchanged. The flag is read only on the first
        // onFragmentResume, so setting it after that resume has no effect.
        if (activity == null) {
            return;
        }
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * 加载中部和底部Banner数据。
     */
    public final void loadBanners() {
        // A successful reply replaces both lists together and calls notifyDataChanged, which can
        // also change getItemCount and the row types; failure, waiting and no-network keep the
        // current banners. Called from onContentViewCreated and on every onRefresh.
        SP.getInstance().fetchBanners(this, new ApiCallback<BannerResult>() {

            @Override
            public void onRequest(Call<BannerResult> call) {

            }

            @Override
            public void onResponse(Call<BannerResult> call, BannerResult response) {
                if (response == null || !response.isSuccess()) {
                    return;
                }

                centerBanners.clear();
                // The reply's lists are copied into the existing list objects, so getCenterBanners
                // and getBottomBanners must not return null, since addAll would throw.
                centerBanners.addAll(response.getCenterBanners());
                bottomBanners.clear();
                bottomBanners.addAll(response.getBottomBanners());
                notifyDataChanged();
            }

            @Override
            public void onFailure(Call<BannerResult> call, Throwable t) {
            }

            @Override
            public void onWaiting(Call<BannerResult> call) {
            }

            @Override
            public void onNoNetwork(Call<BannerResult> call) {
            }
        });
    }

    /**
     * Left empty because load-more is turned off in onContentViewCreated.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Supplies the getUserStatus call, built with an empty parameter map; its reply type matches
     * the one onRefreshSuccess receives.
     */
    @Override
    public Call<UserStatusResult> createRefreshCall() {
        HashMap<String, String> args = new HashMap<>();
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getUserStatus", args, false);
    }

    /**
     * The reply goes to saveUserStatus first, then answer-tip counts are requested with no
     * callback; nothing here re-binds the rows, which happens through onRefresh and
     * onFragmentResult.
     */
    @Override
    public void onRefreshSuccess(Call<UserStatusResult> call, UserStatusResult response) {
        SP.getInstance().saveUserStatus(response);
        SP.getInstance().fetchAnswerTipNums(this, null);
    }

    /**
     * Every view type is accepted, including the bottom spacer.
     */
    @Override
    public boolean isItemTypeEnabled(int type) {
        return true;
    }

    /**
     * Resets both flags for each new fragment instance, so its next resume counts as the first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = false;
        firstLaunch = true;
    }

    /**
     * A pending refresh runs only on the first resume, and firstLaunch is cleared afterwards
     * whether or not it ran. Example: pendingRefresh true before the first resume →
     * startRefresh(false); coming back from another page later → no refresh.
     */
    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);
        resumed = true;
        if (pendingRefresh && firstLaunch) {
            startRefresh(false);
        }
        firstLaunch = false;
    }

    /**
     * The header layout is set before the help, message and interest actions are looked up; each
     * lookup is null-checked, so a missing action just gets no listener. Both red dots start
     * hidden until the update methods run.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setHeaderLayout(R.layout.view_wshome_wptitle);
        view.setBackgroundColor(Color.WHITE);

        //帮助
        View hvAction = findView(R.id.help_action);
        if (hvAction != null) {
            hvAction.setOnClickListener(this::onHelpClick);
        }
        //我的信息
        View mvAction = findView(R.id.message_action);
        if (mvAction != null) {
            mvAction.setOnClickListener(this::onMessageClick);
        }
        //关注
        View ivAction = findView(R.id.interest_action);
        if (ivAction != null) {
            ivAction.setOnClickListener(this::onInterestClick);
        }

        View tvMPoint = findView(R.id.message_red_point);
        if (tvMPoint != null) {
            tvMPoint.setVisibility(View.GONE);
        }
        View tvIPoint = findView(R.id.interest_red_point);
        if (tvIPoint != null) {
            tvIPoint.setVisibility(View.GONE);
        }

        // Pull-to-refresh on and load-more off; banners start loading here without waiting for a
        // refresh.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        loadBanners();
    }

    /**
     * Re-binds the rows right away with the current status, then reloads banners, which re-binds
     * again when they arrive.
     */
    @Override
    public void onRefresh(int type) {
        notifyDataChanged();
        //初始化banner
        loadBanners();
    }


    /**
     * Three fixed rows (avatar, menu, bottom space) plus one for each non-empty banner list: both
     * → 5, one → 4, none → 3.
     */
    @Override
    public int getItemCount() {
        if (hasCenterBanners() && hasBottomBanners()) {
            return 5;
        } else if ((hasCenterBanners() && !hasBottomBanners()) ||
                (!hasCenterBanners() && hasBottomBanners())) {
            return 4;
        }
        return 3;
    }

    /**
     * Types are 1 avatar, 2 menu, 3 center banner, 4 bottom banner, 5 bottom space; the center
     * banner sits between avatar and menu, the bottom banner between menu and spacer. Example with
     * only bottom banners: positions 0..3 → 1, 2, 4, 5. Each table matches getItemCount; a
     * position outside it falls back to the base class.
     */
    @Override
    public int getItemViewType(int position) {

        if (hasCenterBanners() && hasBottomBanners()) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 3;
            } else if (position == 2) {
                return 2;
            } else if (position == 3) {
                return 4;
            } else if (position == 4) {
                return 5;
            }
        }

        if (hasCenterBanners() && !hasBottomBanners()) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 3;
            } else if (position == 2) {
                return 2;
            } else if (position == 3) {
                return 5;
            }
        }

        if (!hasCenterBanners() && hasBottomBanners()) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else if (position == 2) {
                return 4;
            } else if (position == 3) {
                return 5;
            }
        }

        if (!hasCenterBanners() && !hasBottomBanners()) {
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

    /**
     * Read by getItemCount and getItemViewType, so any change to centerBanners must be followed by
     * notifyDataChanged.
     */
    public final boolean hasCenterBanners() {
        return centerBanners.size() > 0;
    }

    /**
     * Same role as hasCenterBanners, for bottomBanners.
     */
    public final boolean hasBottomBanners() {
        return bottomBanners.size() > 0;
    }

    /**
     * Each handled key ends in notifyDataChanged so every row re-reads the status;
     * UpdateAnswerTipNums also refreshes the two header dots first. Other keys are ignored.
     */
    @Override
    public void onFragmentResult(String key, Bundle reason) {
        if ("UpdateUserStatusInfoSuccess".equals(key)) {
            notifyDataChanged();
        } else if ("UpdateAnswerTipNums".equals(key)) {
            updateMessageRedPoint();
            updateInterestRedPoint();
            notifyDataChanged();
        } else if ("AuthFinish".equals(key)) {
            notifyDataChanged();
        }
    }

    /**
     * Maps the view types from getItemViewType to layouts; both banner types inflate the same
     * layout and differ only in holder class, which sets the tracking id. The spacer is an
     * anonymous subclass because BottomSpaceHolder is abstract.
     */
    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View item = inflater.inflate(R.layout.view_wshome_item_avatar, parent, false);
            return new AvatarHolder(item);
        } else if (viewType == 2) {
            View item = inflater.inflate(R.layout.view_wshome_item_menu_lite, parent, false);
            return new MenuHolder(item);
        } else if (viewType == 3) {
            View item = inflater.inflate(R.layout.view_wshome_item_banner, parent, false);
            return new FirstBannerHolder(item);
        } else if (viewType == 4) {
            View item = inflater.inflate(R.layout.view_wshome_item_banner, parent, false);
            return new SecondBannerHolder(item);
        } else if (viewType == 5) {
            View item = inflater.inflate(R.layout.view_wshome_item_bottom_space, parent, false);
            return new BottomSpaceHolder(item) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Dispatches by holder class; the menu also re-requests its video config on each bind, while
     * banner holders skip the layout update when their images are unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AvatarHolder) {
            ((AvatarHolder) holder).bindUserInfo();
        } else if (holder instanceof MenuHolder) {
            ((MenuHolder) holder).updateMenu();
        } else if (holder instanceof FirstBannerHolder) {
            ((FirstBannerHolder) holder).updateBanners(centerBanners);
        } else if (holder instanceof SecondBannerHolder) {
            ((SecondBannerHolder) holder).updateBanners(bottomBanners);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Center banner row; passes 5.0f to setGivenRatio and tracks taps under 290001 with the banner
     * title.
     */
    public static class FirstBannerHolder extends BannerBaseHolder {
        public FirstBannerHolder(View item) {
            super(item);
            if (bannerLayout != null) {
                bannerLayout.setGivenRatio(5.0f);
            }
        }

        @Override
        public String getTrackingId() {
            return "290001";
        }
    }

    /**
     * Bottom banner row; same setup as FirstBannerHolder with tracking id 291001.
     */
    public static class SecondBannerHolder extends BannerBaseHolder {
        public SecondBannerHolder(View item) {
            super(item);
            if (bannerLayout != null) {
                bannerLayout.setGivenRatio(5.0f);
            }
        }

        @Override
        public String getTrackingId() {
            return "291001";
        }
    }

    /**
     * Keeps its own copy of the banners last passed to the layout so updateBanners can compare new
     * data against it.
     */
    public abstract static class BannerBaseHolder extends BaseSimpleFragment.SimpleViewHolder {

        public List<BannerItem> banners = new ArrayList<>();
        public UIBannerLayout2 bannerLayout;
        /**
         * Every banner page gets the same item layout from createBannerItemView.
         */
        public OnBannerCreateItemViewListener<BannerItem> itemViewCreator = BannerBaseHolder::createBannerItemView;

        public abstract String getTrackingId();

        /**
         * bannerLayout is used right after lookup, so the inflated layout must contain
         * R.id.banner.
         */
        public BannerBaseHolder(View item) {
            super(item);
            bannerLayout = item.findViewById(R.id.banner);
            bannerLayout.setIndicatorPaddingBottom(dp2px(2.5f));
            bannerLayout.setPointColor(0xCCF4F4F4, 0x9943ADC8);
            bannerLayout.setOnBannerCreateItemViewListener(itemViewCreator);
            bannerLayout.setOnBannerItemClickListener(new OnBannerItemClickListener() {

                @Override
                public void onItemClick(BannerItem banner) {
                    // A banner without a target URL does nothing and is not tracked; otherwise
                    // handleJisuBanner may open the consultation list instead of a web page, and
                    // in both cases the tap is tracked with the subclass's id and the title.
                    BaseFragment fragment = getFragment();
                    if (fragment == null) {
                        return;
                    }
                    String url = banner.getTargetUrl();
                    if (!TextUtils.isEmpty(url)) {
                        MainActivity.doNothing();
                        if (!handleJisuBanner(fragment, url)) {
                            SimpleWebFragment.launchWebPageWithBannerFrom(fragment, url, banner.getId());
                        }
                        HashMap<String, String> m = new HashMap<>();
                        m.put("title", banner.getTitle());
                        fragment.trackEvent(getTrackingId(), m);
                    }
                }
            });
        }

        /**
         * Ignores position and data; each page gets a fresh inflation of view_main_banner_item.
         */
        public static View createBannerItemView(ViewGroup parent, int position, BannerItem data) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_banner_item, parent, false);
        }

        /**
         * Returns true only when the URL contains /h5/open_jisu_show and answerauth contains code
         * "9"; then ConsListFragment opens with no arguments and the caller skips the web page.
         * Any such URL tracks js_001, plus js_002 when the code is missing. Example: "3,9" → list
         * opens; "3" → both events, false, web page.
         */
        public final boolean handleJisuBanner(BaseFragment fragment, String url) {
            UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
            String answerauth = userStatusInfo == null ? "" : userStatusInfo.getAnswerAuth();

            boolean hasJisu = false;

            // A null answerauth skips the scan; an empty one splits to a single empty code, which
            // matches nothing.
            if (answerauth != null) {
                String[] authans_arr = answerauth.split(",");
                for (int i = 0; i < authans_arr.length; i++) {
                    if (authans_arr[i].equals("9")) {
                        hasJisu = true;
                    }
                }
            }

            if (!TextUtils.isEmpty(url) && url.contains("/h5/open_jisu_show")) {
                fragment.trackEvent("js_001");
                if (!hasJisu) fragment.trackEvent("js_002");
            }

            if (hasJisu && !TextUtils.isEmpty(url) && url.contains("/h5/open_jisu_show")) {
                fragment.startFragment(ConsListFragment.class);

                return true;
            }

            return false;
        }

        /**
         * Compares image URLs position by position only; titles, targets and ids are ignored.
         * Different sizes always count as a change, two empty lists as none, and two empty or null
         * URLs at one position as equal. Example: [a,b] vs [a,c] → true; [a] vs [a] → false.
         */
        public final boolean hasBannerChanged(List<BannerItem> oldBanners, List<BannerItem> newBanner) {
            if (oldBanners.size() != newBanner.size()) {
                return true;
            }

            boolean b = false;
            for (int i = 0; i < oldBanners.size(); i++) {
                BannerItem ob = oldBanners.get(i);
                BannerItem nb = newBanner.get(i);

                String oi = ob.getImageUrl();
                String ni = nb.getImageUrl();

                if (!TextUtils.isEmpty(oi)) {
                    b |= !oi.equals(ni);
                }
                if (!TextUtils.isEmpty(ni)) {
                    b |= !ni.equals(oi);
                }
            }

            return b;
        }

        /**
         * Returns early for a null list or one whose image URLs match, so rebinding with the same
         * banners does not call setBanners again; two empty lists also match. Otherwise the copy
         * is replaced and handed to the layout as an array.
         */
        public void updateBanners(List<BannerItem> newBanners) {
            if (bannerLayout == null || newBanners == null || !hasBannerChanged(banners, newBanners)) {
                return;
            }

            banners.clear();
            banners.addAll(newBanners);

            BannerItem[] bArr = new BannerItem[banners.size()];
            for (int i = 0; i < bArr.length; i++) {
                bArr[i] = banners.get(i);
            }
            bannerLayout.setBanners(bArr);
        }
    }

    /**
     * Has no members of its own; onCreateViewHolder creates it as an anonymous subclass for the
     * spacer row.
     */
    public abstract static class BottomSpaceHolder extends BaseSimpleFragment.SimpleViewHolder {
        public BottomSpaceHolder(View item) {
            super(item);
        }
    }
}
