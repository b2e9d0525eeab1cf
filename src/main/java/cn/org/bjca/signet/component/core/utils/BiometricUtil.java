/*
 * Runs a fingerprint check that unlocks a stored secret for an msspID and reports each outcome to
 * the caller's Handler as a numbered message. Both methods read REQ_CODE from
 * SignetResultFactory.resultMap and load an AES key from the Android keystore. When REQ_CODE is
 * 1032 they clear the saved IV and ciphertext. Otherwise they start an authentication whose
 * CryptoObject holds a decrypt-mode cipher. biometric uses the platform BiometricPrompt, while
 * fingerprint uses FingerprintManager plus a FingerCheckDialog driven through a local Handler. On
 * success the stored _FINGER_ENC_RESULT is decrypted and sent as message 2119, and a lockout falls
 * back to the safe keyboard.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.view.FingerCheckDialog;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BiometricUtil {

    /**
     * Created once and then reused by both methods on every later call, so all authentications
     * share this one CancellationSignal.
     */
    public static CancellationSignal signal = null;
    public static void biometric(final Context context, final Handler mainHandler, final String msspID){
        // The prompt is built on every call but shown only in the verify branch. Its cancel button
        // reports 2115 on the main executor, apart from the error callback below.
        BiometricPrompt biometricPrompt= new BiometricPrompt.Builder(context)
                .setTitle("验证指纹")
                .setDescription("使用指纹来验证身份")
                .setNegativeButton("取消", context.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //2115: 取消
                        AndroidUtil.sendMessage(2115,null, mainHandler);
                    }
                })
                .build();


        if(signal == null){
            signal = new CancellationSignal();
        }

        // A missing entry becomes the text "null", so parseInt throws here, outside the try block,
        // and the exception reaches the caller instead of mainHandler.
        int REQ_CODE = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get("REQ_CODE")));

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The per-msspID alias is tried first. If both lookups return null, cipher.init fails
            // with a key exception, which the outer catch reports through handleException.
            SecretKey secretKey = (SecretKey) keyStore.getKey("mytestkey" + msspID, null);

            if (secretKey == null) {
                //key不存在或者被删除，走老逻辑
                secretKey = (SecretKey) keyStore.getKey("mytestkey", null);
            }

            // CBC needs the same IV for decryption that encryption used, which is why the IV is
            // stored per msspID next to the ciphertext.
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            //去注册
            if(REQ_CODE == 1032){
                // Encrypt mode with no IV lets the provider choose a fresh one, and the stored IV
                // and result are then reset to empty strings.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                try {
                    CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_IV","");
                    CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_ENC_RESULT","");
                } catch (SignetApiException e) {
                    // A failed database update is reported, but execution continues, so message
                    // 2022 is still sent afterwards.
                    AndroidUtil.handleException(e, mainHandler);
                }
                AndroidUtil.sendMessage(2022,null, mainHandler);
            }
            //去验证FingerprintCallBack
            else {
                // The IV is read back from the database and base64-decoded. An empty or malformed
                // IV makes init throw, which ends in the outer catch.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(StringUtil.base64Decode(CoreDataBaseDao.getDaoInstance(context).getInfo(msspID,"_FINGER_IV"))));

                // The prompt authenticates this exact cipher instance, and the success callback
                // calls doFinal on that same instance.
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                //判断有无录入指纹
                if(fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()){
                    DialogUtil.showSafeKeyBoard(context,mainHandler);
                }else {

                    // The callbacks run on the main executor, so the Toast and dialog calls inside
                    // them happen on the UI thread.
                    biometricPrompt.authenticate(cryptoObject ,signal,context.getMainExecutor(),
                            new BiometricPrompt.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                    byte[] result1 = null;
                                    try {
                                        // The stored ciphertext is base64-decoded and decrypted
                                        // with the authenticated cipher. Any failure, such as a
                                        // padding error, is reported and stops before message
                                        // 2119.
                                        result1 = cipher.doFinal(StringUtil.base64Decode(CoreDataBaseDao.getDaoInstance(context).getInfo(msspID,"_FINGER_ENC_RESULT")));
                                    } catch (Exception e){
                                        AndroidUtil.handleException(new SignetApiException(e.getMessage()), mainHandler);
                                        return;
                                    }
                                    // The bytes are turned into text with the platform default
                                    // charset.
                                    AndroidUtil.sendMessage(2119, new String(result1),mainHandler);
                                }

                                @Override
                                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                    Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onAuthenticationError(int errCode, CharSequence errString) {
                                    // 7 matches the platform lockout error constant. Lockout
                                    // switches to the safe keyboard, and every other error code is
                                    // reported as cancel (2115).
                                    if(errCode == 7){
                                        DialogUtil.showSafeKeyBoard(context,mainHandler);
                                    }else {
                                        AndroidUtil.sendMessage(2115,null, mainHandler);
                                    }
                                }
                                @Override
                                public void onAuthenticationFailed() {
                                }
                            });
                }
            }

        } catch (Exception e){
            // Keystore, cipher and database errors in either branch are wrapped with only their
            // message and sent to mainHandler.
            AndroidUtil.handleException(new SignetApiException(e.getMessage()),mainHandler);
        }
    }

    /**
     * NewApi is suppressed, so the calling code decides whether FingerprintManager is available on
     * the device.
     */
    @SuppressLint("NewApi")
    public static void fingerprint(final Context context, final Handler mainHandler, final String msspID){
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if(signal == null){
            signal = new CancellationSignal();
        }

        // The same parse as in biometric; a missing REQ_CODE throws before the try block.
        int REQ_CODE = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get("REQ_CODE")));

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey("mytestkey" + msspID, null);

            if (secretKey == null) {
                //key不存在或者被删除，走老逻辑
                secretKey = (SecretKey) keyStore.getKey("mytestkey", null);
            }

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            if(REQ_CODE == 1032){
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                try {
                    CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_IV","");
                    CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID,"_FINGER_ENC_RESULT","");
                } catch (SignetApiException e) {
                    AndroidUtil.handleException(e, mainHandler);
                }
                AndroidUtil.sendMessage(2022, null, mainHandler);
            }else {
                // This is the same decrypt setup as in biometric: the IV comes from the database
                // entry written when the secret was encrypted.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(StringUtil.base64Decode(CoreDataBaseDao.getDaoInstance(context).getInfo(msspID, "_FINGER_IV"))));

                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                if (REQ_CODE == 1032) {
                    try {
                        CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_IV", "");
                        CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID,"_FINGER_ENC_RESULT", "");
                    } catch (SignetApiException e) {
                        AndroidUtil.handleException(e, mainHandler);
                    }

                    AndroidUtil.sendMessage(2022,null,mainHandler);
                }
                //去验证FingerprintCallBack
                else {
                    //判断有无录入指纹
                    if(!fingerprintManager.hasEnrolledFingerprints()){
                        DialogUtil.showSafeKeyBoard(context, mainHandler);
                    }else{
                        // The builder is passed to showFingerCheckDlg and to
                        // showFingerCheckFailDlg, while fingerDialog comes from builder.create()
                        // and is the one dismissed here.
                        final FingerCheckDialog.Builder builder = new FingerCheckDialog.Builder(context, mainHandler);
                        final FingerCheckDialog fingerDialog = builder.create();
                        DialogUtil.showFingerCheckDlg(context, builder);
                        // The no-argument Handler binds to the looper of the calling thread. It is
                        // also passed to authenticate, so the platform callbacks and these
                        // messages run on that same looper.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // 0 means a non-matching finger and shows the failure dialog, 1
                                // means success and closes the dialog, and -1 means lockout and
                                // closes it before opening the safe keyboard. Other values are
                                // ignored.
                                switch (msg.what) {
                                    case 0: {
                                        //失败的逻辑
                                        DialogUtil.showFingerCheckFailDlg(context, builder);
                                        break;
                                    }
                                    case 1: {
                                        //成功的逻辑
                                        FingerCheckDialog.isBackPress = false;
                                        fingerDialog.dismiss();
                                        break;
                                    }
                                    case -1: {
                                        //指纹被锁定，改用安全键盘
                                        FingerCheckDialog.isBackPress = false;
                                        fingerDialog.dismiss();
                                        DialogUtil.showSafeKeyBoard(context, mainHandler);
                                        break;
                                    }
                                }
                            }
                        };
                        // Flags must be 0 for this API. The shared signal can cancel the scan, and
                        // the last argument sets where the callbacks are delivered.
                        fingerprintManager.authenticate(cryptoObject, signal, 0, new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                // Lockout (7) is routed through the Handler as -1. For every other
                                // error the dialog is closed here and 2115 is sent.
                                if (errMsgId == 7) {
                                    Message message = new Message();
                                    message.what = -1;
                                    handler.sendMessage(message);
                                } else {
                                    // FingerCheckDialog.isBackPress is cleared before each dismiss
                                    // in this method.
                                    FingerCheckDialog.isBackPress = false;
                                    fingerDialog.dismiss();
                                    AndroidUtil.sendMessage(2115, null, mainHandler);
                                }
                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                // The dialog dismissal is queued before decryption, so the dialog
                                // closes even when doFinal fails and only the exception is
                                // reported.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                                byte[] result1 = null;
                                try {
                                    result1 = cipher.doFinal(StringUtil.base64Decode(CoreDataBaseDao.getDaoInstance(context).getInfo(msspID, "_FINGER_ENC_RESULT")));
                                } catch (Exception e) {
                                    AndroidUtil.handleException(new SignetApiException(e.getMessage()), mainHandler);
                                    return;
                                }
                                //成功的逻辑
                                AndroidUtil.sendMessage(2119, new String(result1), mainHandler);
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                // A mismatch leaves the scan running and only shows the failure
                                // dialog through message 0.
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }

                        }, handler);
                    }
                }
            }
        } catch (Exception e){
            // This catch covers keystore, cipher-init and database errors from both branches of
            // fingerprint.
            AndroidUtil.handleException(new SignetApiException(e.getMessage()), mainHandler);
        }
    }
}
