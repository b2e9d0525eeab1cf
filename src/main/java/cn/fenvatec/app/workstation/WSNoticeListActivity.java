/*
 * Empty SingleTaskActivity subclass that the notice detail menu uses to host the notice list.
 */
package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SingleTaskActivity;

public final class WSNoticeListActivity extends SingleTaskActivity {
}
