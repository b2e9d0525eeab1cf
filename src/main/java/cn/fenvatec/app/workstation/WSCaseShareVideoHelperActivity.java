/*
 * A distinct activity type with the video record player's behavior unchanged.
 */
package cn.fenvatec.app.workstation;

public class WSCaseShareVideoHelperActivity extends WSVideoRecordPlayActivity {
}
