package cn.fenvatec.app.result;

import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.common.result.YLResult;

/**
 * 病例分享说明（getCaseShareConfig）：一行一条.
 */
public class CaseShareConfigResult extends YLResult {

    private List<String> data;

    /**
     * Never null. Without data it returns a new empty list, which is not kept.
     */
    public List<String> getData() {
        return data == null ? new ArrayList<String>() : data;
    }
}
