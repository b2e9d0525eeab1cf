/*
 * IM login response whose nested data holds the Rong app key, token and user id.
 */
package com.dalritec.core.base.result;

public class IMInfoResult extends BaseResult {

    private Data data;

    /**
     * Each getter returns an empty string when data is absent; when data is present but a field is
     * null, it returns null.
     */
    public String getRongAppKey() {
        return data == null ? "" : data.appKey;
    }

    public String getRongToken() {
        return data == null ? "" : data.token;
    }

    public String getRongUserId() {
        return data == null ? "" : data.userId;
    }

    public static class Data {
        // [[ 融云
        private String appKey;
        private String token;
        private String userId;
        // ]]

        private Data() {
        }
    }
}
