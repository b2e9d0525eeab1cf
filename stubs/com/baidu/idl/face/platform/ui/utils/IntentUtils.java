/*
 * Stand-in for the liveness pages' helper of the face SDK's UI (com.baidu.idl.face.platform.ui),
 * which no registry serves: it keeps the liveness pages that are open, by name, so that releasing
 * the SDK closes them.
 */
package com.baidu.idl.face.platform.ui.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntentUtils {

    private static final IntentUtils INSTANCE = new IntentUtils();
    private static final Map<String, Activity> OPEN_PAGES = new LinkedHashMap<>();

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    public static synchronized void addDestroyActivity(Activity activity, String name) {
        OPEN_PAGES.put(name, activity);
    }

    public static synchronized void removeDestroyActivity(String name) {
        OPEN_PAGES.remove(name);
    }

    /** Closes every liveness page still open. */
    public void release() {
        Activity[] pages;
        synchronized (IntentUtils.class) {
            pages = OPEN_PAGES.values().toArray(new Activity[0]);
            OPEN_PAGES.clear();
        }
        for (Activity page : pages) {
            if (!page.isFinishing()) {
                page.finish();
            }
        }
    }
}
