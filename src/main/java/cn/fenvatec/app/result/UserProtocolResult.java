/*
 * Reads is_protocol from an optional payload; showProtocol is true only when the payload exists
 * and is_protocol equals 0.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class UserProtocolResult extends YLResult {
    private Data data;

    public boolean showProtocol() {
        return data != null && data.showProtocol();
    }

    public static class Data {
        private int is_protocol;

        public boolean showProtocol() {
            return is_protocol == 0;
        }

    }


}
