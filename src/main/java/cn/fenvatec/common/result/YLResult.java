/*
 * Adds a ct field and maps response codes to outcomes. 200 is success, and 400, 401 and 402 are
 * errors. Any other code, such as 500, makes both isSuccess and isError return false.
 */
package cn.fenvatec.common.result;

import com.dalritec.core.base.result.BaseResult;

public abstract class YLResult extends BaseResult {
    public int ct;

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public static boolean isShotOff(int code) {
        return code == 400;
    }

    public static boolean isBanned(int code) {
        return code == 401;
    }

    public static boolean isReject(int code) {
        return code == 402;
    }

    @Override
    public boolean isError() {
        int code = getCode();
        // A code counts as an error only when it matches one of the three helpers.
        return isShotOff(code) || isBanned(code) || isReject(code);
    }

    @Override
    public boolean isSuccess() {
        return getCode() == 200;
    }

    public static class JSBridgeData {
        public String type;
    }
}
