/*
 * Synchronized lazy singleton that builds a FindBackUserResult from resultMap's error fields and,
 * conditionally, USER_MSSPID, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.interfaces.FindBackUserResultInterface;

public class FindBackUserFactory extends SignetResultFactory implements FindBackUserResultInterface {

    private static FindBackUserFactory instance ;

    private  FindBackUserFactory(){}

    public static synchronized FindBackUserFactory  getInstance(){
        if(instance==null){
            instance=new FindBackUserFactory();
        }
        return  instance;
    }
    @Override
    public FindBackUserResult createFindBackUserResult() {
        FindBackUserResult result= new FindBackUserResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // USER_MSSPID is copied only when the stored ERR_CODE equals the string 0x00000000, and
        // any other code leaves msspID unset. ERR_CODE must be present, since equals is called on
        // it.
        if(resultMap.get("ERR_CODE").equals("0x00000000")){
            result.setMsspID(String.valueOf(resultMap.get("USER_MSSPID")));
        }
        clearData();
        return result;
    }
}
