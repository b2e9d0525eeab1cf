/*
 * Checks whether the configured server is reachable and reports the outcome as one of two
 * messages. 2112 is sent when the server is reachable. 2111 is sent when it is not, after error
 * code 0x18000002 and a fixed message are placed in SignetResultFactory.resultMap. Any exception
 * is reported through AndroidUtil.handleException with that same code.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

public class NetCheckRunnable implements CoreConstsInterface.ErrCodeConsts,CoreConstsInterface.ErrMsgConsts,Runnable{
	private NetCheckRunnable(){}
	
	private Context context;
	private Handler mainHandler;
	
	@Override
	public void run() {
		try {
			// The "/MSSPServer/" part is removed from SERV_URL before the check, so
			// "base/MSSPServer/" becomes "base".
			boolean netCheckStatus = HttpUtil.netWorkAvaliable(context,ShareStoreUtil.getInfo(context, "SERV_URL").replace("/MSSPServer/", ""));
			if(!netCheckStatus){
				// Here the error is written to resultMap directly instead of being thrown, so it
				// is reported with 2111 rather than through handleException.
				SignetResultFactory.resultMap.put("ERR_CODE", "0x18000002");
				SignetResultFactory.resultMap.put("ERR_MSG", "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
				AndroidUtil.sendMessage(2111,null,mainHandler);
			}
			else{
				AndroidUtil.sendMessage(2112,null,mainHandler);
			}
		} catch (Exception e) {
			AndroidUtil.handleException(new SignetApiException("0x18000002",e.getMessage()),mainHandler);
		}
	}
	
	public NetCheckRunnable(Context mContext,Handler handler){
		context = mContext;
		mainHandler = handler;
		DialogUtil.showProcessDialog(mContext);
	}
}
