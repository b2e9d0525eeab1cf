package cn.fenvatec.app.workstation.yaoqi;

import cn.fenvatec.app.workstation.WSVideoRecordPlayActivity;

/**
 * Player screen of a recorded pharma video. All immersive-mode behavior comes from the base class.
 */
public class WSYaoQiVideoRecordPlayerActivity extends WSVideoRecordPlayActivity {
}
