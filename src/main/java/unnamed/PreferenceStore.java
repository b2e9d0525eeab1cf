/*
 * Reads and writes long and string values in named SharedPreferences files opened in multi-process
 * mode, through one shared instance. Each call opens the named file, so one object serves any
 * number of preference files, and all four methods are synchronized on that instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统一读写SharedPreferences的类，以MODE_MULTI_PROCESS模式访问。
 * 现在有putLong,getLong,putString,getString这四个方法。
 */
public class PreferenceStore {

    public Context context;
    public volatile static PreferenceStore instance;

    /**
     * Double-checked locking on the volatile field creates a single instance. The Context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public synchronized void putLong(String name, String key, long v) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, v);
        // commit writes synchronously and returns only after the write finishes, unlike apply.
        editor.commit();
    }

    public synchronized long getLong(String name, String key, long defValue) {
	// Any failure while opening or reading, including a value stored under a different type,
	// returns defValue.
	try {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            return sp.getLong(key, defValue);
	} catch (Throwable t) {}
	return defValue;
    }

    public synchronized void putString(String name, String key, String v) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, v);
        editor.commit();
    }

    public synchronized String getString(String name, String key, String defValue) {
	try {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            return sp.getString(key, defValue);
	} catch (Throwable t) {}
	return defValue;
    }

}
