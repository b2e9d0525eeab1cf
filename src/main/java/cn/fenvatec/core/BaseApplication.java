/*
 * Keeps every BaseActivity in creation order, using the activity lifecycle callbacks, and passes
 * application-wide events to them. The static list grows in onActivityCreated and shrinks in
 * onActivityDestroyed. The restart methods empty it completely. The last entry counts as the top,
 * and it is copied into a soft-reference cache before each call aimed at the top. Local
 * broadcasts, connectivity changes, ringing calls and permission results reach the activities by
 * walking the list from newest to oldest. The receivers and the call listener are set up in
 * onCreate, so nothing is delivered before then.
 */
package cn.fenvatec.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.FragmentConfig;
import unnamed.Module;
import unnamed.R;
import unnamed.SystemChecks;

/**
 * <p><b>描述：</b>Application基类</p>
 * 统一管理已创建的BaseActivity
 */
public abstract class BaseApplication<Config extends FragmentConfig> extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in the constructor rather than in onCreate, so getInstance already works while the
     * subclass's createConfig and onCreate run.
     */
    private static BaseApplication instance;

    /**
     * Stays null unless createConfig is overridden; every observer add and delete is skipped in
     * that case.
     */
    protected @Nullable
    Config config;

    /**
     * Called from the constructor, before the subclass's own field initialisers have run, so an
     * override must not rely on subclass fields.
     */
    @Nullable
    protected Config createConfig() {
        return null;
    }

    // 已创建的BaseActivity，按创建顺序保存，最后一个为栈顶
    private static ArrayList<BaseActivity> activities;

    /**
     * Cache of the last entry in activities, refreshed only by updateTopActivity. When activities
     * is empty it is set to null.
     */
    private static SoftReference<BaseActivity> activeActivityRef;

    /**
     * Both receivers register themselves in their constructors during onCreate and are
     * unregistered in onTerminate.
     */
    private LocalBroadcastReceiver localReceiver;
    private ConnectivityReceiver connectivityReceiver;

    public static BaseApplication getInstance() {
        return instance;
    }

    public BaseApplication() {
        super();

        instance = this;
        // Replaced on each construction, so a new list starts empty.
        activities = new ArrayList<>();

        config = createConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This registration is what makes onActivityCreated fire, and that method is the only
        // place where activities grows.
        registerActivityLifecycleCallbacks(this);

        localReceiver = new LocalBroadcastReceiver(this);
        connectivityReceiver = new ConnectivityReceiver(this);

        // Call-state listening is set up only if SystemChecks.canReadPhoneState() is true at this
        // moment; it is not retried later.
        registerPhoneStateListener();
    }

    @Override
    public void onTerminate() {
        // Null checks cover a terminate that arrives without a completed onCreate.
        if (localReceiver != null) {
            localReceiver.unregister();
        }
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister();
        }
        super.onTerminate();
    }

    /**
     * 自定义Activity框架，请使用afterActivityCreated
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only BaseActivity instances are tracked and observed; other activities still reach
        // afterActivityCreated.
        if (activity instanceof BaseActivity) {
            // 保存已创建的Activity
            activities.add((BaseActivity) activity);
        }
        if (config != null && activity instanceof BaseActivity) {
            config.addObserver((BaseActivity) activity);
        }

        // Runs after the activity joins the list, so within this hook it is already the top.
        afterActivityCreated(activity, savedInstanceState);
    }

    /**
     * Activity创建时调用
     *
     * @param activity 回调拥有者
     * @param savedInstanceState 上一保存状态
     */
    protected void afterActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    /**
     * 自定义Activity框架，请使用afterActivityDestroyed
     */
    @Override
    public final void onActivityDestroyed(final Activity activity) {
        if (activity instanceof BaseActivity) {
            // 移除已销毁的Activity
            activities.remove(activity);
        }
        // 移除配置观察者
        if (config != null && activity instanceof BaseActivity) {
            config.deleteObserver((BaseActivity) activity);
        }

        // By now the activity is out of the list and no longer observes the config.
        afterActivityDestroyed(activity);
    }

    /**
     * Activity销毁时调用
     *
     * @param activity 回调拥有者
     */
    protected void afterActivityDestroyed(final Activity activity) {
    }

    /**
     * These remaining callbacks are final no-ops, so subclasses cannot react to resume, pause,
     * start, stop or save-state through this class.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * 发送消息到栈顶Activity
     * @param action 消息类型
     * @param message 消息内容
     */
    public static void sendToTopActivity(final String action, String message) {
        // Recomputes the top before every send. With no tracked activities the reference is
        // null and the message is dropped.
        updateTopActivity();
        BaseActivity activity = activeActivityRef == null ? null : activeActivityRef.get();
        if (activity != null) {
            // The top is the newest tracked activity, whether or not it is currently resumed.
            activity.handleMessage(action, message);
        }
    }

    /**
     * 权限结果
     * 子类可重写，建议调用super.onPermissionResult(permission, grantAble)，方便调试
     * @param permission 申请的权限
     * @param grantAble 是否通过，true-通过
     */
    public void onPermissionResult(final String permission, final boolean grantAble) {
        Logger2.log(getClass().getName(), "onRequestPermissionsResult : " + permission + (grantAble ? "true" : "false"));
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 重启应用并显示Fragment
     * @param clazzFragment 显示的Fragment
     * @param clazzActivity 容纳新Fragment的Activity
     * @param args 新Fragment的Argument
     */
    public void restartWithFragment(Class<BaseFragment> clazzFragment, Class<BaseActivity> clazzActivity, Bundle args) {
        // Iterates over a copy, so changes to the list while activities are finishing cannot
        // disturb the loop.
        ArrayList<BaseActivity> removeActivities = new ArrayList<>(activities);
        for (BaseActivity activity: removeActivities) {
            if(activity == null)
                continue;

            activity.finish();
            // Zero for both animation resources suppresses the transition animation.
            activity.overridePendingTransition(0, 0);
        }
        // Cleared at once so that calls aimed at the top stop reaching finishing activities; their
        // later onActivityDestroyed removals find nothing to remove.
        activities.clear();

        // 未指定Activity时使用UniversalActivity
        Class<?> starterClass = clazzActivity == null ? UniversalActivity.class : clazzActivity;

        Intent starter = new Intent(this, starterClass);
        // NEW_TASK is required when starting an activity from the Application context rather than
        // from an Activity.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fragment travels as its fully qualified class name under "fragment", and args as a
        // nested Bundle under "args".
        starter.putExtra("fragment", clazzFragment.getName());
        if(args != null) {
            starter.putExtra("args", args);
        }
        startActivity(starter);
    }

    /**
     * 重启应用并显示Activity
     * @param clazzActivity 容纳新Activity
     * @param args 新Activity的Extras
     */
    public void restartActivity(Class<BaseActivity> clazzActivity, Bundle args) {
        ArrayList<BaseActivity> removeActivities = new ArrayList<>(activities);
        for (BaseActivity activity: removeActivities) {
            if(activity == null)
                continue;

            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
        activities.clear();

        // Unlike restartWithFragment, this has no default activity, and args are merged as
        // top-level extras instead of being nested.
        Intent starter = new Intent(this, clazzActivity);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(args != null) {
            starter.putExtras(args);
        }
        startActivity(starter);
    }

    /**
     * 设置Content布局
     * @return Content布局Id
     */
    @LayoutRes
    protected int getContentLayout() {
        // Inflating layout 0 fails, so resolveContentLayout falls back to the default mask layout
        // unless this is overridden.
        return 0;
    }

    /**
     * 设置默认的窗体容器
     * @return Fragment的容器Id
     */
    @IdRes
    protected int getContainerId(){
        return 0;
    }

    /**
     * 模块列表
     *
     * @return 模块列表
     */
    public List<Module> getModuleList() {
        // Null by default, so callers must handle a missing module list.
        return null;
    }

    /**
     * Package-private entry point for classes in this package; subclasses override only the public
     * onEventStart and onEventStop hooks.
     */
    final void dispatchEventStart(final String event) {
        onEventStart(event);
    }

    public void onEventStart(final String event) {
    }

    final void dispatchEventStop(final String event) {
        onEventStop(event);
    }

    public void onEventStop(final String event) {
    }

    /**
     * 发送APP内部广播
     * 使用LocalBroadcastReceiver作为广播Action
     * @param action 操作命令
     * @param args 操作参数
     */
    public void sendLocalBroadcast(String action, Bundle args) {
        // A null or empty action is silently dropped. The intent action is
        // LocalBroadcastReceiver's simple name, which its filter matches; the caller's action
        // travels in the "Action" extra.
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(LocalBroadcastReceiver.class.getSimpleName());
            intent.putExtra("Action", action);
            if(args != null){
                intent.putExtra("Args", args);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * 交由栈顶Activity执行操作，无栈顶Activity时直接执行
     * @param action 传给栈顶Activity的操作
     */
    public void runOnTopActivity(final String action, Runnable authorizedRunnable) {
        // With no tracked activity the runnable runs at once on the caller's thread with no
        // permission step; otherwise the top activity handles it through runWithPermission.
        updateTopActivity();
        if (activeActivityRef == null || activeActivityRef.get() == null) {
            if (authorizedRunnable != null) {
                authorizedRunnable.run();
            }
            return;
        }
        activeActivityRef.get().runWithPermission(action, authorizedRunnable);
    }

    /**
     * Example: with [A, B, C] tracked the cache points to C; after C is destroyed, the next call
     * points it to B, and with an empty list it becomes null.
     */
    private static void updateTopActivity() {
        if (activities.size() > 0) {
            activeActivityRef = new SoftReference<>(activities.get(activities.size() - 1));
        } else {
            activeActivityRef = null;
        }
    }

    final void dispatchRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Bounded by both array lengths, so a mismatch is cut to the shorter one. Each pair goes
        // to onPermissionResult first, then the full arrays go to every tracked activity, newest
        // first.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity == null)
                continue;

            activity.onPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * 尝试加载内容布局
     * 失败则返回默认蒙版布局
     * @return 可用的布局
     */
    final @LayoutRes
    int resolveContentLayout() {
        int contentLayout = getContentLayout();
        try{
            // Inflated only to test that the layout resolves, and the view is thrown away. Any
            // exception, including the default id 0, switches to the bundled mask layout.
            LayoutInflater.from(this).inflate(contentLayout, null, false);
        } catch (Exception e) {
            contentLayout = R.layout.view_application_default_content_mask;
        }
        return contentLayout;
    }

    final void dispatchLocalBroadcast(final String action, Bundle args) {
        // Walks by index from newest to oldest and skips null entries.
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity == null)
                continue;

            activity.onLocalBroadcast(action, args);
        }
    }

    /**
     * type is the ConnectivityManager type of the active connected network.
     */
    private void dispatchNetworkType(int type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity == null)
                continue;

            activity.onNetworkConnected(type);
        }
    }

    private void dispatchNetworkDisconnected() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity == null)
                continue;

            activity.onNetworkDisconnected();
        }
    }

    private void registerPhoneStateListener() {
        if (SystemChecks.canReadPhoneState()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * A static nested class, so it reads the static activities list directly and holds no
     * application reference.
     */
    static final class CallStateListener extends PhoneStateListener {
        private CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only ringing is forwarded; idle and off-hook changes are ignored, and the incoming
            // number is not passed on.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    BaseActivity activity = activities.get(i);
                    if(activity == null)
                        continue;
                    activity.onIncomingCall();
                }
            }
        }
    }

    /**
     * Holds the application softly and registers with LocalBroadcastManager in its constructor, so
     * it receives what sendLocalBroadcast sends.
     */
    static class LocalBroadcastReceiver extends BroadcastReceiver {
        private SoftReference<BaseApplication> applicationRef;

        LocalBroadcastReceiver(BaseApplication application) {
            applicationRef = new SoftReference<>(application);
            register();
        }

        public void unregister() {
            BaseApplication app = applicationRef.get();
            if (app != null) {
                LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
            }
        }

        private void register() {
            BaseApplication app = applicationRef.get();
            if (app != null) {
                IntentFilter localFilter = new IntentFilter();
                localFilter.addAction(LocalBroadcastReceiver.class.getSimpleName());

                LocalBroadcastManager.getInstance(app).registerReceiver(this, localFilter);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocalBroadcastReceiver.class.getSimpleName().equals(intent.getAction())) {
                String action = intent.getStringExtra("Action");
                // Args is null when the sender passed no Bundle.
                Bundle args = intent.getBundleExtra("Args");
                if (applicationRef.get() != null) {
                    applicationRef.get().dispatchLocalBroadcast(action, args);
                }
            }
        }
    }

    static class ConnectivityReceiver extends BroadcastReceiver {
        private SoftReference<BaseApplication> applicationRef;

        public ConnectivityReceiver(BaseApplication application) {
            applicationRef = new SoftReference<>(application);
            register();
        }

        public void unregister() {
            BaseApplication app = applicationRef.get();
            if (app != null) {
                app.unregisterReceiver(this);
            }
        }

        private void register() {
            BaseApplication app = applicationRef.get();
            if (app != null) {
                IntentFilter connectFilter = new IntentFilter();
                connectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                app.registerReceiver(this, connectFilter);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // A network that exists but is not connected is reported as a disconnect.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // 发送网络类型
                BaseApplication app = applicationRef.get();
                if (app != null) {
                    app.dispatchNetworkType(activeNetwork.getType());
                }
            } else {
                BaseApplication app = applicationRef.get();
                if (app != null) {
                    app.dispatchNetworkDisconnected();
                }
            }
        }
    }
}
