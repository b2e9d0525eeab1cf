/*
 * Shows the face-verification failure screen and picks one message for it. onCreate first reads
 * the user name, ID number and face token. initView then switches the shared verify layout to its
 * failure state and colours the doctor's name. Finally readIntent passes the err_code and
 * verify_status extras to showError. The call order matters because showError writes into
 * messageView, which initView looks up, and reads the verifyStatus field, which readIntent sets.
 * The recollect button starts a new liveness run with a freshly fetched token, and the back button
 * only finishes the activity.
 */
package cn.fenvatec.bdface;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;

public class VerifyFailureActivity extends BaseActivity {

    public static final String TAG = "VerifyFailureActivity";
    public TextView messageView;

    /**
     * Set from the verify_status extra, which defaults to 0. In showError, a value of 2 forces the
     * first message and a value of 1 makes isServiceError true.
     */
    public int verifyStatus;
    public Button recollectButton;
    /**
     * onCreate replaces these empty defaults with the intent extras before initView reads
     * userName, so the greeting shows the passed name.
     */
    public String userName="",idNumber="",token="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        userName=getIntent().getStringExtra("user_name");
        idNumber=getIntent().getStringExtra("id_number");
        token=getFaceToken();

        // initView must run before readIntent, because showError calls setText on messageView,
        // which is assigned only in initView.
        initView();
        readIntent();
    }

    public final void initView() {
        messageView = (TextView) findViewById(R.id.text_err_message);
        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this::onBackClick);
        // Hides the capture button, scan area and agreement block, and shows the recollect button
        // and failed flag, so the layout acts as a failure screen.
        findViewById(R.id.but_start_gather).setVisibility(View.GONE);
        findViewById(R.id.scan_area).setVisibility(View.GONE);
        recollectButton = (Button) findViewById(R.id.btn_recollect);
        recollectButton.setVisibility(View.VISIBLE);
        findViewById(R.id.failed_flag).setVisibility(View.VISIBLE);
        recollectButton.setOnClickListener(this::onRecollectClick);
        findViewById(R.id.relative_agreement).setVisibility(View.GONE);


        TextView homeGreetSdkTxt = findViewById(R.id.home_greet_sdk_txt);
        String exampleSentence = String.format("请确保是%s医生本人操作", userName);
        SpannableStringBuilder builder = new SpannableStringBuilder(exampleSentence);
        ForegroundColorSpan foregroundColorSpan
                = new ForegroundColorSpan(getResources().getColor(R.color.home_main_color));
        // The prefix 请确保是 is four characters long, so the span covers only the inserted name. For
        // a three-character name it runs from index 4 up to index 7.
        builder.setSpan(foregroundColorSpan, 4, userName.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        homeGreetSdkTxt.setText(builder);

        TextView modifyText = findViewById(R.id.content1);
        SpannableStringBuilder builder1 = new SpannableStringBuilder("为响应国家政策，加强线上问诊平台审核力度，医生接诊前需进行人脸核验，验证成功后有30天有效期，超出30天或更换设备均需重新验证。");
        // Indexes 40 to 58 are fixed character offsets into the literal above, where the range
        // begins at the first 30天. Any edit to the sentence moves which characters are coloured.
        builder1.setSpan(foregroundColorSpan, 40, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        modifyText.setText(builder1);
    }

    private void onBackClick(View v) {
        finish();
    }


    public final void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int errorCode = intent.getIntExtra("err_code", 0);
            String errorMessage = intent.getStringExtra("err_msg");
            // Stored in the field before showError runs, because the first branch and
            // isServiceError read verifyStatus rather than a parameter.
            verifyStatus = intent.getIntExtra("verify_status", 0);
            intent.getIntExtra("risk_level", 0);
            showError(errorCode, errorMessage);
        }
    }

    /**
     * verify code and update message
     *
     * @param errCode    code
     * @param errMessage message
     */
    public final void showError(int errCode, String errMessage) {
        String message;
        Log.e(TAG, "errCode = " + errCode + ",errMsg:" + errMessage +
                ", verifyStatus = " + verifyStatus);
        // Branches are tested in order, so the first match wins. For example, verifyStatus 2 gives
        // 公安网不存在或质量低 whatever errCode is, and errCode 223120 gives 身份核验失败 even when verifyStatus
        // is 1.
        if (errCode == 222350 || errCode == 222355
                || verifyStatus == 2 || errCode == 222357) {
            message = "公安网不存在或质量低";
        } else if (errCode == 223120 || errCode == 223131) {
            message = "身份核验失败";
        } else if (isServiceError(errCode, verifyStatus)) {
            message = "公安服务异常";
        } else if (errCode == 222356 || errCode == 223134) {
            message = "身份核验失败";
        } else if (isNetworkError(errCode) || errCode == 222361) {
            message = "网络连接失败";
        } else if (isNetworkError(errCode) || errCode == 501) {
            message = "认证失败，不是同一人";
        } else {
            // Missing extras default to err_code 0 and verify_status 0. Zero matches no branch, so
            // it ends here as 参数格式错误.
            message = "参数格式错误";
        }

        messageView.setText(message);
    }

    /**
     * Only closes this screen. The recollect button uses onRecollectClick instead, which starts a
     * new liveness run.
     */
    public void onRecollect(View view) {
        finish();
    }

    public void onCloseVerify(View view) {
        finish();
    }


    //点击重新认证
    private void onRecollectClick(View view){
        // This log line records the recollect tap.
        Log.d(TAG, "onClick: 重新认证");
        // The token is read again here: at onCreate its fetch has not finished yet.
        startFaceLiveness(getFaceToken(),userName,idNumber);
    }



    /**
     * whether network error
     *
     * @param code error code
     * @return return true if error code is caused by network
     */
    public final boolean isNetworkError(int code) {
        // Membership test over four fixed codes. Any other value, including 0, gives false.
        return code == 11000
                || code == 10000
                || code == 222361
                || code == 282105;
    }

    /**
     * whether police server(public security) error
     *
     * @param code error code
     * @return return true if error code is caused by police server(public security)
     */
    public final boolean isServiceError(int code, int verifyStatus) {
        // True for any of the four codes, including -1, or whenever verifyStatus is 1, whatever
        // the code.
        return code == 222351
                || code == 222354
                || code == 222360
                || code == -1
                || verifyStatus == 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
