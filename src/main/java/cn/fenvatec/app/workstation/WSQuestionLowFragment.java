/*
 * Builds a screen from fragment arguments. It shows up to three title and description pairs and
 * hides the invite block when there is no share URL. Inside each description it colours a given
 * amount red with an HTML font tag. A share button opens a web page with the URL and an activity
 * id, then records a tracking event. The answerMethod field is filled here from the arguments and
 * read later by the button's click listener; all other values stay in local variables.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import cn.fenvatec.app.R;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class WSQuestionLowFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Stays VOICE when there are no arguments or the "AnswerMethod" key is absent; the share click
     * listener reads it to pick which tracking event to record.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        // With attachToRoot false the inflated root is returned without being added to container.
        return inflater.inflate(R.layout.fragment_ws_question_low, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();

        setToolbarTitle(R.string.ws_str_52);
        setToolbarBackEnabled(true);

        // Every value starts as an empty string, so a missing argument leads the isEmpty checks
        // below to skip setting, showing or highlighting the matching view.
        String shareMoney = "";
        String shareUrl = "";
        String shareFrom = "";
        String answerMoney = "";
        String noAnswer = "";
        String invitMoneyTitle = "";
        String answerMoneyTitle = "";
        String noAnswerTitle = "";
        String invitMoneyDesc = "";
        String answerMoneyDesc = "";
        String noAnswerDesc = "";
        Bundle args = getArguments();
        if (args != null) {
            // getSerializable returns null for an absent key, so the cast is harmless and the
            // fallback below restores VOICE.
            answerMethod = (AnswerMethod)
                    args.getSerializable("AnswerMethod");
            if (answerMethod == null)
                answerMethod = AnswerMethod.VOICE;
            args.getString("NoDataShareDepa", "");
            shareMoney = args.getString("NoDataShareMoney", "");
            args.getString("NoDataShareAnswerMoney", "");
            shareUrl = args.getString("NoDataShareUrl", "");
            shareFrom = args.getString("NoDataShareActId", "");
            answerMoney = args.getString("answer_money", "");
            noAnswer = args.getString("no_answer", "");
            invitMoneyTitle = args.getString("invit_money_title", "");
            answerMoneyTitle = args.getString("answer_money_title", "");
            noAnswerTitle = args.getString("no_answer_title", "");
            invitMoneyDesc = args.getString("invit_money_desc", "");
            answerMoneyDesc = args.getString("answer_money_desc", "");
            noAnswerDesc = args.getString("no_answer_desc", "");
        }

        LinearLayout ll_invit = findView(R.id.ll_invit);
        TextView tvNoAnswerTitle = findView(R.id.tv_no_answer_title);
        TextView tvNoAnswerDesc = findView(R.id.tv_no_answer_desc);
        TextView tvInvitMoneyTitle = findView(R.id.tv_invit_money_title);
        TextView tvInvitMoneyDesc = findView(R.id.tv_invit_money_desc);
        TextView tvAnswerMoneyTitle = findView(R.id.tv_answer_money_title);
        TextView tvAnswerMoneyDesc = findView(R.id.tv_answer_money_desc);

        // The invite block is shown only when there is a URL, the same URL the share button opens.
        if(TextUtils.isEmpty(shareUrl))ll_invit.setVisibility(View.GONE);
        else ll_invit.setVisibility(View.VISIBLE);

        // When the title is empty the view keeps the text it already has.
        if(!TextUtils.isEmpty(noAnswerTitle)) tvNoAnswerTitle.setText(noAnswerTitle);
        if(!TextUtils.isEmpty(noAnswerDesc)){
            // Plain text is set first, so the description still appears when the highlighting
            // below does not apply.
            tvNoAnswerDesc.setText(noAnswerDesc);
            if(!TextUtils.isEmpty(noAnswer)){
                // The amount is quoted, so characters such as '.' or '+' match literally. The
                // highlight needs two pieces, so it is skipped when the amount is missing from the
                // text; a limit of 2 keeps an empty last piece when it sits at the very end. For
                // example, "get 5 yuan" split on "5" gives ["get ", " yuan"].
                String [] noAnswers = noAnswerDesc.split(Pattern.quote(noAnswer), 2);
                // Only the first occurrence is split on, so any later text stays in the second
                // piece.
                if (noAnswers.length > 1) tvNoAnswerDesc.setText(Html.fromHtml(noAnswers[0]+"<font color='#e60012'>"+ noAnswer +"</font>"+noAnswers[1]));
            }
        }

        // The invite description is nested under the title check, so it becomes visible only when
        // a title is present too.
        if(!TextUtils.isEmpty(invitMoneyTitle)) {
            tvInvitMoneyTitle.setVisibility(View.VISIBLE);
            tvInvitMoneyTitle.setText(invitMoneyTitle);
            if(!TextUtils.isEmpty(invitMoneyDesc)){
                tvInvitMoneyDesc.setVisibility(View.VISIBLE);
                tvInvitMoneyDesc.setText(invitMoneyDesc);
                if(!TextUtils.isEmpty(shareMoney)){
                    // Same split-and-colour steps as above: for "earn 3 per friend" and shareMoney
                    // "3" the text becomes "earn ", a red "3", then " per friend".
                    String [] shareMoneys = invitMoneyDesc.split(Pattern.quote(shareMoney), 2);
                    if (shareMoneys.length > 1) tvInvitMoneyDesc.setText(Html.fromHtml(shareMoneys[0]+"<font color='#e60012'>"+ shareMoney +"</font>"+shareMoneys[1]));
                }
            }
        }

        // Same pattern as the invite block, except that the highlight colour is '#ff0000' rather
        // than '#e60012'.
        if(!TextUtils.isEmpty(answerMoneyTitle)) {
            tvAnswerMoneyTitle.setVisibility(View.VISIBLE);
            tvAnswerMoneyTitle.setText(answerMoneyTitle);
            if(!TextUtils.isEmpty(answerMoneyDesc)){
                tvAnswerMoneyDesc.setVisibility(View.VISIBLE);
                tvAnswerMoneyDesc.setText(answerMoneyDesc);
                if(!TextUtils.isEmpty(answerMoney)){
                    String [] answerMoneys = answerMoneyDesc.split(Pattern.quote(answerMoney), 2);
                    if (answerMoneys.length > 1) tvAnswerMoneyDesc.setText(Html.fromHtml(answerMoneys[0]+"<font color='#ff0000'>"+ answerMoney +"</font>"+answerMoneys[1]));
                }
            }
        }

        TextView nobuttonshare = findView(R.id.no_data_b_share_action);
        // The button is optional in the layout; without it no click handling is set up.
        if (nobuttonshare != null) {
            // URL and activity id are stored as view tags, and the listener reads them back from
            // the clicked view.
            nobuttonshare.setTag(R.id.id_url, shareUrl);
            nobuttonshare.setTag(R.id.id_params, shareFrom);
            nobuttonshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag(R.id.id_url);
                    String params = (String) view.getTag(R.id.id_params);
                    // With an empty URL a click does nothing: no page opens and no event is
                    // recorded.
                    if (!TextUtils.isEmpty(tag)) {
                        SimpleWebFragment.launchWebPageWithBannerFrom(
                                WSQuestionLowFragment.this, tag, params);
                        // VOICE and TEXT each have their own event id; any other answer method
                        // records nothing.
                        if(WSQuestionLowFragment.this.answerMethod == AnswerMethod.VOICE){
                            trackEvent("210029");
                        } else if(WSQuestionLowFragment.this.answerMethod == AnswerMethod.TEXT){
                            trackEvent("280030");
                        }
                    }
                }
            });
        }

    }
}
