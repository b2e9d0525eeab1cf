/*
 * Result type adding one public, mutable version string to YLResult.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class TestResult extends YLResult {
    public String version;
}
