/*
 * Stand-in for the face liveness SDK (com.baidu.idl.facelive.api), which no registry serves:
 * the outcome of initialising the liveness SDK, as a state number and a message.
 */
package com.baidu.idl.facelive.api;

public enum FaceInitStatusEnum {
    SUCCESS(0, "init success"),
    LICENSE_EMPTY(1, "licence id or licence file is empty"),
    LICENSE_FILE_MISSING(2, "licence file not found"),
    FAILURE(-1, "init failure");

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
