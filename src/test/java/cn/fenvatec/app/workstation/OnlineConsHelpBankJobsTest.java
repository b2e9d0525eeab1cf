package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.dalritec.core.base.FragmentHostActivity;
import com.dalritec.core.ui.UIRecyclerView;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import standin.StandInServer;
import unnamed.WebUrls;

/**
 * Issue 7's jobs from the workstation home: the online consultations waiting and taken, the help
 * sheet, and the bank card settings.
 */
public class OnlineConsHelpBankJobsTest extends WorkstationHomeTest {

    @Test
    public void listsOnlineConsultationsWaitingAndTaken() {
        FragmentHostActivity screen = onlineConsultations();
        View decor = screen.getWindow().getDecorView();
        assertTrue(texts(decor).contains("您有3个咨询等待接诊，请在倒计时结束前接诊"));
        UIRecyclerView list = screen.findViewById(R.id.recycler_online_cons);
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
        waitDrawn(() -> texts(decor).contains("刘洋") && texts(decor).contains("已完成"));
    }

    @Test
    public void filtersOnlineConsultationsByType() {
        FragmentHostActivity screen = onlineConsultations();
        View decor = screen.getWindow().getDecorView();
        screen.findViewById(R.id.menu_id_filter).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.menu_phone_orders).performClick();
        waitDrawn(() -> texts(decor).contains("陈静") && !texts(decor).contains("张伟"));
        assertTrue(texts(decor).contains("电话咨询"));
        assertTrue(!texts(decor).contains("图文咨询"));
    }

    @Test
    public void helpSheetFromTheHomeDialsSupport() {
        MainActivity main = home();
        tap(main, R.id.help_action);
        shadowOf(Looper.getMainLooper()).idle();
        View call = main.findViewById(R.id.call);
        assertEquals("Call support: 4001234567", ((TextView) call).getText().toString());
        call.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the sheet closes", main.findViewById(R.id.call));
    }

    @Test
    public void bankCardIsSetOnItsPageFromTheIncomeTip() {
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(2));
        SetBankActivity bank = bankSettings();
        TextView supplement = bank.findViewById(R.id.btn_supplement);
        assertEquals("Complete now", supplement.getText().toString());
        supplement.performClick();
        FragmentHostActivity page = await(FragmentHostActivity.class);
        assertEquals(WebUrls.supplementBankCardUrl, root(page).getArguments().getString("BaseWebFragment.LoadUrl"));

        // the card is filled in on the page; back in the app the settings show it done
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(1));
        page.onBackPressed();
        waitFor(() -> supplement.getText().toString().equals("Completed"));
    }

    @Test
    public void addedBankCardOpensNothingButTheAuthorizationStillDoes() {
        StandInServer.setProfile(PHONE, "card_bank_status", new JsonPrimitive(1));
        StandInServer.setProfile(PHONE, "dk_dj_authorization_status", new JsonPrimitive(2));
        SetBankActivity bank = bankSettings();
        TextView supplement = bank.findViewById(R.id.btn_supplement);
        assertEquals("Completed", supplement.getText().toString());
        supplement.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        bank.findViewById(R.id.btn_sign).performClick();
        FragmentHostActivity page = await(FragmentHostActivity.class);
        assertEquals(WebUrls.signAuthorizationUrl, root(page).getArguments().getString("BaseWebFragment.LoadUrl"));
    }

    // ---- helpers

    /** Opens the bank card settings from the tip over the income tab (of a doctor in userstatus 0). */
    private SetBankActivity bankSettings() {
        StandInServer.setUserStatus(PHONE, 0, 1);
        MainActivity main = home();
        main.findViewById(R.id.tab_ic).performClick();
        waitDrawn(() -> main.findViewById(R.id.auth_container) != null && main.findViewById(R.id.auth_container).isShown());
        main.findViewById(R.id.auth_container).performClick();
        return await(SetBankActivity.class);
    }

    /** Opens the online consultations from the workstation home, once the waiting ones show. */
    private FragmentHostActivity onlineConsultations() {
        tap(home(), R.id.online_consultation);
        FragmentHostActivity screen = await(FragmentHostActivity.class);
        assertTrue(root(screen) instanceof WSOnlineConsListFragment);
        waitDrawn(() -> texts(screen.getWindow().getDecorView()).contains("张伟"));
        return screen;
    }
}
