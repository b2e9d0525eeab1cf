/*
 * Stand-in for the collect-and-verify page of the face SDK (com.baidu.idl.face.api), which no
 * registry serves. The real page takes the image of a passed liveness check, packs it for the
 * face-verification server and hands the result to the SDK's verifier. This machine has no
 * camera pipeline, so the page takes the image file the liveness step left at the "path" extra,
 * or, when there is none, draws a small face picture; it hands the verifier's callback a
 * success with that image as base64 ("data"), the session key ("sKey") and the device id
 * ("xDeviceId"), then closes.
 *
 * The verifier whose callback receives the result is app code, so it registers itself with
 * setOnVerifyResultListener; the listener is called on the main thread.
 */
package com.baidu.idl.face.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectVerifyActivity extends Activity {

    /** Receives the result of one collect-and-verify run. */
    public interface OnVerifyResultListener {
        void onResult(int resultCode, Map<String, Object> result);
    }

    public static final int RESULT_SUCCESS = 0;
    /** The page was opened without a verify token. */
    public static final int RESULT_TOKEN_INVALID = -1001;

    private static final String TAG = "CollectVerifyActivity";
    private static final String PREFS = "face_api_device";
    private static final int IMAGE_SIZE = 120;

    private static volatile OnVerifyResultListener listener;

    public static void setOnVerifyResultListener(OnVerifyResultListener verifyResultListener) {
        listener = verifyResultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("正在核验身份…");
        setContentView(message);

        Intent intent = getIntent();
        int code;
        Map<String, Object> result = new HashMap<>();
        if (TextUtils.isEmpty(intent.getStringExtra("verifyToken"))) {
            code = RESULT_TOKEN_INVALID;
            result.put("resultMsg", "核验令牌参数不合法");
        } else {
            String path = intent.getStringExtra("path");
            byte[] image = readImage(path);
            if (image == null) {
                image = drawFace();
            }
            String sKey = intent.getStringExtra("sKey");
            if (TextUtils.isEmpty(sKey)) {
                sKey = newSessionKey();
            }
            String xDeviceId = intent.getStringExtra("xDeviceId");
            if (TextUtils.isEmpty(xDeviceId)) {
                xDeviceId = deviceId();
            }
            code = RESULT_SUCCESS;
            result.put("resultMsg", "success");
            result.put("data", Base64.encodeToString(image, Base64.NO_WRAP));
            result.put("sKey", sKey);
            result.put("xDeviceId", xDeviceId);
            result.put("path", path);
        }

        OnVerifyResultListener target = listener;
        if (target != null) {
            target.onResult(code, result);
        } else {
            Log.w(TAG, "no verify result listener, result " + code + " dropped");
        }
        finish();
    }

    /** The bytes of the file at path, or null when there is no readable file there. */
    private static byte[] readImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        }
    }

    /** A small JPEG of a drawn face, standing in for the camera's best frame. */
    private static byte[] drawFace() {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(226, 232, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(241, 194, 160));
        canvas.drawOval(new RectF(25, 15, 95, 105), paint);
        paint.setColor(Color.rgb(60, 45, 40));
        canvas.drawCircle(47, 52, 5, paint);
        canvas.drawCircle(73, 52, 5, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawArc(new RectF(45, 66, 75, 88), 20, 140, false, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static String newSessionKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** The device's Android id, or an id made once and kept in the app's preferences. */
    private String deviceId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
