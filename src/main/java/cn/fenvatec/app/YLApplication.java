package cn.fenvatec.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.im.IM;
import com.facebook.drawee.backends.pipeline.Fresco;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.wxapi.WXEntryActivity;
import cn.fenvatec.common.result.YLResult;
import unnamed.AppInitializer;
import unnamed.PermissionRequester;
import unnamed.QuestionerCallback;

/**
 * The app: sets up the preferences and folders at start, and holds the session steps that screens
 * share (save the login, back to the login screen, log out, restart).
 */
public class YLApplication extends BaseApplication {
    /**
     * The questioner of requests that no screen owns; its answers always reach the callback.
     */
    private static final QuestionerCallback APP_QUESTIONER = new QuestionerCallback() {
        @Override
        public String giveRequestId() {
            return "YLApplication-Questioner";
        }

        @Override
        public boolean responseCallbackable() {
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialized before any view that uses it is inflated, so this runs
        // before any screen opens.
        Fresco.initialize(this);
        // SP is set up first because the next line reads its debug flag.
        SP.getInstance().init(this);
        PermissionRequester.getInstance().init(this, "doctor-app", SP.getInstance().isDebug());
        WXEntryActivity.initWxApi(this);
        IM.getInstance().init(this, BuildConfig.BUILD_TYPE, "standin-im-app-key", "standin-im-app-key", "", "", "", "");
        // NotificationChannel exists only from Android 8.0 (API 26); earlier versions post without
        // a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the push notifications are posted on this channel
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "FenvaTec", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The preferences file is named after the package with "_settings" appended, and only this
        // app can open it.
        AppInitializer.initPreferences(this, getPackageName() + "_settings", Context.MODE_PRIVATE);
        SP.getInstance().initDirs(this);
        // A headset plugged in or out ends the microphone test (RecordTestVolumeFragment); the
        // state at registration (the sticky broadcast) is no change.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    notifyEvent("HeadsetPlugChanged", intent.getExtras());
                }
            }
        }, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    }

    public static YLApplication getInstance() {
        return (YLApplication) BaseApplication.getInstance();
    }

    public static QuestionerCallback currentQuestionerCallback() {
        return APP_QUESTIONER;
    }

    public static void saveAuthInfo(UserInfoResult.UserAuthInfo authInfo) {
        SP.getInstance().saveUserAuthInfo(authInfo);
    }

    /**
     * Closes every screen and opens the login screen with the extras ("From", "Msg").
     */
    public static void gotoLogin(Bundle extras) {
        getInstance().pushActivity(LoginActivity.class, extras);
    }

    /**
     * The session is over: the user data is cleared and the login screen opens.
     */
    public static void loginAgain() {
        // The data is cleared before the login screen opens, so that screen starts with no saved
        // session.
        SP.getInstance().clearUserData();
        gotoLogin(null);
    }

    /**
     * This does not end the process; it does exactly what loginAgain does.
     */
    public static void exitApp() {
        loginAgain();
    }

    /**
     * The app goes through the launcher again, so guide, login and status routing all run anew;
     * this clears no user data.
     */
    public static void restartApp() {
        getInstance().pushActivity(WelcomeActivity.class, null);
    }

    /**
     * A forced logout (400), a ban (401) or a rejection (402) from the server sends the user back
     * to the login screen, which tells the user why.
     */
    @Override
    public void onQuestionerError(int errorCode, String errorMsg) {
        String from;
        if (YLResult.isShotOff(errorCode)) {
            from = "YLApplication.ShotOff";
        } else if (YLResult.isBanned(errorCode)) {
            from = "YLApplication.Banned";
        } else if (YLResult.isReject(errorCode)) {
            from = "YLApplication.Reject";
        } else {
            // Any other error code leaves the session and the current screen as they are.
            return;
        }
        // As in loginAgain, the data is cleared before the login screen opens. "From" carries the
        // cause and "Msg" the server's message.
        SP.getInstance().clearUserData();
        Bundle extras = new Bundle();
        extras.putString("From", from);
        extras.putString("Msg", errorMsg);
        gotoLogin(extras);
    }
}
