/*
 * Copies the shared result map in SignetResultFactory into a SignDataPinResult, together with the
 * user's PIN. Depending on the request code, it also carries either offline-signature data or the
 * certificate, signed data list and batch job ID. The single instance comes from a synchronized
 * lazy getInstance and holds no state of its own. Everything it reads lives in the static
 * resultMap, which createSignDataPinResult empties before returning, so it yields real data once
 * per interaction.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.interfaces.SignDataPinInterface;

import java.util.List;

/**
 * @type 签名数据Pin码结果Factory
 */
public class SignDataPinFactory extends SignetResultFactory implements SignDataPinInterface{

    private static SignDataPinFactory signDataPinFactory = null;

    private SignDataPinFactory() {
    }

    /**
     * @return SignDataPinFactory对象
     * @type 获取SignDataPinFactory对象
     */
    public static synchronized SignDataPinFactory getInstance() {
        if (signDataPinFactory == null) {
            signDataPinFactory = new SignDataPinFactory();
        }
        return signDataPinFactory;
    }

    @Override
    public SignDataPinResult createSignDataPinResult() {
        SignDataPinResult result = new SignDataPinResult();
        result.setErrCode(String.valueOf(resultMap.get(ERR_CODE)));// 错误码
        result.setErrMsg(String.valueOf(resultMap.get(ERR_MSG)));// 错误描述

        // An absent REQ_CODE becomes 0 and takes the online branch; a present value must parse as
        // an int, e.g. "1051" selects the offline branch.
        int reqCode = resultMap.get(REQ_CODE) == null ? 0 : Integer.parseInt(String.valueOf(resultMap.get(REQ_CODE)));

        // 1051: 离线签名
        if(reqCode == 1051){
            OfflineSignResult offlineSignResult = new OfflineSignResult();
            offlineSignResult.setSignatrue(String.valueOf(resultMap.get(OFFLINE_SIGNATURE)));//签名值
            offlineSignResult.setSignCert(String.valueOf(resultMap.get(OFFLINE_CERT)));//证书
            result.setOfflineSignResult(offlineSignResult);
        }else{
            result.setCert(String.valueOf(resultMap.get(USER_CERT)));//终端用户签名证书
            result.setSignDataInfos((List) resultMap.get(SIGN_DATA_LIST));//签名结果
            result.setSignDataJobId(String.valueOf(resultMap.get(SIGN_DATA_JOB_ID)));// 批量签名任务标识
        }

        // Read before the entry is blanked below; ActiveUserRunnable stores USER_PIN here for
        // certain request codes, and a missing entry becomes the text "null" through
        // String.valueOf.
        result.setPin(String.valueOf(resultMap.get(USER_PIN)));//用户设置的PIN码

        // The PIN entry is overwritten with an empty string before clearData empties the whole
        // map.
        resultMap.put(USER_PIN, "");
        clearData();//清除数据
        return result;
    }
}
