/*
 * Paints whatever text range it is attached to in one fixed colour on every draw, and reacts to no
 * click.
 */
package cn.fenvatec.app.consultation

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Colours the spanned text red. Clicking does nothing; it is clickable only to carry the colour.
 */
class RedSpan : ClickableSpan() {
    override fun updateDrawState(paint: TextPaint) {
        // Only the colour is set, without calling the base method, so the underline that
        // ClickableSpan draws by default is not applied.
        paint.color = Color.parseColor("#f24d4d")
    }

    override fun onClick(widget: View) {}
}
