/*
 * Reads presId through the nested Data object.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresCreateResult extends YLResult {

    public static class Data {

        private String presId;
        
        public String getPresId() {
            return presId;
        }

    }

    private Data data;
    
    /**
     * Gives "" only when data is null; a Data without presId yields null.
     */
    public String getPresId() {
        return data == null ? "" : data.getPresId();
    }

}
