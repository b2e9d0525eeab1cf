package unnamed;

import android.view.View;

/**
 * Tells a doctor who must sign with a CA certificate that none is on this device yet; confirming downloads it.
 */
public class CheckBjcaCertDialog extends UcTipDialog {
    @Override
    protected void showTip(View view) {
        // The texts are fixed here, not taken from resources or the arguments.
        show(this, view, "CA证书", "您的CA证书尚未下载到本机，签名前请先下载证书。", "稍后", "去下载", this::confirm);
    }
}
