/*
 * Decides whether the privacy agreement must be shown. run fetches a JSON descriptor from a fixed
 * address, maps it to GetPrivacyResponse, and downloads the agreement text from the URL it names.
 * That text is sent to mainHandler with a message chosen by the request type, the stored agreement
 * version and the account's read status. No progress dialog is shown here, and every exception,
 * including JSON and number-format failures, is wrapped in a SignetApiException for
 * AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.GetPrivacyResponse;
import cn.org.bjca.signet.component.core.config.SignetCoreApiConfig;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

public class GetPrivacyRunnable implements Runnable{
    private Context context;
    private Handler mainHandler;
    private String msspID;
    private int intentRequest;

    private GetPrivacyRunnable(){}

    /**
     * intentRequest selects the branch taken in run, and msspID names the account whose read
     * status is checked.
     */
    public GetPrivacyRunnable(Context mContext,Handler handler, int intentRequest, String msspID){
        context = mContext;
        mainHandler = handler;
        this.intentRequest = intentRequest;
        this.msspID = msspID;
    }

    @Override
    public void run() {
        try{

            String gongyue_config = HttpUtil.getRequest("https://agreement-files.example/MSSPFileServer/agreement.json");
            GetPrivacyResponse getPrivacyResponse = JsonUtil.json2Object(gongyue_config,GetPrivacyResponse.class);
            // The text is downloaded before a branch is chosen, so it is fetched even when the
            // final message (2028) carries none.
            StringBuffer gongyue = HttpUtil.readFileFromRemote(getPrivacyResponse.getUrl());

            // If intentRequest is in neither set, run sends no message at all; if it is in both,
            // this first branch wins.
            if(SignetCoreApiConfig.genCertReqSet.contains(intentRequest)){
                // For these requests the server version is recorded and the agreement is always
                // sent with 2026.
                ShareStoreUtil.setInfo(context,"PRIVACY_UPDATE_TIME",getPrivacyResponse.getVersion());
                AndroidUtil.sendMessage(2026,gongyue,mainHandler);
            }
            else if(SignetCoreApiConfig.signDataReqSet.contains(intentRequest)){
                String gongyue_time = ShareStoreUtil.getInfo(context,"PRIVACY_UPDATE_TIME");
                // The stored version is overwritten before the comparison, so the comparison below
                // uses the old value already held in gongyue_time.
                ShareStoreUtil.setInfo(context,"PRIVACY_UPDATE_TIME",getPrivacyResponse.getVersion());
                if(StringUtil.isEmpty(gongyue_time)){
                    AndroidUtil.sendMessage(2026,gongyue,mainHandler);
                }
                else{
                    //将版本号按double数值进行比较
                    double gongyue_time_double = Double.parseDouble(gongyue_time);
                    double gongyue_version_double = Double.parseDouble(getPrivacyResponse.getVersion());

                    // For example, a stored "1.0" and a server "1.5" give 1.0 < 1.5, so 2027 is
                    // sent. Equal or lower server versions fall through to the read-status check.
                    if(gongyue_time_double < gongyue_version_double){
                        AndroidUtil.sendMessage(2027,gongyue,mainHandler);
                    }
                    else{
                        String isReadGongyue = CoreDataBaseDao.getDaoInstance(context).getInfo(msspID,"_PRIVACY_READ_STATUS");
                        // Only a stored status equal to "true", ignoring case, counts as read and
                        // yields 2028 with no text. An empty value or any other value resends the
                        // agreement with 2026.
                        if(StringUtil.isEmpty(isReadGongyue) || !isReadGongyue.equalsIgnoreCase("true")){
                            AndroidUtil.sendMessage(2026,gongyue,mainHandler);
                        }
                        else{
                            AndroidUtil.sendMessage(2028,null,mainHandler);
                        }
                    }
                }
            }
        }
        catch (Exception e){
            AndroidUtil.handleException(new SignetApiException(e.getMessage()),mainHandler);
        }
    }
}
