/*
 * Shows a full-screen popup that runs face authentication through the FaceManager from
 * FaceAuthUtil and reports each outcome to the caller's Handler as empty messages with integer
 * codes. The constructor inflates the layout, wires the clicks and starts authentication at once,
 * so the caller only has to show it with showAtBottom. A failure from the system callback starts
 * the icon animation, sends 8110 and arms retryPending; a quick double tap on the root layout then
 * restarts authentication. The finished flag records that a final code (8111, 8112 or 8113) has
 * gone out, so dismiss only adds 8112 when none has.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.FaceAuthUtil;

import com.huawei.facerecognition.FaceManager;

import java.util.Date;

public class FaceDialog extends PopupWindow implements View.OnClickListener {

    private static String TAG = FaceDialog.class.getSimpleName();

    private final String layoutKey = "ywx_id_dialog_face_layout";

    /**
     * Replaced on every start with the value from FaceAuthUtil and cleared in dismiss; a null
     * value makes startAuthentication send the PIN fallback code instead of starting.
     */
    public FaceManager faceManager;

    private TextView tipText;

    private ImageView iconImage;

    private Animation animation;

    private Context context;

    /**
     * Receives every result code; releaseHandler may set it to null, after which sendMessage drops
     * codes.
     */
    public Handler handler;

    private View rootView;

    /**
     * Time in ms of the previous root-layout click; it starts at 0, so the first click gives a
     * huge span and never counts as a double tap.
     */
    private long lastClickTime = 0;

    /**
     * Set by onFaceFailed and cleared by resetForRetry, so a double tap restarts authentication
     * only after a failure, and only once per failure.
     */
    private boolean retryPending = false;
    /**
     * Becomes true once a final code is sent, which stops dismiss from sending 8112 as well.
     */
    private boolean finished = false;

    public FaceDialog(final Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = mInflater.inflate(ResUtil.getLayoutId(context, "mo_ywx_module_dialog_face"), null);
        setFocusable(true);
        setContentView(rootView);
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        // 初始化各控件
        findViews();
        //设置点击事件监听
        bindClickListeners();
        //开始人脸验证
        startAuthentication();
    }

    private void findViews() {
        tipText = findViewByName("ywx_id_dialog_face_tv_tip");
        iconImage = findViewByName("ywx_id_dialog_face_icon");

    }

    private void startFingerAnimation() {
        animation = AnimationUtils.loadAnimation(context,
                ResUtil.getAnimId(context, "ywx_animation_finger"));
        iconImage.startAnimation(animation);
    }

    private FaceManager.AuthenticationCallback createAuthCallback() {
        return new FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Log.e(getTag(), String.format("errMsgId = %s \t errString = %s ", errMsgId, errString));
                // Every error first shows the failure animation and sends 8110; codes 1 and 3
                // leave the dialog open for a retry, while any other code marks it finished and
                // sends 8113, the same code as the PIN button.
                notifyFaceFailed(FaceDialog.this);
                // 错误码1、3可重试，其余转为PIN验证
                switch (errMsgId) {
                    case 1:
                    case 3:
                        notifyFaceFailed(FaceDialog.this);
                        break;
                    default:
                        finished = true;
                        sendMessage(8113);
                        break;
                }
            }

            @Override
            public void onAuthenticationFailed() {
                Log.e(getTag(), "onAuthenticationFailed");
                // A face that does not match is handled like a retryable error: animation, 8110
                // and retryPending, and the dialog stays open.
                notifyFaceFailed(FaceDialog.this);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.i(getTag(), String.format("onAuthenticationHelp helpMsgId = %s \t helpString = %s ", helpMsgId, helpString));
            }

            @Override
            public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
                Log.i(getTag(), "onAuthenticationSucceeded result ");
                // Sends 8111 and dismisses; finished is set before dismiss runs, so no 8112
                // follows.
                completeSuccess(FaceDialog.this);
            }
        };
    }

    private void startAuthentication() {
        FaceManager.AuthenticationCallback faceAuthCallback = createAuthCallback();
        faceManager = FaceAuthUtil.getFaceManager();
        // With no face manager the PIN fallback code is sent at once and the popup stays on
        // screen.
        if (faceManager == null) {
            showPinFallback();
        } else {
            // Only the callback argument is non-null; results arrive through the callback built
            // above, which routes back into this dialog.
            faceManager.authenticate(null,
                    null, 0,
                    faceAuthCallback, null);
        }
    }
    private void finishWithSuccess() {
        finished = true;
        sendMessage(8111);
        dismiss();
    }

    private void showPinFallback() {
        // Unlike finishWithSuccess, this does not dismiss the popup; it only marks it finished and
        // sends 8113.
        finished = true;
        sendMessage(8113);
    }

    public void showFailState() {
        tipText.setText(ResUtil.getStringId(context, "mo_ywx_face_sign_fail"));
        tipText.setTextColor(Color.parseColor("#F83F3F"));
    }

    public void showDoingState() {
        tipText.setText(ResUtil.getStringId(context, "mo_ywx_face_sign_doing"));
        tipText.setTextColor(Color.parseColor("#999999"));
    }


    @Override
    public void dismiss() {
        // Stops a failure animation that is still running before the window goes away.
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
        }
        // Any dismissal before a final code was sent is reported as 8112, the same code cancelAuth
        // sends.
        if (!finished) {
            sendMessage(8112);
        }
        faceManager = null;
        super.dismiss();
    }

    public void releaseHandler() {
        // Drops queued codes not yet delivered and detaches the handler, so later callback events
        // send nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private int getIdByName(String idStr) {

        return ResUtil.getId(context, idStr);

    }

    /**
     * 设置所有按钮的监听器
     */
    private void bindClickListeners() {

        // The root layout also gets this listener, which is how onClick detects the double tap for
        // a retry.
        findViewByName(layoutKey).setOnClickListener(this);
        findViewByName("ywx_id_dialog_face_cancel").setOnClickListener(this);
        findViewByName("ywx_id_dialog_face_use_pin").setOnClickListener(this);

    }

    /**
     * 在底部显示弹窗
     */
    public FaceDialog showAtBottom() {

        // The context must be an Activity; the popup is anchored to the bottom of its decor view.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        return this;

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == getIdByName(layoutKey)) {
            //区分单双击
            long currentTime = new Date().getTime();
            long clickTimeSpan = currentTime - lastClickTime;
            // Two root-layout clicks less than 1000 ms apart count as a double tap: clicks at 5000
            // and 5600 ms give a span of 600 and try a restart, while a single click only records
            // its time.
            if (clickTimeSpan < 1000) {
                resetForRetry();
            }
            lastClickTime = currentTime;
        } else if (viewId == getIdByName("ywx_id_dialog_face_cancel")) {
            cancelAuth();
        }else if(viewId == getIdByName("ywx_id_dialog_face_use_pin")){
            showPinFallback();
        }
    }

    private void notifyFaceFailed(FaceDialog dialog){

        dialog.onFaceFailed();

    }

    private void onFaceFailed() {
        // Does nothing if the icon view was not found in the layout.
        if (iconImage == null) {
            return;
        }
        startFingerAnimation();
        Log.e("TAG","fail");
        sendMessage(8110);
        retryPending = true;

    }

    private void cancelAuth() {
        finished = true;
        sendMessage(8112);
    }

    private void resetForRetry() {
        // Without a pending failure a double tap does nothing, so an attempt in progress is not
        // started a second time.
        if (retryPending) {
            showDoingState();
            retryPending = false;
            startAuthentication();
        }
    }

    private void completeSuccess(FaceDialog dialog){

        dialog.finishWithSuccess();
    }

    private static String getTag(){

        return  TAG;

    }
    private <T extends View> T findViewByName(String viewKey) {
        // Looks up a view in the inflated layout by resource name through ResUtil; the unchecked
        // cast means a wrong view type only fails where the result is assigned.
        return (T) rootView.findViewById(ResUtil.getId(context, viewKey));
    }

    /**
     * 发送消息
     */
    private void sendMessage(int what) {
        // Codes are dropped once releaseHandler has cleared the handler.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

}
