package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SingleTaskActivity;

/**
 * 语音搜索列表
 */
public final class WSVoiceSearchListActivity extends SingleTaskActivity {

}
