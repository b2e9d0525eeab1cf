/*
 * Tests the prescription sign step with a certificate that has already been downloaded.
 * openSignStep stores a draft in CaEndpoints, opens PresSignFragment inside UniversalActivity with
 * the draft's ids and waits for its medicine to show. The next action asks for the PIN on the
 * keypad: the right PIN finishes the screen, a wrong one leaves it open with the CA's message, and
 * a kept PIN lets the next action finish without typing.
 */
package cn.fenvatec.app.consultation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dalritec.core.base.BaseActivity;
import cn.fenvatec.core.UniversalActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.ca.CaTest;
import standin.CaEndpoints;
import unnamed.PermissionRequester;

/**
 * Signing a prescription with the doctor's certificate: the prescription's sign step asks the app
 * server for the sign job, the CA component takes the PIN on its keypad and has the CA sign, and
 * the signed prescription is committed.
 */
public class CaSignJobsTest extends CaTest {
    /** A draft of the doctor's consultation in progress (order 50004), as the prescription screens leave it. */
    private static final String DRAFT = "{'pres_id':'60001','order_id':'50004','order_no':'YL20240601004','duid':'10001',"
            + "'status':'draft','pres_type':'1','diagnoses':[{'disease_id':'9000','name':'高血压'}],"
            + "'drugs':[{'drugId':'61001','id':'8001','medicine_id':'8001','medicine_name':'苯磺酸氨氯地平片',"
            + "'single_dose':'5','single_dose_unit':'mg','dosing_frequency':'每日一次','dosing_way':'口服',"
            + "'medicine_days':'7','dose_number':'1'}]}";

    @Test
    public void signsAPrescriptionWithThePin() {
        UniversalActivity sign = openSignStep();
        sign.findViewById(R.id.action_next).performClick();
        typePin(PIN);
        waitFor(sign::isFinishing);
    }

    @Test
    public void aWrongPinIsRefused() {
        UniversalActivity sign = openSignStep();
        sign.findViewById(R.id.action_next).performClick();
        typePin("000000");
        // contains rather than equals, because the toast may hold more text around the message;
        // String.valueOf turns a missing toast into "null" instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(CaEndpoints.MSG_PIN_WRONG));
        assertFalse(sign.isFinishing());
    }

    /**
     * Keeping and clearing the PIN are the developer tools' (DevToolFragment), which this release
     * build hides; the test calls what they call.
     */
    @Test
    public void aKeptPinSignsWithoutTheKeypadUntilItIsCleared() {
        UniversalActivity sign = openSignStep();
        String[] kept = new String[1];
        // Mode 1 keeps the PIN; the keypad still asks for it once, and the callback's status "0"
        // marks success.
        PermissionRequester.getInstance().keepPin(sign, 1, (status, message) -> kept[0] = status);
        typePin(PIN);
        waitFor(() -> "0".equals(kept[0]));
        assertTrue(PermissionRequester.getInstance().isPinExempt());

        // There is no typePin here, because the kept PIN lets the sign step finish by itself.
        sign.findViewById(R.id.action_next).performClick();
        waitFor(sign::isFinishing);

        // Mode 0 clears the kept PIN, with no callback.
        PermissionRequester.getInstance().keepPin(sign, 0, null);
        assertFalse(PermissionRequester.getInstance().isPinExempt());
    }

    /** Downloads the certificate, and opens the sign step of a draft the way the medicines step does. */
    private UniversalActivity openSignStep() {
        downloadCertificate(openCaSettings());
        // The draft must be stored before the fragment loads it by PresId.
        CaEndpoints.putPrescription(JsonParser.parseString(DRAFT).getAsJsonObject());
        Bundle args = new Bundle();
        args.putString("OrderId", "50004");
        args.putString("OrderNo", "YL20240601004");
        args.putString("PresId", "60001");
        args.putString("RefusedPresId", "");
        Intent intent = BaseActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), PresSignFragment.class, null, args);
        UniversalActivity sign = Robolectric.buildActivity(UniversalActivity.class, intent).setup().get();
        later(300);
        // The drug name from DRAFT appearing shows that the draft was loaded.
        waitFor(() -> texts(sign.getWindow().getDecorView()).contains("苯磺酸氨氯地平片"));
        return sign;
    }
}
