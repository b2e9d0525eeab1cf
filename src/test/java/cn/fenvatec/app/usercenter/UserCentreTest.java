package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.FragmentHostActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import standin.StandInServer;

/**
 * What the user-centre tests share: logging in as the seeded doctor (a full account, user status 0)
 * and going to the main screen's last tab, opening the screens the app starts, answering dialogs
 * and reading toasts. A tall screen shows each list whole.
 */
@Config(qualifiers = "w360dp-h1800dp")
public abstract class UserCentreTest extends AppTest {

    /**
     * Lets the requests still on their way answer within this test: a late answer would reach the
     * next test with a session the server no longer knows, and log it out.
     */
    @After
    public void finishRequests() {
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        for (int i = 0; i < 3; i++) {
            waitFor(() -> dispatcher.runningCallsCount() == 0);
        }
    }

    /** Logs in, waits for the main screen and opens its user-centre tab. */
    public UCHomeFragment userCentre() {
        StandInServer.setUserStatus(PHONE, 0, 1);
        login();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tab_uc).performClick();
        UCHomeFragment[] home = new UCHomeFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof UCHomeFragment && ((UCHomeFragment) f).findView(R.id.setting_click) != null) {
                    home[0] = (UCHomeFragment) f;
                }
            }
            return home[0] != null;
        });
        return home[0];
    }

    /** Opens the fragment screen that the app started (BaseFragment.startFragment), as the system would. */
    @SuppressWarnings("unchecked")
    public <F extends Fragment> F screen(Class<F> fragment) {
        Intent intent = started(FragmentHostActivity.class);
        assertEquals(fragment.getName(), intent.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        return (F) open(intent);
    }

    /** Hosts the fragment of the intent in the activity the intent names, and returns the fragment. */
    public static Fragment open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends BaseActivity<?>> host = (Class<? extends BaseActivity<?>>) Class.forName(intent.getComponent().getClassName());
            BaseActivity<?> activity = Robolectric.buildActivity(host, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity.getRootFragment();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a toolbar menu item of the fragment, as the user does. */
    public static void menu(BaseFragment<?> fragment, int itemId) {
        fragment.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the dialog on top. */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
