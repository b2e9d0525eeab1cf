/*
 * Synchronized lazy singleton that reads the error fields and the enterprise seal image string
 * from resultMap into an EnterpriseSealImg, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.interfaces.EnterPriseSealImgInterface;

public class EnterpriseSealImgFactory extends SignetResultFactory implements EnterPriseSealImgInterface {

    private static EnterpriseSealImgFactory instance;

    private EnterpriseSealImgFactory() {
    }

    public static synchronized EnterpriseSealImgFactory getInstance() {
        if (instance == null) {
            instance = new EnterpriseSealImgFactory();
        }
        return instance;
    }

    @Override
    public EnterpriseSealImg createEnterpriseSealImgResult() {
        EnterpriseSealImg result = new EnterpriseSealImg();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // The image is stored as its string form. Without a map entry it becomes the text null, so
        // a caller that only checks for null would not notice it is missing.
        result.setEnterpriseImage(String.valueOf(resultMap.get("ENTERPRISE_SEAL_IMAGE")));
        clearData();
        return result;
    }

}
