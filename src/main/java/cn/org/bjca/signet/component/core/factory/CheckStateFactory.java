/*
 * Lazily created, synchronized singleton that turns the inherited resultMap into a
 * UserStateResult. The map has to be filled before createStateResult is called, and all its reads
 * happen before clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.config.SignetCoreApiConfig;
import cn.org.bjca.signet.component.core.interfaces.CheckStateInterface;

public class CheckStateFactory extends SignetResultFactory implements CheckStateInterface {

    private static  CheckStateFactory instance;
    private CheckStateFactory(){}

    public static synchronized CheckStateFactory getInstance(){
        if(instance==null){
            instance = new CheckStateFactory();
        }
        return instance;
    }

    @Override
    public UserStateResult createStateResult() {
        UserStateResult result = new UserStateResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // The state code is looked up in SignetCoreApiConfig.servClientErrCodeMap by its string
        // form. String.valueOf turns a missing entry into the text null, which is then used as the
        // key.
        result.setUserStateCode(SignetCoreApiConfig.servClientErrCodeMap.get(String.valueOf(resultMap.get("USER_STATE_CODE"))));
        clearData();
        return  result;
    }
}
