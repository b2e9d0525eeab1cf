/*
 * Exercises the user centre's content lists end to end: each test enters from the user centre home
 * by clicking an entry, takes the screen that opened, and waits until expected rows appear. Row
 * order is checked by comparing where each title first occurs in the flattened text of the list's
 * view. Tab, sort and month changes reload asynchronously, so every check after one polls with
 * waitFor. Appeals, deletions and withdrawals are confirmed by polling the endpoint's stored
 * records until the changed field shows up.
 */
package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.common.SimpleWebFragment;
import standin.UserCenterEndpoints;
import unnamed.AppealDialog;

/** The doctor's own answers, articles, videos and case shares, from the user centre's entries. */
public class MyContentJobsTest extends UserCentreTest {

    /** Picks the year and month in the date selector shown over the screen. */
    static void pickMonth(SimpleDateSelector selector, String year, String month) {
        // The pickers take indices, so each string is mapped to its position in the selector's own
        // arrays; OK is clicked only after both pickers are set, so the query uses the year and
        // month together.
        selector.yearPicker.setValue(Arrays.asList(selector.years).indexOf(year));
        selector.monthPicker.setValue(Arrays.asList(selector.months).indexOf(month));
        selector.findView(R.id.ok).performClick();
    }

    @Test
    public void myVoiceAnswersByTabMonthAndOrder() {
        userCentre().findView(R.id.voice_click).performClick();
        VoiceAnswerListFragment list = screen(VoiceAnswerListFragment.class);
        waitFor(() -> shows(list, "冠心病患者可以喝咖啡吗？"));
        UICategoryRecyclerView tabs = list.findView(R.id.category);
        // The fourth tab holds the two questions waited for next, which are absent from the first
        // tab's rows.
        tabs.setCurrentItem(3, false);
        waitFor(() -> shows(list, "高血压患者需要终身服药吗？") && shows(list, "心悸一定是心脏病吗？"));
        // newest first; by plays, the most played first
        String passed = texts(list.getView());
        // A smaller indexOf means the row is drawn higher, so in the default newest-first order
        // the second question must come before the first.
        assertTrue(passed.indexOf("心悸一定是心脏病吗？") < passed.indexOf("高血压患者需要终身服药吗？"));
        list.findView(R.id.play_count).performClick();
        waitFor(() -> {
            String t = texts(list.getView());
            // The first bound is needed because indexOf gives -1 for a missing title, which would
            // satisfy the comparison while the list is still empty during the reload.
            return t.indexOf("高血压患者需要终身服药吗？") >= 0 && t.indexOf("高血压患者需要终身服药吗？") < t.indexOf("心悸一定是心脏病吗？");
        });
        // a month without answers
        list.findView(R.id.query_month).performClick();
        // The chosen month has no answers, so the list empties and the query button's label is
        // expected to carry the month in that string resource's format.
        pickMonth(shown(list, SimpleDateSelector.class), "2024", "04");
        waitFor(() -> !shows(list, "高血压患者需要终身服药吗？"));
        assertEquals(list.formatResString(R.string.uc_answer_query_month1, "2024-04"),
                ((TextView) list.findView(R.id.query_month)).getText().toString());
    }

    @Test
    public void myTextAnswersByTab() {
        userCentre().findView(R.id.text_click).performClick();
        TextAnswerListFragment list = screen(TextAnswerListFragment.class);
        UICategoryRecyclerView tabs = list.findView(R.id.category);
        tabs.setCurrentItem(3, false);
        waitFor(() -> shows(list, "降压药什么时间吃最好？"));
        tabs.setCurrentItem(1, false);
        waitFor(() -> shows(list, "胸闷气短要做哪些检查？"));
        // The question asserted absent appears in another list, so this shows that tab 1 replaced
        // the earlier rows instead of adding to them.
        assertFalse(shows(list, "早搏需要治疗吗？"));
    }

    @Test
    public void aFailedAnswerIsAppealedThenDeleted() {
        userCentre().findView(R.id.voice_click).performClick();
        VoiceAnswerListFragment list = screen(VoiceAnswerListFragment.class);
        UICategoryRecyclerView tabs = list.findView(R.id.category);
        tabs.setCurrentItem(1, false);
        waitFor(() -> shows(list, "早搏需要治疗吗？"));
        clickRow(list, "早搏需要治疗吗？");
        UCAnswerDetailFragment detail = screen(UCAnswerDetailFragment.class);
        // The appeal button exists only once the detail has loaded, so its presence is the signal
        // to go on.
        waitFor(() -> detail.findView(R.id.appeal_action) != null);
        assertTrue(shows(detail, "录音中有明显杂音，请重新录制")); // why it was sent back
        assertEquals(TextView.VISIBLE, detail.findView(R.id.appeal_action).getVisibility());
        detail.findView(R.id.appeal_action).performClick();
        // The dialog is looked up by tag in the detail's child fragment manager, so it must be
        // shown there under exactly that tag.
        waitFor(() -> detail.getChildFragmentManager().findFragmentByTag("AppealDialog") != null);
        AppealDialog appeal = (AppealDialog) detail.getChildFragmentManager().findFragmentByTag("AppealDialog");
        // an empty appeal is refused before it is sent
        appeal.getView().findViewById(R.id.ok).performClick();
        // The refusal shows as a toast carrying the tip_text_17 string.
        assertEquals(detail.getString(R.string.tip_text_17), toast());
        ((TextView) appeal.getView().findViewById(R.id.input)).setText("录音环境安静，杂音来自设备，请复核");
        appeal.getView().findViewById(R.id.ok).performClick();
        // Polls the endpoint's stored answer 8004 until voice_status reads 5; answer() must find
        // that id, since it returns null for an unknown one.
        waitFor(() -> 5 == answer("8004").get("voice_status").getAsInt());

        detail.findView(R.id.action_delete).performClick();
        // Delete asks for confirmation first; only the positive button leads to is_del turning to
        // 1.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> 1 == answer("8004").get("is_del").getAsInt());
    }

    @Test
    public void myArticlesAndVideosSortedAndOpened() {
        UCHomeFragment home = userCentre();
        home.findView(R.id.article_click).performClick();
        UCArticleListFragment articles = screen(UCArticleListFragment.class);
        waitFor(() -> shows(articles, "如何正确测量血压") && shows(articles, "高血压患者的饮食建议"));
        String newest = texts(articles.getView());
        // Newest first puts the measuring article above the diet article; the play-count order
        // checked next reverses them.
        assertTrue(newest.indexOf("如何正确测量血压") < newest.indexOf("高血压患者的饮食建议"));
        articles.findView(R.id.play_count).performClick();
        waitFor(() -> {
            String t = texts(articles.getView());
            // contains guards against the reload's empty moment, when the missing title's indexOf
            // of -1 would pass the comparison.
            return t.contains("如何正确测量血压") && t.indexOf("高血压患者的饮食建议") < t.indexOf("如何正确测量血压");
        });
        clickRow(articles, "高血压患者的饮食建议");
        screen(SimpleWebFragment.class);

        // The same home fragment is clicked again after the article screens were opened over it.
        home.findView(R.id.video_click).performClick();
        UCVideoListFragment videos = screen(UCVideoListFragment.class);
        waitFor(() -> shows(videos, "冠心病的早期信号") && shows(videos, "心律失常的常见类型"));
        // A title that belongs to the article list must not show among the videos.
        assertFalse(shows(videos, "如何正确测量血压"));
    }

    @Test
    public void theListsToolbarEntriesOpenTheArticleAndVideoHomePages() {
        UCHomeFragment home = userCentre();
        home.findView(R.id.article_click).performClick();
        UCArticleListFragment articles = screen(UCArticleListFragment.class);
        waitFor(() -> shows(articles, "如何正确测量血压"));
        toolbarEntry(articles, "文章主页").performClick();
        assertTrue(screen(SimpleWebFragment.class).currentUrl.contains("/h5/article-home"));

        home.findView(R.id.video_click).performClick();
        UCVideoListFragment videos = screen(UCVideoListFragment.class);
        waitFor(() -> shows(videos, "冠心病的早期信号"));
        toolbarEntry(videos, "视频主页").performClick();
        assertTrue(screen(SimpleWebFragment.class).currentUrl.contains("/h5/user-video-page?uid="));
    }

    /** The toolbar's entry that shows the text; it must be on show. */
    private static View toolbarEntry(BaseFragment<?> screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The search runs over the whole window because the toolbar sits in the activity's decor
        // view and not inside the fragment's own view; FIND_VIEWS_WITH_TEXT matches
        // case-insensitively by containment, and only the first match is used.
        screen.getActivity().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text + " is not on show", !found.isEmpty() && found.get(0).isShown());
        // The label's parent is returned as the view expected to take the click.
        return (View) found.get(0).getParent();
    }

    @Test
    public void withoutArticlesTheArticleHomePageOpensInstead() {
        // With the endpoint's articles cleared, the list screen is expected to finish its own
        // activity and open the web page at the article home.
        UserCenterEndpoints.clear("articles");
        userCentre().findView(R.id.article_click).performClick();
        UCArticleListFragment articles = screen(UCArticleListFragment.class);
        waitFor(() -> articles.getActivity().isFinishing());
        assertTrue(screen(SimpleWebFragment.class).currentUrl.contains("/h5/article-home"));
    }

    @Test
    public void caseSharesInFourTabsAppealedAndWithdrawn() {
        userCentre().findView(R.id.tv_caseshare).performClick();
        UCCaseShareListFragment shares = screen(UCCaseShareListFragment.class);
        waitFor(() -> shows(shares, "高血压合并糖尿病的用药调整"));
        // titles[i] is a row expected on tab i; tab 0's title is already checked by the wait
        // above, so the loop starts at 1.
        String[] titles = {"高血压合并糖尿病的用药调整", "急性心梗的早期识别", "房颤患者的抗凝治疗", "心衰患者的居家管理"};
        for (int i = 1; i < 4; i++) {
            shares.binder.tablayoutCaseshare.getTabAt(i).select();
            String title = titles[i];
            // The title is copied into a local so the lambda captures a value that does not change
            // with i.
            waitFor(() -> shows(shares, title));
        }
        // Every non-digit is stripped so only the count in the online label is compared, whatever
        // words surround it.
        assertEquals("1", shares.tvNumOnline.getText().toString().replaceAll("\\D", ""));

        // a share sent back is appealed
        shares.binder.tablayoutCaseshare.getTabAt(0).select();
        // Clicking a row's title in the sent-back tab's child list opens the appeal dialog.
        shown(shares, UCCaseShareReListFragment.class).findView(R.id.title_text).performClick();
        waitFor(() -> shares.getChildFragmentManager().findFragmentByTag("CaseShareAppealDialog") != null);
        View appeal = shares.getChildFragmentManager().findFragmentByTag("CaseShareAppealDialog").getView();
        ((TextView) appeal.findViewById(R.id.input)).setText("已重新剪辑，患者面部已打码");
        appeal.findViewById(R.id.ok).performClick();
        // The appeal is confirmed at the endpoint by share 801 of user 10001 having appeal_num 1;
        // the toast is awaited separately afterwards.
        waitFor(() -> 1 == UserCenterEndpoints.caseShare("10001", "801").get("appeal_num").getAsInt());
        waitFor(() -> "申诉已提交，请等待审核".equals(toast()));

        // one in review is withdrawn
        shares.binder.tablayoutCaseshare.getTabAt(1).select();
        // In the in-review tab, the row's horizontal_back_button opens the recall dialog rather
        // than going back.
        shown(shares, UCCaseShareWaiListFragment.class).findView(R.id.horizontal_back_button).performClick();
        waitFor(() -> shares.getChildFragmentManager().findFragmentByTag("VideoRecordRecallDialog") != null);
        View recall = shares.getChildFragmentManager().findFragmentByTag("VideoRecordRecallDialog").getView();
        ((TextView) recall.findViewById(R.id.input)).setText("需要补充检查结果");
        recall.findViewById(R.id.ok).performClick();
        waitFor(() -> "1".equals(UserCenterEndpoints.caseShare("10001", "802").get("withdraw_status").getAsString()));
        waitFor(() -> "撤回申请已提交".equals(toast()));
    }

    /**
     * Scans the endpoint's answers array for the entry whose id string matches, returning the
     * first match, or null when none does.
     */
    static JsonObject answer(String id) {
        for (JsonElement e : UserCenterEndpoints.section().getAsJsonArray("answers")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
