/*
 * Synchronized lazy singleton that assembles an EnterpriseSealTotalInfo from resultMap's error
 * fields and its ENTERPRISE_SEAL_TOTAL object, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.interfaces.EnterpriseSealTotalInterface;

public class EnterpriseSealTotalFactory extends SignetResultFactory implements EnterpriseSealTotalInterface {

    private static EnterpriseSealTotalFactory instance;

    private EnterpriseSealTotalFactory() {
    }

    public static synchronized EnterpriseSealTotalFactory getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealTotalFactory();
        }
        return instance;
    }

    @Override
    public EnterpriseSealTotalInfo createEnterpriseTotalInfo() {
        EnterpriseSealTotalInfo result = new EnterpriseSealTotalInfo();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // The total is cast, not converted. It must be stored as an EnterpriseResultInfo or null;
        // otherwise this throws ClassCastException before clearData runs.
        result.setEnterPriseResultInfo((EnterpriseResultInfo) (resultMap.get("ENTERPRISE_SEAL_TOTAL")));
        clearData();
        return result;
    }

}
