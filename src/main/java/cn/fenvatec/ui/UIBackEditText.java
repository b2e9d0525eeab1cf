package cn.fenvatec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key pressed while the soft keyboard is up (it closes the
 * keyboard) to a close callback.
 */
@SuppressWarnings("AppCompatCustomView")
public class UIBackEditText extends EditText {
    private Runnable closeCallback;

    public UIBackEditText(Context context) {
        super(context);
    }

    public UIBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Runs before the input method sees the key, so back is caught even while the keyboard is up.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-up fires the callback, so one press calls it once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && closeCallback != null) {
            closeCallback.run();
        }
        // The key is not consumed here, so the keyboard still closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }
}
