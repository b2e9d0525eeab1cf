package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to adding, editing or saving a note: only the common fields.
 */
public class AddNoteResult extends YLResult {
}
