/*
 * Base for the CA tests. It drives the app from login to the CA settings, fills the certificate
 * download screen, types on the PIN keypad popup and moves the main looper's clock. Under
 * Robolectric a started activity is not created by itself, so await finds the intent the app
 * started and builds the activity from it, and every step that opens a screen goes through await.
 * Several helpers call later inside a waitFor condition, so delayed work keeps running while they
 * wait.
 */
package cn.fenvatec.app.ca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.core.UniversalActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;
import standin.CaEndpoints;

/**
 * The way to the doctor's certificate that the CA, signing and face tests share: the user centre's
 * CA entry, the certificate screen the CA component opens, its PIN keypad, and time passing on the
 * main looper (the component waits before it asks for the SMS code and before it shows the keypad).
 */
public abstract class CaTest extends AppTest {
    /**
     * The PIN that downloadCertificate uses; tests type other PINs to be refused.
     */
    public static final String PIN = "135790";

    /** Logs in and opens the CA settings from the user centre's CA entry. */
    public UniversalActivity openCaSettings() {
        login();
        MainActivity main = await(MainActivity.class);
        // All three pages must be in the adapter before the user-centre page at index 2 exists.
        waitFor(() -> main.pagerAdapter.getCount() == 3);
        main.findViewById(R.id.tab_uc).performClick();
        View[] entry = new View[1]; // the CA entry's row shows once the doctor's status has come
        // The one-element array lets the lambda hand out the found row; the condition holds once
        // the row is non-null.
        waitFor(() -> (entry[0] = scrollTo(main.pagerAdapter.getItem(2).getView(), R.id.ca_cert_click)) != null);
        entry[0].performClick();
        return await(UniversalActivity.class);
    }

    /** Downloads the certificate with PIN from the settings, as a doctor does. */
    public void downloadCertificate(UniversalActivity settings) {
        settings.findViewById(R.id.ca_cert_click).performClick();
        CertDownActivity down = fillCertDown(PIN, PIN);
        down.findViewById(R.id.ywx_id_cert_down_tv_submit).performClick();
        waitFor(down::isFinishing);
    }

    /**
     * On the certificate screen the app opens (after the phone lookup, which a recent one answers
     * from memory in 600 ms): waits until the SMS code is sent, types the PIN, its repeat and the
     * code, and ticks the agreement.
     */
    public CertDownActivity fillCertDown(String pin, String pinAgain) {
        later(600);
        CertDownActivity down = await(CertDownActivity.class);
        later(300);
        CheckBox agree = down.findViewById(R.id.ywx_id_cert_down_check_box_agreement);
        // The code is sent when the button counts down the wait for the next one.
        TextView getCode = down.findViewById(R.id.ywx_id_cert_down_tv_verify_code_get);
        // later(100) inside the condition moves the clock between checks; without it the countdown
        // text would not change.
        waitFor(() -> {
            later(100);
            return getCode.getText().toString().endsWith("S ");
        });
        ((EditText) down.findViewById(R.id.ywx_id_cert_down_et_pin)).setText(pin);
        ((EditText) down.findViewById(R.id.ywx_id_cert_down_et_pin_again)).setText(pinAgain);
        ((EditText) down.findViewById(R.id.ywx_id_cert_down_et_verify_code)).setText(CaEndpoints.lastSmsCode(PHONE));
        agree.setChecked(true);
        return down;
    }

    /** Types the PIN on the CA component's keypad once it shows. */
    public static void typePin(String pin) {
        PopupWindow[] keypad = new PopupWindow[1];
        waitFor(() -> {
            later(50);
            // The latest popup is taken as the keypad, and it must be showing, not just created.
            keypad[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return keypad[0] != null && keypad[0].isShowing();
        });
        View keys = keypad[0].getContentView();
        for (char digit : pin.toCharArray()) {
            // Each digit is looked up by the resource name ywx_id_pin_ plus that digit in the app
            // package; for example "135790" clicks ywx_id_pin_1, then ywx_id_pin_3, and so on.
            keys.findViewById(keys.getResources().getIdentifier("ywx_id_pin_" + digit, "id", "cn.fenvatec.app")).performClick();
        }
        // Gives the component time to act on the last digit before the caller checks.
        later(300);
    }

    /** Lets that much time pass on the main looper. */
    public static void later(long millis) {
        // Moves the paused main looper's clock forward and runs anything posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the app opens a screen of that class, and opens it. */
    public <T extends Activity> T await(Class<T> screen) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            try {
                // started is expected to throw AssertionError until the intent exists, which
                // counts as "not yet".
                intent[0] = started(screen);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        // setup takes the activity through create, start and resume with the intent the app sent.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /** Scrolls the lists under root, as a user does, until a view with that id shows, and returns it. */
    public static View scrollTo(View root, int id) {
        // At most 20 passes; if the view never appears, the result is null.
        for (int i = 0; i < 20 && root.findViewById(id) == null; i++) {
            scrollLists(root);
            waitFor(() -> true);
        }
        return root.findViewById(id);
    }

    private static void scrollLists(View view) {
        if (view instanceof RecyclerView) {
            // Scrolls half its height on each pass, so more of the list binds and may contain the
            // id.
            view.scrollBy(0, view.getHeight() / 2);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                scrollLists(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }
}
