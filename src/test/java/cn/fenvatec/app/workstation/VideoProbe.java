package cn.fenvatec.app.workstation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import unnamed.LiveShortVideoManager;

public class VideoProbe extends AppTest {
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The screen the app started last for that activity or fragment class, created as the system would. */
    @SuppressWarnings("unchecked")
    <T> T screen(Class<T> target) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("STARTED " + i + " " + i.getStringExtra("fragment"));
                if (i.getComponent() != null && (target.getName().equals(i.getComponent().getClassName())
                        || target.getName().equals(i.getStringExtra(BaseActivity.EXTRA_FRAGMENT)))) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
        standin.StandInServer.hold();
        Activity activity;
        try {
            activity = Robolectric.buildActivity(host, found[0]).setup().get();
        } finally {
            standin.StandInServer.release();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Activity.class.isAssignableFrom(target) ? (T) activity : (T) ((BaseActivity<?>) activity).getRootFragment();
    }

    static void dump(View v, String ind) {
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " en=" + v.isEnabled() + text);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    WSHomeFragment home() throws Exception {
        login();
        MainActivity main = screen(MainActivity.class);
        LiveShortVideoManager.getInstance().init(main.getApplication(), false, null);
        WSHomeFragment[] h = new WSHomeFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof WSHomeFragment) h[0] = (WSHomeFragment) f;
            return h[0] != null && h[0].getRecyclerView() != null && h[0].getRecyclerView().getAdapter() != null
                    && h[0].getRecyclerView().getAdapter().getItemCount() > 0;
        });
        WSHomeFragment home = h[0];
        for (int i = 0; i < 5 && main.findViewById(R.id.video) == null; i++) {
            home.getRecyclerView().scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    static android.widget.TextView textIn(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return (android.widget.TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.TextView t = textIn(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The dialog on screen that shows the text. */
    static android.app.Dialog dialog(String text) {
        android.app.Dialog[] found = new android.app.Dialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && textIn(d.getWindow().getDecorView(), text) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of the list showing the text. */
    static View row(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (textIn(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    @org.junit.Ignore @Test
    public void probe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        WSHomeFragment home = home();
        Activity main = home.getActivity();
        main.findViewById(R.id.video).performClick();
        waitFor(() -> main.findViewById(R.id.select_ugc) != null);
        main.findViewById(R.id.select_ugc).performClick();
        WSVideoRecordSummaryFragment summary = screen(WSVideoRecordSummaryFragment.class);
        summary.getView().findViewById(R.id.vr_summary_select).performClick();
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        java.util.Map<String, com.dalritec.core.ui.UIRecyclerView> tabs = new java.util.HashMap<>();
        idle(1000);
        for (java.util.Map.Entry<com.dalritec.core.ui.Category, com.dalritec.core.ui.UIRecyclerView> e : list.recyclerViews.entrySet()) tabs.put(e.getKey().title, e.getValue());
        System.out.println("TABS " + tabs.keySet());
        androidx.recyclerview.widget.RecyclerView select = tabs.get(list.getResString(R.string.video_record_list_category1)).getRecyclerView();
        System.out.println("ADAPTER " + select.getAdapter() + " count=" + select.getAdapter().getItemCount() + " children=" + select.getChildCount() + " size=" + select.getWidth() + "x" + select.getHeight() + " recs=" + list.recordsByKey.values());
        dump(tabs.get(list.getResString(R.string.video_record_list_category1)), "");
        waitFor(() -> row(select, "孩子发烧") != null);
        show("list", list.getActivity());
        row(select, "孩子发烧").findViewById(R.id.select_action).performClick();
        idle(1500);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ((com.dalritec.core.ui.UICategoryRecyclerView) list.findView(R.id.category)).setCurrentItem(1, false);
        idle(1000);
        show("wait", list.getActivity());
        list.findView(R.id.export).performClick();
        idle(1000);
        ((androidx.appcompat.app.AlertDialog) dialog("导出")).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        androidx.appcompat.app.AlertDialog ok = (androidx.appcompat.app.AlertDialog) dialog("导出成功");
        System.out.println("OKDIALOG " + texts(ok.getWindow().getDecorView()) + " pos=" + ok.getButton(-1) + " " + ok.getButton(-1).getText());
        ok.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("VIEW " + view + " " + view.getData());
        jxl.Workbook wb = jxl.Workbook.getWorkbook(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData()));
        System.out.println("XLS " + wb.getSheet(0).getCell(0, 0).getContents() + " / " + wb.getSheet(0).getCell(0, 1).getContents());
        ((com.dalritec.core.ui.UICategoryRecyclerView) list.findView(R.id.category)).setCurrentItem(2, false);
        idle(1000);
        show("done", list.getActivity());
        list.findView(R.id.done_top_container_type_a).performClick();
        idle(1000);
        androidx.recyclerview.widget.RecyclerView done = tabs.get(list.getResString(R.string.video_record_list_category3)).getRecyclerView();
        row(done, "长期失眠").findViewById(R.id.done_more).performClick();
        idle(300);
        WSVideoRecordItemMoreActions more = null;
        for (Fragment f : list.getActivity().getSupportFragmentManager().getFragments()) if (f instanceof WSVideoRecordItemMoreActions) more = (WSVideoRecordItemMoreActions) f;
        System.out.println("MORE " + texts(more.getView()) + " appealEnabled=" + more.getView().findViewById(R.id.more_appeal_action).isEnabled());
        more.getView().findViewById(R.id.more_appeal_action).performClick();
        idle(300);
        unnamed.VideoRecordAppealDialog appeal = (unnamed.VideoRecordAppealDialog) list.getChildFragmentManager().findFragmentByTag("VideoRecordAppealDialog");
        ((android.widget.EditText) appeal.getView().findViewById(R.id.input)).setText("光线是诊室正常照明，画面清楚");
        appeal.getView().findViewById(R.id.ok).performClick();
        idle(1000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        show("appealed", list.getActivity());
        list.findView(R.id.done_top_container_type_b).performClick();
        idle(1000);
        row(done, "胃痛").findViewById(R.id.done_more).performClick();
        idle(300);
        WSVideoRecordItemMore2Actions more2 = null;
        for (Fragment f : list.getActivity().getSupportFragmentManager().getFragments()) if (f instanceof WSVideoRecordItemMore2Actions) more2 = (WSVideoRecordItemMore2Actions) f;
        System.out.println("MORE2 " + texts(more2.getView()) + " recallEnabled=" + more2.getView().findViewById(R.id.more_recall_action).isEnabled());
        more2.getView().findViewById(R.id.more_recall_action).performClick();
        idle(300);
        unnamed.VideoRecordRecallDialog recall = (unnamed.VideoRecordRecallDialog) list.getChildFragmentManager().findFragmentByTag("VideoRecordRecallDialog");
        ((android.widget.EditText) recall.getView().findViewById(R.id.input)).setText("录错了题目");
        recall.getView().findViewById(R.id.ok).performClick();
        idle(1000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        show("recalled", list.getActivity());
    }

    /** Logs in and opens the app from a push, as tapping the notification does. */
    MainActivity push(String target) throws Exception {
        login();
        screen(MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PushType", "SYS").putExtra("PushTargetId", target);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        LiveShortVideoManager.getInstance().init(main.getApplication(), false, null);
        return main;
    }

    @Test
    public void probe2() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        push("fenvatec_ugc_notshot_question");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        idle(800);
        show("wait", list.getActivity());
        com.dalritec.core.ui.UIRecyclerView waitTab = null;
        for (java.util.Map.Entry<com.dalritec.core.ui.Category, com.dalritec.core.ui.UIRecyclerView> e : list.recyclerViews.entrySet())
            if (e.getKey().title.equals(list.getResString(R.string.video_record_list_category2))) waitTab = e.getValue();
        androidx.recyclerview.widget.RecyclerView wait = waitTab.getRecyclerView();
        waitFor(() -> row(wait, "高血压") != null);
        row(wait, "高血压").findViewById(R.id.wait_action).performClick();
        WSVideoRecordDetailActivity rec = screen(WSVideoRecordDetailActivity.class);
        idle(1000);
        show("rec", rec);
        rec.findViewById(R.id.record_action).performClick();
        Thread.sleep(3500);
        idle(200);
        System.out.println("STATE ready=" + rec.isRecordReady() + " recording=" + rec.isRecording() + " dur=" + rec.recordedDuration);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        System.out.println("STATE10 recording=" + rec.isRecording() + " dur=" + rec.recordedDuration + " action=" + ((android.widget.TextView) rec.findViewById(R.id.record_action)).getText());
        rec.findViewById(R.id.record_action).performClick();
        idle(200);
        System.out.println("STOP10 recording=" + rec.isRecording() + " dur=" + rec.recordedDuration + " action=" + ((android.widget.TextView) rec.findViewById(R.id.record_action)).getText());
        rec.findViewById(R.id.record_action).performClick();
        Thread.sleep(3500);
        idle(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        rec.findViewById(R.id.record_action).performClick();
        idle(200);
        System.out.println("STOP35 recording=" + rec.isRecording() + " dur=" + rec.recordedDuration + " action=" + ((android.widget.TextView) rec.findViewById(R.id.record_action)).getText());
        idle(2000);
        WSVideoRecordReviewFragment review = screen(WSVideoRecordReviewFragment.class);
        idle(1000);
        show("review", review.getActivity());
        review.getView().findViewById(R.id.record_completed).performClick();
        idle(3000);
        show("submitted", review.getActivity());
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
