package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;
import cn.fenvatec.core.UniversalActivity;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UICategoryRecyclerView;

import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.BuildConfig;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.usercenter.UCAnswerDetailFragment;
import cn.fenvatec.app.usercenter.UCHomeFragment;
import cn.fenvatec.app.usercenter.UCKnowledgeListFragment;
import cn.fenvatec.app.usercenter.UCVoiceListFragment;
import cn.fenvatec.app.usercenter.VoiceAnswerListFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.ResizeInputActivity;
import speech.SpeechEngine;
import standin.AnswerEndpoints;
import standin.ConsultEndpoints;
import standin.StandInServer;
import unnamed.JsBridge;

/**
 * The workstation home and answering patients' questions, from the app's start: the
 * home's cells, answering by voice and by text, the required questions, recording an answer again,
 * the doctor's diseases, the voice library and new knowledge, the share page.
 */
public class AnswerJobsTest extends AppTest {

    @Before
    public void allowMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The recorder is one for the whole process: a recording a test leaves going ends with it. */
    @After
    public void stopRecording() {
        AudioRecorder.getInstance().release();
    }

    // ---- jobs

    @Test
    public void homeCellsFollowTheUserStatusAndOpenTheNotices() {
        AnswerEndpoints.setUserStatusField(PHONE, "bingli_auth", 0);
        AnswerEndpoints.setUserStatusField(PHONE, "ugc_auth", 0);
        WSHomeFragment home = home();
        waitFor(() -> !home.findView(R.id.voice).isSelected());
        assertFalse(home.findView(R.id.text).isSelected());
        // no UGC permission: the video cell explains why, in the lines of getVideoRecordConfig
        assertTrue(home.findView(R.id.video).isSelected());
        waitFor(() -> {
            home.findView(R.id.video).performClick();
            DialogFragment tip = shown(home, "ShortVideoErrorFinalDialog");
            tip.dismiss();
            return texts(tip.getView()).contains("视频答题功能暂未对您开放\n完成资质认证后即可申请开通");
        });
        // no case-share permission: getCaseShareConfig's lines
        home.findView(R.id.tv_case).performClick();
        waitFor(() -> texts(shown(home, "ShortVideoErrorFinalDialog").getView()).contains("分享一个您诊治过的典型病例"));
        assertEquals("我知道了", ((TextView) shown(home, "ShortVideoErrorFinalDialog").getView()
                .findViewById(android.R.id.button1)).getText().toString()); // the word the home gives it

        home.findView(R.id.message_action).performClick();
        WSNoticeListFragment notices = screen(WSNoticeListActivity.class, WSNoticeListFragment.class);
        waitFor(() -> shows(notices, "语音答题规则更新") && shows(notices, "六月答题奖励说明"));
    }

    @Test
    public void aNewMessageReadsTheStatusAsOftenAfterTheHomeIsShownAgain() {
        // the stand-in's reset before each test drops the IM's unread count observer that the app
        // set at its start: the app sets it again as it does there
        IM.getInstance().init((BaseApplication) RuntimeEnvironment.getApplication(), BuildConfig.BUILD_TYPE,
                "standin-im-app-key", "standin-im-app-key", "", "", "", "");
        WSHomeFragment home = home();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return RongIMClient.getInstance().isConnected();
        });
        long reads = statusReadsOnAMessage("今天血压145/95");
        // the home's view is made again, as when its page leaves the pager and comes back
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        home();
        assertEquals(reads, statusReadsOnAMessage("晚上血压138/88"));
    }

    /** How many reads of the user status a patient's message starts (the stand-in holds them to be counted). */
    private long statusReadsOnAMessage(String text) {
        finishRequests();
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        StandInServer.hold();
        try {
            ConsultEndpoints.patientSendsPictures("50004", text, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return calls.runningCalls().stream()
                    .filter(c -> c.request().url().encodedPath().equals("/v1/getuserstatus")).count();
        } finally {
            StandInServer.release();
        }
    }

    @Test
    public void answerAQuestionByVoice() {
        WSQuestionListFragment list = questionList(R.id.voice);
        click(list.getView(), "降压药需要终身服用吗？");
        WSAnswerWithVoiceFragment voice = screen(WSAnswerWithVoiceActivity.class, WSAnswerWithVoiceFragment.class);
        SpeechEngine.say("降压药是否终身服用要看病因，请遵医嘱");
        voice.findView(R.id.action_record).performClick();
        speak(12);
        voice.findView(R.id.action_record).performClick();
        answer(voice, "WSRecordPauseDialog", "提交");

        WSAnswerWithVoiceReviewFragment review = screen(ResizeActivity.class, WSAnswerWithVoiceReviewFragment.class);
        assertEquals("降压药是否终身服用要看病因，请遵医嘱", ((TextView) review.findView(R.id.answer_input)).getText().toString());
        commit(review, "WSVoiceTextCommitConfirmDialog");
        assertTrue(texts(shown(review, "WSAnswerCommitSuccessDialog").getView()).contains(AnswerEndpoints.MSG_ANSWERED));
        answer(review, "WSAnswerCommitSuccessDialog", "确定");
        waitFor(() -> !shows(list, "降压药需要终身服用吗？") && shows(list, "高血压患者早上起床头晕怎么办？"));
        com.google.gson.JsonArray answers = AnswerEndpoints.stateOf(PHONE).getAsJsonArray("answers");
        assertEquals("00:12", answers.get(answers.size() - 1).getAsJsonObject().get("voice_len").getAsString());
    }

    @Test
    public void answerAQuestionByText() {
        WSQuestionListFragment list = questionList(R.id.text);
        click(list.getView(), "冠心病患者可以喝茶吗？");
        WSAnswerWithTextFragment text = screen(ResizeActivity.class, WSAnswerWithTextFragment.class);
        waitFor(() -> shows(text, "冠心病患者可以喝茶吗？"));
        // the question brings no hint of its own (an empty alter_msg): the input keeps the layout's
        assertEquals("请输入回答内容", ((EditText) text.findView(R.id.answer_input)).getHint().toString());
        type(text.findView(R.id.answer_input), repeat("冠心病患者可以适量饮用淡茶，但应避免浓茶和空腹饮茶。", 150));
        text.findView(R.id.action_commit).performClick();
        answer(text, "WSTextCommitConfirmDialog", "提交");
        assertTrue(texts(shown(text, "WSAnswerCommitSuccessDialog").getView()).contains(AnswerEndpoints.MSG_ANSWERED));
        answer(text, "WSAnswerCommitSuccessDialog", "确定");
        waitFor(() -> !shows(list, "冠心病患者可以喝茶吗？") && shows(list, "高血压的饮食应注意哪些方面？"));
    }

    @Test
    public void answerTheRequiredQuestions() {
        AnswerEndpoints.setUserStatusField(PHONE, "is_appoint", 1);
        home().findView(R.id.voice).performClick();
        WSAnswerSummaryRequiredFragment summary = screen(WSAnswerSummaryRequiredFragment.class);
        waitFor(() -> "2".equals(text(summary, R.id.answer_mine_count)));
        summary.findView(R.id.answer_action).performClick();
        WSQuestionListRequiredFragment list = screen(WSQuestionListRequiredFragment.class);
        waitFor(() -> shows(list, "什么是高血压？"));
        click(list.getView(), "什么是高血压？");
        WSAnswerRequiredDetailFragment detail = screen(WSAnswerRequiredDetailFragment.class);

        // the text to read out is changed first
        detail.findView(R.id.answer_text_change_action).performClick();
        WSAnswerRequiredDetailChangeFragment change = screen(ResizeInputActivity.class, WSAnswerRequiredDetailChangeFragment.class);
        type(change.findView(R.id.answer_content), "高血压是以体循环动脉血压增高为主要特征的临床综合征。");
        change.getActivity().findViewById(R.id.commit_action).performClick();
        waitFor(() -> shows(detail, "高血压是以体循环动脉血压增高为主要特征的临床综合征。"));

        detail.findView(R.id.record_action).performClick();
        WSAnswerRequiredVoiceFragment voice = screen(WSAnswerRequiredVoiceFragment.class);
        voice.findView(R.id.action_record).performClick();
        waitFor(() -> AudioRecorder.getInstance().isRecording()); // after the 3-second countdown
        speak(12);
        voice.findView(R.id.action_record).performClick();
        answer(voice, "WSAnswerRequiredRecordSuccessDialog", "确定");
        WSAnswerRequiredVoiceReviewFragment review = screen(WSAnswerRequiredVoiceReviewFragment.class);
        commit(review, "WSVoiceRequiredCommitConfirmDialog");
        answer(review, "WSAnswerCommitSuccessDialog", "确定");

        home().findView(R.id.voice).performClick();
        WSAnswerSummaryRequiredFragment again = screen(WSAnswerSummaryRequiredFragment.class);
        waitFor(() -> "1".equals(text(again, R.id.answer_mine_count)));
    }

    @Test
    public void recordAnAnswerAgainFromTheUserCentre() {
        home();
        main.findViewById(R.id.tab_uc).performClick();
        UCHomeFragment centre = tabFragment(UCHomeFragment.class, R.id.voice_click);
        centre.findView(R.id.voice_click).performClick();
        VoiceAnswerListFragment answers = screen(VoiceAnswerListFragment.class);
        ((UICategoryRecyclerView) answers.findView(R.id.category)).setCurrentItem(1, false);
        waitFor(() -> shows(answers, "早搏需要治疗吗？"));
        click(answers.getView(), "早搏需要治疗吗？");
        UCAnswerDetailFragment detail = screen(UCAnswerDetailFragment.class);
        waitFor(() -> detail.findView(R.id.action_modify) != null && detail.findView(R.id.action_modify).isShown() || scrolled(detail));
        detail.findView(R.id.action_modify).performClick(); // a rejected voice answer (refuse type 1) is recorded again
        WSAnswerWithVoiceRerecordContentFragment content = screen(WSAnswerWithVoiceRerecordContentFragment.class);
        assertTrue(shows(content, "偶发早搏多数无需治疗。"));
        content.findView(R.id.use_action).performClick();
        WSAnswerWithVoiceRerecordFragment record = screen(WSAnswerWithVoiceRerecordFragment.class);
        record.findView(R.id.action_record).performClick();
        waitFor(() -> AudioRecorder.getInstance().isRecording()); // after the 3-second countdown
        speak(12);
        record.findView(R.id.action_record).performClick();
        answer(record, "WSRecordPauseDialog", "提交");
        answer(record, "WSAnswerRequiredRecordSuccessDialog", "确定");
        WSAnswerWithVoiceRerecordReviewFragment review = screen(WSAnswerWithVoiceRerecordReviewFragment.class);
        commit(review, "WSVoiceRequiredCommitConfirmDialog");
        answer(review, "WSAnswerCommitSuccessDialog", "确定");
    }

    @Test
    public void chooseTheDiseasesAndCloseTheAuditionTip() {
        WSQuestionListFragment list = questionList(R.id.voice);
        // the answer screen asks for a recording test until its tip is closed
        click(list.getView(), "降压药需要终身服用吗？");
        WSAnswerWithVoiceFragment voice = screen(WSAnswerWithVoiceActivity.class, WSAnswerWithVoiceFragment.class);
        answer(voice.getParentFragmentManager(), WSAnswerWithVoiceFragment.class.getName(), "确定");
        waitFor(() -> voice.findView(R.id.record_test_tip).isShown());
        voice.findView(R.id.record_test_tip_close).performClick();
        waitFor(() -> AnswerEndpoints.stateOf(PHONE).has("audition"));
        voice.getActivity().finish();
        click(list.getView(), "高血压患者早上起床头晕怎么办？");
        WSAnswerWithVoiceFragment next = screen(WSAnswerWithVoiceActivity.class, WSAnswerWithVoiceFragment.class);
        waitFor(() -> next.findView(R.id.question).isShown());
        finishRequests(); // getUserAudition has answered
        assertFalse(next.findView(R.id.record_test_tip).isShown());

        UICategoryRecyclerView tabs = list.findView(R.id.category);
        tabs.setCurrentItem(1, false);
        waitFor(() -> shows(list, "3种疾病"));
        list.findView(R.id.set_category_action).performClick();
        WSAddCategoryFragment add = screen(WSAddCategoryFragment.class);
        waitFor(() -> shows(add, "高脂血症"));
        click(add.getView(), "高脂血症");
        add.onBackPressed();
        list.onActivityResult(110, shadowOf(add.getActivity()).getResultCode(), shadowOf(add.getActivity()).getResultIntent());
        waitFor(() -> shows(list, "4种疾病"));

        list.getActivity().findViewById(R.id.search_action).performClick();
        WSQuestionSearchInputFragment search = screen(WSQuestionSearchInputActivity.class, WSQuestionSearchInputFragment.class);
        type(search.findView(R.id.search_input), "高脂");
        waitFor(() -> shows(search, "高脂血症"));
        click(search.getView(), "高脂血症");
        WSQuestionSearchListFragment found = screen(WSQuestionSearchListActivity.class, WSQuestionSearchListFragment.class);
        waitFor(() -> shows(found, "血脂高一定要吃药吗？"));
        assertEquals("高脂血症", ((TextView) found.findView(R.id.search_text)).getText().toString());
    }

    @Test
    public void recordForTheVoiceLibraryAndANewKnowledgeTalk() {
        home();
        UCVoiceListFragment voices = open(UCVoiceListFragment.class, null);
        clickToolbarRight(voices);
        WSVoiceListFragment library = screen(WSVoiceListFragment.class);
        waitFor(() -> shows(library, "高血压患者早上起床头晕怎么办？"));
        click(library.getView(), "高血压患者早上起床头晕怎么办？");
        WSVoiceRecordFragment record = screen(WSVoiceRecordFragment.class);
        finishRequests(); // a status read before the recording, answered during it, would stop it (the screen stops on any event)
        record.findView(R.id.action_record).performClick();
        speak(12);
        record.findView(R.id.action_record).performClick();
        record.findView(R.id.action_commit).performClick();
        answer(record, "WSNetworkMobileConfirmDialog", "继续");
        assertTrue(texts(shown(record, "WSVoiceCommitSuccessDialog").getView()).contains("提交成功"));
        waitFor(() -> !shows(library, "高血压患者早上起床头晕怎么办？"));

        UCKnowledgeListFragment talks = open(UCKnowledgeListFragment.class, null);
        clickToolbarRight(talks);
        WSNewKnowledgeFragment talk = screen(WSNewKnowledgeFragment.class);
        type(talk.findView(R.id.question_input), "高血压患者的日常护理");
        talk.findView(R.id.action_record).performClick();
        speak(35);
        talk.findView(R.id.action_record).performClick();
        talk.findView(R.id.action_commit).performClick();
        answer(talk, "WSNetworkMobileConfirmDialog", "继续");
        shown(talk, "WSVoiceCommitSuccessDialog");
    }

    @Test
    public void shareTheWorkstationPage() {
        home();
        WSShareWebFragment share = open(WSShareWebFragment.class, null);
        WebView web = find(share.getView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/share-page?uid=10001"));
        // the page's share button, once getShareDetail has answered, offers the ways to share
        JsBridge page = (JsBridge) shadowOf(web).getJavascriptInterface("YLApp");
        View screen = share.getActivity().getWindow().getDecorView();
        waitFor(() -> {
            page.postMessage("{\"action\":\"share\"}");
            shadowOf(Looper.getMainLooper()).idle();
            return texts(screen).contains("二维码");
        });
        click(screen, "二维码");
        assertTrue(texts(screen).contains("扫码加入"));
        assertTrue(share.getActivity().getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof WSShareShowQRCodeFragment && f.getArguments().getString("QRUrl").endsWith("/h5/share-qrcode?uid=10001")));
        click(screen, "关闭");

        page.postMessage("{\"action\":\"share\"}");
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "微信"); // handed to the WeChat SDK, which needs WeChat installed to go on
        assertFalse(texts(screen).contains("朋友圈"));
    }

    // ---- rules and error paths

    @Test
    public void aTooShortRecordingIsRefusedAndAPassedQuestionMakesWayForTheNext() {
        WSQuestionListFragment list = questionList(R.id.voice);
        click(list.getView(), "降压药需要终身服用吗？");
        WSAnswerWithVoiceFragment voice = screen(WSAnswerWithVoiceActivity.class, WSAnswerWithVoiceFragment.class);
        finishRequests(); // the main screen's photo tip, answered late, would be the latest dialog instead of the refusal
        voice.findView(R.id.action_record).performClick();
        speak(3);
        voice.findView(R.id.action_record).performClick();
        answer(voice, "WSRecordPauseDialog", "提交");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(texts(refused.getWindow().getDecorView()).contains("录音时长不能少于0.17分钟，请重录"));
        ((AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioRecorder.STATE_IDLE, AudioRecorder.getInstance().getState());
        assertNoScreen(ResizeActivity.class);

        voice.findView(R.id.question_pass).performClick();
        waitFor(() -> shows(voice, "高血压患者早上起床头晕怎么办？"));
        waitFor(() -> !shows(list, "降压药需要终身服用吗？"));
    }

    @Test
    public void aTextBelowTheMinimumIsNotCommittedAndAPassedTextQuestionCannotBeAnswered() {
        WSQuestionListFragment list = questionList(R.id.text);
        click(list.getView(), "冠心病患者可以喝茶吗？");
        WSAnswerWithTextFragment text = screen(ResizeActivity.class, WSAnswerWithTextFragment.class);
        waitFor(() -> shows(text, "冠心病患者可以喝茶吗？"));
        type(text.findView(R.id.answer_input), "可以适量喝淡茶。");
        text.findView(R.id.action_commit).performClick();
        assertEquals("请输入150～1000个字", ShadowToast.getTextOfLatestToast());
        assertNull(text.getChildFragmentManager().findFragmentByTag("WSTextCommitConfirmDialog"));

        text.findView(R.id.question_pass).performClick();
        waitFor(() -> !shows(list, "冠心病患者可以喝茶吗？"));
        // the passed question is refused when it is opened again (checkTextQuestion)
        Bundle args = new Bundle();
        args.putString("QuestionId", "5102");
        args.putString("QuestionName", "冠心病患者可以喝茶吗？");
        WSAnswerWithTextFragment again = open(WSAnswerWithTextFragment.class, args);
        waitFor(() -> "该问题已回答或已跳过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shows(again, "冠心病患者可以喝茶吗？"));
    }

    // ---- the screens

    private MainActivity main;
    private WSHomeFragment home;

    /** Logs in, opens the main screen and gives its first tab, the workstation home. */
    WSHomeFragment home() {
        if (home == null) {
            LoginActivity login = login();
            waitFor(login::isFinishing);
            main = open(MainActivity.class);
            home = tabFragment(WSHomeFragment.class, 0);
        }
        WSHomeFragment h = home;
        waitFor(() -> h.findView(R.id.voice) != null || scrolled(h));
        return h;
    }

    /** The main screen's tab of that class, once it shows (the view, if any). */
    <F extends BaseFragment<?>> F tabFragment(Class<F> type, int viewId) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && (viewId == 0 || f.getView().findViewById(viewId) != null)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Scrolls the list to its end, so that its last rows are laid out; false, to wait on. */
    private static boolean scrolled(BaseSimpleFragment<?, ?, ?> screen) {
        if (screen.getView() != null && screen.getItemCount() > 0) {
            screen.getRecyclerView().scrollToPosition(screen.getItemCount() - 1);
        }
        return false;
    }

    /** The question list of the voice or text cell of the home, through the answer summary. */
    WSQuestionListFragment questionList(int cell) {
        home().findView(cell).performClick();
        WSAnswerSummaryFragment summary = screen(WSAnswerSummaryFragment.class);
        waitFor(() -> shows(summary, "96%"));
        summary.findView(R.id.answer_action).performClick();
        WSQuestionListFragment list = screen(WSQuestionListFragment.class);
        waitFor(() -> shows(list, cell == R.id.voice ? "降压药需要终身服用吗？" : "冠心病患者可以喝茶吗？"));
        return list;
    }

    /** Opens the fragment screen that the app started in the host activity, as the system would. */
    @SuppressWarnings("unchecked")
    <F extends Fragment> F screen(Class<? extends BaseActivity<?>> host, Class<F> fragment) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            try {
                intent[0] = started(host);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        assertEquals(fragment.getName(), intent[0].getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        return (F) Robolectric.buildActivity(host, intent[0]).setup().get().getRootFragment();
    }

    <F extends Fragment> F screen(Class<F> fragment) {
        return screen(UniversalActivity.class, fragment);
    }

    /** Opens a screen that the app opens from elsewhere, with those arguments. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F open(Class<F> fragment, Bundle args) {
        Intent intent = BaseActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), fragment, null, args);
        return (F) Robolectric.buildActivity(UniversalActivity.class, intent).setup().get().getRootFragment();
    }

    void assertNoScreen(Class<? extends BaseActivity<?>> host) {
        try {
            started(host);
        } catch (AssertionError none) {
            return;
        }
        throw new AssertionError(host.getSimpleName() + " was opened");
    }

    // ---- what a user does

    /** Records for about the seconds: the recorder keeps pace with the clock, which moves on here. */
    static void speak(int seconds) {
        AudioRecorder recorder = AudioRecorder.getInstance();
        double end = recorder.getRecordSeconds() + seconds;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return recorder.getRecordSeconds() >= end;
        });
    }

    /** Taps the commit bar of a review screen, confirms, and goes on over mobile data. */
    static void commit(Fragment review, String confirmTag) {
        waitFor(() -> review.getActivity().findViewById(R.id.commit_action) != null);
        review.getActivity().findViewById(R.id.commit_action).performClick();
        answer(review, confirmTag, "提交");
        answer(review, "WSNetworkMobileConfirmDialog", "继续");
    }

    /** Taps the word in the dialog the screen shows under the tag. */
    static void answer(Fragment screen, String tag, String word) {
        answer(screen.getChildFragmentManager(), tag, word);
    }

    static void answer(androidx.fragment.app.FragmentManager manager, String tag, String word) {
        waitFor(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        click(manager.findFragmentByTag(tag).getView(), word);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the screen shows under the tag. */
    static DialogFragment shown(Fragment screen, String tag) {
        waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null
                && screen.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the view that shows the text (or the nearest view around it that takes taps). */
    static void click(View root, String text) {
        View view = find(root, text, true);
        if (view == null) {
            view = find(root, text, false);
        }
        assertTrue("no view shows " + text + " in" + texts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickToolbarRight(BaseFragment<?> screen) {
        ViewGroup bar = screen.getToolbar();
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            View child = bar.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0).hasOnClickListeners()) {
                ((ViewGroup) child).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no action on the toolbar's right");
    }

    static void type(View input, String text) {
        ((EditText) input).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Fragment screen, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getView() != null && texts(screen.getView()).contains(text);
    }

    static String text(Fragment screen, int id) {
        TextView view = screen.getView().findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    static String repeat(String sentence, int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(sentence);
        }
        return text.toString();
    }

    static View find(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
