package cn.fenvatec.app.workstation.outpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.workstation.PDFViewerActivity;
import cn.fenvatec.app.workstation.WSHomeFragment;
import cn.fenvatec.bdface.FaceHomeActivity;
import cn.fenvatec.core.UniversalActivity;
import standin.StandInServer;

/**
 * The outpatient jobs from the workstation home's Outpatient cell: the orders, an order's
 * detail with its chat, and the patient's exam reports.
 */
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutpatientJobsTest extends AppTest {
    @Test
    public void takesOrderFromTheListAfterReadingItsChat() {
        PostDXConsDetailActivity detail = openWaitingOrder();
        detail.findViewById(R.id.consultation_detail_top_tip_action_ok).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        View accept = confirm.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("接诊", ((android.widget.TextView) accept).getText().toString());
        accept.performClick();
        waitFor(() -> "2".equals(order("MZ20240601001").get("order_state").getAsString()));
        waitDrawn(() -> texts(detail.findViewById(R.id.consultation_detail_top_tip_label)).contains("接诊中"));
    }

    @Test
    public void doctorWhoMustCheckFaceIsSentToTheFaceCheckFirst() {
        StandInServer.setProfile(PHONE, "is_check_face", new JsonPrimitive(1));
        StandInServer.setProfile(PHONE, "card_id", new JsonPrimitive("110101198001010011"));
        PostDXConsDetailActivity detail = openWaitingOrder();
        detail.findViewById(R.id.consultation_detail_top_tip_action_ok).performClick();
        Intent face = awaitStart(FaceHomeActivity.class);
        assertEquals("王明", face.getStringExtra("user_name"));
        assertEquals("110101198001010011", face.getStringExtra("id_number"));
        assertEquals("1", order("MZ20240601001").get("order_state").getAsString());
    }

    @Test
    public void closingAnOrderNeedsAReason() {
        PostDXConsDetailActivity detail = openWaitingOrder();
        detail.findViewById(R.id.consultation_detail_top_tip_action_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请输入关闭订单的原因", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        findEditText(dialog.getWindow().getDecorView()).setText("患者已到院复诊");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        JsonObject order = order("MZ20240601001");
        assertEquals("4", order.get("order_state").getAsString());
        assertEquals("患者已到院复诊", order.get("reason").getAsString());
    }

    @Test
    public void showsPatientsReportsAndTheReportPdfFromTheChat() {
        PostDXConsDetailActivity detail = openWaitingOrder();
        waitDrawn(() -> detail.findViewById(R.id.btn_his_report) != null);
        detail.findViewById(R.id.btn_his_report).performClick();
        HistoryReport reports = openByAction("cn.fenvatec.app.workstation.HistoryReport", HistoryReport.class);
        View list = reports.findViewById(R.id.recycler_view);
        waitDrawn(() -> texts(list).contains("本次报告") && texts(list).contains("血常规"));

        detail.findViewById(R.id.cur_report).performClick();
        PDFViewerActivity viewer = openByAction("cn.fenvatec.app.workstation.PDFViewerActivity", PDFViewerActivity.class);
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        waitFor(() -> pdf.getDocumentMeta() != null);
        assertEquals("心电图", pdf.getDocumentMeta().getTitle());
    }

    // ---- helpers

    /** Opens the screen that the system picks for the implicit intent the app started. */
    private static <T extends Activity> T openByAction(String action, Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(found[0], 0);
        assertEquals(screen.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(screen, new Intent(found[0]).setClassName(target.activityInfo.packageName,
                target.activityInfo.name)).setup().get();
    }

    /** Opens the waiting order of the list from the workstation home, once its chat shows. */
    private PostDXConsDetailActivity openWaitingOrder() {
        tapHome(R.id.free_consultation);
        UniversalActivity list = await(UniversalActivity.class);
        assertTrue(root(list) instanceof PostDxConsListFragment);
        waitDrawn(() -> texts(list.getWindow().getDecorView()).contains("陈晓"));
        list.findViewById(R.id.item_action).performClick();
        PostDXConsDetailActivity detail = await(PostDXConsDetailActivity.class);
        waitDrawn(() -> texts(detail.getWindow().getDecorView()).contains("麻烦帮我看看需不需要调整用药"));
        finishRequests(); // the order's detail has come: answered after the doctor's step, it would show the state before
        return detail;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The order of that number on the server. */
    private static JsonObject order(String orderNo) {
        for (JsonElement e : StandInServer.data("outpatient").getAsJsonObject().getAsJsonArray("orders")) {
            if (orderNo.equals(e.getAsJsonObject().get("order_no").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    /** Logs in as the seeded doctor and taps the cell of the workstation home (scrolled to it). */
    private MainActivity tapHome(int cell) {
        login();
        MainActivity main = await(MainActivity.class);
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
        return Robolectric.buildActivity(screen, awaitStart(screen)).setup().get();
    }

    private Intent awaitStart(Class<? extends Activity> screen) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            try {
                intent[0] = started(screen);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return intent[0];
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
