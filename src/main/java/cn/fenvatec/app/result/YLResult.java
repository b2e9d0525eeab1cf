package cn.fenvatec.app.result;

/**
 * Common base for this app's responses, so every result shares the BaseResult fields.
 */
public abstract class YLResult extends cn.fenvatec.common.result.YLResult {
}
