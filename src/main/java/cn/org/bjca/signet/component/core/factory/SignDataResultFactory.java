/*
 * Builds a SignDataResult from the static resultMap inherited from SignetResultFactory, then
 * resets the shared state. The request code chooses between offline-signature fields and the
 * certificate, signed data list and batch job ID. The single instance is created lazily under a
 * synchronized getInstance and keeps no fields of its own.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.interfaces.SignDataResultInterface;

import java.util.List;

public class SignDataResultFactory extends SignetResultFactory implements SignDataResultInterface {
    private volatile static SignDataResultFactory singleton = null;

    private SignDataResultFactory() {
    }

    public static synchronized SignDataResultFactory getInstance() {
        if (singleton == null) {
            singleton = new SignDataResultFactory();
        }
        return singleton;
    }

    @Override
    public SignDataResult createSigndataResult() {
        SignDataResult result = new SignDataResult();
        // String.valueOf gives the text "null" for a missing key, so absent codes or messages
        // appear as "null" rather than null.
        result.setErrCode(String.valueOf(resultMap.get(ERR_CODE)));// 错误码
        result.setErrMsg(String.valueOf(resultMap.get(ERR_MSG)));// 错误描述

        // As in SignDataPinFactory, a missing REQ_CODE defaults to 0.
        Object reqCodeObj = resultMap.get(REQ_CODE);
        int reqCode = reqCodeObj == null ? 0 : Integer.parseInt(String.valueOf(reqCodeObj));

        // 1051: 离线签名
        if(reqCode == 1051){
            OfflineSignResult offlineSignResult = new OfflineSignResult();
            offlineSignResult.setSignatrue(String.valueOf(resultMap.get(OFFLINE_SIGNATURE)));//签名值
            offlineSignResult.setSignCert(String.valueOf(resultMap.get(OFFLINE_CERT)));//证书
            // The online fields are left unset on this branch, so callers must check
            // getOfflineSignResult first.
            result.setOfflineSignResult(offlineSignResult);
        }else {
            result.setSignDataJobId(String.valueOf(resultMap.get(SIGN_DATA_JOB_ID)));// 批量签名任务标识
            result.setCert(String.valueOf(resultMap.get(USER_CERT)));//终端用户签名证书
            result.setSignDataInfos((List) resultMap.get(SIGN_DATA_LIST));//签名结果
        }
        // clearData empties resultMap and tmpResult, so calling this a second time without new
        // data returns "null" strings and a null list.
        clearData();//清除数据
        return result;

    }
}
