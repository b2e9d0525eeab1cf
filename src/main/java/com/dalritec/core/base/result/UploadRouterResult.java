/*
 * Router upload reply whose path getter turns a null or empty path into "".
 */
package com.dalritec.core.base.result;

import android.text.TextUtils;

public class UploadRouterResult extends BaseResult {
    private String path;

    public String getPath() {
        return TextUtils.isEmpty(path) ? "" : path;
    }
}
