/*
 * Stand-in for the liveness pages of the face SDK's UI (com.baidu.idl.face.platform.ui), which no
 * registry serves. The real pages run the camera and the SDK's liveness engine and hand the best
 * frame of a passed check to the SDK. This machine has no camera pipeline: a page shows the prompt
 * of its check and, after a moment, takes a drawn face picture as the check's best frame. It saves
 * it as a JPEG in the app's cache and hands its path and base64 data, with code 1, to the listener
 * registered with setOnLivenessResultListener (the SDK's manager, which is app code), then closes.
 * When the SDK was not initialised (extra "initSuccess" false, its licence refused) the page
 * only shows that and runs no check. Leaving the page reports code 2 (cancelled), or 3 after a
 * failed init.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraActivity extends Activity {

    /** Receives the outcome of one liveness page. */
    public interface OnLivenessResultListener {
        void onLivenessResult(int code, String imagePath, String imageData);
    }

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_INIT_FAILED = 3;

    private static final String TAG = "BaseCameraActivity";
    /** How long the check takes before its frame is taken. */
    private static final long CHECK_MS = 1500L;
    private static final int IMAGE_SIZE = 240;

    private static volatile OnLivenessResultListener listener;

    public static void setOnLivenessResultListener(OnLivenessResultListener resultListener) {
        listener = resultListener;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initSuccess;
    private boolean reported;

    /** The prompt of the page's check. */
    protected abstract String getCheckPrompt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSuccess = getIntent().getBooleanExtra("initSuccess", false);
        IntentUtils.addDestroyActivity(this, getClass().getSimpleName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(18);
        tip.setPadding(48, 48, 48, 48);
        root.addView(tip);
        Button close = new Button(this);
        close.setText("取消");
        close.setOnClickListener(v -> leave());
        root.addView(close);
        setContentView(root);

        if (initSuccess) {
            tip.setText(getCheckPrompt());
            handler.postDelayed(this::takeFrame, CHECK_MS);
        } else {
            tip.setText("人脸识别组件初始化失败，请返回后重试");
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        IntentUtils.removeDestroyActivity(getClass().getSimpleName());
        // Closed from outside (the SDK released) before a result: the check was cancelled.
        report(initSuccess ? RESULT_CANCEL : RESULT_INIT_FAILED, null, null);
        super.onDestroy();
    }

    /** The actions the app's config asks an action check for, as prompts. */
    protected String actionPrompt() {
        List<String> prompts = new ArrayList<>();
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        if (config instanceof FaceLiveConfig && ((FaceLiveConfig) config).getLivenessValueModel() != null) {
            for (LivenessTypeEnum action : ((FaceLiveConfig) config).getLivenessValueModel().actionList) {
                prompts.add(promptOf(action));
            }
        }
        return prompts.isEmpty() ? "眨眨眼" : String.join("，", prompts);
    }

    private static String promptOf(LivenessTypeEnum action) {
        switch (action) {
            case Eye:
                return "眨眨眼";
            case Mouth:
                return "张张嘴";
            case HeadUp:
                return "缓慢抬头";
            case HeadDown:
                return "缓慢低头";
            case HeadLeft:
                return "向左缓慢转头";
            default:
                return "向右缓慢转头";
        }
    }

    private void leave() {
        report(initSuccess ? RESULT_CANCEL : RESULT_INIT_FAILED, null, null);
        finish();
    }

    /** The check passed: its frame goes to the listener. */
    private void takeFrame() {
        if (isFinishing()) {
            return;
        }
        byte[] jpeg = drawFace();
        String path = null;
        File file = new File(getCacheDir(), "face_liveness_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            path = file.getPath();
        } catch (IOException e) {
            Log.w(TAG, "cannot save the frame", e);
        }
        report(RESULT_SUCCESS, path, Base64.encodeToString(jpeg, Base64.NO_WRAP));
        finish();
    }

    private void report(int code, String imagePath, String imageData) {
        if (reported) {
            return;
        }
        reported = true;
        OnLivenessResultListener target = listener;
        if (target != null) {
            target.onLivenessResult(code, imagePath, imageData);
        } else {
            Log.w(TAG, "no liveness result listener, result " + code + " dropped");
        }
    }

    /** A JPEG of a drawn face, standing in for the camera's best frame. */
    private static byte[] drawFace() {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 236, 242));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(238, 196, 164));
        canvas.drawOval(new RectF(50, 30, 190, 210), paint);
        paint.setColor(Color.rgb(55, 42, 38));
        canvas.drawCircle(94, 104, 9, paint);
        canvas.drawCircle(146, 104, 9, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawArc(new RectF(90, 132, 150, 176), 20, 140, false, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
