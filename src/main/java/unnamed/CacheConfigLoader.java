/*
 * Builds and publishes a cached configuration on a background task: it gets the qz2 held through
 * cacheRef, fills unset parts (g, a four-hour h, a default i, then f built from h and i) and hands
 * it to c0.c. The work runs inside a lock on the class, so overlapping load calls are applied one
 * after another.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.a.c0;
import com.amap.api.services.a.f0;
import com.amap.api.services.a.g;
import com.amap.api.services.a.h0;
import com.amap.api.services.a.j;
import com.amap.api.services.a.p;
import com.amap.api.services.a.s;

import java.lang.ref.WeakReference;

/**
 * 在后台线程中准备并提交 qz2 配置
 */
public class CacheConfigLoader {
    public static WeakReference<qz2> cacheRef;

    public static void load(final Context context) {
        //线程池
        s.n().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (CacheConfigLoader.class) {
                    qz2 config = f0.a(cacheRef);
                    f0.e(context, config, wv2.h,
                            50, 100 * 1024, "10");
                    if (config.g == null) {
                        // The key is the first non-empty result of resolveKey's four lookups.
                        String key = getStoredKey(context);
                        config.g = new q03(new h0(context, new c13(), new zu2(
                                new p(new fv2())), 
                                "WImFwcG5hbWUiOiIlcyIsInBrZyI6IiVzIiwiZGl1IjoiJXMi", g.c(context), 
                                g.e(context), key));
                    }

                    //4 小时
                    config.h = 4 * 3600 * 1000;

                    if (TextUtils.isEmpty(config.i)) {
                        config.i = "eKey";
                    }
                    // f is created after h and i are settled because its constructor receives
                    // both; building it earlier would pass the old values.
                    if (config.f == null) {
                        config.f = new s23(context, config.h,
                                config.i,
                                new f13(5,
                                        config.a, new w23(context, false)));
                    }

                    c0.c(config);
                }
            }
        });
    }


    public static String getStoredKey(Context context) {
        return resolveKey(context);
    }

    /**
     * Tries four sources in order and returns the first non-empty one; the last lookup is returned
     * unchecked, so the result can still be empty or null.
     */
    public static String resolveKey(Context context) {
        String key = j.J(context);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        key = j.w(context);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        key = j.B(context);
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        key = j.m(context);
        return key;
    }
}
