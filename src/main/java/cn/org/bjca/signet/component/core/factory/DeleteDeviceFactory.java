/*
 * Synchronized lazy singleton that copies ERR_CODE and ERR_MSG from the inherited resultMap into a
 * SignetBaseResult, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.interfaces.DeleteDeviceResultInterface;

public class DeleteDeviceFactory extends SignetResultFactory implements DeleteDeviceResultInterface {

    private static DeleteDeviceFactory instance ;

    private DeleteDeviceFactory(){}

    public static synchronized DeleteDeviceFactory getInstance(){
        if(instance==null){
            instance = new DeleteDeviceFactory();
        }
        return instance;
    }
    @Override
    public SignetBaseResult createDeleteDevice() {
        SignetBaseResult result = new SignetBaseResult();
        // String.valueOf on an absent key yields the four-letter text null, not a null reference.
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        clearData();
        return result;
    }
}
