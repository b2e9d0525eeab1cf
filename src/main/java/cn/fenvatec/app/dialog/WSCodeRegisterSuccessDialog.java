/*
 * Shows a registration success notice with a go-to button and a close label that counts down and
 * then closes the dialog by itself. A java.util.Timer ticks once a second on its own thread and
 * posts each label update to the close view's main thread. When the count reaches zero, the timer
 * cancels itself and posts dismissAllowingStateLoss. Both buttons cancel and clear countdownTimer
 * before dismissing, and onDestroyView does the same, so a null field marks a stopped countdown.
 * Only the go-to button runs a caller action after dismissing.
 */
package cn.fenvatec.app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册成功
 */
public class WSCodeRegisterSuccessDialog extends BaseDialog {
    private Runnable gotoAction;
    private Runnable cancelAction;
    /**
     * Non-null only while the countdown runs. Every stop path cancels it and then sets it back to
     * null.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before the dialog closes itself. The timer thread decrements it and the posted
     * label update reads it.
     */
    private int remainingSeconds = 10;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_code_register_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        final TextView gotoView = (TextView) contentView.findViewById(R.id.auth_goto);
        if (gotoView != null) {
            gotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    dismiss();
                    if (gotoAction != null) {
                        gotoAction.run();
                    }
                }
            });
        }
        final TextView closeView = (TextView) contentView.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    dismiss();
                }
            });
        }
        // With delay 0 and period 1000 ms, the first tick fires at once. Starting from 10, the
        // tenth tick comes about nine seconds after showing, takes the count from 1 to 0 and
        // closes the dialog.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Without a close view there is no label and no thread to post to, so the count
                // never advances and the dialog stays until dismissed some other way.
                if (closeView != null) {
                    closeView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The count is read when this runnable runs on the main thread, not
                            // when it was posted, so the label can already show the decrement made
                            // below.
                            closeView.setText(getString(R.string.dialog_text_k) + " " + remainingSeconds + "S");
                        }
                    });
                    --remainingSeconds;
                    // Using <= rather than == also ends the countdown on the first tick if the
                    // starting value is zero or less.
                    if (remainingSeconds <= 0) {
                        if (countdownTimer != null) {
                            //取消计时器
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        // Dismissed on the main thread too; the count may end while the app is in
                        // the background, after the host has saved its state.
                        closeView.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroyView() {
        // The countdown ends with the dialog's view, so no later tick reaches a closed dialog.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back runs cancelAction once per press (BaseDialog passes only its first down event),
        // then BaseDialog decides whether the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
        return super.onKey(dialog, keyCode, event);
    }

    public void setGotoAction(Runnable gotoAction) {
        this.gotoAction = gotoAction;
    }
}
