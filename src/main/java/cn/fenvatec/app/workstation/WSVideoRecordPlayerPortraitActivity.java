/*
 * Portrait player screen that takes all its behavior from WSVideoRecordPlayActivity.
 */
package cn.fenvatec.app.workstation;

public class WSVideoRecordPlayerPortraitActivity extends WSVideoRecordPlayActivity {
}
