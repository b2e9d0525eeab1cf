/*
 * Holds the state shared by one SDK interaction: the string keys for resultMap, the static maps
 * themselves, and helpers that read and reset them. Worker runnables such as ActiveDeviceRunnable
 * and ActiveUserRunnable put values into resultMap, and subclasses such as SignDataResultFactory
 * copy them into result beans. Each create method shown here and in those subclasses ends with
 * clearData. Because the maps are static, every factory and thread sees one copy, so only one
 * interaction's data can sit in them at a time.
 */
package cn.org.bjca.signet.component.core.factory;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.config.SignetCoreApiConfig;
import cn.org.bjca.signet.component.core.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields; subclasses reach the static maps and constants through inheritance, and
 * their singletons add no state.
 */
public class SignetResultFactory {

    /**
     * Keys for resultMap entries; writers and readers must use the same constant, since a key
     * nobody wrote reads back null and is then turned into "null" text by String.valueOf.
     */
    public static final String ERR_CODE = "ERR_CODE";//错误码
    public static final String ERR_MSG = "ERR_MSG";//错误描述
    public static final String USER_ADDRESS = "USER_ADDRESS";//用户地址
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";//用户生日
    public static final String USER_CERT = "USER_CERT";//终端用户签名证书
    public static final String USER_ID_CARD_FLAGSIDE_IMGBASE64 = "USER_ID_CARD_FLAGSIDE_IMGBASE64";//用户身份证反面照
    public static final String USER_ID_CARD_HEAD_IMGBASE64 = "USER_ID_CARD_HEAD_IMGBASE64";//证件上的头像
    public static final String USER_ID_CARD_INFOSIDE_IMGBASE64 = "USER_ID_CARD_INFOSIDE_IMGBASE64";//身份证人面正面照
    public static final String USER_ID_CARD_ISSUE = "USER_ID_CARD_ISSUE";//用户身份证失效日期
    public static final String USER_ID_CARD_NUMBER = "USER_ID_CARD_NUMBER";//用户身份证号码
    public static final String USER_ID_CARD_PERIOD = "USER_ID_CARD_PERIOD";//使用期限
    public static final String USER_ID_CARD_TYPE = "USER_ID_CARD_TYPE";//用户身份证类型
    public static final String USER_MOBILE = "USER_MOBILE";//用户手机号码
    public static final String USER_MSSPID = "USER_MSSPID";//用户MSSP ID

    public static final String USER_NAME = "USER_NAME";//用户姓名
    public static final String USER_FOLK = "USER_FOLK";//用户民族
    public static final String USER_PIN = "USER_PIN";//用户pin
    public static final String USER_SEX = "USER_SEX";//用户性别
    public static final String ENTERPRISE_SEAL_LIST = "ENTERPRISE_SEAL_LIST";//企业印章列表
    public static final String ENTERPRISE_SEAL_IMAGE = "ENTERPRISE_SEAL_IMAGE";//企业印章图片
    public static final String ENTERPRISE_SEAL_TOTAL = "ENTERPRISE_SEAL_TOTAL";//文档中签章总数
    public static final String SEAL_LOCATION = "SEAL_LOCATIONA";
    public static final String USER_STATE_CODE = "USER_STATE_CODE";//府务办二维码状态
    public static final String USER_SELFREGISTER = "USER_SELFREGISTER";//是否首次注册时点击"暂不签章"
    public static final String LIVECHECK_BEST_FACE_IMAGE = "LIVECHECK_BEST_FACE_IMAGE";//活体检测最佳人脸图片
    public static final String SIGN_DATA_JOB_ID = "SIGN_DATA_JOB_ID";// 批量签名任务标识
    /**
     * Unlike the surrounding keys, these two values are file path segments beginning with a slash.
     */
    public static final String IDCARD_FLAGSIDE_IMG_PATH = "/TEMP_USER_IDCARD_FLAGSIDE.jpg";
    public static final String IDCARD_INFOSIDE_IMG_PATH = "/TEMP_USER_IDCARD_INFOSIDE.jpg";
    public static final String USER_SIGN_IMAGE = "USER_SIGN_IMAGE"; //用户签名图片
    public static final String SIGN_DATA_LIST = "SIGN_DATA_LIST";// 签名数据
    public static final String TEMP_ID_POSPIC_FIELD = "TEMP_ID_POSPIC_FIELD";// 身份证照正面数据(临时缓存)
    public static final String TEMP_ID_NEGPIC_FIELD = "TEMP_ID_NEGPIC_FIELD";// 身份证照反面照数据(临时缓存)
    public static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";//企业名称
    public static final String QR_SCAN_CODE = "QR_SCAN_CODE";//二维码扫码结果
    public static final String TEMP_OCR_CONFIG = "TEMP_OCR_CONFIG";//识别相关配置(临时缓存)
    public static final String TEMP_BESTFACE_PATH = "TEMP_BESTFACE_PATH";//最佳人脸图片地址(临时缓存)
    public static final String TEMP_PRECHECK_RESULT = "TEMP_PRECHECK_RESULT";//动态业务授权预校验结果(临时缓存)
    public static final String TEMP_SIGNINIT_RESULT = "TEMP_SIGNINIT_RESULT";//签名工具初始化结果缓存(动态业务/临时缓存)
    public static final String TEMP_SIGNDOC_INIT_RESULT = "TEMP_SIGNDOC_INIT_RESULT";//文件签名工具初始化结果(临时缓存)
    public static final String TEMP_ADD_SIGN_RESULT = "TEMP_ADD_SIGN_RESULT";//文件添加签名图结果(临时缓存)
    public static final String TEMP_DOCU_ID = "TEMP_DOCU_ID";//文件Id(临时缓存)
    public static final String DEVICE_LIST = "DEVICE_LIST";//可用设备列表
    public static final String DOCU_STATUS = "DOCU_STATUS";//文件状态
    public static final String DOCU_URL = "DOCU_URL";//文件预览 URL
    public static final String DOCU_SEAL_IMAGE = "DOCU_SEAL_IMAGE";//文件签章图 base64 字符串
    public static final String TEMP_OCR_CURRENT_TIME = "TEMP_OCR_CURRENT_TIME";//OCR识别当前时间(临时缓存)
    /**
     * Read by the factories and runnables through Integer.parseInt(String.valueOf(...)), so when
     * present the value must be an int in text or number form.
     */
    public static final String REQ_CODE = "REQ_CODE";//业务请求码
    public static final String OFFLINE_CERT = "OFFLINE_CERT";//离线证书
    public static final String OFFLINE_SIGNATURE = "OFFLINE_SIGNATURE";//离线签名值

    //用于存储单次交互过程中，Activity与Fragment间的临时数据(调用结束后清除)
    public static volatile Map<String, String> tmpResult = new HashMap<String, String>();
    //OCR识别结果，仅临时缓存(仅结果为JSON字符串的临时缓存)
    public static volatile Map<String, String> ocrInfoMap = new HashMap<String, String>();
    //资源Map，最终组装到结果对象
    public static volatile Map<String, Object> resultMap = new HashMap<String, Object>();

    /**
     * 清除数据信息
     *
     * @type public, final
     */
    public final static void clearData() {
        // Resets the activity's static callback and request thread references along with the maps,
        // so the next interaction starts with none of the previous one's state.
        SignetCoreApiActivity.baseCallBack = null;
        SignetCoreApiActivity.signetReqThread = null;
        tmpResult.clear();
        // ocrInfoMap is not cleared here, so its entries stay after clearData runs.
        resultMap.clear();
        DialogUtil.closeKeyBoard();
        DialogUtil.closeTipWindow();
        DialogUtil.closeSelectWindow();
        // Set last, after the maps and all three windows have been reset, leaving
        // SignetCoreApiConfig.isUsing false for the next caller.
        SignetCoreApiConfig.isUsing = false;
    }

    /**
     * 创建带错误码，错误描述的基本对象(可直接返回用于错误信息反馈)
     *
     * @return SignetBaseResult 反馈基本错误信息对象
     * @type public, final
     */
    public final static SignetBaseResult createBaseResult() {
        // Copies only the error code and message, so it fits any request that ended early; a
        // missing entry comes out as "null".
        SignetBaseResult result = new SignetBaseResult();
        result.setErrCode(String.valueOf(resultMap.get(ERR_CODE)));// 错误码
        result.setErrMsg(String.valueOf(resultMap.get(ERR_MSG)));// 错误描述
        // Because this clears resultMap, any later create call in the same interaction sees an
        // empty map.
        clearData();//清除数据
        return result;
    }

    /**
     * Writes the fixed success code and message into resultMap; whichever create method runs next
     * copies them into errCode and errMsg.
     */
    public static void putSuccessInfo() {
        resultMap.put(ERR_CODE, "0x00000000");
        resultMap.put(ERR_MSG, "\u6210\u529f");
    }
}
