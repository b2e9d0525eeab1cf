/*
 * Synchronized lazy singleton that builds a QrScanResult from resultMap's error fields and
 * QR_SCAN_CODE, then calls clearData.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.bean.results.QrScanResult;
import cn.org.bjca.signet.component.core.interfaces.QrScanResultInterface;

public class QrScanResultFactory extends SignetResultFactory implements QrScanResultInterface {

    private static QrScanResultFactory instance;

    private QrScanResultFactory(){
        super();
    }

    public static synchronized QrScanResultFactory getInstance(){
        if(instance==null){
            instance = new QrScanResultFactory();
        }
        return instance;
    }
    @Override
    public QrScanResult createQrScanResult() {
        QrScanResult result = new QrScanResult();
        result.setErrCode(String.valueOf(resultMap.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(resultMap.get("ERR_MSG")));
        // The scan code goes through String.valueOf, so an absent code becomes the text null
        // rather than a null reference.
        result.setScanCode(String.valueOf(resultMap.get("QR_SCAN_CODE")));
        clearData();

        return result;
    }
}
