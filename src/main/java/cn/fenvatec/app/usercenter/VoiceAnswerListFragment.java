/*
 * Sets up a tabbed answer list screen with a toolbar title, a right action that opens a question
 * list chosen from answerMethod and the required-answer flag in SP, and an income tip link shown
 * only for voice answers. The fragment registers with ConsultationTimer when its content view is
 * created and unregisters in onDestroyView. On each tick it finds the category titled with the
 * review-fail string and asks that tab's adapter to drop expired answers. getListType reports "1",
 * and a reload reloads only the current category.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.workstation.WSQuestionListFragment;
import cn.fenvatec.app.workstation.WSQuestionListRequiredFragment;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;

import unnamed.AnswerListAdapter;
import unnamed.ConsultationTimer;
import unnamed.IncomeTipDialog;

public class VoiceAnswerListFragment extends VoiceAnswerTabListFragment {

    @Override
    public void onContentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbarNavigationIcon();
        setToolbarTitle(R.string.user_voice_list_title);
        // menu
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_voice, getToolbar(), false);
        View action = menuView.findViewById(R.id.answer_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voiceEnabled = SP.getInstance().isRequiredAnswer();
                // Voice with the required-answer flag opens the required list with no arguments.
                // Every other case passes answerMethod in a bundle and records a tracking event
                // for voice or text.
                if (answerMethod == AnswerMethod.VOICE && voiceEnabled) {
                    startFragment(WSQuestionListRequiredFragment.class);
                } else {
                    Bundle bundle = new Bundle();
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
        setToolbarRightView(menuView);

        // income tip desc view
        View descView = findView(R.id.name_newly_month_desc);
        if (descView != null) {
            if (answerMethod == AnswerMethod.VOICE) {
                descView.setVisibility(View.VISIBLE);
                descView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new IncomeTipDialog().show(getChildFragmentManager(), "UCIncomeTipDialog");
                    }
                });
            } else {
                descView.setVisibility(View.GONE);
            }
        }

        notifyViewReady();

        // Registration here must stay paired with the removal in onDestroyView, or ticks would
        // reach a fragment whose views are gone.
        ConsultationTimer.getInstance().addListener(this);
    }

    @Override
    public void onTick() {
        // if had review fail category, refresh
        ArrayList<Category> cts = new ArrayList<>(categories);
        Category rct = null;
        for (Category ct : cts) {
            if (getResString(R.string.user_category_review_fail).equals(ct.title)) {
                rct = ct;
            }
        }
        if (rct != null) {
            final UIRecyclerView rv = recyclerViews.get(rct);
            if (rv != null) {
                // View.post runs the adapter change on the UI thread, after any pending layout of
                // that list.
                rv.post(() -> {
                    RecyclerView.Adapter adapter = rv.getAdapter();
                    if (adapter instanceof AnswerListAdapter) {
                        ((AnswerListAdapter) adapter).removeExpiredAnswers();
                    }
                });
            }
        }
    }

    @Override
    public String getListType() {
        return "1";
    }

    @Override
    public void onReload() {
        reloadCurrentCategory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further onTick calls once the view hierarchy is destroyed.
        ConsultationTimer.getInstance().removeListener(this);
    }
}
