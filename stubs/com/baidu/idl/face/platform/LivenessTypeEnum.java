/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * the actions an action-liveness check can ask for.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight
}
