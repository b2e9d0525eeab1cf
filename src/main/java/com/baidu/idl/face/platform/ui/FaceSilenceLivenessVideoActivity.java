/*
 * Runs a silent face-liveness check with video recording: it shows a camera preview inside the
 * detection circle, updates on-screen tips as the base recording activity reports detection
 * status, and then opens a success or failure screen. onCreate builds the views and sound state,
 * onResume starts the preview and onPause stops it. onCollectCompletion stores the image maps once
 * a capture reaches OK, and onEnd later passes them to setLivenessResult to build the result.
 * Sound, language, masked identity text and event logging all read the shared
 * LivenessConfigManager config and StatisticsManager listener.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ActionLiveInfo;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.ui.utils.ViewUtils;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.liantian.ac.LH;
import com.baidu.liantian.ac.RequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LivenessResult;
import unnamed.FaceEventLog;
import unnamed.StatisticsManager;
import unnamed.LivenessConfigManager;

public class FaceSilenceLivenessVideoActivity extends BaseRecordActivity implements VolumeUtils.VolumeCallback {

    public static final String TAG = FaceSilenceLivenessVideoActivity.class.getSimpleName();
    private TextureView mTextureView;
    private Context mContext;
    /**
     * Passed to setLivenessResult on both result paths in onEnd; nothing in this class adds
     * entries to it.
     */
    private HashMap<String, Integer> actionMap = new HashMap<>();
    private RelativeLayout mRelativeAddImageView;
    private ImageView mImageFrame;
    public ImageView mImageTime;
    public TextView mTextTime;

    public View mRootView;
    public FrameLayout mFrameLayout;
    public FaceDetectRoundView mFaceDetectRoundView;
    public ImageView mCloseView;
    public ImageView mSoundView;
    public TextView mTipsTopView;
    public ImageView mSuccessView;
    private ImageView butLanguage;
    public LinearLayout mImageLayout;
    public LinearLayout mImageLayout2;
    public BroadcastReceiver mVolumeReceiver;

    /**
     * Filled only when onCollectCompletion sees an OK status, then read by onEnd for request code
     * 1.
     */
    private HashMap<String, ImageInfo> mBase64ImageCropMap;

    public FaceConfig mFaceConfig;
    public int mDisplayWidth = 0;
    public int mDisplayHeight = 0;
    /**
     * Volatile because callbacks may set it from other threads. It stays false while the
     * configured language is "EN", whatever the volume.
     */
    public volatile boolean mIsEnableSound = true;
    /**
     * Set once the first OK completion arrives, so later completions are dropped. onPause clears
     * it, so a restarted preview can report again.
     */
    public volatile boolean mIsCompletion = false;
    private HashMap<String, ImageInfo> mBase64ImageSrcMap;
    /**
     * Read from the launching intent's "initSuccess" extra, false when absent. While false,
     * onResume shows a failure tip and does not start the preview.
     */
    private boolean mInitSuccess;
    /**
     * Sent unchanged to the success and failure screens; no code here assigns it, so it keeps its
     * default unless set elsewhere.
     */
    private float mLiveScore;
    private float mLiveScoreThreshold;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be changed and the layout set before any findViewById call below.
        super.onCreate(savedInstanceState);
        ViewUtils.changeTheme(FaceSilenceLivenessVideoActivity.this);
        setScreenBright();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face_silence_v3100);
        mContext = this;
        IntentUtils.addDestroyActivity((Activity) mContext, "FaceSilenceLivenessVideoActivity");
        getIntentData();
        // 获得屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        // Width in pixels is needed later to size the preview; for example, 1080 px gives a
        // preview 729 px wide.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
        FaceSDKResSettings.initializeResId();
        mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();
        // 音频
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sound starts off in English mode. Otherwise it is on only when the music stream volume
        // is above zero and the config enables sound.
        if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")){
            mIsEnableSound = false;
        } else {
            mIsEnableSound = vol > 0 ? LivenessConfigManager.getInstance().getConfig().isSound() : false;
        }

        // 初始化界面
        mRootView = findViewById(R.id_2.detect_root_layout);
        mFaceDetectRoundView = mRootView.findViewById(R.id_2.detect_face_round);
        mFaceDetectRoundView.setIsActiveLive(false);
        // 设置圆外是否填充阴影
        mFaceDetectRoundView.setIsShowShade(false);
        mFrameLayout = (FrameLayout) mRootView.findViewById(R.id_2.detect_surface_layout);
        mTextureView = new TextureView(this);
        // Posted so it runs after the round view has been laid out and its circle centre is known.
        // Width is 0.675 of the display and height keeps a 480:640 ratio. For a 1080 px display
        // that is 729 x 972, with a top margin of circleCenterY minus 486, which centres the
        // preview vertically on the circle.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                float width = mDisplayWidth * 0.75f * 0.9f;
                int height = (int) (width * 640.0f / 480.0f);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                (int) width,
                                height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                params.setMargins(0, (int) (mFaceDetectRoundView.getCircleCenterY() - height / 2), 0, 0);
                mTextureView.setLayoutParams(params);
                mFrameLayout.addView(mTextureView);
            }
        });

        // Closing goes through onBackPressed, so a close tap is logged as the same page-back event
        // as the system back key.
        mRootView.findViewById(R.id_2.detect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCloseView = mRootView.findViewById(R.id_2.detect_close);

        mSoundView = mRootView.findViewById(R.id_2.detect_sound);
        mSoundView.setImageResource(
                mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.drawable.collect_image_voice_selector);

        // In English mode a tap only keeps the sound engine muted and leaves the icon as it is;
        // otherwise it flips mIsEnableSound and pushes the new state to LH.
        mSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")){
                    LH.setSoundEnable(false);
                } else {
                    mIsEnableSound = !mIsEnableSound;
                    mSoundView.setImageResource(
                            mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.drawable.collect_image_voice_selector);
                    LH.setSoundEnable(mIsEnableSound);
                }
            }
        });
        mTipsTopView = (TextView) mRootView.findViewById(R.id_2.detect_top_tips);
        mSuccessView = (ImageView) mRootView.findViewById(R.id_2.detect_success_image);
        mImageLayout = (LinearLayout) mRootView.findViewById(R.id_2.detect_result_image_layout);
        mImageLayout2 = (LinearLayout) mRootView.findViewById(R.id_2.detect_result_image_layout2);
        mRelativeAddImageView = mRootView.findViewById(R.id_2.relative_add_image_view);
        mViewBg = findViewById(R.id_2.view_bg);
        // addImageView posts its work, so mImageTime and mTextTime stay null until the round
        // view's queued runnables run.
        addImageView();
        initData();

        textName = findViewById(R.id_2.text_name);
        textIdcardNum = findViewById(R.id_2.text_idcardnum);
        textName.setText(LivenessConfigManager.getInstance().getConfig().getName());
        String idcardnum = LivenessConfigManager.getInstance().getConfig().getIdcardNumber();
        // Only a value of exactly 18 characters is masked. It keeps the first three and last two
        // characters with thirteen asterisks between them, so the length stays 18; a null value or
        // any other length is shown as is.
        if (idcardnum != null && idcardnum.length() == 18) {
            String replacement = "*************";
            // 替换中间部分
            idcardnum = idcardnum.substring(0, 3) + replacement + idcardnum.substring(16, 18);
        }
        textIdcardNum.setText(idcardnum);

        butLanguage = findViewById(R.id_2.but_language);
        if (LivenessConfigManager.getInstance().getConfig().isShowLanguageSwitch()) {
            butLanguage.setVisibility(View.VISIBLE);
        } else {
            butLanguage.setVisibility(View.GONE);
        }
        if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")){
            butLanguage.setImageResource(R.mipmap.icon_en);
        } else {
            butLanguage.setImageResource(R.mipmap.icon_china);
        }
        // Toggles between the "ZH_CN" and "EN" languages in the shared config and in the locale of
        // both the application and activity resources, then reloads resource ids. Calling onPause
        // and then onResume stops and restarts the preview so the new texts apply;
        // mIsChangeLanguage is true only during that restart. The vol value used when switching
        // back to Chinese is the volume captured in onCreate, not the current one.
        butLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsChangeLanguage = true;
                Configuration configuration = getApplicationContext().getResources().getConfiguration();
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("ZH_CN")) {
                    // 切换为英文
                    butLanguage.setImageResource(R.mipmap.icon_en);
                    mSoundView.setImageResource(R.mipmap.icon_titlebar_voice_close);
                    configuration.locale = Locale.ENGLISH;
                    configuration.setLocale(Locale.ENGLISH);
                    FaceLiveConfig faceLiveConfig = LivenessConfigManager.getInstance().getConfig();
                    faceLiveConfig.setLivenessLanguage("EN");
                    LivenessConfigManager.getInstance().setConfig(faceLiveConfig);
                } else if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
                    // 切换为中文
                    butLanguage.setImageResource(R.mipmap.icon_china);
                    mIsEnableSound = vol > 0 ? LivenessConfigManager.getInstance().getConfig().isSound() : false;
                    mSoundView.setImageResource(
                            mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.mipmap.icon_titlebar_voice_close);
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    FaceLiveConfig faceLiveConfig = LivenessConfigManager.getInstance().getConfig();
                    faceLiveConfig.setLivenessLanguage("ZH_CN");
                    LivenessConfigManager.getInstance().setConfig(faceLiveConfig);
                }
                getApplicationContext().getResources().updateConfiguration(configuration, displayMetrics);
                getResources().updateConfiguration(configuration, displayMetrics);
                FaceSDKResSettings.initializeResId();
                onPause();
                onResume();
                mIsChangeLanguage = false;
            }
        });
    }

    private TextView textName;

    private TextView textIdcardNum;

    private void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IntentUtils.removeDestroyActivity("FaceSilenceLivenessVideoActivity");
    }

    @Override
    public void onEnd(int requstCode, RequestInfo requestInfo, String errMsg) {
        super.onEnd(requstCode, requestInfo, errMsg);
        // Only codes 1, -401 and -404 are handled here; any other code goes only to the
        // superclass. Code 1 builds the result from the stored image maps and opens the success
        // screen if a result was built.
        if (requstCode == 1) {
            LivenessResult livenessResult =
                    setLivenessResult(
                            requstCode, requestInfo, mBase64ImageCropMap, mBase64ImageSrcMap, errMsg, actionMap);
            if (livenessResult != null) {
                startSuccessActivity(mContext, mLiveScore, livenessResult);
            }
        } else if (requstCode == -401) {
            if (!LivenessConfigManager.getInstance().getConfig().isShowTimeoutDialog()) {
                setDialogLivenessResult(requstCode, requestInfo, errMsg);
                return;
            }
            if (mViewBg != null){
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
            if (StatisticsManager.getInstance().eventListener != null) {
                FaceEventLog f = new FaceEventLog();
                f.setEventName("face.result.timeout");
                f.setTime(System.currentTimeMillis());
                StatisticsManager.getInstance().eventListener.onEvent(f);
            }
        } else if (requstCode == -404) {
            LivenessResult livenessResult =
                    setLivenessResult(requstCode, requestInfo, null, null, errMsg, actionMap);
            if (livenessResult != null) {
                startFailureActivity(mContext, mLiveScore, false, livenessResult);
            }
        }
    }

    @Override
    public void setTimeDistance(long time) {
        // Both values are milliseconds turned into whole seconds by integer division. For example,
        // a 15000 ms module and 4300 ms elapsed give 15 - 4 = 11, shown as "11s". Once the
        // difference reaches zero or less, the text keeps its last value.
        final long timeDetectModule = mFaceConfig.getTimeDetectModule() / 1000;
        final long duriation = time / 1000;

        final long timeDistance = timeDetectModule - duriation;
        if (timeDistance > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 界面显示 timeDistance
                    mTextTime.setText(timeDistance + "s");
                }
            });
        }
    }

    @Override
    public void setQualityInfo(String qualityInfo, float leftBrightness, float rightBrightness) {
        // The event is built on every call, but it is delivered only when a listener is
        // registered.
        FaceEventLog f = new FaceEventLog();
        f.setEventName("face.detect.qualityError");
        f.setTime(System.currentTimeMillis());
        f.setQualityInfo(qualityInfo);
        f.setLeftBrightness(leftBrightness);
        f.setRightBrightness(rightBrightness);
        if (StatisticsManager.getInstance().eventListener != null) {
            StatisticsManager.getInstance().eventListener.onEvent(f);
        }
    }

    /**
     * This screen does not handle action, face-info, colour, animation, reset, distance, live-type
     * or score callbacks, so these overrides are empty.
     */
    @Override
    public void setActionInfo(ActionLiveInfo actionInfo) {

    }

    @Override
    public void setFaceInfo(FaceExtInfo mFaceExtInfo) {

    }

    @Override
    public void setBackgroundColor(int startColor, int endColor) {

    }

    @Override
    public void animStop() {

    }

    @Override
    public void viewReset() {

    }

    @Override
    public void setCurrentDistanceType(int type) {

    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum type) {

    }

    @Override
    public void setLiveScore(float score) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is dropped here and registered again in onResume, so each visible period
        // has exactly one receiver.
        VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver);
        mVolumeReceiver = null;
        // Clearing this lets the next preview session accept a new OK completion.
        mIsCompletion = false;
        stopPreview();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the timeout dialog has been shown, resuming does not restart detection.
        if (mHasShownTimeoutDialog) return;
        // With a failed init the failure tip is shown and the method returns. It returns only when
        // the round view exists; if that view is null, execution continues and the preview still
        // starts.
        if (!mInitSuccess) {
            if (mFaceDetectRoundView != null){
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessVerifyFailedText));
                return;
            }
        }
        deleteVideo();
        // 音频
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mVolumeReceiver = VolumeUtils.registerVolumeReceiver(this, this);
        if (mFaceDetectRoundView != null){
            mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessMovetoFrameText));
        }
        // Posting on the texture view delays startPreview until the view is attached. A post on a
        // view that is not yet attached waits in its queue until the onCreate runnable adds the
        // view to the frame.
        mTextureView.post(new Runnable() {
            @Override
            public void run() {
                startPreview(mTextureView, true);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void volumeChanged() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")){
                    LH.setSoundEnable(false);
                } else {
                    mIsEnableSound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 ? true : false;
                    if (mIsEnableSound) {
                        mSoundView.setImageResource(R.mipmap.icon_titlebar_voice2);
                    } else {
                        mSoundView.setImageResource(R.mipmap.icon_titlebar_voice_close);
                    }
                    LH.setSoundEnable(mIsEnableSound);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImageView() {
        // The round view's post runs after the layout runnable queued in onCreate, so addTimeView
        // can position the time views against the laid-out circle.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                mImageFrame = new ImageView(mContext);
                mImageTime = new ImageView(mContext);
                mTextTime = new TextView(mContext);
                ViewUtils.addTimeView(mContext, mRelativeAddImageView, mImageTime, mTextTime,
                      mFaceDetectRoundView);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mInitSuccess = intent.getBooleanExtra("initSuccess", false);
        }

        // Read from the config at start-up; no method in this class reads the threshold
        // afterwards.
        mLiveScoreThreshold = LivenessConfigManager.getInstance().getConfig().getLivenessValueModel().livenessScore;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles finishing first; the "face.detect.pageBack" event is sent
        // afterwards only if a listener exists.
        super.onBackPressed();
        if(StatisticsManager.getInstance().eventListener != null) {
            FaceEventLog f = new FaceEventLog();
            f.setEventName("face.detect.pageBack");
            f.setTime(System.currentTimeMillis());
            StatisticsManager.getInstance().eventListener.onEvent(f);
        }
    }

    @Override
    public void onCollectCompletion(final FaceStatusNewEnum status, final String message,
                                    final HashMap<String, ImageInfo> base64ImageCropMap,
                                    final HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveCount) {
        // Switches to the UI thread because the tips and the sound icon state are changed here,
        // and that work must stay on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once an OK result has been stored, later callbacks are ignored until onPause
                // resets the flag, so the stored maps cannot be overwritten.
                if (mIsCompletion) {
                    return;
                }
                // The sound flag is sent to LH before each status is dispatched, so any prompt for
                // this status uses the current setting.
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")){
                    LH.setSoundEnable(false);
                } else {
                    LH.setSoundEnable(mIsEnableSound);
                }
                dispatchLivenessEvent(status);
                onRefreshView(status, message);
                // Only an OK status stores the maps; other statuses only update the tips.
                if (status == FaceStatusNewEnum.OK) {
                    mIsCompletion = true;
                    mBase64ImageCropMap = base64ImageCropMap;
                    mBase64ImageSrcMap = base64ImageSrcMap;
                }
            }
        });
    }


    private void onRefreshView(FaceStatusNewEnum faceStatusNewEnum, String message) {
        // Distance, frame-position, no-face and completion statuses show the message as the main
        // tip. Head-angle statuses and any unlisted status show the keep-face-forward tip with the
        // message below it. More than one face shows its own fixed tip. Every branch clears or
        // sets the second line so no text from an earlier status is left.
        switch (faceStatusNewEnum) {
            case OK:
            case FaceLivenessActionComplete:
            case DetectRemindCodeTooClose:
            case DetectRemindCodeTooFar:
            case DetectRemindCodeBeyondPreviewFrame:
            case DetectRemindCodeNoFaceDetected:
                mFaceDetectRoundView.setTipTopText(message);
                mFaceDetectRoundView.setTipSecondText("");
                break;
            case DetectRemindCodePitchOutofUpRange:
            case DetectRemindCodePitchOutofDownRange:
            case DetectRemindCodeYawOutofLeftRange:
            case DetectRemindCodeYawOutofRightRange:
                mFaceDetectRoundView.setTipTopText(
                        getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(message);
                break;
            case DetectRemindCodeFaceMoreThanOne:
                mFaceDetectRoundView.setTipTopText(
                        getResources().getString(R.string.faceLivenessMoreThanOneText));
                mFaceDetectRoundView.setTipSecondText("");
                break;
            default:
                mFaceDetectRoundView.setTipTopText(
                        getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(message);
                break;
        }
    }


    private  void saveAllImage(HashMap<String, ImageInfo> base64ImageCropMap,HashMap<String, ImageInfo>  base64ImageSrcMap) {
         if (base64ImageCropMap!=null && base64ImageCropMap.size()>0) {
             List<Map.Entry<String, ImageInfo>> imageCropMapList;
             imageCropMapList = new ArrayList<>(base64ImageCropMap.entrySet());
             // Sorts entries in descending order by the third underscore-separated field of each
             // key, read as a float. For example, a key ending in "_0.95" comes before one ending
             // in "_0.8". A key with fewer than three fields, or a non-numeric third field, makes
             // the sort throw.
             Collections.sort(imageCropMapList, new Comparator<Map.Entry<String, ImageInfo>>() {
                 @Override
                 public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                     String img1 = o1.getKey();
                     String cano1 = img1.split("_")[2];
                     return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(cano1));
                 }
             });
             setImageView1(imageCropMapList);
         }

        // The source-image map is sorted the same way and goes to the second layout, so cropped
        // and source images stay in separate rows.
        if (base64ImageSrcMap!=null && base64ImageSrcMap.size()>0) {
            List<Map.Entry<String, ImageInfo>> imageSrcMapList;
            imageSrcMapList = new ArrayList<>(base64ImageSrcMap.entrySet());
            Collections.sort(imageSrcMapList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {

                    String img1 = o1.getKey();
                    String cano1 = img1.split("_")[2];
                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(cano1));
                }
            });
            setImageView2(imageSrcMapList);
        }
    }
    // 将Base64编码的字符串转为Bitmap
    private static Bitmap base64ToBitmap(String base64String) {
        // If the bytes cannot be decoded as an image, BitmapFactory returns null and the ImageView
        // is left empty.
        byte[] decodedBytes = Base64Utils.decode(base64String, 2);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    private void setImageView1(List<Map.Entry<String, ImageInfo>> list) {
        // Clearing the layout first means repeated calls replace the images instead of adding to
        // them. Each image gets a fixed 300 x 300 pixel slot, in sorted order.
        mImageLayout.removeAllViews();
        for (Map.Entry<String, ImageInfo> entry : list) {
            Bitmap bitmap = base64ToBitmap(entry.getValue().getBase64());
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            mImageLayout.addView(imageView,  new LinearLayout.LayoutParams(300, 300));
        }
    }
    private void setImageView2(List<Map.Entry<String, ImageInfo>> list) {
        // Same as setImageView1 but for the source images, placed in the second layout.
        mImageLayout2.removeAllViews();
        for (Map.Entry<String, ImageInfo> entry : list) {
            Bitmap bitmap = base64ToBitmap(entry.getValue().getBase64());
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            mImageLayout2.addView(imageView,  new LinearLayout.LayoutParams(300, 300));
        }
    }
}
