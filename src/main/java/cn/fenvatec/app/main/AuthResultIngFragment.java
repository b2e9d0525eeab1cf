/*
 * Shows the authentication-in-progress screen with a titled toolbar and a back button. Pressing
 * back builds a Bundle that marks the source as "Auth.Result" with message "Back" and hands it to
 * the application's login navigation. It then lets the base class handle the press and returns
 * that result.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class AuthResultIngFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_result_ing, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.auth_result_title);
        setToolbarBackEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        Bundle data = new Bundle();
        data.putString("From", "Auth.Result");
        data.putString("Msg", "Back");
        // The login request is made before the default back handling, so it runs whatever the base
        // class then returns.
        YLApplication.gotoLogin(data);
        return super.onBackPressed();
    }
}
