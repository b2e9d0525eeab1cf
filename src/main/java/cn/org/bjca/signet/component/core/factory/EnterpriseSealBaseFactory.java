/*
 * Synchronized lazy singleton that builds an EnterpriseSealBaseInfo from resultMap. It takes the
 * error code, message and enterprise name as strings, plus the seal list object, then calls
 * clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.interfaces.EnterpriseSealBaseInterface;

import java.util.List;

public class EnterpriseSealBaseFactory extends SignetResultFactory implements EnterpriseSealBaseInterface {

    private static EnterpriseSealBaseFactory instance;

    private EnterpriseSealBaseFactory() {
    }

    public static synchronized EnterpriseSealBaseFactory getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealBaseFactory();
        }
        return instance;
    }

    @Override
    public EnterpriseSealBaseInfo createEnterpriseSealBaseResult() {
        EnterpriseSealBaseInfo result = new EnterpriseSealBaseInfo();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        result.setEnterpriseName(String.valueOf(resultMap.get("ENTERPRISE_NAME")));
        // Raw cast: the list is passed on as stored. A missing key gives a null list rather than
        // the text null that the string fields get.
        List list = (List) resultMap.get("ENTERPRISE_SEAL_LIST");
        result.setList(list);
        clearData();
        return result;
    }

}
