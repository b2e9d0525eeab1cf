/*
 * Returns the id from the nested data object, or "" when data is null; a null id passes through
 * unchanged.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class PresMedicinesAddBResult extends YLResult {

    private Data data;

    public String getId() {
        return data == null ? "" : data.id;
    }

    public static class Data {

        private String id;

        private Data() {
        }

    }

}
