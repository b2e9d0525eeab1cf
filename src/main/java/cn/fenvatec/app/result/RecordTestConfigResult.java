/*
 * Supplies the thresholds for the low-volume tip during live recognition, taken from the Android
 * entry of data. Both threshold getters parse the stored strings to int. They fall back to -40
 * when data, the entry or a parsable number is missing.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 实时识别音量提示key/value
 */
public class RecordTestConfigResult extends YLResult {

    private Data data;

    /**
     * 全程音量阈值
     */
    public int getVolumeAllAdB() {
        int defaultVolume = -40;
        if (null == data || null == data.Android) {
            return defaultVolume;
        }
        try {
            return Integer.parseInt(data.Android.average_all_volume);
        } catch (Throwable t) {
            return defaultVolume;
        }
    }

    /**
     * 局部音量阈值
     */
    public int getVolumeSecAdB() {
        int defaultVolume = -40;
        if (null == data || null == data.Android) {
            return defaultVolume;
        }
        try {
            return Integer.parseInt(data.Android.average_sec_volume);
        } catch (Throwable t) {
            return defaultVolume;
        }
    }

    /**
     * 是否显示音量阈值提示语
     */
    public boolean showVolumeLowTip() {
        // Only the exact string "1" enables the tip; "true", "01" or a missing value keep it off.
        return (null != data) && (null != data.Android) && "1".equals(data.Android.is_switch);
    }

    public static class Data {
        private Config Android;
    }

    public static class Config {
        private String average_all_volume; //全程音量
        private String average_sec_volume; //局部音量
        private String is_switch; //是否显示提示语
    }
}
