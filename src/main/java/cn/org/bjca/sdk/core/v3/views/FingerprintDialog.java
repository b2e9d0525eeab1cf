/*
 * Wraps the platform FingerprintManager in a dialog and reports the outcome to an IFingerprint
 * callback at most once, as success, failure, cancel or disable. Showing the dialog starts
 * authentication with the held CancellationSignal, after Dialog.show has run onCreate to inflate
 * the layout and find the views. Failed matches and help messages each count as an attempt: the
 * first two show a retry state and the third reports failure, while an error reports failure at
 * once. Every path that reports clears callback before dismissing, and dismiss itself cancels the
 * signal and reports cancel only when no result has gone out yet.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.utils.ResUtil;

public class FingerprintDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private Button cancelButton;
    private ImageView fingerIcon;
    private Button cancelFingerButton;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    /**
     * With 3, two onAuthenticationFailed calls show the retry state and the third sends
     * failure(-1, "failure").
     */
    private final int maxAttempts = 3;
    /**
     * Reset to 0 by every dismiss and by success, so a dialog shown again starts counting afresh.
     */
    private int attemptCount = 0;
    private IFingerprint callback;

    private void initViews() {

        fingerIcon = findViewByName("ywx_id_fingerprint_iv_finger");

        cancelButton = findViewByName("ywx_id_fingerprint_btn_cancel");

        cancelFingerButton = findViewByName("ywx_id_fingerprint_btn_cancel_fingerprint");

        titleView = findViewByName("ywx_id_fingerprint_tv_title");

        contentView = findViewByName("ywx_id_fingerprint_tv_content");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelAuthentication();
            }
        });

        cancelFingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stopAndDismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        // The dialog is 80% as wide as the display; for example, a display 1080 px wide gives 864.
        params.width = (int) (displayWidth * 0.8);
        window.setAttributes(params);

    }

    /**
     * A cancellation signal is created here and passed to authenticate(), so cancelling it stops
     * the system request.
     */
    private FingerprintDialog(Context context) {

        super(context);

        cancellationSignal = new CancellationSignal();

    }

    private <T extends View> T findViewByName(String viewKey) {
        return (T) findViewById(ResUtil.getId(getContext(), viewKey));
    }

    public FingerprintDialog(Context context, IFingerprint callback) {

        this(context);

        this.callback = callback;
    }

    @TargetApi(23)
    private void startAuthentication() {
        // The fingerprint API exists only from M (API 23); on older devices nothing starts and no
        // callback fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
            // dismiss nulls the signal, so a dialog shown again gets a fresh one here rather than
            // reusing a cancelled signal.
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
            }
            fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    onAuthError(FingerprintDialog.this, errorCode, errString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match goes into the same attempt counter as help
                    // messages, using code -1.
                    onAuthHelp(FingerprintDialog.this, -1, "failure");
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    onAuthHelp(FingerprintDialog.this, helpCode, helpString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // The callback is cleared before dismiss, so dismiss does not also report
                    // cancel.
                    if (getCallback(FingerprintDialog.this) != null) {
                        getCallback(FingerprintDialog.this).success();
                        setCallback(FingerprintDialog.this, null);
                    }
                    dismiss();
                    setAttemptCount(FingerprintDialog.this, 0);
                }
            }, null);
        }
    }

    /**
     * Static accessors let the anonymous authentication callback change this dialog's fields.
     */
    private static int setAttemptCount(FingerprintDialog dialog, int i) {
        return dialog.attemptCount = i;
    }

    private static IFingerprint setCallback(FingerprintDialog dialog, IFingerprint fingerprint) {
        return dialog.callback = fingerprint;
    }

    private void notifyFailure(int errorCode, String errString) {
        // Reports the failure once and clears the callback, so the dismiss that follows does not
        // also call cancel.
        if (callback != null) {
            callback.failure(errorCode, errString);
            callback = null;
        }
        dismiss();
    }

    private static void onAuthError(FingerprintDialog dialog, int errorCode, String errString) {
        dialog.notifyFailure(errorCode, errString);
    }

    private static IFingerprint getCallback(FingerprintDialog dialog) {
        return dialog.callback;
    }

    private static void onAuthHelp(FingerprintDialog dialog, int helpCode, String helpString) {
        dialog.handleAttemptFailure(helpCode, helpString);
    }

    private void startFingerAnimation() {

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                ResUtil.getAnimId(getContext(), "ywx_animation_finger"));

        titleView.startAnimation(animation);

        fingerIcon.startAnimation(animation);

    }

    private void showRetryState() {
        cancelFingerButton.setVisibility(View.VISIBLE);
        titleView.setText("再试一次");
        startFingerAnimation();
    }

    private void stopAndDismiss() {
        // Runs only while the signal is live; when it is already null or cancelled, the dismiss
        // below reports cancel instead of disable if a callback is still set.
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
                if (callback != null) {
                    callback.disable();
                    callback = null;
                }
                cancellationSignal = null;
                attemptCount = 0;
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        attemptCount = 0;
        // The callback is copied to a local and cleared before cancel() runs, so a dismiss that
        // re-enters from inside cancel cannot report twice.
        IFingerprint pending = callback;
        callback = null;
        if (pending != null) {
            pending.cancel();
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.dismiss();
    }

    private void cancelAuthentication() {
        // Same steps as stopAndDismiss, except that the callback receives cancel instead of
        // disable.
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
                if (callback != null) {
                    callback.cancel();
                    callback = null;
                }
                cancellationSignal = null;
                attemptCount = 0;
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(getContext(), "ywx_fingerprint_dialog"));
        // A stray touch outside the dialog cannot end authentication; only the buttons, dismissal
        // or the system callback do.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Authentication starts only after the dialog is on screen and initViews has run, because
        // the callbacks update those views.
        startAuthentication();
    }

    @TargetApi(23)
    private void handleAttemptFailure(int errorCode, String errString) {
        attemptCount++;
        // The count rises before the check, so the third failed or help event reaches 3 and
        // reports failure, while the first and second show the retry state.
        if (attemptCount >= maxAttempts) {
            notifyFailure(errorCode, errString);
        } else {
            showRetryState();
        }

    }

}
