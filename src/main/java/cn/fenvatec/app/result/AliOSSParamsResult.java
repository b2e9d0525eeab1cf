package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getAliOSSParams: only the common fields (nothing reads more).
 */
public class AliOSSParamsResult extends YLResult {
}
