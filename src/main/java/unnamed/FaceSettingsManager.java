package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the face check's settings from the preferences "face_settings", each with its default
 * where none is saved: a colour-and-action check asking for one of blink and open mouth.
 */
public class FaceSettingsManager {
    private static FaceSettingsManager instance;

    private final SharedPreferences preferences;

    private FaceSettingsManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("face_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first callers cannot each build an instance; later calls ignore
     * their context.
     */
    public static synchronized FaceSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaceSettingsManager(context);
        }
        return instance;
    }

    /**
     * Builds a new object on every call, so newly saved values show at the next call.
     */
    public FaceSettings getSettings() {
        FaceSettings settings = new FaceSettings();
        // A value saved under this key with another type makes the getter throw
        // ClassCastException.
        settings.livenessType = preferences.getInt("liveness_type", 0);
        List<LivenessTypeEnum> actions = new ArrayList<>();
        // Comma-separated enum names, trimmed: "Eye, Mouth" gives Eye and Mouth.
        for (String name : preferences.getString("actions", "Eye,Mouth").split(",")) {
            try {
                // valueOf is case-sensitive, so "eye" is unknown and skipped.
                actions.add(LivenessTypeEnum.valueOf(name.trim()));
            } catch (IllegalArgumentException ignored) {
                // An unknown action name is skipped.
            }
        }
        settings.actionList = actions;
        settings.actionRandomNumber = preferences.getInt("action_random_number", 1);
        settings.livenessScore = preferences.getFloat("liveness_score", 0.8f);
        settings.blurness = preferences.getFloat("blurness", 0.5f);
        settings.brightness = preferences.getFloat("brightness", 40f);
        settings.brightnessMax = preferences.getFloat("brightness_max", 220f);
        settings.occlusionLeftEye = preferences.getFloat("occlusion_left_eye", 0.8f);
        settings.occlusionRightEye = preferences.getFloat("occlusion_right_eye", 0.8f);
        settings.occlusionNose = preferences.getFloat("occlusion_nose", 0.8f);
        settings.occlusionMouth = preferences.getFloat("occlusion_mouth", 0.8f);
        settings.occlusionLeftContour = preferences.getFloat("occlusion_left_contour", 0.8f);
        settings.occlusionRightContour = preferences.getFloat("occlusion_right_contour", 0.8f);
        settings.occlusionChin = preferences.getFloat("occlusion_chin", 0.8f);
        settings.headPitch = preferences.getFloat("head_pitch", 20f);
        settings.headYaw = preferences.getFloat("head_yaw", 18f);
        settings.headRoll = preferences.getFloat("head_roll", 20f);
        settings.planId = preferences.getString("plan_id", "");
        return settings;
    }
}
