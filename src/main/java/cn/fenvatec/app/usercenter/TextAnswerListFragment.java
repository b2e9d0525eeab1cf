/*
 * Sets up the toolbar for a tab list of answers whose list type is "1". It adds a title and a
 * right-side action that opens a question list. That action opens the required-answer list only
 * for voice answers when the stored preference enables it. Otherwise it opens the general list
 * with the current answer method and records a tracking event for each method. A reload restarts
 * at the first tab.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.workstation.WSQuestionListFragment;
import cn.fenvatec.app.workstation.WSQuestionListRequiredFragment;
import cn.fenvatec.common.AnswerMethod;

public class TextAnswerListFragment extends TextAnswerTabListFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.user_text_list_title);

        // Inflated without attaching it to the toolbar (attachToRoot false); setToolbarRightView
        // places it afterwards.
        View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_voice, getToolbar(), false);
        rightView.findViewById(R.id.answer_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean requiredEnabled = SP.getInstance().isRequiredAnswer();
                if (answerMethod == AnswerMethod.VOICE && requiredEnabled) {
                    startFragment(WSQuestionListRequiredFragment.class);
                } else {
                    Bundle bundle = new Bundle();
                    // Passes the inherited answerMethod, TEXT by default, to the opened list under
                    // the key "AnswerMethod".
                    bundle.putSerializable("AnswerMethod", answerMethod);
                    startFragment(WSQuestionListFragment.class, bundle);

                    if (answerMethod == AnswerMethod.VOICE) {
                        trackEvent("430002");
                    } else if (answerMethod == AnswerMethod.TEXT) {
                        trackEvent("470002");
                    }
                }
            }
        });
        setToolbarRightView(rightView);

        findView(R.id.name_newly_month_desc).setVisibility(View.GONE);

        notifyViewReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getListType() {
        // Sent as the "type" request parameter, and compared with "1" when tab clicks are tracked.
        return "1";
    }

    @Override
    public void onReload() {
        // Refreshes only the first tab from page 1, not the tab on screen.
        loadFirstCategory();
    }
}
