/*
 * Decides which screen follows the welcome flow from the user status held by SP, optionally asking
 * the server first. fetchOrRoute is the entry point: with a network it calls fetchUserStatus,
 * whose callbacks close the loading dialog and usually call route, which delegates to
 * routeByStatus. Without a network it closes the dialog and routes on the stored status at once.
 * routeByStatus maps status and authentication codes to helpers that start a main, login or
 * result-fragment screen, finish the current activity and apply a fade transition.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.AccountResultFailFragment;
import cn.fenvatec.app.main.AuthResultFailFragment;
import cn.fenvatec.app.main.AuthResultIngFragment;
import cn.fenvatec.app.main.AuthResultNoneFragment;
import cn.fenvatec.app.main.GuideActivity;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;

import com.dalritec.core.base.BaseActivity;

import retrofit2.Call;

/**
 * 欢迎页面用户状态获取及跳转
 *
 */

public class WelcomeRouter {

    /**
     * Reads only what SP already holds and makes no request, so callers wanting fresh data use
     * fetchOrRoute.
     */
    public static void route(final BaseActivity activity){
        routeByStatus(activity);
    }

    public static void fetchUserStatus(final BaseActivity activity){
        // The callback never reads fields of the result beyond isError, because routing reads SP
        // afterwards.
        SP.getInstance().fetchUserStatus(activity, new ApiCallback<UserStatusResult>() {
            @Override
            public void onRequest(Call<UserStatusResult> call) {
                Logger2.log("WelcomeUtil", call.toString());
            }

            @Override
            public void onWaiting(Call<UserStatusResult> call) {
                Logger2.log("WelcomeUtil", call.toString());
            }

            @Override
            public void onResponse(Call<UserStatusResult> call, UserStatusResult result) {
                Logger2.log("WelcomeUtil",call.toString());
                activity.closeSimpleLoadDialog();
                // A null or non-error result routes; an error result only closes the dialog and
                // leaves the activity where it is.
                if (result == null || !result.isError()){
                    route(activity);
                }
            }

            @Override
            public void onFailure(Call<UserStatusResult> call, Throwable error) {
                Logger2.log("WelcomeUtil",call.toString());
                activity.closeSimpleLoadDialog();
                // A failed request still routes, using whatever status SP holds at that moment.
                route(activity);
            }

            @Override
            public void onNoNetwork(Call<UserStatusResult> call) {
                // The dialog closes but no routing happens here, so the current screen stays.
                activity.closeSimpleLoadDialog();
            }
        });
    }

    /**
     * Status 1 shows a toast with a loginAgain action; 0 and 6 open main; 7 shows account failure;
     * 4 branches on authentication status; any other value, or no stored info, opens login.
     */
    public static void routeByStatus(BaseActivity activity) {
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        if (info != null) {
            int status = info.getUserStatus();
            if (status == 1) {
                // The Runnable is handed to toast rather than run here, so loginAgain happens only
                // when toast invokes it.
                activity.toast(activity.getString(R.string.tip_text_b), new Runnable() {
                    @Override
                    public void run() {
                        YLApplication.loginAgain();
                    }
                });
            } else if (status == 6) {
                openMain(activity);
            } else if (status == 7) {
                showAccountFail(activity, info.getAuthenResaon());
            } else if (status == 0) {
                openMain(activity);
            } else if (status == 4) {
                // Example: authentication status 2 shows the pending fragment, while 5 falls
                // through to openLogin.
                int type = info.getAuthenStatus();
                if (type == 0) {
                    showAuthNone(activity, info.getInvitName(), info.getInvitAmount());
                } else if (type == 1) {
                    openMain(activity);
                } else if (type == 2) {
                    showAuthPending(activity);
                } else if (type == 3) {
                    showAuthFail(activity, info.getAuthenResaon());
                } else {
                    openLogin(activity);
                }
            } else {
                openLogin(activity);
            }
        } else {
            openLogin(activity);
        }
    }

    /**
     * 请求用户状态并根据用户状态进行跳转
     */
    public static void fetchOrRoute(BaseActivity activity) {
        // Offline, the dialog must be closed here, since the fetch callbacks that otherwise close
        // it never run.
        if( activity.hasConnectedNetwork() ) {
            fetchUserStatus(activity);
        } else {
            activity.closeSimpleLoadDialog();
            routeByStatus(activity);
        }
    }

    public static void showAccountFail(BaseActivity activity, String reason) {
        WelcomeActivity.doNothing();
        LoginActivity.noop();
        GuideActivity.doNothing();
        Bundle bundle = new Bundle();
        // The reason travels under the literal key "Reason"; Bundle stores a null reason as null.
        bundle.putString("Reason", reason);
        // The result helpers start their target first, then finish this activity, and set the fade
        // transition last so it applies to this switch.
        activity.startFragment(AccountResultFailFragment.class, bundle);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showAuthFail(BaseActivity activity, String reason) {
        WelcomeActivity.doNothing();
        LoginActivity.noop();
        GuideActivity.doNothing();
        Bundle bundle = new Bundle();
        bundle.putString("Reason", reason);
        activity.startFragment(AuthResultFailFragment.class, bundle);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showAuthPending(BaseActivity activity) {
        WelcomeActivity.doNothing();
        LoginActivity.noop();
        GuideActivity.doNothing();
        activity.startFragment(AuthResultIngFragment.class);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showAuthNone(BaseActivity activity, String name, String money) {
        WelcomeActivity.doNothing();
        LoginActivity.noop();
        GuideActivity.doNothing();
        Bundle bundle = new Bundle();
        // Invitation name and amount travel under the literal keys "Name" and "Money", so the
        // reading side must use the same strings.
        bundle.putString("Name", name);
        bundle.putString("Money", money);
        activity.startFragment(AuthResultNoneFragment.class, bundle);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openGuide(BaseActivity activity) {
        // Returning early when already on GuideActivity keeps the guide from restarting and
        // finishing itself.
        if ( activity instanceof GuideActivity ) return;
        WelcomeActivity.doNothing();
        activity.startActivity(new Intent(activity, GuideActivity.class));
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openLogin(BaseActivity activity) {
        // Only from WelcomeActivity is LoginActivity started directly; from any other screen
        // YLApplication.loginAgain handles it, and this activity is not finished here.
        if ( activity instanceof WelcomeActivity ) {
            WelcomeActivity.doNothing();
            GuideActivity.doNothing();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            GuideActivity.doNothing();
            YLApplication.loginAgain();
        }
    }

    public static void openMain(BaseActivity activity) {
        // Returning early on MainActivity avoids launching a second main screen and finishing the
        // current one when routing runs from inside it.
        if ( activity instanceof MainActivity ) return;
        WelcomeActivity.doNothing();
        LoginActivity.noop();
        GuideActivity.doNothing();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
