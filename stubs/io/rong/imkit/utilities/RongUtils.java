// Stand-in for the io.rong IM SDK (IMKit utilities), which no registry serves: dp conversion and the ids
// the stand-in's code-built views carry (looked up by name in the app's resources so the app's R.id
// constants find them; a generated id when the app declares none).
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class RongUtils {
    private static final Map<String, Integer> GENERATED = new HashMap<>();

    private RongUtils() {
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The app's id resource of this name, or a fixed generated id when there is none. */
    public static synchronized int viewId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id != 0) return id;
        Integer generated = GENERATED.get(name);
        if (generated == null) {
            generated = View.generateViewId();
            GENERATED.put(name, generated);
        }
        return generated;
    }
}
