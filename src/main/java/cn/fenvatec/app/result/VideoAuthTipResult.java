/*
 * Wraps an optional PopupResult.Popup payload: when it is missing, isPopup is false and the title
 * and content are "", otherwise each call forwards to the payload.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class VideoAuthTipResult extends YLResult {
    private PopupResult.Popup data;

    public boolean isPopup() {
        return data != null && data.isPop();
    }

    public String getTitle() {
        return data == null ? "" : data.getTitle();
    }

    public String getContent() {
        return data == null ? "" : data.getContent();
    }

}
