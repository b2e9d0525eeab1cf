/*
 * Entry screen for face verification. It reads user_name and id_number from the launching intent,
 * shows a greeting with the name highlighted and a notice, and animates the scan mask. The start
 * button goes ahead only in this order: the agreement box is checked, camera and microphone
 * permission is held, and BaseActivity's token is not empty; then it calls startFaceLiveness. The
 * agreement link opens FaceHomeAgreementActivity.
 */
package cn.fenvatec.bdface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;

import unnamed.FaceVerifier;
import unnamed.ToastUtils;

public class FaceHomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = FaceHomeActivity.class.getSimpleName();

    public CheckBox agreementCheckBox;
    public Activity currentActivity;
    public String userName = "";
    public String idNumber = "";
    //region 生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Intent intent = getIntent();
        // These extras are passed to startFaceLiveness and on to the server request; the failure
        // screen also receives them by copying this intent's extras.
        userName = intent.getStringExtra("user_name");
        idNumber = intent.getStringExtra("id_number");
        Log.i(TAG, "onCreate");
        // 当前页面
        currentActivity = this;
        // 视图初始化
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region 页面点击
    private void onBackClicked(View view) {
        finish();
        // The face SDK is released after the screen finishes.
        FaceVerifier.release();
    }

    //endregion

    public final void initView() {
        agreementCheckBox = findViewById(R.id.is_check_box);
        TextView verifyAgreementTxt = findViewById(R.id.face_agreement);
        verifyAgreementTxt.setOnClickListener(this);

        View scanArea = findViewById(R.id.scan_area);
        scanArea.setVisibility(View.VISIBLE);

        ImageView backImg = findViewById(R.id.btn_back);
        backImg.setOnClickListener(this::onBackClicked);

        Button startGatherBtn = findViewById(R.id.but_start_gather);
        startGatherBtn.setVisibility(View.VISIBLE);
        startGatherBtn.setOnClickListener(this);
        ImageView scanImg = findViewById(R.id.scan_mask);
        scanImg.setVisibility(View.VISIBLE);

        // 加载动画
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scan_up_down);
        scanImg.startAnimation(anim);
        //欢迎语
        TextView timeTxt = findViewById(R.id.home_greet_sdk_txt);
        // The highlight starts at index 4, the length of the text before %s, and spans
        // userName.length() characters; a three-character name colours indices 4 to 7.
        String activity = String.format("请确保是%s医生本人操作", userName);
        SpannableStringBuilder timeBuilder = new SpannableStringBuilder(activity);
        // The same span object is applied to both texts below.
        ForegroundColorSpan timeSpan = new ForegroundColorSpan(getResources().getColor(R.color.home_main_color));
        timeBuilder.setSpan(timeSpan, 4, 4 + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeTxt.setText(timeBuilder);
        TextView contentTxt = findViewById(R.id.content1);
        String timeStr = "为响应国家政策，加强线上问诊平台审核力度，医生接诊前需进行人脸核验，验证成功后有30天有效期，超出30天或更换设备均需重新验证。";
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(timeStr);
        contentBuilder.setSpan(timeSpan, 40, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTxt.setText(contentBuilder);
    }

    @Override
    public void onClick(View v) {
        // Two separate checks; a view id can match at most one of them.
        if (v.getId() == R.id.face_agreement) {
            Intent agreementIntent = new Intent(currentActivity, FaceHomeAgreementActivity.class);
            startActivity(agreementIntent);
        }
        if (v.getId() == R.id.but_start_gather) {
            //是否同意协议
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.show(FaceHomeActivity.this, "请先同意《实名认证用户隐私协议》");
            } else {
                //检查权限
                if (!hasCameraPermission() || !hasAudioPermission()) {
                    // On denial, BaseActivity's onRequestPermissionsResult offers the settings
                    // dialog; after granting, the user has to tap start again.
                    requestFacePermissions(99);
                } else {
                    //百度TOken
                    String token = getFaceToken();
                    // The token stays empty while fetchFaceToken is still pending or after it has
                    // failed; nothing retries it here.
                    if (!getFaceToken().isEmpty()) {
                        //开启人脸识别
                        Log.d(TAG, "startFaceLiveness");
                        startFaceLiveness(token, userName, idNumber);
                    } else {
                        ToastUtils.show(FaceHomeActivity.this, "获取认证Token失败");
                    }
                }
            }
        }
    }


}
