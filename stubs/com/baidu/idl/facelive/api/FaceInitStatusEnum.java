/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * the outcome of initialising the liveness SDK, as a state number and a message.
 */
package com.baidu.idl.facelive.api;

public enum FaceInitStatusEnum {
    SUCCESS(0, "初始化成功"),
    LICENSE_EMPTY(1, "授权ID或授权文件为空"),
    LICENSE_FILE_MISSING(2, "未找到授权文件"),
    LICENSE_INVALID(3, "授权文件无效"),
    FAILURE(-1, "初始化失败");

    private final int state;
    private final String message;

    FaceInitStatusEnum(int state, String message) {
        this.state = state;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    /** The status of an init outcome code (0 success, else FaceSDKManager's error), FAILURE for an unknown one. */
    public static FaceInitStatusEnum fromState(int state) {
        for (FaceInitStatusEnum status : values()) {
            if (status.state == state) {
                return status;
            }
        }
        return FAILURE;
    }
}
