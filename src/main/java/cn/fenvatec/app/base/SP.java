/*
 * Holds the doctor app's settings and session state in one singleton, which also serves as the
 * AppConfig the core library reads. Most values live in the "YLAppSP" shared preferences that init
 * opens, so init must run before any preference accessor. Answer counts, notice times, the cached
 * phone and the volume thresholds live only in memory, and the fetch methods fill them from server
 * answers. Those fetch methods wrap ApiClient requests: they store what a successful answer
 * carries, fire app events so screens refresh, then hand the callbacks on to the caller. Other
 * methods send web-page and push requests to screens, bind the workstation's top tip from the
 * stored user status, and clear the cache folder through BackgroundExecutor.
 */
package cn.fenvatec.app.base;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.BuildConfig;
import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.consultation.ConsStreamingActivity;
import cn.fenvatec.app.consultation.PresPatientActivity;
import cn.fenvatec.app.consultation.PresPatientFragment;
import cn.fenvatec.app.dialog.WSInputHelpNoteDialog;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.AnswerTipNumsResult;
import cn.fenvatec.app.result.AppConstantResult;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.ContactResult;
import cn.fenvatec.app.result.RecordTestConfigResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserPhoneResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCHomeFragment;
import cn.fenvatec.app.usercenter.UCUserAvatarFragment;
import cn.fenvatec.app.workstation.SetBankActivity;
import cn.fenvatec.app.workstation.WSAnswerSummaryFragment;
import cn.fenvatec.app.workstation.WSAnswerSummaryRequiredFragment;
import cn.fenvatec.app.workstation.WSCaseShareHomeFragment;
import cn.fenvatec.app.workstation.WSHelpContentFragment;
import cn.fenvatec.app.workstation.WSQuestionListFragment;
import cn.fenvatec.app.workstation.WSQuestionListRequiredFragment;
import cn.fenvatec.app.workstation.WSVideoRecordSummaryFragment;
import cn.fenvatec.app.wxapi.WXEntryActivity;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.im.IM;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.BackgroundExecutor;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.QuestionerCallback;
import unnamed.ShortVideoErrorDialog;
import unnamed.WebUrls;

/**
 * The one instance is SingletonHolder.INSTANCE. The constructor hands each SP it builds to
 * AppConfig.setInstance, so building another SP would hand that object over as well.
 */
public final class SP extends AppConfig {
    /**
     * Guards numericText. setNumericText and getSelectableCount both synchronize on it, so a write
     * on one thread is seen by a later read on another.
     */
    public static final byte[] numericLock = new byte[1];
    /**
     * Guards the three static volume fields below. The getters lock it, and so does the onResponse
     * of fetchAuditionConfig around its three setter calls, so a reader sees values from one
     * server answer together.
     */
    public static final byte[] volumeLock = {0};

    /**
     * Filled by fetchAppConstants through applyBankWords; it stays null until the first successful
     * constants answer.
     */
    public AppConstantResult.BankWords bankWords;
    /**
     * Answer counts from fetchAnswerTipNums, kept in memory only. clearUserData sets them back to
     * 0, and a restart starts them at 0 until the next fetch.
     */
    public int textNum = 0;
    public int voiceNum = 0;
    public int knowledgeNum = 0;
    public int totalNum = 0;
    /**
     * Server time of the newest notice, set by fetchAnswerTipNums. hasMessageRedPoint compares it
     * with the copy stored under last_notice_time, and clearMessageRedPoint writes it there.
     */
    public long lastNoticeTime = 0L;
    /**
     * Same as lastNoticeTime for the interest notices; it pairs with the interest_notice_time
     * preference.
     */
    public long interestNoticeTime = 0L;
    public int popularizationValue = 0;
    /**
     * Text form of the selectable count. getSelectableCount parses it under numericLock and
     * answers 0 for anything that is not an integer.
     */
    public String numericText = "0";
    public boolean enabled = true;
    /**
     * True while a dialog from showShortVideoErrorDialog is on screen. It blocks any further such
     * dialog until the dismiss listener clears it.
     */
    public boolean shortVideoDialogShowing = false;

    /**
     * Recording volume thresholds, shared by every SP object because they are static. Both levels
     * start at -40 and the tip starts off until fetchAuditionConfig replaces them.
     */
    public static boolean showVolumeLowTip;
    public static int volumeSecAdB = -40;
    public static int volumeAllAdB = -40;

    /**
     * Parses a number leniently: null, "" and non-numbers give 0f. For example "12.5" gives 12.5f
     * and "Auth" gives 0f. bindTopTipWithMessage applies it to the container's tag, which often
     * holds a word rather than a number.
     */
    public static float toFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            return 0f;
        }
    }

    /**
     * Set to false by openHelp and true by showHelpDialogForVideo just before showHelpDialog.
     * showHelpDialog passes it to the help page as the "flag" argument, so its value must be set
     * immediately before that call.
     */
    public boolean fromVideoRecord;

    /**
     * Last phone answer and the time in ms it arrived. fetchUserPhone reuses the answer while no
     * more than 60,000 ms have passed since phoneFetchTime and the phone is non-empty.
     */
    public UserPhoneResult userPhone;
    public long phoneFetchTime;

    /**
     * Runs when SingletonHolder is first used. The preferences are not opened here, so nothing in
     * the constructor may read them; init opens them later.
     */
    public SP() {
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        fromVideoRecord = false;
        AppConfig.setInstance(this);
    }

    /**
     * The JVM initializes SingletonHolder on the first call, creating the instance exactly once
     * even when several threads make that first call at the same time.
     */
    public static SP getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Static helpers that set one field of the given instance and return the value they assigned.
     * The anonymous callbacks call them with SP.this, for example setLastNoticeTime(SP.this, 1200)
     * stores 1200 and returns 1200.
     */
    public static long setLastNoticeTime(SP instance, long value) {
        instance.lastNoticeTime = value;
        return value;
    }

    public static long setPhoneFetchTime(SP instance, long value) {
        instance.phoneFetchTime = value;
        return value;
    }

    public static int setTextNum(SP instance, int value) {
        instance.textNum = value;
        return value;
    }

    public static int setVoiceNum(SP instance, int value) {
        instance.voiceNum = value;
        return value;
    }

    public static int setKnowledgeNum(SP instance, int value) {
        instance.knowledgeNum = value;
        return value;
    }

    public static int setTotalNum(SP instance, int value) {
        instance.totalNum = value;
        return value;
    }

    public static long setInterestNoticeTime(SP instance, long value) {
        instance.interestNoticeTime = value;
        return value;
    }

    public static int setPopularizationValue(SP instance, int value) {
        instance.popularizationValue = value;
        return value;
    }

    public static UserPhoneResult setUserPhone(SP instance, UserPhoneResult value) {
        instance.userPhone = value;
        return value;
    }

    /**
     * Static readers paired with the setters above. fetchAnswerTipNums uses them to build its
     * event bundle, and fetchBanners uses getPreferences to reach the inherited preferences from
     * inside its callback.
     */
    public static SharedPreferences getPreferences(SP instance) {
        return instance.preferences;
    }

    public static long getLastNoticeTime(SP instance) {
        return instance.lastNoticeTime;
    }

    public static long getInterestNoticeTime(SP instance) {
        return instance.interestNoticeTime;
    }

    public static int readTextNum(SP instance) {
        return instance.textNum;
    }

    public static int readVoiceNum(SP instance) {
        return instance.voiceNum;
    }

    public static int getKnowledgeNum(SP instance) {
        return instance.knowledgeNum;
    }

    public static int readTotalNum(SP instance) {
        return instance.totalNum;
    }

    public static int readPopularizationValue(SP instance) {
        return instance.popularizationValue;
    }

    public static UserPhoneResult getUserPhone(SP instance) {
        return instance.userPhone;
    }

    /**
     * Sets the shared AppConfig.cacheClearing flag, which clearCache and clearMediaCache test
     * before starting, and returns the value it set.
     */
    public static boolean setCacheClearing(boolean value) {
        AppConfig.cacheClearing = value;
        return value;
    }

    public final void setBankWords(AppConstantResult.BankWords value) {
        this.bankWords = value;
    }

    public AppConstantResult.BankWords getBankWords() {
        return bankWords;
    }

    /**
     * Writes the same flag as setCacheClearing. While either clear is running, neither clearCache
     * nor clearMediaCache starts.
     */
    public static boolean setMediaCacheClearing(boolean value) {
        AppConfig.cacheClearing = value;
        return value;
    }

    /**
     * Click handler for the bank supplement tip in bindTopTipWithMessage. It starts
     * SetBankActivity from the clicked view's context, so no activity reference is needed.
     */
    public static void openBankSettings(View view) {
        Intent intent = new Intent(view.getContext(), SetBankActivity.class);
        view.getContext().startActivity(intent);
    }

    /**
     * Close handler of the closable tip for user status 0. It calls the inherited
     * hideAuthingCloseAction on the given instance.
     */
    public static void dismissAuthingTipAuth2(SP instance) {
        instance.hideAuthingCloseAction();
    }

    /**
     * Close handler of the closable tip for user status 6. It does the same as the status 0
     * handler.
     */
    public static void dismissAuthingTipAuth6(SP instance) {
        instance.hideAuthingCloseAction();
    }

    /**
     * Dismiss listener of the dialog from showShortVideoErrorDialog. Clearing the flag here is
     * what lets the next error dialog show.
     */
    private void onShortVideoDialogDismiss(DialogInterface dialog) {
        shortVideoDialogShowing = false;
    }

    /**
     * Called from the fetchAppConstants callback to store the home action icon urls of a
     * successful answer.
     */
    public static void saveAppConstants(SP instance, AppConstantResult result) {
        instance.saveHomeActionIcons(result);
    }

    /**
     * The error dialog's action listener runs through this because callers may pass no action. A
     * null action is simply skipped.
     */
    public static void runIfPresent(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    /**
     * Static bridges that let the anonymous listeners call instance methods on SP.this. They are
     * used by fetchAppConstants, showHelpDialog and showInputHelpNoteDialog.
     */
    public static void applyBankWords(SP instance, AppConstantResult.BankWords value) {
        instance.setBankWords(value);
    }

    public static void onRequestCallback(SP instance, BaseActivity activity) {
        instance.requestCallback(activity);
    }

    public static void onShowInputHelpDialog(SP instance, BaseActivity activity) {
        instance.showInputHelpNoteDialog(activity);
    }

    public static void onSubmitHelpNote(SP instance, BaseActivity activity, String note) {
        instance.submitHelpNote(activity, note);
    }

    /**
     * Reads under volumeLock, so it sees the value written inside the locked block of
     * fetchAuditionConfig.
     */
    public static int getVolumeAllAdB() {
        synchronized (volumeLock) {
            return volumeAllAdB;
        }
    }

    public static int getVolumeSecAdB() {
        synchronized (volumeLock) {
            return volumeSecAdB;
        }
    }

    /**
     * Exposes the lock so that code outside this block, such as the fetchAuditionConfig callback,
     * can update the three volume fields as one group.
     */
    public static byte[] getVolumeLock() {
        return volumeLock;
    }

    /**
     * Locked like the two level getters, so the tip switch is read consistently with the
     * thresholds.
     */
    public static boolean isShowVolumeLowTip() {
        synchronized (volumeLock){
            return showVolumeLowTip;
        }
    }

    /**
     * These three setters take no lock themselves. A caller that needs the three values to change
     * together must hold volumeLock around them, as fetchAuditionConfig does.
     */
    public static boolean setShowVolumeLowTip(boolean value) {
        showVolumeLowTip = value;
        return value;
    }

    public static int setVolumeSecAdB(int value) {
        volumeSecAdB = value;
        return value;
    }

    public static int setVolumeAllAdB(int value) {
        volumeAllAdB = value;
        return value;
    }

    /**
     * Sums file sizes in MB recursively. A file adds length/1024/1024, so 3,145,728 bytes adds
     * 3.0, and a directory adds the sums of its children. A missing file, a null listing or no
     * storage permission counts 0, and the permission check runs again for every child visited.
     */
    public static float getDirectorySizeMb(File file) {
        float size = 0f;
        if (!PermissionUtils.hasPermission(new PermissionRequest())) {
            Logger2.warn("SP", "GetDirFileSize - No Storage Permission.");
            return 0f;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        size += getDirectorySizeMb(child);
                    }
                }
                return size;
            }
            return file.length() / 1024f / 1024f;
        }
        return 0f;
    }

    /**
     * Answers true only when the debug switch is off and the stored user status says answers are
     * required. A status that is missing or can't be parsed gives false.
     */
    @Override
    public boolean isRequiredAnswer() {
        // The developer tool's switch lets a test build skip the required answers.
        if (isIgnoreRequiredAnswer()) {
            return false;
        }
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        return (info != null && info.isRequiredAnswer());
    }

    /**
     * The title of the share sheet when the page gives none.
     */
    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.tip_text_y);
    }

    /**
     * Follows the sharer's name when a shared page has no title or description of its own.
     */
    @Override
    public String getShareSuffix() {
        return "邀请您一起加入\"康途健康\"的专家团队，为您的毕生所学带来价值！";
    }

    @Override
    public String getQqAppId() {
        return "YOUR_QQ_APP_ID";
    }

    /**
     * The same id WXEntryActivity registers with.
     */
    @Override
    public String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }

    @Override
    public int getShareIconResId() {
        return R.drawable.ic_share_icon;
    }

    /**
     * Fixed analytics event ids that the core library reads through AppConfig: one for share
     * results, one for shares and one for the workstation.
     */
    @Override
    public String getShareResultEventId() {
        return "250004";
    }

    @Override
    public String getShareEventId() {
        return "250003";
    }

    @Override
    public String getWorkstationEventId() {
        return "2100005";
    }

    @Override
    public String getDefaultUrl() {
        return WebUrls.DEFAULT_URL;
    }

    @Override
    public String getAuthUrl() {
        return WebUrls.AUTH_URL;
    }

    /**
     * Null when the stored auth JSON can't be parsed. Otherwise it is the uid of the freshly
     * parsed object, which after clearUserData comes from the stored "{}".
     */
    @Override
    public String getUid() {
        UserInfoResult.UserAuthInfo info = getUserAuthInfo();
        if (info == null) {
            return null;
        } else {
            return info.getUid();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Plain string preferences with "" as the default; the values are stored exactly as given.
     */
    public String getFlipScreens() {
        return preferences.getString("flipScreens", "");
    }

    public void setFlipScreens(String flipScreens) {
        preferences.edit().putString("flipScreens", flipScreens).apply();
    }

    public String getImOrder() {
        return preferences.getString("imorder", "");
    }

    public void setImOrder(String imorder) {
        preferences.edit().putString("imorder", imorder).apply();
    }

    public String getImTargetId() {
        return preferences.getString("imtargetId", "");
    }

    public void setImTargetId(String imtargetId) {
        preferences.edit().putString("imtargetId", imtargetId).apply();
    }

    /**
     * Only enableYaoqi writes is_yaoqi, and it writes true. Nothing in this class sets it back,
     * and clearUserData leaves it alone.
     */
    public boolean isYaoqiMode() {
        return preferences.getBoolean("is_yaoqi", false);
    }

    public void enableYaoqi() {
        preferences.edit().putBoolean("is_yaoqi", true).apply();
    }

    /**
     * Teleprompter settings of the yaoqi recorder, each under its own key. The defaults are seek
     * speed 11, background "#B2000000" with alpha progress 96, scroll speed 54, and text "#FFFFFF"
     * at size 23. The media and video groups use the same defaults under other keys, so changing
     * one group leaves the others unchanged.
     */
    public int getYaoqiVideoSeekSpeed() {
        return preferences.getInt("yaoqi_video_seek_speed", 11);
    }

    public void setYaoqiVideoSeekSpeed(int seekSpeed) {
        preferences.edit().putInt("yaoqi_video_seek_speed", seekSpeed).apply();
    }

    public String getYaoqiVideoTcqAlpha() {
        return preferences.getString("yaoqi_video_tcq_alpha", "#B2000000");
    }

    public void setYaoqiVideoTcqAlpha(String tcqAlpha) {
        preferences.edit().putString("yaoqi_video_tcq_alpha", tcqAlpha).apply();
    }

    public int getYaoqiVideoTcqAlphaProgress() {
        return preferences.getInt("yaoqi_video_tcq_alpha_progress", 96);
    }

    public void setYaoqiVideoTcqAlphaProgress(int tcqAlphaProgress) {
        preferences.edit().putInt("yaoqi_video_tcq_alpha_progress", tcqAlphaProgress).apply();
    }

    public int getYaoqiVideoTcqSpeed() {
        return preferences.getInt("yaoqi_video_tcq_speed", 54);
    }

    public void setYaoqiVideoTcqSpeed(int tcqSpeed) {
        preferences.edit().putInt("yaoqi_video_tcq_speed", tcqSpeed).apply();
    }

    public String getYaoqiVideoTcqColor() {
        return preferences.getString("yaoqi_video_tcq_color", "#FFFFFF");
    }

    public void setYaoqiVideoTcqColor(String tcqColor) {
        preferences.edit().putString("yaoqi_video_tcq_color", tcqColor).apply();
    }

    public int getYaoqiVideoTcqSize() {
        return preferences.getInt("yaoqi_video_tcq_size", 23);
    }

    public void setYaoqiVideoTcqSize(int tcqSize) {
        preferences.edit().putInt("yaoqi_video_tcq_size", tcqSize).apply();
    }

    /**
     * True until hidePopPolicy runs once. clearUserData does not reset it, so logging out does not
     * bring the policy popup back.
     */
    public boolean shouldShowPopPolicy() {
        return preferences.getBoolean("show_pop_policy", true);
    }

    public void hidePopPolicy() {
        preferences.edit().putBoolean("show_pop_policy", false).apply();
    }

    /**
     * Stored as an int: 0 or a missing key means show, and markTextBestQAReadDialogShown writes 1.
     */
    public boolean shouldShowTextBestQAReadDialog() {
        return preferences.getInt("textbest_show_mustread", 0) == 0;
    }

    public void markTextBestQAReadDialogShown() {
        preferences.edit().putInt("textbest_show_mustread", 1).apply();
    }

    /**
     * Asks while the stored count is below 1, so one incrementAskHeadsetCount ends the asking.
     * disableAskHeadsetCount stores 10000. clearUserData puts the count back to 0, so the question
     * returns after a new login.
     */
    public boolean shouldAskHeadset() {
        return preferences.getInt("ask_headset_count", 0) < 1;
    }

    /**
     * Reads the current count and writes count + 1. For example, a stored 0 becomes 1 and
     * shouldAskHeadset turns false.
     */
    public void incrementAskHeadsetCount() {
        int askHeadsetCount = preferences.getInt("ask_headset_count", 0);
        preferences.edit().putInt("ask_headset_count", askHeadsetCount + 1).apply();
    }

    public void disableAskHeadsetCount() {
        preferences.edit().putInt("ask_headset_count", 10000).apply();
    }

    public boolean shouldShowVideoRecordHeadsetTip() {
        return preferences.getBoolean("show_video_record_headset_tip", true);
    }

    public void hideVideoRecordHeadsetTip() {
        preferences.edit().putBoolean("show_video_record_headset_tip", false).apply();
    }

    public boolean shouldShowVideoRecordPassTip() {
        return preferences.getBoolean("show_video_record_pass_tip", true);
    }

    public void hideVideoRecordPassTip() {
        preferences.edit().putBoolean("show_video_record_pass_tip", false).apply();
    }

    /**
     * Asks while fewer than 3 increments are stored: counts 0, 1 and 2 answer true and 3 answers
     * false. disableAskHeadsetPrize's 10000 ends it at once, and clearUserData resets the count to
     * 0.
     */
    public boolean shouldAskHeadsetPrize() {
        return preferences.getInt("ask_headset_prize_count", 0) < 3;
    }

    public void incrementAskHeadsetPrizeCount() {
        int askHeadsetPrizeCount = preferences.getInt("ask_headset_prize_count", 0);
        preferences.edit().putInt("ask_headset_prize_count", askHeadsetPrizeCount + 1).apply();
    }

    public void disableAskHeadsetPrize() {
        preferences.edit().putInt("ask_headset_prize_count", 10000).apply();
    }

    /**
     * Read by isRequiredAnswer. clearUserData leaves it alone, so the switch survives a logout.
     */
    public boolean isIgnoreRequiredAnswer() {
        return preferences.getBoolean("debug_ignore_required_answer", false);
    }

    public void setIgnoreRequiredAnswer(boolean ignore) {
        preferences.edit().putBoolean("debug_ignore_required_answer", ignore).apply();
    }


    /**
     * The stored red-point switch. shouldShowBankPrompt needs it to be true in addition to the
     * status conditions.
     */
    public boolean shouldShowIcRedpoint() {
        return preferences.getBoolean("show_ic_redpoint_tip", true);
    }

    public void hideIcRedpointTip() {
        preferences.edit().putBoolean("show_ic_redpoint_tip", false).apply();
    }

    // The red point shows only for a doctor who has not bound a bank card yet
    public boolean shouldShowBankPrompt() {
        boolean showRedpoint = shouldShowIcRedpoint();
        if (!showRedpoint) {
            return false;
        }
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        // A missing status counts as having no doctor id and an empty bank card, so the prompt
        // stays off for it.
        boolean hasDoctorId = info != null && info.hasDoctorId();
        String bankcardId = info == null ? "" : info.getBankcardId();
        // For example, a doctor id with bankcardId "" gives true, and any non-empty bankcard id
        // gives false.
        return hasDoctorId && TextUtils.isEmpty(bankcardId) && showRedpoint;
    }

    /**
     * Returns the tip stored by fetchAppConstants through saveVoiceRecordTip. Until one is stored,
     * the built-in default text is returned.
     */
    @Override
    public String getVoiceRecordTip() {
        return preferences.getString("tip_time_voice_record", "请佩戴耳机录制，时长1-3分钟");
    }

    /**
     * An empty tip is ignored, so a server answer without one keeps the last stored tip rather
     * than clearing it.
     */
    public void saveVoiceRecordTip(String voiceRecordTip) {
        if (!TextUtils.isEmpty(voiceRecordTip)) {
            preferences.edit().putString("tip_time_voice_record", voiceRecordTip).apply();
        }
    }

    @Override
    public String getKnowledgeRecordTip() {
        return preferences.getString("tip_time_knowledge_record", "请佩戴耳机录制，时长1-3分钟");
    }

    /**
     * Same rule as saveVoiceRecordTip: an empty value keeps the previous knowledge tip.
     */
    public void saveKnowledgeRecordTip(String knowledgeRecordTip) {
        if (!TextUtils.isEmpty(knowledgeRecordTip)) {
            preferences.edit().putString("tip_time_knowledge_record", knowledgeRecordTip).apply();
        }
    }

    /**
     * Teleprompter settings of the media recorder. They have the yaoqi group's defaults but are
     * stored under media_ keys.
     */
    public String getMediaVideoTcqAlpha() {
        return preferences.getString("media_video_tcq_alpha", "#B2000000");
    }

    public void setMediaVideoTcqAlpha(String tcqAlpha) {
        preferences.edit().putString("media_video_tcq_alpha", tcqAlpha).apply();
    }

    public int getMediaVideoTcqAlphaProgress() {
        return preferences.getInt("media_video_tcq_alpha_progress", 96);
    }

    public void setMediaVideoTcqAlphaProgress(int tcqAlphaProgress) {
        preferences.edit().putInt("media_video_tcq_alpha_progress", tcqAlphaProgress).apply();
    }

    public int getMediaVideoTcqSpeed() {
        return preferences.getInt("media_video_tcq_speed", 54);
    }

    public void setMediaVideoTcqSpeed(int tcqSpeed) {
        preferences.edit().putInt("media_video_tcq_speed", tcqSpeed).apply();
    }

    public String getMediaVideoTcqColor() {
        return preferences.getString("media_video_tcq_color", "#FFFFFF");
    }

    public void setMediaVideoTcqColor(String tcqColor) {
        preferences.edit().putString("media_video_tcq_color", tcqColor).apply();
    }

    public int getMediaVideoTcqSize() {
        return preferences.getInt("media_video_tcq_size", 23);
    }

    public void setMediaVideoTcqSize(int tcqSize) {
        preferences.edit().putInt("media_video_tcq_size", tcqSize).apply();
    }

    public int getMediaVideoSeekSpeed() {
        return preferences.getInt("media_video_seek_speed", 11);
    }

    public void setMediaVideoSeekSpeed(int seekSpeed) {
        preferences.edit().putInt("media_video_seek_speed", seekSpeed).apply();
    }

    /**
     * True until hideCaseShareVideoTip runs. clearUserData does not reset it.
     */
    public boolean shouldShowCaseShareVideoTip() {
        return preferences.getBoolean("show_caseshare_video_tip", true);
    }

    public void hideCaseShareVideoTip() {
        preferences.edit().putBoolean("show_caseshare_video_tip", false).apply();
    }

    /**
     * Shows the point when nothing was ever stored (0) or the in-memory server time is newer than
     * the stored one. For example, stored 1000 and in-memory 1200 give true; after
     * clearMessageRedPoint both are 1200 and the result is false.
     */
    public boolean hasMessageRedPoint() {
        long lastNoticeTime = preferences.getLong("last_notice_time", 0);
        if (lastNoticeTime == 0 || lastNoticeTime < this.lastNoticeTime) {
            return true;
        }
        return false;
    }

    public void clearMessageRedPoint() {
        // Stores the in-memory server timestamp, so hasMessageRedPoint stays false until the server
        // reports a newer one.
        preferences.edit().putLong("last_notice_time", lastNoticeTime).apply();
    }

    /**
     * Same rule as hasMessageRedPoint, applied to interest_notice_time and the in-memory
     * interestNoticeTime.
     */
    public boolean hasInterestRedPoint() {
        long interestNoticeTime = preferences.getLong("interest_notice_time", 0);
        if (interestNoticeTime == 0 || interestNoticeTime < this.interestNoticeTime) {
            return true;
        }
        return false;
    }

    /**
     * Copies the in-memory time into the preference. If fetchAnswerTipNums has not run yet, that
     * copy is 0, and a stored 0 keeps the point showing.
     */
    public void clearInterestRedPoint() {
        preferences.edit().putLong("interest_notice_time", interestNoticeTime).apply();
    }

    /**
     * Marks the user logged in even when authInfo is null; in that case an empty JSON object is
     * stored as the auth info. A new Gson is built for each call.
     */
    public void saveUserAuthInfo(UserInfoResult.UserAuthInfo authInfo) {
        String userAuthInfos = "{}";
        if (authInfo != null) {
            Gson gson = new Gson();
            userAuthInfos = gson.toJson(authInfo);
        }
        preferences.edit().putBoolean("is_login", true).putString("user_auth_info", userAuthInfos).apply();
    }

    /**
     * Parses the stored JSON on every call, so each caller gets a new object. Changes to that
     * object are lost unless saveUserAuthInfo stores it again, as loginWithToken does. Broken JSON
     * gives null.
     */
    @Override
    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        try {
            Gson gson = new Gson();
            String userAuthInfos = preferences.getString("user_auth_info", "{}");
            UserInfoResult.UserAuthInfo info = gson.fromJson(userAuthInfos, UserInfoResult.UserAuthInfo.class);
            return info;
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    /**
     * Stores the answer's JSON and fires UpdateUserInfoSuccess only for a successful answer. A
     * null or failed answer keeps the previous user info and fires nothing.
     */
    public void saveUserInfo(UserInfoResult result) {
        if (result != null && result.isSuccess()) {
            String userInfos = result.getUserInfoJsonString();
            preferences.edit().putString("user_info", userInfos).apply();
            BaseApplication.getInstance().notifyEvent("UpdateUserInfoSuccess", null);
        }
    }

    /**
     * Merges the avatar fields into the stored user info instead of replacing it. If no user info
     * can be read, nothing is saved and no event fires.
     */
    public void saveAvatarInfo(UserInfoResult result) {
        if (result != null && result.isSuccess()) {
            UserInfoResult.UserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                userInfo.updateAvatarInfo(result);
                String userInfoString = userInfo.getJsonString();
                preferences.edit().putString("user_info", userInfoString).apply();
                BaseApplication.getInstance().notifyEvent("UpdateUserInfoSuccess", null);
            }
        }
    }

    /**
     * Parses the user_info JSON on each call. Broken JSON gives null, and the "{}" default gives
     * an object with only the fields Gson could fill.
     */
    @Override
    public UserInfoResult.UserInfo getUserInfo() {
        try {
            Gson gson = new Gson();
            String userInfos = preferences.getString("user_info", "{}");
            UserInfoResult.UserInfo info = gson.fromJson(userInfos, UserInfoResult.UserInfo.class);
            return info;
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    /**
     * Like saveUserInfo, but for the status: only a successful answer is stored, and
     * UpdateUserStatusInfoSuccess follows.
     */
    public void saveUserStatus(UserStatusResult result) {
        if (result != null && result.isSuccess()) {
            String userStatusInfos = result.getUserStatusJsonString();
            preferences.edit().putString("user_status_info", userStatusInfos).apply();
            BaseApplication.getInstance().notifyEvent("UpdateUserStatusInfoSuccess", null);
        }
    }

    /**
     * apply updates the in-memory preferences at once, so a read here right after saveUserStatus
     * already sees the new status, even before it is written to disk.
     */
    @Override
    public UserInfoResult.UserStatusInfo getUserStatusInfo() {
        try {
            Gson gson = new Gson();
            String userStatusInfos = preferences.getString("user_status_info", "{}");
            UserInfoResult.UserStatusInfo info = gson.fromJson(userStatusInfos, UserInfoResult.UserStatusInfo.class);
            return info;
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    /**
     * Never null: a missing status or id gives "", which getUserFileTag then passes to
     * getDoctorFileName.
     */
    public String getDoctorId() {
        UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        return info != null && info.getDoctorId() != null ? info.getDoctorId() : "";
    }

    public int getTextNum() {
        return textNum;
    }

    public int getVoiceNum() {
        return voiceNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    /**
     * Duration limits with their defaults. UGC runs from 90 to 180, voice from 60 to 180, and case
     * share from 90 to 180. fetchAppConstants overwrites the two voice limits from a successful
     * answer.
     */
    public void setUgcDurationMax(long ugcDurationMax) {
        preferences.edit().putLong("ugc_duration_max", ugcDurationMax).apply();
    }

    public long getUgcDurationMax() {
        return preferences.getLong("ugc_duration_max", 180L);
    }

    public void setUgcDurationMin(long ugcDurationMin) {
        preferences.edit().putLong("ugc_duration_min", ugcDurationMin).apply();
    }

    public long getUgcDurationMin() {
        return preferences.getLong("ugc_duration_min", 90L);
    }

    public void setVoiceDurationMax(long voiceDurationMax) {
        preferences.edit().putLong("voice_duration_max", voiceDurationMax).apply();
    }

    public long getVoiceDurationMax() {
        return preferences.getLong("voice_duration_max", 180L);
    }

    public void setVoiceDurationMin(long voiceDurationMin) {
        preferences.edit().putLong("voice_duration_min", voiceDurationMin).apply();
    }

    public long getVoiceDurationMin() {
        return preferences.getLong("voice_duration_min", 60L);
    }

    public void setVoiceKdxfDwaOpen(boolean voiceKdxfDwaOpen) {
        preferences.edit().putBoolean("voice_kdxf_dwa_open", voiceKdxfDwaOpen).apply();
    }

    public boolean isVoiceKdxfDwaOpen() {
        return preferences.getBoolean("voice_kdxf_dwa_open", true);
    }

    public void setCaseShareDurationMax(long caseShareDurationMax) {
        preferences.edit().putLong("caseshare_duration_max", caseShareDurationMax).apply();
    }

    public long getCaseShareDurationMax() {
        return preferences.getLong("caseshare_duration_max", 180L);
    }

    public void setCaseShareDurationMin(long caseShareDurationMin) {
        preferences.edit().putLong("caseshare_duration_min", caseShareDurationMin).apply();
    }

    public long getCaseShareDurationMin() {
        return preferences.getLong("caseshare_duration_min", 90);
    }

    public void setNumericText(String text) {
        // Must use numericLock, the same lock as getSelectableCount.
        synchronized (numericLock) {
            this.numericText = text;
        }
    }

    /**
     * How many more videos may be picked; the list screens keep it in numericText.
     */
    public int getSelectableCount() {
        // Parses under the lock. null, "" or non-integer text gives 0 because every exception is
        // caught; for example "5" gives 5 and "" gives 0.
        synchronized (numericLock) {
            try {
                return Integer.parseInt(numericText);
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /**
     * Removes the expiry, so isFaceRecognized answers false until markFaceRecognized runs again.
     */
    public void removeFaceRecognize() {
        preferences.edit().remove("face_recognize").apply();
    }

    /**
     * face_recognize holds an expiry time in ms, not the time of the check. The result is true
     * until the clock passes that moment, and a missing key reads as 0, which gives false.
     */
    public boolean isFaceRecognized() {
        long about = preferences.getLong("face_recognize", 0L);
        return about > System.currentTimeMillis();
    }

    /**
     * Logs the user out locally. It stores is_login false, resets the stored auth, status and user
     * JSON to "{}", drops the cached banners, re-arms the guide and tip switches, and resets both
     * headset counters. Keys it does not list survive, including the debug switches, teleprompter
     * settings, face expiry and server host.
     */
    public void clearUserData() {
        preferences.edit().putBoolean("is_login", false)
                .putBoolean("show_record_guide", true).putBoolean("show_knowledge_guide", true)
                .putBoolean("show_network_mobile_tip", true)
                .putInt("doctor_apply_iid", 0).putInt("doctor_apply_fid", 0)
                .putString("user_auth_info", "{}").putString("user_status_info", "{}")
                .putString("user_info", "{}").putBoolean("show_authing_close_action", true)
                .putLong("last_notice_time", 0)
                .putLong("interest_notice_time", 0)
                .putString("app_banners", "{}")
                .putInt("ask_headset_count", 0)
                .putInt("ask_headset_prize_count", 0)
                .apply();
        // The in-memory values are reset too. Otherwise fetchUserPhone could still answer with the
        // previous user's phone within its 60 s window, and the red-point checks would compare
        // against the old session's times.
        textNum = 0;
        voiceNum = 0;
        knowledgeNum = 0;
        totalNum = 0;
        lastNoticeTime = 0;
        interestNoticeTime = 0;
        popularizationValue = 0;
        userPhone = null;
        phoneFetchTime = 0;
    }

    /**
     * Joins the doctor file name for the current doctor id with the fixed number 19081. For
     * example, if getDoctorFileName answers "abc", the tag is "abc19081". buildDirPath appends
     * this tag to a folder.
     */
    @Override
    public String getUserFileTag() {
        return String.format(Locale.CHINESE, "%s%d", getInstance().getDoctorFileName(getDoctorId()), Integer.valueOf(19081));
    }

    /**
     * Answers true when the application object isn't there yet, so an early call tries the
     * network. A missing ConnectivityManager, or no connected active network, gives false.
     * fetchBanners uses this result to choose between the server and the stored banners.
     */
    public boolean isNetworkAvailable() {
        boolean isNetworkAvailable = true;
        Application context = BaseApplication.getInstance();
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected()) {
                isNetworkAvailable = false;
            }
        } else {
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    /**
     * Same as bindTopTipWithMessage with an empty message, so the tip comes from the user status
     * alone.
     */
    @Override
    public void bindTopTip(QuestionerCallback questioner, final View container, final TextView text, final TextView action, final ImageView close, final View.OnClickListener listener) {
        bindTopTipWithMessage(questioner, container, text, action, close, "", listener);
    }

    /**
     * Fills the workstation's top tip from the stored user status. A non-empty message wins and
     * shows as the red-packet tip. Otherwise userStatus 0 or 6 picks a tip by authenStatus, and
     * any other userStatus hides the container. If the status can't be read or a view is null,
     * nothing changes and the views keep their last state.
     */
    public void bindTopTipWithMessage(QuestionerCallback questioner, final View container, final TextView text, final TextView action, final ImageView close, String message, final View.OnClickListener listener) {
        final UserInfoResult.UserStatusInfo status = SP.getInstance().getUserStatusInfo();
        if (status != null) {
            if (container == null || text == null || action == null || close == null) {
                return;
            }
            // redpacket
            if (!TextUtils.isEmpty(message)) {
                // The message is rendered as HTML. The container is tagged "RedPacketTip", which a
                // later status 6 pass reads as oldTag and turns into a fee of 0.
                text.setText(Html.fromHtml(message));
                text.setVisibility(View.VISIBLE);
                action.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                container.setTag("RedPacketTip");
            } else {
                // auth
                int userStatus = status.getUserStatus();
                // userStatus 0 chooses by authenStatus: 0 prompts to authenticate; 1 shows the
                // bank supplement tip only when the card or authorization status is 2; 2 shows the
                // closable tip; 3 shows a rejection tip; any other value hides the container.
                if (userStatus == 0) {
                    int authenStatus = status.getAuthenStatus();
                    if (authenStatus == 0) {
                        String tipText = container.getResources().getString(R.string.ws_item_top_auth0_tip);
                        String actionLabel = container.getResources().getString(R.string.ws_item_top_auth0_goto);
                        // Each tip text ends with a space entity before the action label, and the
                        // label is wrapped in a fixed colour font tag. Html.fromHtml turns both
                        // into styled text.
                        text.setText(Html.fromHtml(tipText + " &nbsp "));
                        action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                        text.setVisibility(View.VISIBLE);
                        action.setVisibility(View.VISIBLE);
                        close.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        container.setTag("Auth");
                        // The caller's listener handles the click. The "Auth" tag stays on the
                        // container, so a later status 6 pass reads it as a fee of 0.
                        container.setOnClickListener(listener);
                    } else if (authenStatus == 1) {
                        // bank
                        if (status.getCardBankStatus() == 2 || status.getDkDjAuthorizationStatus() == 2) {
                            String tipText = container.getResources().getString(R.string.ws_item_top_auth_supplement_tip);
                            String actionLabel = container.getResources().getString(R.string.ws_item_top_auth_supplement);
                            text.setText(Html.fromHtml(tipText + " &nbsp "));
                            action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                            text.setVisibility(View.VISIBLE);
                            action.setVisibility(View.VISIBLE);
                            close.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            // The bank supplement opens SetBankActivity directly instead of using
                            // the caller's listener, and the container's tag is left unchanged.
                            container.setOnClickListener(SP::openBankSettings);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    } else if (authenStatus == 2) {
                        String tipText = container.getResources().getString(R.string.ws_item_top_auth2_tip);
                        String actionLabel = container.getResources().getString(R.string.ws_item_top_auth2_goto);
                        text.setText(Html.fromHtml(tipText + " &nbsp "));
                        action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                        text.setVisibility(View.VISIBLE);
                        action.setVisibility(View.VISIBLE);
                        // The tip shows only while isAuthingCloseActionShown is true. The
                        // container's own click listener is removed, so only the close button
                        // reacts.
                        if (isAuthingCloseActionShown()) {
                            container.setVisibility(View.VISIBLE);
                            container.setOnClickListener(null);
                            close.setVisibility(View.VISIBLE);
                            // Closing calls the status 0 dismiss helper, hides the container, and
                            // fires HideAuthingTip to listeners elsewhere in the app.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAuthingTipAuth2(SP.this);
                                    container.setVisibility(View.GONE);
                                    BaseApplication.getInstance().notifyEvent("HideAuthingTip", null);
                                }
                            });
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    } else if (authenStatus == 3) {
                        // With an empty reason the plain rejection text is used. With a reason,
                        // the reason is formatted into the ws_item_top_auth7_tip text.
                        String authenResaon = status.getAuthenResaon();
                        if (TextUtils.isEmpty(authenResaon)) {
                            String tipText = container.getResources().getString(R.string.ws_item_top_auth1_tip);
                            String actionLabel = container.getResources().getString(R.string.ws_item_top_auth1_goto);
                            text.setText(Html.fromHtml(tipText + " &nbsp "));
                            action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                            text.setVisibility(View.VISIBLE);
                            action.setVisibility(View.VISIBLE);
                            close.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            container.setTag("Auth");
                            container.setOnClickListener(listener);
                        } else {
                            String tipText = container.getResources().getString(R.string.ws_item_top_auth7_tip, authenResaon);
                            String actionLabel = container.getResources().getString(R.string.ws_item_top_auth7_goto);
                            text.setText(Html.fromHtml(tipText + " &nbsp "));
                            action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                            text.setVisibility(View.VISIBLE);
                            action.setVisibility(View.VISIBLE);
                            close.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            container.setTag("Auth");
                            container.setOnClickListener(listener);
                        }
                    } else {
                        container.setVisibility(View.GONE);
                    }
                } else if (userStatus == 6) {
                    // The previous tag is read as a fee. A number left there selects the fee
                    // texts: tag "30" gives oldFee 30.0 and the text shows "30.0". The "Auth" and
                    // "RedPacketTip" tags, or no tag at all, give 0 and the plain texts.
                    final String oldTag = (String) container.getTag();
                    float oldFee = toFloat(oldTag);
                    // userStatus 6 chooses by authenStatus: 1 hides the tip; 0 and 2 use the fee
                    // texts when oldFee is above 0; 3 uses the same rejection tips as status 0.
                    // Any other value leaves the views exactly as they were.
                    int authenStatus = status.getAuthenStatus();
                    if (authenStatus == 0) {
                        String tipText = oldFee > 0 ? container.getResources().getString(R.string.ws_item_top_auth8_tip, String.valueOf(oldFee)) : container.getResources().getString(R.string.ws_item_top_auth_tip);
                        String actionLabel = container.getResources().getString(R.string.ws_item_top_auth_goto);
                        text.setText(Html.fromHtml(tipText + " &nbsp "));
                        action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                        text.setVisibility(View.VISIBLE);
                        action.setVisibility(View.VISIBLE);
                        close.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        container.setTag("Auth");
                        container.setOnClickListener(listener);
                    } else if (authenStatus == 1) {
                        container.setVisibility(View.GONE);
                    } else if (authenStatus == 2) {
                        String tipText = oldFee > 0 ? container.getResources().getString(R.string.ws_item_top_auth8_tip, String.valueOf(oldFee)) : container.getResources().getString(R.string.ws_item_top_auth6_tip);
                        String actionLabel = oldFee > 0 ? container.getResources().getString(R.string.ws_item_top_auth8_goto) : container.getResources().getString(R.string.ws_item_top_auth6_goto);
                        text.setText(Html.fromHtml(tipText + " &nbsp "));
                        action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                        text.setVisibility(View.VISIBLE);
                        action.setVisibility(View.VISIBLE);
                        if (isAuthingCloseActionShown()) {
                            container.setVisibility(View.VISIBLE);
                            container.setOnClickListener(null);
                            close.setVisibility(View.VISIBLE);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAuthingTipAuth6(SP.this);
                                    container.setVisibility(View.GONE);
                                    BaseApplication.getInstance().notifyEvent("HideAuthingTip", null);
                                }
                            });
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    } else if (authenStatus == 3) {
                        String authenResaon = status.getAuthenResaon();
                        if (TextUtils.isEmpty(authenResaon)) {
                            String tipText = container.getResources().getString(R.string.ws_item_top_auth1_tip);
                            String actionLabel = container.getResources().getString(R.string.ws_item_top_auth1_goto);
                            text.setText(Html.fromHtml(tipText + " &nbsp "));
                            action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                            text.setVisibility(View.VISIBLE);
                            action.setVisibility(View.VISIBLE);
                            close.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            container.setTag("Auth");
                            container.setOnClickListener(listener);
                        } else {
                            String tipText = container.getResources().getString(R.string.ws_item_top_auth7_tip, authenResaon);
                            String actionLabel = container.getResources().getString(R.string.ws_item_top_auth7_goto);
                            text.setText(Html.fromHtml(tipText + " &nbsp "));
                            action.setText(Html.fromHtml("<font color='#43adc8'>" + actionLabel + "</font>"));
                            text.setVisibility(View.VISIBLE);
                            action.setVisibility(View.VISIBLE);
                            close.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            container.setTag("Auth");
                            container.setOnClickListener(listener);
                        }
                    }
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Measures the cache folder in a task handed to BackgroundExecutor and calls clearCache(null,
     * null) when the folder holds more than 500 MB; 512.3 triggers a clear and 500.0 does not.
     * Without storage permission it returns before scheduling anything.
     */
    public void checkAndClearCache() {
        if (!PermissionUtils.hasPermission(new PermissionRequest())) {
            Logger2.warn("SP", "CheckClearCache - No Storage Permission.");
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File cacheDir = new File(SP.this.getCachePath());
                float size = getDirectorySizeMb(cacheDir);
                Logger2.debug("SP", "Cache: " + size + "M");
                if (size > 500) {
                    clearCache(null, null);
                }
            }
        });
    }

    /**
     * Converts the available bytes to whole MB by truncation and needs at least 256. For example
     * 268,435,456 bytes gives 256 and true, while 267,911,168 bytes is 255.5 MB, truncated to 255,
     * and gives false.
     */
    public boolean hasEnoughExternalSpace() {
        final int MIN_SPACE_LIMIT = 256;
        int availableSpace = (int) (AppConfig.getExternalAvailableBytes() / 1024f / 1024f);
        Logger2.debug("SP", "ExternalStorageSpace Available: " + availableSpace + "M");
        return availableSpace >= MIN_SPACE_LIMIT;
    }

    /**
     * Deletes the top-level entries of the cache folder, except those whose path contains
     * "log-pk", and then clears the image pipeline's caches. beginTask runs on the caller's thread
     * before the work is scheduled. finishTask runs at the end of the scheduled task, after the
     * flag is reset.
     */
    @Override
    public void clearCache(Runnable beginTask, Runnable finishTask) {
        if (!PermissionUtils.hasPermission(new PermissionRequest())) {
            Logger2.warn("SP", "ClearCache - No Storage Permission.");
            return;
        }
        // The flag is tested and set here on the caller's thread and reset at the end of the task.
        // A call made in between returns without running either task.
        if (!AppConfig.cacheClearing) {
            AppConfig.cacheClearing = true;
            if (beginTask != null) {
                beginTask.run();
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File cacheDir = new File(getInstance().getCachePath());
                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        File[] cacheFiles = cacheDir.listFiles();
                        if (cacheFiles != null) {
                            for (File cacheFile : cacheFiles) {
                                if (!cacheFile.getAbsolutePath().contains("log-pk")) {
                                    if (cacheFile.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        cacheFile.delete();
                                    }
                                }
                            }
                        }
                    }
                    // The image pipeline keeps its own memory and disk caches.
                    if (Fresco.hasBeenInitialized()) {
                        Fresco.getImagePipeline().clearCaches();
                    }
                    // The flag is reset before finishTask runs, so finishTask may itself start
                    // another clear.
                    setCacheClearing(false);
                    if (finishTask != null) {
                        finishTask.run();
                    }
                }
            });
        }
    }

    /**
     * Like clearCache, but it deletes only top-level files ending in .wav or .mp4 and leaves the
     * image caches alone. It shares the cacheClearing flag, so it does nothing while either kind
     * of clear is running.
     */
    public void clearMediaCache(Runnable beginTask, Runnable finishTask) {
        if (!PermissionUtils.hasPermission(new PermissionRequest())) {
            Logger2.warn("SP", "ClearCache - No Storage Permission.");
            return;
        }
        if (!AppConfig.cacheClearing) {
            AppConfig.cacheClearing = true;
            if (beginTask != null) {
                beginTask.run();
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File cacheDir = new File(getInstance().getCachePath());
                    if (cacheDir.exists() && cacheDir.isDirectory()) {
                        File[] cacheFiles = cacheDir.listFiles();
                        if (cacheFiles != null) {
                            for (File cacheFile : cacheFiles) {
                                if (cacheFile.exists() && (cacheFile.getName().endsWith(".wav") || cacheFile.getName().endsWith(".mp4"))) {
                                    //noinspection ResultOfMethodCallIgnored
                                    cacheFile.delete();
                                }
                            }
                        }
                    }
                    setMediaCacheClearing(false);
                    if (finishTask != null) {
                        finishTask.run();
                    }
                }
            });
        }
    }

    public long getPopularizationValue() {
        return popularizationValue;
    }

    /**
     * Must run before any preference accessor, since it is what opens "YLAppSP" into the inherited
     * preferences field. It then calls setup, which needs the preferences to be open.
     */
    public void init(BaseApplication application) {
        Context context = application.getApplicationContext();
        preferences = context.getSharedPreferences("YLAppSP", Context.MODE_PRIVATE);
        setup(context);
    }

    /**
     * Copies the server's beauty settings into the inherited setters. A null result keeps the
     * current settings.
     */
    public void saveVideoBeautifySettings(VideoRecordCheckResult result) {
        if (result == null) {
            return;
        }
        setBeautifyOn(result.isBeautifyOn());
        setBeautify(result.getBeautify());
        setWhiten(result.getWhiten());
        setRedden(result.getRedden());
        setSharpIntensity(result.getSharpIntensity());
        setWhitenIntensity(result.getWhitenIntensity());
        setSmoothIntensity(result.getSmoothIntensity());
        setEyeIntensity(result.getEyeIntensity());
        setOverallIntensity(result.getOverallIntensity());
    }

    /**
     * Stores the server's video noise suppression level; a null result keeps the current level.
     */
    public void saveVideoNsLevel(VideoRecordCheckResult result) {
        if (result == null) {
            return;
        }
        setVideoNSLevel(result.getVideoNSLevel());
    }

    /**
     * Stores three urls under keys built from the name and the state: "voice" gives
     * ws_home_action_icon_voice_disable, _normal and _pressed. An empty name stores nothing, and a
     * null url removes its key.
     */
    public final void saveHomeActionIcon(String name, String disableUrl, String normalUrl, String pressedUrl) {
        if (!TextUtils.isEmpty(name)) {
            preferences.edit().putString(String.format("ws_home_action_icon_%s_%s", name, "disable"), disableUrl)
                    .putString(String.format("ws_home_action_icon_%s_%s", name, "normal"), normalUrl)
                    .putString(String.format("ws_home_action_icon_%s_%s", name, "pressed"), pressedUrl).apply();
        }
    }

    /**
     * Saves each of the eight action icons the answer carries. An icon missing from the answer
     * leaves its stored urls in place, so the previous icon stays.
     */
    public final void saveHomeActionIcons(AppConstantResult result) {
        if (result != null && result.isSuccess()) {
            AppConstantResult.WSIcon voiceIcon = result.getWSHomeActionIconVoice();
            if (voiceIcon != null) {
                saveHomeActionIcon("voice", voiceIcon.getDisableUrl(), voiceIcon.getNormalUrl(), voiceIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon textIcon = result.getWSHomeActionIconText();
            if (textIcon != null) {
                saveHomeActionIcon("text", textIcon.getDisableUrl(), textIcon.getNormalUrl(), textIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon knowledgeIcon = result.getWSHomeActionIconKnowledge();
            if (knowledgeIcon != null) {
                saveHomeActionIcon("knowledge", knowledgeIcon.getDisableUrl(), knowledgeIcon.getNormalUrl(), knowledgeIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon videoIcon = result.getWSHomeActionIconVideo();
            if (videoIcon != null) {
                saveHomeActionIcon("video", videoIcon.getDisableUrl(), videoIcon.getNormalUrl(), videoIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon articleIcon = result.getWSHomeActionIconArticle();
            if (articleIcon != null) {
                saveHomeActionIcon("article", articleIcon.getDisableUrl(), articleIcon.getNormalUrl(), articleIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon shareIcon = result.getWSHomeActionIconShare();
            if (shareIcon != null) {
                saveHomeActionIcon("share", shareIcon.getDisableUrl(), shareIcon.getNormalUrl(), shareIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon helpIcon = result.getWSHomeActionIconHelp();
            if (helpIcon != null) {
                saveHomeActionIcon("help", helpIcon.getDisableUrl(), helpIcon.getNormalUrl(), helpIcon.getPressedUrl());
            }
            AppConstantResult.WSIcon consultationIcon = result.getWSHomeActionIconConsultation();
            if (consultationIcon != null) {
                saveHomeActionIcon("consultation", consultationIcon.getDisableUrl(), consultationIcon.getNormalUrl(), consultationIcon.getPressedUrl());
            }
        }
    }

    /**
     * Fetches the recording volume settings with the current questioner and passes nothing back to
     * a caller. On success it updates the three volume statics together under volumeLock. A
     * failure or a missing network changes nothing, so the -40 defaults or the last answer stay.
     */
    public void fetchAuditionConfig() {
        QuestionerCallback questioner = YLApplication.currentQuestionerCallback();
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getAuditionConfig", params, new ApiCallback<RecordTestConfigResult>() {
            @Override
            public void onNoNetwork(Call<RecordTestConfigResult> call) {
            }

            @Override
            public void onRequest(Call<RecordTestConfigResult> call) {
            }

            @Override
            public void onWaiting(Call<RecordTestConfigResult> call) {
            }

            @Override
            public void onResponse(Call<RecordTestConfigResult> call, RecordTestConfigResult result) {
                if (result != null && result.isSuccess()) {
                    // Holding the lock across all three setters keeps a reader from pairing a new
                    // threshold with an old one.
                    synchronized (getVolumeLock()) {
                        setShowVolumeLowTip(result.showVolumeLowTip());
                        setVolumeSecAdB(result.getVolumeSecAdB());
                        setVolumeAllAdB(result.getVolumeAllAdB());
                    }
                }
            }

            @Override
            public void onFailure(Call<RecordTestConfigResult> call, Throwable t) {
            }
        });
    }

    /**
     * Saves a successful status before handing the answer on, so the caller's onResponse already
     * reads the new status through getUserStatusInfo. onNoNetwork is not passed on to the caller.
     */
    @Override
    public void fetchUserStatus(QuestionerCallback questioner, ApiCallback<UserStatusResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getUserStatus", params, new ApiCallback<UserStatusResult>() {
            @Override
            public void onNoNetwork(Call<UserStatusResult> call) {
            }

            @Override
            public void onRequest(Call<UserStatusResult> call) {
                if (callback != null) {
                    callback.onRequest(call);
                }
            }

            @Override
            public void onWaiting(Call<UserStatusResult> call) {
                if (callback != null) {
                    callback.onWaiting(call);
                }
            }

            @Override
            public void onResponse(Call<UserStatusResult> call, UserStatusResult result) {
                saveUserStatus(result);
                if (callback != null) {
                    callback.onResponse(call, result);
                }
            }

            @Override
            public void onFailure(Call<UserStatusResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Sends a contact request of type 1 with a fixed call-back text, then reports event 260003 on
     * the activity.
     */
    public final void requestCallback(BaseActivity activity) {
        submitContact(activity, 1, "请给我回电话");
        activity.analysisEvent("260003");
    }

    /**
     * The dialog dismisses itself before the note is sent. submitHelpNote then shows its own
     * loading dialog for the request.
     */
    public final void showInputHelpNoteDialog(final BaseActivity activity) {
        WSInputHelpNoteDialog dialog = new WSInputHelpNoteDialog();
        dialog.setOnActionClickListener(new WSInputHelpNoteDialog.OnActionClickListener() {
            @Override
            public void onSubmit(WSInputHelpNoteDialog dialog, String note) {
                dialog.dismiss();
                onSubmitHelpNote(SP.this, activity, note);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "WSInputHelpNoteDialog");
    }

    /**
     * Sends the same request as requestCallback, but with the user's note as the content; an empty
     * note is sent as it is.
     */
    public final void submitHelpNote(BaseActivity activity, String note) {
        submitContact(activity, 1, note);
        activity.analysisEvent("260004");
    }

    /**
     * Posts the contact form with the order number taken from the activity's launching intent,
     * which is null when that extra is absent. The loading dialog shows on request and on waiting,
     * and closes on response and on failure. A null result is reported with the network error
     * text.
     */
    public final void submitContact(final BaseActivity activity, int type, String content) {
        Intent intent = activity.getIntent();
        String orderNo = intent.getStringExtra("OrderNo");

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("content", content);
        params.put("order_no", orderNo);
        activity.request(AppCBSApi.class, "contact", params, new ApiCallback<ContactResult>() {
            @Override
            public void onNoNetwork(Call<ContactResult> call) {
            }

            @Override
            public void onRequest(Call<ContactResult> call) {
                Logger2.debug("SP", call.toString());
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(Call<ContactResult> call) {
                Logger2.debug("SP", call.toString());
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onResponse(Call<ContactResult> call, ContactResult result) {
                Logger2.debug("SP", call.toString());
                activity.closeSimpleLoadDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        activity.toast(activity.getString(R.string.ws_help_ok_tip));
                    } else {
                        activity.toast(result.getMsg());
                    }
                } else {
                    activity.toast(activity.getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(Call<ContactResult> call, Throwable t) {
                Logger2.debug("SP", call.toString());
                activity.closeSimpleLoadDialog();
                activity.toast(activity.getString(R.string.error_network_error_tip));
            }
        });
    }

    /**
     * Merges the avatar fields into the stored user info through saveAvatarInfo before the caller
     * sees the answer. onNoNetwork is not passed on.
     */
    public void fetchUserAvatarInfo(QuestionerCallback questioner, ApiCallback<UserInfoResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getUserAvatarInfo", params, new ApiCallback<UserInfoResult>() {
            @Override
            public void onNoNetwork(Call<UserInfoResult> call) {
            }

            @Override
            public void onRequest(Call<UserInfoResult> call) {
                if (callback != null) {
                    callback.onRequest(call);
                }
            }

            @Override
            public void onWaiting(Call<UserInfoResult> call) {
                if (callback != null) {
                    callback.onWaiting(call);
                }
            }

            @Override
            public void onResponse(Call<UserInfoResult> call, UserInfoResult result) {
                saveAvatarInfo(result);
                if (callback != null) {
                    callback.onResponse(call, result);
                }
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Opens the avatar screen only after a fresh avatar fetch succeeds. The fragment is also the
     * questioner. Loading shows on request and waiting, and hides on response and failure.
     */
    public void openAvatarEditor(final BaseFragment fragment) {
        fetchUserAvatarInfo(fragment, new ApiCallback<UserInfoResult>() {
            @Override
            public void onResponse(Call<UserInfoResult> call, UserInfoResult result) {
                fragment.hideLoading();
                if (result != null && result.isSuccess()) {
                    fragment.startFragment(UCUserAvatarFragment.class);
                }
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                fragment.hideLoading();
            }

            @Override
            public void onNoNetwork(Call<UserInfoResult> call) {
                fragment.hideLoading();
            }

            @Override
            public void onRequest(Call<UserInfoResult> call) {
                fragment.showLoading();
            }

            @Override
            public void onWaiting(Call<UserInfoResult> call) {
                fragment.showLoading();
            }
        });
    }

    /**
     * Stores a successful answer through saveUserInfo, which fires UpdateUserInfoSuccess, before
     * the caller's onResponse runs.
     */
    public void fetchUserInfo(QuestionerCallback questioner, ApiCallback<UserInfoResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getUserInfo", params, new ApiCallback<UserInfoResult>() {
            @Override
            public void onNoNetwork(Call<UserInfoResult> call) {
            }

            @Override
            public void onRequest(Call<UserInfoResult> call) {
                if (callback != null) {
                    callback.onRequest(call);
                }
            }

            @Override
            public void onWaiting(Call<UserInfoResult> call) {
                if (callback != null) {
                    callback.onWaiting(call);
                }
            }

            @Override
            public void onResponse(Call<UserInfoResult> call, UserInfoResult result) {
                saveUserInfo(result);
                if (callback != null) {
                    callback.onResponse(call, result);
                }
            }

            @Override
            public void onFailure(Call<UserInfoResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Answers from memory when a non-empty phone was fetched within the last 60 s: fetched at t, a
     * call at t+60,000 ms reuses it and a call at t+60,001 ms asks the server. The cached path
     * imitates a request: onWaiting at once on the caller's thread, then onRequest after 100 ms
     * and onResponse after 600 ms on the main thread, all with a null call.
     */
    public void fetchUserPhone(QuestionerCallback questioner, ApiCallback<UserPhoneResult> callback) {
        long phoneFetchTime = System.currentTimeMillis();
        if (userPhone != null && !TextUtils.isEmpty(userPhone.getPhone())&& phoneFetchTime - this.phoneFetchTime <= 60 * 1000) {
            final Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                callback.onWaiting(null);
            }
            if (callback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequest(null);
                    }
                }, 100);
            }
            if (callback != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(null, userPhone);
                    }
                }, 600);
            }
        } else {
            // With no stored status or doctor id, the method returns without calling the callback
            // at all, so a caller waiting on it gets no answer.
            UserInfoResult.UserStatusInfo info = getUserStatusInfo();
            if (info == null) {
                return;
            }
            String doctorId = info.getDoctorId();
            if (TextUtils.isEmpty(doctorId)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", doctorId);
            ApiClient.getInstance().request(questioner, AppCBSApi.class, "getUserPhone", params, new ApiCallback<UserPhoneResult>() {
                @Override
                public void onNoNetwork(Call<UserPhoneResult> call) {
                    if (callback != null) {
                        callback.onNoNetwork(call);
                    }
                }

                @Override
                public void onRequest(Call<UserPhoneResult> call) {
                    if (callback != null) {
                        callback.onRequest(call);
                    }
                }

                @Override
                public void onWaiting(Call<UserPhoneResult> call) {
                    if (callback != null) {
                        callback.onWaiting(call);
                    }
                }

                @Override
                public void onResponse(Call<UserPhoneResult> call, UserPhoneResult result) {
                    // The answer is cached whatever it is. The reuse check above requires a
                    // non-empty phone, so a null or phone-less answer is never served from memory.
                    setUserPhone(SP.this, result);
                    // The time is taken when the answer arrives, so the 60 s window starts then,
                    // not when the request was sent.
                    setPhoneFetchTime(SP.this, System.currentTimeMillis());
                    if (callback != null) {
                        callback.onResponse(call, result);
                    }
                }

                @Override
                public void onFailure(Call<UserPhoneResult> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                }
            });
        }
    }

    /**
     * On success, stores both record tips, the home icons, the bank words and the two voice
     * duration limits. It then hands any answer on, including a null or failed one.
     */
    public void fetchAppConstants(QuestionerCallback questioner, ApiCallback<AppConstantResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getAppConstants", params, new ApiCallback<AppConstantResult>() {
            @Override
            public void onNoNetwork(Call<AppConstantResult> call) {
            }

            @Override
            public void onRequest(Call<AppConstantResult> call) {
                if (callback != null) {
                    callback.onRequest(call);
                }
            }

            @Override
            public void onWaiting(Call<AppConstantResult> call) {
                if (callback != null) {
                    callback.onWaiting(call);
                }
            }

            @Override
            public void onResponse(Call<AppConstantResult> call, AppConstantResult result) {
                if (result != null && result.isSuccess()) {
                    saveVoiceRecordTip(result.getVoiceRecordTimeTip());
                    saveKnowledgeRecordTip(result.getKnowledgeRecordTimeTip());
                    saveAppConstants(SP.this, result);
                    applyBankWords(SP.this, result.getBankWords());
                    setVoiceDurationMax(result.getVoiceRecordMaxTime());
                    setVoiceDurationMin(result.getVoiceRecordMinTime());
                }
                if (callback != null) {
                    callback.onResponse(call, result);
                }
            }

            @Override
            public void onFailure(Call<AppConstantResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Starts the required question list and, when the page came from the auth-video url,
     * broadcasts AuthVideoPass locally after starting it.
     */
    @Override
    public void openRequiredQuestionList(BaseFragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        fragment.startFragment(WSQuestionListRequiredFragment.class);
        if (bundle != null && bundle.getString("Url", "").startsWith(WebUrls.AUTH_VIDEO_URL)) {
            fragment.sendLocalBroadcast("AuthVideoPass", null);
        }
    }

    /**
     * From the auth-video url with required answers on, the required summary opens and no
     * AuthVideoPass is sent. Otherwise the voice summary opens, and AuthVideoPass is sent only for
     * the auth-video url. Event 2100002 is reported in both cases.
     */
    @Override
    public void openVoiceAnswerSummary(BaseFragment fragment, Bundle data) {
        if (fragment == null) {
            return;
        }
        String url = data == null ? "" : data.getString("Url", "");
        boolean required = getInstance().isRequiredAnswer();
        if (url.startsWith(WebUrls.AUTH_VIDEO_URL) && required) {
            fragment.startFragment(WSAnswerSummaryRequiredFragment.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnswerMethod", AnswerMethod.VOICE);
            fragment.startFragment(WSAnswerSummaryFragment.class, bundle);
            if (data != null && data.getString("Url", "").startsWith(WebUrls.AUTH_VIDEO_URL)) {
                fragment.sendLocalBroadcast("AuthVideoPass", null);
            }
        }
        fragment.trackEvent("2100002");
    }

    /**
     * Needs a stored doctor id; without one it returns without calling the callback. A successful
     * answer updates the seven in-memory values, then fires UpdateAnswerTipNums with the same
     * values in a bundle.
     */
    public void fetchAnswerTipNums(QuestionerCallback questioner, ApiCallback<AnswerTipNumsResult> callback) {
        UserInfoResult.UserStatusInfo info = getUserStatusInfo();
        if (info == null) {
            return;
        }
        String doctorId = info.getDoctorId();
        if (TextUtils.isEmpty(doctorId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", doctorId);
        ApiClient.getInstance().request(questioner, AppCBSApi.class, "getAnswerTipNums", params, new ApiCallback<AnswerTipNumsResult>() {
            @Override
            public void onNoNetwork(Call<AnswerTipNumsResult> call) {
            }

            @Override
            public void onRequest(Call<AnswerTipNumsResult> call) {
                if (callback != null) {
                    callback.onRequest(call);
                }
            }

            @Override
            public void onWaiting(Call<AnswerTipNumsResult> call) {
                if (callback != null) {
                    callback.onWaiting(call);
                }
            }

            @Override
            public void onResponse(Call<AnswerTipNumsResult> call, AnswerTipNumsResult result) {
                if (result !=null && result.isSuccess()) {
                    setTextNum(SP.this, result.getCharactersNum());
                    setVoiceNum(SP.this, result.getVoiceNum());
                    // The server's outpatient count is stored as knowledgeNum, and its characters
                    // count as textNum.
                    setKnowledgeNum(SP.this, result.getOutpatientNum());
                    setTotalNum(SP.this, result.getTotalNum());
                    setLastNoticeTime(SP.this, result.getLastNoticeTime());
                    setInterestNoticeTime(SP.this, result.getInterestNoticeTime());
                    setPopularizationValue(SP.this, result.getPopularizationValue());
                    Bundle bundle = new Bundle();
                    bundle.putInt("TextNum", readTextNum(SP.this));
                    bundle.putInt("VoiceNum", readVoiceNum(SP.this));
                    bundle.putInt("KnowledgeNum", getKnowledgeNum(SP.this));
                    bundle.putInt("TotalNum", readTotalNum(SP.this));
                    bundle.putLong("LastNoticeTime", getLastNoticeTime(SP.this));
                    bundle.putLong("InterestNoticeTime", getInterestNoticeTime(SP.this));
                    // Put as a long although the field is an int, so listeners must read
                    // PopularizationValue with getLong; getInt would find no int under that key.
                    bundle.putLong("PopularizationValue", readPopularizationValue(SP.this));
                    BaseApplication.getInstance().notifyEvent("UpdateAnswerTipNums", bundle);
                }
                if (callback != null) {
                    callback.onResponse(call, result);
                }
            }

            @Override
            public void onFailure(Call<AnswerTipNumsResult> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Online, it fetches the banners and stores a successful answer's JSON under app_banners for
     * offline use. Offline, it replays the stored copy: onRequest is posted to the main thread,
     * then onResponse 500 ms later with a null call. That result is null only when nothing was
     * stored; after clearUserData the stored "{}" is parsed.
     */
    public void fetchBanners(QuestionerCallback questioner, final ApiCallback<BannerResult> callback) {
        if (isNetworkAvailable()) {
            // Fetch from server
            HashMap<String, String> params = new HashMap<>();
            ApiClient.getInstance().request(questioner, AppCBSApi.class, "getBanners", params, new ApiCallback<BannerResult>() {
                @Override
                public void onNoNetwork(Call<BannerResult> call) {
                }

                @Override
                public void onRequest(Call<BannerResult> call) {
                    if (callback != null) {
                        callback.onRequest(call);
                    }
                }

                @Override
                public void onWaiting(Call<BannerResult> call) {
                    if (callback != null) {
                        callback.onWaiting(call);
                    }
                }

                @Override
                public void onResponse(Call<BannerResult> call, BannerResult result) {
                    if (result != null && result.isSuccess()) {
                        // getPreferences(SP.this) reaches the inherited preferences field from
                        // inside the anonymous callback.
                        getPreferences(SP.this).edit().putString("app_banners", result.getJSonString()).apply();
                    }
                    if (callback != null) {
                        callback.onResponse(call, result);
                    }
                }

                @Override
                public void onFailure(Call<BannerResult> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailure(call, t);
                    }
                }
            });
        } else {
            // Fetch from shared preferences
            final Handler finalHandler = new Handler(Looper.getMainLooper());
            finalHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRequest(null);
                    }
                }
            });
            String bannersJson = preferences.getString("app_banners", "");
            // Parsed on the caller's thread before the delayed post, so the callback gets the
            // value as it was at call time.
            final BannerResult result = TextUtils.isEmpty(bannersJson) ? null : BannerResult.jsonTo(bannersJson);
            finalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResponse(null, result);
                    }
                }
            }, 500);
        }
    }

    /**
     * Passes Type on to the screen, defaulting to 2 when the extra or its key is missing.
     */
    @Override
    public void openDoctorAuthVideo(BaseFragment fragment, Bundle extra) {
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", extra != null ? extra.getInt("Type", 2) : 2);
            fragment.startFragment(UCDoctorAuthVideoFragment.class, bundle);
        }
    }

    /**
     * Opens only when the fragment's host is a BaseActivity; otherwise nothing happens.
     */
    @Override
    public void openHistoryConsultation(BaseFragment fragment, Bundle bundle) {
        if (fragment != null && fragment.getActivity() instanceof BaseActivity) {
            startLishiConsultation((BaseActivity) fragment.getActivity(), bundle);
        }
    }

    /**
     * Maps the Type extra to a tab index: jisu_list 0, zhuanjia_list 1, taking_list 2 and
     * over_list 3. An empty type or fw_list opens the list with no tab argument. Any other value
     * opens nothing, yet event 2100004 is still reported.
     */
    @Override
    public void openConsultationList(BaseFragment fragment, Bundle extra) {
        if (fragment != null) {
            String type = "";
            if (extra != null) {
                type = extra.getString("Type", "");
            }
            if (!TextUtils.isEmpty(type) && !"fw_list".equals(type)) {
                if ("jisu_list".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SelectedTabIndex", 0);
                    fragment.startFragment(ConsListFragment.class, bundle);
                } else if ("zhuanjia_list".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SelectedTabIndex", 1);
                    fragment.startFragment(ConsListFragment.class, bundle);
                } else if ("taking_list".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SelectedTabIndex", 2);
                    fragment.startFragment(ConsListFragment.class, bundle);
                } else if ("over_list".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SelectedTabIndex", 3);
                    fragment.startFragment(ConsListFragment.class, bundle);
                }
            } else {
                fragment.startFragment(ConsListFragment.class);
            }
            fragment.trackEvent("2100004");
        }
    }

    /**
     * Copies the page's snake_case keys to the screen's argument names, using "" for missing ones.
     * A null extra opens nothing and reports nothing.
     */
    @Override
    public void openRefusedPrescription(BaseFragment fragment, Bundle extra) {
        if (fragment != null) {
            if (extra == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("OrderId", extra.getString("order_id", ""));
            bundle.putString("OrderNo", extra.getString("order_no", ""));
            bundle.putString("RefusedPresId", extra.getString("pres_id", ""));
            bundle.putString("RefusedPresType", extra.getString("pres_type", ""));
            fragment.startFragment(PresPatientFragment.class, PresPatientActivity.class, bundle);
            fragment.trackEvent("cf_017");
        }
    }

    @Override
    public void openTextQuestionList(BaseFragment fragment, Bundle data) {
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("AnswerMethod", AnswerMethod.TEXT);
        fragment.startFragment(WSQuestionListFragment.class, bundle);
    }

    @Override
    public void openTextAnswerSummary(BaseFragment fragment, Bundle extra) {
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnswerMethod", AnswerMethod.TEXT);
            fragment.startFragment(WSAnswerSummaryFragment.class, bundle);
            fragment.trackEvent("2100003");
        }
    }

    /**
     * Always opens the voice list first; AuthVideoPass follows only when the page came from the
     * auth-video url.
     */
    @Override
    public void openVoiceQuestionList(BaseFragment fragment, Bundle bundle) {
        if (fragment == null) {
            return;
        }
        Bundle bundle0 = new Bundle();
        bundle0.putSerializable("AnswerMethod", AnswerMethod.VOICE);
        fragment.startFragment(WSQuestionListFragment.class, bundle0);
        if (bundle != null && bundle.getString("Url", "").startsWith(WebUrls.AUTH_VIDEO_URL)) {
            fragment.sendLocalBroadcast("AuthVideoPass", null);
        }
    }

    /**
     * Runs the parent's handling first, then starts the streaming activity with the room id and
     * name, "" when missing. The fragment must not be null, since its context is read without a
     * check.
     */
    @Override
    public void openConsStreaming(BaseFragment fragment, Bundle bundle) {
        super.openConsStreaming(fragment, bundle);
        String roomId = bundle == null ? "" : bundle.getString("room_id", "");
        String roomName = bundle != null ? bundle.getString("room_name", "") : "";
        Intent intent = new Intent(fragment.getContext(), ConsStreamingActivity.class);
        intent.putExtra("RoomId", roomId);
        intent.putExtra("RoomName", roomName);
        fragment.startActivity(intent);
    }

    /**
     * fromVideoRecord is a field rather than an argument, so it is set immediately before
     * showHelpDialog reads it.
     */
    @Override
    public void openHelp(BaseFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
            fromVideoRecord = false;
            showHelpDialog((BaseActivity) activity);
        }
    }

    public void showHelpDialogForVideo(BaseFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
            fromVideoRecord = true;
            showHelpDialog((BaseActivity) activity);
        }
    }

    /**
     * Shows the help page as a push dialog with three actions: dialling a fixed number, asking for
     * a call back, and leaving a note. Each action reports its own event, and opening the dialog
     * reports 260001.
     */
    public void showHelpDialog(final BaseActivity activity) {
        WSHelpContentFragment fragment = new WSHelpContentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag",fromVideoRecord);
        fragment.setOnActionClickListener(new WSHelpContentFragment.ActionClickListener() {
            @Override
            public void onCall() {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.analysisEvent("260002");
            }

            @Override
            public void onCallback() {
                SP.onRequestCallback(SP.this, activity);
            }

            @Override
            public void onMessage() {
                SP.onShowInputHelpDialog(SP.this, activity);
            }
        });
        fragment.setArguments(bundle);
        activity.showPushDialog(fragment);
        activity.analysisEvent("260001");
    }

    /**
     * After the parent's handling, reports cf_018 when the context is a BaseActivity and otherName
     * contains a fixed phrase.
     */
    @Override
    public void onPushMessage(Context context, String selfName, String otherName, String orderNo) {
        super.onPushMessage(context, selfName, otherName, orderNo);
        if (context instanceof BaseActivity && !TextUtils.isEmpty(otherName) && otherName.contains("审核不通过")) {
            BaseActivity activity = (BaseActivity) context;
            activity.analysisEvent("cf_018");
        }
    }

    /**
     * Refreshes with no callback. Screens learn of the new status through the
     * UpdateUserStatusInfoSuccess event that saveUserStatus fires.
     */
    @Override
    public void refreshUserStatus() {
        QuestionerCallback questioner = YLApplication.currentQuestionerCallback();
        fetchUserStatus(questioner, null);
    }

    @Override
    public void launchWxMiniProgram(Bundle extra) {
        WXEntryActivity.launchMiniProgram(extra);
    }

    @Override
    public void sendWxRequest(SendMessageToWX.Req req) {
        WXEntryActivity.sendWxMessage(req);
    }

    /**
     * Remembers the page that shares, so a successful share can tell it (addContribute).
     */
    @Override
    public void prepareShare(WebView webView) {
        WXEntryActivity.setWebViewRef(webView);
    }

    @Override
    public void onShareSuccess(WebView webView) {
        WXEntryActivity.callAddContributeJs(webView);
    }

    /**
     * Two right titles open a screen; any other title gets only the parent's handling.
     */
    @Override
    public void onRightTitleClick(BaseFragment fragment, String rightTitle, Bundle extra) {
        super.onRightTitleClick(fragment, rightTitle, extra);
        if (TextUtils.equals("videoBingli_introduce", rightTitle)) {
            fragment.startFragment(WSCaseShareHomeFragment.class);
        } else if (TextUtils.equals("videoUGC_introduce", rightTitle)) {
            fragment.startFragment(WSVideoRecordSummaryFragment.class);
        }
    }

    /**
     * Clears the shared reference only when it still points at this web view, so a page closing
     * late leaves a newer page's reference in place.
     */
    @Override
    public void unbindWeChatWebView(WebView webView) {
        WebView current = WXEntryActivity.webViewRef == null ? null : WXEntryActivity.webViewRef.get();
        if (current == webView) {
            WXEntryActivity.webViewRef = null;
        }
    }

    /**
     * Builds cnkfile1/M03/<versionCode>; version 57 gives cnkfile1/M03/57. A null context or an
     * unknown package gives version 0.
     */
    public String getVersionFolderPath(Context context) {
        int versionCode = 0;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                versionCode = 0;
            }
        }
        return String.format(Locale.CHINESE, "cnkfile1/%s/%s", "M03", String.valueOf(versionCode));
    }

    /**
     * Builds cnkfile1/M04/ followed by today's date in yyyy-MM-dd form in the device's time zone.
     * A null context puts 0 in place of the date.
     */
    public String getDailyFolderPath(Context context) {
        String date = "0";
        if (context != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            date = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "cnkfile1/%s/%s", "M04", date);
    }

    /**
     * Same path as getDailyFolderPath, built the same way.
     */
    public String getDailyFolderPathB(Context context) {
        String date = "0";
        if (context != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            date = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "cnkfile1/%s/%s", "M04", date);
    }

    public String getDailyFolderPathC(Context context) {
        String date = "0";
        if (context != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            date = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "cnkfile1/%s/%s", "M04", date);
    }

    public String getDailyFolderPathD(Context context) {
        String date = "0";
        if (context != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            date = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "cnkfile1/%s/%s", "M04", date);
    }

    /**
     * Appends the user file tag: folder "cnkfile1/M03/57" with tag "abc19081" gives
     * "cnkfile1/M03/57/abc19081". An empty folder gives "" instead of a path that starts with the
     * tag.
     */
    public String buildDirPath(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return "";
        }
        return String.format(Locale.CHINESE, "%s/%s", folder, getUserFileTag());
    }

    /**
     * An error dialog with the icon, no title, the default action label, and the given action run
     * on confirm.
     */
    public void showErrorDialog(BaseFragment fragment, String message, Runnable action) {
        showShortVideoErrorDialog(fragment, true, "", message, "", action);
    }

    /**
     * Shows at most one dialog at a time: while shortVideoDialogShowing is set, further calls are
     * dropped, not queued. An empty action label falls back to a string resource. The flag is set
     * after show and cleared by the dismiss listener.
     */
    public void showShortVideoErrorDialog(BaseFragment fragment, boolean icon, String title, String message, String action, Runnable callback) {
        if (!shortVideoDialogShowing && fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Icon", icon);
            bundle.putString("Action", TextUtils.isEmpty(action) ? fragment.getResString(R.string.video_record_str_32) : action);
            bundle.putString("Title", title);
            bundle.putString("Message", message);
            ShortVideoErrorDialog dialog = new ShortVideoErrorDialog();
            dialog.setArguments(bundle);
            dialog.setOnActionListener(() -> runIfPresent(callback));
            dialog.setOnDismissListener((dlg) ->onShortVideoDialogDismiss(dlg));
            dialog.show(fragment.getChildFragmentManager(), "ShortVideoErrorDialog");
            shortVideoDialogShowing = true;
        }
    }

    /**
     * Opens the IM consultation detail for lishi_to_uid; without that value nothing opens. The
     * name and order id default to "", and the chat opens with Historiable set to false.
     */
    public void startLishiConsultation(BaseActivity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        final String toUid = bundle == null ? "" : bundle.getString("lishi_to_uid", "");
        if (TextUtils.isEmpty(toUid)) {
            // Nothing to do
            return;
        }

        final String name = bundle == null ? "" : bundle.getString("lishi_name", "");
        final String which = bundle == null ? "" : bundle.getString("lishi_oid", "");
        final Bundle imBundle = new Bundle();
        imBundle.putBoolean("Historiable", false);
        imBundle.putString("From", "");
        imBundle.putString("IMUserId", toUid);
        imBundle.putString("Name", name);
        imBundle.putString("OrderId", which);
        IM.getInstance().startIMConsDetailFragment(activity, toUid, imBundle);
    }

    // The server

    public static final String SERVER_HOST_DEVELOP = "http://dev.clinic.example";
    public static final String SERVER_HOST_TEST = "http://app.test.clinic.example";
    public static final String SERVER_HOST_SANDBOX = "http://app.sandbox.clinic.example";
    public static final String SERVER_HOST_RELEASE = "https://app.clinic.example";

    /**
     * The key that signs the requests (ApiClient.sign); the server checks the sign with the same
     * key.
     */
    public static final String SECRET_KEY = "YOUR_APP_SECRET";

    /**
     * The server of the chosen url type (the four that the developer tool offers), unless the
     * preference app_server_host names another one, such as a stand-in server on this machine.
     */
    @Override
    public String getServerHost() {
        String host = preferences.getString("app_server_host", "");
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        // Any other url type, including null, falls back to the develop host.
        String type = getUrlType();
        if ("release".equals(type)) {
            return SERVER_HOST_RELEASE;
        } else if ("sandbox".equals(type)) {
            return SERVER_HOST_SANDBOX;
        } else if ("test".equals(type)) {
            return SERVER_HOST_TEST;
        }
        return SERVER_HOST_DEVELOP;
    }

    /**
     * Points the app at another server, for example http://127.0.0.1:8080; an empty host goes back
     * to the url type's server.
     */
    public void setServerHost(String host) {
        if (TextUtils.isEmpty(host)) {
            preferences.edit().remove("app_server_host").apply();
        } else {
            preferences.edit().putString("app_server_host", host).apply();
        }
    }

    /**
     * The base address of the API; the interfaces' paths start at the host's root.
     */
    @Override
    public String getServerPath() {
        // Appends "/" to whatever host getServerHost returns, so a host stored with a trailing
        // slash ends in two slashes.
        return getServerHost() + "/";
    }

    /**
     * Null when the auth JSON can't be parsed. loginWithToken is how a page replaces the stored
     * token.
     */
    @Override
    public String getToken() {
        UserInfoResult.UserAuthInfo info = getUserAuthInfo();
        return info == null ? null : info.getToken();
    }

    @Override
    public String getSecretKey() {
        return SECRET_KEY;
    }

    @Override
    public String getAppId() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getChannel() {
        return BuildConfig.FLAVOR;
    }

    @Override
    public boolean isDebug() {
        return Logger2.isDebug();
    }

    @Override
    public String getPlatformName() {
        return "android";
    }

    @Override
    public String getProductName() {
        return appName;
    }

    /**
     * Called by init once the preferences are open: gives the installation its client id.
     */
    public void setup(Context context) {
        // An id is created only when getCuid is empty, so an existing id is kept on later
        // launches.
        if (TextUtils.isEmpty(getCuid())) {
            setCuid(UUID.randomUUID().toString());
        }
    }

    /**
     * Registers the WeChat API with the application. wxLogin repeats the registration if wxApi is
     * still null.
     */
    @Override
    public void initSdk() {
        WXEntryActivity.initWxApi(BaseApplication.getInstance());
    }

    @Override
    public void onAppStart(Bundle bundle) {
    }

    /**
     * Turns on JavaScript and DOM storage for each web view handed in; a null view is ignored.
     */
    @Override
    public void setupWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    // Page and fragment life cycle: nothing to record here.

    @Override
    public void onPageCreate(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPageEnter(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPageDestroy(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPagePause(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPageResume(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPageSave(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onPageExit(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onFragmentReady(BaseFragment fragment) {
    }

    @Override
    public void onFragmentStart(BaseFragment fragment, Bundle bundle) {
    }

    @Override
    public void onFragmentStop(BaseFragment fragment, Bundle bundle) {
    }

    // What the web pages ask of the app

    @Override
    public void openHome(BaseFragment fragment, Bundle bundle) {
        // Without a fragment or its context, nothing opens.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity and closes the screens
        // above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }

    /**
     * Passes the bundle to the user center unchanged.
     */
    @Override
    public void openUserCenter(BaseFragment fragment, Bundle bundle) {
        if (fragment != null) {
            fragment.startFragment(UCHomeFragment.class, bundle);
        }
    }

    /**
     * Opens the page at the bundle's "url" in a new web screen.
     */
    @Override
    public void openNewPage(BaseFragment fragment, Bundle bundle) {
        // A missing bundle or an empty url opens nothing.
        String url = bundle == null ? "" : bundle.getString("url", "");
        if (fragment != null && !TextUtils.isEmpty(url)) {
            SimpleWebFragment.launchWebPageFrom(fragment, url);
        }
    }

    /**
     * A page that needs the login: a logged-in user goes on to the bundle's "url", anyone else to
     * the login screen.
     */
    @Override
    public void openLoginH5CallApp(BaseFragment fragment, Bundle bundle) {
        // Login is judged by isLoggedIn. A logged-out user goes to login, and the url is not
        // passed to gotoLogin.
        if (isLoggedIn()) {
            openNewPage(fragment, bundle);
        } else {
            YLApplication.gotoLogin(null);
        }
    }

    /**
     * Takes the session token that a page hands over (bundle "token") and reloads the user
     * status with it.
     */
    @Override
    public void loginWithToken(BaseFragment fragment, Bundle bundle) {
        // An empty token changes nothing. Otherwise the other stored auth fields are kept and only
        // the token is replaced. saveUserAuthInfo also marks the user logged in, and
        // refreshUserStatus then reloads the status.
        String token = bundle == null ? "" : bundle.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        UserInfoResult.UserAuthInfo info = getUserAuthInfo();
        if (info == null) {
            info = new UserInfoResult.UserAuthInfo();
        }
        info.setToken(token);
        saveUserAuthInfo(info);
        refreshUserStatus();
    }

    @Override
    public void logout(BaseFragment fragment, Bundle bundle) {
        // Hands the logout to the application's loginAgain; the bundle and the fragment are not
        // used.
        YLApplication.loginAgain();
    }

    /**
     * Asks WeChat to sign the user in; its answer comes back to WXEntryActivity.
     */
    @Override
    public void wxLogin(BaseFragment fragment, Bundle bundle) {
        if (WXEntryActivity.wxApi == null) {
            WXEntryActivity.initWxApi(BaseApplication.getInstance());
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wxlogin";
        WXEntryActivity.wxApi.sendReq(req);
    }

    // Account and verification

    /**
     * How long a face verification stays valid: 30 days, as the face screens store it.
     */
    public static final long FACE_RECOGNIZE_VALID_MS = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Records a passed identity check; isFaceRecognized is true for FACE_RECOGNIZE_VALID_MS.
     */
    public void markFaceRecognized() {
        // Stores the expiry time, not the check time, so isFaceRecognized only needs to compare it
        // with the clock.
        preferences.edit().putLong("face_recognize", System.currentTimeMillis() + FACE_RECOGNIZE_VALID_MS).apply();
    }

    /**
     * After the doctor's authentication ended: the status and the user info are fetched again,
     * and their update events refresh the screens.
     */
    public void handleAuthFinish() {
        QuestionerCallback questioner = YLApplication.currentQuestionerCallback();
        fetchUserStatus(questioner, null);
        fetchUserInfo(questioner, null);
    }

    /**
     * Opens the server's page where the doctor closes the account.
     */
    public void closeAccount(BaseFragment fragment) {
        if (fragment != null) {
            SimpleWebFragment.launchWebPageFrom(fragment, WebUrls.page("close-account"));
        }
    }

    // One-time tips and switches

    /**
     * Whether the video recording tip was shown before; the first call answers false and marks it
     * shown.
     */
    public boolean hasShownRecordTip() {
        boolean shown = preferences.getBoolean("video_record_tip_shown", false);
        if (!shown) {
            preferences.edit().putBoolean("video_record_tip_shown", true).apply();
        }
        return shown;
    }

    /**
     * Returns true the first time only, so the recording permission tip shows once.
     */
    public boolean needShowPermissionTip() {
        boolean show = preferences.getBoolean("show_permission_tip", true);
        preferences.edit().putBoolean("show_permission_tip", false).apply();
        return show;
    }

    /**
     * The new voice-answer path, for debug builds.
     */
    public boolean isNewVoiceAnswer() {
        return preferences.getBoolean("new_voice_answer", false);
    }

    /**
     * Switches stored for readers elsewhere; nothing in this class reads them back.
     */
    public void setStatsEnabled(boolean enabled) {
        preferences.edit().putBoolean("stats_enabled", enabled).apply();
    }

    public void setCrashReportEnabled(boolean enabled) {
        preferences.edit().putBoolean("crash_report_enabled", enabled).apply();
    }

    public void setPushLogEnabled(boolean enabled) {
        preferences.edit().putBoolean("push_log_enabled", enabled).apply();
    }

    public void setNetLogEnabled(boolean enabled) {
        preferences.edit().putBoolean("net_log_enabled", enabled).apply();
    }

    public void setUpgradeCheckEnabled(boolean enabled) {
        preferences.edit().putBoolean("upgrade_check_enabled", enabled).apply();
    }

    /**
     * The last video recording (its question id and file); null values clear it.
     */
    public void setLastRecord(String recordId, String recordPath) {
        SharedPreferences.Editor editor = preferences.edit();
        if (recordId == null) {
            editor.remove("last_record_id");
        } else {
            editor.putString("last_record_id", recordId);
        }
        if (recordPath == null) {
            editor.remove("last_record_path");
        } else {
            editor.putString("last_record_path", recordPath);
        }
        // One editor and a single apply, so both keys change together.
        editor.apply();
    }

    /**
     * A noise-suppressed copy of a video's sound is uploaded with the video.
     */
    public boolean isNsAudioUploadEnabled() {
        return preferences.getBoolean("ns_audio_upload_open", true);
    }

    public boolean isNsAudioUploadPaused() {
        return preferences.getBoolean("ns_audio_upload_paused", false);
    }

    // Video recording

    /**
     * The encoder settings of a video's sound: the voice settings with the recording's noise
     * suppression.
     */
    public AudioEncodeConfig getAudioEncodeConfig() {
        // Builds a new config on each call from the inherited audio settings, so a changed setting
        // takes effect at the next call.
        return new AudioEncodeConfig(0, 255, 20, true, 3,
                isNeedCheckBluetoothSco(), getNormalVolumeBeat(),
                getHighVolumeBeat(), getPcmVolumeMaxDb(),
                true, isAudioProcessEnabled(), getVoiceNsMode(), getFfmpegAudioArgs());
    }

    /**
     * The raw sound of a video recording, beside the video in the cache folder.
     */
    public String getAudioPath() {
        // One fixed file name in the cache folder, so each recording overwrites the last raw
        // sound. clearCache deletes this file, and clearMediaCache leaves it because it ends in
        // .pcm.
        return getCachePath() + "/yl_video_audio.pcm";
    }

    /**
     * The sample rate of a video's sound, in Hz.
     */
    public int getRecordAudioRate() {
        return 44100;
    }

    /**
     * The value the short-video recorder takes as its audio source.
     */
    public int getVideoBitrate() {
        return MediaRecorder.AudioSource.MIC;
    }

    public String getVideoResolution() {
        return "720x1280";
    }

    /**
     * The sound settings, for the recorders' debug dialogs.
     */
    public String getAudioConfigText() {
        // Each beat is printed with two decimals, so a beat of 1.5 shows as 1.50; the high beat
        // comes before the normal one.
        return String.format(Locale.CHINESE, "ns:%b realtime:%b mode:%d mix:%b hw:%b beat:%.2f/%.2f ffmpeg:%s",
                isAudioProcessEnabled(), isRealtimeAudioProcess(), getVoiceNsMode(), isBackgroundMixEnabled(),
                isAudioHwCodecEnabled(), getHighVolumeBeat(), getNormalVolumeBeat(), getFfmpegAudioArgs());
    }

    /**
     * The four face levels come straight from AppInitializer on each call; nothing is stored here.
     */
    public float getFaceLevel() {
        return AppInitializer.getFaceThinning();
    }

    public float getJawLevel() {
        return AppInitializer.getFaceV();
    }

    public float getChinLevel() {
        return AppInitializer.getFaceChin();
    }

    public float getNoseLevel() {
        return AppInitializer.getFaceNose();
    }

    // The teleprompter of the video recorder; the defaults are those of the media and yaoqi ones.

    public int getTcqScrollDelay() {
        // getTcqScrollDelay reads video_tcq_speed, while getTcqSpeedProgress reads
        // video_tcq_seek_speed; use these methods rather than the keys.
        return preferences.getInt("video_tcq_speed", 54);
    }

    public void setTcqScrollDelay(int delay) {
        preferences.edit().putInt("video_tcq_speed", delay).apply();
    }

    public int getTcqSpeedProgress() {
        return preferences.getInt("video_tcq_seek_speed", 11);
    }

    public void setTcqSpeedProgress(int progress) {
        preferences.edit().putInt("video_tcq_seek_speed", progress).apply();
    }

    public int getTcqTextSize() {
        return preferences.getInt("video_tcq_size", 23);
    }

    public void setTcqTextSize(int size) {
        preferences.edit().putInt("video_tcq_size", size).apply();
    }

    public String getTcqTextColor() {
        return preferences.getString("video_tcq_color", "#FFFFFF");
    }

    public void setTcqTextColor(String color) {
        preferences.edit().putString("video_tcq_color", color).apply();
    }

    /**
     * The background colour is stored under video_tcq_alpha, next to the alpha progress stored
     * under video_tcq_alpha_progress.
     */
    public String getTcqBackgroundColor() {
        return preferences.getString("video_tcq_alpha", "#B2000000");
    }

    public void setTcqBackgroundColor(String color) {
        preferences.edit().putString("video_tcq_alpha", color).apply();
    }

    public int getTcqAlphaProgress() {
        return preferences.getInt("video_tcq_alpha_progress", 96);
    }

    public void setTcqAlphaProgress(int progress) {
        preferences.edit().putInt("video_tcq_alpha_progress", progress).apply();
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, which getInstance causes; the
     * constructor then hands it to AppConfig.setInstance.
     */
    public static class SingletonHolder {
        public static final SP INSTANCE = new SP();

        public static SP getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Answers the login state through getType. A uri with authority
     * cn.fenvatec.app.SharedPreferences and path /isLogin gives "true" or "false". Every other uri
     * gives null, and every other operation gives null or 0 and changes nothing.
     */
    public static final class SPContentProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Reads the login state through the singleton, so init must have opened the preferences
         * first.
         */
        @Override
        public String getType(Uri uri) {
            if ("cn.fenvatec.app.SharedPreferences".equals(uri.getAuthority())) {
                if ("/isLogin".equals(uri.getPath())) {
                    return String.valueOf(SP.getInstance().isLoggedIn());
                }
            }
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }
}
