/*
 * Stores video-recording limits, a beauty-mode flag and many float beauty and face-shaping
 * strengths in one static SharedPreferences, with a getter and setter per key. The file must be
 * opened first through initPreferences, openPreferences or initDefault, which goes through
 * SettingsBuilder. Every accessor dereferences prefs, so calling one before that throws a
 * NullPointerException. Getters supply a default when the key is missing. Setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 初始化器
 */
public final class AppInitializer {
    /**
     * Set only by openPreferences; reopening with another name or mode replaces it, so later reads
     * and writes go to the new file.
     */
    public static SharedPreferences prefs;


    /**
     * 初始化配置（自定义SP文件名）
     *
     * @param context 上下文
     * @param spName  SP文件名
     * @param mode    模式
     */
    public static void initPreferences(Context context, String spName, int mode) {
        openPreferences(context, spName, mode);
    }


    /**
     * 初始化配置器
     *
     * @param context Context
     */
    @Deprecated
    public static void initDefault(Context context) {
        // With only a context set, build resolves to a file named after the package, with no
        // suffix, opened with MODE_PRIVATE.
        new SettingsBuilder()
                .withContext(context)
                .build();
    }


    /**
     * 打开指定SP文件
     *
     * @param context Context
     * @param spName  SP文件名
     * @param mode    模式
     */
    public static void openPreferences(Context context, String spName, int mode) {
        // getSharedPreferences returns the same instance for the same name within the process, so
        // repeated calls with one name reuse it.
        prefs = context.getSharedPreferences(spName, mode);
    }


    public static long getVideoDurationMax() {
        // Returns 180 until setMaxRecordTime, which writes this same key, stores a value.
        return prefs.getLong("video_duration_max", 180L);
    }

    public static void setMaxRecordTime(long max) {
        prefs.edit().putLong("video_duration_max", max).apply();
    }

    public static void setRecordDurationMax(long max) {
        // Writes the key read by getVideoCaseshareDurationMax, which also returns 180 until set.
        prefs.edit().putLong("video_caseshare_duration_max", max).apply();
    }

    public static long getVideoCaseshareDurationMax() {
        return prefs.getLong("video_caseshare_duration_max", 180L);
    }

    public static void setRecordType(String media) {
        // Writes the key read by getVideoUgcCaseshareMedia, which returns "ugc" until this is
        // called.
        prefs.edit().putString("video_ugc_caseshare_media", media).apply();
    }

    public static String getVideoUgcCaseshareMedia() {
        return prefs.getString("video_ugc_caseshare_media", "ugc");
    }

    public static int getBeautifyModeOnNew() {
        // Returns 0 until setBeautifyModeOn stores a value.
        return prefs.getInt("beautify_mode_on_new", 0);
    }

    public static void setBeautifyModeOn(int mode) {
        prefs.edit().putInt("beautify_mode_on_new", mode).apply();
    }

    public static float getNewWhitenStrength() {
        // Most float strengths default to 0.3 when unset; getFloat throws ClassCastException if
        // the key was stored with another type.
        return prefs.getFloat("newwhitenstrength", 0.3f);
    }

    public static void setNewWhitenStrength(float value) {
        prefs.edit().putFloat("newwhitenstrength", value).apply();
    }

    public static float getQualityStrength() {
        return prefs.getFloat("qualitystrength", 0.3f);
    }

    public static void setQualityStrength(float value) {
        prefs.edit().putFloat("qualitystrength", value).apply();
    }

    public static float getWriten() {
        // getWriten and setWhiten share the key "writen", and getRunddy and setRuddy share
        // "runddy"; the key string, not the method name, links each pair, so keep the strings in
        // step when renaming.
        return prefs.getFloat("writen", 0.3f);
    }

    public static void setWhiten(float value) {
        prefs.edit().putFloat("writen", value).apply();
    }

    public static float getRunddy() {
        return prefs.getFloat("runddy", 0.3f);
    }

    public static void setRuddy(float value) {
        prefs.edit().putFloat("runddy", value).apply();
    }

    public static float getSharpen() {
        return prefs.getFloat("sharpen", 0.3f);
    }

    public static void setSharpen(float value) {
        prefs.edit().putFloat("sharpen", value).apply();
    }

    public static float getFaceV() {
        return prefs.getFloat("face_v", 0.3f);
    }

    public static void setFaceV(float value) {
        prefs.edit().putFloat("face_v", value).apply();
    }

    public static float getFaceNarrow() {
        return prefs.getFloat("face_narrow", 0.3f);
    }

    public static void setFaceNarrow(float value) {
        prefs.edit().putFloat("face_narrow", value).apply();
    }

    public static float getFaceSmall() {
        return prefs.getFloat("face_small", 0.3f);
    }

    public static void setFaceSmall(float value) {
        prefs.edit().putFloat("face_small", value).apply();
    }

    public static float getFaceChin() {
        return prefs.getFloat("face_chin", 0.3f);
    }

    public static void setFaceChin(float value) {
        prefs.edit().putFloat("face_chin", value).apply();
    }

    public static float getFaceForehead() {
        return prefs.getFloat("face_forehead", 0.3f);
    }

    public static void setFaceForehead(float value) {
        prefs.edit().putFloat("face_forehead", value).apply();
    }

    public static float getFaceNose() {
        return prefs.getFloat("face_nose", 0.3f);
    }

    public static void setFaceNose(float value) {
        prefs.edit().putFloat("face_nose", value).apply();
    }

    public static float getFaceMouth() {
        return prefs.getFloat("face_mouth", 0.3f);
    }

    public static void setFaceMouth(float value) {
        prefs.edit().putFloat("face_mouth", value).apply();
    }

    public static float getFaceSmile() {
        return prefs.getFloat("face_smile", 0.3f);
    }

    public static void setFaceSmile(float value) {
        prefs.edit().putFloat("face_smile", value).apply();
    }

    public static float getFaceEyeRotate() {
        return prefs.getFloat("face_eye_rotate", 0.3f);
    }

    public static void setFaceEyeRotate(float value) {
        prefs.edit().putFloat("face_eye_rotate", value).apply();
    }

    public static float getFaceEyeSpace() {
        return prefs.getFloat("face_eye_space", 0.3f);
    }

    public static void setFaceEyeSpace(float value) {
        prefs.edit().putFloat("face_eye_space", value).apply();
    }

    public static float getFaceThinning() {
        return prefs.getFloat("face_thinning", 0.3f);
    }

    public static void setFaceThinning(float value) {
        prefs.edit().putFloat("face_thinning", value).apply();
    }

    public static float getFaceLongNose() {
        return prefs.getFloat("face_long_nose", 0.3f);
    }

    public static void setFaceLongNose(float value) {
        prefs.edit().putFloat("face_long_nose", value).apply();
    }

    public static float getFaceCanthus() {
        return prefs.getFloat("face_canthus", 0.3f);
    }

    public static void setFaceCanthus(float value) {
        prefs.edit().putFloat("face_canthus", value).apply();
    }

    public static float getFaceEyestrength() {
        return prefs.getFloat("face_eyestrength", 0.3f);
    }

    public static void setFaceEyeStrength(float value) {
        prefs.edit().putFloat("face_eyestrength", value).apply();
    }

    public static float getFacePhiltrum() {
        return prefs.getFloat("face_philtrum", 0.3f);
    }

    public static void setFacePhiltrum(float value) {
        prefs.edit().putFloat("face_philtrum", value).apply();
    }

    public static float getBlur() {
        return prefs.getFloat("blur", 0.3f);
    }

    public static void setBlur(float value) {
        prefs.edit().putFloat("blur", value).apply();
    }

    public static float getNewWriten() {
        // The new_ keys default to -0.3 rather than 0.3, so these getters return a negative value
        // until a setter stores one.
        return prefs.getFloat("new_writen", -0.3f);
    }

    public static void setNewWriten(float value) {
        prefs.edit().putFloat("new_writen", value).apply();
    }

    public static float getNewBlur() {
        return prefs.getFloat("new_blur", -0.3f);
    }

    public static void setNewBlur(float value) {
        prefs.edit().putFloat("new_blur", value).apply();
    }

    public static float getNewEyestrength() {
        return prefs.getFloat("new_eyestrength", -0.3f);
    }

    public static void setNewEyestrength(float value) {
        prefs.edit().putFloat("new_eyestrength", value).apply();
    }

    public static float getNewThinning() {
        return prefs.getFloat("new_thinning", -0.3f);
    }

    public static void setNewThinning(float value) {
        prefs.edit().putFloat("new_thinning", value).apply();
    }

    /**
     * 配置建造器（Builder 模式）
     */
    public static final class SettingsBuilder {
        public Context context; // 上下文
        public String fileName; // 文件名
        /**
         * -1 marks an unset mode, which build replaces with MODE_PRIVATE.
         */
        public int mode = -1;   // 模式
        /**
         * When true, build appends "_preferences" to the resolved file name.
         */
        public boolean useSuffix = false; // 是否使用后缀

        /**
         * 设置上下文
         *
         * @param context Context
         * @return SettingsBuilder 建造器
         */
        public SettingsBuilder withContext(Context context) {
            this.context = context;
            return this;
        }


        /**
         * 构建配置
         */
        public void build() {
            // Context is checked first because the default file name is taken from it.
            if (context == null) {
                throw new RuntimeException("Context not set, please set context before building the SPUtils instance.");
            }
            // 默认使用包名作为文件名
            if (TextUtils.isEmpty(fileName)) {
                fileName = context.getPackageName();
            }
            // 如果使用后缀
            if (useSuffix) {
                // For package com.example.app the file becomes com.example.app_preferences; build
                // writes its result back into fileName, so a second build on the same builder
                // appends the suffix again.
                fileName = fileName + "_preferences";
            }
            if (mode == -1) {
                mode = Context.MODE_PRIVATE;
            }
            // After this call, prefs holds the opened file for every accessor.
            AppInitializer.initPreferences(context, fileName, mode);
        }
    }
}
