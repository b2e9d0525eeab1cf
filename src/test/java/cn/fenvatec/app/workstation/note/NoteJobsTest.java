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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.FragmentHostActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.workstation.WorkstationHomeTest;
import standin.StandInServer;

/**
 * Issue 7's note jobs from the workstation home's Notes cell: the notes home and claiming topics,
 * my notes in their five tabs, and writing a note with photos.
 */
public class NoteJobsTest extends WorkstationHomeTest {
    private static final int[] FIELDS = {R.id.et_digest, R.id.et_disetype, R.id.et_sadtime, R.id.et_sadhospital,
            R.id.et_cureplan, R.id.et_curecycle, R.id.et_cureresult, R.id.et_basicinfo, R.id.et_view,
            R.id.et_proces, R.id.et_effect, R.id.et_notice, R.id.et_feel};

    @Test
    public void claimsNoteFromNotesHome() {
        FragmentHostActivity notes = notesHome();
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
        FragmentHostActivity mine = await(FragmentHostActivity.class);
        assertTrue(root(mine) instanceof WSMyNotesListFragment);
        assertEquals(0, ((ViewPager2) mine.findViewById(R.id.viewPager_note)).getCurrentItem());
    }

    @Test
    public void myNotesShowFiveTabsAndWhyANoteWasSentBack() {
        notesHome().findViewById(R.id.ll_btn_dxg).performClick();
        FragmentHostActivity mine = await(FragmentHostActivity.class);
        TabLayout tabs = mine.findViewById(R.id.tabLayout_note);
        ViewPager2 pager = mine.findViewById(R.id.viewPager_note);
        waitFor(() -> pager.getCurrentItem() == 2 && texts(pager).contains("摘要：请用一两句话概括病例的要点"));
        assertTrue(texts(pager).contains("心房颤动的早期识别与治疗"));
        String[] titles = {"高血压患者如何科学降压", "冠心病患者的日常用药注意事项", "心房颤动的早期识别与治疗",
                "心衰患者在家如何护理：控盐、称体重、按时服药", "血脂高怎么办？饮食和运动是基础"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            // (the page itself: a tab's smooth scroll can leave the page's list waiting for a layout here)
            pager.setCurrentItem(i, false);
            waitDrawn(() -> texts(pager).contains(title));
        }

        pager.setCurrentItem(2, false);
        waitFor(() -> mine.findViewById(R.id.layout_item) != null);
        mine.findViewById(R.id.layout_item).performClick();
        FragmentHostActivity editor = await(FragmentHostActivity.class);
        waitFor(() -> text(editor, R.id.et_digest).equals("房颤患者心悸就诊。"));
        assertTrue(texts(editor.findViewById(R.id.ll_refuse_reason)).contains("治疗过程：请补充用药的剂量和疗程"));
    }

    @Test
    public void writesNoteWithPhotoThenSavesAndSendsIt() throws Exception {
        FragmentHostActivity editor = openEditor();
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

        editor.findViewById(R.id.btn_submit).performClick();
        waitFor(editor::isFinishing);
        JsonObject note = note("3001");
        assertEquals("review", note.get("state").getAsString());
        assertEquals("内容" + R.id.et_digest, note.getAsJsonObject("content").getAsJsonObject("digest").get("modelword").getAsString());
    }

    @Test
    public void noteWithoutDigestIsNotSent() {
        FragmentHostActivity editor = openEditor();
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
    private FragmentHostActivity notesHome() {
        tap(home(), R.id.note);
        FragmentHostActivity notes = await(FragmentHostActivity.class);
        assertTrue(root(notes) instanceof NoteHomeFragment);
        waitFor(() -> text(notes, R.id.btn_edit_note).equals("编写笔记（1）"));
        return notes;
    }

    /** Opens the topics to claim from the notes home, once they have arrived. */
    private WSGetNotesActivity getNotes(FragmentHostActivity notes) {
        notes.findViewById(R.id.btn_get_note).performClick();
        WSGetNotesActivity get = await(WSGetNotesActivity.class);
        NoteGetAdapter adapter = (NoteGetAdapter) ((RecyclerView) get.findViewById(R.id.recyclerView_get)).getAdapter();
        waitFor(() -> adapter.getData().size() == 3);
        return get;
    }

    /** Opens the claimed note to write, from the notes home's edit button and the to-write tab. */
    private FragmentHostActivity openEditor() {
        notesHome().findViewById(R.id.btn_edit_note).performClick();
        FragmentHostActivity mine = await(FragmentHostActivity.class);
        waitFor(() -> mine.findViewById(R.id.layout_write) != null);
        mine.findViewById(R.id.layout_write).performClick();
        FragmentHostActivity editor = await(FragmentHostActivity.class);
        assertTrue(root(editor) instanceof WSNoteWritingFragment);
        assertEquals("高血压患者如何科学降压", text(editor, R.id.tv_note_title));
        return editor;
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
