/*
 * Synchronized lazy singleton that copies error fields, document status, document URL, seal
 * location and seal image from resultMap into a DocuInfoResult, each through String.valueOf, then
 * calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.interfaces.DocuInfoInterface;

public class DocuInfoFactory extends SignetResultFactory implements DocuInfoInterface {

    private static DocuInfoFactory instance ;
    private DocuInfoFactory(){}
    public static synchronized DocuInfoFactory getInstance(){
        if(instance==null){
            instance = new DocuInfoFactory();
        }
        return instance;
    }
    @Override
    public DocuInfoResult createDocuInfoResult() {
        DocuInfoResult result = new DocuInfoResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        result.setDocuStatus(String.valueOf(resultMap.get("DOCU_STATUS")));
        result.setDocuURL(String.valueOf(resultMap.get("DOCU_URL")));
        // The location comes from key SEAL_LOCATIONA. Any absent key in this method becomes the
        // text null rather than a null reference.
        result.setLocation(String.valueOf(resultMap.get("SEAL_LOCATIONA")));
        result.setPersionSingImage(String.valueOf(resultMap.get("DOCU_SEAL_IMAGE")));
        clearData();
        return result;
    }
}
