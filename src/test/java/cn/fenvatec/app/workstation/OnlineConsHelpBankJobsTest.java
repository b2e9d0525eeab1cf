package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIRecyclerView;
import com.google.gson.JsonPrimitive;

import io.rong.imlib.RongIMClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.consultation.ConsDetailActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.core.UniversalActivity;
import standin.ConsultEndpoints;
import standin.StandInServer;
import unnamed.WebUrls;

/**
 * The jobs from the workstation home: the online consultations waiting and taken, the help
 * sheet, and the bank card settings.
 */
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineConsHelpBankJobsTest extends AppTest {
    @Test
    public void listsOnlineConsultationsWaitingAndTaken() {
        UniversalActivity screen = onlineConsultations();
        View decor = screen.getWindow().getDecorView();
        assertTrue(texts(decor).contains("您有3个咨询等待接诊，请在倒计时结束前接诊"));
        UIRecyclerView list = screen.findViewById(R.id.recycler_online_cons);
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
        waitDrawn(() -> texts(decor).contains("刘洋") && texts(decor).contains("已完成"));
    }

    @Test
    public void filtersTheTakenConsultationsByStatusAndUnread() {
        UniversalActivity screen = onlineConsultations();
        View decor = screen.getWindow().getDecorView();
        // The patients' messages come in once the IM is connected, and the cards count them.
        waitDrawn(() -> texts(decor).contains("图文咨询 | 2 | 已完成 | 刘洋"));
        finishRequests(); // an unfiltered load sent before the filter changes would replace the filtered rows
        rowWith(screen, "只看未读").findViewById(R.id.online_cons_status).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.menu_completed_orders).performClick();
        waitDrawn(() -> texts(decor).contains("已接诊（2条未读） | 订单状态 | 只看未读 | 图文咨询 | 2 | 已完成 | 刘洋")
                && !texts(decor).contains("王芳") && !texts(decor).contains("孙丽"));

        // The doctor reads 刘洋's chat: no ended consultation is left unread.
        rowWith(screen, "刘洋").performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConsDetailActivity.class.getName(), screen.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ConsDetailActivity chat = Robolectric.buildActivity(ConsDetailActivity.class, link).setup().get();
        waitDrawn(() -> texts(chat.getWindow().getDecorView()).contains("心慌心悸"));
        rowWith(screen, "只看未读").findViewById(R.id.online_cons_unread).performClick();
        waitDrawn(() -> texts(decor).contains("已接诊 | 订单状态 | 只看未读 | 已加载全部"));
    }

    @Test
    public void aMessageCountsOnceAfterTheListIsShownAgain() {
        UniversalActivity screen = onlineConsultations();
        View decor = screen.getWindow().getDecorView();
        waitDrawn(() -> texts(decor).contains("图文咨询 | 2 | 已完成 | 刘洋"));
        // the list's view is made again, as when its page comes back: the cards are read anew
        Fragment list = root(screen);
        screen.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        finishRequests();
        ConsultEndpoints.patientSendsPictures("50005", "今天又有早搏", 1);
        waitDrawn(() -> !texts(decor).contains("图文咨询 | 2 | 已完成 | 刘洋"));
        assertTrue(texts(decor), texts(decor).contains("图文咨询 | 3 | 已完成 | 刘洋"));
    }

    @Test
    public void helpSheetFromTheHomeDialsSupportOrTakesAMessage() {
        MainActivity main = tapHome(R.id.help_action);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the sheet closes", main.findViewById(R.id.call));

        main.findViewById(R.id.help_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View note = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WSInputHelpNoteDialog")).getView();
        ((EditText) note.findViewById(R.id.input_help_note)).setText("处方开具后患者看不到，请帮忙查看");
        note.findViewById(R.id.input_help_send).performClick();
        waitFor(() -> "申请已提交，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.data("help").toString().contains("处方开具后患者看不到，请帮忙查看"));
    }

    @Test
    public void bankCardIsSetOnItsPageFromTheIncomeTip() {
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(2));
        SetBankActivity bank = bankSettings();
        TextView supplement = bank.findViewById(R.id.btn_supplement);
        assertEquals("立即补全", supplement.getText().toString());
        supplement.performClick();
        UniversalActivity page = await(UniversalActivity.class);
        assertEquals(WebUrls.supplementBankCardUrl, root(page).getArguments().getString("BaseWebFragment.LoadUrl"));

        // the card is filled in on the page; back in the app the settings show it done
        finishRequests(); // a status read before the change, answered after the refresh, would undo it
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(1));
        page.onBackPressed();
        waitFor(() -> supplement.getText().toString().equals("已补全"));
    }

    @Test
    public void addedBankCardOpensNothingButTheAuthorizationStillDoes() {
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(1));
        StandInServer.setProfile(PHONE, "dk_dj_authorization_status", new JsonPrimitive(2));
        SetBankActivity bank = bankSettings();
        TextView supplement = bank.findViewById(R.id.btn_supplement);
        assertEquals("已补全", supplement.getText().toString());
        supplement.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        bank.findViewById(R.id.btn_sign).performClick();
        UniversalActivity page = await(UniversalActivity.class);
        assertEquals(WebUrls.signAuthorizationUrl, root(page).getArguments().getString("BaseWebFragment.LoadUrl"));
    }

    // ---- helpers

    /** Opens the bank card settings from the tip over the income tab (of a doctor in userstatus 0). */
    private SetBankActivity bankSettings() {
        StandInServer.setUserStatus(PHONE, 0, 1);
        login();
        MainActivity main = await(MainActivity.class);
        main.findViewById(R.id.tab_ic).performClick();
        waitDrawn(() -> main.findViewById(R.id.auth_container) != null && main.findViewById(R.id.auth_container).isShown());
        main.findViewById(R.id.auth_container).performClick();
        return await(SetBankActivity.class);
    }

    /** Opens the online consultations from the workstation home, once the waiting ones show. */
    private UniversalActivity onlineConsultations() {
        tapHome(R.id.online_consultation);
        UniversalActivity screen = await(UniversalActivity.class);
        assertTrue(root(screen) instanceof WSOnlineConsListFragment);
        waitDrawn(() -> texts(screen.getWindow().getDecorView()).contains("张伟"));
        return screen;
    }

    /** The row of the online consultations that shows this text. */
    private static View rowWith(Activity screen, String text) {
        RecyclerView list = ((UIRecyclerView) screen.findViewById(R.id.recycler_online_cons)).getRecyclerView();
        View[] row = new View[1];
        waitDrawn(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Logs in as the seeded doctor and taps the cell of the workstation home (scrolled to it). */
    private MainActivity tapHome(int cell) {
        login();
        MainActivity main = await(MainActivity.class);
        // the patients' messages come with the IM: a list read before them would not count them
        waitDrawn(RongIMClient.getInstance()::isConnected);
        int[] row = {0};
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WSHomeFragment && f.getView() != null) {
                    ((WSHomeFragment) f).getRecyclerView().scrollToPosition(row[0]++ % 12);
                }
            }
            return main.findViewById(cell) != null;
        });
        main.findViewById(cell).performClick();
        return main;
    }

    /** Waits until the app opens a screen of that class, and opens it as the system would. */
    private <T extends Activity> T await(Class<T> screen) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            try {
                intent[0] = started(screen);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /** Waits while the clock moves on, for what shows after a layout or a delay. */
    private static void waitDrawn(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static Fragment root(Activity screen) {
        return ((BaseActivity<?>) screen).getRootFragment();
    }
}
