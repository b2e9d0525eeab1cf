/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * the detection settings object that FaceSDKManager holds. Only the members the app calls.
 */
package com.baidu.idl.face.platform;

import java.io.Serializable;

public class FaceConfig implements Serializable {

    /** How long one detection may run before it times out, in milliseconds. */
    private long timeDetectModule = 15000L;
    private boolean isOpenActionLive;

    private float blurnessValue;
    private float brightnessValue;
    private float brightnessMaxValue;
    private float occlusionLeftEyeValue;
    private float occlusionRightEyeValue;
    private float occlusionNoseValue;
    private float occlusionMouthValue;
    private float occlusionLeftContourValue;
    private float occlusionRightContourValue;
    private float occlusionChinValue;
    private float headPitchValue;
    private float headYawValue;
    private float headRollValue;
    private int outputImageType;

    public long getTimeDetectModule() {
        return timeDetectModule;
    }

    public boolean isOpenActionLive() {
        return isOpenActionLive;
    }

    public void setIsOpenActionLive(boolean openActionLive) {
        this.isOpenActionLive = openActionLive;
    }

    public void setBlurnessValue(float value) {
        this.blurnessValue = value;
    }

    public void setBrightnessValue(float value) {
        this.brightnessValue = value;
    }

    public void setBrightnessMaxValue(float value) {
        this.brightnessMaxValue = value;
    }

    public void setOcclusionLeftEyeValue(float value) {
        this.occlusionLeftEyeValue = value;
    }

    public void setOcclusionRightEyeValue(float value) {
        this.occlusionRightEyeValue = value;
    }

    public void setOcclusionNoseValue(float value) {
        this.occlusionNoseValue = value;
    }

    public void setOcclusionMouthValue(float value) {
        this.occlusionMouthValue = value;
    }

    public void setOcclusionLeftContourValue(float value) {
        this.occlusionLeftContourValue = value;
    }

    public void setOcclusionRightContourValue(float value) {
        this.occlusionRightContourValue = value;
    }

    public void setOcclusionChinValue(float value) {
        this.occlusionChinValue = value;
    }

    public void setHeadPitchValue(float value) {
        this.headPitchValue = value;
    }

    public void setHeadYawValue(float value) {
        this.headYawValue = value;
    }

    public void setHeadRollValue(float value) {
        this.headRollValue = value;
    }

    public void setOutputImageType(int outputImageType) {
        this.outputImageType = outputImageType;
    }
}
