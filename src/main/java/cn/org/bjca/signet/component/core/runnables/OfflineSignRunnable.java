/*
 * Signs text offline on a worker thread with a locally stored certificate, checks the signature
 * against that certificate's public key, and writes a JSON record of the signature to external
 * storage. The algorithm and sign type pick both the stored certificate and the key material
 * handed to CertUtil.genOfflineSign. The digest is built from the text, or the text is used
 * directly when it is already a hash. The result goes to the shared SignetResultFactory.resultMap
 * and a handler message; any SignetApiException is passed to AndroidUtil.handleException instead.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.ByteArrayUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.component.core.bean.params.OfflineSignStoreBean;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CertUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public class OfflineSignRunnable implements CoreConstsInterface.BundleConsts,CoreConstsInterface.CertPolicyConst,Runnable{

    private Bundle bundle;
    private Context context;
    private Handler mainHandler;
    private String userPin;

	/**
	 * 注册MSSP安全提供者，用于解析证书
	 */
	static {
		//系统默认的provider优先，如果用到了非系统支持的算法，则会去查找新增加的provider
		Security.addProvider(new MSSPProvider());
	}
	
    private OfflineSignRunnable(){

    }

    public OfflineSignRunnable(Context context, Handler mainHandler, Bundle bundle, String userPin){
        this.context=context;
        this.mainHandler = mainHandler;
        this.bundle=bundle;
        this.userPin = userPin;
        // The progress dialog appears at construction, so it is already showing before run()
        // starts on its thread.
        DialogUtil.showProcessDialog(context);
    }

    public void run() {
        try {
        	String cert = "";
        	
            String algo = bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
            String origdata = bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE");
            String text = bundle.getString("BUNDLE_KEY_OFFLINE_SIGN_TEXT");
            String signType = bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");
            String certType = "";
            String hashAlgo = algo;
            String msspId = ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID");
            
			// RSA is tested before SM2, and AUTH is compared case-insensitively. For example,
			// "SHA256withRSA" with type "SIGN" gives "_RSA_OFFLINE_SIGN_CERT". If the algorithm
			// names neither, certType stays "" and that empty key is looked up.
			if (algo.contains("RSA")) {
            	if(signType.equalsIgnoreCase("AUTH")) {
            		certType = "_RSA_OFFLINE_AUTH_CERT";
            	}
            	else {
            		certType = "_RSA_OFFLINE_SIGN_CERT";
            	}
			}
			else if (algo.contains("SM2")) {
            	if(signType.equalsIgnoreCase("AUTH")) {
            		certType = "_SM2_OFFLINE_AUTH_CERT";
            	}
            	else {
            		certType = "_SM2_OFFLINE_SIGN_CERT";
            	}
            }
             
            cert = CoreDataBaseDao.getDaoInstance(context).getInfo(msspId, certType);

			if(StringUtil.isEmpty(cert)) {
				throw new SignetApiException("0x14300001","本地无证书");
			}
             
			
			Certificate certificate = null;
			try{
				// The "MSSP" provider used here is the one registered by the static block above.
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X509","MSSP");
				ByteArrayInputStream bais = new ByteArrayInputStream(StringUtil.base64Decode(cert));
				certificate = certificateFactory.generateCertificate(bais);
			}
			catch (Exception e){
				// A parse failure keeps only the exception message.
				throw new SignetApiException(e.getMessage());
			}
			
			String hash = "";
			
			// With data type "HASH", the text is taken as the already Base64-encoded digest and is
			// not hashed again.
			if(origdata.equalsIgnoreCase("HASH")) {
				hash = text;
			}
			else {
				try {
					if (hashAlgo.contains("SM3")) {
						byte[] dataBuffer = text.getBytes("utf-8");
						// The SM3 digest for an SM2 signature takes in the certificate's public
						// key point, so the same text hashes differently under different
						// certificates.
						dataBuffer = SM2Util.SM3ForSignature(dataBuffer,SEMSM2Util.getPoint(certificate.getPublicKey()));
						hash = StringUtil.base64Encode(dataBuffer);
					}	
					else {
						byte[] dataBuffer = text.getBytes("utf-8");
						// The digest name is the part before "with": "SHA256withRSA" gives
						// "SHA256".
						String noMD = hashAlgo.split("with")[0];
						dataBuffer = CipherUtil.hash(noMD, dataBuffer);
						hash = StringUtil.base64Encode(dataBuffer);
					}   	
				}       
				catch (Exception e){
					throw new SignetApiException(e.getMessage());
				}	
			}
			
			String sig = "";
			try {
				// The certificate key becomes the matching random key, for example
				// "_SM2_OFFLINE_SIGN_CERT" becomes "_SM2_OFFLINE_SIGN_RANDOM". genOfflineSign
				// receives that key and the raw text, not the digest.
				certType = certType.replace("_CERT", "_RANDOM");
            	sig = CertUtil.genOfflineSign(context, text, algo, signType, userPin, msspId, certType);
            	//验签
            	if (certType.contains("SM2")) {
            		// The signature is verified here so that a bad one is never stored or
            		// returned.
            		boolean sigSuccourse = SEMSM2Util.verify(certificate.getPublicKey(), StringUtil.base64Decode(sig), StringUtil.base64Decode(hash));
					if(!sigSuccourse) {
						throw new SignetApiException("offlineSign SM2 verify signature error");
					}
				}	
				else if (certType.contains("RSA")) {
					RSAPublicKey rsaPublicKey = (RSAPublicKey) certificate.getPublicKey();
					BigInteger n = rsaPublicKey.getModulus();
					BigInteger s = EncodeUtil.byteArray2BigInteger(StringUtil.base64Decode(sig));
					// This is the raw RSA public operation with exponent 65537, left-padded to the
					// modulus length in bytes. For a 2048-bit modulus that is (2048+7)/8 = 256
					// bytes, which lets it be compared byte for byte with the locally built PKCS#1
					// encoding of the DigestInfo.
					BigInteger m = s.modPow(BigInteger.valueOf(65537), n);
					byte[] sigBytes = EncodeUtil.bigInteger2ByteArray(m, (n.bitLength() + 7) / 8);
					String noMD = hashAlgo.split("with")[0];
					byte[] hashBytes = CertUtil.packDigestInfo(noMD, StringUtil.base64Decode(hash));
					byte[] hashBytes_ex = CertUtil.pkcs1EncodingForSign(hashBytes, n.bitLength());
					if(!ByteArrayUtil.equalValue(sigBytes, hashBytes_ex)) {
						throw new SignetApiException("offlineSign RSA verify signature error");
					}
				}
            	
			}  
			catch (Exception e){
				// The verification errors thrown above also pass through this catch and are
				// rebuilt from their message alone.
				throw new SignetApiException(e.getMessage());
			}   
        

			OfflineSignStoreBean OfflineSignStoreBean = new OfflineSignStoreBean();

			OfflineSignStoreBean.setAlgoPolicy(algo);
			OfflineSignStoreBean.setHash(hash);
			OfflineSignStoreBean.setSignatrue(sig);
			OfflineSignStoreBean.setSignCert(cert);
			// The sign time in milliseconds also becomes the file name below.
			OfflineSignStoreBean.setSignDate(new Date().getTime());
			
			String appId = ShareStoreUtil.getInfo(context,"APP_ID");
			
			String offlineSingStr = JsonUtil.object2Json(OfflineSignStoreBean);
						
			// The path is storage root, cache folder, app id, the first 9 characters of the MSSP
			// id, then "<millis>.txt". A MSSP id shorter than 9 characters throws
			// StringIndexOutOfBoundsException, which the outer catch does not take. createNewFile
			// does not create the parent folders, so they must already exist or the write fails.
			File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ CoreConstsInterface.ServInterfaceConst.OFFLINE_SIGN_CACHE_FOLDER+"/"+appId+"/"+msspId.substring(0,9)+"/"+OfflineSignStoreBean.getSignDate()+".txt");
			FileOutputStream outStream = null;
			
			try {
				saveFile.createNewFile();
				outStream = new FileOutputStream(saveFile);
				outStream.write(offlineSingStr.getBytes("utf-8"));
			} catch (Exception e) {
				throw new SignetApiException(e.getMessage());
			}
			finally {
				if(outStream != null) {
					try {
						outStream.close();
					} catch (Exception e) {
					
						throw new SignetApiException(e.getMessage());
					}
				}
			}        
            // The results are published through the static resultMap before message 2110, so the
            // handler reads them from there.
            SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("OFFLINE_CERT",cert);
            SignetResultFactory.resultMap.put("OFFLINE_SIGNATURE",sig);
            AndroidUtil.sendMessage(2110,null,mainHandler);
        }
        catch (SignetApiException ex){
        	// Only SignetApiException is handled here; other runtime exceptions leave run().
        	AndroidUtil.handleException(ex,mainHandler);
        } 
    }

}
