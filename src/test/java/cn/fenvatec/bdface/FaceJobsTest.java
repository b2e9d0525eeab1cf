package cn.fenvatec.bdface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.baidu.idl.face.api.CollectVerifyActivity;
import com.baidu.idl.face.platform.ui.FaceColorLivenessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CaTest;
import cn.fenvatec.app.consultation.OrderDetailsActivity;
import cn.fenvatec.app.main.MainActivity;
import standin.CaEndpoints;
import standin.StandInServer;

/**
 * The doctor's face check before taking an order, when the server asks for it: the check's page,
 * the liveness stand-in, the collect-and-verify page and the server's verification; a passed check
 * holds for 30 days. The face SDK's licence check refuses here (README): the first test shows that
 * refusal; the others begin behind the check, on the liveness page as the app opens it after a
 * successful start of the SDK.
 */
public class FaceJobsTest extends CaTest {
    private static final String CARD = "110101198001010011";
    private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

    @Test
    public void theFaceSdkRefusesItsLicenceSoTheCheckDoesNotStart() {
        OrderDetailsActivity order = openOrder();
        order.findViewById(R.id.btn_receive).performClick();
        FaceHomeActivity face = await(FaceHomeActivity.class);
        assertTrue(texts(face.getWindow().getDecorView()).contains("请确保是王明医生本人操作"));
        face.findViewById(R.id.face_agreement).performClick();
        FaceHomeAgreementActivity agreement = await(FaceHomeAgreementActivity.class);
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("实名认证用户隐私协议"));
        startFaceCheck(face);
        FaceColorLivenessActivity liveness = await(FaceColorLivenessActivity.class);
        assertTrue(texts(liveness.getWindow().getDecorView()).contains("人脸识别组件初始化失败，请返回后重试"));
        liveness.onBackPressed();
        waitFor(() -> "3:人脸识别组件初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SP.getInstance().isFaceRecognized());
    }

    @Test
    public void checksTheFaceBeforeAcceptingAnOutpatientOrder() {
        OrderDetailsActivity order = openOrder();
        order.findViewById(R.id.btn_receive).performClick();
        runFaceCheck(await(FaceHomeActivity.class));
        await(VerifySuccessActivity.class);
        assertTrue(SP.getInstance().isFaceRecognized());

        // Checked: taking the order goes on to its time.
        order.findViewById(R.id.btn_receive).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPassedCheckHoldsThirtyDaysAndARefusedOneDoesNotCount() {
        OrderDetailsActivity order = openOrder();
        long before = System.currentTimeMillis();
        order.findViewById(R.id.btn_receive).performClick();
        runFaceCheck(await(FaceHomeActivity.class));
        await(VerifySuccessActivity.class);
        SharedPreferences prefs = order.getSharedPreferences("YLAppSP", Context.MODE_PRIVATE);
        long until = prefs.getLong("face_recognize", 0);
        assertTrue(until >= before + DAYS_30 && until <= System.currentTimeMillis() + DAYS_30);

        // Thirty days on, and the ID card on record has changed: the check is asked again, and refused.
        prefs.edit().putLong("face_recognize", System.currentTimeMillis() - 1).apply();
        CaEndpoints.requireFaceCheck(PHONE, "110101198001010029");
        order.findViewById(R.id.btn_receive).performClick();
        runFaceCheck(await(FaceHomeActivity.class));
        await(VerifyFailureActivity.class);
        assertFalse(SP.getInstance().isFaceRecognized());
    }

    @Test
    public void aServerErrorOnTheVerificationOpensTheFailurePage() {
        OrderDetailsActivity order = openOrder();
        order.findViewById(R.id.btn_receive).performClick();
        FaceHomeActivity face = await(FaceHomeActivity.class);
        startFaceCheck(face);
        Intent liveness = started(FaceColorLivenessActivity.class);
        liveness.putExtra("initSuccess", true);
        Robolectric.buildActivity(FaceColorLivenessActivity.class, liveness).setup();
        later(1500);
        // The server answers the verification with an error and no result.
        finishRequests();
        StandInServer.queueReply(500, "系统繁忙，请稍后重试");
        await(CollectVerifyActivity.class);
        await(VerifyFailureActivity.class);
        assertTrue(face.isFinishing());
        assertFalse(SP.getInstance().isFaceRecognized());
    }

    /** Logs in as a doctor the server asks for face checks, and opens an outpatient order as the consultation list does. */
    private OrderDetailsActivity openOrder() {
        CaEndpoints.requireFaceCheck(PHONE, CARD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        login();
        await(MainActivity.class);
        waitFor(() -> SP.getInstance().getUserStatusInfo().isCheckFace()); // the order's button reads the status the main screen loads
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("OrderId", "50007");
        intent.putExtra("OrderNo", "YL20240601007");
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> texts(order.getWindow().getDecorView()).contains("周强"));
        return order;
    }

    /** Agrees and starts the check, as the doctor does. */
    private void startFaceCheck(FaceHomeActivity face) {
        waitFor(() -> !face.getFaceToken().isEmpty());
        ((CheckBox) face.findViewById(R.id.is_check_box)).setChecked(true);
        face.findViewById(R.id.but_start_gather).performClick();
    }

    /**
     * Begins behind the refused licence check: starts the check, then opens the liveness page the
     * app started with the extras it gives after a successful start of the SDK (initSuccess true).
     * The page takes its frame after a moment.
     */
    private void runFaceCheck(FaceHomeActivity face) {
        startFaceCheck(face);
        Intent liveness = started(FaceColorLivenessActivity.class);
        assertFalse(liveness.getBooleanExtra("initSuccess", true));
        liveness.putExtra("initSuccess", true);
        Robolectric.buildActivity(FaceColorLivenessActivity.class, liveness).setup();
        later(1500);
        await(CollectVerifyActivity.class);
    }
}
