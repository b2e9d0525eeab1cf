/*
 * Stand-in for the phone maker's face-unlock service (com.huawei.facerecognition), which no
 * registry serves. This machine has no face sensor, so the manager reports that no hardware is
 * present and answers every authenticate with an error, which sends the signing dialog to its
 * PIN path. Results are posted to the given Handler's thread, or to the main thread.
 */
package com.huawei.facerecognition;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceManager {

    /** No face sensor on this device. */
    public static final int FACE_ERROR_HW_NOT_PRESENT = 12;

    public FaceManager(Context context) {
    }

    /**
     * Always false here; the real manager reports whether the device has face hardware.
     */
    public boolean isHardwareDetected() {
        return false;
    }

    public boolean hasEnrolledTemplates() {
        return false;
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags,
                             final AuthenticationCallback callback, Handler handler) {
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an authentication callback");
        }
        if (cancel != null && cancel.isCanceled()) {
            return;
        }
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticationError(FACE_ERROR_HW_NOT_PRESENT, "人脸识别硬件不可用");
            }
        });
    }

    /** A crypto object to tie to an authentication; the stand-in never uses one. */
    public static class CryptoObject {
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
