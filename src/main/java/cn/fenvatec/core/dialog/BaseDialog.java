/*
 * Gives the dialogs here a common frame. onCreateView inflates the base layout, keeps its
 * container FrameLayout and places the subclass's createContentView result inside it. show applies
 * a no-title style and the BaseDialog theme first. onStart makes the dialog not cancelable, routes
 * key presses to onKey and attaches the stored dismiss listener. The container field is set only
 * once the view is created, so methods that use it depend on that order.
 */
package cn.fenvatec.core.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import unnamed.R;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Set in onCreateView; null until the view exists.
     */
    private FrameLayout container;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Subclasses override this to size the content; null means fill the container, as onCreateView
     * shows.
     */
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        return null;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The container view from the base layout is the dialog's view; content is added into it
        container = (FrameLayout) inflater.inflate(R.layout.dialog_base, parent, false).findViewById(R.id.container);
        View view = createContentView(inflater, container);
        if (view != null) {
            FrameLayout.LayoutParams lp = getContentLayoutParams();
            if (lp == null) {
                // -1 is MATCH_PARENT in both directions, so by default the content fills the
                // container.
                lp = new FrameLayout.LayoutParams(-1, -1);
            }
            container.addView(view, lp);
        }
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // By default no key is consumed; a subclass returns true to take a press.
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            // onKey sees only the first down event of each press, so a press is handled once.
            dialog.setOnKeyListener((d, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0 && onKey(d, keyCode, event));
            // Applied again here because a listener set before the dialog existed is only stored.
            dialog.setOnDismissListener(dismissListener);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Set before showing, since DialogFragment reads the style when it creates its dialog.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog);
        super.show(manager, tag);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnDismissListener(this.dismissListener);
        }
    }

    public void setContainerBackgroundColor(@ColorInt int color) {
        container.setBackgroundColor(color);
    }

    /**
     * Does nothing before onCreateView has run, so the runnable is dropped rather than posted.
     */
    public void postToContainer(Runnable runnable, long delay) {
        if (container != null) {
            container.postDelayed(runnable, delay);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);
}
