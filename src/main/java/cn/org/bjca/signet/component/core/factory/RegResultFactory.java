/*
 * Synchronized lazy singleton that builds a RegisterResult from resultMap. It adds the user fields
 * only for one specific ERR_CODE, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.interfaces.RegResultInterface;

public class RegResultFactory extends SignetResultFactory implements RegResultInterface {

    private static RegResultFactory instance;

    private RegResultFactory(){
        super();
    }

    public static synchronized RegResultFactory getInstance(){
        if(instance==null){
            instance = new RegResultFactory();
        }
        return instance;
    }

    @Override
    public RegisterResult createRegResult() {
        RegisterResult result = new RegisterResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // USER_MSSPID, USER_NAME and USER_MOBILE are copied only when ERR_CODE equals the string
        // 0x00000000; otherwise those fields stay unset. equals is called on the stored value, so
        // ERR_CODE must be present.
        if(resultMap.get("ERR_CODE").equals("0x00000000")){
            result.setMsspID(String.valueOf(resultMap.get("USER_MSSPID")));
            result.setUserName(String.valueOf(resultMap.get("USER_NAME")));
            result.setUserMobile(String.valueOf(resultMap.get("USER_MOBILE")));
        }
        SignetResultFactory.clearData();
        return result;
    }
}
