package cn.org.bjca.sdk.core.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public final class ValidatorUtil {

    /**
     * Exactly 11 ASCII digits starting with 1: "12345678901" passes; "+8612345678901", spaces or
     * dashes do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private ValidatorUtil() {
    }

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
