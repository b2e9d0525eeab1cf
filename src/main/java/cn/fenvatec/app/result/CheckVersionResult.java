/*
 * Exposes the latest-version reply: version name and numeric code, download URL, update flag,
 * remark, and a description list rendered into one styled text.
 */
package cn.fenvatec.app.result;

import android.text.Html;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * <pre>
 *     desc   : 获取最新版本 的返回
 * </pre>
 */

public class CheckVersionResult extends YLResult {

    private Data data;

    public CharSequence getDescription() {
        // Entries are trimmed, stripped of \r and \n, and joined with <br /> before HTML parsing,
        // so line breaks come only from list boundaries; e.g. ["Fix a\n", " Add b"] becomes "Fix
        // a<br />Add b", shown as two lines. Any HTML inside an entry is also interpreted.
        StringBuilder builder = new StringBuilder();
        List<String> descList = data == null ? null : data.description;
        // 换行符的处理
        if (descList != null && descList.size() > 0) {
            for (int i = 0; i < descList.size(); i++) {
                if (i != 0) {
                    builder.append("<br />");
                }
                builder.append(
                        // 拼接服务器返回的每一条信息，并剔除换行
                        descList.get(i).trim()
                                .replaceAll("\r", "")
                                .replaceAll("\n", "")
                );
            }
            return Html.fromHtml(builder.toString());
        } else {
            // 空串
            return "";
        }
    }

    public String getRemark() {
        return data == null ? "" : data.remark;
    }

    public int getUpdate() {
        return data == null ? 0 : data.update;
    }

    public String getUrl() {
        return data == null ? "" : data.androidurl;
    }

    public int getVersionCode() {
        try {
            // The code arrives as a string; a null or non-numeric value such as "1.2" throws
            // NumberFormatException inside the try and gives 0, the same as a missing payload.
            String vc = data == null ? "0" : data.version_code;
            return Integer.valueOf(vc);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public String getVersionName() {
        return data == null ? "" : data.version_name;
    }

    public static class Data {

        private int id;
        private String version_code;
        private String version_name;
        private String remark;
        private String androidurl;
        private List<String> description;
        private int update;

        private Data() {}
    }
}
