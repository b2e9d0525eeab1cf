package cn.fenvatec.app.ca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import cn.fenvatec.core.UniversalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.permission.PermissionActivity;
import cn.org.bjca.sdk.core.v3.activity.CertActivity;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;
import standin.CaEndpoints;
import unnamed.PermissionRequester;

/**
 * The doctor's certificate from the user centre: downloading and activating it, seeing it,
 * resetting its PIN, fingerprint signing, removing it; and the refusals on the way.
 */
public class CaJobsTest extends CaTest {
    @Test
    public void downloadsAndActivatesTheCertificate() {
        UniversalActivity settings = openCaSettings();
        settings.findViewById(R.id.ca_cert_click).performClick();
        CertDownActivity down = fillCertDown(PIN, PIN);
        View agreements = down.findViewById(R.id.ywx_id_cert_down_ll_agreement);
        waitFor(agreements::isShown);
        assertTrue(texts(agreements).contains("《数字证书服务协议》"));
        down.findViewById(R.id.ywx_id_cert_down_tv_submit).performClick();

        waitFor(down::isFinishing);
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PermissionRequester.getInstance().existsCert());
        assertFalse(PermissionRequester.getInstance().getOpenId().isEmpty());
    }

    @Test
    public void showsTheCertificate() {
        UniversalActivity settings = openCaSettings();
        downloadCertificate(settings);
        settings.findViewById(R.id.ca_cert_click).performClick();

        CertActivity cert = await(CertActivity.class);
        String shown = texts(cert.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王明") && shown.contains("市第一人民医院") && shown.contains("本机测试证书服务"));
    }

    @Test
    public void resetsThePinSwitchesFingerprintSigningAndRemovesTheCertificate() {
        fingerprintEnrolled();
        UniversalActivity settings = openCaSettings();
        downloadCertificate(settings);

        settings.findViewById(R.id.ca_cert_reset_pin_click).performClick();
        CertDownActivity reset = fillCertDown("246801", "246801");
        assertEquals(View.GONE, reset.findViewById(R.id.ywx_id_cert_down_ll_agreement).getVisibility());
        reset.findViewById(R.id.ywx_id_cert_down_tv_submit).performClick();
        waitFor(reset::isFinishing);

        // Fingerprint signing on takes the new PIN, which the CA server checks.
        Switch finger = settings.findViewById(R.id.ca_cert_finger_switch);
        assertTrue(finger.isShown());
        finger.performClick();
        typePin("246801");
        waitFor(() -> PermissionRequester.getInstance().getFingerSignState() == FingerSignState.on);
        assertTrue(finger.isChecked());
        finger.performClick();
        waitFor(() -> PermissionRequester.getInstance().getFingerSignState() == FingerSignState.off);
        assertFalse(finger.isChecked());

        settings.findViewById(R.id.ca_cert_remove_click).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !PermissionRequester.getInstance().existsCert());
        assertEquals(settings.getString(R.string.uc_str_14), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPinLeavesFingerprintSigningOffAndTheRightOneTurnsItOn() {
        fingerprintEnrolled();
        UniversalActivity settings = openCaSettings();
        downloadCertificate(settings);

        Switch finger = settings.findViewById(R.id.ca_cert_finger_switch);
        finger.performClick();
        typePin("975310");
        waitFor(() -> CaEndpoints.MSG_PIN_WRONG.equals(ShadowToast.getTextOfLatestToast()));
        // The switch stays off and no second keypad opens by itself.
        later(1000);
        assertFalse(finger.isChecked());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        finger.performClick();
        typePin(PIN);
        waitFor(() -> PermissionRequester.getInstance().getFingerSignState() == FingerSignState.on);
        // It stays on: setting the switch to the result starts no toggle back.
        later(1000);
        assertTrue(finger.isChecked());
        assertEquals(FingerSignState.on, PermissionRequester.getInstance().getFingerSignState());
    }

    @Test
    public void aPinUnlikeItsRepeatOrAWrongSmsCodeGetsNoCertificate() {
        UniversalActivity settings = openCaSettings();
        settings.findViewById(R.id.ca_cert_click).performClick();
        CertDownActivity down = fillCertDown(PIN, "135791");
        View submit = down.findViewById(R.id.ywx_id_cert_down_tv_submit);
        submit.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        ((EditText) down.findViewById(R.id.ywx_id_cert_down_et_pin_again)).setText(PIN);
        String code = CaEndpoints.lastSmsCode(PHONE);
        ((EditText) down.findViewById(R.id.ywx_id_cert_down_et_verify_code)).setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        submit.performClick();
        waitFor(() -> CaEndpoints.MSG_CODE_WRONG.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(down.isFinishing());
        assertFalse(PermissionRequester.getInstance().existsCert());
    }

    @Test
    public void thePermissionPageAsksForItsPermissionsAndClosesOnceTheyAreGranted() {
        PermissionActivity page = openPermissionPage(openCaSettings());
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOnThePermissionPageIsNotTakenForGranted() {
        UniversalActivity settings = openCaSettings();
        PermissionActivity granted = openPermissionPage(settings);
        ShadowActivity.PermissionsRequest asked = shadowOf(granted).getLastRequestedPermission();
        granted.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        PermissionActivity left = openPermissionPage(settings);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertNotEquals(shadowOf(granted).getResultCode(), shadowOf(left).getResultCode());
    }

    /** Recreated while the system asks (the phone turned), the page gets an empty answer for its new request. */
    @Test
    public void anInterruptedPermissionRequestIsNotTakenForGranted() {
        PermissionActivity page = openPermissionPage(openCaSettings());
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertFalse(page.isFinishing());
    }

    /** The CA component's permission page, opened from that screen through its startForResult. */
    private PermissionActivity openPermissionPage(UniversalActivity from) {
        PermissionActivity.startForResult(from, 1, Manifest.permission.CAMERA);
        return open(PermissionActivity.class);
    }

    /**
     * The phone has a fingerprint sensor with a finger enrolled; the app's start-up look at the
     * sensor (PermissionRequester.init, run by YLApplication.onCreate) is run again to see it.
     */
    static void fingerprintEnrolled() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        PermissionRequester.getInstance().init(RuntimeEnvironment.getApplication(), "doctor-app", SP.getInstance().isDebug());
    }
}
