/*
 * Drives the doctor authentication screen. A refresh fetches the current authentication state, and
 * the list then shows six fixed rows: four image steps, one voice-recording step and a commit row.
 * Each step holder either shows what the server already holds or lets the user pick an image or
 * record audio; it then uploads the local file and keeps the returned URL in its imageUrl field.
 * Every URL change goes through one shared StepStateListener, which checks that all five URLs
 * exist and that at least one step changed in this session, and enables the commit button and
 * toolbar menu to match. submitAuth sends the five URLs, reloads user status, and shows a success
 * dialog that closes the screen.
 */
package cn.fenvatec.app.usercenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SimpleAudioRecorderFragment;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.dialog.AuthorizationAgreementDialog;
import cn.fenvatec.app.main.ImageSelector;
import cn.fenvatec.app.result.DoctorAuthResult;
import cn.fenvatec.app.result.DoctorAuthStateResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.ui.BaseSimpleFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.WebUrls;
import unnamed.AppConfig;
import retrofit2.Call;
import com.dalritec.core.base.ApiClient;
import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.QuestionerCallback;
import unnamed.LocalRecordManager;
import unnamed.AudioRecorderManager;

/**
 * The list runs on holders built once in onViewCreated and handed back by onCreateViewHolder for
 * their view types. Picked paths, uploaded URLs and recording flags therefore live in the holders,
 * not in an adapter data set. The list stays empty until the first successful refresh raises the
 * item count.
 */
public class UCDoctorAuthFragment extends
        SimpleAudioRecorderFragment<DoctorAuthStateResult, DoctorAuthStateResult> {

    /**
     * Serves as the item count. 0 hides every row, and onRefreshSuccess sets it to 6 so all five
     * steps and the commit row appear together; no other value is ever assigned.
     */
    private int currentStep = 0;

    /**
     * Latest successful refresh result, null before the first one. Every rebind passes it to the
     * step holders, which use it only when they hold no locally picked file.
     */
    private DoctorAuthStateResult authState;

    /**
     * Each holder is created once per view and reused for its single row; all five steps share
     * stateListener.
     */
    private HeadImageStepHolder headStep;
    private IdentityImage1StepHolder identity1Step;
    private IdentityImage2StepHolder identity2Step;
    private ProveImageStepHolder proveStep;
    private RecordStepHolder recordStep;
    private CommitHolder commitHolder;

    /**
     * Ignores the holder and URL it is given and rescans every step. Any notification from any
     * step therefore brings the commit controls up to date.
     */
    private StepStateListener stateListener = new StepStateListener() {
        @Override
        public void onStateChanged(BaseSimpleFragment.SimpleViewHolder holder, String url) {
            updateCommitButton();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.uc_doctor_auth_title);
        setToolbarMenu(R.menu.menu_empty);
        setToolbarBackEnabled(true);
        showToolbar();
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        // layout parts
        View headStepView = inflater.inflate(R.layout.view_uc_doctor_auth_item_step1, (ViewGroup) view, false);
        // Each holder wraps a row inflated with attachToRoot false, because the RecyclerView
        // attaches it later; the cast assumes the root view is a ViewGroup. The listener must be
        // set before the first bind, because bindResult reports server URLs through it.
        headStep = new HeadImageStepHolder(headStepView);
        headStep.setOnVHolderStateChangeListener(stateListener);

        View identity1StepView = inflater.inflate(R.layout.view_uc_doctor_auth_item_step2a, (ViewGroup) view, false);
        identity1Step = new IdentityImage1StepHolder(identity1StepView);
        identity1Step.setOnVHolderStateChangeListener(stateListener);

        View identity2StepView = inflater.inflate(R.layout.view_uc_doctor_auth_item_step2b, (ViewGroup) view, false);
        identity2Step = new IdentityImage2StepHolder(identity2StepView);
        identity2Step.setOnVHolderStateChangeListener(stateListener);

        View proveStepView = inflater.inflate(R.layout.view_uc_doctor_auth_item_step3, (ViewGroup) view, false);
        proveStep = new ProveImageStepHolder(proveStepView);
        proveStep.setOnVHolderStateChangeListener(stateListener);

        View recordStepView = inflater.inflate(R.layout.view_uc_doctor_auth_item_step4, (ViewGroup) view, false);
        recordStep = new RecordStepHolder(recordStepView);
        recordStep.setOnVHolderStateChangeListener(stateListener);

        View commitView = inflater.inflate(R.layout.view_uc_doctor_auth_item_commit, (ViewGroup) view, false);
        // The commit row gets no listener; it only receives setCommitEnabled calls from
        // updateCommitButton.
        commitHolder = new CommitHolder(commitView);

        // Resetting the count before the refresh keeps the list empty while the state loads; rows
        // appear only in onRefreshSuccess.
        currentStep = 0;
        startRefresh(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);

        // Any recording left running is stopped when view state is restored. recordStep is already
        // set, because onViewCreated runs before this callback in the fragment lifecycle. A stop
        // that finds an active recorder also uploads the take.
        recordStep.stopRecording();
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        switch (itemId) {
            // This item exists only while updateCommitButton has swapped in the commit menu, and
            // it takes the same path as the commit row's button, including the same tracking
            // event.
            case R.id.menu_id_commit: {
                submitAuth();
                trackEvent("210012");
            }
            break;
        }
    }

    @Override
    public void onFragmentResult(String key, Bundle args) {
        // 用户信息更新事件
        if ("UpdateUserStatusInfoSuccess".equals(key)) {
            // 刷新数据
            notifyDataChanged();
        }
    }

    @Override
    public void onFragmentPause(Bundle args) {
        // recordStep is null until onViewCreated has run, hence the check. Pausing stops an active
        // take, which is then uploaded as in stopRecording.
        if (recordStep != null) {
            recordStep.stopRecording();
        }
    }

    @Override
    public Call<DoctorAuthStateResult> createRefreshCall() {
        Call<DoctorAuthStateResult> request;
        // Without auth info no getDoctorAuth call is built and the superclass decides the request.
        // With auth info, the call goes out with an empty parameter map.
        if (AppConfig.getInstance().getUserAuthInfo() != null) {
            HashMap<String, String> params = new HashMap<>();
            request = ApiClient.getInstance().createCBSRequestCall(
                    this, AppCBSApi.class, "getDoctorAuth", params, false);
        } else {
            request = super.createRefreshCall();
        }
        return request;
    }

    @Override
    public void onRefreshStarted(Call<DoctorAuthStateResult> request) {
        showLoading();
    }

    @Override
    public void onRefreshSuccess(
            Call<DoctorAuthStateResult> request, DoctorAuthStateResult result) {
        hideLoading();

        // All six rows appear at once. Holders are attached before binding because bindResult
        // reaches the fragment through the holder, and the record step skips its whole bind when
        // that lookup yields null. Binding a step that already holds a server URL notifies
        // stateListener, so the commit controls are recomputed during this pass.
        currentStep = 6;
        authState = result;

        if (headStep != null) {
            headStep.attach(this);
            headStep.bindResult(authState);
        }

        if (identity1Step != null) {
            identity1Step.attach(this);
            identity1Step.bindResult(authState);
        }

        if (identity2Step != null) {
            identity2Step.attach(this);
            identity2Step.bindResult(authState);
        }

        if (proveStep != null) {
            proveStep.attach(this);
            proveStep.bindResult(authState);
        }

        if (recordStep != null) {
            recordStep.attach(this);
            recordStep.bindResult(authState);
        }

        if (commitHolder != null) {
            commitHolder.attach(this);
            commitHolder.refreshState();
        }

        // The header tip depends only on authState, which was just replaced, so it is rebuilt
        // after every successful refresh.
        refreshAuthTip();
    }

    @Override
    public void onRefreshFailure(Call<DoctorAuthStateResult> request, Throwable error) {
        hideLoading();
    }

    @Override
    public int getItemCount() {
        // Either 0 or 6, as set through currentStep.
        return currentStep;
    }

    // 列表位置 0~5 依次对应各步骤的 view type 1~6
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0: {
                return 1;
            }

            case 1: {
                return 2;
            }

            case 2: {
                return 3;
            }

            case 3: {
                return 4;
            }

            case 4: {
                return 5;
            }

            case 5: {
                return 6;
            }

            // Reached only for positions above 5, which an item count of at most 6 never produces.
            default: {
                return super.getItemViewType(position);
            }
        }
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Hands back the prebuilt holder for each type instead of inflating a new one, so a step's
        // picked path, URL and flags survive every rebind. Unknown types fall through to the
        // superclass.
        if (viewType == 1) {
            return headStep;
        } else if (viewType == 2) {
            return identity1Step;
        } else if (viewType == 3) {
            return identity2Step;
        } else if (viewType == 4) {
            return proveStep;
        } else if (viewType == 5) {
            return recordStep;
        } else if (viewType == 6) {
            return commitHolder;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class. Each step rebinds against authState, where a locally
        // picked image wins over the server URL.
        if (holder instanceof HeadImageStepHolder) {
            ((HeadImageStepHolder) holder).bindResult(authState);
        } else if (holder instanceof IdentityImage1StepHolder) {
            ((IdentityImage1StepHolder) holder).bindResult(authState);
        } else if (holder instanceof IdentityImage2StepHolder) {
            ((IdentityImage2StepHolder) holder).bindResult(authState);
        } else if (holder instanceof ProveImageStepHolder) {
            ((ProveImageStepHolder) holder).bindResult(authState);
        } else if (holder instanceof RecordStepHolder) {
            ((RecordStepHolder) holder).bindResult(authState);
        } else if (holder instanceof CommitHolder) {
            ((CommitHolder) holder).refreshState();
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and closes the screen through handleBack.
        handleBack();
        return true;
    }

    @Override
    public void onAudioRecorderStateChanged(
            int eventId, int fromId, int toId, Object data) {
        super.onAudioRecorderStateChanged(eventId, fromId, toId, data);

        // Events are dropped while the fragment is not resumed. Only String payloads holding JSON
        // with a type field are examined.
        if (!isResumed()) {
            return;
        }

        if (data instanceof String) {
            String json = (String) data;

            try {
                JSONObject object = new JSONObject(json);
                String type = object.optString("type");
                // 停止播放?
                if ("Stoped".equals(type)) {
                    // A Stoped event resets the shared AudioRecorder; the other two recognized
                    // types change nothing here.
                    AudioRecorder.getInstance().reset();
                } else if ("ProcessStarted".equals(type)) {
                    // 播放中
                } else if ("ProcessCompleted".equals(type)) {
                }
            } catch (JSONException e) {
                // Malformed JSON is printed and the event is ignored.
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onAudioPlayerStateChanged(int eventId, int fromId, int toId, Object data) {
        super.onAudioPlayerStateChanged(eventId, fromId, toId, data);

        if (!isResumed()) {
            return;
        }

        if (data instanceof String) {
            String json = (String) data;

            try {
                JSONObject object = new JSONObject(json);
                String type = object.optString("type");
                // 停止播放?
                if ("Stoped".equals(type) || "Completed".equals(type) || "Errored".equals(type)) {
                    // Any end of playback, whether stopped, completed or errored, returns the play
                    // label to its idle icon and text. This is the same reset that pausePlayback
                    // does.
                    if (recordStep != null) {
                        recordStep.resetPlayButton();
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    private void updateCommitButton() {
        // Reads each step through getUrl and treats a missing holder as an empty URL, so the check
        // fails instead of throwing.
        final String headUrl = headStep == null ? "" : headStep.getUrl();
        final String identity1Url = identity1Step == null ? "" : identity1Step.getUrl();
        final String identity2Url = identity2Step == null ? "" : identity2Step.getUrl();
        final String proveUrl = proveStep == null ? "" : proveStep.getUrl();
        final String recordUrl = recordStep == null ? "" : recordStep.getUrl();

        // A step whose upload is running or has failed has an empty URL and blocks allReady.
        boolean allReady = !TextUtils.isEmpty(headUrl) &&
                !TextUtils.isEmpty(identity1Url) &&
                !TextUtils.isEmpty(identity2Url) &&
                !TextUtils.isEmpty(proveUrl) &&
                !TextUtils.isEmpty(recordUrl);

        // 至少有一个步骤被修改过
        final boolean anyUploaded = (headStep != null && headStep.isUploaded()) ||
                (identity1Step != null && identity1Step.isUploaded()) ||
                (identity2Step != null && identity2Step.isUploaded()) ||
                (proveStep != null && proveStep.isUploaded()) ||
                (recordStep != null && recordStep.isUploaded());

        // Example: if the server already holds all five files, allReady is true but anyUploaded is
        // false, so commit stays off until the user replaces one. After a new head image is
        // picked, uploaded turns true, but onRequest clears its URL, so commit stays off until the
        // upload response supplies a URL.
        boolean commitEnabled = allReady && anyUploaded;

        // 设置publish menu enabled
        setToolbarMenu(commitEnabled ? R.menu.menu_commit_label : R.menu.menu_empty);

        // The toolbar swaps between a commit menu and an empty one, and the commit row's button
        // mirrors the same flag.
        if (commitHolder != null) {
            commitHolder.setCommitEnabled(commitEnabled);
        }
    }

    private void handleBack() {
        finish();
    }

    private void refreshAuthTip() {
        // No header is shown when the state is missing or unsuccessful. Otherwise a non-empty
        // authentication reason fills the tip layout through the tip_text_m format, and an empty
        // one removes the header.
        if (authState == null || !authState.isSuccess()) {
            setHeaderLayout(0);
            return;
        }

        final String reason = authState.getAuthenResaon();

        if (TextUtils.isEmpty(reason)) {
            setHeaderLayout(0);
        } else {
            setHeaderLayout(R.layout.view_uc_doctor_auth_item_auth);

            // The tip view is looked up only after setHeaderLayout installs the layout that
            // contains it; a null lookup leaves the header text unset.
            TextView tipLabel = (TextView) findView(R.id.auth_tip);

            if (tipLabel != null) {
                tipLabel.setText(formatResString(R.string.tip_text_m, reason));
            }
        }
    }

    /**
     * Receives a step holder and that step's current URL each time the URL is set or cleared. This
     * includes the empty string when an upload starts, fails or a recording is discarded.
     */
    interface StepStateListener {
        void onStateChanged(BaseSimpleFragment.SimpleViewHolder holder, String url);
    }

    /**
     * Its button starts disabled and only updateCommitButton enables it. A click still goes
     * through submitAuth, which rechecks the five URLs itself.
     */
    static class CommitHolder extends BaseStepHolder {

        CommitHolder(View itemView) {
            super(itemView);

            TextView commitButton = (TextView) itemView.findViewById(R.id.auth_commit);
            if (commitButton != null) {
                commitButton.setEnabled(false);
                commitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast assumes the holder is attached to a UCDoctorAuthFragment, as
                        // onRefreshSuccess arranges.
                        UCDoctorAuthFragment fragment = (UCDoctorAuthFragment) getFragment();
                        if (fragment != null) {
                            fragment.submitAuth();
                            fragment.trackEvent("210012");
                        }
                    }
                });
            }
        }

        void setCommitEnabled(boolean enabled) {
            // The button is looked up on each call rather than cached; a layout without it turns
            // this into a no-op.
            TextView commitButton = (TextView) itemView.findViewById(R.id.auth_commit);

            if (commitButton != null) {
                commitButton.setEnabled(enabled);
            }
        }

        public void refreshState() {

        }
    }

    /**
     * Voice step. recordPath is the local take and imageUrl holds the uploaded or server voice
     * URL; the two flags tell a fresh local take apart from one restored from the server.
     */
    static class RecordStepHolder extends BaseStepHolder {

        /**
         * Set to a new timestamped file by each startRecording and reused for upload, retry and
         * local playback.
         */
        private String recordPath = "";

        // 是否已有录音
        private boolean recording = false;

        // 录音是否来自服务器
        private boolean recorded = false;

        RecordStepHolder(View itemView) {
            super(itemView);

            final View goAgreementView = itemView.findViewById(
                    R.id.step_authorization_goto);
            // The agreement dialog needs an attached fragment; before attach, the click does
            // nothing.
            goAgreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragment() != null) {
                        new AuthorizationAgreementDialog().show(
                                getFragment().getChildFragmentManager(),
                                getClass().getName());
                    }
                }
            });

            // Play and re-record stay hidden until stopRecording or restoreRecord reveals them.
            View playView = itemView.findViewById(R.id.step_action_play);
            View reRecordView = itemView.findViewById(R.id.step_action_rerecord);

            playView.setVisibility(View.GONE);
            reRecordView.setVisibility(View.GONE);
        }

        public void bindResult(DoctorAuthStateResult result) {
            // Returns before wiring anything when the holder is not attached, so labels and click
            // listeners exist only after attach. Each bind installs fresh listeners in place of
            // the old ones.
            BaseSimpleFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            // 醫生名字
            final UserInfoResult.UserStatusInfo info = AppConfig.getInstance().getUserStatusInfo();
            final String name = info != null ? info.getName() : "";

            TextView stepLabel = (TextView) itemView.findViewById(R.id.step_label);

            // The doctor's name, empty without status info, is wrapped in a colored font tag and
            // rendered through Html.fromHtml inside the step label format.
            String formatLabel = fragment.getString(R.string.uc_doctor_auth_step4_label,
                    "<font color='#43adc8'>" + name + "</font>");
            stepLabel.setText(Html.fromHtml(formatLabel));

            final String tip7 = fragment.getResString(R.string.uc_doctor_auth_tip7);
            final String tip8 = fragment.getResString(R.string.uc_doctor_auth_tip8);
            final String tip9 = fragment.getResString(R.string.uc_doctor_auth_tip9);
            final String tip10 = fragment.getResString(R.string.uc_doctor_auth_tip10);

            // Only the first of the four tips is wrapped in the black font tag; the rest are
            // concatenated unstyled.
            final String tip11 = "<font color='#000000'>" + tip7 + "</font>" + tip8 + tip9 + tip10;
            TextView stepAgreement = (TextView) itemView.findViewById(R.id.step_authorization);
            stepAgreement.setText(Html.fromHtml(tip11));

            final String tip13 = fragment.getResString(R.string.uc_doctor_auth_tip13);
            final String tip14 = fragment.getResString(R.string.uc_doctor_auth_tip14);
            final String tip15 = fragment.getResString(R.string.uc_doctor_auth_tip15);

            // The colored name sits between tip13 and tip14, and a line break puts tip15 on its
            // own line.
            final String tip12 = tip13 +
                    "<font color='#43adc8'>" + name + "</font>" +
                    tip14 + "<br />" + tip15;

            TextView stepRecordText = (TextView) itemView.findViewById(R.id.step_record_text);
            stepRecordText.setText(Html.fromHtml(tip12));

            TextView playView = (TextView) itemView.findViewById(R.id.step_action_play);
            TextView reRecordView = (TextView) itemView.findViewById(R.id.step_action_rerecord);

            TextView recordView = (TextView) itemView.findViewById(R.id.step_action_record);
            recordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored once a take exists, until re-record clears it, and also
                    // while the manager reports itself unavailable. State 0 starts a take, state 1
                    // stops it, and any other state does nothing.
                    if (!recording && AudioRecorderManager.getInstance().isAvailable()) {
                        if (AudioRecorderManager.getInstance().getState() == 0) {
                            startRecording();
                        }
                        // Recording
                        else if (AudioRecorderManager.getInstance().getState() == 1) {
                            stopRecording();
                        }
                    }
                }
            });

            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback acts only when a take is present; the tap toggles between playing
                    // and stopping, based on what LocalRecordManager reports.
                    if (recording) {
                        if (!LocalRecordManager.getInstance().isPlaying()) {
                            playRecord();
                        } else {
                            pausePlayback();
                        }
                    }
                }
            });

            reRecordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-record acts only when a take exists and discards it, including a take
                    // restored from the server.
                    if (recording) {
                        resetRecord();
                    }
                }
            });

            // Runs last so a server recording can override the visibility set above; it returns
            // early for a take made in this session.
            restoreRecord(result);
        }

        private void startRecording() {
            // Guards against starting a second take while one is recording.
            if (!AudioRecorderManager.getInstance().isRecording()) {
                AudioRecorderManager.getInstance().prepare(
                        AppConfig.getInstance().getRecordPath(),
                        AppConfig.getInstance().getRecordTempDir());
                BaseSimpleFragment fragment = getFragment();
                if (fragment != null && fragment instanceof SimpleAudioRecorderFragment) {
                    // Each take gets a new file such as recordDir/doctor_auth_record_<millis>.mp3,
                    // so an earlier take's file is never overwritten.
                    recordPath = AppConfig.getInstance().getRecordDir() +
                            "/doctor_auth_record_" +
                            System.currentTimeMillis() +
                            ".mp3";
                    AudioRecorder.getInstance().startRecordTo(recordPath, null);
                }

                // The recording icon switches even when the fragment check fails and no take
                // starts.
                showRecordingIcon();
            }
        }

        // 停止录音
        private void stopRecording() {
            // Does nothing unless the manager reports an active recording, so extra calls from
            // pause or state restore have no effect.
            if (AudioRecorderManager.getInstance().isRecording()) {
                BaseSimpleFragment fragment = getFragment();
                if (fragment != null && fragment instanceof SimpleAudioRecorderFragment) {
                    AudioRecorder.getInstance().stop();
                }
                showIdleIcon();

                View tipView = itemView.findViewById(R.id.step_action_record_tip);
                View containerView = itemView.findViewById(R.id.step_action_record_container);
                View playView = itemView.findViewById(R.id.step_action_play);
                View reRecordView = itemView.findViewById(R.id.step_action_rerecord);

                tipView.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);

                // 点击重录
                reRecordView.setVisibility(View.VISIBLE);
                // From here the step counts as holding a take and as changed in this session. Its
                // URL stays empty until the upload started below returns one, so commit stays off
                // meanwhile.
                recording = true;
                uploaded = true;

                BaseSimpleFragment uploadFragment = getFragment();
                if (uploadFragment != null) {
                    uploadFile(uploadFragment, recordPath);
                }
            }
        }

        private void playRecord() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null && fragment instanceof SimpleAudioRecorderFragment) {
                // A take restored from the server plays from its remote URL in imageUrl; a local
                // take plays from recordPath.
                if (recorded) {
                    ((SimpleAudioRecorderFragment) fragment).startPlayback(imageUrl);
                } else {
                    ((SimpleAudioRecorderFragment) fragment).startPlayback(recordPath);
                }
            }

            // Switches the label to the stop icon and text; resetPlayButton switches it back.
            TextView playLabel = (TextView) itemView.findViewById(R.id.step_action_play);
            final Drawable topIcon = playLabel.getResources().getDrawable(R.drawable.btn_play_stop);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // intrinsic dimensions first.
            topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
            playLabel.setCompoundDrawables(null, topIcon, null, null);
            playLabel.setText(R.string.uc_doctor_auth_tip18);
        }

        private void pausePlayback() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null && fragment instanceof SimpleAudioRecorderFragment) {
                ((SimpleAudioRecorderFragment) fragment).stopPlayback();
            }

            // The label is reset here directly, without waiting for a player state event.
            resetPlayButton();
        }

        /**
         * Called by pausePlayback and by the fragment when the player stops, completes or errors;
         * it restores the play icon and text.
         */
        public void resetPlayButton() {
            TextView playLabel = (TextView) itemView.findViewById(R.id.step_action_play);
            final Drawable topIcon = playLabel.getResources().getDrawable(R.drawable.btn_play);
            topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
            playLabel.setCompoundDrawables(null, topIcon, null, null);
            playLabel.setText(R.string.uc_doctor_auth_tip16);
        }

        /**
         * Overrides the base retry, which sends imagePath. This holder never sets imagePath, so a
         * retry resends recordPath.
         */
        @Override
        void retryUpload() {
            BaseSimpleFragment uploadFragment = getFragment();
            if (uploadFragment != null) {
                uploadFile(uploadFragment, recordPath);
            }
        }

        private void resetRecord() {
            // Clearing both flags re-enables the record button and disables play and re-record;
            // uploaded is left as it was.
            recording = false;
            recorded = false;

            BaseSimpleFragment fragment = getFragment();
            if (fragment != null && fragment instanceof SimpleAudioRecorderFragment) {
                ((SimpleAudioRecorderFragment) fragment).stopPlayback();
            }

            showIdleIcon();

            View tipView = itemView.findViewById(R.id.step_action_record_tip);
            View containerView = itemView.findViewById(R.id.step_action_record_container);
            View playView = itemView.findViewById(R.id.step_action_play);
            View reRecordView = itemView.findViewById(R.id.step_action_rerecord);

            tipView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            reRecordView.setVisibility(View.GONE);

            // Clearing the URL and notifying turns the commit controls off until a new take is
            // uploaded.
            imageUrl = "";

            if (listener != null) {
                listener.onStateChanged(this, imageUrl);
            }
        }

        private void showRecordingIcon() {
            GifImageView iconView = (GifImageView) itemView.findViewById(R.id.step_action_record_icon);
            iconView.setImageResource(R.drawable.uc_recording);
        }

        private void showIdleIcon() {
            GifImageView iconView = (GifImageView) itemView.findViewById(R.id.step_action_record_icon);
            iconView.setImageResource(R.drawable.btn_record);
        }

        private void restoreRecord(DoctorAuthStateResult result) {
            // A take recorded in this session keeps its own URL, which uploadFile owns.
            if (recording && !recorded) {
                return;
            }

            // Only a successful result is considered. imageUrl is overwritten before the emptiness
            // check, so an empty server value also clears it. A non-empty URL marks the take as
            // recorded so playback uses the remote URL, reveals play and re-record, and reports
            // the URL.
            if (result != null && result.isSuccess()) {
                imageUrl = result.getSourceVoiceUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                recorded = true;

                View tipView = itemView.findViewById(R.id.step_action_record_tip);
                View containerView = itemView.findViewById(R.id.step_action_record_container);
                View playView = itemView.findViewById(R.id.step_action_play);
                View reRecordView = itemView.findViewById(R.id.step_action_rerecord);

                tipView.setVisibility(View.INVISIBLE);
                containerView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
                reRecordView.setVisibility(View.VISIBLE);
                recording = true;

                if (listener != null) {
                    listener.onStateChanged(this, imageUrl);
                }
            }
        }
    }

    /**
     * Proof step. It follows the same flow as the other image steps, but the server value is the
     * first entry of a list of proof images, and the label includes the doctor's name.
     */
    static class ProveImageStepHolder extends BaseStepHolder
            implements View.OnClickListener {

        ProveImageStepHolder(View itemView) {
            super(itemView);

            View pickButton = itemView.findViewById(R.id.step_image_add);
            pickButton.setOnClickListener(this);

            View modifyButton = itemView.findViewById(R.id.step_image_modify);
            modifyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            pickImage();
        }

        public void bindResult(DoctorAuthStateResult result) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                final UserInfoResult.UserStatusInfo info = AppConfig.getInstance().getUserStatusInfo();
                final String name = info != null ? info.getName() : "";
                TextView stepLabel = (TextView) itemView.findViewById(R.id.step_label);

                String formatLabel = fragment.getString(R.string.uc_doctor_auth_step3_label,
                        "<font color='#43adc8'>" + name + "</font>");
                stepLabel.setText(Html.fromHtml(formatLabel));
            }

            boolean showPickButton = true;

            // A locally picked file wins over the server value. It is shown from a file URI
            // bounded by screen width and a third of screen height, and its imageUrl is left to
            // uploadFile. Only the server branch notifies the listener.
            if (!TextUtils.isEmpty(imagePath)) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                ApiClient.getInstance().loadImage(imageView, "file://" + imagePath, imageWidth, imageMaxHeight);
                showPickButton = false;
            } else {
                // A null result, a null list or an empty list all give an empty URL, which leaves
                // the pick button showing.
                imageUrl = result == null || result.getDoctorProveImages() == null || result.getDoctorProveImages().isEmpty() ? "" : result.getDoctorProveImages().get(0);

                if (!TextUtils.isEmpty(imageUrl)) {
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                    ApiClient.getInstance().loadImage(imageView, imageUrl);
                    showPickButton = false;
                    if (listener != null) {
                        listener.onStateChanged(this, imageUrl);
                    }
                }
            }

            TextView pickButton = (TextView) itemView.findViewById(R.id.step_image_add);
            TextView modifyButton = (TextView) itemView.findViewById(R.id.step_image_modify);
            // With no local file and no server URL, showPickButton stays true, so pick is visible
            // and modify invisible. With either present, pick hides and modify shows.
            pickButton.setVisibility(
                    TextUtils.isEmpty(imagePath) && showPickButton ? View.VISIBLE : View.INVISIBLE);

            modifyButton.setVisibility(
                    !TextUtils.isEmpty(imagePath) || !showPickButton ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Second identity image step: the same flow as the proof step, reading getIdentityImage2 and
     * without a name label.
     */
    static class IdentityImage2StepHolder extends BaseStepHolder
            implements View.OnClickListener {

        IdentityImage2StepHolder(View itemView) {
            super(itemView);

            View pickButton = itemView.findViewById(R.id.step_image_add);
            pickButton.setOnClickListener(this);

            View modifyButton = itemView.findViewById(R.id.step_image_modify);
            modifyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            pickImage();
        }

        public void bindResult(DoctorAuthStateResult result) {
            boolean showPickButton = true;

            if (!TextUtils.isEmpty(imagePath)) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                ApiClient.getInstance().loadImage(imageView, "file://" + imagePath, imageWidth, imageMaxHeight);
                showPickButton = false;
            } else {
                // A null result gives an empty URL, and TextUtils.isEmpty also treats a null
                // getter value as empty.
                imageUrl = result == null ? "" : result.getIdentityImage2();

                if (!TextUtils.isEmpty(imageUrl)) {
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                    ApiClient.getInstance().loadImage(imageView, imageUrl);
                    showPickButton = false;
                    if (listener != null) {
                        listener.onStateChanged(this, imageUrl);
                    }
                }
            }

            TextView pickButton = (TextView) itemView.findViewById(R.id.step_image_add);
            TextView modifyButton = (TextView) itemView.findViewById(R.id.step_image_modify);
            pickButton.setVisibility(
                    TextUtils.isEmpty(imagePath) && showPickButton ? View.VISIBLE : View.INVISIBLE);

            modifyButton.setVisibility(
                    !TextUtils.isEmpty(imagePath) || !showPickButton ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * First identity image step: the same flow, reading getIdentityImage1, with a label that
     * embeds the doctor's name when attached.
     */
    static class IdentityImage1StepHolder extends BaseStepHolder
            implements View.OnClickListener {

        IdentityImage1StepHolder(View itemView) {
            super(itemView);

            View pickButton = itemView.findViewById(R.id.step_image_add);
            pickButton.setOnClickListener(this);

            View modifyButton = itemView.findViewById(R.id.step_image_modify);
            modifyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            pickImage();
        }

        public void bindResult(DoctorAuthStateResult result) {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                final UserInfoResult.UserStatusInfo info = AppConfig.getInstance().getUserStatusInfo();
                final String name = info != null ? info.getName() : "";
                TextView stepLabel = (TextView) itemView.findViewById(R.id.step_label);

                String formatLabel = fragment.getString(R.string.uc_doctor_auth_step2_label,
                        "<font color='#43adc8'>" + name + "</font>");
                stepLabel.setText(Html.fromHtml(formatLabel));
            }

            boolean showPickButton = true;

            if (!TextUtils.isEmpty(imagePath)) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                ApiClient.getInstance().loadImage(imageView, "file://" + imagePath, imageWidth, imageMaxHeight);
                showPickButton = false;

            } else {
                imageUrl = result == null ? "" : result.getIdentityImage1();

                if (!TextUtils.isEmpty(imageUrl)) {
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                    ApiClient.getInstance().loadImage(imageView, imageUrl);
                    showPickButton = false;
                    if (listener != null) {
                        listener.onStateChanged(this, imageUrl);
                    }
                }
            }

            TextView pickButton = (TextView) itemView.findViewById(R.id.step_image_add);
            TextView modifyButton = (TextView) itemView.findViewById(R.id.step_image_modify);
            pickButton.setVisibility(
                    TextUtils.isEmpty(imagePath) && showPickButton ? View.VISIBLE : View.INVISIBLE);

            modifyButton.setVisibility(
                    !TextUtils.isEmpty(imagePath) || !showPickButton ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Head image step: the same flow, reading getAuthenHeadImage, with no name label.
     */
    static class HeadImageStepHolder extends BaseStepHolder
            implements View.OnClickListener {

        HeadImageStepHolder(View itemView) {
            super(itemView);

            View pickButton = itemView.findViewById(R.id.step_image_add);
            pickButton.setOnClickListener(this);

            View modifyButton = itemView.findViewById(R.id.step_image_modify);
            modifyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            pickImage();
        }

        public void bindResult(DoctorAuthStateResult result) {
            boolean showPickButton = true;

            // After a pick, notifyDataChanged rebinds this holder, and this branch then displays
            // the chosen file while its upload runs.
            if (!TextUtils.isEmpty(imagePath)) {
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                ApiClient.getInstance().loadImage(imageView, "file://" + imagePath, imageWidth, imageMaxHeight);
                showPickButton = false;
            } else {
                imageUrl = result == null ? "" : result.getAuthenHeadImage();

                if (!TextUtils.isEmpty(imageUrl)) {
                    SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.step_image);
                    ApiClient.getInstance().loadImage(imageView, imageUrl);
                    showPickButton = false;
                    if (listener != null) {
                        listener.onStateChanged(this, imageUrl);
                    }
                }
            }

            TextView pickButton = (TextView) itemView.findViewById(R.id.step_image_add);
            TextView modifyButton = (TextView) itemView.findViewById(R.id.step_image_modify);
            pickButton.setVisibility(
                    TextUtils.isEmpty(imagePath) && showPickButton ? View.VISIBLE : View.INVISIBLE);

            modifyButton.setVisibility(
                    !TextUtils.isEmpty(imagePath) || !showPickButton ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shared state and upload machinery for every step. imagePath is a locally picked file and
     * imageUrl the URL submitted for the step. uploaded marks a step changed in this session,
     * which updateCommitButton requires of at least one step.
     */
    static abstract class BaseStepHolder extends BaseSimpleFragment.SimpleViewHolder {

        String imageUrl;
        String imagePath;

        /**
         * Set by pickImage and stopRecording; no method here sets it back to false.
         */
        boolean uploaded;

        /**
         * Stays null for the commit row, which never receives a listener, hence the null checks
         * before each notification.
         */
        StepStateListener listener;

        int imageWidth;
        int imageMaxHeight;

        BaseStepHolder(View itemView) {
            super(itemView);

            WindowManager wm = (WindowManager) itemView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Local previews are bounded by screen width and a third of screen height; a 1080x1920
            // screen gives 1080 and 640.
            imageWidth = dm.widthPixels;
            imageMaxHeight = (int) (dm.heightPixels / 3);

            // Progress and reupload controls start hidden; rows without them pass the null checks
            // untouched.
            hideProgress();
            hideReupload();
        }

        boolean isUploaded() {
            return uploaded;
        }

        void setOnVHolderStateChangeListener(StepStateListener l) {
            listener = l;
        }

        String getUrl() {
            return imageUrl;
        }

        /**
         * Opens a single-selection image picker. The chosen URI becomes a file path that is
         * stored, marked as changed and uploaded, and the list is then rebound so the preview
         * shows the local file.
         */
        void pickImage() {
            final BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("SelectOnce", true);

                ImageSelector selector = new ImageSelector();
                selector.setArguments(bundle);
                selector.setOnImageSelectListener(new ImageSelector.ImageSelectListener() {
                    @Override
                    public void onImageSelected(List<Uri> result) {
                        // A cancelled or empty selection changes nothing.
                        if (result == null || result.size() <= 0) {
                            return;
                        }

                        // 将 FileProvider 地址转换为本地文件路径
                        String path = result.get(0).toString().replace(
                                "content://cn.fenvatec.app.FileProvider/fenvatec_images",
                                Environment.getExternalStorageDirectory().getAbsolutePath());
                        // A URI with any other prefix passes through as its string form and is
                        // URL-decoded later in uploadFile.
                        imagePath = path;

                        uploaded = true;

                        // uploadFile clears imageUrl when the request starts and sets it from the
                        // response, so the preview from the rebind can appear before a usable URL
                        // exists.
                        uploadFile(fragment, path);

                        fragment.notifyDataChanged();
                    }
                });

                fragment.showFragment(selector);
            }
        }

        void showProgress() {
            ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.step_image_progress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        void hideProgress() {
            ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.step_image_progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }

        /**
         * Each call installs a new click listener that retries through retryUpload, which the
         * record step redirects to recordPath.
         */
        void showReupload() {
            TextView reupload = (TextView) itemView.findViewById(R.id.step_image_reupload);
            if (reupload != null) {
                reupload.setVisibility(View.VISIBLE);
                reupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryUpload();
                    }
                });
            }
        }

        void hideReupload() {
            TextView reupload = (TextView) itemView.findViewById(R.id.step_image_reupload);
            if (reupload != null) {
                reupload.setVisibility(View.GONE);
            }
        }

        /**
         * Resends the picked image path; an empty or null path makes uploadFile return without
         * doing anything.
         */
        void retryUpload() {
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                uploadFile(fragment, imagePath);
            }
        }

        /**
         * Uploads one file and keeps imageUrl, the progress and retry controls, and the listener
         * in step with the request's life cycle.
         */
        void uploadFile(final QuestionerCallback fragment, final String path) {
            // An empty path is skipped with no callback and no listener notification. The
            // single-argument URLDecoder.decode uses the platform default charset and turns each
            // '+' into a space.
            if (!TextUtils.isEmpty(path)) {
                String cleanPath = URLDecoder.decode(path);

                // The callbacks report this holder, captured here, to the listener.
                final BaseStepHolder holder = this;

                ApiClient.getInstance().uploadFile(fragment, cleanPath,
                        new ApiCallback<UploadFileResult>() {
                            @Override
                            public void onWaiting(Call<UploadFileResult> request) {
                            }

                            @Override
                            public void onNoNetwork(Call<UploadFileResult> request) {
                                // No network is handled exactly like a failure, with a null error.
                                onFailure(request, null);
                            }

                            @Override
                            public void onRequest(
                                    Call<UploadFileResult> request) {
                                Logger2.debug("BaseStepVHolder", request.toString());

                                // While uploading, progress shows, retry hides, and the cleared
                                // URL is reported, so the commit controls stay off until a
                                // response arrives.
                                showProgress();
                                hideReupload();

                                imageUrl = "";

                                if (listener != null) {
                                    listener.onStateChanged(holder, imageUrl);
                                }
                            }

                            @Override
                            public void onResponse(
                                    Call<UploadFileResult> request,
                                    @Nullable UploadFileResult result) {
                                Logger2.debug("BaseStepVHolder", request.toString());

                                hideProgress();
                                // Retry is shown first and hidden again only once a non-empty URL
                                // arrives. An empty URL keeps retry visible and toasts the server
                                // message; a null result clears the URL without a toast.
                                showReupload();

                                if (result != null) {
                                    imageUrl = result.getFileUrl();

                                    if (TextUtils.isEmpty(imageUrl)) {
                                        BaseSimpleFragment fragment = getFragment();
                                        if (fragment != null) {
                                            fragment.toast(result.getMsg());
                                        }
                                    } else {
                                        hideReupload();
                                    }
                                } else {
                                    imageUrl = "";
                                }

                                // The listener hears the outcome in every case, whether the URL is
                                // empty or not.
                                if (listener != null) {
                                    listener.onStateChanged(holder, imageUrl);
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<UploadFileResult> request,
                                    Throwable error) {
                                Logger2.debug("BaseStepVHolder", request.toString());

                                // A failure leaves retry visible and the URL empty, so the step
                                // blocks commit until a retry succeeds.
                                hideProgress();
                                showReupload();

                                imageUrl = "";

                                if (listener != null) {
                                    listener.onStateChanged(holder, imageUrl);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends the five step URLs with the doctor's name and id. It reads imageUrl directly, the same
     * value getUrl returns, and rechecks completeness itself, since both the toolbar and the
     * commit row reach it; unlike updateCommitButton, it ignores the uploaded flags.
     */
    void submitAuth() {
        final String headUrl = headStep == null ? "" : headStep.imageUrl;
        final String identity1Url = identity1Step == null ? "" : identity1Step.imageUrl;
        final String identity2Url = identity2Step == null ? "" : identity2Step.imageUrl;
        final String proveUrl = proveStep == null ? "" : proveStep.imageUrl;
        final String recordUrl = recordStep == null ? "" : recordStep.imageUrl;

        boolean allReady = !TextUtils.isEmpty(headUrl) &&
                !TextUtils.isEmpty(identity1Url) &&
                !TextUtils.isEmpty(identity2Url) &&
                !TextUtils.isEmpty(proveUrl) &&
                !TextUtils.isEmpty(recordUrl);

        final UserInfoResult.UserAuthInfo authInfo = AppConfig.getInstance().getUserAuthInfo();
        final UserInfoResult.UserStatusInfo info = AppConfig.getInstance().getUserStatusInfo();
        // Missing URLs, auth info or status info make the call return silently, with no request
        // and no message.
        if (allReady && authInfo != null && info != null) {
            Map<String, String> params = new HashMap<>();
            params.put("name", info.getName());
            params.put("doctor_id", info.getDoctorId());
            params.put("authen_head_image", headUrl);
            params.put("identity_image_1", identity1Url);
            params.put("identity_image_2", identity2Url);
            params.put("doctor_prove_image", proveUrl);
            params.put("source_voice_url", recordUrl);

            // Params combine the doctor's name and id from status info with the five step URLs
            // under their server field names.
            request(AppCBSApi.class,
                    "doctorAuth", params, new ApiCallback<DoctorAuthResult>() {
                        @Override
                        public void onWaiting(Call request) {
                        }

                        @Override
                        public void onNoNetwork(Call request) {
                            onFailure(request, null);
                        }

                        @Override
                        public void onRequest(Call request) {
                            Logger2.debug(
                                    "UCDoctorAuthFragment", request.toString());
                            showLoading();
                        }

                        @Override
                        public void onResponse(
                                Call request, @Nullable DoctorAuthResult result) {
                            Logger2.debug("UCDoctorAuthFragment", request.toString());

                            if (result != null) {
                                // Loading hides before the outcome is handled, so the status
                                // reload below runs without the loading indicator.
                                hideLoading();

                                // On success the user status is reloaded, and onAuthSuccess runs
                                // whatever the reload outcome: response, failure or no network.
                                // onWaiting and onRequest do nothing.
                                if (result.isSuccess()) {
                                    // 醫生認證成功後重新加載配置信息
                                    AppConfig.getInstance().fetchUserStatus(
                                            UCDoctorAuthFragment.this, new ApiCallback<UserStatusResult>() {
                                                @Override
                                                public void onWaiting(Call<UserStatusResult> request) {
                                                }

                                                @Override
                                                public void onNoNetwork(Call<UserStatusResult> request) {
                                                    onAuthSuccess();
                                                }

                                                @Override
                                                public void onRequest(Call<UserStatusResult> request) {

                                                }

                                                @Override
                                                public void onResponse(
                                                        Call<UserStatusResult> request,
                                                        @Nullable UserStatusResult result) {
                                                    onAuthSuccess();
                                                }

                                                @Override
                                                public void onFailure(
                                                        Call<UserStatusResult> request,
                                                        Throwable error) {
                                                    onAuthSuccess();
                                                }
                                            });
                                } else {
                                    // A rejected authentication shows the server message and keeps
                                    // the screen open so the steps can be changed.
                                    toast(result.getMsg());
                                }

                            } else {
                                // A null response is reported with the same network error text as
                                // a failure.
                                hideLoading();
                                toast(getResString(R.string.error_network_error_tip));
                            }
                        }

                        @Override
                        public void onFailure(Call request, Throwable error) {
                            Logger2.debug("UCDoctorAuthFragment", request.toString());
                            hideLoading();
                            toast(getResString(R.string.error_network_error_tip));
                        }
                    });
        }
    }

    /**
     * Runs once the status reload has finished or failed. It clears the cache, sends a
     * DoctorAuthSuccess local broadcast, and lets the confirm dialog's action decide the next
     * screen.
     */
    private void onAuthSuccess() {
        AppConfig.getInstance().clearCache();

        // 触发醫生认证成功事件
        sendLocalBroadcast("DoctorAuthSuccess", null);

        // 显示認證成功提示
        final String title = getResString(R.string.dialog_text_g);
        showConfirmDialog(title, new Runnable() {
            @Override
            public void run() {
                final UserInfoResult.UserStatusInfo info = AppConfig.getInstance().getUserStatusInfo();
                // Status info is read again at confirm time. The binding page opens only when
                // getUserStatus returns 0 and isBindWeChat is false, and the screen finishes in
                // every case.
                if (info != null && info.getUserStatus() == 0 && !info.isBindWeChat()) {
                    SimpleWebFragment.launchWebPageFrom(UCDoctorAuthFragment.this, WebUrls.BIND_WX);
                }
                finish();
            }
        });
    }
}
