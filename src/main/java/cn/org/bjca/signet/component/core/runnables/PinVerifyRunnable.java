/*
 * Checks a PIN with the server and, before that, stores the PIN encrypted under an Android
 * Keystore key for this account. The encrypted PIN and its IV are kept in the database under
 * "_FINGER_ENC_RESULT" and "_FINGER_IV". If the server rejects the PIN, both values are cleared
 * again. Success is sent as handler message 2022. Every failure is turned into a
 * SignetApiException and passed to AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.component.core.bean.protocols.PinVerifyRequest;
import cn.org.bjca.signet.component.core.bean.protocols.PinVerifyResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CalculateUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class PinVerifyRunnable implements CoreConstsInterface.ServInterfaceConst,Runnable{

    private Handler mainHandler;
    private Context context;
    private String msspID;
    private String pin;

    private PinVerifyRunnable(){

    }

    public PinVerifyRunnable(Context context, Handler mainHandler,String msspID,String pin){
        this.context=context;
        this.mainHandler = mainHandler;
        this.msspID = msspID;
        this.pin = pin;
        DialogUtil.showProcessDialog(context);
    }

    public void run() {

        try {

            // The server receives this encoding of the PIN; the Keystore ciphertext below is
            // stored only on the device.
            String encPin = SymKeyUtil.encPin(pin);

           	// The key is generated before the lookup so that the per-account alias can exist.
           	CalculateUtil.generateKey(mainHandler,msspID);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The per-account alias comes first, and the bare "mytestkey" alias is the fallback
            // for older accounts.
            SecretKey key = (SecretKey) keyStore.getKey("mytestkey" + msspID, null);
            
            //兼容没有修改，在以前账户上的指纹的 别名
            if(key == null) {
            	key = (SecretKey) keyStore.getKey("mytestkey", null);
            }
            
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // No IV is given, so the cipher creates one. It must be saved, because decrypting the
            // stored result later needs the same IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] IV = cipher.getIV();
            CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_IV", StringUtil.base64Encode(IV));
            // getBytes() here uses the platform default charset.
            byte[] encryptedPwd = cipher.doFinal(pin.getBytes());
            String signResult = StringUtil.base64Encode(encryptedPwd);
            CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_ENC_RESULT", signResult);
            
            PinVerifyRequest pinVerifyRequest = new PinVerifyRequest();

            pinVerifyRequest.setPin(encPin);
            pinVerifyRequest.setAccessToken(CoreDataBaseDao.getDaoInstance(context).getInfo(msspID,"_TOKEN"));
            pinVerifyRequest.setVersion("1.0");
         
            PinVerifyResponse pinVerifyResponse = HttpUtil.postRequest(
            		context,"m2/checkpin", JsonUtil.object2Json(pinVerifyRequest),PinVerifyResponse.class);
            
            // Any error code other than "0" removes the stored ciphertext and IV, so a rejected
            // PIN is not kept.
            if (!pinVerifyResponse.getErrCode().equalsIgnoreCase("0")) {
            	
            	CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_ENC_RESULT","");
            	CoreDataBaseDao.getDaoInstance(context).updateInfo(msspID, "_FINGER_IV","");
                throw new SignetApiException(pinVerifyResponse.getErrMsg());
            }
            
            AndroidUtil.sendMessage(2022,null,mainHandler);
            
        }
        catch (Exception ex){
        	// Exceptions are rebuilt from their message alone, so any original error code is
        	// dropped.
        	AndroidUtil.handleException(new SignetApiException(ex.getMessage()),mainHandler);
        }
    }

}
