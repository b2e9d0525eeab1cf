/*
 * Stand-in for the face detection SDK (com.baidu.idl.face.platform), which no registry serves:
 * the detection states the liveness pages switch on.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    FaceLivenessActionComplete,
    FaceLivenessActionTypeLiveEye,
    DetectRemindCodeNoFaceDetected,
    DetectRemindCodeBeyondPreviewFrame,
    DetectRemindCodeTooClose,
    DetectRemindCodeTooFar,
    DetectRemindCodePitchOutofUpRange,
    DetectRemindCodePitchOutofDownRange,
    DetectRemindCodeYawOutofLeftRange,
    DetectRemindCodeYawOutofRightRange,
    DetectRemindCodeFaceMoreThanOne,
    DetectRemindDistanceCodeTooClose,
    DetectRemindDistanceCodeTooFar,
    DistanceLivenessFar,
    DistanceLivenessNear,
    DistanceLivenessStay
}
