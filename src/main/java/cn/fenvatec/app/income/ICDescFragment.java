/*
 * Shows a web page inside a SimpleWebFragment and, each time a page finishes loading, pushes the
 * current user's status into that page through the JS bridge as a call to reSend. open and
 * openWithArgs build the argument bundle and start the fragment. onViewCreated reads an optional
 * reason string from those arguments and registers an "authentication" bridge handler that opens
 * UCDoctorAuthFragment. When a "DoctorAuthSuccess" fragment result arrives, reloadWebView is
 * called. The web client reaches back into the fragment only through a SoftReference.
 */
package cn.fenvatec.app.income;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthFragment;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.BaseWebViewClient;
import unnamed.JsBridge;
import unnamed.JsBridgeHandler;
import unnamed.WebClientBase;

public final class ICDescFragment extends SimpleWebFragment {

    /**
     * Read from the "AuthenResaon" argument and sent to the page as authen_resaon. It stays null
     * when the fragment has no arguments, and org.json's put then leaves that key out.
     */
    private String authenReason;

    public static void open(BaseFragment<?> parent, String url) {

        ICDescFragment.openWithArgs(parent, url, null);

    }

    /**
     * Returns without starting anything when the parent is null or the URL is null or empty.
     */
    public static void openWithArgs(BaseFragment<?> parent, String url, Bundle args) {

        if (parent == null || TextUtils.isEmpty(url))
            return;

        Bundle f = new Bundle();
        f.putString("BaseWebFragment.LoadUrl", url);
        // The extra arguments are copied after the URL, so a "BaseWebFragment.LoadUrl" entry
        // inside args replaces the url parameter.
        if (args != null)
            f.putAll(args);

        parent.startFragment(ICDescFragment.class, f);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The "" default also covers an explicit null value, so authenReason is never null
            // once arguments exist.
            authenReason = args.getString("AuthenResaon", "");
        }

        loadInitialPage();
    }

    @Override
    public WebClientBase createWebViewClient() {
        // The client gets this fragment so that its onPageFinished can call sendUserStatus.
        return new ICDescWebViewClient((BaseActivity) getActivity(), this);
    }

    @Override
    public void onFragmentResult(String event, Bundle args) {
        if ("DoctorAuthSuccess".equals(event)) {
            reloadWebView();
        }
    }

    /**
     * Sends nothing unless both the stored user status and the bridge are available.
     * JSONObject.quote turns the JSON text into a JS string literal, so the page receives
     * something like reSend("{\"userStatus\":...,\"bind_wechat\":1}") and has to parse the string
     * itself. A true isBindWeChat becomes 1 and a false one becomes 0.
     */
    final void sendUserStatus(String url) {
        UserInfoResult.UserStatusInfo status = AppConfig.getInstance().getUserStatusInfo();
        JsBridge bridge = getBridge();
        if (status == null || bridge == null)
            return;
        JSONObject object = new JSONObject();
        try {
            object.put("userStatus", status.getUserStatus());
            object.put("authenStatus", status.getAuthenStatus());
            object.put("name", status.getName());
            object.put("bind_wechat", status.isBindWeChat() ? 1 : 0);
            object.put("authen_resaon", this.authenReason);
        } catch (JSONException ignored) {}
        bridge.invoke("reSend(" + JSONObject.quote(object.toString()) + ")", null);
    }

    private void loadInitialPage() {

        // The handler checks the event name again and opens the auth fragment with no arguments.
        registerHandler("authentication", new JsBridgeHandler() {
            @Override
            public void onCall(String event, String args) {
                if ("authentication".equals(event)) {
                    ICDescFragment.this.startFragment(UCDoctorAuthFragment.class);
                }
            }
        });

    }

    static class ICDescWebViewClient extends BaseWebViewClient {

        /**
         * Soft, so the client does not keep the fragment reachable on its own. Once the reference
         * is cleared, page loads only run the base handling.
         */
        private SoftReference<ICDescFragment> fragmentRef;

        ICDescWebViewClient(BaseActivity context, ICDescFragment fragment) {
            super(context);
            this.fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The base handling runs before the status is pushed into the page.
            super.onPageFinished(view, url);
            ICDescFragment fragment = this.fragmentRef.get();
            if (fragment == null)
                return;
            fragment.sendUserStatus(url);
        }

    }

}
