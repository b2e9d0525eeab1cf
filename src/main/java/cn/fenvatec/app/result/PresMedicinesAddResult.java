/*
 * Exposes drugId from the nested Data object; getDrugId returns "" only when data itself is null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresMedicinesAddResult extends YLResult {

    private Data data;

    public String getDrugId() {
        return data == null ? "" : data.drugId;
    }

    public static class Data {

        private String drugId;

        private Data() {
        }
        
    }

}
