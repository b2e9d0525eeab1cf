/*
 * Adds nothing to SingleTaskActivity; all behaviour is inherited from it.
 */
package cn.fenvatec.app.consultation;

import cn.fenvatec.common.SingleTaskActivity;

public class PresPatientActivity extends SingleTaskActivity {
}
