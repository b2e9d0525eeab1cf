package cn.fenvatec.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.usercenter.UCPopPolicyActivity;
import cn.fenvatec.app.usercenter.UCSettingFragment;
import cn.fenvatec.app.usercenter.UserCentreTest;
import cn.fenvatec.common.SimpleWebFragment;
import standin.AnswerEndpoints;
import standin.StandInServer;
import standin.UserCenterEndpoints;

/** The pop-ups of the start path (app update, the server's own) and of the settings' version row, and the privacy prompt. */
public class PopupJobsTest extends UserCentreTest {

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theStartOffersTheUpdateThenTheServersPopup() {
        UserCenterEndpoints.publishVersion(19090, "1.9.90", StandInServer.baseUrl() + "/h5/app.apk", false);
        UserCenterEndpoints.addPopup("__default__", "六月答题奖励", "每通过一条回答即可获得奖励", StandInServer.baseUrl() + "/h5/notice-2");
        MainActivity main = mainScreen();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NewVersionUpdateActivity update = open(NewVersionUpdateActivity.class);
        View version = dialog(update, "NewVersionDialog").getView();
        assertEquals("1.9.90", ((TextView) version.findViewById(R.id.version_name)).getText().toString());
        // not forced: it can be put off, and the server's next pop-up follows
        version.findViewById(R.id.version_cancel).performClick();
        assertTrue(update.isFinishing());
        View popup = dialog(main, "DefaultPopupDialog").getView();
        assertTrue(texts(popup).contains("六月答题奖励"));
        popup.findViewById(R.id.popup_action).performClick();
        assertTrue(screen(SimpleWebFragment.class).currentUrl.contains("/h5/notice-2"));
    }

    /** The main screen as a doctor's successful application opens it, showing its success dialog. */
    private ActivityController<MainActivity> mainScreenAfterApplying() {
        AnswerEndpoints.setUserStatusField(PHONE, "ugc_auth", 0); // a new doctor: no video answers yet
        StandInServer.setUserStatus(PHONE, 0, 1);
        login();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                started(MainActivity.class).putExtra("From", "ApplyDoctorFragment.Success")).setup();
        dialog(main.get(), "WSCodeRegisterSuccessDialog");
        return main;
    }

    @Test
    public void theRegisterSuccessCountdownEndsWithItsScreen() throws Exception {
        ActivityController<MainActivity> main = mainScreenAfterApplying();
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            main.pause().stop().destroy();
            Thread.sleep(11000); // past the ten seconds of the countdown
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void theRegisterSuccessDialogClosesAtTheEndOfItsCountdownInTheBackground() {
        ActivityController<MainActivity> main = mainScreenAfterApplying();
        DialogFragment success = dialog(main.get(), "WSCodeRegisterSuccessDialog");
        main.pause().stop(); // the home key: the screen's state is saved
        waitFor(() -> !success.isAdded());
    }

    @Test
    public void theVersionRowOffersOnlyANewerVersionAndAForcedOneMustBeTaken() {
        userCentre().findView(R.id.setting_click).performClick();
        UCSettingFragment settings = screen(UCSettingFragment.class);
        settings.findView(R.id.version_click).performClick();
        finishRequests();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        UserCenterEndpoints.publishVersion(19090, "1.9.90", StandInServer.baseUrl() + "/h5/app.apk", true);
        settings.findView(R.id.version_click).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NewVersionUpdateActivity update = open(NewVersionUpdateActivity.class);
        View version = dialog(update, "NewVersionDialog").getView();
        assertEquals(View.GONE, version.findViewById(R.id.version_cancel).getVisibility());
        version.findViewById(R.id.version_update).performClick();
        File apk = new File(SP.getInstance().getCachePath(), "fenvatec_1.9.90_" + SP.getInstance().getUserFileTag() + ".apk");
        waitFor(apk::exists);
    }

    @Test
    public void thePrivacyPromptStaysUntilAgreedTo() {
        SP.getInstance().consumeShowGuide();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        UCPopPolicyActivity policy = open(UCPopPolicyActivity.class);
        policy.findViewById(R.id.cancel_action).performClick();
        assertTrue(policy.isFinishing());
        started(WelcomeActivity.class);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        policy = open(UCPopPolicyActivity.class);
        policy.findViewById(R.id.ok_action).performClick();
        assertFalse(SP.getInstance().shouldShowPopPolicy());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        started(LoginActivity.class);
        try {
            started(UCPopPolicyActivity.class);
            throw new IllegalStateException("asked again");
        } catch (AssertionError expected) {
        }
    }
}
