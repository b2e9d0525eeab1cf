/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * the liveness settings, a FaceConfig with the flow switches the app sets and reads.
 */
package com.baidu.idl.facelive.api.entity;

import com.baidu.idl.face.platform.FaceConfig;

import java.util.ArrayList;
import java.util.List;

public class FaceLiveConfig extends FaceConfig {

    private boolean showResultView;
    private boolean openRecord;
    private boolean isShowTimeoutDialog;
    private boolean ignoreRecordError;
    private boolean activeStrict;
    private boolean isOpenColorLive;
    private boolean openDistanceLive;
    private boolean saveVideoWhenError;
    private boolean sound = true;
    private boolean showLanguageSwitch;
    /** "ZH_CN" or "EN". */
    private String livenessLanguage = "ZH_CN";
    private String name;
    private String idcardNumber;
    /** Devices recorded by frame extraction, each "BRAND_MODEL". */
    private List<String> phoneList = new ArrayList<>();
    private LivenessValueModel livenessValueModel = new LivenessValueModel();

    public boolean isShowResultView() {
        return showResultView;
    }

    public void setShowResultView(boolean showResultView) {
        this.showResultView = showResultView;
    }

    public boolean isOpenRecord() {
        return openRecord;
    }

    public void setOpenRecord(boolean openRecord) {
        this.openRecord = openRecord;
    }

    public boolean isShowTimeoutDialog() {
        return isShowTimeoutDialog;
    }

    public void setIsShowTimeoutDialog(boolean showTimeoutDialog) {
        this.isShowTimeoutDialog = showTimeoutDialog;
    }

    public boolean isIgnoreRecordError() {
        return ignoreRecordError;
    }

    public void setIgnoreRecordError(boolean ignoreRecordError) {
        this.ignoreRecordError = ignoreRecordError;
    }

    public void setActiveStrict(boolean activeStrict) {
        this.activeStrict = activeStrict;
    }

    public boolean isOpenColorLive() {
        return isOpenColorLive;
    }

    public void setIsOpenColorLive(boolean openColorLive) {
        this.isOpenColorLive = openColorLive;
    }

    public boolean isOpenDistanceLive() {
        return openDistanceLive;
    }

    public boolean isSaveVideoWhenError() {
        return saveVideoWhenError;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isShowLanguageSwitch() {
        return showLanguageSwitch;
    }

    /** Returns the language code, "ZH_CN" or "EN". */
    public String isLivenessLanguage() {
        return livenessLanguage;
    }

    public void setLivenessLanguage(String livenessLanguage) {
        this.livenessLanguage = livenessLanguage;
    }

    public String getName() {
        return name;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public LivenessValueModel getLivenessValueModel() {
        return livenessValueModel;
    }

    public void setLivenessValueModel(LivenessValueModel livenessValueModel) {
        this.livenessValueModel = livenessValueModel;
    }
}
