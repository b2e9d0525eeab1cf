/*
 * Common response fields: a numeric code, a message, and a flag marking results served from cache.
 */
package com.dalritec.core.base.result;

public abstract class BaseResult {
    public int code;
    public String msg;
    public boolean mCache;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isCache() {
        return mCache;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }

    /**
     * Always true, and isError always false, whatever code holds, unless a subclass overrides
     * them.
     */
    public boolean isSuccess() {
        return true;
    }

    public boolean isError() {
        return false;
    }
}
