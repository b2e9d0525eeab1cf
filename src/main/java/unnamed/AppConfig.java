/*
 * Holds the app-wide settings and hooks that the shared screens call. An app subclass implements
 * the abstract methods and is registered through setInstance, after which getInstance hands it to
 * callers. Most concrete methods are thin getters and setters over the preferences field, each
 * pairing one key with a default, so that field must be assigned before any of them runs. Storage
 * folders are set up by initDirs, or lazily by the path getters on first use. Downloaded logs go
 * from decryptLog to one of two readers, which pull the dashed-framed Base64 text out, pass it
 * through decryptLogBlock and report to the listener.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AppConfig {
    // Null until setInstance runs; a later setInstance replaces it silently, and getInstance
    // returns whatever is stored, null included.
    public static AppConfig instance;
    public static boolean enabled;
    /**
     * Set while a cache clear runs, so a second clear (general or media) does not start meanwhile.
     */
    public static boolean cacheClearing;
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
    public abstract boolean isDebug();
    public abstract void initSdk();
    public abstract String getServerPath();
    public abstract String getToken();
    public abstract String getPlatformName();
    public abstract String getProductName();
    public abstract String getSecretKey();

    // Hooks the framework screens (web pages, recorders, lists) call and the app implements.

    public abstract boolean isRequiredAnswer();
    public abstract String getShareTitle(Context context);
    public abstract String getShareSuffix();
    public abstract String getQqAppId();
    public abstract String getWxAppId();
    public abstract int getShareIconResId();
    public abstract String getShareResultEventId();
    public abstract String getShareEventId();
    public abstract String getWorkstationEventId();
    public abstract String getDefaultUrl();
    public abstract String getAuthUrl();
    public abstract String getUid();
    public abstract String getUserFileTag();
    public abstract UserInfoResult.UserAuthInfo getUserAuthInfo();
    public abstract UserInfoResult.UserInfo getUserInfo();
    public abstract UserInfoResult.UserStatusInfo getUserStatusInfo();
    public abstract void refreshUserStatus();
    public abstract void fetchUserStatus(QuestionerCallback questioner, ApiCallback<UserStatusResult> callback);
    public abstract void clearCache(Runnable beginTask, Runnable finishTask);
    public abstract void bindTopTip(QuestionerCallback questioner, View container, TextView text, TextView action, ImageView close, View.OnClickListener listener);
    public abstract String getVoiceRecordTip();
    public abstract String getKnowledgeRecordTip();
    public abstract void openRequiredQuestionList(BaseFragment fragment, Bundle bundle);
    public abstract void openVoiceQuestionList(BaseFragment fragment, Bundle bundle);
    public abstract void openTextQuestionList(BaseFragment fragment, Bundle bundle);
    public abstract void openVoiceAnswerSummary(BaseFragment fragment, Bundle bundle);
    public abstract void openTextAnswerSummary(BaseFragment fragment, Bundle bundle);
    public abstract void openDoctorAuthVideo(BaseFragment fragment, Bundle bundle);
    public abstract void openHistoryConsultation(BaseFragment fragment, Bundle bundle);
    public abstract void openConsultationList(BaseFragment fragment, Bundle bundle);
    public abstract void openRefusedPrescription(BaseFragment fragment, Bundle bundle);
    public abstract void openHelp(BaseFragment fragment);
    public abstract void openHome(BaseFragment fragment, Bundle bundle);
    public abstract void openUserCenter(BaseFragment fragment, Bundle bundle);
    public abstract void openNewPage(BaseFragment fragment, Bundle bundle);
    public abstract void openLoginH5CallApp(BaseFragment fragment, Bundle bundle);
    public abstract void loginWithToken(BaseFragment fragment, Bundle bundle);
    public abstract void logout(BaseFragment fragment, Bundle bundle);
    public abstract void wxLogin(BaseFragment fragment, Bundle bundle);
    public abstract void launchWxMiniProgram(Bundle bundle);
    public abstract void sendWxRequest(SendMessageToWX.Req req);
    public abstract void prepareShare(WebView webView);
    public abstract void unbindWeChatWebView(WebView webView);
    public abstract void onShareSuccess(WebView webView);

    // Hooks with a default that does nothing; the app adds to them.

    public void openConsStreaming(BaseFragment fragment, Bundle bundle) {}
    public void onRightTitleClick(BaseFragment fragment, String rightTitle, Bundle extra) {}
    public void onPushMessage(Context context, String selfName, String otherName, String orderNo) {}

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

    // Free bytes on the shared external storage; returns 0 instead of failing whenever that
    // storage is not in the mounted state, so a caller can compare against 0 without checking the
    // state itself.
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

    // One generator per instance, kept across calls so successive draws continue the same sequence
    // rather than reseeding each time.
    public Random random = new Random();

    // Builds a 7-character string of independent digits 0 to 9, leading zeros kept: draws 0, 3, 8,
    // 1, 9, 2, 4 give "0381924". There are 10^7 possible values, and nothing prevents two calls
    // from returning the same one.
    public String generateRandomDigits() {
           StringBuilder sb = new StringBuilder();
            for (int i = 0 ; i < 7 ; i++){
                int num = random.nextInt(10);
                sb.append(num+"");
            }
            return sb.toString();
    }

    // Backing store of every setting below; each accessor reads it directly with no null check, so
    // it must be assigned before any accessor runs or the call throws a NullPointerException.
    public SharedPreferences preferences;

    public boolean isLoggedIn() {
        // False until something writes is_login; no method in this class writes it.
        return preferences.getBoolean("is_login", false);
    }

    // Returns true once, then false: the flag is cleared on every call, and apply updates the
    // in-memory preferences at once, so an immediate second call already sees false.
    public boolean consumeShowGuide() {
        boolean showGuide = preferences.getBoolean("show_guide", true);
        preferences.edit().putBoolean("show_guide", false).apply();
        return showGuide;
    }

    /**
     * Whether to ask before an upload over the mobile network; the dialog's "don't ask again" turns
     * it off until clearUserData.
     */
    public boolean isMobileNetworkConfirmEnabled() {
        return preferences.getBoolean("show_network_mobile_tip", true);
    }

    public void disableMobileNetworkConfirm() {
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

    // Mode 2 when never set; the value goes unchanged into getRecordConfig.
    public int getVoiceNsMode() {
        return preferences.getInt("voice_ns_mode", 2);
    }

    public void setVoiceNsMode(int mode) {
        preferences.edit().putInt("voice_ns_mode", mode).apply();
    }

    // Empty when unset; passed as it is to the recorder through getRecordConfig.
    public String getFfmpegAudioArgs() {
        return preferences.getString("voice_ffmpeg_params", "");
    }

    public void setFfmpegAudioArgs(String params) {
        preferences.edit().putString("voice_ffmpeg_params", params).apply();
    }

    /**
     * Noise suppression of a video's sound, either while recording (isRealtimeAudioProcess) or
     * after it.
     */
    public boolean isAudioProcessEnabled() {
        return preferences.getBoolean("video_ns_open", false);
    }

    public void setAudioProcessEnabled(boolean open) {
        preferences.edit().putBoolean("video_ns_open", open).apply();
    }

    public boolean isVideoHwCodecEnabled() {
        return preferences.getBoolean("video_hwcodec_open", true);
    }

    public void setVideoHwCodecEnabled(boolean open) {
        preferences.edit().putBoolean("video_hwcodec_open", open).apply();
    }

    /**
     * Noise suppression runs on the frames while recording; the pass after recording is then
     * skipped.
     */
    public boolean isRealtimeAudioProcess() {
        return preferences.getBoolean("video_ns_realtime_open", false);
    }

    public void setRealtimeAudioProcess(boolean open) {
        preferences.edit().putBoolean("video_ns_realtime_open", open).apply();
    }

    public void setVideoFfmpegAudioOpen(boolean open) {
        preferences.edit().putBoolean("video_ffmpeg_audio_open", open).apply();
    }

    public boolean isBackgroundMixEnabled() {
        return preferences.getBoolean("video_mix_ns_audio_open", false);
    }

    public void setBackgroundMixEnabled(boolean open) {
        preferences.edit().putBoolean("video_mix_ns_audio_open", open).apply();
    }

    // Defaults to -13 when never set; read fresh by getRecordConfig for each recording.
    public float getPcmVolumeMaxDb() {
        return preferences.getFloat("pcm_volume_max_db", -13F);
    }

    public final float getDefaultFactor() { return 1.0F; }

    /**
     * The volume factor of a recording made with the high beat (AudioRecorder beat type 1).
     */
    public float getHighVolumeBeat() {
        // Stays 0 when the old key is missing or holds a non-integer, which getInt reports by
        // throwing ClassCastException; both cases skip the move.
        int oldInteger = 0;
        try {
            oldInteger = preferences.getInt("pcm_adjust_volume_factor", 0);
        } catch (Throwable e) {
            // the old key may hold a value of another type
        }
        // moves a factor stored under the old integer key to the float key
        if (oldInteger > 0) {
            // The removal and the float write are separate apply calls, but both reach the
            // in-memory store at once, so the getFloat below already sees the moved value. An old
            // int 2 becomes 2.0F and is returned; the next call finds no int and reads 2.0F
            // directly.
            preferences.edit().remove("pcm_adjust_volume_factor").apply();
            setHighVolumeBeat(oldInteger);
        }
        // Returns getDefaultFactor, 1.0F, when neither key was ever written.
        return preferences.getFloat("pcm_adjust_volume_factor_f", getDefaultFactor());
    }

    public void setHighVolumeBeat(float value) {
        preferences.edit().putFloat("pcm_adjust_volume_factor_f", value).apply();
    }

    public final float getDefaultNormalFactor() { return 1.0F; }

    public float getNormalVolumeBeat() {
        return preferences.getFloat("pcm_adjust_volume_normal_factor_f", getDefaultNormalFactor());
    }

    public void setNormalVolumeBeat(float value) {
        preferences.edit().putFloat("pcm_adjust_volume_normal_factor_f", value).apply();
    }

    public abstract String getAppId();

    public boolean isMsgNotifyFirstOpen() {
        return preferences.getBoolean("msg_notify_first_open", true);
    }

    public void setMsgNotifyFirstOpen(boolean open) {
        preferences.edit().putBoolean("msg_notify_first_open", open).apply();
    }

    public boolean isFocusConfigEnabled() {
        return preferences.getBoolean("focus_mode_fixed_open", false);
    }

    public void setFocusConfigEnabled(boolean open) {
        preferences.edit().putBoolean("focus_mode_fixed_open", open).apply();
    }

    // True by default, so calls are allowed until stopVideoService writes false.
    public boolean canVideoCallPhone() {
        return preferences.getBoolean("can_video_call_phone", true);
    }

    /**
     * A consultation whose video service is running (accepted video order) may call the patient.
     */
    public void startVideoService() {
        preferences.edit().putBoolean("can_video_call_phone", true).apply();
    }

    public void stopVideoService() {
        preferences.edit().putBoolean("can_video_call_phone", false).apply();
    }

    /**
     * The patient of the consultation on screen.
     */
    public void setCustomerUserId(String customerUserId) {
        preferences.edit().putString("customer_user_id", customerUserId).apply();
    }

    public boolean isAudioHwCodecEnabled() {
        return preferences.getBoolean("audio_hwcodec_open2", true);
    }

    public void setAudioHwCodecEnabled(boolean open) {
        preferences.edit().putBoolean("audio_hwcodec_open2", open).apply();
    }

    public boolean isNeedCheckBluetoothSco() {
        return preferences.getBoolean("need_check_bluetooth_sco", false);
    }

    public void setNeedCheckBluetoothSco(boolean need) {
        preferences.edit().putBoolean("need_check_bluetooth_sco", need).apply();
    }

    /**
     * Uploads go through the router on the local network (FileApi) when one answers; the user
     * centre shows its entry and the recorders look for it first.
     */
    public boolean isRouterCheckEnabled() {
        return preferences.getBoolean("upload_router_open", false);
    }

    public void setRouterCheckEnabled(boolean open) {
        preferences.edit().putBoolean("upload_router_open", open).apply();
    }

    // On by default; only setRemoteHistoryEnabled(false) turns it off.
    public boolean isRemoteHistoryEnabled() {
        return preferences.getBoolean("cons_history_open", true);
    }

    public void setRemoteHistoryEnabled(boolean open) {
        preferences.edit().putBoolean("cons_history_open", open).apply();
    }

    /**
     * The longest video call of one service, from the consultation's detail; 0 means no limit.
     */
    public long getVideoCallMaxSeconds() {
        // Reads the same key that setVideoServiceSeconds writes; the two form a pair despite their
        // different names.
        return preferences.getLong("video_one_service_seconds", 0);
    }

    public void setVideoServiceSeconds(long seconds) {
        preferences.edit().putLong("video_one_service_seconds", seconds).apply();
    }

    /**
     * The encoder settings of a voice recording.
     */
    public AudioEncodeConfig getRecordConfig() {
        // Built fresh on each call from the current preferences, so a changed noise, volume or
        // ffmpeg setting takes effect with the next recording without a restart. The literal
        // arguments are the same for every recording, and getHighVolumeBeat may move its old
        // stored value while this runs.
        return new AudioEncodeConfig(0, 255, 20, true, 3,
                isNeedCheckBluetoothSco(), getNormalVolumeBeat(),
                getHighVolumeBeat(), getPcmVolumeMaxDb(),
                true, isVoiceNsOpen(), getVoiceNsMode(), getFfmpegAudioArgs());
    }

    /**
     * The sample rate of voice recordings, in Hz; the speech recognizer takes 16 kHz.
     */
    public int getSampleRate() {
        return 16000;
    }

    /**
     * The bit rate of the MP3 that a voice recording is encoded to, in kbit/s.
     */
    public int getRecordBitRate() {
        return 64;
    }

    /**
     * The raw (PCM) file that the recorder writes before encoding; its content is uploaded with a
     * reviewed answer.
     */
    public String getRecordPath() {
        // A single fixed name in the cache folder, so every caller shares one raw file; calling
        // this may run initDirs through getCachePath.
        return getCachePath() + "/yl_audio_record.pcm";
    }

    /**
     * The folder of the encoded voice recordings, the cache folder, so a cache clear removes them.
     */
    public String getRecordDir() {
        return getCachePath();
    }

    /**
     * The scratch folder of a recorder's unfinished segments.
     */
    public String getRecordTempDir() {
        // Creates the folder on every call if it is missing and returns the path whether or not
        // mkdirs succeeded.
        return ensureDir(getCachePath() + "/record_temp");
    }

    public float getLeftVolume() {
        // Both channels default to 1.0F when never set.
        return preferences.getFloat("record_volume_left", 1.0F);
    }

    public void setLeftVolume(float volume) {
        preferences.edit().putFloat("record_volume_left", volume).apply();
    }

    public float getRightVolume() {
        return preferences.getFloat("record_volume_right", 1.0F);
    }

    public void setRightVolume(float volume) {
        preferences.edit().putFloat("record_volume_right", volume).apply();
    }

    /**
     * Returns true the first time only, then false until clearUserData, so the guide shows once.
     */
    public boolean consumeShowRecordGuide() {
        boolean about = preferences.getBoolean("show_record_guide", true);
        // The clear is written before returning, so a second call returns false even if the guide
        // was never shown.
        preferences.edit().putBoolean("show_record_guide", false).apply();
        return about;
    }

    /**
     * Like consumeShowRecordGuide, for the knowledge recording guide.
     */
    public boolean isKnowledgeGuideEnabled() {
        boolean show = preferences.getBoolean("show_knowledge_guide", true);
        preferences.edit().putBoolean("show_knowledge_guide", false).apply();
        return show;
    }

    /**
     * Shows the noise-suppressed sound for review before it is kept.
     */
    public boolean isNoiseSuppressPreviewEnabled() {
        return preferences.getBoolean("ns_preview_open", false);
    }

    public void setNoiseSuppressPreviewEnabled(boolean open) {
        preferences.edit().putBoolean("ns_preview_open", open).apply();
    }

    /**
     * The server the app talks to: develop, test, sandbox or release; by default the one of the
     * build type.
     */
    public String getUrlType() {
        // A stored choice from the switchTo methods always wins; only the default value falls back
        // to the build. Release is checked before test, and anything else becomes develop, so a
        // release build after switchToTest returns test.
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

    public void switchToDevelop() {
        preferences.edit().putString("app_url_type", "develop").apply();
    }

    public void switchToTest() {
        preferences.edit().putString("app_url_type", "test").apply();
    }

    public void switchToRelease() {
        preferences.edit().putString("app_url_type", "release").apply();
    }

    public void switchToSandbox() {
        preferences.edit().putString("app_url_type", "sandbox").apply();
    }

    public abstract String getServerHost();

    public boolean getBeautyEnabled() {
        return preferences.getBoolean("vr_basic_on", true);
    }

    public void setBeautifyOn(boolean on) {
        preferences.edit().putBoolean("vr_basic_on", on).apply();
    }

    public float getBeautify() {
        return preferences.getFloat("vr_basic_beautify", 0.6F);
    }

    public void setBeautify(float value) {
        preferences.edit().putFloat("vr_basic_beautify", value).apply();
    }

    public float getWhiten() {
        return preferences.getFloat("vr_basic_whiten", 0.2F);
    }

    public void setWhiten(float value) {
        preferences.edit().putFloat("vr_basic_whiten", value).apply();
    }

    public float getRedden() {
        return preferences.getFloat("vr_basic_redden", 0.2F);
    }

    public void setRedden(float value) {
        preferences.edit().putFloat("vr_basic_redden", value).apply();
    }

    public float getOverallIntensity() {
        return preferences.getFloat("vr_effect_overall", 0.1F);
    }

    public void setOverallIntensity(float value) {
        preferences.edit().putFloat("vr_effect_overall", value).apply();
    }

    public float getWhitenIntensity() {
        return preferences.getFloat("vr_effect_whiten", 0.5F);
    }

    public void setWhitenIntensity(float value) {
        preferences.edit().putFloat("vr_effect_whiten", value).apply();
    }

    public float getEyeIntensity() {
        return preferences.getFloat("vr_effect_eye", 0.1F);
    }

    public void setEyeIntensity(float value) {
        preferences.edit().putFloat("vr_effect_eye", value).apply();
    }

    public float getSharpIntensity() {
        return preferences.getFloat("vr_effect_sharp", 0.2F);
    }

    public void setSharpIntensity(float value) {
        preferences.edit().putFloat("vr_effect_sharp", value).apply();
    }

    public float getSmoothIntensity() {
        return preferences.getFloat("vr_effect_smooth", 0.3F);
    }

    public void setSmoothIntensity(float value) {
        preferences.edit().putFloat("vr_effect_smooth", value).apply();
    }

    /**
     * The noise suppression level of video recordings, from the server's record check.
     */
    public int getVideoNSLevel() {
        return preferences.getInt("video_ns_level", 0);
    }

    public void setVideoNSLevel(int level) {
        preferences.edit().putInt("video_ns_level", level).apply();
    }

    // Dirs

    public String appName = "示例应用";
    // Set by initDirs; getFileDir fills it on first use if it is still null.
    public String rootPath;

    public String dcimPath;

    public String cachePath;
    public void configurePush(Context context, String userKey,String tags,String cuid) {}

    /**
     * The folder of pictures: saved images (which the gallery then shows), camera shots and
     * compressed uploads.
     */
    public String getImageDir() {
        // A null field makes the getter run initDirs, which fills all three folder fields
        // together. If the application instance is null, initDirs returns early and the getter
        // returns null.
        if (dcimPath == null) {
            ensureDirs();
        }
        return dcimPath;
    }

    /**
     * The cache folder: downloads, recordings, logs and shared icons. clearCache empties it.
     */
    public String getCachePath() {
        if (cachePath == null) {
            ensureDirs();
        }
        return cachePath;
    }

    /**
     * The app's own files (exports), which a cache clear leaves alone.
     */
    public String getFileDir() {
        if (rootPath == null) {
            ensureDirs();
        }
        return rootPath;
    }

    /**
     * The name part that stands for a doctor in uploaded file names: 8 hex digits of the id's MD5.
     * An empty id stays as it is.
     */
    public String getDoctorFileName(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return hash;
        }
        // substring(7, 15) keeps 8 characters of the digest, so the same id always maps to the
        // same 8 lower-case characters; a digest shorter than 15 characters would throw here.
        hash = NUtils.md5Hex(hash).substring(7, 15).toLowerCase();
        return hash;
    }


    public String getPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3XbHBySevy0FkcBLhPnAejWZYUXZ5RQjkTtZr3ZFQW0h97SHhVseNT7WSsgNDYEvP5kIeSr4lKLAe5zPVLF31BxNIzJaiTVcA+N/iQip7IGa1Y1xI+N4e58mlldX/fFBTx9NbiQzn5FC6UPpgDISAo947YftWMTnjw+PH918TUwIDAQAB";
    }
    public abstract String getVersionName(Context context);

    // Sets rootPath, dcimPath and cachePath, then creates whichever folders are missing. A null
    // context leaves all three untouched, so the getters keep returning null.
    public void initDirs(Context context) {
        if (context == null) {
            return;
        }
        PermissionRequest request2 = new PermissionRequest();
        // rootPath is always in internal storage, so it needs no permission and is set the same
        // way on both branches.
        rootPath=context.getFilesDir().getPath()+"/sampleapp";
        Logger2.debug("TAG","mRootPath)=="+rootPath);
        if (PermissionUtils.hasPermission(request2)) {
            // With the storage permission, pictures and cache go into an appName subfolder of the
            // public DCIM and Downloads folders, where the gallery can show the images and the
            // files stay after an uninstall.
            dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + appName;
            cachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appName;
        } else {
            Logger2.debug("TAG","没权限)==");
            // Without the storage permission the folders are the app's own, which need none.
            File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File cache = context.getExternalCacheDir();
            // Each app-specific folder falls back to internal storage when the platform returns
            // null because external storage is unavailable.
            dcimPath = pictures != null ? pictures.getPath() : context.getFilesDir().getPath() + "/pictures";
            cachePath = cache != null ? cache.getPath() : context.getCacheDir().getPath();
        }
        Logger2.debug("TAG","dcimPath)=="+dcimPath);
        Logger2.debug("TAG",".mCachePath()=="+ cachePath);
        File file = new File(dcimPath);
        if (!file.exists()) {
            // The mkdirs results are not checked; a failed create still leaves the path fields
            // set.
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
    }

    /**
     * Sets the folders up from the running application when a getter needs them before initDirs.
     */
    private void ensureDirs() {
        // Runs only while a field is null, so once the folders are chosen the choice stays until
        // initDirs is called again, even if the storage permission changes later.
        initDirs(BaseApplication.getInstance());
    }

    // Creates the folder if needed and returns the path unchanged, so getters can use it inline.
    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Clears the cache folder with no begin or finish step.
     */
    public void clearCache() {
        clearCache(null, null);
    }

    /**
     * The address that knowledge recordings are uploaded to, on the app's server.
     */
    public String getUploadUrl() {
        return getServerHost() + "/v1/uploadfile";
    }

    // After a share or help action the web page is told which one ran.

    public String getSessionShareUrl() {
        return pageActionScript("share_session");
    }

    public String getTimelineShareUrl() {
        return pageActionScript("share_timeline");
    }

    public String getAppMessageShareUrl() {
        return pageActionScript("share_qq");
    }

    public String getCopyLinkUrl() {
        return pageActionScript("copy_link");
    }

    public String getShareDialogUrl() {
        return pageActionScript("share_dialog");
    }

    public String getHelpUrl() {
        return pageActionScript("help");
    }

    /**
     * A javascript: address that calls the page's onAppAction(action); a page without that
     * function ignores it.
     */
    public static String pageActionScript(String action) {
        // The action is placed unescaped between single quotes, so it must not contain a quote;
        // the callers above pass fixed names. For "help" the result is
        // javascript:window.onAppAction&&window.onAppAction('help'), where && skips the call when
        // the function is undefined.
        return "javascript:window.onAppAction&&window.onAppAction('" + action + "')";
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
        // Empty string, not null, until setCuid runs.
        return preferences.getString("cuid_id", "");
    }

    public void setCuid(String cuid) {
        preferences.edit().putString("cuid_id", cuid).apply();
    }

    public String getImei() {
        // "----" is returned when the device info is not valid JSON or anything else throws;
        // optString's own default covers a missing IMEI key.
        String imei = "----";
        String device = ApiClient.getInstance().getDeviceInfo();
        try {
            JSONObject object = new JSONObject(device);
            imei = object.optString("IMEI", "----");
        } catch (Throwable t) {
        }
        return imei;
    }

    public interface OnLogDecryptListener {
        void onDecrypted(String log, String decrypted);
    }

    /**
     * Downloads the log at url into the cache folder and decrypts it with the key yvpId; the
     * listener gets the text, first as read and again once decrypted.
     */
    public void decryptLog(final String yvpId, final QuestionerCallback callback, final String url, final OnLogDecryptListener prefs) {
        // Returns without any listener call on an empty key or url, or a null callback.
        if (TextUtils.isEmpty(yvpId) || TextUtils.isEmpty(url)) {
            return;
        }
        if (null == callback) {
            return;
        }
        // The last path segment becomes the file name, so a path ending in a_lg.txt is saved as
        // a_lg.txt in the cache folder; a URL with no path segments does nothing.
        List<String> paths = Uri.parse(url).getPathSegments();
        if (paths != null && paths.size() > 0) {
            String name = paths.get(paths.size() - 1);
            String base = String.valueOf(getCachePath());
            String to = String.format(Locale.CHINESE, "%s/%s", base, name);
            // The saved file must resolve inside the cache folder; a name that resolves anywhere
            // else stops the method before any download starts.
            if (!isInsideDir(base, to)) {
                return;
            }
            // Only onFinish acts; progress, start and error callbacks are empty, so a failed
            // download never reaches the listener.
            ApiClient.getInstance().download(callback, url, to, null, new DownloadListener() {
                @Override
                public void onProgress(String fid, long c, long t) {
                }

                @Override
                public void onFinish(String fid) {
                    // files whose name contains "lg" hold several encrypted blocks
                    if (fid.contains("lg")) {
                        // The test looks at the whole fid, which both readers then open as a file
                        // path.
                        decryptAdLogBlocks(yvpId, fid, prefs);
                    } else {
                        decryptAdLogFile(yvpId, fid, prefs);
                    }
                }

                @Override
                public void onStart(String fid) {
                }

                @Override
                public void onError(String url, Exception e) {
                }
            });
        }
    }

    // Canonical paths resolve ".." and symbolic links before the comparison. The separator is
    // appended so that a sibling folder whose name starts with the cache folder's name does not
    // count as inside it, and a path equal to the folder itself fails too. Any IOException counts
    // as outside.
    private static boolean isInsideDir(String base, String path) {
        try {
            String dir = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Reads the file once. Every line up to and including the closing dashed line goes into start
    // as raw text, while the non-empty lines between the first two dashed lines form the Base64
    // block; lines after the closing line are not read.
    public void decryptAdLogFile(final String yvpId, final String logA, final OnLogDecryptListener pc) {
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
            // i is 0 until the opening dashed line is seen, then 1 while block lines are
            // collected.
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
            // The listener first gets the raw text, then raw text plus the decrypted block, so a
            // failed decryption leaves only the first call.
            if (null != pc) {
                pc.onDecrypted(logA, start.toString());
            }
            try {
                // With no dashed lines the block is empty: the chunk loop never runs and the
                // result is empty text, though an unreadable key still throws.
                byte[] outA = decryptLogBlock(rA, yvpId);
                // On Android the default charset is UTF-8.
                String logD = new String(outA, Charset.defaultCharset());
                start.append(logD).append('\n');
                Logger2.info("ISP", "decryptRecordAdBLogContent: " + logD);
                if (null != pc) {
                    pc.onDecrypted(logA, start.toString());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // decrypts every block framed by dashed lines and reports all results at the end
    public void decryptAdLogBlocks(final String yvpId, final String logB, final OnLogDecryptListener pc) {
        // Each outer pass looks for one opening dashed line and the next dashed line after it.
        // Text between blocks is skipped, and two blocks cannot share a dashed line, because the
        // closing line of one is never taken as the opening of the next.
        if (TextUtils.isEmpty(yvpId) || TextUtils.isEmpty(logB)) {
            return;
        }
        File fileB = new File(logB);
        if (!fileB.exists()) {
            return;
        }
        try {
            BufferedReader readerB = new BufferedReader(new FileReader(fileB));
            // Collects only decrypted text; unlike decryptAdLogFile, the raw lines are not kept.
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
                // Reaching the end of the file ends everything, even in the middle of a block. A
                // block without its closing line is dropped, and the listener gets the decrypted
                // texts gathered so far. Two framed blocks take two passes that decrypt and a
                // third that hits the end and reports.
                if (null == lineB) {
                    if (null != pc) {
                        try {
                            pc.onDecrypted(logB, start.toString());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                String rB = builderB.toString();
                Logger2.info("ISP", "decryptRecordAdBLogContent: " + rB);
                try {
                    // A block that fails to decode or decrypt is logged and skipped, and the loop
                    // goes on with the next one; each success is followed by four newlines to set
                    // the results apart.
                    byte[] outB = decryptLogBlock(rB, yvpId);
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

    /**
     * Decrypts one block of a log: Base64 text of RSA (PKCS#1 padding) chunks, each as long as the
     * key, made with the public key of getPublicKey; privateKey is the matching PKCS#8 key in
     * Base64, with or without PEM lines.
     */
    public static byte[] decryptLogBlock(String block, String privateKey) throws Exception {
        byte[] data = Base64.decode(block, Base64.DEFAULT);
        // Strips PEM header and footer lines and all whitespace, so both a bare Base64 key and a
        // PEM-wrapped one decode.
        String keyText = privateKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] keyBytes = Base64.decode(keyText, Base64.DEFAULT);
        // Throws if the bytes are not a PKCS#8 RSA key; every caller catches it.
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory
                .getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        // doFinal resets the cipher to its initialised state, so this one instance serves every
        // chunk.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each RSA ciphertext chunk is exactly as long as the modulus in bytes. A 1024-bit key
        // gives (1024 + 7) / 8 = 128, so 256 bytes of data take two doFinal calls whose plaintexts
        // are joined in order; the last chunk is cut to whatever remains.
        int chunk = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += chunk) {
            out.write(cipher.doFinal(data, offset, Math.min(chunk, data.length - offset)));
        }
        return out.toByteArray();
    }
}
