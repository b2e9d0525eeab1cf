package cn.fenvatec.app.result;

import cn.fenvatec.core.result.BaseResult;

/**
 * Common base for this app's responses, so every result shares the BaseResult fields.
 */
public abstract class YLResult extends BaseResult {
}
