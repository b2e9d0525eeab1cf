/*
 * Synchronized lazy singleton that turns resultMap's error fields and best-face image into a
 * LiveCheckResult, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.interfaces.LiveCheckInterface;

public class LiveCheckResultFactory extends SignetResultFactory implements LiveCheckInterface {

    private static LiveCheckResultFactory instance ;

    private LiveCheckResultFactory(){}

    public static synchronized LiveCheckResultFactory getInstance(){
        if(instance==null){
            instance = new LiveCheckResultFactory();
        }
        return instance;
    }
    @Override
    public LiveCheckResult createLiveCheckResult() {
        LiveCheckResult result = new LiveCheckResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // LIVECHECK_BEST_FACE_IMAGE passes through String.valueOf, so an absent image arrives as
        // the text null, not as a null reference.
        result.setBestFace(String.valueOf(resultMap.get("LIVECHECK_BEST_FACE_IMAGE")));
        clearData();
        return  result;
    }
}
