/*
 * Reports the result of a question-feedback request back to the WSQuestionListFragment that sent
 * it. The fragment shows its loading state while the call waits or runs. It then hides loading and
 * toasts either the server's message or the tip_text_p string.
 */
package cn.fenvatec.app.workstation;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.QuestionFeedbackResult;

import retrofit2.Call;

import unnamed.ApiCallback;

public class FeedbackCallback implements ApiCallback<QuestionFeedbackResult> {
    private final WSQuestionListFragment fragment;

    public FeedbackCallback(WSQuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWaiting(Call<QuestionFeedbackResult> call) {
        fragment.showLoading();
    }

    @Override
    public void onRequest(Call<QuestionFeedbackResult> call) {
        fragment.showLoading();
    }

    @Override
    public void onResponse(Call<QuestionFeedbackResult> call, QuestionFeedbackResult response) {
        fragment.hideLoading();
        // A null body gets the same tip_text_p toast as a failed call.
        if (response != null) {
            fragment.toast(response.getMsg());
        } else {
            fragment.toast(fragment.getResString(R.string.tip_text_p));
        }
    }

    @Override
    public void onFailure(Call<QuestionFeedbackResult> call, Throwable t) {
        fragment.hideLoading();
        fragment.toast(fragment.getResString(R.string.tip_text_p));
    }

    @Override
    public void onNoNetwork(Call<QuestionFeedbackResult> call) {

    }
}
