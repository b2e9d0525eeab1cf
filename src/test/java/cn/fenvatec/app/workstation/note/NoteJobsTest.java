package cn.fenvatec.app.workstation.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalritec.core.base.BaseActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.workstation.WSHomeFragment;
import cn.fenvatec.core.UniversalActivity;
import standin.NoteEndpoints;
import standin.StandInServer;

/**
 * The note jobs from the workstation home's Notes cell: the notes home and claiming topics,
 * my notes in their five tabs, and writing a note with photos.
 */
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest extends AppTest {
    private static final int[] FIELDS = {R.id.et_digest, R.id.et_disetype, R.id.et_sadtime, R.id.et_sadhospital,
            R.id.et_cureplan, R.id.et_curecycle, R.id.et_cureresult, R.id.et_basicinfo, R.id.et_view,
            R.id.et_proces, R.id.et_effect, R.id.et_notice, R.id.et_feel};

    @Test
    public void claimsNoteFromNotesHome() {
        UniversalActivity notes = notesHome();
        assertEquals("200.00元", text(notes, R.id.tv_amount));
        WSGetNotesActivity get = getNotes(notes);
        RecyclerView list = get.findViewById(R.id.recyclerView_get);
        assertEquals("心肌梗死后的康复训练", ((TextView) row(list, 0).findViewById(R.id.tv_get_title)).getText().toString());
        row(list, 0).findViewById(R.id.iv_get_select).performClick();
        waitFor(() -> text(get, R.id.btn_edit).equals("去编写(2)"));
        assertEquals("已领取", ((TextView) row(list, 0).findViewById(R.id.iv_get_select)).getText().toString());
    }

    @Test
    public void claimingPastTheLimitOffersToWriteInstead() {
        WSGetNotesActivity get = getNotes(notesHome());
        RecyclerView list = get.findViewById(R.id.recyclerView_get);
        row(list, 0).findViewById(R.id.iv_get_select).performClick();
        waitFor(() -> text(get, R.id.btn_edit).equals("去编写(2)"));
        row(list, 1).findViewById(R.id.iv_get_select).performClick();
        waitFor(() -> text(get, R.id.btn_edit).equals("去编写(3)"));

        row(list, 2).findViewById(R.id.iv_get_select).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("领取", ((TextView) row(list, 2).findViewById(R.id.iv_get_select)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UniversalActivity mine = await(UniversalActivity.class);
        assertTrue(root(mine) instanceof WSMyNotesListFragment);
        assertEquals(0, ((ViewPager2) mine.findViewById(R.id.viewPager_note)).getCurrentItem());
    }

    @Test
    public void myNotesShowFiveTabsAndWhyANoteWasSentBack() {
        notesHome().findViewById(R.id.ll_btn_dxg).performClick();
        UniversalActivity mine = await(UniversalActivity.class);
        TabLayout tabs = mine.findViewById(R.id.tabLayout_note);
        ViewPager2 pager = mine.findViewById(R.id.viewPager_note);
        waitFor(() -> pager.getCurrentItem() == 2 && texts(pager).contains("摘要：请用一两句话概括病例的要点"));
        assertTrue(texts(pager).contains("心房颤动的早期识别与治疗"));
        String[] titles = {"高血压患者如何科学降压", "冠心病患者的日常用药注意事项", "心房颤动的早期识别与治疗",
                "心衰患者在家如何护理：控盐、称体重、按时服药", "血脂高怎么办？饮食和运动是基础"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            // (the page itself: after a tab's smooth scroll, a page whose list arrived while it was
            // off the pager can wait for a layout here)
            pager.setCurrentItem(i, false);
            waitDrawn(() -> texts(pager).contains(title));
        }

        pager.setCurrentItem(2, false);
        waitFor(() -> mine.findViewById(R.id.layout_item) != null);
        mine.findViewById(R.id.layout_item).performClick();
        UniversalActivity editor = await(UniversalActivity.class);
        waitFor(() -> text(editor, R.id.et_digest).equals("房颤患者心悸就诊。"));
        assertTrue(texts(editor.findViewById(R.id.ll_refuse_reason)).contains("治疗过程：请补充用药的剂量和疗程"));
    }

    @Test
    public void writesNoteWithPhotoThenSavesAndSendsIt() throws Exception {
        UniversalActivity editor = openEditor();
        for (int id : FIELDS) {
            ((EditText) editor.findViewById(id)).setText("内容" + id);
        }
        RecyclerView grid = editor.findViewById(R.id.rv_photo_basic);
        row(grid, 0).findViewById(R.id.add_img).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        row(grid, 0).performClick();
        LookBigImageActivity big = await(LookBigImageActivity.class);
        assertEquals("1/1", text(big, R.id.tv_num));
        PhotoView photo = (PhotoView) ((ViewPager) big.findViewById(R.id.view_pager)).getChildAt(0);
        waitDrawn(() -> photo.getDrawable() != null);

        editor.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        String image = note("3001").getAsJsonObject("draft").getAsJsonObject("basic").getAsJsonArray("img")
                .get(0).getAsJsonObject().get("doc_sub_img").getAsString();
        assertTrue(image, image.startsWith(StandInServer.baseUrl()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads the toast
        editor.findViewById(R.id.btn_submit).performClick();
        waitDrawn(editor::isFinishing);
        JsonObject note = note("3001");
        assertEquals("review", note.get("state").getAsString());
        assertEquals("内容" + R.id.et_digest, note.getAsJsonObject("content").getAsJsonObject("digest").get("modelword").getAsString());
    }

    @Test
    public void noteWhoseTimeRanOutIsOfferedForDeletion() {
        UniversalActivity mine = myNotesToWrite();
        NoteEndpoints.endWritingTime("3001");
        mine.findViewById(R.id.layout_write).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该笔记已超过编写期限"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StandInServer.data("notes").toString().contains("\"3001\""));
    }

    @Test
    public void myNotesShowAgainWhenTheScreenIsRecreated() {
        notesHome().findViewById(R.id.btn_edit_note).performClick();
        ActivityController<UniversalActivity> screen = Robolectric.buildActivity(UniversalActivity.class, started(UniversalActivity.class)).setup();
        waitFor(() -> screen.get().findViewById(R.id.layout_write) != null);
        screen.recreate(); // e.g. the phone is turned
        waitDrawn(() -> screen.get().findViewById(R.id.layout_write) != null);
        assertEquals(5, ((TabLayout) screen.get().findViewById(R.id.tabLayout_note)).getTabCount());
    }

    @Test
    public void noteWithoutDigestIsNotSent() {
        UniversalActivity editor = openEditor();
        for (int id : FIELDS) {
            ((EditText) editor.findViewById(id)).setText(id == R.id.et_digest ? "  " : "内容");
        }
        editor.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写摘要", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("write", note("3001").get("state").getAsString());
    }

    // ---- helpers

    /** Opens the notes home from the workstation home, once its numbers have arrived. */
    private UniversalActivity notesHome() {
        login();
        MainActivity main = await(MainActivity.class);
        int[] shown = {0};
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WSHomeFragment && f.getView() != null) {
                    ((WSHomeFragment) f).getRecyclerView().scrollToPosition(shown[0]++ % 12);
                }
            }
            return main.findViewById(R.id.note) != null;
        });
        main.findViewById(R.id.note).performClick();
        UniversalActivity notes = await(UniversalActivity.class);
        assertTrue(root(notes) instanceof NoteHomeFragment);
        waitFor(() -> text(notes, R.id.btn_edit_note).equals("编写笔记（1）"));
        return notes;
    }

    /** Opens the topics to claim from the notes home, once they have arrived. */
    private WSGetNotesActivity getNotes(UniversalActivity notes) {
        notes.findViewById(R.id.btn_get_note).performClick();
        WSGetNotesActivity get = await(WSGetNotesActivity.class);
        NoteGetAdapter adapter = (NoteGetAdapter) ((RecyclerView) get.findViewById(R.id.recyclerView_get)).getAdapter();
        waitFor(() -> adapter.getData().size() == 3);
        return get;
    }

    /** Opens the claimed note to write, from the notes home's edit button and the to-write tab. */
    private UniversalActivity openEditor() {
        myNotesToWrite().findViewById(R.id.layout_write).performClick();
        UniversalActivity editor = await(UniversalActivity.class);
        assertTrue(root(editor) instanceof WSNoteWritingFragment);
        assertEquals("高血压患者如何科学降压", text(editor, R.id.tv_note_title));
        return editor;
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

    /** Waits while the clock moves on, for what shows after a layout (a pager's page, a loaded image). */
    private static void waitDrawn(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static Fragment root(Activity screen) {
        return ((BaseActivity<?>) screen).getRootFragment();
    }

    /** The view of a list's row (scrolled to it). */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** My notes from the notes home's edit button, once the note to write shows. */
    private UniversalActivity myNotesToWrite() {
        notesHome().findViewById(R.id.btn_edit_note).performClick();
        UniversalActivity mine = await(UniversalActivity.class);
        waitFor(() -> mine.findViewById(R.id.layout_write) != null);
        return mine;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The doctor's note of that id on the server. */
    private static JsonObject note(String id) {
        for (JsonElement e : StandInServer.data("notes").getAsJsonObject().getAsJsonArray("records")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no note " + id);
    }

    /** A photo as the picker hands it over: a JPEG file. */
    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
