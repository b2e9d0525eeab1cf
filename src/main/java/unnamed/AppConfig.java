package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AppConfig {
    public static AppConfig instance;
    public static boolean enabled;
    public abstract int getVersionCode();
    public abstract String getChannel();
    public abstract void onAppStart(Bundle bundle);
    public abstract void onPageCreate(BaseFragment fragment, Bundle bundle);
    public abstract void onPageEnter(BaseFragment fragment, Bundle bundle);
    public abstract void onPageDestroy(BaseFragment fragment, Bundle bundle);
    public abstract void onPagePause(BaseFragment fragment, Bundle bundle);
    public abstract void onPageResume(BaseFragment fragment, Bundle bundle);
    public abstract void onPageSave(BaseFragment fragment, Bundle bundle);
    public abstract void onPageExit(BaseFragment fragment, Bundle bundle);
    public abstract void onFragmentReady(BaseFragment fragment);
    public abstract void onFragmentStart(BaseFragment fragment, Bundle bundle);
    public abstract void onFragmentStop(BaseFragment fragment, Bundle bundle);
    public abstract void setupWebView(WebView webView);
    public abstract void sendWxMessage(SendMessageToWX.Req req);
    public abstract boolean isDebug();
    public abstract void initSdk();
    public abstract String getServerPath();
    public abstract String getToken();
    public abstract String getPlatformName();
    public abstract void configureWebView(WebView webView);
    public abstract String getProductName();
    public abstract String getSecretKey();

    public void onFragmentCreate(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentResume(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentPause(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentDestroy(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentAttach(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentDetach(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentShow(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentHide(BaseFragment fragment, Bundle bundle) {}
    public void onFragmentEvent(BaseFragment fragment, String event, Bundle bundle) {}

    public int getDefaultQuality() {
        return 80;
    }

    public static long getExternalAvailableBytes() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        }
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes();
    }
    public static AppConfig getInstance() {
        return instance;
    }
    public static void setInstance(AppConfig i) {
        AppConfig.instance = i;
    }

    public Random random = new Random();

    public String generateRandomDigits() {
           StringBuilder sb = new StringBuilder();
            for (int i = 0 ; i < 7 ; i++){
                int num = random.nextInt(10);
                sb.append(num+"");
            }
            return sb.toString();
    }

    public SharedPreferences preferences;

    public boolean isLoggedIn() {
        return preferences.getBoolean("is_login", false);
    }

    public boolean consumeShowGuide() {
        boolean showGuide = preferences.getBoolean("show_guide", true);
        preferences.edit().putBoolean("show_guide", false).apply();
        return showGuide;
    }

    public boolean isNetworkMobileTipShown() {
        return preferences.getBoolean("show_network_mobile_tip", true);
    }

    public void disableNetworkMobileTip() {
        preferences.edit().putBoolean("show_network_mobile_tip", false).apply();
    }

    public boolean isAuthingCloseActionShown() {
        return preferences.getBoolean("show_authing_close_action", true);
    }

    public void hideAuthingCloseAction() {
        preferences.edit().putBoolean("show_authing_close_action", false).apply();
    }

    public boolean isVoiceNsOpen() {
        return preferences.getBoolean("voice_ns_open", false);
    }

    public void setVoiceNsOpen(boolean open) {
        preferences.edit().putBoolean("voice_ns_open", open).apply();
    }

    public int getVoiceNsMode() {
        return preferences.getInt("voice_ns_mode", 2);
    }

    public void setVoiceNsMode(int mode) {
        preferences.edit().putInt("voice_ns_mode", mode).apply();
    }

    public String getVoiceFfmpegParams() {
        return preferences.getString("voice_ffmpeg_params", "");
    }

    public void setVoiceFfmpegParams(String params) {
        preferences.edit().putString("voice_ffmpeg_params", params).apply();
    }

    public boolean isVideoNsOpen() {
        return preferences.getBoolean("video_ns_open", false);
    }

    public void setVideoNsOpen(boolean open) {
        preferences.edit().putBoolean("video_ns_open", open).apply();
    }

    public boolean isVideoHwCodecOpen() {
        return preferences.getBoolean("video_hwcodec_open", true);
    }

    public void setVideoHwCodecOpen(boolean open) {
        preferences.edit().putBoolean("video_hwcodec_open", open).apply();
    }

    public boolean isVideoNsRealtimeOpen() {
        return preferences.getBoolean("video_ns_realtime_open", false);
    }

    public void setVideoNsRealtimeOpen(boolean open) {
        preferences.edit().putBoolean("video_ns_realtime_open", open).apply();
    }

    public void setVideoFfmpegAudioOpen(boolean open) {
        preferences.edit().putBoolean("video_ffmpeg_audio_open", open).apply();
    }

    public boolean isVideoMixNsAudioOpen() {
        return preferences.getBoolean("video_mix_ns_audio_open", false);
    }

    public void setVideoMixNsAudioOpen(boolean open) {
        preferences.edit().putBoolean("video_mix_ns_audio_open", open).apply();
    }

    public float getPcmVolumeMaxDb() {
        return preferences.getFloat("pcm_volume_max_db", -13F);
    }

    public final float getDefaultFactor() { return 1.0F; }

    public float getPcmAdjustVolumeFactor() {
        int oldInteger = 0;
        try {
            oldInteger = preferences.getInt("pcm_adjust_volume_factor", 0);
        } catch (Throwable e) {
            // the old key may hold a value of another type
        }
        // moves a factor stored under the old integer key to the float key
        if (oldInteger > 0) {
            preferences.edit().remove("pcm_adjust_volume_factor").apply();
            setPcmAdjustVolumeFactor(oldInteger);
        }
        return preferences.getFloat("pcm_adjust_volume_factor_f", getDefaultFactor());
    }

    public void setPcmAdjustVolumeFactor(float value) {
        preferences.edit().putFloat("pcm_adjust_volume_factor_f", value).apply();
    }

    public final float getDefaultNormalFactor() { return 1.0F; }

    public float getPcmAdjustVolumeNormalFactor() {
        return preferences.getFloat("pcm_adjust_volume_normal_factor_f", getDefaultNormalFactor());
    }

    public void setPcmAdjustVolumeNormalFactor(float value) {
        preferences.edit().putFloat("pcm_adjust_volume_normal_factor_f", value).apply();
    }

    public abstract String getAppId();

    public boolean isMsgNotifyFirstOpen() {
        return preferences.getBoolean("msg_notify_first_open", true);
    }

    public void setMsgNotifyFirstOpen(boolean open) {
        preferences.edit().putBoolean("msg_notify_first_open", open).apply();
    }

    public boolean isFocusModeFixedOpen() {
        return preferences.getBoolean("focus_mode_fixed_open", false);
    }

    public void setFocusModeFixedOpen(boolean open) {
        preferences.edit().putBoolean("focus_mode_fixed_open", open).apply();
    }

    public boolean canVideoCallPhone() {
        return preferences.getBoolean("can_video_call_phone", true);
    }

    public void disableVideoCallPhone() {
        preferences.edit().putBoolean("can_video_call_phone", false).apply();
    }

    public boolean isAudioHwCodecOpen() {
        return preferences.getBoolean("audio_hwcodec_open2", true);
    }

    public void setAudioHwCodecOpen(boolean open) {
        preferences.edit().putBoolean("audio_hwcodec_open2", open).apply();
    }

    public boolean isNeedCheckBluetoothSco() {
        return preferences.getBoolean("need_check_bluetooth_sco", false);
    }

    public void setNeedCheckBluetoothSco(boolean need) {
        preferences.edit().putBoolean("need_check_bluetooth_sco", need).apply();
    }

    public boolean isUploadRouterOpen() {
        return preferences.getBoolean("upload_router_open", false);
    }

    public void setUploadRouterOpen(boolean open) {
        preferences.edit().putBoolean("upload_router_open", open).apply();
    }

    public boolean isConsHistoryOpen() {
        return preferences.getBoolean("cons_history_open", true);
    }

    public void setConsHistoryOpen(boolean open) {
        preferences.edit().putBoolean("cons_history_open", open).apply();
    }

    public long getVideoOneServiceSeconds() {
        return preferences.getLong("video_one_service_seconds", 0);
    }

    public void setVideoOneServiceSeconds(long seconds) {
        preferences.edit().putLong("video_one_service_seconds", seconds).apply();
    }

    public AudioEncodeConfig createAudioConfig() {
        return new AudioEncodeConfig(0, 255, 20, true, 3,
                isNeedCheckBluetoothSco(), getPcmAdjustVolumeNormalFactor(),
                getPcmAdjustVolumeFactor(), getPcmVolumeMaxDb(),
                true, isVoiceNsOpen(), getVoiceNsMode(), getVoiceFfmpegParams());
    }

    public String getAudioRecordPath() {
        return getCachePath() + "/yl_audio_record.pcm";
    }

    public String getAppUrlType() {
        String type = preferences.getString("app_url_type", "default");
        if ("default".equals(type)) {
            if (Logger2.isRelease()) {
                type = "release";
            } else if (Logger2.isTestMode()) {
                type = "test";
            } else {
                type = "develop";
            }
        }
        return type;
    }

    public void setAppUrlTypeDevelop() {
        preferences.edit().putString("app_url_type", "develop").apply();
    }

    public void setAppUrlTypeTest() {
        preferences.edit().putString("app_url_type", "test").apply();
    }

    public void setAppUrlTypeRelease() {
        preferences.edit().putString("app_url_type", "release").apply();
    }

    public void setAppUrlTypeSandbox() {
        preferences.edit().putString("app_url_type", "sandbox").apply();
    }

    public abstract String getServerHost();

    public boolean isVrBasicOn() {
        return preferences.getBoolean("vr_basic_on", true);
    }

    public void setVrBasicOn(boolean on) {
        preferences.edit().putBoolean("vr_basic_on", on).apply();
    }

    public float getVrBasicBeautify() {
        return preferences.getFloat("vr_basic_beautify", 0.6F);
    }

    public void setVrBasicBeautify(float value) {
        preferences.edit().putFloat("vr_basic_beautify", value).apply();
    }

    public float getVrBasicWhiten() {
        return preferences.getFloat("vr_basic_whiten", 0.2F);
    }

    public void setVrBasicWhiten(float value) {
        preferences.edit().putFloat("vr_basic_whiten", value).apply();
    }

    public float getVrBasicRedden() {
        return preferences.getFloat("vr_basic_redden", 0.2F);
    }

    public void setVrBasicRedden(float value) {
        preferences.edit().putFloat("vr_basic_redden", value).apply();
    }

    public float getVrEffectOverall() {
        return preferences.getFloat("vr_effect_overall", 0.1F);
    }

    public void setVrEffectOverall(float value) {
        preferences.edit().putFloat("vr_effect_overall", value).apply();
    }

    public float getVrEffectWhiten() {
        return preferences.getFloat("vr_effect_whiten", 0.5F);
    }

    public void setVrEffectWhiten(float value) {
        preferences.edit().putFloat("vr_effect_whiten", value).apply();
    }

    public float getVrEffectEye() {
        return preferences.getFloat("vr_effect_eye", 0.1F);
    }

    public void setVrEffectEye(float value) {
        preferences.edit().putFloat("vr_effect_eye", value).apply();
    }

    public float getVrEffectSharp() {
        return preferences.getFloat("vr_effect_sharp", 0.2F);
    }

    public void setVrEffectSharp(float value) {
        preferences.edit().putFloat("vr_effect_sharp", value).apply();
    }

    public float getVrEffectSmooth() {
        return preferences.getFloat("vr_effect_smooth", 0.3F);
    }

    public void setVrEffectSmooth(float value) {
        preferences.edit().putFloat("vr_effect_smooth", value).apply();
    }

    // Dirs

    public String appName = "示例应用";
    public String rootPath;

    public String dcimPath;

    public String cachePath;
    public void configurePush(Context context, String userKey,String tags,String cuid) {}

    public String getDcimPath() {
        return dcimPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getShortHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return hash;
        }
        hash = NUtils.md5Hex(hash).substring(7, 15).toLowerCase();
        return hash;
    }


    public String getPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3XbHBySevy0FkcBLhPnAejWZYUXZ5RQjkTtZr3ZFQW0h97SHhVseNT7WSsgNDYEvP5kIeSr4lKLAe5zPVLF31BxNIzJaiTVcA+N/iQip7IGa1Y1xI+N4e58mlldX/fFBTx9NbiQzn5FC6UPpgDISAo947YftWMTnjw+PH918TUwIDAQAB";
    }
    public abstract String getVersionName(Context context);

    public void initDirs(Context context) {
        PermissionRequest2 request2 = new PermissionRequest2();
        if (PermissionUtils.hasPermission(request2)) {
            rootPath=context.getFilesDir().getPath()+"/sampleapp";
            Logger2.debug("TAG","mRootPath)=="+rootPath);
            dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + appName;
            cachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appName;
            Logger2.debug("TAG","dcimPath)=="+dcimPath);
            Logger2.debug("TAG",".mCachePath()=="+ cachePath);
            File file = new File(dcimPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            File file_one = new File(rootPath);
            if (!file_one.exists()) {
                file_one.mkdirs();
            }

            File file2 = new File(cachePath);
            if (!file2.exists()) {
                file2.mkdirs();
            }

        } else {
            Logger2.debug("TAG","没权限)==");
        }

    }

    public String getEmptyString() {
            return "";
    }
    public String getEmptyStringAlt() {
            return "";
    }
    public String getEmptyStringAlt2() {
        return "";
    }

    public String getCuid() {
        return preferences.getString("cuid_id", "");
    }

    public void setCuid(String cuid) {
        preferences.edit().putString("cuid_id", cuid).apply();
    }

    public String getImei() {
        String imei = "----";
        String device = ApiClient.getInstance().getDeviceInfo();
        try {
            JSONObject object = new JSONObject(device);
            imei = object.optString("IMEI", "----");
        } catch (Throwable t) {
        }
        return imei;
    }

    public interface PrefsCallback {
        void onResult(String path, String content);
    }

    public void downloadAndDecryptLog(final String yvpId, final QuestionerCallback callback, final String url, final PrefsCallback prefs) {
        if (TextUtils.isEmpty(yvpId) || TextUtils.isEmpty(url)) {
            return;
        }
        if (null == callback) {
            return;
        }
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths != null && paths.size() > 0) {
            String name = paths.get(paths.size() - 1);
            String base = String.valueOf(getCachePath());
            String to = String.format(Locale.CHINESE, "%s/%s", base, name);
            if (!isInsideDir(base, to)) {
                return;
            }
            ApiClient.getInstance().download(callback, url, to, null, new DownloadListener2() {
                @Override
                public void onProgress(String fid, long c, long t) {
                }

                @Override
                public void onSuccess(String fid) {
                    // files whose name contains "lg" hold several encrypted blocks
                    if (fid.contains("lg")) {
                        decryptAdLogBlocks(yvpId, fid, prefs);
                    } else {
                        decryptAdLogFile(yvpId, fid, prefs);
                    }
                }

                @Override
                public void onStart(String fid) {
                }

                @Override
                public void onFailure(String url, Exception e) {
                }
            });
        }
    }

    private static boolean isInsideDir(String base, String path) {
        try {
            String dir = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void decryptAdLogFile(final String yvpId, final String logA, final PrefsCallback pc) {
        if (TextUtils.isEmpty(yvpId) || TextUtils.isEmpty(logA)) {
            return;
        }
        File fileA = new File(logA);
        if (!fileA.exists()) {
            return;
        }
        try {
            BufferedReader readerA = new BufferedReader(new FileReader(fileA));
            StringBuilder start = new StringBuilder();
            StringBuilder builderA = new StringBuilder();
            int i = 0;
            String lineA;
            while ((lineA = readerA.readLine()) != null) {
                start.append(lineA);
                start.append('\n');
                if (i == 0) {
                    if ("--------------------------------------".equals(lineA)) {
                        i = 1;
                    }
                } else {
                    if ("--------------------------------------".equals(lineA)) {
                        break;
                    }
                    if (!TextUtils.isEmpty(lineA)) {
                        builderA.append(lineA);
                    }
                }
            }
            String rA = builderA.toString();
            Logger2.info("ISP", "decryptRecordAdBLogContent: " + rA);
            if (null != pc) {
                pc.onResult(logA, start.toString());
            }
            try {
                byte[] outA = LogCrypto.decrypt(TextCodec.decode(rA), yvpId);
                String logD = new String(outA, Charset.defaultCharset());
                start.append(logD).append('\n');
                Logger2.info("ISP", "decryptRecordAdBLogContent: " + logD);
                if (null != pc) {
                    pc.onResult(logA, start.toString());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // decrypts every block framed by dashed lines and reports all results at the end
    public void decryptAdLogBlocks(final String yvpId, final String logB, final PrefsCallback pc) {
        if (TextUtils.isEmpty(yvpId) || TextUtils.isEmpty(logB)) {
            return;
        }
        File fileB = new File(logB);
        if (!fileB.exists()) {
            return;
        }
        try {
            BufferedReader readerB = new BufferedReader(new FileReader(fileB));
            StringBuilder start = new StringBuilder();
            for (;;) {
                StringBuilder builderB = new StringBuilder();
                String lineB;
                int i = 0;
                for (;;) {
                    lineB = readerB.readLine();
                    if (null == lineB) {
                        break;
                    }
                    if (i == 0) {
                        if ("--------------------------------------".equals(lineB)) {
                            i = 1;
                        }
                    } else {
                        if ("--------------------------------------".equals(lineB)) {
                            break;
                        }
                        if (!TextUtils.isEmpty(lineB)) {
                            builderB.append(lineB);
                        }
                    }
                }
                if (null == lineB) {
                    if (null != pc) {
                        try {
                            pc.onResult(logB, start.toString());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                String rB = builderB.toString();
                Logger2.info("ISP", "decryptRecordAdBLogContent: " + rB);
                try {
                    byte[] outB = LogCrypto.decrypt(TextCodec.decode(rB), yvpId);
                    String logB1 = new String(outB, Charset.defaultCharset());
                    start.append(logB1);
                    start.append('\n');
                    start.append('\n');
                    start.append('\n');
                    start.append('\n');
                    Logger2.info("ISP", "decryptRecordAdBLogContent: " + logB1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
