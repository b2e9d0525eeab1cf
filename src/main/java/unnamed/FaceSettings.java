package unnamed;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.List;

/**
 * The face check's settings (FaceSettingsManager): the liveness type (0 colour and action, 1 action,
 * 2 silent, 3 colour), the actions and how many of them one check asks for, the thresholds of
 * image quality and head pose, and the server's verification plan.
 */
public class FaceSettings {
    /**
     * Package-private so FaceSettingsManager, in the same package, fills them directly; other code
     * reads them through the getters.
     */
    int livenessType;
    /**
     * Never null when FaceSettingsManager builds it, but empty when every saved action name is
     * unknown.
     */
    List<LivenessTypeEnum> actionList;
    int actionRandomNumber;
    float livenessScore;
    float blurness;
    /**
     * brightness is the lower bound and brightnessMax the upper one (defaults 40 and 220).
     */
    float brightness;
    float brightnessMax;
    float occlusionLeftEye;
    float occlusionRightEye;
    float occlusionNose;
    float occlusionMouth;
    float occlusionLeftContour;
    float occlusionRightContour;
    float occlusionChin;
    float headPitch;
    float headYaw;
    float headRoll;
    /**
     * Empty, not null, when no plan is saved.
     */
    String planId;

    public int getLivenessType() {
        return livenessType;
    }

    public List<LivenessTypeEnum> getActionList() {
        return actionList;
    }

    public int getActionRandomNumber() {
        return actionRandomNumber;
    }

    public float getLivenessScore() {
        return livenessScore;
    }

    public float getBlurness() {
        return blurness;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getBrightnessMax() {
        return brightnessMax;
    }

    public float getOcclusionLeftEye() {
        return occlusionLeftEye;
    }

    public float getOcclusionRightEye() {
        return occlusionRightEye;
    }

    public float getOcclusionNose() {
        return occlusionNose;
    }

    public float getOcclusionMouth() {
        return occlusionMouth;
    }

    public float getOcclusionLeftContour() {
        return occlusionLeftContour;
    }

    public float getOcclusionRightContour() {
        return occlusionRightContour;
    }

    public float getOcclusionChin() {
        return occlusionChin;
    }

    public float getHeadPitch() {
        return headPitch;
    }

    public float getHeadYaw() {
        return headYaw;
    }

    public float getHeadRoll() {
        return headRoll;
    }

    public String getPlanId() {
        return planId;
    }
}
