/*
 * Shows one consultation order's chat screen and drives its status tip, countdown, accept and
 * reject buttons, prescription, phone-call and chat extension actions from an order detail loaded
 * from the server. onCreate reads the order fields from the intent, builds the top operator and
 * prescription views hidden, registers with the shared ConsultationTimer and the IM status
 * listener, and calls loadConsultationDetail. A successful load goes through applyDetail, which
 * stores detail, resets remainSeconds and countdownActive under LOCK, and refreshes every view
 * helper; onTick then counts remainSeconds down and broadcasts a timeout refresh when it reaches
 * zero. Accepting or rejecting goes through dialogs into submitReceiveStatus. Its result
 * broadcasts RefreshConsultationStatus, which onReceiveLocalBroadcastReceiver turns back into a
 * detail reload.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.BaseResp;
import cn.fenvatec.app.result.ConsDetailResult;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.TimeResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.bdface.FaceHomeActivity;
import cn.fenvatec.common.ClickUtils;
import cn.fenvatec.common.SimpleWebFragment;

import com.contrarywind.view.WheelView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.im.BaseConversationDetailActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMStatusChangedListener;
import com.dalritec.core.im.SimpleIMStatusChangedListener;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityHelper;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.DoctorActionItem;
import unnamed.ExtraActionItem;
import unnamed.GiftItemProvider;
import unnamed.Logger2;
import unnamed.NoReceiveDialog;
import unnamed.OnOptionsChangeListener;
import unnamed.OnTimeSelectListener;
import unnamed.OptionPicker;
import unnamed.OptionPickerBuilder;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.PhoneCallDialog;
import unnamed.QuestionerCallback;
import cn.fenvatec.core.dialog.SimpleConfirmDialog;
import unnamed.VideoCallItem;
import unnamed.WebUrls;

/**
 * The listener is added to the ConsultationTimer singleton in onCreate and removed in onDestroy.
 * Between those calls, the shared timer's onTick drives this screen's countdown.
 */
public class ConsDetailActivity extends BaseConversationDetailActivity<ActivityViewModel> implements ConsultationTimerListener {
    /**
     * A static monitor, so every open instance of this screen shares it. It guards the writes to
     * remainSeconds and countdownActive in onTick and applyDetail.
     */
    public static final byte[] LOCK = {0};

    /**
     * Read from the "Historiable" extra. When false, updateHistoryEntry hides the history entry
     * whatever the detail holds.
     */
    public boolean historyEnabled = true;
    /**
     * Compared against "1", "3", "7" and "8" throughout to choose the toolbar menu, tip layout,
     * masks and countdown behaviour. Several places call from.equals directly, so this must be
     * non-null after onCreate. When the extra is missing and the extras bundle exists, it falls
     * back to "".
     */
    public String from;
    /**
     * Sent as the "from" parameter of getConsultationDetail. It is not the same as the from field.
     */
    public String tabType;
    public String imUserId;
    public String patientName;
    /**
     * Copied from the latest successful detail load. While true, updatePrescriptionAction keeps
     * the prescription action hidden.
     */
    public boolean fastCons;
    public String orderId;
    public String orderNo;
    public String patientId;
    public int gender;
    public int age;
    /**
     * Latest order detail, null until the first successful load. updateTipAction,
     * showPhoneCallDialog and requestMakePhoneCall dereference it without a check, so they are
     * only reached once it is set.
     */
    public ConsDetailResult.Detail detail;
    /**
     * Seconds left, copied from detail.getRemain() in applyDetail for order types other than 7.
     * onTick decrements it, and buildRemainText and buildRemainTextGray format it.
     */
    public long remainSeconds;
    /**
     * Set true by applyDetail only when the loaded remaining time is positive. onTick clears it at
     * zero, so the timeout broadcast is sent once per load rather than on every later tick.
     */
    public boolean countdownActive;
    /**
     * The mask content view that holds the prescription and phone-call actions and the
     * silent-input mask. Several update methods return early while it is null.
     */
    public View prescriptionView;
    /**
     * Filled by the time picker's select callback. submitReceiveStatus sends all three, plus the
     * order number, only when selectHour is non-empty.
     */
    public String selectDay;
    public String selectHour;
    public String selectMinute;
    public String customerUserId;

    /**
     * IM status callbacks post their menu change onto the root container with View.post, so
     * setToolbarMenu runs on the UI thread whichever thread reported the status. If the root
     * container is null, the update is dropped.
     */
    public final IMStatusChangedListener imStatusListener = new SimpleIMStatusChangedListener() {
        @Override
        public void onIMOffline() {
            super.onIMOffline();
            final View view = getRootContainer();
            if (view != null) view.post(this::updateOfflineMenu);
        }

        @Override
        public void onIMConnecting() {
            super.onIMConnecting();
            final View view = getRootContainer();
            if (view != null) view.post(this::updateConnectingMenu);
        }

        @Override
        public void onIMConnected() {
            super.onIMConnected();
            final View view = getRootContainer();
            if (view != null) view.post(this::updateConnectedMenu);
        }

        @Override
        public void onIMDisConnected() {
            super.onIMDisConnected();
            final View view = getRootContainer();
            if (view != null) view.post(this::updateDisconnectedMenu);
        }

        // The offline and disconnected states both show the reconnection menu. Its item is turned
        // into a CheckIMConnectionStatus broadcast by onMenuItemClick.
        private void updateOfflineMenu() {
            setToolbarMenu(R.menu.menu_reconnection_label);
        }

        private void updateConnectingMenu() {
            // The connecting and connected states show the help menu, except when from is "8";
            // then the current menu is left as it was.
            if (!from.equals("8")) {
                setToolbarMenu(R.menu.menu_cons_help_label);
            }
        }

        private void updateConnectedMenu() {
            if (!from.equals("8")) {
                setToolbarMenu(R.menu.menu_cons_help_label);
            }

        }

        private void updateDisconnectedMenu() {
            setToolbarMenu(R.menu.menu_reconnection_label);
        }
    };

    /**
     * Confirm listener of the phone-call dialog. It only shows a toast and asks the server to
     * place the call through requestMakePhoneCall; no local dialer is opened.
     */
    private void onCallConfirmed() {


        toast("正在呼叫，请您注意010来电！");

        requestMakePhoneCall();

    }

    /**
     * From "7" skips the countdown entirely. The decrement happens before the detail null check,
     * so remainSeconds keeps dropping even before the first load. Example: remainSeconds 1 with
     * countdownActive true drops to 0, the tip is redrawn, the branch fires once, and the
     * broadcast reaches this screen's own receiver, which reloads with cto true.
     */
    @Override
    public void onTick() {
        if (from.equals("7")) return;
        synchronized (LOCK) {
            remainSeconds -= 1;
        }
        Logger2.log("ConsultationDetailActivity", "onTick: " + System.currentTimeMillis());
        if (detail == null) return;

        // Redraws the tip every tick so the countdown text from buildRemainText advances.
        // updateTipAction(true) posts its change because this may run off the UI thread.
        updateTipLabel();
        updateTipAction(true);
        if (remainSeconds <= 0 && countdownActive) {
            countdownActive = false;
            Bundle args = new Bundle();
            args.putBoolean("Timeout", true);
            // IDs is a comma-terminated list. The receiver matches it with contains(orderId), so
            // an order id "12" carries the string "12,".
            args.putString("IDs", orderId + ",");
            sendLocalBroadcast("RefreshConsultationStatus", args);
        }
    }

    /**
     * Notifies the list fragment about this order first. autoRejectFastCons(-1) then submits a
     * rejection only for a fast consultation still in state 1 or 4, and the request is bound to
     * the application's current callback, not this activity, before super closes the screen.
     */
    @Override
    public void onBackPressed() {

        ConsListFragment.handleConsDetail(this, this.orderNo);
        // 处理加急订单
        autoRejectFastCons(-1);
        super.onBackPressed();
    }

    /**
     * ActivityHelper.setup runs right after super, before the toolbar calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);

        showToolbarNavigationIcon();
        setToolbarCenterTitle(R.string.consultation_detail_title);
        setToolbarBottomLineVisibility(true);

        // Each field is read from the intent extra first and, if empty, from the extras bundle
        // with a default. Gender 0 and age -1 act as "absent" values that trigger the bundle
        // fallback, so a real gender of 0 is indistinguishable from a missing one.
        final Intent intent = getIntent();
        if (intent != null) {
            historyEnabled = intent.getBooleanExtra("Historiable", true);
            from = intent.getStringExtra("From");
            tabType = intent.getStringExtra("tabType");
            if (TextUtils.isEmpty(from)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) from = bundle.getString("From", "");
            }
            imUserId = intent.getStringExtra("IMUserId");
            if (TextUtils.isEmpty(imUserId)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) imUserId = bundle.getString("IMUserId", "");
            }
            patientName = intent.getStringExtra("Name");
            if (TextUtils.isEmpty(patientName)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) patientName = bundle.getString("Name", "");
            }
            orderId = intent.getStringExtra("OrderId");
            if (TextUtils.isEmpty(orderId)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) orderId = bundle.getString("OrderId", "");
            }
            orderNo = intent.getStringExtra("OrderNo");
            if (TextUtils.isEmpty(orderNo)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) orderNo = bundle.getString("OrderNo", "");
            }
            patientId = intent.getStringExtra("PatientId");
            if (TextUtils.isEmpty(patientId)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) patientId = bundle.getString("PatientId", "");
            }
            gender = intent.getIntExtra("Gender", 0);
            if (gender == 0) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) gender = bundle.getInt("Gender", 0);
            }
            age = intent.getIntExtra("Age", -1);
            if (age == -1) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) age = bundle.getInt("Age", -1);
            }
        }

        // The patient name replaces the default title only when non-empty.
        if (!TextUtils.isEmpty(patientName)) {
            setToolbarCenterTitle(patientName);
        }

        // The top operator starts invisible, with its cancel action and history entry hidden. The
        // reject and accept buttons are wired here once; later loads only change visibility and
        // text.
        final View topOP = setTopContentView(R.layout.view_consultation_detail_top_operator);
        if (topOP != null) {
            topOP.setVisibility(View.INVISIBLE);
            final View reject = topOP.findViewById(R.id.consultation_detail_top_tip_action_no);
            if (reject != null) {
                reject.setOnClickListener(this::onRejectClicked);
            }
            final View accept = topOP.findViewById(R.id.consultation_detail_top_tip_action_ok);
            if (accept != null) {
                accept.setOnClickListener(this::onAcceptClicked);
            }
            final View cancel = topOP.findViewById(R.id.consultation_detail_top_tip_action);
            if (cancel != null) {
                cancel.setVisibility(View.INVISIBLE);
            }
            final View history = topOP.findViewById(R.id.consultation_detail_top_history_container);
            if (history != null) {
                history.setVisibility(View.GONE);
            }
        }

        // Prescription action and silent mask start invisible. updatePrescriptionAction and
        // updateIMSilent decide their visibility once a detail exists.
        prescriptionView = setMaskContentView(R.layout.view_consultation_detail_prescription);
        if (prescriptionView != null) {
            final View action = prescriptionView.findViewById(R.id.action_prescription);
            if (action != null) {
                action.setVisibility(View.INVISIBLE);
            }
            final View mask = prescriptionView.findViewById(R.id.silent_input_mask);
            if (mask != null) {
                mask.setVisibility(View.INVISIBLE);
            }

        }

        // The input bar stays hidden until applyDetail finds a state other than 1 or 4.
        updateConsultationInputBarVisibility(false);

        ConsultationTimer.getInstance().addListener(this);
        String token = imUserId;
        if (token == null) token = "";
        final int i = token.indexOf('_');
        if (i >= 0) token = token.substring(i);
        if (token != null) token.replaceAll("_", "");

        // The listener is added before the status request, so any callback triggered by the
        // request already has a receiver.
        IM.getInstance().addStatusChangedListener(imStatusListener);
        IM.getInstance().requestConnectionStatus();

        // With detail still null these hide the prescription and phone-call actions and build an
        // empty extension list. The first load passes init true, so the conversation fragment is
        // recreated when the detail arrives.
        updatePrescriptionAction();
        updatePhoneCallAction();
        updateExtensionModule2();
        loadConsultationDetail(true, false, true);
    }

    /**
     * is_debug is true exactly when orderId is empty, the same condition that sends
     * loadConsultationDetail down its debug path.
     */
    @Override
    public Bundle onCreateConversationDetailFragmentArgs() {
        Bundle args = new Bundle();
        args.putBoolean("is_debug", TextUtils.isEmpty(orderId));
        return args;
    }

    /**
     * Both registrations made in onCreate are undone before super.onDestroy, so neither the timer
     * nor IM calls back into a destroyed screen.
     */
    @Override
    public void onDestroy() {
        ConsultationTimer.getInstance().removeListener(this);

        IM.getInstance().removeStatusChangedListener(imStatusListener);
        super.onDestroy();
    }

    /**
     * The adapter gets the signed-in doctor's head image URL, or "" when no user info is stored.
     * Its status callback goes to onMessageStatusChanged.
     */
    @Override
    public MessageListAdapter onIMCreateMessageListAdapter(Context context) {
        String url = "";
        UserInfoResult.UserStatusInfo userInfo = SP.getInstance().getUserStatusInfo();
        if (userInfo != null) url = userInfo.getHeadImage();
        return new ConsultationMessageListAdapter(context, url, this::onMessageStatusChanged);
    }

    /**
     * Every outgoing message carries a JSON extra with userType 2 and this screen's orderNo. A
     * JSONException is swallowed, and whatever keys were put so far are returned.
     */
    @Override
    public String onCreateIMMessageExtra(Message message) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("userType", 2);
            ext.put("orderNo", orderNo);
        } catch (JSONException ignored) {
        }
        return ext.toString();

    }

    @Override
    public void onIMSendMessage(Message message) {

    }

    /**
     * Runs for every completed send whatever the error code. The SendMessageCompleted broadcast
     * reloads the detail silently. Analytics fire only for a loaded detail in state 3 or with no
     * remaining time; with detail null the outer condition holds, since state and remain default
     * to 0, but the inner null check skips it.
     */
    @Override
    public void onIMSendMessageCompleted(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        sendLocalBroadcast("SendMessageCompleted", null);
        int state = detail == null ? 0 : detail.getAcceptsState();
        long remainTime = detail == null ? 0 : detail.getRemain();
        if (state == 3 || remainTime <= 0) {
            if (detail != null) {
                if (detail.isFastCons()) {
                    analysisEvent("js_044");   //加急-医生主动回复患者消息
                } else {
                    analysisEvent("js_045");
                }


            }
        }
    }

    /**
     * Help opens the help dialog. Reconnection only broadcasts CheckIMConnectionStatus, so it does
     * not reconnect directly.
     */
    @Override
    public void onMenuItemClick(int group, int id) {
        if (id == R.id.menu_id_cons_help) {
            SP.getInstance().showHelpDialog(this);
        } else if (id == R.id.menu_id_reconnection) {
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }
    }

    /**
     * A timeout refresh reloads with cto true only when its IDs string contains this orderId;
     * timeout broadcasts for other orders are ignored. Non-timeout refreshes and
     * SendMessageCompleted reload without the loading dialog, and UpdateConsDetailState reloads
     * with it.
     */
    @Override
    public void onReceiveLocalBroadcastReceiver(String action, Bundle extra) {
        if ("RefreshConsultationStatus".equals(action)) {
            boolean timeout = false;
            String ids = "";
            if (extra != null) {
                timeout = extra.getBoolean("Timeout", false);
                ids = extra.getString("IDs", "");
            }
            if (timeout && ids.contains(orderId)) {
                loadConsultationDetail(false, timeout, false);
            } else if (!timeout) {
                loadConsultationDetail(false, false, false);
            }
        } else if ("SendMessageCompleted".equals(action)) {
            loadConsultationDetail(false, false, false);
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            updatePrescriptionAction();
            updateExtensionModule2();
            updatePhoneCallAction();
        } else if ("UpdateConsDetailState".equals(action)) {
            loadConsultationDetail(true, false, false);
        } else if ("withdrawal".equals(action)) {
            finish();
        } else if ("idCardVerifySuccess".equals(action)) {
            // Marking face recognition here means the next accept click passes the
            // isFaceRecognized check, and verification opens right away with the name and id card
            // carried by the broadcast.
            SP.getInstance().markFaceRecognized();
            openFaceVerification(extra.getString("name"), extra.getString("idCard"));
        }
    }

    /**
     * Re-applies the current detail to the newly created fragment views. Before the first load
     * detail is null, and applyDetail returns right after assigning it.
     */
    @Override
    public void onRootFragmentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onRootFragmentViewCreated(rootView, savedInstanceState);
        applyDetail(detail);
    }

    /**
     * The mask label shows the tip with the customer-service label text removed. replaceAll treats
     * that text as a regular expression, and the action button shows the same text and opens the
     * help dialog.
     */
    @Override
    public void updateIMSilent(boolean silent, String tip) {
        super.updateIMSilent(silent, tip);

        // Silent Input Mask
        if (prescriptionView != null) {
            final View mask = prescriptionView.findViewById(R.id.silent_input_mask);
            if (mask != null) {
                String kfStr = getString(R.string.prescription_text73);

                // content
                final TextView content = (TextView) mask.findViewById(R.id.silent_input_mask_label);
                if (content != null) {
                    content.setText(tip.replaceAll(kfStr, ""));
                }

                // action
                final TextView action = (TextView) mask.findViewById(R.id.silent_input_mask_action);
                if (action != null) {
                    action.setText(kfStr);
                    action.setOnClickListener(this::openServiceChat);
                }

                // set visibility
                mask.setVisibility(silent ? View.VISIBLE : View.INVISIBLE);
                if (from.equals("7")) {
                    mask.setVisibility(View.GONE);
                }

                if (from.equals("8") && detail.getAcceptsState() == 3) {
                    mask.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Confirm submits a rejection with the reason the dialog returns. With statusCode -2 the
     * request adds is_add_skip and the screen finishes on success; cancel only shows a toast.
     */
    public final void showNoReceiveDialog(final int statusCode) {
        NoReceiveDialog noReceiveDialog = new NoReceiveDialog();
        noReceiveDialog.setOnNoReceiveListener(new NoReceiveDialog.NoReceiveListener() {
            @Override
            public void onConfirm(String action) {
                submitReceiveStatus(ConsDetailActivity.this, false, action, statusCode);
            }

            @Override
            public void onCancel() {
                toast(getString(R.string.consultation_tip4));
            }
        });

        noReceiveDialog.show(getSupportFragmentManager(), "ConsultationNoReceiveDialog");
    }

    /**
     * Callback of the permission request; both arguments are ignored and the prescription flow
     * starts.
     */
    private void onPermissionGranted(String permission, String msg) {
        startPrescription();
    }

    /**
     * A fast consultation is rejected at once with -2 and the screen finishes without waiting for
     * the response. autoRejectFastCons sends nothing if the order is already in state 2 or 3, but
     * finish still runs.
     */
    private void onRejectClicked(View view) {
        if (detail != null && detail.isFastCons()) {
            autoRejectFastCons(-2);
            finish();
        } else {
            showNoReceiveDialog(-2);
        }
    }

    /**
     * isFastClick keyed "receive" drops rapid repeat taps. Face checks come before either accept
     * path: missing card id or name opens the id-card web page, whose success broadcast leads on
     * to face verification, and an unrecognized face opens verification directly.
     */
    private void onAcceptClicked(View view) {
        if (ClickUtils.isFastClick("receive")) {
            return;
        }
        final UserInfoResult.UserStatusInfo userInfo = SP.getInstance().getUserStatusInfo();
        final String cardId = userInfo.getCardId();
        final String name = userInfo.getName();
        // 需要人脸核验时，先补全实名信息并完成人脸识别
        if (userInfo.isCheckFace()) {
            if (cardId.isEmpty() || name.isEmpty()) {
                SimpleWebFragment.launchWebPage(this, WebUrls.ID_CARD_VERIFY);
                return;
            }
            if (!SP.getInstance().isFaceRecognized()) {
                openFaceVerification(name, cardId);
                return;
            }
        }
        // Order type 7 first fetches selectable times and accepts from the picker; every other
        // type confirms through showCancelDialog with statusCode -1.
        if (detail.getOrder_type() == 7) {
            requestConsultationTime(detail.getOrder_no());
        } else {
            showCancelDialog(-1);
        }
    }

    /**
     * States 3 and 4 from the adapter trigger a non-timeout refresh broadcast, which reloads the
     * detail silently.
     */
    private void onMessageStatusChanged(int id, int state) {
        if (state == 3 || state == 4) {
            // 发送广播刷新当前Activity
            sendLocalBroadcast("RefreshConsultationStatus", null);
        }
    }

    private void openHistoryWeb(String url, View view) {
        SimpleWebFragment.launchWebPage(this, url);
    }

    /**
     * Opens the earlier consultation chat with the lishi keys that updateHistoryEntry read from
     * the detail.
     */
    private void openHistoryChat(String touid, String fromId, String name, View view) {
        Bundle args = new Bundle();
        args.putString("lishi_to_uid", touid);
        args.putString("lishi_oid", fromId);
        args.putString("lishi_name", name);
        SP.getInstance().startLishiConsultation(this, args);
    }

    private void openServiceChat(View view) {
        SP.getInstance().showHelpDialog(this);
    }

    /**
     * Builds HTML with the middle string in the accent color. Confirm submits an acceptance with
     * an empty reason, which passes submitReceiveStatus because the reason check applies only to
     * rejections. For fast consultations js_041 is logged after the dialog is requested, js_042 on
     * confirm and js_043 on cancel.
     */
    public final void showCancelDialog(final int statusCode) {
        Spanned message = Html.fromHtml(String.format(Locale.CHINESE, "%s<font color='#ff4000'>%s</font>%s",
                getString(R.string.consultation_tip30),
                getString(R.string.consultation_tip31),
                getString(R.string.consultation_tip32)));
        showConfirmDialog(message, getString(R.string.consultation_tip34), getString(R.string.consultation_tip33), new Runnable() {
            @Override
            public void run() {
                submitReceiveStatus(ConsDetailActivity.this, true, "", statusCode);
                if (detail != null) {
                    if (detail.isFastCons()) {
                        analysisEvent("js_042");  //加急问诊-确认接诊弹框-确认接诊
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (detail != null) {
                    if (detail.isFastCons()) {
                        analysisEvent("js_043");
                    }
                }                 //加急问诊-确认接诊弹框-取消
            }
        }, null);
        if (detail != null) {
            if (detail.isFastCons()) {
                analysisEvent("js_041");// 加急问诊-确认接诊弹框
            }
        }
    }

    /**
     * showLoading shows and closes the loading dialog and resets the tip container and input bar;
     * cto is sent as "1" or "0"; init recreates the conversation fragment on success. An empty
     * orderId is a debug conversation: the top tip and input bar are hidden, and only debug builds
     * create a fragment if none exists.
     */
    public final void loadConsultationDetail(final boolean showLoading, final boolean cto, final boolean init) {
        if (TextUtils.isEmpty(orderId)) {
            // 没有订单ID时为调试会话
            final View container = findViewById(R.id.consultation_detail_top_tip_container);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            updateConsultationInputBarVisibility(false);

            if (Logger2.isDebug() && mSimpleConversationDetailFragment == null) {
                renewConversationDetailFragment();
            }
            return;
        }

        final UserInfoResult.UserStatusInfo userInfo = SP.getInstance().getUserStatusInfo();
        // Without stored user info there is no doctor_id to send, so the views are hidden and no
        // request is made.
        if (userInfo == null) {
            final View container = findViewById(R.id.consultation_detail_top_tip_container);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            updateConsultationInputBarVisibility(false);
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userInfo.getDoctorId());
        params.put("id", orderId);
        params.put("from", tabType);
        params.put("cto", cto ? "1" : "0");


        // onRequest and onWaiting may both fire; each shows the same simple loading dialog only
        // when showLoading is set.
        request(AppCBSApi.class, "getConsultationDetail", params, new ApiCallback<ConsDetailResult>() {
            @Override
            public void onRequest(Call<ConsDetailResult> call) {
                if (showLoading) {
                    Logger2.log("ConsultationDetailActivity", call.toString());
                    showSimpleLoadDialog();
                }
            }

            @Override
            public void onWaiting(Call<ConsDetailResult> call) {
                if (showLoading) {
                    Logger2.log("ConsultationDetailActivity", call.toString());
                    showSimpleLoadDialog();
                }
            }

            @Override
            public void onResponse(Call<ConsDetailResult> call, ConsDetailResult response) {
                // With showLoading, the views are hidden before the result is applied; applyDetail
                // shows the container again on success, while errors leave it hidden.
                if (showLoading) {
                    Logger2.log("ConsultationDetailActivity", call.toString());
                    closeSimpleLoadDialog();
                    final View container = findViewById(R.id.consultation_detail_top_tip_container);
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                    updateConsultationInputBarVisibility(false);
                }

                if (response != null) {
                    if (response.isSuccess()) {
                        // The fragment is recreated before applyDetail so the detail is applied to
                        // the new conversation views.
                        if (init)
                            renewConversationDetailFragment();
                        final ConsDetailResult.Detail data = response.getDetail();
                        fastCons = data != null && data.isFastCons();
                        IM.putUserInfo(response.getDetail().getCuid_customeruserinfo(), patientName);
                        customerUserId = response.getDetail().getCuid_customeruserinfo();

                        // The customer id and video service length go to the global AppConfig. The
                        // video service starts only for state 3 with order type 8 and is stopped
                        // on every other successful load.
                        AppConfig.getInstance().setCustomerUserId(customerUserId);
                        AppConfig.getInstance().setVideoServiceSeconds(response.getDetail().getVideo_one_service_seconds());
                        if (response.getDetail().getAcceptsState() == 3 && response.getDetail().getOrder_type() == 8)
                            AppConfig.getInstance().startVideoService();
                        else AppConfig.getInstance().stopVideoService();
                        applyDetail(response.getDetail());
                    } else {
                        toast(response.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<ConsDetailResult> call, Throwable t) {
                if (showLoading) {
                    Logger2.log("ConsultationDetailActivity", call.toString());
                    closeSimpleLoadDialog();
                    final View container = findViewById(R.id.consultation_detail_top_tip_container);
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                    updateConsultationInputBarVisibility(false);
                }

                // Failures whose message contains "Cancel" are silent; every other failure shows
                // the network error toast.
                if (t != null && t.getMessage() != null && t.getMessage().contains("Cancel")) {
                    // ignore
                } else {
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(Call<ConsDetailResult> call) {
                toast(getString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * @desc: 呼叫患者
     */
    public final void requestMakePhoneCall() {

        // Only the order number is sent. A successful response is logged; errors, failures and
        // no-network are silently ignored, so the doctor sees only the toast from onCallConfirmed.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", detail.getOrder_no());

        request(AppCBSApi.class, "makePhoneCall", params, new ApiCallback<BaseResp>() {
            @Override
            public void onRequest(Call<BaseResp> call) {

            }

            @Override
            public void onWaiting(Call<BaseResp> call) {

            }

            @Override
            public void onResponse(Call<BaseResp> call, BaseResp response) {
                if (response!=null&&response.isSuccess()) {
                    Logger2.log("requestPhoneCall","makePhoneCall success"+response.getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResp> call, Throwable t) {

            }

            @Override
            public void onNoNetwork(Call<BaseResp> call) {

            }
        });
    }

    /**
     * Returns silently for a null host, a rejection without a reason, or missing user info. Accept
     * sends accepts_state "2" and reject "4". The request goes through ApiClient bound to host,
     * which may not be this activity when called from autoRejectFastCons.
     */
    public final void submitReceiveStatus(QuestionerCallback host, final boolean accept, final String reason, final int statusCode) {
        if (host == null) return;
        if (!accept && TextUtils.isEmpty(reason)) return;

        final UserInfoResult.UserStatusInfo userInfo = SP.getInstance().getUserStatusInfo();
        if (userInfo == null) return;

        final Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userInfo.getDoctorId());
        params.put("orderid", orderId);
        // The time fields come from the picker and stay set after it closes, so any later call on
        // this screen sends them again.
        if (!TextUtils.isEmpty(selectHour)) {
            params.put("day", selectDay);
            params.put("hour", selectHour);
            params.put("minute", selectMinute);
            params.put("order_no", detail.getOrder_no());
        }

        params.put("accepts_state", accept ? "2" : "4");
        if (!accept) {
            params.put("reason", reason);
            // statusCode -2 marks a rejection from the reject button; it adds is_add_skip here and
            // finishes the screen on success.
            if (statusCode == -2) {
                params.put("is_add_skip", "1");
            }
        }

        ApiClient.getInstance().request(host, AppCBSApi.class, "putConsultationReceiveStatus", params, new ApiCallback<ConsReceiveResult>() {
            @Override
            public void onRequest(Call<ConsReceiveResult> call) {
                Logger2.log("ConsultationDetailActivity", call.toString());
                // The reason "FastCons" marks the automatic rejection, which runs without a
                // loading dialog because the screen is usually closing.
                if (!"FastCons".equals(reason))
                    showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(Call<ConsReceiveResult> call) {
                Logger2.log("ConsultationDetailActivity", call.toString());
                if (!"FastCons".equals(reason))
                    showSimpleLoadDialog();
            }

            @Override
            public void onResponse(Call<ConsReceiveResult> call, ConsReceiveResult response) {
                Logger2.log("ConsultationDetailActivity", call.toString());
                if (!"FastCons".equals(reason))
                    closeSimpleLoadDialog();
                if (response != null) {
                    // Success broadcasts a refresh so this screen and other receivers reload. Only
                    // -2 finishes here, so a -1 rejection from the back button relies on the back
                    // press itself to close.
                    if (response.isSuccess()) {
                        sendLocalBroadcast("RefreshConsultationStatus", null);
                        if (statusCode == -2) {
                            ConsDetailActivity.this.finish();
                        }
                    } else {
                        // Error handling picks a display: rejections and non-fast accepts use
                        // showReceiveError, and a failed fast accept shows a one-button dialog
                        // whose action finishes the screen. Every error path then broadcasts a
                        // refresh so the visible state matches the server.
                        if (!accept) {
                            // 拒绝接诊
                            showReceiveError(response);
                        } else {
                            if (detail == null) {
                                showReceiveError(response);
                            } else {
                                if (detail.isFastCons()) {
                                    Bundle args = new Bundle();
                                    args.putString("Message", response.getMsg());
                                    args.putString("Action", getString(R.string.consultation_str20));
                                    SimpleConfirmDialog dialog = new SimpleConfirmDialog();
                                    dialog.setArguments(args);
                                    dialog.setOkAction(this::close);
                                    dialog.show(getSupportFragmentManager(), "SimpleConfirmDialog");
                                    analysisEvent("js_040");       //加急问诊-关闭弹窗
                                } else {
                                    showReceiveError(response);
                                }
                            }
                        }
                        sendLocalBroadcast("RefreshConsultationStatus", null);
                    }
                } else {
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<ConsReceiveResult> call, Throwable t) {
                Logger2.log("ConsultationDetailActivity", call.toString());
                if (!"FastCons".equals(reason))
                    closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<ConsReceiveResult> call) {
                toast(getString(R.string.dialog_text_m2));
            }

            private void close() {
                ConsDetailActivity.this.finish();
            }
        });
    }

    /**
     * Code 666888 is shown in a confirm dialog the user must dismiss; any other error code is a
     * toast. Successful or null responses show nothing.
     */
    public final void showReceiveError(ConsReceiveResult response) {
        if (response != null && !response.isSuccess()) {
            final String message = response.getMsg();
            final int code = response.getCode();
            if (code == 666888) {
                showConfirmDialog(message, getString(R.string.dialog_text_11), null, null);
            } else {
                toast(message);
            }
        }
    }

    /**
     * The day column shows day_show labels while the selection stores the matching day_time. The
     * initial index of each column is the position equal to the server's select value, staying 0
     * when nothing matches and taking the last match on duplicates. Example: hours
     * ["09","10","11"] with select_hour "10" gives hour_index 1.
     */
    public final void showTimePicker(TimeResult.DataBean dataBean, String orderNumber) {
        final List<TimeResult.DataBean.DayBean> day = dataBean.getDay();
        List<String> day_show = new ArrayList<>();
        List<String> day_time = new ArrayList<>();
        List<String> hour = dataBean.getHour();
        List<String> minute = dataBean.getMinute();

        String select_day = dataBean.getSelect_day();
        String select_hour = dataBean.getSelect_hour();
        String select_minute = dataBean.getSelect_minute();

        int day_index = 0;
        int hour_index = 0;
        int minute_index = 0;

        //添加选项一的数据
        for (int i = 0; i < day.size(); i++) {
            day_show.add((day.get(i).getDay_show()));
            day_time.add(day.get(i).getDay_time());
            if (select_day.equals(day.get(i).getDay_time())) {
                day_index = i;
            }
        }

        //添加选项二的数据
        for (int i = 0; i < hour.size(); i++) {
            if (select_hour.equals(hour.get(i))) {
                hour_index = i;
            }

        }

        //添加选项三的数据

        for (int i = 0; i < minute.size(); i++) {
            if (select_minute.equals(minute.get(i))) {
                minute_index = i;
            }
        }


        int finishColor = Color.parseColor("#598df1");
        // Passed to setNoticeVisibility: 0 when updates are blocked, and 8 otherwise.
        int transparent = 0;

        // Can_update 0 greys the submit text and blocks submission in the select callback; any
        // other value uses the accent color.
        if (dataBean.getCan_update() == 0) {
            finishColor = Color.parseColor("#33000000");
        } else {
            finishColor = Color.parseColor("#598df1");
            transparent = 8;

        }

        // The chosen values are stored before the can_update check, so even a blocked selection is
        // sent by any later submitReceiveStatus call on this screen.
        OnTimeSelectListener listener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int options1, int options2, int options3, View v) {
                //其中的一个回调
                ConsDetailActivity.this.selectDay = day_time.get(options1);
                ConsDetailActivity.this.selectHour = hour.get(options2);
                ConsDetailActivity.this.selectMinute = minute.get(options3);

                if (dataBean.getCan_update() == 0)
                    return;
                // A selection from an updatable picker accepts the order straight away with
                // statusCode -1, without the confirm dialog used for other order types.
                submitReceiveStatus(ConsDetailActivity.this, true, "", -1);
            }
        };
        OptionPicker picker = new OptionPickerBuilder(this, listener)
                .setOptionsChangeListener(
                        new OnOptionsChangeListener() {
                            @Override
                            public void onOptionsChanged(int option1, int option2, int option3) {
                            }
                        }
                )
                .setLineSpacing(5)
                .setTitleText("设置问诊时间")
                .setTitleColor(Color.parseColor("#000000"))
                .setSubmitColor(finishColor)//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#000000"))//取消按钮文字颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .setTextColorCenter(Color.WHITE)
                .setDividerType(WheelView.DividerType.RECT)
                .setNoticeVisibility(transparent)
                .setNotice(dataBean.getNotice())
                .build();
        // The options are set before show and the initial selection after it, using the indices
        // found above.
        picker.setPicker(day_show, hour, minute);//添加数据
        picker.show();
        picker.setSelectOptions(day_index, hour_index, minute_index);
    }


    /**
     * Passes the patient fields read in onCreate to the prescription patient screen and logs
     * cf_001. UseToast is always true here.
     */
    public final void startPrescription() {
        final Bundle args = new Bundle();
        args.putString("Name", patientName);
        args.putString("OrderId", orderId);
        args.putString("OrderNo", orderNo);
        args.putString("PatientId", patientId);
        args.putInt("Gender", gender);
        args.putInt("Age", age);
        args.putBoolean("UseToast", true);
        startFragment(PresPatientFragment.class, PresPatientActivity.class, args);
        analysisEvent("cf_001");
    }

    /**
     * Prefers the web history entry when both the count text and URL are present. It falls back to
     * the chat entry when touid, name and fromId are all present, and otherwise hides it. A null
     * detail or historyEnabled false always hides the container.
     */
    public final void updateHistoryEntry() {
        final View container = findViewById(R.id.consultation_detail_top_history_container);
        final TextView history = (TextView) findViewById(R.id.consultation_detail_top_history);
        if (container != null && history != null) {
            if (detail == null) {
                container.setVisibility(View.GONE);
            } else {
                final String count = detail.getLishi_order_count_tip();
                final String url = detail.getLishi_order_url();
                final String touid = detail.getLishi_to_uid();
                final String name = detail.getLishi_name();
                final String fromId = detail.getLishi_oid();
                if (!historyEnabled || TextUtils.isEmpty(count) || TextUtils.isEmpty(url)) {
                    if (!historyEnabled || TextUtils.isEmpty(touid) || TextUtils.isEmpty(name) || TextUtils.isEmpty(fromId)) {
                        container.setVisibility(View.GONE);
                    } else {
                        history.setText(count);
                        history.setOnClickListener(v -> openHistoryChat(touid, fromId, name, v));
                        container.setVisibility(View.VISIBLE);
                    }
                } else {
                    history.setText(count);
                    history.setOnClickListener(v -> openHistoryWeb(url, v));
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * go requires positive remaining seconds, accept state 1, triage true and an order state other
     * than 4 or 5. Order type 7 in state 1 always shows the action. Example: remainSeconds 30,
     * state 1, triage true, order state 2 shows it; once ticks bring remainSeconds to 0 it is
     * gone. recovery true posts the change for calls from onTick.
     */
    public final void updateTipAction(boolean recovery) {
        final int accept = detail.getAcceptsState();
        final int isnull = detail.getOrderState();
        final boolean go = remainSeconds > 0 && accept == 1 && detail.getTriage() && isnull != 4 && isnull != 5;

        final View option = findViewById(R.id.consultation_detail_top_tip_action);
        if (option != null) {
            if (recovery) {
                option.post(new Runnable() {
                    @Override
                    public void run() {
                        if (accept == 1 && detail.getOrder_type() == 7) {
                            option.setVisibility(View.VISIBLE);
                        } else {
                            option.setVisibility(go ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            } else {
                if (accept == 1 && detail.getOrder_type() == 7) {
                    option.setVisibility(View.VISIBLE);
                } else {
                    option.setVisibility(go ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Both panels are updated in posted runnables, so they run on the UI thread after this
     * returns. The expired branch reads detail.getRemain(), the value from the last load, not
     * remainSeconds; a countdown reaching zero only changes the label after the timeout broadcast
     * reloads the detail.
     */
    public final void updateTipLabel() {
        if (detail == null) return;
        // state 1-待接诊|2-接诊中|3-已结束|4-未接诊
        final int state = detail.getAcceptsState();
        final RelativeLayout rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        final TextView tip = (TextView) findViewById(R.id.consultation_detail_top_tip_label);

        if (tip != null) {
            tip.post(new Runnable() {
                @Override
                public void run() {
                    // From "8" always shows the video panel instead of the text tip, and the
                    // second runnable fills it in.
                    if (from.equals("8")) {
                        rlVideo.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.GONE);
                        return;
                    }
                    rlVideo.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);


                    // From "3" with state 3 uses the server tip, or the over-time string when the
                    // tip is empty.
                    if ("3".equals(from) && state == 3) {
                        String tip_str = detail.getTip();
                        if (TextUtils.isEmpty(tip_str))
                            tip_str = getString(R.string.consultation_detail_c, detail.getOverTime());
                        tip.setText(Html.fromHtml(tip_str));
                        tip.setVisibility(View.VISIBLE);
                    } else {
                        // Order type 7 prefers the server tip and otherwise picks text by state,
                        // with the agreed phone time highlighted for state 2; other states leave
                        // the previous text.
                        if (detail.getOrder_type() == 7) {
                            final String tip_str = detail.getTip();
                            if (!TextUtils.isEmpty(tip_str)) {
                                tip.setText(Html.fromHtml(tip_str));
                                tip.setVisibility(View.VISIBLE);
                            } else if (state == 1) {
                                tip.setText("待接诊");
                                tip.setVisibility(View.VISIBLE);
                            } else if (state == 2) {
                                tip.setText(Html.fromHtml("接诊中,约定<font color='#ff4000'>"
                                        + detail.getPhone_set_time() + "</font>进行电话问诊"));
                                tip.setVisibility(View.VISIBLE);
                            } else if (state == 3) {
                                tip.setText(getString(R.string.consultation_detail_c, detail.getOverTime()));
                                tip.setVisibility(View.VISIBLE);
                            }
                        } else if (detail.getRemain() <= 0) {
                            final String tip_str = detail.getTip();
                            if (!TextUtils.isEmpty(tip_str)) {
                                tip.setText(Html.fromHtml(tip_str));
                            } else {
                                tip.setText(getString(R.string.consultation_detail_c, detail.getOverTime()));
                            }
                            tip.setVisibility(View.VISIBLE);
                        } else {
                            // States 1 and 2 embed the red countdown from buildRemainText, 3 the
                            // over time and 4 a fixed string; unknown states show an empty label.
                            String tip_str;
                            if (state == 1) {
                                tip_str = getString(R.string.consultation_detail_a, buildRemainText());
                            } else if (state == 2) {
                                tip_str = getString(R.string.consultation_detail_b, buildRemainText());
                            } else if (state == 3) {
                                tip_str = getString(R.string.consultation_detail_c, detail.getOverTime());
                            } else if (state == 4) {
                                tip_str = getString(R.string.consultation_detail_d);
                            } else {
                                tip_str = "";
                            }
                            tip.setText(Html.fromHtml(tip_str));
                            tip.setVisibility(View.VISIBLE);
                        }

                        // From "1", state 1 without triage overrides everything above: the label
                        // shows the server tip, or is hidden when the tip is empty.
                        boolean triage = detail.getTriage();
                        if ("1".equals(from)) {
                            if (state == 1) {
                                if (!triage) {
                                    final String autoReceiveTip = detail.getTip();
                                    if (!TextUtils.isEmpty(autoReceiveTip)) {
                                        tip.setText(Html.fromHtml(autoReceiveTip));
                                        tip.setVisibility(View.VISIBLE);
                                    } else {
                                        tip.setText("");
                                        tip.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }


        // The video panel hides the toolbar bottom line and wires the help button on every redraw.
        // The time text shows the gray remaining time followed by a fixed suffix, and state 3
        // hides it.
        if (rlVideo != null) {
            final TextView tv_video_state = (TextView) findViewById(R.id.tv_video_state);
            final TextView tv_video_time = (TextView) findViewById(R.id.tv_video_time);
            final TextView btn_video_kf = (TextView) findViewById(R.id.btn_video_kf);

            rlVideo.post(new Runnable() {
                @Override
                public void run() {
                    if (from.equals("8")) {
                        rlVideo.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.GONE);

                        setToolbarBottomLineVisibility(false);
                        btn_video_kf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SP.getInstance().showHelpDialog(ConsDetailActivity.this);
                            }
                        });

                        switch (state) {

                            case 1:
                                tv_video_state.setText("待接诊");
                                break;
                            case 2:
                                tv_video_state.setText("接诊中");
                                break;
                            case 3:
                                tv_video_state.setText("已结束");
                                tv_video_time.setVisibility(View.GONE);
                                break;
                            case 4:
                                tv_video_state.setText("未接诊");
                                break;
                            default:
                                break;
                        }

                        tv_video_time.setText(Html.fromHtml(buildRemainTextGray()) + "后结束");

                    } else {
                        rlVideo.setVisibility(View.GONE);
                        tip.setVisibility(View.VISIBLE);
                    }
                }
            });


        }
    }

    /**
     * Stores data even when null. The countdown is reset only for order types other than 7, so
     * type 7 keeps whatever remainSeconds held before, starting at 0. The input bar is shown
     * unless the state is 1 or 4.
     */
    public final void applyDetail(ConsDetailResult.Detail data) {
        detail = data;

        if (detail == null) return;
        if (detail.getOrder_type() != 7) {
            synchronized (LOCK) {
                remainSeconds = detail.getRemain();
                countdownActive = remainSeconds > 0;
            }
        }

        updateTipLabel();
        updateTipAction(false);
        updateHistoryEntry();
        final View container = findViewById(R.id.consultation_detail_top_tip_container);
        if (container != null) container.setVisibility(View.VISIBLE);

        final int state = detail.getAcceptsState();
        updateConsultationInputBarVisibility(!(state == 1 || state == 4));

        updatePrescriptionAction();
        updateExtensionModule2();
        updatePhoneCallAction();
        // From "8" with state 3 forces silent input. States 2 and 3 use the detail's silent flag,
        // and other states leave the previous silent state untouched.
        if (from.equals("8") && detail.getAcceptsState() == 3) {
            updateIMSilent(true, data.getTip());
        } else if (state == 2 || state == 3) {

            updateIMSilent(detail.isSilent(), data.getTip());
        }


    }

    /**
     * fastCons is set by loadConsultationDetail before it calls applyDetail, so this reads the
     * flag for the same load.
     */
    public final void updatePrescriptionAction() {
        final boolean isFastCons = this.fastCons;
        boolean isAuth = false;

        boolean enabled = false;
        if (!isFastCons) {
            final UserInfoResult.UserStatusInfo userInfo = SP.getInstance().getUserStatusInfo();
            if (userInfo != null) {
                final String answerAuth = userInfo.getAnswerAuth();
                final int state = detail == null ? 0 : detail.getAcceptsState();
                final long remain = detail == null ? 0 : detail.getRemain();
                // answerAuth is a comma-separated list; the action is authorized only when one
                // entry equals "8" exactly. Example: "3,8" authorizes, "18" does not.
                if (answerAuth != null) {
                    String[] oids = answerAuth.split(",");
                    for (int i = 0; i < oids.length; i++) {
                        if (oids[i].equals("8")) {
                            isAuth = true;
                        }
                    }
                } else {
                    isAuth = false;
                }

                // Enabled also needs state 2 and positive remaining time from the loaded detail,
                // not from remainSeconds.
                enabled = answerAuth != null && isAuth && (state == 2) && (remain > 0);
            }
        }

        if (prescriptionView != null) {
            final boolean silent = detail == null || detail.isSilent();
            // Visible only when not silent, enabled and showPresAction is true. From "8" always
            // hides it, overriding the result above.
            boolean isVisible = !silent && enabled && detail.showPresAction();
            final View option = prescriptionView.findViewById(R.id.action_prescription);
            if (option != null) {
                if (isVisible) {
                    option.setVisibility(View.VISIBLE);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPrescription();
                        }
                    });
                } else {
                    option.setVisibility(View.INVISIBLE);
                }
                if (from.equals("8")) {
                    option.setVisibility(View.INVISIBLE);
                }

            }
        }

    }

    /**
     * Shown only for a loaded detail whose showPhoneCallAction is true; the click opens
     * showPhoneCallDialog.
     */
    public final void updatePhoneCallAction() {
        if (prescriptionView == null) return;
        final View option = prescriptionView.findViewById(R.id.action_phone_call);
        if (option == null) return;

        if (detail != null && detail.showPhoneCallAction()) {
            option.setVisibility(View.VISIBLE);
            option.setOnClickListener(this::showPhoneCallDialog);
        } else {
            option.setVisibility(View.GONE);
        }
    }

    /**
     * When PermissionChecker.check returns true nothing happens. Otherwise the requester is asked,
     * and its callback onPermissionGranted opens the prescription flow.
     */
    public final void requestPrescription() {
        if (PermissionChecker.check(this, null)) {
            return;
        }
        PermissionRequester.getInstance().requestPermission(this, this::onPermissionGranted);
    }

    /**
     * One message is added for each true timing flag, so overlapping flags add more than one
     * message. The confirm listener is set after show and leads to onCallConfirmed.
     */
    private void showPhoneCallDialog(View view) {
        PhoneCallDialog dialog = new PhoneCallDialog();

        Logger2.log("TAG", "开始时间:" + detail.getAppointedTimeStart());

        Logger2.log("TAG", "系统时间:" +System.currentTimeMillis()/1000);

        Logger2.log("TAG", "时间判断:" + detail.phoneCallNotStart() + "::::" + detail.phoneCallEnable() + "::::" + detail.phoneCallEnd());

        if (detail.phoneCallNotStart()) {
            //未到约定通话时间
            dialog.addMessage("未到约定通话时间，\n确定现在和患者通话吗？");
        }
        if (detail.phoneCallEnable()) {
            dialog.addMessage("确定现在和患者通话吗？");
        }

        if (detail.phoneCallEnd()) {
            dialog.addMessage("已超出约定通话时间，\n确定现在和患者通话吗？");
        }

        dialog.show(getSupportFragmentManager(), "PhoneCallNoticeDialog");

        dialog.setConfirmListener(this::onCallConfirmed);
    }

    /**
     * The extension list is rebuilt by buildExtensionModules on each call, which happens in
     * onCreate, applyDetail and after a user-status update.
     */
    public final void updateExtensionModule2() {
        IM.getInstance().updateExtensionModule(this::buildExtensionModules);
    }

    /**
     * Order type 8 always gets the video call, doctor action and extra action items; other types
     * get only the video item when showVideoCallAction is true. Any loaded detail adds the gift
     * item with the server tip or a default label. With detail null the list is empty.
     */
    private List buildExtensionModules(Conversation.ConversationType t) {
        final List extensions = new ArrayList<>();
        // 视频通话
        boolean contains = detail != null && detail.showVideoCallAction();
        if (detail != null && detail.getOrder_type() == 8) {
            extensions.add(new VideoCallItem(detail.getCuid_customeruserinfo()));
            extensions.add(new DoctorActionItem(orderNo, this));
            extensions.add(new ExtraActionItem(orderNo, this));
        } else {
            if (contains) {
                extensions.add(new VideoCallItem(detail.getCuid_customeruserinfo()));
            }
        }
        // 送礼
        if (detail != null) {
            String giveTip = TextUtils.isEmpty(detail.getGive_user_num_tip()) ? "赠送图文" : detail.getGive_user_num_tip();
            extensions.add(new GiftItemProvider(orderNo, giveTip, this));

        }

        return extensions;
    }

    /**
     * Splits remainSeconds into days, hours, minutes and seconds, and shows only from the largest
     * non-zero unit down, in the red font. Example: 90061 gives ss 1, then 1501 minutes leave 1,
     * 25 hours leave 1 and 1 day, so "1天1小时1分1秒". Zero or negative values return an unstyled "0秒".
     */
    public final String buildRemainText() {
        long l = remainSeconds;
        if (l < 0) l = 0;
        if (l == 0) return "0秒";
        final int ss = (int) (l % 60);
        l = l / 60;
        final int minutes = (int) (l % 60);
        l = l / 60;
        final int hours = (int) (l % 24);
        l = l / 24;
        final int days = (int) (l);
        if (days > 0) {
            return String.format(Locale.CHINESE, "<font color='#ff4000'>%d天%d小时%d分%d秒</font>", days, hours, minutes, ss);
        }
        if (hours > 0) {
            return String.format(Locale.CHINESE, "<font color='#ff4000'>%d小时%d分%d秒</font>", hours, minutes, ss);
        }
        if (minutes > 0) {
            return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", minutes, ss);
        }
        if (ss > 0) {
            return String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", ss);
        }
        return "0秒";
    }

    /**
     * Same split in gray, but seconds appear only when under a minute remains. Example: 3725 gives
     * 5 seconds, 62 minutes leaving 2, 1 hour, so "1小时2分".
     */
    public final String buildRemainTextGray() {
        long l = remainSeconds;
        if (l < 0) l = 0;
        if (l == 0) return "0秒";
        final int ss = (int) (l % 60);
        l = l / 60;
        final int minutes = (int) (l % 60);
        l = l / 60;
        final int hours = (int) (l % 24);
        l = l / 24;
        final int days = (int) (l);
        if (days > 0) {
            return String.format(Locale.CHINESE, "<font color='#858585'>%d天%d小时%d分</font>", days, hours, minutes);
        }
        if (hours > 0) {
            return String.format(Locale.CHINESE, "<font color='#858585'>%d小时%d分</font>", hours, minutes);
        }
        if (minutes > 0) {
            return String.format(Locale.CHINESE, "<font color='#858585'>%d分</font>", minutes);
        }
        if (ss > 0) {
            return String.format(Locale.CHINESE, "<font color='#858585'>%d秒</font>", ss);
        }
        return "0秒";
    }

    /**
     * Acts only on a loaded fast consultation not in state 2 or 3. The reason "FastCons" passes
     * the empty-reason guard and suppresses the loading dialog. The request is bound to
     * YLApplication.currentQuestionerCallback rather than this activity. statusCode -1 (back
     * press) logs js_038 and -2 (reject button) logs js_039.
     */
    public final void autoRejectFastCons(int statusCode) {
        if (detail != null)
            if (detail.isFastCons()) {
                final int accept = detail.getAcceptsState();
                if (accept == 2 || accept == 3) {
                    // 已接诊或者已结束，不处理加急订单，直接退出
                    return;
                }

                // 加急订单没有接诊，拒诊
                submitReceiveStatus(YLApplication.currentQuestionerCallback(), false, "FastCons", statusCode);
                if (statusCode == -1) {
                    analysisEvent("js_038");
                } else if (statusCode == -2) {
                    analysisEvent("js_039");
                }

            }
    }

    /**
     * A successful response opens the picker; an unsuccessful or null response shows a toast.
     * Failures are only logged and no-network is silent.
     */
    public final void requestConsultationTime(String orderNumber) {
        final Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNumber);
        request(AppCBSApi.class, "getConsultationTime", params, new ApiCallback<TimeResult>() {
            @Override
            public void onRequest(Call<TimeResult> call) {
                Logger2.log("ConsultationListFragment", call.toString());
            }

            @Override
            public void onWaiting(Call<TimeResult> call) {
            }

            @Override
            public void onResponse(Call<TimeResult> call, TimeResult response) {
                Logger2.log("ConsultationListFragment", call.toString());
                if (response != null && response.isSuccess()) {
                    showTimePicker(response.getData(), orderNumber);

                } else {
                    toast(response != null ? response.getMsg() : getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<TimeResult> call, Throwable t) {
                Logger2.log("ConsultationListFragment", call.toString());
            }

            @Override
            public void onNoNetwork(Call<TimeResult> call) {
            }
        });
    }

    /**
     * Launches the face verification screen with the name and id number under the keys user_name
     * and id_number, using request code 0.
     */
    public void openFaceVerification(String name, String idCard) {
        Log.i("Cons", "openFaceVerification");
        Intent intent = new Intent(this, FaceHomeActivity.class);
        intent.putExtra("user_name", name);
        intent.putExtra("id_number", idCard);
        startActivityForResult(intent, 0);
    }
}
