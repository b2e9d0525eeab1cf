package cn.org.bjca.sdk.core.v3.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 去掉链接下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // No super call here, so the underline is switched off instead of on.
        ds.setUnderlineText(false);
    }
}
