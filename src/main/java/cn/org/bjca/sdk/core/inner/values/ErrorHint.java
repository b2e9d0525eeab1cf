package cn.org.bjca.sdk.core.inner.values;

/**
 * 错误提示
 */
public final class ErrorHint {

    public static final String SUCCESS = "操作成功";
    public static final String USER_CANCEL = "用户取消";
    public static final String PARAMS_NULL = "参数不能为空";
    public static final String PHONE_ERROR = "手机号格式不正确";
    public static final String CERT_NOT_EXISTS = "证书不存在，请先下载证书";
    public static final String CERT_NOT_SERVER = "证书与当前服务环境不符";
    /**
     * A format pattern: fill it with String.format and an int, e.g.
     * String.format(SIGN_BATCH_LIMIT_NUMBER, 50).
     */
    public static final String SIGN_BATCH_LIMIT_NUMBER = "单次签名数据不能超过%d条";
    /**
     * The text names the 1 to 60 day range. Keep it matching the range that is enforced.
     */
    public static final String PIN_KEEP_DAY_ERROR = "免密天数须在1到60天之间";
    public static final String PIN_RESET_SUCCESS = "签名密码重置成功";
    public static final String QRCODE_FORMAT = "二维码格式不正确";
    public static final String USER_DIFFERENT = "二维码用户与当前用户不一致";

    private ErrorHint() {
    }
}
