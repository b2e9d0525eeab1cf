/*
 * Synchronized lazy singleton that builds a BindDeviceListResult from resultMap. It copies the
 * error fields, passes DEVICE_LIST on as stored, and adds a masked mobile number taken from the
 * first device.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.interfaces.GetDeviceListInterface;

import java.util.List;

public class DeviceListFactory extends SignetResultFactory implements GetDeviceListInterface {

    private static  DeviceListFactory instance ;

    private DeviceListFactory(){}

    public static synchronized DeviceListFactory getInstance(){
        if(instance==null){
            instance = new DeviceListFactory();
        }
        return instance;
    }


    @Override
    public BindDeviceListResult createDeviceListResult() {
        BindDeviceListResult result = new BindDeviceListResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // Unchecked cast; the list elements are not checked here.
        List<DeviceInfo> infoList=(List<DeviceInfo>)resultMap.get("DEVICE_LIST");
        result.setList(infoList);
        if(infoList!=null && infoList.size()!=0) {
            // Keeps the first three and last four characters with four asterisks between, so
            // 13812345678 becomes 138****5678. Skipped for a null or empty list.
            result.setMobile( infoList.get(0).getMobile().substring(0, 3) + "****" + infoList.get(0).getMobile().substring(infoList.get(0).getMobile().length() - 4));
        }
        clearData();
        return result;
    }
}
