/*
 * Persists settings in the private shared preferences file "yiWangXinData", reached through an
 * application Context held weakly after init. Strings pass through encode on write and decode on
 * read. Booleans, ints, longs and floats are stored as they are, and any other type is stored as
 * Gson JSON text. Writes commit synchronously. With no context held, every write is skipped and
 * every read returns its default. On init, Migration copies the older "ywqData" file into the
 * current one a single time.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.sdk.core.utils.RSAUtil;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PreferenceHelper {

    public static final class Migration{

        //将ywqData中的数据迁移到yiWangXinData，只执行一次
        public static void migrate() {
            // getAppPrefs is null until init sets the context, so migrate has to run from init or
            // after it.
            boolean hadComp341 = getAppPrefs().getBoolean(KEY_HAD_COMPATIBLE_341, false);
            if (hadComp341){
                return;
            }
            SharedPreferences ywqPrefs = getYwqPrefs();
            Map<String, ?> all = ywqPrefs.getAll();
            // Each old entry is rewritten through putValue. String values are therefore encoded on
            // the way in, and types such as string sets become JSON.
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                putValue(entry.getKey(),entry.getValue());
            }
            // The flag is written before the old file is cleared, so later calls return at the
            // check above.
            putValue(KEY_HAD_COMPATIBLE_341,true);
            ywqPrefs.edit().clear().apply();
        }
    }

    /**
     * Held weakly so this static field does not pin the application context. Once the context is
     * collected, both prefs getters return null.
     */
    private static WeakReference<Context> contextRef;

    private static final String prefs_name = "yiWangXinData";

    private static final String prefs_name_ywq = "ywqData";

    private static SharedPreferences openYiWangXinPrefs() {
        if (contextRef!=null&&contextRef.get()!=null){
            return contextRef.get().getApplicationContext().getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * The application's context is kept (a new application, as each test has, replaces it); later
     * calls still run the migration, which returns early once it has already finished.
     */
    public static void init(Context context) {
        if (contextRef==null||contextRef.get()!=context.getApplicationContext()){
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
        Migration.migrate();
    }

    public static SharedPreferences getAppPrefs(){
        return openYiWangXinPrefs();
    }

    public static SharedPreferences getYwqPrefs(){
        return openYwqPrefs();
    }

    private static SharedPreferences openYwqPrefs() {
        if (contextRef!=null&&contextRef.get()!=null){
            return contextRef.get().getApplicationContext().getSharedPreferences(prefs_name_ywq, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * A null value writes nothing and leaves any old value in place. The prefs fetched here are
     * used only by the JSON branch. Example: a Double or a Set matches none of the checks below
     * and is stored as its JSON text.
     */
    public static void putValue(String key, Object object) {

        SharedPreferences prefs = getAppPrefs();

        if (object == null) {
            return;
        }

        if (object instanceof Boolean) {
            boolean value = Boolean.valueOf(object.toString());
            putBoolean(key, value);
            return;
        }

        if (object instanceof String) {
            putString(key, (String) object);
            return;
        }
        if (object instanceof Integer) {
            putInt(key, Integer.parseInt(String.valueOf(object)));
            return;
        }
        if (object instanceof Long) {
            putLong(key, Long.parseLong(String.valueOf(object)));
            return;
        }

        if (object instanceof Float) {
            putFloat(key, Float.parseFloat(String.valueOf(object)));
            return;
        }

        //其他类型转成JSON来存取
        String value = new Gson().toJson(object);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }


    public static String getString(String key) {
        SharedPreferences prefs = getAppPrefs();
        String value = "";
        if (prefs != null) {
            value = prefs.getString(key, "");
        }
        return decode(value);
    }

    public static boolean getBoolean(String key) {
        boolean value = false;
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            value = prefs.getBoolean(key, false);
        }
        return value;
    }

    /**
     * A missing key or missing context gives -1; PinManager uses this negative value to treat a
     * kept PIN with no expiry as expired.
     */
    public static long getLong(String key) {
        SharedPreferences prefs = getAppPrefs();
        long value = -1l;
        if (prefs != null) {
            value = prefs.getLong(key, -1l);
        }
        return value;
    }

    public static void clear() {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Returns the result of commit, or false when no context is held.
     */
    public static boolean remove(String key) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            return editor.commit();
        }
        return false;
    }

    /**
     * Only String writes go through encode, so these values should be read back with getString.
     */
    public static void putString(String key, String value) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, encode(value));
            edit.commit();
        }
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void putFloat(String key, float value) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(key, value);
            edit.commit();
        }
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    /**
     * Both directions delegate to RSAUtil; getString applies decode to every value it reads.
     */
    public static String encode(String value) {
        return RSAUtil.encode(value);
    }

    public static String decode(String enCode) {
        return RSAUtil.decode(enCode);
    }

    /**
     * Flag in the current prefs file recording that migrate has finished.
     */
    private static final String KEY_HAD_COMPATIBLE_341 = "hadCompatible341";
}
