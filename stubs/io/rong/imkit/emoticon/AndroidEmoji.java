// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: prepares text with emoji for display.
// The stand-in shows emoji with the platform font, so the text is returned as a Spannable unchanged.
package io.rong.imkit.emoticon;

import android.text.SpannableStringBuilder;

public final class AndroidEmoji {
    private AndroidEmoji() {
    }

    public static CharSequence ensure(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }
}
