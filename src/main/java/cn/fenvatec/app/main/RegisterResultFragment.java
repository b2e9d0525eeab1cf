/*
 * Screen shown after registration. It opens a web page from its commit button, moves on to
 * AuthResultIngFragment when an "AuthFinish-Success" result arrives, and sends the user to login
 * on back.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;
import unnamed.WebUrls;

public class RegisterResultFragment extends BaseFragment<ActivityViewModel> {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_result, container, false);
    }

    @Override
    public void onFragmentResult(String from, Bundle args) {
        // Any other source of a fragment result is ignored.
        if ("AuthFinish-Success".equals(from)) {
            startFragment(AuthResultIngFragment.class);
            // finish removes this screen, so back from the next screen does not return here.
            finish();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbarNavigationIcon();
        setToolbarTitle(R.string.register_result_title);
        setToolbarTitleCenter(true);

        View commitView = findView(R.id.commit);
        if (commitView != null) {
            commitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleWebFragment.launchWebPageFrom(RegisterResultFragment.this, WebUrls.registerResultUrl);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Tells the login screen where the user came from, then still returns the default back
        // handling.
        Bundle args = new Bundle();
        args.putString("From", "Register.Result");
        args.putString("Msg", "Back");
        YLApplication.gotoLogin(args);
        return super.onBackPressed();
    }
}
