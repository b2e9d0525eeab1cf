/*
 * Wraps an optional phone payload; getPhone returns "" when the payload is missing, but null when
 * the payload exists without a phone.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class UserPhoneResult extends YLResult {
    private Data data;

    public String getPhone() {
        return data == null ? "" : data.getPhone();
    }

    public static class Data {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
