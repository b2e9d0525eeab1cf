/*
 * Runs a distance-based face liveness screen. It sizes a camera preview under a round overlay,
 * starts the preview on resume and stops it on pause, and turns detection callbacks into tip text,
 * progress-line styles and event reports. Status arrives through onCollectCompletion, which moves
 * to the UI thread and updates the tips through onRefreshView. On an OK status it also keeps the
 * image maps that onEnd later packs into the success result. onEnd sends the final result code to
 * a success screen, a timeout dialog or a failure screen, while sound follows the language, the
 * music volume and the sound button.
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
import android.os.Handler;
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
import com.baidu.idl.face.platform.ui.widget.FaceDistanceDetectRoundView;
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

/**
 * Implements VolumeCallback so the receiver registered in onResume can call volumeChanged while
 * the screen is in the foreground.
 */
public class FaceDistanceLivenessVideoActivity extends BaseRecordActivity implements
        VolumeUtils.VolumeCallback {
    public static final String TAG = "FaceDistanceLivenessVideoActivity";

    public View mRootView;
    public LinearLayout mImageLayout;
    public LinearLayout mImageLayout2;
    public ImageView mCloseView;
    public ImageView mSoundView;
    public TextView mTipsTopView;
    public ImageView mSuccessView;
    public ImageView mImageTime;
    public TextView mTextTime;
    public FaceDistanceDetectRoundView mFaceDetectRoundView;
    public FrameLayout mFrameLayout;
    public FaceConfig mFaceConfig;
    public BroadcastReceiver mVolumeReceiver;

    /**
     * Written by the click listeners, by volumeChanged and on the UI thread; it is set false in
     * onCreate whenever the language is EN.
     */
    public volatile boolean mIsEnableSound = true;
    /**
     * Set once an OK status is handled so later completion callbacks are ignored; onPause clears
     * it so a resumed session can complete again.
     */
    public volatile boolean mIsCompletion = false;

    // 屏幕宽高
    public int mDisplayWidth = 0;
    public int mDisplayHeight = 0;

    private Context mContext;

    /**
     * Taken from the initSuccess intent extra and false when absent; while false, onResume shows
     * the failure tip and never starts the camera.
     */
    private boolean mInitSuccess;

    private TextureView mTextureView;
    private RelativeLayout mRelativeAddImageView;
    private ImageView mImageFrame;

    private Handler handler;
    /**
     * Angle of the animated progress line, stepped by 10 each tick and wrapped back to 0 after
     * reaching 360.
     */
    private int progress;

    /**
     * Crop and source image maps kept from the OK completion and handed to setLivenessResult in
     * onEnd; they stay null until an OK status arrives.
     */
    private HashMap<String, ImageInfo> mBase64ImageCropMap;
    private HashMap<String, ImageInfo> mBase64ImageSrcMap;

    /**
     * Passed to every setLivenessResult call made in onEnd.
     */
    private HashMap<String, Integer> actionMap = new HashMap<>();

    private float mLiveScoreThreshold;
    private float mLiveScore;

    private TextView textName;
    private TextView textIdcardNum;
    private ImageView butLanguage;

    /**
     * Line style sent with each progress tick: 0 when no face is found, 1 for distance, position
     * and eye prompts, and 2 when the message is the stay prompt.
     */
    private int drawLineType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.changeTheme(this);
        setScreenBright();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face_distance_v3100);
        mContext = this;
        IntentUtils.addDestroyActivity((Activity) this, "FaceDistanceLivenessVideoActivity");
        // Reads the intent extra and the liveness threshold before any view is built.
        getIntentData();

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;

        // Resource ids are initialised before any tip string is read; the language switch repeats
        // this after changing the locale.
        FaceSDKResSettings.initializeResId();
        mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // English turns sound off whatever the volume; otherwise sound is on only when the music
        // stream volume is above zero and the config enables sound.
        if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
            mIsEnableSound = false;
        } else {
            mIsEnableSound = vol > 0 ? LivenessConfigManager.getInstance().getFaceLiveConfig().isSound() : false;
        }

        mRootView = findViewById(R.id.detect_root_layout);
        mFaceDetectRoundView = mRootView.findViewById(R.id.detect_face_round);
        mFaceDetectRoundView.setIsActiveLive(false);
        mFaceDetectRoundView.setIsShowShade(false);
        mFrameLayout = mRootView.findViewById(R.id.detect_surface_layout);

        mTextureView = new TextureView(this);
        // Runs after the round view has been laid out, so getCircleCenterY returns its real value
        // when the preview is positioned.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                // Width is 67.5% of the screen and height keeps a 640:480 ratio; on a
                // 1080-pixel-wide screen w is 729 and h 972, and the top margin is the circle
                // centre minus 486, which centres the preview on the circle.
                float w = mDisplayWidth * 0.75f * 0.9f;
                int h = (int) (w * 640.0f / 480.0f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                int y = (int) (mFaceDetectRoundView.getCircleCenterY() - h / 2);
                lp.setMargins(0, y, 0, 0);
                mTextureView.setLayoutParams(lp);
                mFrameLayout.addView(mTextureView);
            }
        });

        // Created before startAnimDrawLine because the animation posts to this handler; onDestroy
        // clears its queue.
        handler = new Handler();
        startAnimDrawLine();

        mRootView.findViewById(R.id.detect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCloseView = mRootView.findViewById(R.id.detect_close);
        mSoundView = mRootView.findViewById(R.id.detect_sound);
        mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.drawable.collect_image_voice_selector);
        mSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In English the button only keeps sound off, and the icon is left as it is.
                if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
                    LH.setSoundEnable(false);
                } else {
                    mIsEnableSound = !mIsEnableSound;
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.drawable.collect_image_voice_selector);
                    LH.setSoundEnable(mIsEnableSound);
                }

            }
        });
        mTipsTopView = mRootView.findViewById(R.id.detect_top_tips);
        mSuccessView = mRootView.findViewById(R.id.detect_success_image);

        mImageLayout = mRootView.findViewById(R.id.detect_result_image_layout);
        mImageLayout2 = mRootView.findViewById(R.id.detect_result_image_layout2);
        mRelativeAddImageView = (RelativeLayout) mRootView.findViewById(R.id.relative_add_image_view);

        mViewBg = findViewById(R.id.view_bg);

        addImageView();
        initData();

        textName = findViewById(R.id.text_name);
        textIdcardNum = findViewById(R.id.text_idcardnum);

        textName.setText(LivenessConfigManager.getInstance().getFaceLiveConfig().getName());
        String idcardNumber = LivenessConfigManager.getInstance().getFaceLiveConfig().getIdcardNumber();
        // Only 18-character numbers are masked: the first three and the last two characters stay
        // and thirteen asterisks fill the middle, so the length stays 18; numbers of any other
        // length are shown as given.
        if (idcardNumber != null && idcardNumber.length() == 18) {
            idcardNumber = idcardNumber.substring(0, 3) + "*************" + idcardNumber.substring(16, 18);
        }
        textIdcardNum.setText(idcardNumber);

        butLanguage = findViewById(R.id.but_language);
        if (LivenessConfigManager.getInstance().getFaceLiveConfig().isShowLanguageSwitch()) {
            butLanguage.setVisibility(View.VISIBLE);
        } else {
            butLanguage.setVisibility(View.GONE);
        }
        if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
            butLanguage.setImageResource(R.mipmap.icon_en);
        } else {
            butLanguage.setImageResource(R.mipmap.icon_china);
        }
        butLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This flag is true only while the screen is restarted below.
                mIsChangeLanguage = true;
                Configuration config1 = getApplicationContext().getResources().getConfiguration();
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                // Toggles between ZH_CN and EN; any other language value leaves the config and
                // icons unchanged but still reapplies the current configuration.
                if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("ZH_CN")) {
                    butLanguage.setImageResource(R.mipmap.icon_en);
                    mSoundView.setImageResource(R.mipmap.icon_titlebar_voice_close);
                    config1.locale = Locale.ENGLISH;
                    config1.setLocale(Locale.ENGLISH);
                    FaceLiveConfig faceLiveConfig = LivenessConfigManager.getInstance().getFaceLiveConfig();
                    faceLiveConfig.setLivenessLanguage("EN");
                    LivenessConfigManager.getInstance().setFaceLiveConfig(faceLiveConfig);
                } else if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
                    butLanguage.setImageResource(R.mipmap.icon_china);
                    // Switching back to Chinese recomputes sound from the volume captured in
                    // onCreate and from the config, not from the current volume.
                    mIsEnableSound = vol > 0 ? LivenessConfigManager.getInstance().getFaceLiveConfig().isSound() : false;
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.mipmap.icon_titlebar_voice_close);
                    config1.locale = Locale.SIMPLIFIED_CHINESE;
                    FaceLiveConfig faceLiveConfig = LivenessConfigManager.getInstance().getFaceLiveConfig();
                    faceLiveConfig.setLivenessLanguage("ZH_CN");
                    LivenessConfigManager.getInstance().setFaceLiveConfig(faceLiveConfig);
                }
                // Both the application and the activity resources are updated so strings fetched
                // from either use the new locale, and then resource ids are set up again.
                getApplicationContext().getResources().updateConfiguration(config1, dm);
                getResources().updateConfiguration(config1, dm);
                FaceSDKResSettings.initializeResId();
                // Calling onPause and then onResume stops the camera and the volume receiver and
                // starts them again, which also resets the top tip in the new language.
                onPause();
                onResume();
                mIsChangeLanguage = false;
            }
        });
    }

    @Override
    public void setFaceInfo(FaceExtInfo result) {

    }

    @Override
    public void setBackgroundColor(int colorStart, int colorEnd) {

    }

    @Override
    public void setActionInfo(ActionLiveInfo result) {

    }

    /**
     * Reports a quality-error event, storing the action type as the message, the distance as the
     * score and the brightness as the quality.
     */
    @Override
    public void setQualityInfo(String actionType, float distance, float brightness) {
        FaceEventLog eventLog = new FaceEventLog();
        eventLog.setEvent("face.detect.qualityError");
        eventLog.setTimestamp(System.currentTimeMillis());
        eventLog.setMessage(actionType);
        eventLog.setScore(distance);
        eventLog.setQuality(brightness);
        StatisticsManager.getInstance().collector.report(eventLog);
    }

    /**
     * Called with each collection status, possibly off the UI thread, so all view work is posted
     * to it.
     */
    @Override
    public void onCollectCompletion(final FaceStatusNewEnum faceStatusNewEnum, final String message,
                                    final HashMap<String, ImageInfo> base64ImageCropMap,
                                    final HashMap<String, ImageInfo> base64ImageSrcMap, int videoBestIndex) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once an OK has been handled, later statuses are dropped until onPause resets the
                // flag.
                if (mIsCompletion) {
                    return;
                }

                // Sound is set again on every status so LH follows the current language and button
                // state.
                if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
                    LH.setSoundEnable(false);
                } else {
                    LH.setSoundEnable(mIsEnableSound);
                }

                dispatchLivenessEvent(faceStatusNewEnum);
                onRefreshView(faceStatusNewEnum, message);

                // Only OK stores the image maps; other statuses just update the tips.
                if (faceStatusNewEnum == FaceStatusNewEnum.OK) {
                    mIsCompletion = true;
                    mBase64ImageCropMap = base64ImageCropMap;
                    mBase64ImageSrcMap = base64ImageSrcMap;
                }
            }
        });
    }

    @Override
    public void setTimeDistance(long firstFrameTime) {
        // Both values are divided by 1000 in whole numbers before subtracting; for example 15000
        // and 4200 give 15 - 4 = 11, shown as "11s". Nothing is updated once the difference
        // reaches zero or below.
        final long timeDetect = mFaceConfig.getTimeDetectModule() / 1000;
        final long stateTime = firstFrameTime / 1000;
        final long countDownTime = timeDetect - stateTime;
        if (timeDetect - stateTime > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextTime.setText(countDownTime + "s");
                }
            });
        }
    }

    @Override
    public void setLiveScore(float liveScore) {

    }

    @Override
    public void animStop() {

    }

    @Override
    public void viewReset() {

    }

    /**
     * Creates the frame, time icon and time text views after the round view is laid out;
     * setTimeDistance writes its countdown into mTextTime.
     */
    private void addImageView() {
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                mImageFrame = new ImageView(FaceDistanceLivenessVideoActivity.this.mContext);
                mImageTime = new ImageView(FaceDistanceLivenessVideoActivity.this.mContext);
                mTextTime = new TextView(FaceDistanceLivenessVideoActivity.this.mContext);
            }
        });
    }

    /**
     * Decodes the Base64 text with Base64Utils and builds a Bitmap from the whole decoded byte
     * array.
     */
    private static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void initData() {
    }

    /**
     * A missing intent or a missing extra leaves mInitSuccess false.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mInitSuccess = intent.getBooleanExtra("initSuccess", false);
        }

        mLiveScoreThreshold = LivenessConfigManager.getInstance().getFaceLiveConfig().getLivenessValueModel().livenessScore;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the timeout dialog is showing, resuming does not restart detection.
        if (mHasShownTimeoutDialog) {
            return;
        }

        // When the initSuccess extra was false, only the failure tip is set; no receiver is
        // registered and the camera stays off.
        if (!mInitSuccess && mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessVerifyFailedText));
            return;
        }
        // 删除视频
        deleteVideo();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered on every resume and unregistered in onPause, so volume callbacks arrive only
        // between the two.
        mVolumeReceiver = VolumeUtils.registerVolumeReceiver(this, this);
        if (mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessMovetoFrameText));
        }
        // Starting the preview is posted to the TextureView's queue instead of running inside
        // onResume.
        mTextureView.post(new Runnable() {
            @Override
            public void run() {
                // 打开相机
                startPreview(mTextureView, true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: the receiver is dropped and the completion flag is cleared so the next
        // resume can accept a new OK.
        VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver);
        mVolumeReceiver = null;
        mIsCompletion = false;

        // 关闭相机
        stopPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IntentUtils.removeDestroyActivity("FaceSilenceLivenessVideoActivity");
        // Drops the pending animation runnable, which would otherwise keep reposting itself every
        // 100 ms.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps a status to the two tip lines and the line style. For distance statuses, the message
     * text itself is compared with the far, near and stay strings to choose the shrink animation,
     * the grow animation or style 2.
     */
    private void onRefreshView(FaceStatusNewEnum status, String message) {
        switch (status) {
            case OK:
            case FaceLivenessActionComplete:
            case DetectRemindDistanceCodeTooClose:
            case DetectRemindDistanceCodeTooFar:
            case DetectRemindCodeBeyondPreviewFrame:
            case DistanceLivenessFar:
            case DistanceLivenessNear:
            case DistanceLivenessStay:
                mFaceDetectRoundView.setTipTopText(message);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 1;

                // drawLineType is first set to 1 and then raised to 2 only for the stay message.
                if (message.equals(getResources().getString(R.string.faceLivenessStay))) {
                    drawLineType = 2;
                }
                if (message.equals(getResources().getString(R.string.faceLivenessFar))) {
                    mFaceDetectRoundView.startSmallAnimation();
                }
                if (message.equals(getResources().getString(R.string.faceLivenessNear))) {
                    mFaceDetectRoundView.startBigAnimation();
                }
                break;
            case DetectRemindCodeNoFaceDetected:
                mFaceDetectRoundView.setTipTopText(message);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 0;
                break;
            // Head-angle statuses put the generic keep-face-upright tip on top and the specific
            // message below, and leave drawLineType unchanged.
            case DetectRemindCodePitchOutofUpRange:
            case DetectRemindCodePitchOutofDownRange:
            case DetectRemindCodeYawOutofLeftRange:
            case DetectRemindCodeYawOutofRightRange:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(message);
                break;
            // Several faces show a fixed tip and also leave drawLineType as it was.
            case DetectRemindCodeFaceMoreThanOne:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessMoreThanOneText));
                mFaceDetectRoundView.setTipSecondText("");
                break;
            case FaceLivenessActionTypeLiveEye:
                mFaceDetectRoundView.setTipTopText(message);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 1;
                break;
            // Any other status uses the same two-line layout as the head-angle statuses.
            default:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(message);
                break;
        }
    }

    // 活体检测回调结果
    @Override
    public void onEnd(final int resultCode, RequestInfo requestInfo, String msg) {
        // super.onEnd runs first for every code; only 1, -401 and -404 are handled here, and any
        // other code does nothing more.
        super.onEnd(resultCode, requestInfo, msg);
        // Code 1 builds the result from the image maps kept at OK and opens the success screen; a
        // null result opens nothing.
        if (resultCode == 1) {
            LivenessResult livenessResult = setLivenessResult(resultCode, requestInfo, mBase64ImageCropMap,
                    mBase64ImageSrcMap, msg, actionMap);
            if (livenessResult != null) {
                startSuccessActivity(mContext, mLiveScore, livenessResult);
            }
        } else if (resultCode == -401) {
            // The -401 branch either shows the dialog over the background view and reports a
            // timeout event, or passes the result straight to setDialogLivenessResult, as the
            // config decides.
            if (LivenessConfigManager.getInstance().getFaceLiveConfig().isShowTimeoutDialog()) {
                if (mViewBg != null) {
                    mViewBg.setVisibility(View.VISIBLE);
                }
                showMessageDialog();

                if (StatisticsManager.getInstance().collector != null) {
                    FaceEventLog eventLog = new FaceEventLog();
                    eventLog.setEvent("face.result.timeout");
                    eventLog.setTimestamp(System.currentTimeMillis());
                    StatisticsManager.getInstance().collector.report(eventLog);
                }
            } else {
                setDialogLivenessResult(resultCode, requestInfo, msg);
            }
        } else if (resultCode == -404) {
            // The -404 branch builds a result without images and opens the failure screen when the
            // result is not null.
            LivenessResult livenessResult = setLivenessResult(resultCode, requestInfo, null,
                    null, msg, actionMap);
            if (livenessResult != null) {
                startFailureActivity(mContext, mLiveScore, false, livenessResult);
            }
        }
    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum liveType) {

    }

    @Override
    public void setCurrentDistanceType(int distanceType) {
        if (mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setCurrentDistanceType(distanceType);
        }
    }

    @Override
    public void onBackPressed() {
        // The page-back event is reported after super.onBackPressed, and only when a collector
        // exists.
        super.onBackPressed();
        // 返回键
        if (StatisticsManager.getInstance().collector != null) {
            FaceEventLog eventLog = new FaceEventLog();
            eventLog.setEvent("face.detect.pageBack");
            eventLog.setTimestamp(System.currentTimeMillis());
            StatisticsManager.getInstance().collector.report(eventLog);
        }
    }

    @Override
    public void volumeChanged() {
        // Sound here follows the current music volume alone, not the config's sound setting; any
        // exception is printed and ignored.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (LivenessConfigManager.getInstance().getFaceLiveConfig().isLivenessLanguage().equals("EN")) {
                    LH.setSoundEnable(false);
                } else {
                    mIsEnableSound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2 : R.mipmap.icon_titlebar_voice_close);
                    LH.setSoundEnable(mIsEnableSound);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts each map's entries by the third underscore-separated part of the key, read as a float,
     * highest first, then shows them; for example 0.9 comes before 0.8. Each key needs at least
     * three parts and a numeric third part, or the sort throws.
     */
    private void saveAllImage(HashMap<String, ImageInfo> imageCropMap, HashMap<String, ImageInfo> imageSrcMap) {
        if (imageCropMap != null && imageCropMap.size() > 0) {
            //键值转化为list列表，方便排序
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(imageCropMap.entrySet());

            //降序排列
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> obj1, Map.Entry<String, ImageInfo> obj2) {
                    String key1 = obj1.getKey().split("_")[2];
                    String key2 = obj2.getKey().split("_")[2];
                    return Float.valueOf(key2).compareTo(Float.valueOf(key1));
                }
            });
            setImageView1(list);
        }

        // Source images get the same ordering and go to the second layout.
        if (imageSrcMap != null && imageSrcMap.size() > 0) {
            //键值转化为list列表，方便排序
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<Map.Entry<String, ImageInfo>>(imageSrcMap.entrySet());

            //降序排列
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> obj1, Map.Entry<String, ImageInfo> obj2) {
                    String key1 = obj1.getKey().split("_")[2];
                    String key2 = obj2.getKey().split("_")[2];
                    return Float.valueOf(key2).compareTo(Float.valueOf(key1));
                }
            });

            setImageView2(list);
        }
    }

    /**
     * Clears the first layout, then adds one 300 by 300 pixel image per entry in list order.
     */
    private void setImageView1(List<Map.Entry<String, ImageInfo>> list) {
        mImageLayout.removeAllViews();
        for (Map.Entry<String, ImageInfo> entry : list) {
            ImageInfo imageInfo = entry.getValue();
            String base64 = imageInfo.getBase64();
            Bitmap bitmap = base64ToBitmap(base64);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
            mImageLayout.addView(imageView, layoutParams);
        }
    }

    /**
     * Does the same as setImageView1 for the second layout.
     */
    private void setImageView2(List<Map.Entry<String, ImageInfo>> list) {
        mImageLayout2.removeAllViews();
        for (Map.Entry<String, ImageInfo> entry : list) {
            ImageInfo imageInfo = entry.getValue();
            String base64 = imageInfo.getBase64();
            Bitmap bitmap = base64ToBitmap(base64);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
            mImageLayout2.addView(imageView, layoutParams);
        }
    }

    /**
     * Starts a self-reposting loop: after 500 ms, and then every 100 ms, the angle grows by 10 and
     * is sent to the round view with the current line style.
     */
    private void startAnimDrawLine() {

        progress = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress1 = progress;
                progress += 10;

                //更新进度
                mFaceDetectRoundView.setProgress(progress, drawLineType);

                // The next tick is queued before the wrap check, but the check still runs within
                // this same call, so the next tick sees the reset value.
                handler.postDelayed(this, 100);

                // Steps of 10 from 0 hit 360 exactly, so 360 is drawn and the next tick draws 10;
                // each cycle takes 36 ticks, about 3.6 seconds.
                if (progress == 360) progress = 0;

            }
        }, 500);

    }

}
