/*
 * Synchronized lazy singleton that copies resultMap's error fields and USER_SIGN_IMAGE into a
 * SignImageResult, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.interfaces.SetSignImageInterface;

public class SetSignImageFactory extends SignetResultFactory implements SetSignImageInterface{

    private static  SetSignImageFactory instance ;

    private SetSignImageFactory(){}

    public static synchronized SetSignImageFactory getInstance(){
        if(instance==null){
            instance = new SetSignImageFactory();
        }
        return instance;
    }
    @Override
    public SignImageResult createSetSignImageResult() {
        SignImageResult result = new SignImageResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // The sign image is stored as its string form, so a missing entry becomes the text null
        // rather than a null reference.
        result.setSignImageSrc(String.valueOf(resultMap.get("USER_SIGN_IMAGE")));
        clearData();
        return result;
    }
}
