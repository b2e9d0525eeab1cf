package cn.org.bjca.sdk.core.v3.util;

import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * 二维码内容解析：JSON，或 JWT（取中段 Base64URL 解出的 JSON）。无法解析或没有 scene 时为 2002。
 */
public final class QrDecodeUtil {

    public interface IQrDecode {
        void success(QrContentBean qrContentBean);

        void fail(NetBean netBean);
    }

    private QrDecodeUtil() {
    }

    public static void decode(String qrContent, IQrDecode callback) {
        QrContentBean bean = null;
        try {
            String json = qrContent == null ? "" : qrContent.trim();
            String[] parts = json.split("\\.");
            // Only text not starting with "{" is taken as a JWT, since a JSON text may itself hold
            // two dots: "aaa.bbb.ccc" decodes "bbb".
            if (!json.startsWith("{") && parts.length == 3) {
                json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                        StandardCharsets.UTF_8);
            }
            // Gson gives null for empty text, which ends as 2002 just like a parse error.
            bean = new Gson().fromJson(json, QrContentBean.class);
        } catch (RuntimeException e) {
            bean = null;
        }
        // The callback is called exactly once, on the calling thread.
        if (bean == null || TextUtils.isEmpty(bean.getScene())) {
            callback.fail(new NetBean("2002", ErrorHint.QRCODE_FORMAT));
        } else {
            callback.success(bean);
        }
    }
}
