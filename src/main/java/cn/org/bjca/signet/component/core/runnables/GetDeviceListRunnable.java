/*
 * Retrieves the devices registered to the current account. run posts a version 2.0 request with
 * the account's access token to m2/getdevicelist and parses the raw JSON reply itself with
 * org.json. Each entry of the devices array becomes a DeviceInfo, and the list is stored under
 * DEVICE_LIST in SignetResultFactory.resultMap before message 2110 is sent. Parse failures and
 * non-"0" errCode values both become SignetApiException and go to AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.bean.protocols.GetDeviceRequest;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceListRunnable implements CoreConstsInterface.BundleConsts,CoreConstsInterface.ServInterfaceConst, Runnable {
	/**
	 * Private so that instances come from the two-argument constructor, which sets both fields and
	 * shows the progress dialog.
	 */
	private GetDeviceListRunnable(){};
	private Context context;
	private Handler mainHandler;
	
	@Override
	public void run() {
		try {
            String mssp_id = ShareStoreUtil.getInfo(context,"CURRENT_MSSP_ID");
            
            GetDeviceRequest getDeviceRequest = new GetDeviceRequest();
            String _token = CoreDataBaseDao.getDaoInstance(context)
                    .getInfo(mssp_id, "_TOKEN");
            getDeviceRequest.setAccessToken(_token);
            getDeviceRequest.setVersion("2.0");
            
            // This overload returns the response body as a String rather than a mapped bean, so
            // the reply is parsed by hand below.
            String getDeviceListJson =  HttpUtil.postRequest(context, "m2/getdevicelist",
                    JsonUtil.object2Json(getDeviceRequest));
            JSONObject jsonObject;

            // A malformed body is rethrown as SignetApiException carrying the parser's message, so
            // it reaches the same handler as server errors.
            try {
                jsonObject = new JSONObject(getDeviceListJson);
            } catch (JSONException e) {
                throw new SignetApiException(e.getMessage());
            }

            // optString yields an empty string when errCode is missing, and an empty string also
            // fails the "0" check.
            if (!jsonObject.optString("errCode").equalsIgnoreCase("0")) {
                throw new SignetApiException(jsonObject.optString("errMsg"));
            }
            JSONArray jsonArray = jsonObject.optJSONArray("devices");
            // A reply with no devices array is treated as an empty list, which gives a success
            // with zero devices.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.optJSONObject(i);
                DeviceInfo deviceInfo = new DeviceInfo();
                // optString returns an empty string for a missing field instead of throwing, so
                // absent fields become empty strings.
                deviceInfo.setDeviceName(object.optString("deviceName"));
                deviceInfo.setId(object.optString("id"));
                deviceInfo.setMobile(object.optString("mobile"));
                String imei = object.optString("imei");

                // the stored imei carries an SDK suffix; only the part before it is reported
                String mysteryIMEI = "SIGNET_SDK";
                // When the suffix is absent, setImei is not called for this device. indexOf finds
                // the first match, so "abcSIGNET_SDKxyz" is cut at index 3 and reported as "abc".
                if(imei.contains(mysteryIMEI)){
                    String imei_read = imei.substring(0,imei.indexOf(mysteryIMEI));
                    deviceInfo.setImei(imei_read);
                }

                deviceInfoList.add(deviceInfo);
            }
            SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("DEVICE_LIST", deviceInfoList);
            AndroidUtil.sendMessage(2110,null,mainHandler);
 
        } catch (SignetApiException e) {
            AndroidUtil.handleException(e,mainHandler);
        }
	}

	public GetDeviceListRunnable(Context mContext,Handler handler){
		context = mContext;
		mainHandler = handler;
	    DialogUtil.showProcessDialog(mContext);
		
		
		
	}

}
