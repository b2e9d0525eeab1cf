/*
 * Keeps the stamp picture as a string in the private "yiwangxinStamp" preferences, read and
 * written through a lazily created singleton. init binds the application context and runs a
 * one-time move of any stamp that PreferenceHelper holds into this store. The methods without a
 * context parameter use that bound context, so init or loadStampPic must run before them.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.utils.RSAUtil;

/**
 * 印模图片存储管理类
 */
public class StampPicStore {

    private static StampPicStore instance = null;

    private Context context;

    public static StampPicStore getInstance() {
        if (instance == null) {
            synchronized (StampPicStore.class) {
                if (instance == null) {
                    instance = new StampPicStore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        migrateStampPic(this.context);
    }


    /**
     * Binds the store to this context (running the one-time migration) before the stamp is read.
     */
    public void loadStampPic(Context context) {
        init(context);
    }

    public boolean hasStampPic(Context context) {
        return !TextUtils.isEmpty(getStampPic(context));
    }

    public boolean hasStampPic() {
        return hasStampPic(context);
    }

    public String getStampPic(Context context) {
        // Returns "" when nothing has been saved, and hasStampPic treats that as no stamp.
        return getPrefs(context).getString("stampPic", "");
    }

    public String getStampPic() {
        return getStampPic(context);
    }

    public void saveStampPic(Context context, String stampPicBase64) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("stampPic", stampPicBase64);
        // commit writes synchronously, so a read right after this sees the new value.
        editor.commit();
    }

    public void saveStampPic(String stampPicBase64) {
        saveStampPic(context, stampPicBase64);
    }

    public void clear3() {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            // Clearing also removes the migration flag, so the next init runs the migration again.
            prefs.edit().clear().commit();
        }
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("yiwangxinStamp", Context.MODE_PRIVATE);
    }

    private void migrateStampPic(Context context) {
        // The flag written below limits the migration to a single run, unless clear3 resets the
        // flag.
        if (getPrefs(context).getBoolean("stampPicHadDealError", false)) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("stampPicHadDealError", true);
        // This relies on the context that init bound just before; a stamp already present here is
        // kept, and the old one is only removed.
        if (!hasStampPic()) {
            String tmpPic = PreferenceHelper.getString("stampPic");
            if (!TextUtils.isEmpty(tmpPic)) {
                // If RSAUtil.decode gives an empty result, the raw stored value is copied
                // unchanged.
                String tmpPic2 = RSAUtil.decode(tmpPic);
                if (!TextUtils.isEmpty(tmpPic2)) {
                    tmpPic = tmpPic2;
                }
                editor.putString("stampPic", tmpPic);
            }
        }
        editor.commit();
        // The old key is removed whether or not its value was copied.
        PreferenceHelper.remove("stampPic");
    }


}
