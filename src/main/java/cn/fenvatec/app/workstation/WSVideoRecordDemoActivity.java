package cn.fenvatec.app.workstation;

/**
 * 视频录制
 */
public class WSVideoRecordDemoActivity extends WSVideoRecordPlayActivity {
}
