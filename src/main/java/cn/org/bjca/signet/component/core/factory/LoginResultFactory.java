/*
 * Synchronized lazy singleton that fills a LoginResult from resultMap: error fields, USER_CERT,
 * SIGN_DATA_JOB_ID and the sign-data list. It then calls the static clearData after all reads.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.interfaces.LoginResultInterface;

import java.util.List;

public class LoginResultFactory extends SignetResultFactory implements LoginResultInterface {

    private static  LoginResultFactory instance = null;

    private LoginResultFactory(){

        super();
    }
    @Override
    public LoginResult createLoginResult() {
        LoginResult result = new LoginResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        result.setCert(String.valueOf(resultMap.get("USER_CERT")));
        // The sign-data list is a raw cast and stays as stored. A missing key gives null rather
        // than the text null used for the string fields.
        result.setSignDataInfos((List)resultMap.get("SIGN_DATA_LIST"));
        result.setSignDataJobId(String.valueOf(resultMap.get("SIGN_DATA_JOB_ID")));
        SignetResultFactory.clearData();

        return result;
    }

    public static synchronized LoginResultFactory getInstance(){

        if(instance==null){
            instance=new LoginResultFactory();
        }
        return  instance;
    }
}
