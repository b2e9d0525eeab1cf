/*
 * Drives the login screen and the screens it leads to under Robolectric against StandInServer,
 * then checks what each path leaves behind: the activities it started, the login kept in SP, and
 * the account records on the server. Each test builds its own screens, types into views and clicks
 * them by id, then polls with waitFor until an asynchronous reply shows up as a toast, a started
 * intent or a changed flag. The private await turns the inherited started check into a poll, so a
 * screen that is launched only after a network reply is still found. The assertions expect a login
 * with PHONE to leave uid 10001 in SP.
 */
package cn.fenvatec.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalritec.core.base.BaseActivity;
import cn.fenvatec.core.UniversalActivity;
import com.dalritec.core.im.IM;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import standin.AccountEndpoints;
import standin.StandInServer;

/**
 * The jobs of the login screen: logging in by password or SMS code, resetting a forgotten
 * password, applying as a doctor, the routing after login, the main screen, and the server's
 * 400/401/402 replies that send the user back to the login screen.
 */
public class LoginJobsTest extends AppTest {

    @Test
    public void logsInWithPhoneAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.login);
        type(login, R.id.user_name_input, PHONE);
        assertFalse("an empty password is refused", button.isEnabled());
        // Once both fields are filled the button is enabled, but the click is still refused until
        // the agreement box is ticked, and the only sign of the refusal is the toast.
        type(login, R.id.password_input, "Wrong2024");
        button.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // Ticking the box lets the wrong password reach the server. Its refusal text,
        // AccountEndpoints.MSG_WRONG_PASSWORD, comes back as the toast, and SP must still report
        // no login.
        login.findViewById(R.id.check_box).performClick();
        button.performClick();
        waitFor(() -> AccountEndpoints.MSG_WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SP.getInstance().isLoggedIn());

        // The same screen is reused and only the password field changes, so the box ticked before
        // stays ticked.
        type(login, R.id.password_input, PASSWORD);
        button.performClick();
        // MainActivity is started only after the login reply arrives, so await has to poll for it.
        await(MainActivity.class);
        assertEquals("10001", SP.getInstance().getUid());
    }

    @Test
    public void logsInWithSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switching to the code tab makes the phone and code inputs the ones in use, and get_code
        // asks the server for a code.
        login.findViewById(R.id.tab_login_code).performClick();
        type(login, R.id.phone_input, PHONE);
        login.findViewById(R.id.get_code).performClick();
        // codeCounting turns true once the code request has been answered, so from then on
        // StandInServer.lastSmsCode holds the code sent to PHONE.
        waitFor(() -> login.codeCounting);
        type(login, R.id.code_input, StandInServer.lastSmsCode(PHONE));
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.login).performClick();
        await(MainActivity.class);
        assertEquals("10001", SP.getInstance().getUid());
    }

    @Test
    public void resetsForgottenPasswordThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // The forgotten password screen opens as a HomeKeyTipActivity with ForgetPasswordFragment
        // as its root fragment, and its counting flag is polled the same way as the login
        // screen's.
        HomeKeyTipActivity screen = open(HomeKeyTipActivity.class);
        ForgetPasswordFragment forget = (ForgetPasswordFragment) screen.getRootFragment();
        View commit = screen.findViewById(R.id.commit);
        type(screen, R.id.phone_input, PHONE);
        screen.findViewById(R.id.get_code).performClick();
        waitFor(() -> forget.counting);
        String code = StandInServer.lastSmsCode(PHONE);
        type(screen, R.id.password_input, "NewPass2025");

        // This picks a code that is sure to differ from the one sent: if the code sent is 0000 the
        // wrong one is 1111, otherwise it is 0000.
        type(screen, R.id.code_input, code.equals("0000") ? "1111" : "0000");
        // Typing the code is enough to get it checked. The refusal shows as MSG_WRONG_CODE, and
        // commit stays disabled.
        waitFor(() -> AccountEndpoints.MSG_WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("a wrong code is refused", commit.isEnabled());

        type(screen, R.id.code_input, code);
        // Commit is enabled only once the right code has been accepted, so the test polls for it
        // before clicking.
        waitFor(commit::isEnabled);
        commit.performClick();
        // The screen finishing is the sign that the reset was accepted.
        waitFor(screen::isFinishing);

        // A fresh login screen proves the server now takes the new password, not the old one.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.user_name_input, PHONE);
        type(again, R.id.password_input, "NewPass2025");
        again.findViewById(R.id.check_box).performClick();
        again.findViewById(R.id.login).performClick();
        await(MainActivity.class);
    }

    @Test
    public void appliesAsDoctor() {
        // This phone differs from PHONE, so the new account's uid is read back from the server
        // instead of being expected to be 10001.
        String phone = "13900139000";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        HomeKeyTipActivity screen = open(HomeKeyTipActivity.class);
        ApplyDoctorFragment apply = (ApplyDoctorFragment) screen.getRootFragment();
        type(screen, R.id.name_input, "李华");
        type(screen, R.id.consulting_hospital_input, "市第二医院");
        type(screen, R.id.consulting_room_input, "儿科");
        // The title field opens a picker instead of taking text. Idling the main looper lets the
        // picker show before ok confirms the first choice, which the last assertion reads back as
        // the medical title.
        screen.findViewById(R.id.title_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ok).performClick();
        type(screen, R.id.phone_input, phone);
        screen.findViewById(R.id.get_code).performClick();
        waitFor(() -> apply.mIsCountdown);
        type(screen, R.id.code_input, StandInServer.lastSmsCode(phone));
        View commit = screen.findViewById(R.id.commit);
        waitFor(commit::isEnabled);
        // The box is ticked only after commit is enabled, and then the click submits the
        // application.
        screen.findViewById(R.id.check_box).performClick();
        commit.performClick();

        Intent main = await(MainActivity.class);
        // The From extra tells MainActivity which path opened it.
        assertEquals("ApplyDoctorFragment.Success", main.getStringExtra("From"));
        assertEquals(StandInServer.account(phone).get("uid").getAsString(), SP.getInstance().getUid());
        assertEquals("主治医师", StandInServer.account(phone).getAsJsonObject("profile").get("medical_title").getAsString());
    }

    @Test
    public void routesByUserStatusAfterLogin() {
        String reason = "执业证书照片不清晰，请重新上传"; // the seeded authen_resaon
        // Each row holds the user status and auth status passed to setUserStatus, the fragment
        // that UniversalActivity must host, and a text that screen must show. An empty text passes
        // for any screen, because every string contains it; for example, {4, 3} must lead to
        // AuthResultFailFragment showing the seeded reason.
        Object[][] routes = {
                {7, 0, AccountResultFailFragment.class, reason},
                {4, 0, AuthResultNoneFragment.class, ""},
                {4, 2, AuthResultIngFragment.class, ""},
                {4, 3, AuthResultFailFragment.class, reason},
        };
        for (Object[] route : routes) {
            StandInServer.setUserStatus(PHONE, (Integer) route[0], (Integer) route[1]);
            login();
            Intent next = await(UniversalActivity.class);
            // The intent is checked first for the fragment class it names. Building an activity
            // from it then runs that fragment, so its views can be searched for the text.
            assertEquals(((Class<?>) route[2]).getName(), next.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
            Activity shown = Robolectric.buildActivity(UniversalActivity.class, next).setup().get();
            assertTrue(texts(shown.getWindow().getDecorView()).contains((String) route[3]));
        }
    }

    @Test
    public void mainScreenOpensWithItsTabsAndConnects() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        login();
        // await returns the intent that was started, and building it runs the real MainActivity
        // with its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, await(MainActivity.class)).setup().get();
        View ws = main.findViewById(R.id.tab_ws);
        // The tab_ws tab becomes visible only after the start-up work finishes, so the test polls
        // for it. It is then the selected tab, and clicking tab_uc moves the selection.
        waitFor(() -> ws.getVisibility() == View.VISIBLE);
        assertTrue(ws.isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_ic).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_uc).getVisibility());
        main.findViewById(R.id.tab_uc).performClick();
        assertTrue(main.findViewById(R.id.tab_uc).isSelected());

        // the IM token is asked for a second after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The IM connection is made as the logged-in user, uid 10001.
        waitFor(IM::isConnected);
        assertEquals("10001", IM.getUserId());
        // Starting the main screen also writes the account's app setting on the server, and the
        // test polls until it reads 0.
        waitFor(() -> "0".equals(StandInServer.account(PHONE).getAsJsonObject("settings").get("app").getAsString()));
    }

    @Test
    public void systemPushesOpenTheOutpatientAndGeneratingVideoLists() {
        login();
        // Each row holds the PushTargetId sent with a system push and the fragment class that the
        // screen then opened must name.
        String[][] pushes = {{"fenvatec_menzhen_list", "cn.fenvatec.app.workstation.outpatient.PostDxConsListFragment"},
                {"fenvatec_media_download_list", "cn.fenvatec.app.workstation.mediavideos.WSLoadingVideoFragment"}};
        for (String[] push : pushes) {
            // Each round builds a new MainActivity whose intent carries the push extras, as a
            // tapped notification would.
            Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("PushType", "SYS").putExtra("PushTargetId", push[0])).setup();
            boolean[] opened = {false};
            waitFor(() -> {
                Intent i;
                // Every started intent is drained, not only the first, because other screens may
                // be started alongside the list. opened is an array so that the lambda can set it.
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    opened[0] |= push[1].equals(i.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
                }
                return opened[0];
            });
        }
    }

    @Test
    public void rejectingRepliesSendUserBackToLogin() throws Exception {
        // Called once before the loop, so that every round's WelcomeActivity starts the same way.
        SP.getInstance().consumeShowGuide();
        for (int code : new int[]{400, 401, 402}) {
            login();
            await(MainActivity.class);
            String msg = "reply " + code;
            // 400 is not queued. Clearing the server makes it answer the old session with its own
            // message, which is the one asserted. 401 and 402 are queued with a message such as
            // "reply 401".
            if (code == 400) {
                msg = "登录状态已失效，请重新登录";
                StandInServer.reset(); // the server no longer knows the session
            } else {
                StandInServer.queueReply(code, msg);
            }
            // Starting the welcome screen sends a request that meets the rejecting reply.
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Intent back = await(LoginActivity.class);
            // The login screen gets the server's message through its Msg extra, and the saved
            // login is already cleared.
            assertEquals(msg, back.getStringExtra("Msg"));
            assertFalse(SP.getInstance().isLoggedIn());

            Activity shown = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
            // With 402, the login screen goes on to a UniversalActivity that shows the message.
            // With 400 and 401 the message shows in a dialog, which only appears after the main
            // looper is idled.
            if (code == 402) {
                shown = Robolectric.buildActivity(UniversalActivity.class, await(UniversalActivity.class)).setup().get();
                assertTrue(texts(shown.getWindow().getDecorView()).contains(msg));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(msg));
            }
        }
    }

    /**
     * started throws AssertionError while the screen has not been started, so the poll keeps going
     * until it stops failing. The one-element array carries the found intent out of the lambda.
     */
    private Intent await(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            try {
                found[0] = started(screen);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        return found[0];
    }

    /**
     * setText fires the field's text watchers just as typing does, so buttons that depend on the
     * input update.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
