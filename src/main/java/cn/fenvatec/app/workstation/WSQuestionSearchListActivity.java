/*
 * Empty final SingleTaskActivity, used here as the host when the search list fragment is started.
 */
package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SingleTaskActivity;

public final class WSQuestionSearchListActivity extends SingleTaskActivity {}
