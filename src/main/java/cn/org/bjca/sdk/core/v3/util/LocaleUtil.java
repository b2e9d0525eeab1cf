package cn.org.bjca.sdk.core.v3.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * SDK 页面语言：setLanguage 设定（如 "zh"、"en"、"zh-CN"），未设定时跟随系统。
 */
public final class LocaleUtil {

    private static String language;

    private LocaleUtil() {
    }

    public static void setLanguage(String lang) {
        // Applies to contexts wrapped after this call. Null or "" means follow the system.
        language = lang;
    }

    public static Context wrapContext(Context context) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        // forLanguageTag wants hyphens, so "zh_CN" becomes "zh-CN".
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        // A copy, so the original context's configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
