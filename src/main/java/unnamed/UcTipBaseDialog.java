package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * The user centre's tips on dialog_uc_tip that keep BaseDialog's manner (no cancel by back or an
 * outside touch), on a transparent container: the subclass fills the tip in showTip, mostly
 * through UcTipDialog.show(...).
 */
public abstract class UcTipBaseDialog extends BaseDialog {
    /** What ok does in the tips that ask for a confirmation (they pass confirm as the ok action). */
    public Runnable confirmListener;

    public void setOnConfirmListener(Runnable listener) {
        this.confirmListener = listener;
    }

    protected final void confirm() {
        // Without a listener, ok only closes the tip.
        if (confirmListener != null) confirmListener.run();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_uc_tip, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tip layout is shown without the container's own colour behind it.
        setContainerBackgroundColor(Color.TRANSPARENT);
        // Runs after BaseDialog's setup and the background change, so the subclass fills a
        // finished view.
        showTip(view);
    }

    protected abstract void showTip(View view);
}
