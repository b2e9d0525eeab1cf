package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SingleTaskResizeInputActivity;

/**
 * 语音搜索输入界面
 */
public class WSVoiceSearchInputActivity extends SingleTaskResizeInputActivity {

}
