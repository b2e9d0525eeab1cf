package com.dalritec.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the created activities (the last is on top), sends events to them, and
 * opens screens from outside an activity.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in the constructor as well as in onCreate, so getInstance is not null once the
     * Application object exists, even before onCreate runs.
     */
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    public BaseApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public List<Activity> getActivities() {
        // A copy, so callers can loop over it while lifecycle callbacks add or remove activities.
        return new ArrayList<>(activities);
    }

    public Activity getTopActivity() {
        // The most recently created activity, not necessarily the resumed one. Null when none is
        // alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivities() {
        for (Activity activity : getActivities()) {
            activity.finish();
            // Zero resources turn off the exit animation, so the screens close without a
            // transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Sends an event to every live activity, the newest first; a BaseActivity hands it on to its
     * fragments.
     */
    public void notifyEvent(String event, Bundle args) {
        List<Activity> list = getActivities();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (activity instanceof BaseActivity) {
                ((BaseActivity<?>) activity).dispatchEvent(event, args);
            }
        }
    }

    /**
     * Closes every screen and opens the activity with the extras as the new task's root.
     */
    public void pushActivity(Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The activities to finish are copied now, so the activity started next is not among them.
        finishAllActivities();
        startActivity(intent);
    }

    /**
     * Hands the extras to the running instance of the activity (onNewIntent), or starts it.
     */
    public void notifyActivity(Class<? extends Activity> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        // CLEAR_TOP with SINGLE_TOP gives an existing instance the intent in onNewIntent and
        // finishes the activities above it. Without an existing instance, a new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Opens the fragment in a new host activity, by the "fragment" and "args" extras that
     * BaseActivity reads.
     */
    public void startFragment(Class<?> fragment, Class<? extends Activity> activity, Bundle args) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These keys must match the extras the host activity reads. The fragment travels as its
        // class name.
        intent.putExtra("fragment", fragment.getName());
        if (args != null) {
            intent.putExtra("args", args);
        }
        startActivity(intent);
    }

    /**
     * A questioner reported a server error code; the app decides what follows.
     */
    public void onQuestionerError(int errorCode, String errorMsg) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The list keeps creation order, so the last entry is the newest. getTopActivity and
        // notifyEvent both rely on this.
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
