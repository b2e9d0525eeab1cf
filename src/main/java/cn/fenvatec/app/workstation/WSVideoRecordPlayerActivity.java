/*
 * Concrete subclass with no members, making the abstract playback activity instantiable.
 */
package cn.fenvatec.app.workstation;

public class WSVideoRecordPlayerActivity extends WSVideoRecordPlayActivity {
}
