package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.usercenter.UCCaseShareListFragment;
import cn.fenvatec.app.usercenter.UCCaseShareWaiListFragment;
import cn.fenvatec.app.workstation.mediavideos.ModifyScriptFragment;
import cn.fenvatec.app.workstation.mediavideos.WSLoadingVideoFragment;
import cn.fenvatec.app.workstation.mediavideos.WSMainMediaVideoFragment;
import cn.fenvatec.app.workstation.mediavideos.WSMediaVideoActivity;
import cn.fenvatec.app.workstation.mediavideos.WSMediaVideoReviewFragment;
import cn.fenvatec.app.workstation.mediavideos.WSRecordScriptFragment;
import cn.fenvatec.app.workstation.mediavideos.WSWaitLoadingFragment;
import cn.fenvatec.app.workstation.mediavideos.WaitingForReviewFragment;
import cn.fenvatec.app.workstation.yaoqi.LookScriptFragment;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiRecordListFragment;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordDetailActivity;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordPlayerFragment;
import cn.fenvatec.app.workstation.yaoqi.WSYaoQiVideoRecordReviewFragment;
import jxl.Workbook;
import standin.FileEndpoints;
import standin.StandInServer;
import unnamed.AppInitializer;
import unnamed.LiveShortVideoManager;
import unnamed.VideoPlayer;
import unnamed.VideoRecordAppealDialog;
import unnamed.VideoRecordRecallDialog;
import unnamed.WSSuccessLoadingFragment;

/**
 * The video jobs from the app's start (the workstation home's cells and the pushes): UGC video
 * answers, recording and committing one, case-share, pharma and self-media videos, and the
 * players; then the rules they rest on. The seeded doctor has UGC question 1001 (with a script)
 * chosen, answers sent back (a901, a904 appealed, a905), in review (a902, a906 recall asked) and
 * online (a903).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest extends AppTest {

    @Before
    public void allowCameraMicrophoneAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ugcListShowsReviewStatesExportsAppealsAndRecalls() throws Exception {
        Activity main = home().getActivity();
        main.findViewById(R.id.video).performClick();
        waitFor(() -> main.findViewById(R.id.select_ugc) != null);
        main.findViewById(R.id.select_ugc).performClick();
        screen(WSVideoRecordSummaryFragment.class).getView().findViewById(R.id.vr_summary_select).performClick();
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);

        RecyclerView select = tab(list, R.string.video_record_list_category1);
        waitFor(() -> row(select, "高血压患者每天吃多少盐") != null);
        row(select, "高血压患者每天吃多少盐").findViewById(R.id.select_action).performClick();
        finishRequests(); // a wait-list answer sent before the choice is answered would come back without it
        pager(list).setCurrentItem(1, false);
        RecyclerView wait = tab(list, R.string.video_record_list_category2);
        waitFor(() -> row(wait, "高血压患者每天吃多少盐") != null && row(wait, "孩子发烧") != null);

        list.findView(R.id.export).performClick();
        tap(dialog("将为您导出2条待拍问题"), DialogInterface.BUTTON_NEGATIVE);
        tap(dialog("导出成功"), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.fenvatec.app.FileProvider", view.getData().getAuthority());
        jxl.Sheet sheet = Workbook.getWorkbook(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())).getSheet(0);
        assertTrue(sheet.getCell(0, 1).getContents().contains("孩子发烧") && sheet.getCell(0, 2).getContents().contains("高血压"));

        pager(list).setCurrentItem(2, false);
        RecyclerView done = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(done, "长期失眠") != null);
        assertNotNull(text(row(done, "长期失眠"), "画面过暗"));
        menu(list, row(done, "长期失眠"), WSVideoRecordItemMoreActions.class, R.id.more_appeal_action).performClick();
        VideoRecordAppealDialog appeal = shown(list, "VideoRecordAppealDialog", VideoRecordAppealDialog.class);
        ((EditText) appeal.getView().findViewById(R.id.input)).setText("诊室照明正常，画面清楚");
        appeal.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> "申诉已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // the list comes again from the server: the row's menu now offers to look at the appeal
        waitFor(() -> list.getResString(R.string.video_record_str_26_).equals(
                moreAction(list, row(done, "长期失眠"), WSVideoRecordItemMoreActions.class, R.id.more_appeal_action)));

        finishRequests(); // an answer to a load sent before the filter changes would be filed under it
        list.findView(R.id.done_top_container_type_b).performClick();
        waitFor(() -> row(done, "胃痛") != null);
        menu(list, row(done, "胃痛"), WSVideoRecordItemMore2Actions.class, R.id.more_recall_action).performClick();
        VideoRecordRecallDialog recall = shown(list, "VideoRecordRecallDialog", VideoRecordRecallDialog.class);
        ((EditText) recall.getView().findViewById(R.id.input)).setText("录错了题目");
        recall.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> "撤回申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> row(done, "胃痛") != null && row(done, "胃痛").findViewById(R.id.done_flag_req_recall).isShown());
    }

    @Test
    public void videoAnswerIsRecordedWithTeleprompterReviewedAndCommitted() throws Exception {
        push("fenvatec_ugc_notshot_question");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView wait = tab(list, R.string.video_record_list_category2);
        waitFor(() -> row(wait, "孩子发烧") != null);
        // the seeded choice's lock ends 36 hours after the start (the seed gives seconds from then)
        assertTrue(text(row(wait, "孩子发烧"), "后超时").getText().toString().matches("1天1[12]小时\\d+分后超时"));
        row(wait, "孩子发烧").findViewById(R.id.wait_action).performClick();
        LookScriptFragment look = screen(LookScriptFragment.class);
        waitFor(() -> text(look.getView(), "一般体温超过38.5度") != null);
        look.getView().findViewById(R.id.btn_shoot).performClick();

        WSVideoRecordDetailActivity recorder = screen(WSVideoRecordDetailActivity.class);
        assertTrue(recorder.findViewById(R.id.ll_tcq).isShown());
        assertTrue(((TextView) recorder.findViewById(R.id.tv_tcq_text)).getText().toString().contains("一般体温超过38.5度"));
        assertEquals(0.3f, AppInitializer.getBlur(), 0.001f);
        WSVideoRecordReviewFragment review = recordAndCommit(recorder, WSVideoRecordReviewFragment.class);
        waitFor(() -> review.submitted);
        assertEquals("视频已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertMp4(review.videoUrl);
        pager(list).setCurrentItem(2, false);
        RecyclerView done = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(done, "长期失眠") != null); // the tab opens on the answers sent back
        finishRequests(); // an answer to a load sent before the filter changes would be filed under it
        list.findView(R.id.done_top_container_type_b).performClick();
        waitFor(() -> row(done, "孩子发烧") != null);
        // in review, no recall asked yet: it may be recalled
        View committed = row(done, "孩子发烧");
        assertNotNull(text(committed, "审核中"));
        assertFalse(committed.findViewById(R.id.done_flag_req_recall).isShown());
        assertFalse(committed.findViewById(R.id.done_flag_recall_fail).isShown());
        assertEquals(list.getResString(R.string.video_record_str_31),
                moreAction(list, committed, WSVideoRecordItemMore2Actions.class, R.id.more_recall_action));
    }

    @Test
    public void caseShareVideoFollowsHelperAndIsRecordedReviewedAndCommitted() throws Exception {
        WSCaseShareVideoActivity recorder = caseShareRecorder();
        assertNotNull(text(recorder.getWindow().getDecorView(), "拍摄时长：60~300s"));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINESE).format(new java.util.Date());
        assertNotNull(text(recorder.getWindow().getDecorView(), today));
        record(recorder, 65);
        recorder.findViewById(R.id.record_action).performClick();

        WSCaseShareVideoReviewFragment review = screen(WSCaseShareVideoReviewFragment.class);
        surface(review);
        waitFor(() -> !review.coverKey.isEmpty() && review.player != null && review.player.getState() == 2);
        playPauseAndSeek(review, review.player);
        review.getView().findViewById(R.id.record_completed).performClick();
        assertEquals(1, review.player.getState()); // paused while it is sent
        waitFor(() -> review.committed);
        assertEquals("病例分享已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page closes once the toast is read
        assertTrue(review.getActivity().isFinishing());
        assertMp4(review.videoUrl);
        assertNotNull(FileEndpoints.file(review.coverKey));
        openPush("fenvatec_bingli_pending"); // the case shares, on the tab of those in review
        UCCaseShareListFragment cases = screen(UCCaseShareListFragment.class);
        waitFor(() -> {
            UCCaseShareWaiListFragment inReview = child(cases.getChildFragmentManager().getFragments(), UCCaseShareWaiListFragment.class);
            return inReview != null && inReview.getView() != null && row(inReview.getRecyclerView(), today) != null;
        });
    }

    @Test
    public void pharmaScriptIsModifiedShotCommittedAndPlayed() throws Exception {
        WSYaoQiRecordListFragment list = pharmaList();
        RecyclerView select = tab(list.recyclerViews, list, R.string.video_record_list_category1);
        waitFor(() -> row(select, "降压药漏服") != null);
        row(select, "降压药漏服").findViewById(R.id.select_action_tip).performClick();
        finishRequests(); // a wait-list answer sent before the choice is answered would come back without it
        pager(list).setCurrentItem(1, false);
        RecyclerView wait = tab(list.recyclerViews, list, R.string.video_record_list_category2);
        waitFor(() -> row(wait, "降压药漏服") != null);
        row(wait, "降压药漏服").findViewById(R.id.wait_action).performClick();

        LookScriptFragment look = screen(LookScriptFragment.class);
        waitFor(() -> !look.getScript().isEmpty());
        look.getView().findViewById(R.id.btn_modify_script).performClick();
        cn.fenvatec.app.workstation.yaoqi.ModifyScriptFragment modify = screen(cn.fenvatec.app.workstation.yaoqi.ModifyScriptFragment.class);
        EditText script = modify.getView().findViewById(R.id.script_edittext);
        waitFor(() -> script.getText().toString().startsWith("漏服后如距下次服药时间较长"));
        script.setText("漏服后及时补服，接近下次服药时间则跳过，不要加倍。");
        modify.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> modify.getActivity().isFinishing());

        look.getView().findViewById(R.id.btn_shoot).performClick();
        WSYaoQiVideoRecordDetailActivity recorder = screen(WSYaoQiVideoRecordDetailActivity.class);
        WSYaoQiVideoRecordReviewFragment review = recordAndCommit(recorder, WSYaoQiVideoRecordReviewFragment.class);
        waitFor(() -> !review.videoUrl.isEmpty() && review.getActivity().isFinishing());

        pager(list).setCurrentItem(2, false);
        TextView inReview = list.findView(R.id.done_top_container_type_b);
        waitFor(() -> inReview.getText().toString().startsWith("(1)")); // the tab's counts include the new video
        finishRequests();
        inReview.performClick();
        RecyclerView done = tab(list.recyclerViews, list, R.string.video_record_list_category3);
        waitFor(() -> row(done, "降压药漏服") != null);
        String shot = ((TextView) row(done, "降压药漏服").findViewById(R.id.done_desc)).getText().toString();
        assertTrue(shot, shot.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")); // when it was shot
        row(done, "降压药漏服").findViewById(R.id.rl_action).performClick();
        WSYaoQiVideoRecordPlayerFragment player = screen(WSYaoQiVideoRecordPlayerFragment.class);
        surface(player);
        waitFor(() -> player.player != null && player.player.getState() == 2);
        assertTrue(player.currentUrl.endsWith(review.videoUrl.substring(review.videoUrl.indexOf("/files/"))));
        playPauseAndSeek(player, player.player);
    }

    @Test
    public void mediaScriptIsRecordedUploadedListedAndFinishedVideoDownloaded() throws Exception {
        home().getActivity().findViewById(R.id.media_video).performClick();
        WSMainMediaVideoFragment media = screen(WSMainMediaVideoFragment.class);
        text(media.getView(), "录制脚本").performClick();
        RecyclerView rows = screen(WSRecordScriptFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(rows, "春季过敏") != null);
        String updated = text(row(rows, "春季过敏"), "更新时间：").getText().toString();
        assertTrue(updated, updated.matches("更新时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        row(rows, "春季过敏").performClick();
        cn.fenvatec.app.workstation.mediavideos.LookScriptFragment look = screen(cn.fenvatec.app.workstation.mediavideos.LookScriptFragment.class);
        look.getView().findViewById(R.id.btn_modify_script).performClick();
        ModifyScriptFragment modify = screen(ModifyScriptFragment.class);
        EditText script = modify.getView().findViewById(R.id.script_edittext);
        waitFor(() -> script.getText().length() > 0);
        script.setText("春季外出戴口罩，回家清洗面部和鼻腔。");
        modify.getView().findViewById(R.id.btn_save).performClick();
        waitFor(() -> modify.getActivity().isFinishing());

        look.getView().findViewById(R.id.btn_shoot).performClick();
        WSMediaVideoActivity recorder = screen(WSMediaVideoActivity.class);
        waitFor(() -> recorder.scriptView.getText().toString().contains("春季外出戴口罩"));
        record(recorder, 35);
        recorder.findViewById(R.id.record_action).performClick();
        WSMediaVideoReviewFragment review = screen(WSMediaVideoReviewFragment.class);
        surface(review);
        waitFor(() -> !review.coverKey.isEmpty() && review.player != null && review.player.getState() == 2);
        playPauseAndSeek(review, review.player);
        review.getView().findViewById(R.id.record_completed).performClick();
        assertEquals(1, review.player.getState()); // paused while it is sent
        waitFor(() -> !review.videoUrl.isEmpty() && review.getActivity().isFinishing());
        assertMp4(review.videoUrl);

        text(media.getView(), "待审核").performClick();
        WaitingForReviewFragment inReview = screen(WaitingForReviewFragment.class);
        waitFor(() -> text(inReview.getView(), "春季过敏") != null);
        text(media.getView(), "成片下载").performClick();
        WSLoadingVideoFragment downloads = screen(WSLoadingVideoFragment.class);
        waitFor(() -> row(rows(downloads, WSWaitLoadingFragment.class), "春季过敏") != null);
        RecyclerView toDownload = rows(downloads, WSWaitLoadingFragment.class);
        row(toDownload, "春季过敏").findViewById(R.id.btn_load).performClick();
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()) && row(toDownload, "春季过敏") == null);
        ((ViewPager2) downloads.getView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        waitFor(() -> row(rows(downloads, WSSuccessLoadingFragment.class), "春季过敏") != null);
    }

    @Test
    public void videosPlayInLandscapeAndPortraitAndAreSaved() throws Exception {
        push("fenvatec_ugc_online_list");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView online = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(online, "抗生素") != null);
        row(online, "抗生素").findViewById(R.id.done_action).performClick();
        WSVideoRecordPlayerFragment landscape = screen(WSVideoRecordPlayerFragment.class);
        surface(landscape);
        waitFor(() -> landscape.player != null && landscape.player.getState() == 2);
        playPauseAndSeek(landscape, landscape.player);

        landscape.getView().findViewById(R.id.record_download).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(landscape.downloadId);
        assertEquals(StandInServer.baseUrl() + "/files/demo/demo.mp4",
                ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(request)).getUri().toString());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, landscape.downloadId));
        waitFor(() -> landscape.getResString(R.string.video_record_str_20).equals(ShadowToast.getTextOfLatestToast()));

        openPush("fenvatec_bingli_shot_accept_list");
        UCCaseShareListFragment cases = screen(UCCaseShareListFragment.class);
        waitFor(() -> text(cases.getView(), "房颤患者的抗凝治疗") != null);
        View approved = text(cases.getView(), "房颤患者的抗凝治疗");
        while (!(approved.getParent() instanceof RecyclerView)) {
            approved = (View) approved.getParent();
        }
        approved.findViewById(R.id.vertical_cover).performClick();
        WSVideoRecordPlayerPortraitFragment portrait = screen(WSVideoRecordPlayerPortraitFragment.class);
        surface(portrait);
        waitFor(() -> portrait.player != null && portrait.player.getState() == 2);
        playPauseAndSeek(portrait, portrait.player);
    }

    // ---- rules

    @Test
    public void listChosenWithTheChangeButtonTakesThePlaceOfThePharmaList() throws Exception {
        WSYaoQiRecordListFragment list = pharmaList();
        waitFor(() -> list.getActivity().findViewById(R.id.ll_change) != null);
        list.getActivity().findViewById(R.id.ll_change).performClick();
        waitFor(() -> list.getActivity().findViewById(R.id.select_ugc) != null);
        list.getActivity().findViewById(R.id.select_ugc).performClick();
        screen(WSVideoRecordSummaryFragment.class);
        assertTrue(list.getActivity().isFinishing());
    }

    @Test
    public void demoVideoPausesResumesAndPlaysOnFromWhereItIsDragged() throws Exception {
        Activity main = home().getActivity();
        main.findViewById(R.id.video).performClick();
        waitFor(() -> main.findViewById(R.id.select_ugc) != null);
        main.findViewById(R.id.select_ugc).performClick();
        WSVideoRecordSummaryFragment summary = screen(WSVideoRecordSummaryFragment.class);
        waitFor(() -> summary.demoUrl != null);
        summary.getView().findViewById(R.id.vr_summary_video_demo).performClick();
        WSVideoRecordDemoFragment demo = screen(WSVideoRecordDemoFragment.class);
        surface(demo);
        waitFor(() -> demo.player != null && demo.player.getState() == 2);
        playPauseAndSeek(demo, demo.player);
    }

    @Test
    public void recordingShorterThanTheMinimumIsNotReviewed() throws Exception {
        push("fenvatec_ugc_notshot_question");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView wait = tab(list, R.string.video_record_list_category2);
        waitFor(() -> row(wait, "孩子发烧") != null);
        row(wait, "孩子发烧").findViewById(R.id.wait_action).performClick();
        LookScriptFragment look = screen(LookScriptFragment.class);
        waitFor(() -> !look.getScript().isEmpty());
        look.getView().findViewById(R.id.btn_shoot).performClick();
        WSVideoRecordDetailActivity recorder = screen(WSVideoRecordDetailActivity.class);

        record(recorder, 10);
        assertEquals(recorder.getString(R.string.video_record_list_str_39), actionText(recorder));
        record(recorder, 15);
        assertEquals(recorder.getString(R.string.video_record_list_str_39), actionText(recorder));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        record(recorder, 6);
        assertEquals(recorder.getString(R.string.video_record_list_str_61), actionText(recorder));
    }

    @Test
    public void appealOrRecallAlreadySentIsOnlyShownAndARecalledAnswerIsNotAppealed() throws Exception {
        push("fenvatec_ugc_shot_deny_list");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView done = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(done, "孕期可以拔牙") != null && row(done, "儿童近视") != null);

        menu(list, row(done, "儿童近视"), WSVideoRecordItemMoreActions.class, R.id.more_appeal_action).performClick();
        waitFor(() -> list.getResString(R.string.tip_text_44).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getChildFragmentManager().findFragmentByTag("VideoRecordAppealDialog"));

        menu(list, row(done, "孕期可以拔牙"), WSVideoRecordItemMoreActions.class, R.id.more_appeal_action).performClick();
        VideoRecordAppealDialog appeal = shown(list, "VideoRecordAppealDialog", VideoRecordAppealDialog.class);
        assertFalse(appeal.getView().findViewById(R.id.input).isShown());
        assertEquals("录音音量正常，请复核", ((TextView) appeal.getView().findViewById(R.id.show)).getText().toString());
        appeal.getView().findViewById(R.id.ok).performClick();
        waitFor(() -> !appeal.isAdded());

        finishRequests(); // an answer to a load sent before the filter changes would be filed under it
        list.findView(R.id.done_top_container_type_b).performClick();
        waitFor(() -> row(done, "老人便秘") != null);
        TextView recallAction = menu(list, row(done, "老人便秘"), WSVideoRecordItemMore2Actions.class, R.id.more_recall_action);
        assertEquals(list.getResString(R.string.video_record_str_31_), recallAction.getText().toString());
        recallAction.performClick();
        VideoRecordRecallDialog recall = shown(list, "VideoRecordRecallDialog", VideoRecordRecallDialog.class);
        assertFalse(recall.getView().findViewById(R.id.input).isShown());
        assertEquals("内容说错了", ((TextView) recall.getView().findViewById(R.id.show)).getText().toString());
    }

    @Test
    public void sentBackAnswerOutOfTimeAsksThenExtendsItsTime() throws Exception {
        push("fenvatec_ugc_shot_deny_list");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView done = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(done, "长期失眠") != null);
        assertNotNull(text(row(done, "长期失眠"), list.getResString(R.string.video_record_list_str_55)));
        row(done, "长期失眠").findViewById(R.id.done_action).performClick();

        Dialog tip = dialog("本题剩余录制时间不足2小时");
        tip.findViewById(R.id.ok).performClick();
        screen(WSVideoRecordDetailActivity.class).finish();
        finishRequests(); // the extension is sent as the recorder opens, without waiting for its answer
        openPush("fenvatec_ugc_shot_deny_list");
        RecyclerView again = tab(screen(WSVideoRecordListFragment.class), R.string.video_record_list_category3);
        waitFor(() -> row(again, "长期失眠") != null && text(row(again, "长期失眠"), "分后") != null);
    }

    // ---- helpers

    /** Logs in and opens the workstation home, scrolled to its menu cells. */
    private WSHomeFragment home() throws Exception {
        login();
        MainActivity main = screen(MainActivity.class);
        WSHomeFragment[] home = new WSHomeFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WSHomeFragment) {
                    home[0] = (WSHomeFragment) f;
                }
            }
            return home[0] != null && home[0].getRecyclerView() != null && home[0].getRecyclerView().getAdapter() != null
                    && home[0].getRecyclerView().getAdapter().getItemCount() > 0;
        });
        for (int i = 0; main.findViewById(R.id.video) == null; i++) {
            home[0].getRecyclerView().scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home[0];
    }

    /** The seeded pharma's video list, chosen from the home's video entry. */
    private WSYaoQiRecordListFragment pharmaList() throws Exception {
        Activity main = home().getActivity();
        main.findViewById(R.id.video).performClick();
        waitFor(() -> main.findViewById(R.id.select_pharma_list) != null
                && row(main.findViewById(R.id.select_pharma_list), "示例药企") != null);
        row(main.findViewById(R.id.select_pharma_list), "示例药企").performClick();
        return screen(WSYaoQiRecordListFragment.class);
    }

    /** Logs in, then opens the app from the push with that target, as tapping it does. */
    private void push(String target) throws Exception {
        login();
        screen(MainActivity.class);
        openPush(target);
    }

    private static MainActivity openPush(String target) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PushType", "SYS").putExtra("PushTargetId", target)).setup().get();
    }

    /**
     * The screen the app opened last for that activity (or hosted fragment) class, created as the
     * system would; its first calls are answered once it is on show.
     */
    @SuppressWarnings("unchecked")
    private <T> T screen(Class<T> target) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && (target.getName().equals(i.getComponent().getClassName())
                        || target.getName().equals(i.getStringExtra(BaseActivity.EXTRA_FRAGMENT)))) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
        Activity activity;
        StandInServer.hold();
        try {
            activity = Robolectric.buildActivity(host, found[0]).setup().get();
        } finally {
            StandInServer.release();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return Activity.class.isAssignableFrom(target) ? (T) activity : (T) ((BaseActivity<?>) activity).getRootFragment();
    }

    /** Opens the case-share recorder from the workstation, once its helper video has been watched. */
    private WSCaseShareVideoActivity caseShareRecorder() throws Exception {
        home().getActivity().findViewById(R.id.tv_case).performClick();
        WSCaseShareHomeFragment caseHome = screen(WSCaseShareHomeFragment.class);
        waitFor(() -> caseHome.exampleLink != null);
        caseHome.getView().findViewById(R.id.vr_summary_select).performClick();
        WSCaseShareVideoHelperFragment helper = screen(WSCaseShareVideoHelperFragment.class);
        surface(helper);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> helper.getView().findViewById(R.id.play).isShown());
        helper.getActivity().finish();

        caseHome.getView().findViewById(R.id.vr_summary_select).performClick();
        return screen(WSCaseShareVideoActivity.class);
    }

    /**
     * Taps record, lets the 3-2-1 countdown run, records for the seconds, then taps stop; the
     * take's frame at 3 s is what a decoder gives the reviews for its cover.
     */
    private static void record(Activity recorder, int seconds) {
        recorder.findViewById(R.id.record_action).performClick();
        waitFor(() -> LiveShortVideoManager.getInstance().isRecording()); // after the 3-2-1 countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        recorder.findViewById(R.id.record_action).performClick();
        waitFor(() -> !LiveShortVideoManager.getInstance().isRecording());
        ShadowMediaMetadataRetriever.addFrame(LiveShortVideoManager.getInstance().getOutputPath(), 3000000L,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    /** Records 35 s, goes on to the review (the take plays there) and commits it. */
    private <F extends BaseVideoPlayerFragment<?>> F recordAndCommit(Activity recorder, Class<F> reviewType) throws Exception {
        record(recorder, 35);
        assertEquals(recorder.getString(R.string.video_record_list_str_61), actionText(recorder));
        recorder.findViewById(R.id.record_action).performClick();
        F review = screen(reviewType);
        surface(review);
        waitFor(() -> review.player != null && review.player.getState() == 2);
        playPauseAndSeek(review, review.player);
        review.getView().findViewById(R.id.record_completed).performClick();
        assertEquals(1, review.player.getState()); // paused while it is sent
        return review;
    }

    private static String actionText(Activity recorder) {
        return ((TextView) recorder.findViewById(R.id.record_action)).getText().toString();
    }

    /** The display gives the player's video view its surface; the media player knows the video. */
    private static void surface(Fragment player) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        TextureView view = player.getView().findViewById(R.id.video_view);
        SurfaceTexture surface = new SurfaceTexture(false);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
    }

    /**
     * The player's button pauses the playing video and resumes it, not another one loaded anew; a finger on its
     * seek bar holds the video still, and once lifted it plays on from there.
     */
    private static void playPauseAndSeek(Fragment screen, VideoPlayer player) {
        View play = screen.getView().findViewById(R.id.record_play);
        play.performClick();
        assertEquals(1, player.getState());
        play.performClick();
        assertEquals(2, player.getState());
        SeekBar bar = screen.getView().findViewById(R.id.record_play_seekbar);
        waitFor(() -> bar.getMax() > 0 && bar.getWidth() > 0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
            assertEquals(action == MotionEvent.ACTION_DOWN ? 1 : 2, player.getState());
        }
    }

    /** The uploaded file, fetched from its URL as a player would, is an MP4 (ftyp box first). */
    private static void assertMp4(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertEquals(url, "ftyp", new String(in.readNBytes(8), 4, 4));
        }
    }

    private static RecyclerView tab(WSVideoRecordListFragment list, int title) {
        return tab(list.recyclerViews, list, title);
    }

    /** The list of the tab with that title. */
    private static RecyclerView tab(Map<Category, UIRecyclerView> tabs, BaseFragment<?> list, int title) {
        for (Map.Entry<Category, UIRecyclerView> e : tabs.entrySet()) {
            if (e.getKey().title.equals(list.getResString(title))) {
                return e.getValue().getRecyclerView();
            }
        }
        throw new AssertionError("no tab " + list.getResString(title));
    }

    private static UICategoryRecyclerView pager(BaseFragment<?> list) {
        return (UICategoryRecyclerView) list.findView(R.id.category);
    }

    /** Opens the row's menu and gives its action. */
    private static <V extends View> V menu(Fragment list, View row, Class<? extends Fragment> sheet, int action) {
        row.findViewById(R.id.done_more).performClick();
        return pushed(list, sheet).getView().findViewById(action);
    }

    /** The fragment of that class shown over the screen (an action sheet). */
    private static <F extends Fragment> F pushed(Fragment screen, Class<F> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = child(screen.getActivity().getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return type.cast(found[0]);
    }

    /** Opens the row's menu, reads the word of the action, and closes the menu. */
    private static String moreAction(Fragment list, View row, Class<? extends Fragment> sheet, int action) {
        String word = ((TextView) menu(list, row, sheet, action)).getText().toString();
        pushed(list, sheet).getView().findViewById(R.id.more_cancel_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return word;
    }

    /** The list of the parent's tab of that type, or null while it is not there. */
    private static RecyclerView rows(Fragment parent, Class<? extends Fragment> type) {
        Fragment tab = child(parent.getChildFragmentManager().getFragments(), type);
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.recyclerView);
    }

    /** The last fragment of that type in the list, or null. */
    private static <F extends Fragment> F child(java.util.List<Fragment> fragments, Class<F> type) {
        F found = null;
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** The shown text view under the root whose text contains the text, or null. */
    private static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text (scrolled to, as a user would), or null. */
    private static View row(RecyclerView list, String text) {
        if (list == null) {
            return null;
        }
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int position = -1; position < count; position++) {
            if (position >= 0) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps the button of the alert dialog (its answer comes through the main looper). */
    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment the screen shows under the tag. */
    private static <D extends Fragment> D shown(Fragment screen, String tag, Class<D> type) {
        waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null
                && screen.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(screen.getChildFragmentManager().findFragmentByTag(tag));
    }

    /** The dialog on show whose texts contain the text. */
    private static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && text(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void teleprompterSpeedSetToZeroKeepsTheRecorderOpen() throws Exception {
        home().getActivity().findViewById(R.id.media_video).performClick();
        text(screen(WSMainMediaVideoFragment.class).getView(), "录制脚本").performClick();
        RecyclerView rows = screen(WSRecordScriptFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> row(rows, "春季过敏") != null);
        row(rows, "春季过敏").performClick();
        screen(cn.fenvatec.app.workstation.mediavideos.LookScriptFragment.class).getView().findViewById(R.id.btn_shoot).performClick();
        WSMediaVideoActivity recorder = screen(WSMediaVideoActivity.class);
        recorder.findViewById(R.id.iv_tcq_setting).performClick();
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.speed_seekbar)).setProgress(0);
        assertEquals(600, cn.fenvatec.app.base.SP.getInstance().getMediaVideoTcqSpeed()); // the slowest scroll
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void teleprompterSpeedSlidToItsLowestScrollsSlowest() throws Exception {
        push("fenvatec_ugc_notshot_question");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView wait = tab(list, R.string.video_record_list_category2);
        waitFor(() -> row(wait, "孩子发烧") != null);
        row(wait, "孩子发烧").findViewById(R.id.wait_action).performClick();
        LookScriptFragment look = screen(LookScriptFragment.class);
        waitFor(() -> !look.getScript().isEmpty());
        look.getView().findViewById(R.id.btn_shoot).performClick();
        WSVideoRecordDetailActivity recorder = screen(WSVideoRecordDetailActivity.class);

        recorder.findViewById(R.id.iv_tcq_setting).performClick();
        ((android.widget.SeekBar) recorder.findViewById(R.id.speed_seekbar)).setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, cn.fenvatec.app.base.SP.getInstance().getTcqScrollDelay());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void savedVideoIsDoneOnlyWhenItsOwnDownloadCompletes() throws Exception {
        push("fenvatec_ugc_online_list");
        WSVideoRecordListFragment list = screen(WSVideoRecordListFragment.class);
        RecyclerView online = tab(list, R.string.video_record_list_category3);
        waitFor(() -> row(online, "抗生素") != null);
        row(online, "抗生素").findViewById(R.id.done_action).performClick();
        WSVideoRecordPlayerFragment player = screen(WSVideoRecordPlayerFragment.class);
        surface(player);
        waitFor(() -> player.player != null && player.player.getState() == 2);

        TextView save = player.getView().findViewById(R.id.record_download);
        save.performClick();
        long mine = player.downloadId;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mine + 100)); // another app's download
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mine, player.downloadId);
        assertFalse(save.isEnabled());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mine));
        waitFor(() -> player.getResString(R.string.video_record_str_20).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(save.isEnabled());
    }

    @Test
    public void caseShareTappedAgainBeforeItsPageClosesIsCommittedOnce() throws Exception {
        WSCaseShareVideoActivity recorder = caseShareRecorder();
        record(recorder, 65);
        recorder.findViewById(R.id.record_action).performClick();
        WSCaseShareVideoReviewFragment review = screen(WSCaseShareVideoReviewFragment.class);
        waitFor(() -> !review.coverKey.isEmpty());
        int before = caseShares();

        review.getView().findViewById(R.id.record_completed).performClick();
        waitFor(() -> review.committed);
        review.getView().findViewById(R.id.record_completed).performClick(); // the toast is still on show
        shadowOf(Looper.getMainLooper()).idle();
        finishRequests();
        assertEquals(before + 1, caseShares());
    }

    @Test
    public void caseShareDemosPlayButtonPausesAndResumesAndADragPausesUntilReleased() throws Exception {
        home().getActivity().findViewById(R.id.tv_case).performClick();
        WSCaseShareHomeFragment caseHome = screen(WSCaseShareHomeFragment.class);
        waitFor(() -> caseHome.exampleLink != null);
        caseHome.getView().findViewById(R.id.vr_summary_video_demo).performClick();
        WSCaseShareVideoRecordDemoFragment demo = screen(WSCaseShareVideoRecordDemoFragment.class);
        surface(demo);
        waitFor(() -> demo.player != null && demo.player.getState() == 2);
        demo.getView().findViewById(R.id.play_touch_range).performClick(); // shows the play button and the seek bar
        playPauseAndSeek(demo, demo.player);
    }

    @Test
    public void caseShareFilmedUprightPausedOnItsReviewResumesWhereItWas() throws Exception {
        WSCaseShareVideoActivity recorder = caseShareRecorder();
        recorder.findViewById(R.id.iv_change_screen).performClick(); // to upright filming
        record(recorder, 65);
        recorder.findViewById(R.id.record_action).performClick();
        WSCaseShareVideoVerticalReviewFragment review = screen(WSCaseShareVideoVerticalReviewFragment.class);
        surface(review);
        waitFor(() -> review.player != null && review.player.getState() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View play = review.getView().findViewById(R.id.record_play);
        play.performClick();
        assertEquals(1, review.player.getState());
        play.performClick();
        assertEquals(2, review.player.getState());
        assertTrue(review.player.getCurrentPosition() >= 2000);
    }

    /** The case shares the server holds, of all doctors. */
    private static int caseShares() {
        int shares = 0;
        for (Map.Entry<String, com.google.gson.JsonElement> doctor : StandInServer.data("video").getAsJsonObject().getAsJsonObject("doctors").entrySet()) {
            com.google.gson.JsonArray mine = doctor.getValue().getAsJsonObject().getAsJsonArray("case_shares");
            shares += mine == null ? 0 : mine.size();
        }
        return shares;
    }

    @Test
    public void portraitPlayerPausesWhenItsScreenIsLeft() throws Exception {
        push("fenvatec_bingli_shot_accept_list");
        UCCaseShareListFragment cases = screen(UCCaseShareListFragment.class);
        waitFor(() -> text(cases.getView(), "房颤患者的抗凝治疗") != null);
        View approved = text(cases.getView(), "房颤患者的抗凝治疗");
        while (!(approved.getParent() instanceof RecyclerView)) {
            approved = (View) approved.getParent();
        }
        approved.findViewById(R.id.vertical_cover).performClick();
        WSVideoRecordPlayerPortraitFragment portrait = screen(WSVideoRecordPlayerPortraitFragment.class);
        surface(portrait);
        waitFor(() -> portrait.player != null && portrait.player.getState() == 2);
        // the user leaves the screen (home key): the video stops playing behind it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(portrait.getActivity());
        assertEquals(1, portrait.player.getState());
    }

}
