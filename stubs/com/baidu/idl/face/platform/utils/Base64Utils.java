/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * base64 helpers on android.util.Base64 (the flags are android.util.Base64's).
 */
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
