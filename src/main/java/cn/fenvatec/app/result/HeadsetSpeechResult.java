/*
 * Response type with no payload beyond the inherited result fields.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class HeadsetSpeechResult extends YLResult {

    public HeadsetSpeechResult() {
    }
}
