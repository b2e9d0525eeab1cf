/*
 * Activity type with no members of its own; all behavior comes from WSVideoRecordPlayActivity.
 */
package cn.fenvatec.app.workstation;

public class WSCaseShareVideoRecordDemoActivity extends WSVideoRecordPlayActivity {
}
