/*
 * Uploads a new handwritten seal image on a worker thread. The image is posted with the current
 * user's access token to m/updatepersonalseal. When the error code is "0" it marks success in
 * SignetResultFactory, puts the image in resultMap under USER_SIGN_IMAGE, saves it in the local
 * database under _HANDWRITE_IMG for the current mssp id and sends message 2110 to mainHandler. A
 * non-"0" code becomes a SignetApiException that is printed and passed to
 * AndroidUtil.handleException.
 */
package cn.org.bjca.signet.component.core.runnables;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UpdateUserSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UpdateUserSealResponse;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.DialogUtil;
import cn.org.bjca.signet.component.core.utils.HttpUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;

/**
 * @类描述：更新用户手写签章图片
 */
public class UpdateUserSealRunnable implements CoreConstsInterface.ErrCodeConsts, CoreConstsInterface.ErrMsgConsts,
        CoreConstsInterface.MsgWhatConsts, CoreConstsInterface.ServInterfaceConst, Runnable {

	private Context context; // 上下文对象
	private Handler mainHandler; // 主线程 handler
	/**
	 * Image data sent unchanged both to the server and into the local database; this class does
	 * not check its content.
	 */
	private String imgSrc;
	public UpdateUserSealRunnable(Context context, Handler mainHandler, String imgSrc) {
		this.context = context;
		this.mainHandler = mainHandler;
		this.imgSrc = imgSrc;
		DialogUtil.showProcessDialog(context);
	}

	@Override
	public void run() {
		// The mssp id is looked up when run() starts, not in the constructor, so it reflects the
		// user current at execution time.
		try {
			// 取出要用到的参数
            String currentMsspId = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");
			// 组合接口参数
            CoreDataBaseDao coreDataBaseDao = CoreDataBaseDao.getDaoInstance(context);
			UpdateUserSealRequest setSealRequest = new UpdateUserSealRequest();
			setSealRequest.setAccessToken(coreDataBaseDao.getInfo(currentMsspId, "_TOKEN"));
			// The request is handed to HttpUtil already turned into JSON text, whereas the signing
			// runnables pass the request object itself.
			setSealRequest.setImage(imgSrc);

			// 请求接口
			UpdateUserSealResponse setSealResponse = HttpUtil.postRequest(context,
                    "m/updatepersonalseal", JsonUtil.object2Json(setSealRequest),
                    UpdateUserSealResponse.class);
			if (!setSealResponse.getErrCode().equalsIgnoreCase("0")) {
				throw new SignetApiException(setSealResponse.getErrMsg());
			}
			// 组合返回参数
			SignetResultFactory.putSuccessInfo();
            SignetResultFactory.resultMap.put("USER_SIGN_IMAGE", imgSrc);
            // The local copy is updated only after the server accepted the image, so a failed
            // upload leaves the stored seal unchanged.
            coreDataBaseDao.updateInfo(currentMsspId, "_HANDWRITE_IMG",imgSrc);
			AndroidUtil.sendMessage(2110, null, mainHandler);

		} catch (SignetApiException e) {
            e.printStackTrace();
			AndroidUtil.handleException(e, mainHandler);
		}
	}
}
