/*
 * Subclasses WSVideoRecordPlayActivity unchanged, giving it a separate activity class.
 */
package cn.fenvatec.app.workstation;

public class WSVideoRecordHelperActivity extends WSVideoRecordPlayActivity {

}
